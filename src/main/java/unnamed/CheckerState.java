/*
 * Bundles the settings of one checking run: a flag, the type model context, an untyped extra value
 * and an integer mask, all fixed at construction.
 */
package unnamed;

public final class CheckerState {
    public final boolean flag;
    public final TypeModelContext context;
    public final Object extra;
    public final int mask;

    public CheckerState(boolean flag, TypeModelContext context, Object extra, int mask) {
        this.flag = flag;
        this.context = context;
        this.extra = extra;
        this.mask = mask;
    }
}
