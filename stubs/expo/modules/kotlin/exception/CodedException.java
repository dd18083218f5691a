// Stand-in for expo-modules-core's CodedException. That package is published on npm as Kotlin
// sources only, with no artifact Maven can use; callers need just the message and cause.
package expo.modules.kotlin.exception;

/**
 * Carries no error code, unlike expo-modules-core's CodedException, which exposes a code string
 * besides message and cause.
 */
public class CodedException extends Exception {
    public CodedException(String message, Throwable cause) {
        super(message, cause);
    }
}
