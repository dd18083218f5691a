/*
 * Runs a few library calls under Robolectric and prints what they return, asserting nothing. The
 * calls are a descriptor round trip, a data URL decode, the five cleanup statements of
 * UpdatesSqlStatements over a small updates database, and a preference write followed by a read
 * through SuspendStateMachine. Each step builds its own input. The preference read depends on the
 * write having finished, and the two sequential withContext calls inside runBlocking guarantee
 * that order.
 */
package unnamed

import expo.modules.updates.db.UpdatesDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** One short use of the library; run it with the README's command. It prints and asserts nothing. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // The leading '[' makes this an array descriptor, so the cast holds; its element is the
        // object type for java/lang/String, and toDescriptor turns the whole back into the input
        // string.
        val type = ResourceHelper.parseDescriptor("[Ljava/lang/String;") as ArrayDescriptorType
        val element = type.elementType as ObjectDescriptorType
        println("parseDescriptor: array of ${element.internalName}, back: ${ResourceHelper.toDescriptor(type)}")
        // decodeDataUrl returns a stream; readBytes drains it, and the hex dump shows the bytes
        // decoded from the part after the comma.
        val png = ResourceHelper.decodeDataUrl("data:image/png;base64,iVBORw0KGgo=").readBytes()
        println("decodeDataUrl: ${png.size} bytes, ${png.joinToString(" ") { "%02x".format(it) }}")

        val db = UpdatesDatabase(RuntimeEnvironment.getApplication(), null)
        // Binds arguments to 1-based positions: strings as text, everything else as a Number
        // widened to long, so any other type throws ClassCastException.
        fun run(sql: String, vararg args: Any) = db.compileStatement(sql).apply {
            args.forEachIndexed { i, arg -> if (arg is String) bindString(i + 1, arg) else bindLong(i + 1, (arg as Number).toLong()) }
        }.execute()
        // "kept" is marked to keep and launches asset 1; "old" is not kept and launches asset 3.
        run("INSERT INTO updates (id, keep, launch_asset_id) VALUES (?, ?, ?)", "kept", 1, 1)
        run("INSERT INTO updates (id, keep, launch_asset_id) VALUES (?, ?, ?)", "old", 0, 3)
        for ((id, path) in listOf(1 to "launch.js", 2 to "logo.png", 3 to "old.js")) {
            run("INSERT INTO assets (id, relative_path) VALUES (?, ?)", id, path)
        }
        // Asset 2 is linked to the kept update, so only asset 3 belongs to nothing but the unkept
        // update.
        run("INSERT INTO updates_assets (update_id, asset_id) VALUES (?, ?)", "kept", 2)
        // The five statements run in order. On a like data set, ResourceHelperTest shows this
        // leaving only assets tied to a kept update or sharing a path with one, so old.js should
        // go.
        for (statement in 1..5) UpdatesSqlStatements(db, statement).acquire().execute()
        val remaining = db.compileStatement("SELECT group_concat(relative_path, ', ') FROM assets").simpleQueryForString()
        println("assets after the sweep: $remaining")

        val store = PreferenceStore(PreferenceDataStore())
        val key = PreferenceKey("launches")
        val edit: (Any?) -> Unit = { (it as PreferenceSnapshot).values[key] = 3L }
        val read = runBlocking {
            // The trailing number picks the stage; stage 8 applies edit to the store's snapshot.
            // The cast gives the machine the receiver type withContext expects.
            withContext(Dispatchers.IO, SuspendStateMachine(store, edit, null, 8) as suspend CoroutineScope.() -> Any?)
            // Stage 9 reads the key; as the last expression, its result becomes runBlocking's
            // value, so 3 is printed.
            withContext(Dispatchers.IO, SuspendStateMachine(store, key, null, 9) as suspend CoroutineScope.() -> Any?)
        }
        println("preference ${key.name}: $read")
    }
}
