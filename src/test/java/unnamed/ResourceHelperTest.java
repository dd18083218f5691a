/*
 * JUnit tests under Robolectric for the static and instance helpers of ResourceHelper and the
 * small types around it. They cover border style parsing, font sources, type descriptors, asset
 * copying, data URL decoding, asset lookup, socket support detection, container conversion, window
 * bounds, logging of unclosed references, file copying, response part equality and the numbered
 * statements of UpdatesSqlStatements. Shared helpers write and read UTF-8 files in the
 * application's cache directory and bind positional SQL arguments. The sockets test builds
 * concrete SSLSocket subclasses at run time with ASM, because the abstract class cannot be
 * instantiated directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Base64;

import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.kotlin.exception.CodedException;
import expo.modules.updates.db.UpdatesDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Nested here so a socket class defined at run time can extend it; createSupport reports this
     * class as socketClass for such a socket.
     */
    public abstract static class OpenSSLSocketImpl extends SSLSocket {
    }

    private File write(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * bindObjectToProgram picks the bind call from each argument's Java type. Positions are
     * 1-based, and every position is rebound on each call, so a reused statement carries no stale
     * values.
     */
    private static SQLiteStatement bind(SQLiteStatement statement, Object... args) {
        for (int i = 0; i < args.length; i++) {
            DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
        }
        return statement;
    }

    @Test
    public void parseBorderStyle() {
        // Matching ignores case, as "Solid", "DOTTED" and "dashed" show; an unknown name gives
        // null instead of throwing.
        assertEquals(BorderStyle.SOLID, ResourceHelper.parseBorderStyle("Solid"));
        assertEquals(BorderStyle.DOTTED, ResourceHelper.parseBorderStyle("DOTTED"));
        assertEquals(BorderStyle.DASHED, ResourceHelper.parseBorderStyle("dashed"));
        assertNull(ResourceHelper.parseBorderStyle("double"));
    }

    @Test
    public void createFontSource() throws Exception {
        ReactApplicationContext context = new ReactApplicationContext(app);
        AssetFontSource asset = (AssetFontSource) ResourceHelper.createFontSource("asset:///fonts/a.ttf", "A", context);
        assertEquals("fonts/a.ttf", asset.path);
        File font = write("font.ttf", "font");
        FileFontSource file = (FileFontSource) ResourceHelper.createFontSource(Uri.fromFile(font).toString(), "A", context);
        assertEquals(font, file.file);
        // An empty file and a file that does not exist both fail with the same "empty" message
        // naming the font.
        for (File empty : new File[]{write("empty.ttf", ""), new File(app.getCacheDir(), "missing.ttf")}) {
            CodedException e = assertThrows(CodedException.class, () -> ResourceHelper.createFontSource(Uri.fromFile(empty).toString(), "A", context));
            assertEquals("Font file for A is empty. Make sure the local file path is correctly populated.", e.getMessage());
        }
        // A scheme that is neither an asset nor a file fails with FileMissingException quoting the
        // whole string.
        FileMissingException missing = assertThrows(FileMissingException.class, () -> ResourceHelper.createFontSource("mailto:font", "A", context));
        assertEquals("File 'mailto:font' doesn't exist", missing.getMessage());
    }

    @Test
    public void descriptors() {
        assertEquals("I", ResourceHelper.toDescriptor(new PrimitiveDescriptorType(PrimitiveCode.INT)));
        // A null primitive stands for void.
        assertEquals("V", ResourceHelper.toDescriptor(new PrimitiveDescriptorType(null)));
        assertEquals("Ljava/lang/String;", ResourceHelper.toDescriptor(new ObjectDescriptorType("java/lang/String")));
        // Each array level adds one '[' before its element's descriptor.
        assertEquals("[[J", ResourceHelper.toDescriptor(new ArrayDescriptorType(new ArrayDescriptorType(new PrimitiveDescriptorType(PrimitiveCode.LONG)))));
        ArrayDescriptorType array = (ArrayDescriptorType) ResourceHelper.parseDescriptor("[[Ljava/lang/String;");
        assertEquals("java/lang/String", ((ObjectDescriptorType) ((ArrayDescriptorType) array.elementType).elementType).internalName);
        assertNull(((PrimitiveDescriptorType) ResourceHelper.parseDescriptor("V")).primitive);
        // Every primitive letter, void, an object type and a nested array survive a parse followed
        // by toDescriptor unchanged.
        for (String descriptor : new String[]{"Z", "C", "B", "S", "I", "F", "J", "D", "V", "Ljava/lang/Object;", "[[I"}) {
            assertEquals(descriptor, ResourceHelper.toDescriptor(ResourceHelper.parseDescriptor(descriptor)));
        }
    }

    @Test
    public void copyAssetToFile() throws Exception {
        File destination = new File(app.getCacheDir(), "copy.txt");
        // With a file name, the bytes come from the app's assets; the same bytes are returned and
        // written to the destination.
        byte[] asset = ResourceHelper.copyAssetToFile(new EmbeddedAsset("k", "sample.txt", null, null), destination, app);
        assertArrayEquals("font".getBytes(StandardCharsets.UTF_8), asset);
        assertEquals("font", read(destination));
        // Without a file name, the resource name and type are used instead; this overwrites the
        // earlier copy.
        byte[] raw = ResourceHelper.copyAssetToFile(new EmbeddedAsset("k", null, "sample", "raw"), destination, app);
        assertArrayEquals("raw".getBytes(StandardCharsets.UTF_8), raw);
        assertEquals("raw", read(destination));
        // An asset with neither a file name nor a resource name fails with AssertionError.
        assertThrows(AssertionError.class, () -> ResourceHelper.copyAssetToFile(new EmbeddedAsset("k", null, null, null), destination, app));
    }

    @Test
    public void decodeDataUrl() throws Exception {
        String payload = Base64.encodeToString("png".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertEquals("png", new String(ResourceHelper.decodeDataUrl("data:image/png;base64," + payload).readAllBytes(), StandardCharsets.UTF_8));
        // Each malformed URL maps to its exact message: the base64 marker missing, the comma
        // missing, or a non-image type.
        Map<String, String> failures = Map.of(
                "data:image/png," + payload, "Not a base64 image data URL.",
                "data:image/png;base64", "Missing comma in data URL.",
                "data:text/plain;base64," + payload, "Not a valid image data URL.");
        failures.forEach((url, message) ->
                assertEquals(message, assertThrows(IllegalArgumentException.class, () -> ResourceHelper.decodeDataUrl(url)).getMessage()));
    }

    @Test
    public void assetExists() throws Exception {
        File directory = app.getCacheDir();
        write("local.bin", "x");
        // An "assets/" path is checked among the app's assets, a "res/raw…" path among raw
        // resources (the -v21 qualifier still matches), and any other path as a file under the
        // given directory. Null is false.
        assertTrue(ResourceHelper.assetExists(app, directory, "assets/sample.txt"));
        assertTrue(ResourceHelper.assetExists(app, directory, "res/raw-v21/sample.txt"));
        assertTrue(ResourceHelper.assetExists(app, directory, "local.bin"));
        assertFalse(ResourceHelper.assetExists(app, directory, "assets/missing.txt"));
        assertFalse(ResourceHelper.assetExists(app, directory, "res/raw/missing"));
        assertFalse(ResourceHelper.assetExists(app, directory, null));
    }

    /** A concrete subclass of parent, made at run time so SSLSocket's abstract methods need no bodies. */
    private Class<?> defineSocket(String name, Class<?> parent) {
        String parentName = parent.getName().replace('.', '/');
        // Flag 0 means ASM computes neither frames nor stack sizes, so visitMaxs below must supply
        // them: one stack slot and one local for this.
        ClassWriter writer = new ClassWriter(0);
        // The name is in internal form with slashes; the class targets class-file version 17.
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, name, null, parentName, null);
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitVarInsn(Opcodes.ALOAD, 0);
        // The only method written is a constructor calling the parent's no-argument constructor;
        // abstract methods stay without bodies, so calling one would throw AbstractMethodError.
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, parentName, "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(1, 1);
        byte[] bytes = writer.toByteArray();
        // A fresh loader per call, parented by the test's loader so the parent class resolves. A
        // null name makes defineClass take the name from the bytes.
        return new ClassLoader(getClass().getClassLoader()) {
            Class<?> define() {
                return defineClass(null, bytes, 0, bytes.length);
            }
        }.define();
    }

    @Test
    public void sockets() throws Exception {
        // The two sockets differ in both package and superclass; the asserts show only that the
        // first is recognised and the second is not.
        SSLSocket socket = (SSLSocket) defineSocket("com/google/android/gms/org/conscrypt/TestSocket", OpenSSLSocketImpl.class).getConstructor().newInstance();
        SSLSocket plain = (SSLSocket) defineSocket("unnamed/PlainSocket", SSLSocket.class).getConstructor().newInstance();
        ResourceHelper helper = new ResourceHelper(0);
        assertEquals(OpenSSLSocketImpl.class, ((OpenSslSocketSupport) helper.createSupport(socket)).socketClass);
        assertTrue(helper.matchesSocket(socket));
        // For an unrecognised socket, createSupport fails with AssertionError while matchesSocket
        // simply returns false.
        assertThrows(AssertionError.class, () -> helper.createSupport(plain));
        assertFalse(helper.matchesSocket(plain));
    }

    @Test
    public void convert() {
        List<String> list = List.of("a");
        Map<String, String> map = Map.of("k", "v");
        assertEquals(list, ResourceHelper.KIND_COLLECTION.convert(list));
        // convert returns an equal copy rather than the same instance; null passes through as
        // null.
        assertNotSame(list, ResourceHelper.KIND_COLLECTION.convert(list));
        assertEquals(map, ResourceHelper.KIND_MAP.convert(map));
        assertNotSame(map, ResourceHelper.KIND_MAP.convert(map));
        assertNull(ResourceHelper.KIND_COLLECTION.convert(null));
        assertEquals(ContainerKind.COLLECTION, ResourceHelper.KIND_COLLECTION.getReturnType());
        assertEquals(ContainerKind.MAP, new ResourceHelper(0).getReturnType());
        // Only the map kind's getType is shown to fail, with IllegalStateException.
        assertThrows(IllegalStateException.class, ResourceHelper.KIND_MAP::getType);
    }

    @Test
    public void computeBounds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The computed bounds equal the activity's window configuration bounds, and nothing is
        // logged under the calculator's tag on this path.
        assertEquals(activity.getResources().getConfiguration().windowConfiguration.getBounds(), new ResourceHelper(0).computeBounds(activity));
        assertTrue(ShadowLog.getLogsForTag(BoundsCalculatorCompanion.TAG).isEmpty());
    }

    @Test
    public void reportUnclosed() {
        new ResourceHelper(0).reportUnclosed(new SharedRef("held"), null);
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("ClosableRef").get(0);
        // The message holds two hexadecimal numbers and the class of the held value.
        assertTrue(item.msg, item.msg.matches("Finalized without closing: \\p{XDigit}+ \\p{XDigit}+ \\(type = java.lang.String\\)"));
    }

    @Test
    public void copyFileAndReadFlags() throws Exception {
        File source = write("source.txt", "new");
        File destination = write("destination.txt", "old content");
        // The shorter source fully replaces "old content", so the destination is truncated rather
        // than partly overwritten.
        FileCopyFunction.INSTANCE.invoke(new UnifiedFileHandle(source), new UnifiedFileHandle(destination));
        assertEquals("new", read(destination));
        assertEquals(7, FlagsPropertyReference.FLAGS.get(new FlagsHolder(7)));
    }

    @Test
    public void responsePartInfo() {
        ResponseHeaderData headers = new ResponseHeaderData(Map.of("a", "1"));
        ResponsePartHeaderData partHeaders = new ResponsePartHeaderData(Map.of("b", "2"));
        ResponsePartInfo info = new ResponsePartInfo(headers, partHeaders, "body");
        ResponsePartInfo same = new ResponsePartInfo(new ResponseHeaderData(Map.of("a", "1")), new ResponsePartHeaderData(Map.of("b", "2")), "body");
        assertEquals(info, same);
        assertEquals(info.hashCode(), same.hashCode());
        assertNotEquals(info, new ResponsePartInfo(headers, partHeaders, "other"));
        // Part headers take part in equality: empty part headers make the infos unequal.
        assertNotEquals(info, new ResponsePartInfo(headers, new ResponsePartHeaderData(Map.of()), "body"));
        assertEquals("ResponsePartInfo(responseHeaderData=ResponseHeaderData(headers={a=1}), responsePartHeaderData=ResponsePartHeaderData(headers={b=2}), body=body)", info.toString());
        // A null body is rejected, while null header objects are accepted and compare and hash
        // consistently.
        assertThrows(NullPointerException.class, () -> new ResponsePartInfo(headers, partHeaders, null));
        ResponsePartInfo bare = new ResponsePartInfo(null, null, "body");
        assertNotEquals(bare, info);
        assertEquals(bare, new ResponsePartInfo(null, null, "body"));
        assertEquals(bare.hashCode(), new ResponsePartInfo(null, null, "body").hashCode());
    }

    @Test
    public void updatesSqlStatements() {
        UpdatesDatabase db = new UpdatesDatabase(app, null);
        SQLiteStatement insertUpdate = db.compileStatement("INSERT INTO updates (id, keep, launch_asset_id) VALUES (?, ?, ?)");
        bind(insertUpdate, "kept", 1, 2).execute();
        bind(insertUpdate, "dropped", 0, 4).execute();
        SQLiteStatement insertAsset = db.compileStatement("INSERT INTO assets (id, relative_path) VALUES (?, ?)");
        // Assets 1 and 3 share the path "a".
        String[] paths = {"a", "b", "a", "c", "d"};
        for (int i = 0; i < paths.length; i++) {
            bind(insertAsset, i + 1, paths[i]).execute();
        }
        SQLiteStatement link = db.compileStatement("INSERT INTO updates_assets (update_id, asset_id) VALUES (?, ?)");
        bind(link, "kept", 1).execute();
        // The dropped update is not kept, launches asset 4 and is linked to asset 5.
        bind(link, "dropped", 5).execute();
        for (int id = 1; id <= 5; id++) {
            new UpdatesSqlStatements(db, id).acquire().execute();
        }
        // Asset 1 is linked to the kept update, 2 is its launch asset and 3 shares a path with 1;
        // assets 4 and 5, reachable only from the dropped update, are removed.
        assertEquals("1,2,3", db.compileStatement("SELECT group_concat(id) FROM (SELECT id FROM assets ORDER BY id)").simpleQueryForString());

        SQLiteStatement insertJson = db.compileStatement("INSERT INTO json_data (`key`, value, scope_key) VALUES (?, ?, ?)");
        bind(insertJson, "k", "v", "s1").execute();
        bind(insertJson, "k", "v", "s2").execute();
        // Each row is a statement number followed by its bound arguments; 99 and -1 lie outside
        // the numbers used elsewhere.
        Object[][] runs = {{0, 9, "kept"}, {6, "k", "s1"}, {7, "dropped"}, {8, 3, "kept"}, {9, "scope", "kept"}, {10, 100, "kept"},
                {11, 200, "kept"}, {12, "kept"}, {99, "kept"}, {-1, "kept"}};
        for (Object[] run : runs) {
            // copyOfRange drops the statement number, so the remaining values bind from position
            // 1.
            bind(new UpdatesSqlStatements(db, (Integer) run[0]).acquire(), Arrays.copyOfRange(run, 1, run.length)).execute();
        }
        // Statement 6 with key "k" and scope "s1" removed only that scope's row.
        assertEquals("s2", db.compileStatement("SELECT group_concat(scope_key) FROM json_data").simpleQueryForString());
        // Statement 7 set keep to 1 for the dropped update.
        assertEquals(1, bind(db.compileStatement("SELECT keep FROM updates WHERE id = ?"), "dropped").simpleQueryForLong());
        // The kept update ends with launch asset 9, status 3, scope "scope", times 100 and 200,
        // one successful launch after statement 12, and two failed launches after the runs
        // numbered 99 and -1.
        assertEquals("9,3,scope,100,200,1,2", bind(db.compileStatement("SELECT launch_asset_id || ',' || status || ',' || scope_key || ',' || commit_time || ','"
                + " || last_accessed || ',' || successful_launch_count || ',' || failed_launch_count FROM updates WHERE id = ?"), "kept").simpleQueryForString());
    }
}
