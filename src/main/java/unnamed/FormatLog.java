/*
 * Logs a formatted warning tagged with the given class's simple name.
 */
package unnamed;

import android.util.Log;

public final class FormatLog {
    public static void warn(Class tag, String format, Object[] args) {
        Log.w(tag.getSimpleName(), String.format(format, args));
    }
}
