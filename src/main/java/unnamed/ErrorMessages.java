/*
 * Builds an IllegalStateException from a message builder and throws it; failWith never returns
 * normally.
 */
package unnamed;

public final class ErrorMessages {
    /** Throws IllegalStateException with the builder's text, ", " and value. */
    public static void failWith(StringBuilder builder, Object value) {
        // The text is appended in place, so the caller's builder changes too.
        throw new IllegalStateException(builder.append(", ").append(value).toString());
    }
}
