/*
 * Crops, samples and resizes images and hands the results back through listeners. BitmapOps
 * decodes a URI at a power-of-two sample size, maps the crop points into the decoded bitmap, cuts
 * and transforms the image, and resizes the outcome. PostCropLambda then delivers a CropResult
 * with that sample size on the main dispatcher. DeliverDecodeLambda reports a decode outcome to
 * its job's listener, and CopyToUriBlock writes a file out to a content URI. Every helper with a
 * Continuation parameter returns its result or COROUTINE_SUSPENDED.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Holds everything one crop needs: the source as a uri or a bitmap, the crop corners as x,y pairs,
 * the original size, the rotation, flips and ratio, the requested size and resize mode, and the
 * listener that receives the result.
 */
class CropJob(
    val context: Context,
    val uri: Uri?,
    val bitmap: Bitmap?,
    val cropPoints: FloatArray,
    val degreesRotated: Int,
    val orgWidth: Int,
    val orgHeight: Int,
    val fixAspectRatio: Boolean,
    val aspectRatioX: Int,
    val aspectRatioY: Int,
    val reqWidth: Int,
    val reqHeight: Int,
    val flipHorizontally: Boolean,
    val flipVertically: Boolean,
    val sizeOptions: Matrix.ScaleToFit?,
    val listener: (CropResult) -> Unit,
) {
    companion object {
        /** Calls the job's listener with the result on the main dispatcher. */
        fun deliver(job: CropJob, result: CropResult, c: Continuation<Any?>): Any? =
            suspend { withContext(Dispatchers.Main) { job.listener(result) } }.startCoroutineUninterceptedOrReturn(c)
    }
}

/**
 * sampleSize is the decode sample of the source, where 1 means the source was not downsampled.
 */
class CropResult(val bitmap: Bitmap?, val uri: Uri?, val error: Exception?, val sampleSize: Int)

/**
 * sampleSize is the inSampleSize used, where 1 means full resolution.
 */
class SampledBitmap(val bitmap: Bitmap, val sampleSize: Int)

object BitmapOps {
    /** Reads the bounds first, then decodes with the largest power-of-two sample keeping both sides at least the requested size. */
    fun decodeSampled(context: Context, uri: Uri, reqWidth: Int, reqHeight: Int): SampledBitmap {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels; the stream is
        // opened twice because each decode consumes it, and a null stream throws
        // NullPointerException.
        resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        // A requested side of zero or less keeps full resolution.
        if (reqWidth > 0 && reqHeight > 0) {
            // e.g. a 4000 × 3000 image with a 900 × 700 request: the 2000 × 1500 and 1000 × 750
            // steps pass, 500 × 375 fails, so the sample is 4 and the decode is 1000 × 750.
            while (bounds.outWidth / (sample * 2) >= reqWidth && bounds.outHeight / (sample * 2) >= reqHeight) sample *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, options) }
        // decodeStream returns null for data it cannot decode, which becomes an IOException naming
        // the URI.
        return SampledBitmap(bitmap ?: throw IOException("Cannot decode $uri"), sample)
    }

    /**
     * Cuts the points' bounding box out of the bitmap, rotated and flipped by one matrix, then, when
     * the aspect ratio is fixed, the centred largest part of that ratio.
     */
    fun cropBitmap(
        bitmap: Bitmap, points: FloatArray, degrees: Int, fixAspectRatio: Boolean, aspectRatioX: Int, aspectRatioY: Int,
        flipHorizontally: Boolean, flipVertically: Boolean,
    ): SampledBitmap {
        // Even indices are x coordinates and odd ones y; an empty array makes min() throw
        // NoSuchElementException.
        val xs = points.filterIndexed { i, _ -> i % 2 == 0 }
        val ys = points.filterIndexed { i, _ -> i % 2 == 1 }
        // Rounding and clamping keep the box inside the bitmap with at least one pixel per side;
        // e.g. xs of 10.4 and 99.6 on a 50-wide bitmap give left 10 and right 50.
        val left = xs.min().roundToInt().coerceIn(0, bitmap.width - 1)
        val top = ys.min().roundToInt().coerceIn(0, bitmap.height - 1)
        val right = xs.max().roundToInt().coerceIn(left + 1, bitmap.width)
        val bottom = ys.max().roundToInt().coerceIn(top + 1, bitmap.height)
        val matrix = Matrix()
        // Rotation is applied first and the flips after it; createBitmap sizes its output to the
        // transformed box, so 90 degrees swaps width and height.
        matrix.postRotate(degrees.toFloat())
        matrix.postScale(if (flipHorizontally) -1f else 1f, if (flipVertically) -1f else 1f)
        var result = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top, matrix, true)
        if (fixAspectRatio) {
            // e.g. a 400 × 300 result at ratio 1:1 gives width min(400, 300) = 300 and height
            // min(300, 400) = 300, cut from x 50, y 0; a zero ratio side throws
            // ArithmeticException.
            val width = min(result.width, result.height * aspectRatioX / aspectRatioY)
            val height = min(result.height, result.width * aspectRatioY / aspectRatioX)
            result = Bitmap.createBitmap(result, (result.width - width) / 2, (result.height - height) / 2, width, height)
        }
        // The sample is 1 because cropping works on the bitmap as given; cropUri replaces it with
        // the decode sample.
        return SampledBitmap(result, 1)
    }

    /** Decodes sampled, scales the points from orgWidth × orgHeight to the decoded size and crops. */
    fun cropUri(
        context: Context, uri: Uri, points: FloatArray, degrees: Int, orgWidth: Int, orgHeight: Int, fixAspectRatio: Boolean,
        aspectRatioX: Int, aspectRatioY: Int, reqWidth: Int, reqHeight: Int, flipHorizontally: Boolean, flipVertically: Boolean,
    ): SampledBitmap {
        val decoded = decodeSampled(context, uri, reqWidth, reqHeight)
        // These factors map original-size coordinates onto the sampled bitmap; e.g. a 4000-wide
        // original decoded to 1000 gives scaleX 0.25.
        val scaleX = decoded.bitmap.width / orgWidth.toFloat()
        val scaleY = decoded.bitmap.height / orgHeight.toFloat()
        // x values at even indices use scaleX, and y values at odd indices use scaleY.
        val scaled = FloatArray(points.size) { points[it] * if (it % 2 == 0) scaleX else scaleY }
        val cropped = cropBitmap(decoded.bitmap, scaled, degrees, fixAspectRatio, aspectRatioX, aspectRatioY, flipHorizontally, flipVertically)
        return SampledBitmap(cropped.bitmap, decoded.sampleSize)
    }

    /** No options or no size: unchanged; FILL: exactly width × height; others: the largest size inside, keeping the ratio. */
    fun resize(bitmap: Bitmap, width: Int, height: Int, options: Matrix.ScaleToFit?): Bitmap {
        if (options == null || width <= 0 || height <= 0) return bitmap
        if (options == Matrix.ScaleToFit.FILL) return Bitmap.createScaledBitmap(bitmap, width, height, true)
        // The smaller factor makes the image fit inside both bounds; e.g. 1000 × 500 into 300 ×
        // 300 gives scale 0.3 and an output of 300 × 150.
        val scale = min(width / bitmap.width.toFloat(), height / bitmap.height.toFloat())
        // The minimum of 1 keeps a very thin image from scaling to a zero side, which
        // createScaledBitmap rejects.
        val scaledWidth = max(1, (bitmap.width * scale).roundToInt())
        val scaledHeight = max(1, (bitmap.height * scale).roundToInt())
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
    }
}

