/*
 * Wraps FileTransfer.copyFileWithChannelFallback as a Kotlin two-argument function object, so the
 * copy can be passed wherever a Function2 is expected. invoke casts both arguments to
 * UnifiedFileHandle, rejects nulls, runs the copy and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class FileCopyFunction extends FunctionReferenceImpl implements Function2 {
    /**
     * A single shared instance; the arity of 2 matches the two file arguments that invoke takes.
     */
    public static final FileCopyFunction INSTANCE = new FileCopyFunction(2, FileTransfer.class, "copyFileWithChannelFallback",
            "copyFileWithChannelFallback(Lexpo/modules/filesystem/unifiedfile/UnifiedFileInterface;Lexpo/modules/filesystem/unifiedfile/UnifiedFileInterface;)V",
            1);

    public FileCopyFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object source, Object destination) {
        UnifiedFileHandle sourceFile = (UnifiedFileHandle) source;
        UnifiedFileHandle destinationFile = (UnifiedFileHandle) destination;
        // getClass throws NullPointerException for a null handle before any copying starts.
        sourceFile.getClass();
        destinationFile.getClass();
        FileTransfer.copyFileWithChannelFallback(sourceFile, destinationFile);
        return Unit.INSTANCE;
    }
}
