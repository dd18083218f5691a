/*
 * Copies one file's bytes over another, first with a channel transfer and then, if that throws,
 * with plain streams.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;

public final class FileTransfer {
    /**
     * Replaces destination's content with source's through FileChannel.transferTo, falling back to
     * streams when the channel copy fails; a failure of the fallback is an UncheckedIOException.
     */
    public static void copyFileWithChannelFallback(UnifiedFileHandle source, UnifiedFileHandle destination) {
        try (FileChannel in = new FileInputStream(source.file).getChannel();
             FileChannel out = new FileOutputStream(destination.file).getChannel()) {
            // The size is read once, so bytes added to the source during the copy are not copied.
            long size = in.size();
            for (long position = 0; position < size; ) {
                // transferTo may move fewer bytes than asked, so the loop advances by each
                // returned count until the whole size is done.
                position += in.transferTo(position, size - position, out);
            }
        } catch (IOException channelFailure) {
            // The fallback reopens both files, so the destination is truncated again and any
            // partial channel copy is overwritten from the start.
            try (InputStream in = new FileInputStream(source.file);
                 OutputStream out = new FileOutputStream(destination.file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // Wrapping the error keeps checked exceptions out of the method's signature.
                throw new UncheckedIOException(e);
            }
        }
    }
}
