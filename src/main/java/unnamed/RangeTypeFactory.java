/*
 * Builds ranges, but equal bounds such as Int and Int give Int itself.
 */
package unnamed;

public final class RangeTypeFactory {
    /**
     * lower itself when both bounds are equal, else a range.
     */
    public static ResolvedType create(PlainType lower, PlainType upper) {
        return lower.equals(upper) ? lower : new RangeType(lower, upper);
    }
}
