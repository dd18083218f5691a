/*
 * Takes a range's upper bound; any other type passes through unchanged.
 */
package unnamed;

public final class RangeTypes {
    public static ResolvedType upperIfRange(ResolvedType type) {
        return type instanceof RangeType ? ((RangeType) type).upperBound : type;
    }
}
