/*
 * Reports the default display's size as the bounds, read through the activity's window manager.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;

/** The default display's size, for when the window configuration cannot be read. */
public final class LegacyBoundsCalculator implements BoundsCalculator {
    public static final LegacyBoundsCalculator INSTANCE = new LegacyBoundsCalculator();

    @Override
    public Rect computeBounds(Activity activity) {
        Rect bounds = new Rect();
        // getRectSize fills the rectangle in place with its origin at 0,0 and the display's width
        // and height.
        activity.getWindowManager().getDefaultDisplay().getRectSize(bounds);
        return bounds;
    }
}
