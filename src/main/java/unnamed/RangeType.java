/*
 * A type between two plain bounds; argument queries read only the lower one.
 */
package unnamed;

public final class RangeType extends ResolvedType {
    public final PlainType lowerBound;
    public final PlainType upperBound;

    public RangeType(PlainType lowerBound, PlainType upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }
}
