/*
 * Models loading an update and reporting its status. An UpdateSource supplies the load and owns a
 * StatusEmitter, whose hot shared flow carries status values to any collector. ForwardingCollector
 * turns those values into StateListener calls. RemoteUpdateController pairs the emitter with a
 * logger and the update currently running, and keeps the latest status, starting at IDLE.
 * UpdatesLogger writes errors to the Android log.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import java.util.UUID
import kotlin.coroutines.Continuation

/** Loads an update; implemented by the caller, returns a [LoadResult] or COROUTINE_SUSPENDED. */
interface UpdateLoader {
    fun loadUpdate(callback: LoaderCallback, continuation: Continuation<Any?>): Any?
}

abstract class UpdateSource : UpdateLoader {
    val updates = StatusEmitter()
}

class StatusEmitter {
    /**
     * There is no replay, so values emitted while nobody collects are not kept, and collectors
     * must subscribe before emitting starts.
     */
    private val shared = MutableSharedFlow<Any?>(extraBufferCapacity = 64)
    val flow = ChannelSource(shared)

    fun emit(value: Any?) {
        // tryEmit never suspends; when the 64 extra slots are full it returns false and the value
        // is not delivered.
        shared.tryEmit(value)
    }
}

fun interface StateListener {
    fun onStateChanged(value: Any?)
}

class ForwardingCollector(val stage: Int, val listener: StateListener) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = listener.onStateChanged(value)
}

class LoaderCallback(val stage: Int, val controller: RemoteUpdateController)

class LoadResult(val update: UpdateEntity?, val directive: ServerDirective?)

class ServerDirective

class UpdateEntity(val id: UUID)

class RemoteUpdateController(val statusEmitter: StatusEmitter, val logger: UpdatesLogger, private val current: UpdateEntity?) {
    var status = UpdateStatus.IDLE

    fun currentUpdate(): UpdateEntity? = current
}

enum class UpdateStatus { IDLE, NEW_UPDATE_LOADED }

enum class UpdateErrorCode { UpdateFailedToLoad }

class UpdatesLogger {
    fun error(message: String, cause: Throwable, code: UpdateErrorCode, updateId: String?) {
        // The tag is UpdatesLogger, and the message is prefixed with the code and the update id in
        // brackets.
        Log.e("UpdatesLogger", "[$code] [$updateId] $message", cause)
    }
}
