package unnamed;

/**
 * A type of the model: a {@link PlainType} or a {@link RangeType}.
 */
public abstract class ResolvedType implements TypeHandle {
}
