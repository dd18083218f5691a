/*
 * Runs the platform biometric prompt and turns its callbacks into a resumed continuation.
 * AuthPrompt builds a BiometricPrompt from PromptSettings and starts it with the cipher held in a
 * ValueHolder. AuthCallback then receives the outcome and resumes the waiting caller, either with
 * an AuthResult carrying the cipher or with an AuthFailure carrying the error text and code.
 * Pressing the negative button is reported through that same error path.
 */
package unnamed

import android.app.Activity
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import java.util.concurrent.Executor
import javax.crypto.Cipher
import kotlin.coroutines.Continuation

class BiometricAuthenticator(val activity: Activity, val executor: Executor, val promptInfo: PromptSettings?)

/**
 * authenticators is a BiometricManager.Authenticators bit mask; zero leaves it unset.
 */
class PromptSettings(val title: String, val negativeText: String, val authenticators: Int)

object AuthenticatorTypes {
    /**
     * Tests only the DEVICE_CREDENTIAL bit; e.g. a mask holding just BIOMETRIC_STRONG gives false.
     */
    fun allowsDeviceCredential(authenticators: Int): Boolean =
        authenticators and BiometricManager.Authenticators.DEVICE_CREDENTIAL != 0
}

/** The framework's biometric prompt, authenticating with the cipher held in a [ValueHolder]. */
class AuthPrompt(val activity: Activity, val executor: Executor, val callback: AuthCallback) {
    fun authenticate(info: PromptSettings, crypto: ValueHolder) {
        val builder = BiometricPrompt.Builder(activity).setTitle(info.title)
        // A zero mask keeps the platform's default authenticators.
        if (info.authenticators != 0) builder.setAllowedAuthenticators(info.authenticators)
        // The platform does not accept a negative button while device credential is allowed, so
        // the button is added only in the other case.
        if (!AuthenticatorTypes.allowsDeviceCredential(info.authenticators)) {
            // The negative button ends the wait as a user cancellation.
            builder.setNegativeButton(info.negativeText, executor) { _, _ ->
                callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, info.negativeText)
            }
        }
        // crypto.first must hold a Cipher, or the cast throws ClassCastException before any prompt
        // is shown.
        builder.build().authenticate(BiometricPrompt.CryptoObject(crypto.first as Cipher), CancellationSignal(), executor, callback)
    }
}

/** Resumes the waiter with an [AuthResult] on success, or with an [AuthFailure] on error. */
class AuthCallback(val owner: BiometricAuthenticator, val waiter: Continuation<Any?>) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        waiter.resumeWith(Result.success(AuthResult(result.cryptoObject?.cipher)))
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        // The error code travels in AuthFailure.code, so a caller can tell a user cancellation
        // from other errors.
        waiter.resumeWith(Result.failure(AuthFailure(errString.toString(), errorCode)))
    }
}

class AuthResult(val cipher: Cipher?)

class AuthFailure(message: String, val code: Int) : Exception(message)
