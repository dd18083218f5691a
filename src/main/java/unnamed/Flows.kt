/*
 * Brings flow and channel operations into the same explicit-continuation style: each helper starts
 * a suspending block with the caller's Continuation and returns either its result or
 * COROUTINE_SUSPENDED. SuspendBox lets one side publish a value that others await. ChannelSource
 * copies a flow into a collector or into a producer's channel. EventChannel is an unbounded
 * channel, and ChannelCursor walks a channel in two calls, hasNext and then next. TaskLambda packs
 * several small bodies into one lambda class and picks one by an integer stage.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

object FlowOps {
    /**
     * first() throws NoSuchElementException when the flow ends without emitting a value.
     */
    fun takeFirst(flow: Flow<*>, c: Continuation<Any?>): Any? = suspend { flow.first() }.startCoroutineUninterceptedOrReturn(c)
}

object CommonOps {
    fun applyAll(list: List<*>, sink: FlowCollector<Any?>, c: Continuation<Any?>): Any? =
        suspend { for (item in list) sink.emit(item) }.startCoroutineUninterceptedOrReturn(c)
}

/** A value that can be awaited; [value] stays null until [complete]. */
class SuspendBox {
    private val deferred = CompletableDeferred<Any?>()
    var value: Any? = null
        private set

    fun complete(value: Any?) {
        // value is set before the deferred completes, so a waiter woken by await already sees it.
        // A second call changes value, but await keeps returning the first value.
        this.value = value
        deferred.complete(value)
    }

    fun await(c: Continuation<Any?>): Any? = suspend { deferred.await() }.startCoroutineUninterceptedOrReturn(c)
}

class ChannelSource(val flow: Flow<Any?>) {
    fun collectInto(collector: FlowCollector<Any?>, c: Continuation<Any?>): Any? =
        suspend { flow.collect(collector) }.startCoroutineUninterceptedOrReturn(c)

    companion object {
        fun produceInto(source: ChannelSource, scope: ProducerScope<Any?>, c: Continuation<Any?>): Any? =
            suspend { source.flow.collect { scope.send(it) } }.startCoroutineUninterceptedOrReturn(c)
    }
}

/**
 * UNLIMITED capacity means a send never waits for buffer space.
 */
class EventChannel : Channel<Any?> by Channel(Channel.UNLIMITED) {
    companion object {
        fun receive(channel: EventChannel, c: Continuation<Any?>): Any? = suspend { channel.receive() }.startCoroutineUninterceptedOrReturn(c)
    }
}

class ChannelCursor(channel: ReceiveChannel<Any?>) {
    private val iterator = channel.iterator()

    /**
     * hasNext suspends until an element arrives or the channel closes; next is valid only after
     * hasNext has returned true.
     */
    fun hasNext(c: Continuation<Any?>): Any? = suspend { iterator.hasNext() }.startCoroutineUninterceptedOrReturn(c)

    fun next(): Any? = iterator.next()
}

fun interface ValueConsumer {
    fun accept(value: Any?, continuation: Continuation<Any?>): Any?
}

class BatchItem(val value: Any?)

class BatchDispatcher(val channel: EventChannel, val consumer: ValueConsumer) {
    companion object {
        /**
         * The consumer receives the whole BatchItem, not just its value.
         */
        fun handle(dispatcher: BatchDispatcher, item: BatchItem, c: Continuation<Any?>): Any? = dispatcher.consumer.accept(item, c)
    }
}

fun interface LoadSource {
    fun load(): Any?
}

fun interface LoadTarget {
    fun accept(value: Any?)
}

/**
 * Non-suspending two-argument lambdas shaped like [SuspendStateMachine]; [stage] selects the body.
 * Stage 9 takes the invoke argument as [receiver], the others keep the one they were built with.
 */
class TaskLambda(
    val stage: Int,
    completion: Continuation<Any?>?,
    val payload: Any,
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    var receiver: Any? = null

    constructor(receiver: Any?, payload: Any, completion: Continuation<Any?>?, stage: Int) : this(stage, completion, payload) {
        this.receiver = receiver
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Makes a fresh copy bound to p1 and runs its body at once; no body here ever suspends.
        return (create(p1, p2 as Continuation<*>) as TaskLambda).invokeSuspend(Result.success(Unit))
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // e.g. stage 9 invoked with a PreferenceSnapshot binds that snapshot as receiver, while
        // stage 2 keeps the LoadSource it was built with.
        return TaskLambda(if (stage == 9) value else receiver, payload, completion as Continuation<Any?>, stage)
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows a failure passed in on resume before any body runs.
        result.getOrThrow()
        // Stage 2 loads from the receiver into the target, 13 copies the event's value into the
        // state, and 14 renders the state through the owner; any other stage does nothing and
        // returns Unit.
        when (stage) {
            2 -> (payload as LoadTarget).accept((receiver as LoadSource).load())
            9 -> (payload as Function1<Any?, Any?>).invoke(receiver as PreferenceSnapshot)
            13 -> (receiver as ViewState).value = (payload as ViewEvent).value
            14 -> (receiver as ViewOwner).render(payload as ViewState)
        }
        return Unit
    }
}
