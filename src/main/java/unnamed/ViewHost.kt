/*
 * Holds view content and a gate that stage 14 waits on before forwarding configurations to the
 * delegate callbacks. update switches to the main thread to set the content and, when asked, open
 * the gate. ViewState, ViewEvent and ViewOwner carry a value from an event into a state and render
 * it.
 */
package unnamed

import android.content.ComponentCallbacks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** Forwards configurations to [delegate] once [readyGate] has opened. */
class ViewHost(val delegate: ComponentCallbacks) {
    val readyGate = SuspendBox()
    var content: String? = null

    companion object {
        /** On the main thread: sets the content and, when [ready], opens the gate. */
        fun update(host: ViewHost, content: String?, ready: Boolean, c: Continuation<Any?>): Any? = suspend {
            // The caller's continuation resumes only after the main-thread block finishes, so a
            // caller on another thread sees the new content once update returns.
            withContext(Dispatchers.Main) {
                host.content = content
                if (ready) host.readyGate.complete(Unit)
            }
        }.startCoroutineUninterceptedOrReturn(c)
    }
}

class ViewState(var value: Any?)

class ViewEvent(val value: Any?)

fun interface ViewOwner {
    fun render(state: ViewState)
}
