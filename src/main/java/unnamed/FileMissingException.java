/*
 * A coded exception for a missing file that keeps the given message and cause.
 */
package unnamed;

import expo.modules.kotlin.exception.CodedException;

public final class FileMissingException extends CodedException {
    public FileMissingException(String message, Throwable cause) {
        super(message, cause);
    }
}
