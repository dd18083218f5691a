/*
 * Appends two strings to a given builder and returns its text.
 */
package unnamed;

public final class StringTails {
    public static String appendAndBuild(StringBuilder builder, String text, String tail) {
        return builder.append(text).append(tail).toString();
    }
}
