/*
 * Keeps preferences as an in-memory snapshot in a state flow and applies edits as suspend
 * transforms. updateData starts the transform under the caller's continuation and holds a mutex
 * while it runs, so edits apply one at a time, then stores whatever snapshot the transform
 * returns. EditLambda is such a transform: it copies the snapshot it receives, runs its block on
 * the copy and returns the copy, so a block that throws leaves the stored snapshot untouched. The
 * suppressions allow subclassing SuspendLambda and the unchecked casts.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

data class PreferenceKey(val name: String)

class PreferenceSnapshot(val values: MutableMap<PreferenceKey, Any?>)

class PreferenceStore(val dataStore: ComposedStore) {
    val editing = AtomicBoolean(false)
}

/** An in-memory store: one transform at a time, its result becomes the current snapshot. */
class PreferenceDataStore : ComposedStore {
    private val state = MutableStateFlow(PreferenceSnapshot(mutableMapOf()))
    private val mutex = Mutex()

    override fun getData(): StateFlow<PreferenceSnapshot> = state

    /**
     * Returns the new snapshot, or COROUTINE_SUSPENDED when the lock or the transform suspends,
     * and the result then reaches the continuation later; a transform returning anything other
     * than a PreferenceSnapshot fails the cast and nothing is stored.
     */
    override fun updateData(transform: Function2<*, *, *>, continuation: Continuation<*>): Any? = suspend {
        mutex.withLock {
            ((transform as suspend (Any?) -> Any?).invoke(state.value) as PreferenceSnapshot).also { state.value = it }
        }
    }.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
}

/** The transform of an edit: runs [block] on a copy of the snapshot it is given and returns the copy. */
class EditLambda(
    val block: (Any?, Any?) -> Any?,
    completion: Continuation<Any?>?,
    val stage: Int,
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    /**
     * 0 before the block has run and 1 once it has been started; any other value is rejected.
     */
    var label = 0
    /**
     * Holds the snapshot handed to create, then the copy the block edits, which is what is finally
     * returned.
     */
    var receiver: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Each call builds a fresh instance bound to its own snapshot and continuation, so one
        // EditLambda can serve repeated edits.
        return (create(p1, p2 as Continuation<*>) as EditLambda).invokeSuspend(Result.success(Unit))
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return EditLambda(block, completion as Continuation<Any?>, stage).apply { receiver = value }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                result.getOrThrow()
                // The LinkedHashMap copy keeps the entry order, but the values themselves are
                // shared with the stored snapshot.
                val copy = PreferenceSnapshot(LinkedHashMap((receiver as PreferenceSnapshot).values))
                receiver = copy
                label = 1
                // If the block suspends, the resumption re-enters with label 1 and finishes there.
                if (block.invoke(copy, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }

            // Rethrows a failure the block resumed with; otherwise falls through to return the
            // copy.
            1 -> result.getOrThrow()
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        return receiver
    }
}
