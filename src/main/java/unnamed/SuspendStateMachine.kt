/*
 * Runs about twenty different suspend bodies through one coroutine class. The stage number chosen
 * at construction picks the body that invokeSuspend runs, and label records how far that body has
 * got, so a resumption continues after its last suspension point. invoke builds a fresh instance
 * through create and starts it with a Unit result. Before each suspending call a body sets label,
 * and if the callee returns COROUTINE_SUSPENDED the body returns that marker unchanged. When
 * resumed, a body unwraps the result with getOrThrow, so a failed resumption rethrows inside the
 * body. The longer bodies (crop, decode, print, remote load and the two channel loops) live in
 * private helpers that read and write the same label and receiver.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import android.content.ContentResolver
import android.content.Context
import android.content.res.Configuration
import android.hardware.biometrics.BiometricManager
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.print.PrintOptions
import java.io.File
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.crypto.Cipher
import kotlin.io.closeFinally
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

/**
 * Several two-argument suspend lambdas sharing one class; [stage] selects the body.
 * [receiver] holds the lambda's first argument or a value kept across a suspension,
 * [payload] holds the captured value.
 */
class SuspendStateMachine(
    val stage: Int,
    completion: Continuation<Any?>?,
    val payload: Any,
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    /**
     * Starts at 0 on every new instance. A body moves it to its next resume point just before it
     * suspends, and any value a body does not expect raises the "call to 'resume' before 'invoke'"
     * error.
     */
    var label = 0
    var receiver: Any? = null

    /**
     * Used by create to copy an already captured receiver into a fresh instance with the same
     * stage and payload. label still starts at 0.
     */
    constructor(receiver: Any?, payload: Any, completion: Continuation<Any?>?, stage: Int) : this(stage, completion, payload) {
        this.receiver = receiver
    }

    /**
     * p2 must be the caller's continuation, or the cast throws. The call works on a new instance
     * from create, so this one is never advanced. It runs synchronously up to the first suspension
     * and returns either COROUTINE_SUSPENDED or the body's final value.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as SuspendStateMachine).invokeSuspend(Result.success(Unit))
    }


    /**
     * The value argument becomes the receiver only for stages 1, 2, 4 and 6 and for the fallback.
     * Any stage number outside the listed ones is rebuilt as stage 20, which runs the else branch
     * of invokeSuspend.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (stage) {
            // These stages keep the receiver captured when the lambda was built
            0, 3, 5, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18 -> SuspendStateMachine(receiver, payload, continuation, stage)
            // These two stages keep their own working state in receiver (the pending action or the
            // channel cursor), so they start with it empty.
            17, 19 -> SuspendStateMachine(stage, continuation, payload)
            // These stages take the call's first argument as receiver: a CoroutineScope for 1 and
            // 2, a FlowCollector for 4 and a ProducerScope for 6.
            1, 2, 4, 6 -> SuspendStateMachine(stage, continuation, payload).apply { receiver = value }
            else -> SuspendStateMachine(20, continuation, payload).apply { receiver = value }
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        return when (stage) {
            // Stage 0 shows a crypto-bound authentication prompt for the captured Cipher and
            // returns the callback's AuthResult.
            0 -> {
                val outcome: Any?
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val owner = receiver as BiometricAuthenticator
                        val cipher = payload as Cipher
                        label = 1
                        // AuthCallback resumes this waiter when the prompt finishes. getResult
                        // returns the suspension marker until then, or the value directly if the
                        // callback has already run. label is 1 before this point, so the later
                        // resumption enters the branch that unwraps the result.
                        val waiter = SingleResume(intercepted())
                        val activity = owner.activity
                        val executor = owner.executor
                        val callback = AuthCallback(owner, waiter)
                        val prompt = AuthPrompt(activity, executor, callback)
                        val info = owner.promptInfo
                        val crypto = ValueHolder(cipher)
                        // All the validation runs before authenticate, so a bad configuration
                        // throws without showing any prompt.
                        if (info == null) {
                            throw IllegalArgumentException("PromptInfo cannot be null.")
                        }
                        var authenticators = info.authenticators
                        // No authenticators chosen: use the default set
                        if (authenticators == 0) {
                            authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG
                        }
                        // The test passes only if every BIOMETRIC_WEAK bit is present.
                        // BIOMETRIC_STRONG on its own therefore passes, while a mask that includes
                        // WEAK, with or without DEVICE_CREDENTIAL, is rejected.
                        if ((authenticators and BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.Authenticators.BIOMETRIC_WEAK) {
                            throw IllegalArgumentException("Crypto-based authentication is not supported for Class 2 (Weak) biometrics.")
                        }
                        // On API 29 and below, any mask that allowsDeviceCredential accepts is
                        // refused for crypto use.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && AuthenticatorTypes.allowsDeviceCredential(authenticators)) {
                            throw IllegalArgumentException("Crypto-based authentication is not supported for device credential prior to API 30.")
                        }
                        prompt.authenticate(info, crypto)
                        outcome = waiter.getResult()
                        if (outcome === suspended) return suspended
                    }

                    1 -> outcome = result.getOrThrow()
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                // A null result from the callback is turned into an AuthFailure with code 0, so
                // the stage never returns null.
                outcome as AuthResult? ?: throw AuthFailure("Couldn't get the authentication result", 0)
            }

            // The receiver is the CoroutineScope that create took from the call, and the helper
            // checks it for cancellation.
            1 -> {
                val request = payload as CropJob
                handleBitmapRequest(request, result, suspended)
            }

            2 -> {
                val request = payload as DecodeJob
                handleImageRequest(request, result, suspended)
            }

            // Stage 3 runs CopyToUriBlock through IoCalls.execute to write request.target to the
            // parsed content URI. The copy's return value is discarded and the stage ends with
            // Unit. A failure is rethrown at getOrThrow.
            3 -> {
                val request = receiver as SaveRequest
                if (label == 0) {
                    result.getOrThrow()
                    val uri = Uri.parse(request.uriString)
                    val target: File = request.target
                    val context = payload as ReactApplicationContext
                    val resolver: ContentResolver = context.contentResolver
                    label = 1
                    if (IoCalls.execute(CopyToUriBlock(target, uri, resolver, 1), this) === suspended) return suspended
                } else {
                    if (label != 1) error("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                }
                Unit
            }

            // Stage 4 passes the captured list and the collector to CommonOps.applyAll and waits
            // until it finishes.
            4 -> {
                if (label == 0) {
                    result.getOrThrow()
                    val owner = receiver as FlowCollector<Any?>
                    val list = payload as List<*>
                    label = 1
                    if (CommonOps.applyAll(list, owner, this) === suspended) return suspended
                } else {
                    if (label != 1) error("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                }
                Unit
            }

            // The block's return value is this branch's result. A suspension marker from the block
            // therefore passes straight out without an explicit check. Because label is already 1,
            // the later resumed value is returned as it is.
            5 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val block = receiver as Function2<Any?, Any?, Any?>
                        label = 1; block.invoke((payload as SuspendBox).value, this)
                    }

                    1 -> result.getOrThrow()
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
            }

            // Stage 6 lets ChannelSource.produceInto feed the producer scope and finishes once
            // that call completes.
            6 -> {
                if (label == 0) {
                    result.getOrThrow()
                    val owner = receiver as ProducerScope<Any?>
                    val source = payload as ChannelSource
                    label = 1
                    if (ChannelSource.produceInto(source, owner, this) === suspended) return suspended
                } else {
                    if (label != 1) error("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                }
                Unit
            }

            // Stage 7 runs a TaskLambda built from the source and target on Dispatchers.IO and
            // waits for it to finish.
            7 -> {
                if (label == 0) {
                    result.getOrThrow()
                    val owner = receiver as LoadTarget
                    val source = payload as LoadSource
                    label = 1
                    if (CoroutineLaunch.runIn(Dispatchers.IO, TaskLambda(source, owner, null, 2), this) === suspended) return suspended
                } else {
                    if (label != 1) error("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                }
                Unit
            }

            // Stage 8 guards an edit of the owner's data store with the owner's editing flag. The
            // flag is cleared on every exit: a failed resumption, a throw before suspension, a
            // failed cast of the result, and normal completion.
            8 -> {
                val owner = receiver as PreferenceStore
                val flag = owner.editing
                val r: Any?
                if (label != 0) {
                    if (label != 1) error("call to 'resume' before 'invoke' with coroutine")
                    try {
                        r = result.getOrThrow()
                    } catch (e: Throwable) {
                        flag.set(false)
                        throw e
                    }
                } else {
                    result.getOrThrow()
                    // The flag belongs to the owner, not to this edit. Any second edit on the same
                    // store that starts while one is still suspended fails here, whether or not it
                    // is nested in the first.
                    if (flag.get()) {
                        error("Don't call JavaDataStorage.edit() from within an existing edit() callback.\nThis causes deadlocks, and is generally indicative of a code smell.\nInstead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. ")
                    }
                    flag.set(true)
                    // The flag stays set while the edit is suspended and is cleared once it finishes
                    try {
                        val dataStore = owner.dataStore
                        val block = payload as Function1<*, *>
                        // The caller's block is wrapped as TaskLambda stage 9 and then in
                        // EditLambda before it goes to updateData. The value updateData returns is
                        // handed back as the new snapshot.
                        val transform = TaskLambda(9, null, block)
                        label = 1
                        r = dataStore.updateData(EditLambda(transform, null, 1), this)
                        if (r === suspended) return suspended
                    } catch (e: Throwable) {
                        flag.set(false)
                        throw e
                    }
                }
                // The cast sits inside the try so that a ClassCastException still clears the flag.
                val snapshot = try {
                    r as PreferenceSnapshot?
                } catch (e: Throwable) {
                    flag.set(false)
                    throw e
                }
                flag.set(false)
                snapshot
            }

            // Stage 9 reads the first snapshot emitted by the data flow and looks up the captured
            // key. Both branches end in lookup, whether takeFirst answers at once or after a
            // resumption.
            9 -> {
                if (label == 0) {
                    result.getOrThrow()
                    val owner = receiver as PreferenceStore
                    label = 1
                    val data = owner.dataStore.getData()
                    val snapshot = FlowOps.takeFirst(data, this)
                    if (snapshot === suspended) return suspended
                    lookup(snapshot as PreferenceSnapshot?, payload as PreferenceKey)
                } else {
                    if (label != 1) error("call to 'resume' before 'invoke' with coroutine")
                    lookup(result.getOrThrow() as PreferenceSnapshot?, payload as PreferenceKey)
                }
            }

            10 -> {
                if (label == 0) {
                    result.getOrThrow()
                    label = 1
                    val updates = (receiver as UpdateSource).updates
                    val listener = payload as StateListener
                    // The call's return value is ignored; this branch always reports suspension
                    updates.flow.collectInto(ForwardingCollector(3, listener), this)
                    return suspended
                } else {
                    if (label != 1) error("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                }
                Unit
            }

            // Stage 11 calls the stored block with the module's app-context scope as its first
            // argument.
            11 -> {
                if (label == 0) {
                    result.getOrThrow()
                    val block = receiver as Function2<Any?, Any?, Any?>
                    val scope = (payload as ModuleHolder).module.getAppContext().scope
                    label = 1
                    if (block.invoke(scope, this) === suspended) return suspended
                } else {
                    if (label != 1) error("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                }
                Unit
            }

            // Stage 12 prints through printDocument, which handles its own label states.
            12 -> {
                val options = receiver as PrintOptions
                val printer = payload as Printer
                printDocument(options, printer, result, suspended)
            }

            // Stage 13 calls ViewHost.update with the captured content and true, then finishes
            // with Unit.
            13 -> {
                if (label == 0) {
                    result.getOrThrow()
                    val owner = receiver as ViewHost
                    val content = payload as String
                    label = 1
                    if (ViewHost.update(owner, content, true, this) === suspended) return suspended
                } else {
                    if (label != 1) error("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                }
                Unit
            }

            // The configuration reaches the delegate only after readyGate.await completes, both
            // when the gate is already open and after a resumption.
            14 -> {
                val owner = receiver as ViewHost
                if (label == 0) {
                    result.getOrThrow()
                    label = 1
                    if (owner.readyGate.await(this) === suspended) return suspended
                } else {
                    if (label != 1) error("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                }
                owner.delegate.onConfigurationChanged(payload as Configuration)
                Unit
            }

            // Stages 15 and 16 each switch to Dispatchers.Main to run a TaskLambda built from
            // their two captured values (stage number 13 or 14 respectively) and wait for it.
            15 -> {
                if (label == 0) {
                    result.getOrThrow()
                    val owner = receiver as ViewState
                    val event = payload as ViewEvent
                    label = 1
                    if (CoroutineLaunch.runIn(Dispatchers.Main, TaskLambda(owner, event, null, 13), this) === suspended) return suspended
                } else {
                    if (label != 1) error("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                }
                Unit
            }

            16 -> {
                if (label == 0) {
                    result.getOrThrow()
                    val owner = receiver as ViewOwner
                    val state = payload as ViewState
                    label = 1
                    if (CoroutineLaunch.runIn(Dispatchers.Main, TaskLambda(owner, state, null, 14), this) === suspended) return suspended
                } else {
                    if (label != 1) error("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                }
                Unit
            }

            // Stages 17 to 19 keep extra state across suspensions, so their bodies live in helpers
            // that manage label themselves.
            17 -> {
                runParallel(result, suspended)
            }

            18 -> {
                loadRemote(result, suspended)
            }

            19 -> {
                collectLoop(result, suspended)
            }

            else -> {
                // Stage 20, and so every stage number create does not recognise, hands the
                // receiver to consumer.accept and returns Unit when it completes.
                if (label == 0) {
                    result.getOrThrow()
                    val owner = receiver
                    val consumer = payload as ValueConsumer
                    label = 1
                    if (consumer.accept(owner, this) === suspended) return suspended
                } else {
                    if (label != 1) error("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                }
                Unit
            }
        }
    }

    /**
     * Returns -1L when there is no snapshot or the key is missing. For example, an absent key
     * gives -1L and a stored 5 gives 5. A byte array comes back as a copy, so the caller never
     * holds the array kept in the snapshot.
     */
    private fun lookup(snapshot: PreferenceSnapshot?, key: PreferenceKey): Any {
        val value = snapshot?.values?.get(key)
        if (value == null) return -1L
        return if (value is ByteArray) Arrays.copyOf(value, value.size) else value
    }

    /**
     * label 0 crops. label 1 is the resume point after an empty result was delivered, and label 2
     * is the resume point after an error result was delivered. An exception from cropping, or from
     * the resumption at label 1, falls through to deliver a CropResult that carries it. A failure
     * while resuming at label 2 propagates instead.
     */
    private fun handleBitmapRequest(request: CropJob, result: Result<Any?>, suspended: Any?): Any? {
        var failure: Exception? = null
        when (label) {
            0 -> {
                result.getOrThrow()
                val scope = receiver as CoroutineScope
                try {
                    // If the scope is already cancelled, nothing is cropped or delivered and the
                    // stage returns Unit.
                    if (scope.isActive) {
                        val uri = request.uri
                        val cropped: SampledBitmap
                        // When both a URI and a bitmap are set, the URI wins.
                        if (uri != null) {
                            cropped = BitmapOps.cropUri(
                                request.context, uri, request.cropPoints, request.degreesRotated,
                                request.orgWidth, request.orgHeight, request.fixAspectRatio,
                                request.aspectRatioX, request.aspectRatioY, request.reqWidth,
                                request.reqHeight, request.flipHorizontally, request.flipVertically,
                            )
                        } else {
                            val bitmap = request.bitmap
                            if (bitmap == null) {
                                // Nothing to crop: report an empty result
                                label = 1
                                if (CropJob.deliver(request, CropResult(null, null, null, 1), this) === suspended) return suspended
                                return Unit
                            }
                            cropped = BitmapOps.cropBitmap(
                                bitmap, request.cropPoints, request.degreesRotated, request.fixAspectRatio,
                                request.aspectRatioX, request.aspectRatioY, request.flipHorizontally,
                                request.flipVertically,
                            )
                        }
                        // After resizing, the rest of the work is launched on Dispatchers.IO
                        // without waiting for it, so this body returns Unit straight after the
                        // launch.
                        val resized = BitmapOps.resize(cropped.bitmap, request.reqWidth, request.reqHeight, request.sizeOptions)
                        CoroutineLaunch.launch(scope, Dispatchers.IO, null, PostCropLambda(request, resized, cropped, null, 1), 2)
                    }
                    return Unit
                } catch (e: Exception) {
                    failure = e
                }
            }

            1 -> {
                try {
                    result.getOrThrow()
                    return Unit
                } catch (e: Exception) {
                    failure = e
                }
            }

            2 -> {
                result.getOrThrow()
                return Unit
            }

            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        // Reached only when a catch in branch 0 or branch 1 has stored the failure.
        label = 2
        if (CropJob.deliver(request, CropResult(null, null, failure, 1), this) === suspended) return suspended
        return Unit
    }

    /**
     * Decodes a sampled bitmap, reads its EXIF orientation and delivers a DecodeResult on
     * Dispatchers.Main. Cancellation is checked both before and after the decode. A cancelled
     * scope returns Unit and delivers nothing.
     */
    private fun handleImageRequest(request: DecodeJob, result: Result<Any?>, suspended: Any?): Any? {
        val context: Context = request.context
        val uri = request.uri
        var failure: Exception? = null
        when (label) {
            0 -> {
                result.getOrThrow()
                val scope = receiver as CoroutineScope
                try {
                    if (!scope.isActive) return Unit
                    val decoded = BitmapOps.decodeSampled(context, uri, request.width, request.height)
                    if (!scope.isActive) return Unit
                    val bitmap = decoded.bitmap
                    // Orientation is read on a best-effort basis; any failure leaves it unknown
                    val exif: ExifInterface? = try {
                        // The stream is closed once ExifInterface has read it. If the constructor
                        // throws, closeFinally closes the stream with that exception before
                        // rethrowing, and the outer catch then turns it into a null reader.
                        val stream: InputStream? = context.contentResolver.openInputStream(uri)
                        if (stream == null) {
                            null
                        } else {
                            val reader = try {
                                ExifInterface(stream)
                            } catch (e: Throwable) {
                                stream.closeFinally(e)
                                throw e
                            }
                            stream.close()
                            reader
                        }
                    } catch (e: Throwable) {
                        null
                    }
                    val rotated = if (exif != null) {
                        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                        // For example, TRANSPOSE gives 90 degrees plus a horizontal flip,
                        // TRANSVERSE gives 90 plus a vertical flip, and FLIP_HORIZONTAL gives 0
                        // with a horizontal flip. NORMAL and any unknown value give 0 with no
                        // flips.
                        val degrees = when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_180 -> 180
                            ExifInterface.ORIENTATION_TRANSPOSE, ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSVERSE -> 90
                            ExifInterface.ORIENTATION_ROTATE_270 -> 270
                            else -> 0
                        }
                        val flipHorizontally = orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL || orientation == ExifInterface.ORIENTATION_TRANSPOSE
                        val flipVertically = orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL || orientation == ExifInterface.ORIENTATION_TRANSVERSE
                        RotatedBitmap(bitmap, degrees, flipHorizontally, flipVertically)
                    } else {
                        RotatedBitmap(bitmap, 0, false, false)
                    }
                    // The sample size comes from the decode, and the error field is null on this
                    // success path.
                    val outcome = DecodeResult(
                        uri, rotated.bitmap, decoded.sampleSize, rotated.degrees,
                        rotated.flipHorizontally, rotated.flipVertically, null,
                    )
                    label = 1
                    if (CoroutineLaunch.runIn(Dispatchers.Main, DeliverDecodeLambda(request, outcome, null, 1), this) === suspended) return suspended
                    return Unit
                } catch (e: Exception) {
                    failure = e
                }
            }

            // If delivering the successful result failed, that exception falls through, and a
            // failure result is delivered instead.
            1 -> {
                try {
                    result.getOrThrow()
                    return Unit
                } catch (e: Exception) {
                    failure = e
                }
            }

            2 -> {
                result.getOrThrow()
                return Unit
            }

            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        // The failure result carries no bitmap and a sample size of 0. label moves to 2, so an
        // error while delivering it propagates instead of repeating the delivery.
        val outcome = DecodeResult(uri, null, 0, 0, false, false, failure)
        label = 2
        if (CoroutineLaunch.runIn(Dispatchers.Main, DeliverDecodeLambda(request, outcome, null, 1), this) === suspended) return suspended
        return Unit
    }

    /**
     * A CancellableResume waiter with cancellation set up is resumed either from the HTML callback
     * or right after the file path is handed over. getResult returns the suspension marker until
     * the waiter has been resumed.
     */
    private fun printDocument(options: PrintOptions, printer: Printer, result: Result<Any?>, suspended: Any?): Any? {
        return when (label) {
            0 -> {
                result.getOrThrow()
                label = 1
                val waiter = CancellableResume(1, intercepted())
                waiter.setupCancellation()
                // A non-null html string selects the HTML path. Otherwise options.uri is printed
                // through FilePrintAdapter.
                if (options.html != null) {
                    try {
                        val context = printer.context as ReactApplicationContext
                        HtmlPrinter(context, options).render(null, null, HtmlPrintCallback(printer, options, waiter))
                    } catch (e: Exception) {
                        val failure = PrintFailure("There was an error while trying to print HTML ", e)
                        waiter.resumeWith(Result.failure(failure))
                    }
                } else {
                    try {
                        val context: Context = printer.context
                        val reference = WeakReference(context)
                        val uri = options.uri
                        Printer.printWithAdapter(printer, FilePrintAdapter(reference, waiter, uri), options)
                        // The waiter is resumed with null as soon as printWithAdapter returns
                        // without throwing.
                        waiter.resumeWith(Result.success(null))
                    } catch (e: Exception) {
                        val failure = PrintFailure("There was an error while trying to print file ", e)
                        waiter.resumeWith(Result.failure(failure))
                    }
                }
                waiter.getResult()
            }

            1 -> result.getOrThrow()
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
    }

    /**
     * Loads a remote update and sets the controller's status to NEW_UPDATE_LOADED or IDLE. Each
     * outcome stores the status on the controller before emitting it. Any other exception is
     * logged and ends in IDLE. Cancellation is rethrown, so it is never reported as an idle
     * status.
     */
    private fun loadRemote(result: Result<Any?>, suspended: Any?): Any? {
        val controller = payload as RemoteUpdateController
        val emitter = controller.statusEmitter
        val idle = UpdateStatus.IDLE
        if (label == 0) {
            result.getOrThrow()
        } else if (label != 1) {
            error("call to 'resume' before 'invoke' with coroutine")
        }
        try {
            val loaded = if (label == 0) {
                val loader: UpdateLoader = receiver as UpdateSource
                label = 1
                val outcome = loader.loadUpdate(LoaderCallback(22, controller), this)
                if (outcome === suspended) return suspended
                outcome
            } else {
                result.getOrThrow()
            }
            val update = loaded as LoadResult
            // For example, no update and no directive gives IDLE. No update but a ServerDirective
            // gives NEW_UPDATE_LOADED, and so does any loaded update.
            val status = if (update.update == null && update.directive !is ServerDirective) {
                idle
            } else {
                UpdateStatus.NEW_UPDATE_LOADED
            }
            controller.status = status
            emitter.emit(status)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val logger = controller.logger
            val current = controller.currentUpdate()
            var updateId: String? = null
            if (current != null) {
                // Lowercasing with Locale.ROOT keeps the logged id the same on every device
                // locale.
                updateId = current.id.toString().lowercase(Locale.ROOT)
            }
            logger.error("UpdatesController loadRemoteUpdate onFailure", e, UpdateErrorCode.UpdateFailedToLoad, updateId)
            controller.status = idle
            emitter.emit(idle)
        }
        return Unit
    }

    /**
     * Handles every item of the dispatcher's channel in order. The cursor is kept in receiver
     * across suspensions. label 1 means it is waiting on hasNext and label 2 means it is waiting
     * on handle. It returns Unit once hasNext reports false.
     */
    private fun collectLoop(result: Result<Any?>, suspended: Any?): Any? {
        val dispatcher = payload as BatchDispatcher
        val cursor: ChannelCursor
        var hasNext: Any?
        when (label) {
            0 -> {
                result.getOrThrow()
                val channel = dispatcher.channel
                cursor = ChannelCursor(channel)
                receiver = cursor
                label = 1
                hasNext = cursor.hasNext(this)
                if (hasNext === suspended) return suspended
            }

            1 -> {
                cursor = receiver as ChannelCursor
                hasNext = result.getOrThrow()
            }

            2 -> {
                cursor = receiver as ChannelCursor
                result.getOrThrow()
                receiver = cursor
                label = 1
                hasNext = cursor.hasNext(this)
                if (hasNext === suspended) return suspended
            }

            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        // The loop keeps running without suspending as long as hasNext answers immediately. When
        // it does suspend, the marker is returned below.
        do {
            if (!(hasNext as Boolean)) return Unit
            val item = cursor.next() as BatchItem
            receiver = cursor
            label = 2
            if (BatchDispatcher.handle(dispatcher, item, this) === suspended) return suspended
            receiver = cursor
            label = 1
            hasNext = cursor.hasNext(this)
        } while (hasNext !== suspended)
        return suspended
    }

    /**
     * Receives one channel element per remaining count and passes each one to the stored action.
     * For example, a count of 3 gives three receives and three actions, and then Unit. The count
     * lives in the shared holder, so any instance built on the same holder decrements the same
     * total.
     */
    private fun runParallel(result: Result<Any?>, suspended: Any?): Any? {
        val holder = payload as ValueHolder
        val counter = (holder.fourth as CounterBox).count
        when (label) {
            0 -> {
                result.getOrThrow()
                // The count must be positive when the stage starts, or error throws
                // IllegalStateException.
                if (counter.get() <= 0) error("Check failed.")
            }

            1 -> {
                // Resuming after a receive: the action saved before suspending is read back, and
                // receiver is cleared before the action runs.
                val action = receiver as SuspendStateMachine
                val received = result.getOrThrow()
                receiver = null
                label = 2
                if (action.invoke(received, this) === suspended) return suspended
                if (counter.decrementAndGet() == 0) return Unit
            }

            2 -> {
                result.getOrThrow()
                if (counter.decrementAndGet() == 0) return Unit
            }

            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        // Receive one element per pending count and hand each to the stored action
        do {
            (holder.first as CoroutineScope).coroutineContext.ensureActive()
            // Cancellation of the holder's scope is checked before every receive, so a cancelled
            // scope stops the loop with CancellationException.
            val action = holder.second as SuspendStateMachine
            val channel = holder.third as EventChannel
            receiver = action
            label = 1
            val received = EventChannel.receive(channel, this)
            if (received === suspended) return suspended
            receiver = null
            label = 2
            if (action.invoke(received, this) === suspended) return suspended
        } while (counter.decrementAndGet() != 0)
        return Unit
    }

}
