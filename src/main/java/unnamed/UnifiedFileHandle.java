/*
 * Wraps a File reference that is fixed at construction.
 */
package unnamed;

import java.io.File;

public final class UnifiedFileHandle {
    public final File file;

    public UnifiedFileHandle(File file) {
        this.file = file;
    }
}