/** Delivers the resized crop with the crop's sample size. */
class PostCropLambda(
    val job: CropJob,
    val resized: Bitmap,
    val cropped: SampledBitmap,
    completion: Continuation<Any?>?,
    val stage: Int,
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    /**
     * label records how far invokeSuspend has got: 0 before delivery, 1 after resuming from it.
     */
    var label = 0

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as PostCropLambda).invokeSuspend(Result.success(Unit))
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Each invocation gets a fresh instance, so label starts again at 0.
        return PostCropLambda(job, resized, cropped, completion as Continuation<Any?>, stage)
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                result.getOrThrow()
                // label is set before the call, so a later resume enters branch 1 instead of
                // delivering a second time.
                label = 1
                val outcome = CropResult(resized, null, null, cropped.sampleSize)
                // When delivery suspends, this object is the continuation that is resumed later,
                // and that resume lands in branch 1.
                if (CropJob.deliver(job, outcome, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }

            // A failure from delivery, such as the listener throwing, is rethrown here.
            1 -> result.getOrThrow()
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}

/**
 * Holds the input of one decode: the source URI, the requested width and height, and the listener
 * for its DecodeResult.
 */
class DecodeJob(val context: Context, val uri: Uri, val width: Int, val height: Int, val listener: (DecodeResult) -> Unit)

/**
 * Reports the decoded bitmap together with its sample size, rotation and flip flags, or an error
 * when there is no bitmap.
 */
class DecodeResult(
    val uri: Uri,
    val bitmap: Bitmap?,
    val sampleSize: Int,
    val degreesRotated: Int,
    val flipHorizontally: Boolean,
    val flipVertically: Boolean,
    val error: Exception?,
)

/** Calls the job's listener with the result. */
class DeliverDecodeLambda(
    val job: DecodeJob,
    val result: DecodeResult,
    completion: Continuation<Any?>?,
    val stage: Int,
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as DeliverDecodeLambda).invokeSuspend(Result.success(Unit))
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return DeliverDecodeLambda(job, result, completion as Continuation<Any?>, stage)
    }

    /**
     * The parameter named result is only the resume value; this.result is the decode outcome that
     * the listener receives.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        job.listener(this.result)
        return Unit
    }
}

/**
 * Holds a bitmap together with the rotation degrees and flips that go with it.
 */
class RotatedBitmap(val bitmap: Bitmap, val degrees: Int, val flipHorizontally: Boolean, val flipVertically: Boolean)

/**
 * Pairs a URI string with a local target file.
 */
class SaveRequest(val uriString: String, val target: File)

/** Copies the target file into the resolver's output stream for the URI. */
class CopyToUriBlock(val target: File, val uri: Uri, val resolver: ContentResolver, val stage: Int) : () -> Unit {
    override fun invoke() {
        // A null output stream from openOutputStream throws NullPointerException through the !!;
        // use closes both streams even when the copy throws.
        resolver.openOutputStream(uri)!!.use { output -> target.inputStream().use { it.copyTo(output) } }
    }
}
