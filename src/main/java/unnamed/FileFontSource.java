/*
 * A font source read from a file on disk.
 */
package unnamed;

import java.io.File;

public final class FileFontSource implements FontSource {
    public final File file;

    public FileFontSource(File file) {
        this.file = file;
    }
}
