/*
 * Drives each stage of SuspendStateMachine through real coroutines under Robolectric, feeding it
 * receivers and payloads from the main sources and checking results, threads and side effects.
 * drive starts a body on the test thread and keeps idling the main looper so that work sent to
 * Dispatchers.Main can run. block casts the state machine to a suspend lambda for a chosen stage,
 * and launch starts one eagerly on Dispatchers.Unconfined so it is already waiting before the test
 * feeds it. Several tests rely on that order: collectors and waiters are launched first, then
 * values are emitted or gates opened.
 */
package unnamed

import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.IOException
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation

/**
 * The opt-in covers Deferred.getCompleted in drive and produce in the stage-6 test.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class CoreStagesTest {
    /**
     * Stages run on IO, so any switch to the main thread inside them has to pass through the
     * looper that drive idles.
     */
    private val io = Dispatchers.IO

    /** Runs [body] from the test (main) thread, idling the main looper until it is done. */
    private fun <T> drive(body: suspend CoroutineScope.() -> T): T {
        // Unconfined starts the body at once on the calling thread, while anything dispatched to
        // Main is only queued on the Robolectric main looper, which is this same thread; without
        // the idle loop such a body would never finish.
        val result = CoroutineScope(Dispatchers.Unconfined).async(block = body)
        while (!result.isCompleted) shadowOf(Looper.getMainLooper()).idle()
        // getCompleted rethrows a failure of the body, which is how assertThrows around drive sees
        // a stage's exception.
        return result.getCompleted()
    }

    /**
     * Stage picks the behaviour and receiver and payload are its inputs; the cast only gives the
     * state machine the suspend signature that callers need.
     */
    private fun <T> block(receiver: Any?, payload: Any, stage: Int) =
        SuspendStateMachine(receiver, payload, null, stage) as suspend CoroutineScope.() -> T

    /**
     * Unconfined runs the stage on the test thread until its first suspension, so by the time
     * launch returns it is already collecting or waiting.
     */
    private fun launch(receiver: Any?, payload: Any, stage: Int) =
        CoroutineScope(Dispatchers.Unconfined).launch(block = block(receiver, payload, stage))

    /**
     * loadUpdate answers synchronously with load(), so it never suspends, and an exception thrown
     * by load surfaces straight out of the call.
     */
    private fun source(load: () -> LoadResult) = object : UpdateSource() {
        override fun loadUpdate(callback: LoaderCallback, continuation: Continuation<Any?>): Any? = load()
    }

    @Test
    fun stage4EmitsTheListInOrder() {
        // Stage 4 with a list payload acts as the flow body and emits the items one by one.
        val f = flow(SuspendStateMachine(4, null, listOf(1, 2, 3)) as suspend FlowCollector<Any?>.() -> Unit)
        assertEquals(listOf(1, 2, 3), drive { f.toList() })
    }

    @Test
    fun stages5And11HandTheStoredBlockItsValue() {
        val got = mutableListOf<Any?>()
        val stored: suspend (Any?) -> Unit = { got += it }
        val scope = CoroutineScope(Dispatchers.Default)
        drive {
            // The box is completed before the stage runs, so stage 5 finds "boxed" at once instead
            // of waiting.
            withContext(io, block<Any?>(stored, SuspendBox().apply { complete("boxed") }, 5))
            // Stage 11 follows the holder, module and app context down to the scope and hands that
            // scope to the stored block.
            withContext(io, block<Any?>(stored, ModuleHolder(Module(AppContext(scope))), 11))
        }
        assertEquals(listOf("boxed", scope), got)
    }

    @Test
    fun stage6ProducesTheSourceValues() {
        // Stage 6, as a producer body, relays every value of the ChannelSource into the produced
        // channel, and toList ends once the producer finishes and its channel closes.
        val stage = SuspendStateMachine(6, null, ChannelSource(flowOf(1, 2, 3))) as suspend ProducerScope<Any?>.() -> Unit
        assertEquals(listOf(1, 2, 3), drive { produce(block = stage).toList() })
    }

    @Test
    fun stage7LoadsOffTheMainThread() {
        var seen: Pair<Any?, Thread>? = null
        // The target records the value together with the thread it ran on, so the check below can
        // tell that the load left the main thread even though the caller is Unconfined on the test
        // thread.
        drive { withContext(Dispatchers.Unconfined, block<Any?>(LoadTarget { seen = it to Thread.currentThread() }, LoadSource { "loaded" }, 7)) }
        assertEquals("loaded", seen!!.first)
        assertNotSame(Looper.getMainLooper().thread, seen!!.second)
    }

    @Test
    fun stages8And9EditThenRead() {
        val store = PreferenceStore(PreferenceDataStore())
        val bytes = byteArrayOf(1, 2)
        drive {
            // Stage 8 applies the lambda to an editable copy of the stored snapshot, storing a
            // long and a byte array.
            withContext(io, block<Any?>(store, { s: PreferenceSnapshot -> s.values[PreferenceKey("n")] = 5L; s.values[PreferenceKey("b")] = bytes }, 8))
            assertEquals(5L, withContext(io, block<Any?>(store, PreferenceKey("n"), 9)))
            // Stage 9 reads a key back, and a byte array comes back equal in content but as a
            // different instance.
            val copy = withContext(io, block<Any?>(store, PreferenceKey("b"), 9)) as ByteArray
            assertArrayEquals(bytes, copy)
            assertNotSame(bytes, copy)
            // A key that was never written reads as -1L.
            assertEquals(-1L, withContext(io, block<Any?>(store, PreferenceKey("missing"), 9)))
        }
    }

    @Test
    fun aNestedEditFailsAndLeavesTheStoreEditable() {
        val store = PreferenceStore(PreferenceDataStore())
        val n = PreferenceKey("n")
        // The inner edit runs through runBlocking inside the outer edit's block, while the outer
        // edit still holds the store's mutex.
        val nested = block<Any?>(store, { s: PreferenceSnapshot -> s.values[n] = 9L; runBlocking(block = block<Any?>(store, { _: PreferenceSnapshot -> }, 8)) }, 8)
        // The nested edit has to be refused with an error rather than wait for that mutex, and the
        // failure propagates out of the outer edit as well.
        val e = assertThrows(IllegalStateException::class.java) { drive { withContext(io, nested) } }
        assertTrue(e.message!!.startsWith("Don't call"))
        // Because edits work on a copy, the outer edit's write of 9 never reaches the store.
        assertEquals(-1L, drive { withContext(io, block<Any?>(store, n, 9)) })
        // A later edit still goes through, so the failure left nothing blocked.
        drive { withContext(io, block<Any?>(store, { s: PreferenceSnapshot -> s.values[n] = 1L }, 8)) }
        assertEquals(1L, drive { withContext(io, block<Any?>(store, n, 9)) })
    }

    @Test
    fun stage10ForwardsTheStatusToTheListener() {
        val got = mutableListOf<Any?>()
        val src = source { error("unused") }
        // The listener is launched before anything is emitted, because the emitter keeps no values
        // for late collectors.
        val job = launch(src, StateListener { got += it }, 10)
        src.updates.emit("a")
        src.updates.emit("b")
        job.cancel()
        assertEquals(listOf("a", "b"), got)
    }

    @Test
    fun stage18SetsTheStatusFromTheLoad() {
        val id = UUID.randomUUID()
        // Each run gets a fresh source and controller, and the result is what the listener saw
        // followed by the controller's final status.
        fun load(result: () -> LoadResult): List<Any?> {
            val got = mutableListOf<Any?>()
            val src = source(result)
            val controller = RemoteUpdateController(src.updates, UpdatesLogger(), UpdateEntity(id))
            val job = launch(src, StateListener { got += it }, 10)
            // Stage 18 loads through the source with the controller as payload, then sets a status
            // that both reaches the listener and stays on the controller.
            drive { withContext(io, block<Any?>(src, controller, 18)) }
            job.cancel()
            return got + controller.status
        }
        val loaded = UpdateStatus.NEW_UPDATE_LOADED
        val idle = UpdateStatus.IDLE
        // A loaded update counts as a new update loaded.
        assertEquals(listOf(loaded, loaded), load { LoadResult(UpdateEntity(id), null) })
        // A server directive with no update counts the same way.
        assertEquals(listOf(loaded, loaded), load { LoadResult(null, ServerDirective()) })
        // With neither, the status stays idle and nothing is logged.
        assertEquals(listOf(idle, idle), load { LoadResult(null, null) })
        assertTrue(ShadowLog.getLogsForTag("UpdatesLogger").isEmpty())
        // A failing load also ends idle, and because the log accumulates across runs, single()
        // shows that only this run logged an error, one carrying the current update's id.
        assertEquals(listOf(idle, idle), load { throw IOException("down") })
        assertTrue(ShadowLog.getLogsForTag("UpdatesLogger").single().msg.contains(id.toString()))
    }

    @Test
    fun stages13And14ForwardTheConfigurationOnceTheGateOpens() {
        val configs = mutableListOf<Pair<Configuration, Looper?>>()
        val host = ViewHost(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                configs += newConfig to Looper.myLooper()
            }

            override fun onLowMemory() {}
        })
        val config = Configuration()
        // Stage 14 waits on the host's gate before forwarding the configuration, so nothing has
        // arrived yet.
        val waiting = launch(host, config, 14)
        assertTrue(configs.isEmpty())
        // Stage 13 sets the content and opens the gate on the main thread, which lets the waiting
        // stage finish and forward the configuration on the main looper.
        drive { withContext(io, block<Any?>(host, "text", 13)) }
        assertEquals("text", host.content)
        assertTrue(waiting.isCompleted)
        assertEquals(listOf(config to Looper.getMainLooper()), configs)
    }

    @Test
    fun stages15And16UpdateAndRenderOnTheMainThread() {
        val state = ViewState(null)
        var rendered: Pair<Any?, Looper?>? = null
        drive {
            // Stage 15 applies the event's value to the state, and stage 16 then renders that
            // state on the main looper.
            withContext(io, block<Any?>(state, ViewEvent("v"), 15))
            withContext(io, block<Any?>(ViewOwner { rendered = it.value to Looper.myLooper() }, state, 16))
        }
        assertEquals("v" to Looper.getMainLooper(), rendered)
    }

    @Test
    fun stage17HandsCountedItemsToStage20() {
        val got = mutableListOf<Any?>()
        // Two items are queued before the stage starts and two more after it.
        val channel = EventChannel().apply { trySend("a"); trySend("b") }
        val scope = CoroutineScope(Dispatchers.Unconfined)
        // The counter caps how many items the holder passes on to the stage-20 consumer.
        fun counted(n: Int) = ValueHolder(scope, SuspendStateMachine(20, null, ValueConsumer { v, _ -> got += v }), channel, CounterBox(AtomicInteger(n)))
        val job = launch(null, counted(3), 17)
        channel.trySend("c")
        channel.trySend("d")
        // With a count of 3 the stage completes after "c", leaving "d" unread in the channel.
        assertTrue(job.isCompleted)
        assertEquals(listOf("a", "b", "c"), got)
        assertEquals("d", channel.tryReceive().getOrNull())
        // A count of zero fails with an IllegalStateException carrying Kotlin's default check
        // message.
        val e = assertThrows(IllegalStateException::class.java) { drive { withContext(io, block<Any?>(null, counted(0), 17)) } }
        assertEquals("Check failed.", e.message)
    }

    @Test
    fun stage19DispatchesEveryItemUntilTheChannelCloses() {
        val got = mutableListOf<Any?>()
        val channel = EventChannel()
        val items = List(3) { BatchItem(it) }
        // One item is queued before the dispatcher starts, and two more after.
        channel.trySend(items[0])
        val job = launch(null, BatchDispatcher(channel, ValueConsumer { v, _ -> got += v }), 19)
        channel.trySend(items[1])
        channel.trySend(items[2])
        // Closing the channel is what lets the stage finish.
        channel.close()
        assertTrue(job.isCompleted)
        assertEquals(items, got)
    }
}
