/*
 * Adapts coroutine operations to an explicit-continuation calling style. Each helper takes the
 * caller's Continuation and returns either the result or COROUTINE_SUSPENDED; when it suspends,
 * the value reaches that continuation later. SingleResume and CancellableResume wrap a delegate so
 * that it is resumed once and can hand back a value that arrived early. The suppressions give
 * access to the library-internal continuation classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.SafeContinuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** Resumes its delegate once; getResult gives the value when it came already, else COROUTINE_SUSPENDED. */
class SingleResume(delegate: Continuation<Any?>) : Continuation<Any?> {
    private val safe = SafeContinuation(delegate)
    override val context: CoroutineContext get() = safe.context
    override fun resumeWith(result: Result<Any?>) = safe.resumeWith(result)
    /**
     * getOrThrow rethrows a failure that was resumed before this call.
     */
    fun getResult(): Any? = safe.getOrThrow()
}

/** The cancellable form of [SingleResume]. */
class CancellableResume(resumeMode: Int, delegate: Continuation<Any?>) : Continuation<Any?> {
    private val impl = CancellableContinuationImpl(delegate, resumeMode)
    override val context: CoroutineContext get() = impl.context
    val isCancelled: Boolean get() = impl.isCancelled
    override fun resumeWith(result: Result<Any?>) = impl.resumeWith(result)
    /**
     * This must run before getResult, so that a cancellation of the enclosing job reaches this
     * continuation.
     */
    fun setupCancellation() = impl.initCancellability()
    fun getResult(): Any? = impl.getResult()
}

object CoroutineLaunch {
    fun runIn(context: CoroutineContext, block: (Any?, Any?) -> Any?, c: Continuation<Any?>): Any? =
        suspend { withContext(context, block as suspend CoroutineScope.() -> Any?) }.startCoroutineUninterceptedOrReturn(c)

    /** Bit 2 of [defaults] means [start] was left out and is DEFAULT. */
    fun launch(scope: CoroutineScope, context: CoroutineContext, start: CoroutineStart?, block: (Any?, Any?) -> Any?, defaults: Int): Job =
        scope.launch(context, if (defaults and 2 != 0) CoroutineStart.DEFAULT else start!!, block as suspend CoroutineScope.() -> Unit)
}

object IoCalls {
    fun execute(block: () -> Any?, c: Continuation<Any?>): Any? =
        suspend { runInterruptible(Dispatchers.IO, block) }.startCoroutineUninterceptedOrReturn(c)
}

/**
 * An untyped holder of up to four values; the last three default to null.
 */
class ValueHolder(val first: Any?, val second: Any? = null, val third: Any? = null, val fourth: Any? = null)

class CounterBox(val count: AtomicInteger)
