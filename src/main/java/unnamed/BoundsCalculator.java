/*
 * Computes the bounds rectangle of a window for a given activity.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;

public interface BoundsCalculator {
    Rect computeBounds(Activity activity);
}
