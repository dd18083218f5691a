/*
 * Maps declared variance to VarianceKind; INVARIANT falls to the default and becomes INV, and a
 * null variance throws NullPointerException.
 */
package unnamed;

public final class LangUtils {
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
