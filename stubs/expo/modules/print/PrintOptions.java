// Stand-in for expo-print's print options. That package is published on npm as Kotlin sources only,
// with no artifact Maven can use; callers need just the HTML and the file URI.
package expo.modules.print;

public class PrintOptions {
    public String html;
    public String uri;

    public PrintOptions(String html, String uri) {
        this.html = html;
        this.uri = uri;
    }
}
