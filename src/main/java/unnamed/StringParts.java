/*
 * Plain string concatenation helpers.
 */
package unnamed;

public final class StringParts {
    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendCharAndBuild(StringBuilder builder, String text, char last) {
        // Appends to the caller's builder, which keeps the added text after the call.
        return builder.append(text).append(last).toString();
    }
}
