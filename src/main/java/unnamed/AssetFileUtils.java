/*
 * Copies a stream into a file while also keeping an in-memory copy of the same bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AssetFileUtils {
    /** Writes all of input to destination and returns the bytes; a null buffer means 8 KiB. */
    public static byte[] copyToFileAndRead(InputStream input, File destination, byte[] buffer) throws IOException {
        if (buffer == null) {
            buffer = new byte[8192];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the file even when a read or write throws; the input stream is
        // left open for the caller.
        try (FileOutputStream output = new FileOutputStream(destination)) {
            // Each chunk goes to both the file and the byte buffer, so the returned array matches
            // the file; an empty input gives an empty file and an empty array.
            for (int read; (read = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, read);
                bytes.write(buffer, 0, read);
            }
        }
        return bytes.toByteArray();
    }
}
