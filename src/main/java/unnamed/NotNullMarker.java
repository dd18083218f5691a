/*
 * Wraps a type as its not-null view, which withNullability unwraps again and normalizedType drops
 * when the original is not nullable.
 */
package unnamed;

/**
 * A not-null view of original: same constructor and arguments, never nullable.
 */
public final class NotNullMarker extends PlainType {
    public final PlainType original;

    public NotNullMarker(PlainType original) {
        super(original.constructor, original.arguments, false);
        this.original = original;
    }
}
