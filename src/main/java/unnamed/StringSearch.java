package unnamed;

public final class StringSearch {
    public static int indexOfChar(String text, char c) {
        return text.indexOf(c);
    }
}
