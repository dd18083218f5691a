package unnamed;

import android.app.Activity;
import android.graphics.Rect;

public interface BoundsCalculator {
    BoundsCalculatorCompanion Companion = new BoundsCalculatorCompanion();

    Rect computeBounds(Activity activity);
}
