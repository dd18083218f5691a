/*
 * Declares operations on ranges of types and on nullability: building a range from two simple
 * types, reading its bounds, checking and changing nullability, and unwrapping a not-null type.
 * The OrSelf variants accept any type marker rather than only a range.
 */
package unnamed;

/**
 * Ranges of types and nullability.
 */
public interface RangeTypeOps {
    RangeType asRange(TypeMarker type);

    void checkRange(TypeMarker type);

    ResolvedType createRange(SimpleMarker lower, SimpleMarker upper);

    PlainType getLower(RangeType type);

    PlainType getUpper(RangeType type);

    PlainType lowerOfRange(RangeType type);

    PlainType upperOfRange(RangeType type);

    PlainType lowerBoundOrSelf(TypeMarker type);

    PlainType upperBoundOrSelf(TypeMarker type);

    boolean hasNullabilityMismatch(ResolvedType type);

    boolean hasDifferentBoundConstructors(TypeMarker type);

    boolean isMarkedNullable(TypeMarker type);

    boolean isNotNullType(RigidMarker type);

    boolean isDefinitelyNotNull(TypeMarker type);

    PlainType makeNullable(RigidMarker type);

    PlainType makeNonNullable(RigidMarker type);

    PlainType getOriginal(RigidMarker type);
}
