/*
 * Builds a CheckerState from its four values, passed through unchanged.
 */
package unnamed;

public final class CheckerStateFactory {
    public static CheckerState create(boolean flag, TypeModelContext context, Object extra, int mask) {
        return new CheckerState(flag, context, extra, mask);
    }
}
