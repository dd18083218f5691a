/*
 * Drives numbered SuspendStateMachine stages against real or shadowed Android pieces: biometric
 * authentication, cropping, decoding, copying into a content Uri and printing, plus direct checks
 * of BitmapOps sizing rules. Two helpers run the machines. start resumes one synchronously on the
 * test thread and exposes its Result for later polling. launchUntil runs one on Dispatchers.IO and
 * keeps pumping the main looper until a listener has stored a value. NATIVE graphics mode gives
 * bitmaps real dimensions, which the crop, decode and resize asserts depend on.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Matrix
import android.hardware.biometrics.BiometricManager.Authenticators
import android.hardware.biometrics.BiometricPrompt
import android.net.Uri
import android.os.Looper
import android.print.IPrintManager
import android.print.PrintManager
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.print.PrintOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.lang.reflect.Proxy
import java.util.concurrent.Executor
import javax.crypto.Cipher
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaStagesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** Starts the lambda on the calling thread; the returned getter gives its outcome once it has one. */
    private fun start(lambda: SuspendStateMachine): () -> Result<Any?>? {
        // Stays null while the coroutine is suspended; the completion continuation replaces it
        // with a success or a failure.
        var outcome: Result<Any?>? = null
        (lambda as suspend (Any?) -> Any?).startCoroutine(null, Continuation(EmptyCoroutineContext) { outcome = it })
        // The getter reads the captured variable live, so calling it after feeding a callback sees
        // the outcome that callback produced.
        return { outcome }
    }

    /** Launches the lambda in a background scope and idles the main looper until the listener has delivered. */
    private fun <T : Any> launchUntil(lambda: SuspendStateMachine, delivered: () -> T?): T {
        // Runs off the main thread so that anything the job posts to the main looper can be
        // processed by the idling below.
        CoroutineScope(Dispatchers.IO).launch(block = lambda as suspend CoroutineScope.() -> Unit)
        // Up to 500 rounds 10 ms apart, about five seconds, before the test fails.
        repeat(500) {
            // Runs whatever is queued on the main looper, so a result posted there reaches the
            // listener before delivered() is checked.
            shadowOf(Looper.getMainLooper()).idle()
            delivered()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("nothing delivered")
    }

    private fun png(width: Int, height: Int): Uri {
        val file = File(context.cacheDir, "image.png")
        // Writes a blank ARGB_8888 bitmap of the requested size as a PNG; every call overwrites
        // the same cache file.
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * Points into a directory that does not exist, so opening it raises FileNotFoundException.
     */
    private val missing = Uri.fromFile(File("/missing/image.png"))

    @Test
    fun stage0Authenticates() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The executor runs tasks inline, so authentication callbacks complete the coroutine
        // before the call that triggers them returns.
        fun auth(info: PromptSettings?) = start(SuspendStateMachine(BiometricAuthenticator(activity, Executor { it.run() }, info), cipher, null, 0))
        val strong = PromptSettings("Sign in", "Cancel", Authenticators.BIOMETRIC_STRONG)
        val success = auth(strong)
        // The shadow drops the crypto object, so the success is fed to the registered callback directly.
        val session = ReflectionHelpers.getStaticField<Any>(ShadowBiometricPrompt::class.java, "currentAuthenticateSession")
        ReflectionHelpers.getField<BiometricPrompt.AuthenticationCallback>(session, "callback")
            .onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult(BiometricPrompt.CryptoObject(cipher), 0))
        assertSame(cipher, (success()!!.getOrThrow() as AuthResult).cipher)
        val error = auth(strong)
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Locked")
        // The lockout code from the shadow's error callback reaches AuthFailure.code unchanged.
        assertEquals(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, (error()!!.exceptionOrNull() as AuthFailure).code)
        // Null settings and BIOMETRIC_WEAK both fail before any prompt, so the outcome is already
        // there without any callback being fed.
        assertTrue(auth(null)()!!.exceptionOrNull() is IllegalArgumentException)
        assertTrue(auth(PromptSettings("Sign in", "Cancel", Authenticators.BIOMETRIC_WEAK))()!!.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun stage1Crops() {
        fun crop(uri: Uri?, bitmap: Bitmap?): CropResult {
            var result: CropResult? = null
            // Corners (10,10), (90,10), (90,50), (10,50) outline an 80 × 40 box inside the 100 ×
            // 60 bitmap.
            val points = floatArrayOf(10f, 10f, 90f, 10f, 90f, 50f, 10f, 50f)
            val job = CropJob(context, uri, bitmap, points, 90, 100, 60, false, 1, 1, 20, 20, false, false, Matrix.ScaleToFit.CENTER) { result = it }
            return launchUntil(SuspendStateMachine(1, null, job)) { result }
        }
        // The 80 × 40 box turned by 90 degrees, fitted into 20 × 20
        val cropped = crop(null, Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888))
        // 80 × 40 turned 90 degrees is 40 × 80; CENTER scales it by 20/80 = 0.25 to 10 × 20. The
        // sample size is 1 because a bitmap is passed in and nothing is decoded.
        assertEquals(listOf(10, 20, 1), listOf(cropped.bitmap!!.width, cropped.bitmap!!.height, cropped.sampleSize))
        val empty = crop(null, null)
        // With neither a Uri nor a bitmap the job reports an empty result rather than an error.
        assertTrue(empty.bitmap == null && empty.error == null)
        assertTrue(crop(missing, null).error is FileNotFoundException)
    }

    @Test
    fun stage2Decodes() {
        fun decode(uri: Uri): DecodeResult {
            var result: DecodeResult? = null
            return launchUntil(SuspendStateMachine(2, null, DecodeJob(context, uri, 50, 25) { result = it })) { result }
        }
        val decoded = decode(png(200, 100))
        // Sampling 200 × 100 by 4 gives exactly the requested 50 × 25.
        assertEquals(listOf(50, 25, 4), listOf(decoded.bitmap!!.width, decoded.bitmap!!.height, decoded.sampleSize))
        val failed = decode(missing)
        // Decode failures arrive inside the result instead of being thrown.
        assertTrue(failed.bitmap == null && failed.error is FileNotFoundException)
    }

    @Test
    fun stage3CopiesToUri() {
        val source = File(context.cacheDir, "source.txt").apply { writeText("saved") }
        val target = Uri.fromFile(File(context.cacheDir, "target.txt"))
        // A registered stream: closing a real file descriptor needs java.io opened to reflection on Java 17.
        val written = ByteArrayOutputStream()
        // Output streams opened for the target Uri write into this buffer, which the final assert
        // reads.
        shadowOf(context.contentResolver).registerOutputStream(target, written)
        val save = SuspendStateMachine(SaveRequest(target.toString(), source), ReactApplicationContext(context), null, 3)
        runBlocking { withContext(Dispatchers.IO, save as suspend CoroutineScope.() -> Any?) }
        assertEquals("saved", written.toString())
    }

    @Test
    fun stage12Prints() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var printed: Array<Any?>? = null
        // Stands in for the print system service, recording the arguments of any print call; every
        // method returns null.
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IPrintManager::class.java)) { _, method, args ->
            if (method.name == "print") printed = args
            null
        } as IPrintManager
        val manager = PrintManager(activity, service, 0, 0)
        val host = object : ContextWrapper(activity) {
            // Only the print service lookup is redirected to the manager built above; other
            // services come from the activity.
            override fun getSystemService(name: String): Any? = if (name == Context.PRINT_SERVICE) manager else super.getSystemService(name)
        }
        val file = start(SuspendStateMachine(PrintOptions(null, "file:///document.pdf"), Printer(host), null, 12))
        assertEquals(Result.success(null), file())
        // The first argument recorded for the print call, the job name, is "Document".
        assertEquals("Document", printed!![0])
        val html = start(SuspendStateMachine(PrintOptions("<p>Hi</p>", null), Printer(context), null, 12))
        // The plain application context has no redirected print manager, and the HTML print
        // surfaces as a PrintFailure result instead of a thrown exception.
        assertTrue(html()!!.exceptionOrNull() is PrintFailure)
    }

    @Test
    fun bitmapRules() {
        val uri = png(400, 200)
        // For a 400 × 200 image, requests of 100 × 50, 150 × 50 and 0 × 0 give 4, 2 and 1. This
        // matches the largest power of two that keeps both sides at or above the request, since
        // 400/4 = 100 ≥ 100 but 400/4 = 100 < 150.
        assertEquals(listOf(4, 2, 1), listOf(100 to 50, 150 to 50, 0 to 0).map { BitmapOps.decodeSampled(context, uri, it.first, it.second).sampleSize })
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        val fill = BitmapOps.resize(bitmap, 50, 50, Matrix.ScaleToFit.FILL)
        val fit = BitmapOps.resize(bitmap, 50, 50, Matrix.ScaleToFit.CENTER)
        // FILL stretches 200 × 100 to 50 × 50; CENTER keeps the 2:1 ratio, giving 50 × 25.
        assertEquals(listOf(50, 50, 50, 25), listOf(fill.width, fill.height, fit.width, fit.height))
        // With no scale mode, the same bitmap instance comes back.
        assertSame(bitmap, BitmapOps.resize(bitmap, 50, 50, null))
        // Points beyond the bitmap are clamped; a fixed 1:1 ratio cuts the centred square.
        val points = floatArrayOf(-20f, -20f, 150f, -20f, 150f, 300f, -20f, 300f)
        val free = BitmapOps.cropBitmap(bitmap, points, 0, false, 1, 1, false, false).bitmap
        val square = BitmapOps.cropBitmap(bitmap, points, 0, true, 1, 1, false, false).bitmap
        // Clamping x to 0..150 and y to 0..100 gives 150 × 100; the 1:1 ratio then takes the
        // shorter side, 100 × 100.
        assertEquals(listOf(150, 100, 100, 100), listOf(free.width, free.height, square.width, square.height))
    }
}
