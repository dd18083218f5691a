/*
 * Wraps a single integer flag set that stays fixed once built.
 */
package unnamed;

public final class FlagsHolder {
    public final int flags;

    public FlagsHolder(int flags) {
        this.flags = flags;
    }
}
