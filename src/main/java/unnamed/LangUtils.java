package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class LangUtils {
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Closes closeable; a failure while closing is added to cause as suppressed, or thrown when
     * there is no cause.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        try {
            closeable.close();
        } catch (IOException | RuntimeException e) {
            if (cause == null) {
                throw e;
            }
            cause.addSuppressed(e);
        }
    }

    public static VarianceKind convertVariance(DeclaredVariance variance) {
        switch (variance) {
            case IN:
                return VarianceKind.IN;
            case OUT:
                return VarianceKind.OUT;
            default:
                return VarianceKind.INV;
        }
    }
}
