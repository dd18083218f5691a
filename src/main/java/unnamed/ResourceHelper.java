/*
 * Gathers unrelated helpers behind one class: static parsers and loaders (border styles, font
 * sources, JVM type descriptors, base64 image data URLs, copying and probing APK assets), a
 * type-system adapter whose methods mostly forward to TypeSystemOps, SSL socket support lookup,
 * reflective window-bounds lookup, and kind-based container copying. The static helpers take all
 * their inputs as arguments and touch no fields. Instance methods read the final kind field only
 * in getReturnType and convert, where 4 selects collections and any other value selects maps, so
 * one preallocated KIND_ instance per kind value can be shared. Several type-system methods build
 * on each other; for example, getConstructor and hasNullabilityMismatch go through
 * lowerBoundOrSelf and upperBoundOrSelf.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.kotlin.exception.CodedException;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLSocket;

public final class ResourceHelper implements BoundsCalculator, TypeModelContext, RangeTypeOps, InferenceOps, ResolutionOps, ValueConverter, MarkerOps, SocketSupportFactory {
    public static TypeResolver activeTypeResolver;
    public static ResourceHelper sharedInstance;
    /**
     * Read only by getReturnType and convert: 4 picks the collection branch in both, and every
     * other value picks the map branch.
     */
    public final int kind;
    public static final int DEFAULT_KIND = 0;
    /**
     * These are preallocated shared instances, one per kind value. KIND_COLLECTION, with kind 4,
     * is the only one that converts collections; all the others convert maps.
     */
    public static final ResourceHelper KIND_SINGLE = new ResourceHelper(1);
    public static final ResourceHelper KIND_PAIR = new ResourceHelper(2);
    public static final ResourceHelper KIND_COLLECTION = new ResourceHelper(4);
    public static final ResourceHelper KIND_QUINTUPLE = new ResourceHelper(5);
    public static final ResourceHelper KIND_MAP = new ResourceHelper(6);
    public static final ResourceHelper KIND_OCTUPLE = new ResourceHelper(8);
    public static final ModuleCapability packageViewDescriptorFactory = new ModuleCapability(26, "PackageViewDescriptorFactory");
    public static final ResourceHelper KIND_NONUPLE = new ResourceHelper(9);
    public static final ResourceHelper KIND_DECUPLE = new ResourceHelper(10);

    public ResourceHelper(int kind) {
        this.kind = kind;
    }

    /**
     * Lower-casing with Locale.ROOT makes the match case-insensitive and independent of the device
     * locale. Each hash test is confirmed with equals, so a colliding string cannot match. For
     * example, "Dashed" becomes "dashed" and returns DASHED, while an empty or unknown string
     * returns null.
     */
    public static BorderStyle parseBorderStyle(String style) {
        // Throws NullPointerException on a null style before any parsing happens.
        style.getClass();
        String lowerCase = style.toLowerCase(Locale.ROOT);
        int hashCode = lowerCase.hashCode();
        if (hashCode != -1338941519) {
            if (hashCode != -1325970902) {
                if (hashCode == 109618859 && lowerCase.equals("solid")) {
                    return BorderStyle.SOLID;
                }
            } else if (lowerCase.equals("dotted")) {
                return BorderStyle.DOTTED;
            }
        } else if (lowerCase.equals("dashed")) {
            return BorderStyle.DASHED;
        }
        return null;
    }

    public static FontSource createFontSource(String uri, String fontFamily, ReactApplicationContext context) throws CodedException {
        uri.getClass();
        fontFamily.getClass();
        if (StringsKt.startsWith(uri, "asset://", false)) {
            return new AssetFontSource(context, uri.substring(9));
        }
        // A URI with no path component, where getPath returns null, is reported as a missing file
        // rather than an empty one.
        String path = Uri.parse(uri).getPath();
        if (path != null) {
            File file = new File(path);
            // File.length returns 0 both for an empty file and for a file that does not exist, so
            // a nonexistent path reaches the "is empty" error, not FileMissingException.
            if (file.length() != 0) {
                return new FileFontSource(file);
            }
            throw new CodedException(StringParts.join("Font file for ", fontFamily, " is empty. Make sure the local file path is correctly populated."), null);
        }
        throw new FileMissingException(StringParts.join("File '", uri, "' doesn't exist"), null);
    }

    /**
     * Builds a JVM type descriptor recursively. Each array level adds one '[', a primitive uses
     * its code, a null primitive stands for void "V", and an object becomes "L" + internalName +
     * ";". For example, a two-level array of java/lang/String gives "[[Ljava/lang/String;".
     */
    public static String toDescriptor(DescriptorType type) {
        type.getClass();
        if (type instanceof ArrayDescriptorType) {
            return "[" + toDescriptor(((ArrayDescriptorType) type).elementType);
        }
        if (type instanceof PrimitiveDescriptorType) {
            PrimitiveCode primitive = ((PrimitiveDescriptorType) type).primitive;
            if (primitive != null) {
                return primitive.descriptor;
            }
            return "V";
        } else if (type instanceof ObjectDescriptorType) {
            return StringParts.appendCharAndBuild(new StringBuilder("L"), ((ObjectDescriptorType) type).internalName, ';');
        } else {
            // Any other DescriptorType subtype is not expected.
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Copies from APK assets when embeddedName is set. Otherwise it copies from a raw resource,
     * which needs both resourceName and resourceFolder. In either case the bytes that
     * AssetFileUtils.copyToFileAndRead returns after writing destinationFile are handed back, and
     * every failure is logged and rethrown.
     */
    public static byte[] copyAssetToFile(EmbeddedAsset asset, File destinationFile, Context context) throws IOException {
        asset.getClass();
        context.getClass();
        if (asset.embeddedName != null) {
            try {
                InputStream stream = context.getAssets().open(asset.embeddedName);
                byte[] bytes;
                try {
                    // If copying throws, closeFinally closes the stream and attaches any exception
                    // from the close to th, so the copy error is the one that propagates.
                    bytes = AssetFileUtils.copyToFileAndRead(stream, destinationFile, null);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(stream, th);
                    throw th;
                }
                // On success the stream is closed here; if that close throws, the outer catch logs
                // and rethrows it as well.
                stream.close();
                return bytes;
            } catch (Exception e) {
                // Logging happens before the rethrow, so the caller still receives the original
                // exception unchanged.
                Log.e("he3", "Failed to copy asset " + asset.embeddedName, e);
                throw e;
            }
        } else if (asset.resourceName == null || asset.resourceFolder == null) {
            // Reached only when embeddedName is null and at least one resource field is missing,
            // so there is nothing left to copy from.
            throw new AssertionError("Failed to copy embedded asset " + asset.key + " from APK assets or resources because not enough information was provided.");
        } else {
            // getIdentifier returns 0 when no such resource exists; openRawResource then throws
            // Resources.NotFoundException, which the catch below logs and rethrows.
            int identifier = context.getResources().getIdentifier(asset.resourceName, asset.resourceFolder, context.getPackageName());
            try {
                InputStream stream = context.getResources().openRawResource(identifier);
                byte[] bytes;
                try {
                    bytes = AssetFileUtils.copyToFileAndRead(stream, destinationFile, null);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(stream, th);
                    throw th;
                }
                stream.close();
                return bytes;
            } catch (Exception e) {
                Log.e("he3", "Failed to copy resource asset " + asset.resourceFolder + '/' + asset.resourceName, e);
                throw e;
            }
        }
    }

    /**
     * The inverse of toDescriptor, chosen by the first character. A PrimitiveCode whose descriptor
     * starts with that character wins; otherwise 'V' means void, '[' recurses on the rest, and
     * anything else is treated as an object descriptor. An empty string throws
     * StringIndexOutOfBoundsException at charAt(0).
     */
    public static DescriptorType parseDescriptor(String descriptor) {
        char first = descriptor.charAt(0);
        PrimitiveCode[] values = PrimitiveCode.values();
        PrimitiveCode primitive = null;
        // A linear scan that takes the first PrimitiveCode whose descriptor begins with the same
        // character; the primitive check runs before the 'V' and '[' tests.
        for (int i = 0; i < values.length; i++) {
            if (values[i].descriptor.charAt(0) == first) {
                primitive = values[i];
                break;
            }
        }
        if (primitive != null) {
            return new PrimitiveDescriptorType(primitive);
        }
        if (first == 'V') {
            return new PrimitiveDescriptorType(null);
        }
        if (first == '[') {
            return new ArrayDescriptorType(parseDescriptor(descriptor.substring(1)));
        }
        if (first == 'L') {
            descriptor.indexOf(';');
        }
        // Drops the first and last characters, so "Ljava/lang/String;" yields "java/lang/String".
        // Any first character that fell through the earlier tests is handled here too.
        return new ObjectDescriptorType(descriptor.substring(1, descriptor.length() - 1));
    }

    /**
     * The prefix test is case-sensitive. For example, "data:image/png;base64,<payload>" has the
     * header "data:image/png;base64", which ends with ";base64", so the text after the comma is
     * decoded into an in-memory stream.
     */
    public static ByteArrayInputStream decodeDataUrl(String dataUrl) {
        if (dataUrl.startsWith("data:image")) {
            // Only the first comma splits header from payload.
            int comma = dataUrl.indexOf(',');
            if (comma != -1) {
                if (dataUrl.substring(0, comma).endsWith(";base64")) {
                    // A malformed payload makes Base64.decode throw IllegalArgumentException.
                    return new ByteArrayInputStream(Base64.decode(dataUrl.substring(comma + 1), Base64.DEFAULT));
                }
                throw new IllegalArgumentException("Not a base64 image data URL.");
            }
            throw new IllegalArgumentException("Missing comma in data URL.");
        }
        throw new IllegalArgumentException("Not a valid image data URL.");
    }

    /**
     * A null relativePath returns false at once. Otherwise the path is parsed into either an asset
     * name or a resource type and name, and that candidate is probed first. If the probe fails,
     * the plain file directory/relativePath is checked on disk.
     */
    public static boolean assetExists(Context context, File directory, String relativePath) {
        context.getClass();
        if (relativePath == null) {
            return false;
        }
        AssetLocation location = AssetLocations.parse(relativePath);
        String assetName = location.assetName;
        String resourceType = location.resourceType;
        String resourceName = location.resourceName;
        if (assetName != null) {
            try {
                // Opening the asset and closing it immediately serves only as a probe; no content
                // is read.
                context.getAssets().open(assetName).close();
                return true;
            } catch (IOException ignored) {
                // falls back to the file check below
            }
        } else if (!(resourceType == null || resourceName == null || context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName()) == 0)) {
            return true;
        }
        // The final fallback: an asset that failed to open, a resource whose identifier is 0, or a
        // path with neither form is checked as a file relative to directory.
        return new File(directory, relativePath).exists();
    }

    @Override
    public PlainType toPlainType(TypeHandle type) {
        return TypeSystemOps.asPlainType(type);
    }

    @Override
    public boolean isNotNullType(RigidMarker type) {
        type.getClass();
        return TypeSystemOps.asNotNullType(type) != null;
    }

    /**
     * Returns type unchanged when it is not a PlainType, or when withNullability gives back null
     * for it.
     */
    public TypeMarker makeNullableOrSelf(TypeMarker type) {
        type.getClass();
        PlainType plain = TypeSystemOps.asPlainType(type);
        if (plain != null) {
            PlainType nullable = TypeSystemOps.withNullability(plain, true);
            return nullable != null ? nullable : type;
        }
        return type;
    }

    @Override
    public VarianceKind getArgumentVariance(ArgumentMarker argument) {
        return TypeSystemOps.argumentVariance(argument);
    }

    /**
     * Hands this instance to the factory together with fixed arguments.
     */
    public CheckerState createTypeCheckerState() {
        return CheckerStateFactory.create(false, this, null, 24);
    }

    @Override
    public boolean isClassType(RigidMarker type) {
        return TypeSystemOps.isClassConstructor(TypeSystemOps.typeConstructor(type));
    }

    /**
     * Unwraps a not-null wrapper to its original PlainType. If type is not such a wrapper, or the
     * wrapper has no original, type itself is returned, and the cast throws ClassCastException
     * when it is not a SimpleMarker.
     */
    public SimpleMarker asFlexibleOrSelf(RigidMarker type) {
        PlainType original;
        type.getClass();
        NotNullMarker notNull = TypeSystemOps.asNotNullType(type);
        return ((notNull == null || (original = notNull.original) == null) ? (SimpleMarker) type : original);
    }

    @Override
    public CapturedMarker asCaptured(PlainType type) {
        return TypeSystemOps.asCapturedType(this, type);
    }

    @Override
    public SubstitutionSupplier getSubstitutionSupplier(RigidMarker type) {
        return TypeSystemOps.substitutionSupplier(this, type);
    }

    /**
     * The body is empty, so calling this has no effect.
     */
    @Override
    public void reset() {
    }

    @Override
    public Set getPossibleIntegerTypes(RigidMarker type) {
        return TypeSystemOps.possibleIntegerTypes(this, type);
    }

    @Override
    public ResolvedType toResolved(TypeMarker type) {
        return TypeSystemOps.toResolvedType(type);
    }

    @Override
    public ResolvedType getArgumentTypeOf(ArgumentMarker argument) {
        return TypeSystemOps.argumentType(this, argument);
    }

    /**
     * Walks the class chain starting with the socket's own class and returns support for the first
     * class whose simple name is OpenSSLSocketImpl. For example, a socket two subclass levels
     * below that class matches on the third pass. If the chain ends at null, AssertionError is
     * thrown.
     */
    @Override
    public SocketSupport createSupport(SSLSocket socket) throws NoSuchMethodException {
        Class<?> cls = socket.getClass();
        Class<?> superclass = cls;
        do {
            if (superclass.getSimpleName().equals("OpenSSLSocketImpl")) {
                return new OpenSslSocketSupport(superclass);
            }
            superclass = superclass.getSuperclass();
        } while (superclass != null);
        throw new AssertionError("No OpenSSLSocketImpl superclass of socket of type " + cls);
    }

    @Override
    public void checkSingleClassifier(RigidMarker type) {
        TypeSystemOps.isSingleClassifier(type);
    }

    @Override
    public int getParametersCount(ConstructorMarker constructor) {
        return TypeSystemOps.parametersCount(constructor);
    }

    @Override
    public boolean parameterHasRecursiveBounds(ParameterMarker parameter, ConstructorMarker constructor) {
        return TypeSystemOps.hasRecursiveBounds(parameter, constructor);
    }

    /**
     * For a range type this returns its upper bound. For anything else, or when that bound is
     * null, it falls back to asPlainType of the type itself.
     */
    @Override
    public PlainType upperBoundOrSelf(TypeMarker type) {
        PlainType upper;
        type.getClass();
        RangeType range = TypeSystemOps.asRangeType(type);
        return ((range == null || (upper = TypeSystemOps.upperBound(range)) == null) ? TypeSystemOps.asPlainType(type) : upper);
    }

    @Override
    public boolean areSameConstructors(ConstructorMarker first, ConstructorMarker second) {
        return TypeSystemOps.areEqualConstructors(first, second);
    }

    @Override
    public PlainType makeNullable(RigidMarker type) {
        return TypeSystemOps.withNullability(type, true);
    }

    @Override
    public PlainType makeNonNullable(RigidMarker type) {
        return TypeSystemOps.withNullability(type, false);
    }

    /**
     * Matches by a case-sensitive class-name prefix, so any class in that package or its
     * subpackages counts. Unlike createSupport, superclasses are not examined.
     */
    @Override
    public boolean matchesSocket(SSLSocket socket) {
        String name = socket.getClass().getName();
        return StringsKt.startsWith(name, "com.google.android.gms.org.conscrypt.", false);
    }

    @Override
    public boolean isStubMarker(TypeMarker type) {
        type.getClass();
        return type instanceof StubMarker;
    }

    @Override
    public int getArgumentsCount(TypeMarker type) {
        return TypeSystemOps.argumentsCount(type);
    }

    @Override
    public void checkPrimitive(RigidMarker type) {
        TypeSystemOps.isPrimitive(type);
    }

    @Override
    public boolean isNewCaptured(CapturedMarker type) {
        return type instanceof CapturedNode;
    }

    @Override
    public boolean isStar(ArgumentMarker argument) {
        return TypeSystemOps.isStarProjection(argument);
    }

    @Override
    public boolean isStub(RigidMarker type) {
        return TypeSystemOps.isStubType(type);
    }

    @Override
    public RangeType asRange(TypeMarker type) {
        return TypeSystemOps.asRangeType(type);
    }

    /**
     * Accepts two kinds of list: a RigidMarker, which is counted by its type arguments, or an
     * ArgumentArray, which is counted by its size. Anything else goes to failWith, and 0 is
     * returned only if that call comes back.
     */
    @Override
    public int getListSize(ArgumentListMarker list) {
        list.getClass();
        if (list instanceof RigidMarker) {
            return TypeSystemOps.argumentsCount((TypeMarker) list);
        }
        if (list instanceof ArgumentArray) {
            return ((ArgumentArray) list).size();
        }
        StringBuilder sb = new StringBuilder("unknown type argument list type: ");
        sb.append(list);
        ErrorMessages.failWith(sb, Reflection.getOrCreateKotlinClass(list.getClass()));
        return 0;
    }

    /**
     * Returns type as given and ignores context.
     */
    @Override
    public RefinedType refine(RefinedType type, RefinementContext context) {
        return type;
    }

    @Override
    public void checkRange(TypeMarker type) {
        type.getClass();
        TypeSystemOps.asRangeType(type);
    }

    /**
     * A plain type supplies its own constructor. Otherwise lowerBoundOrSelf is used, so a range
     * type reports the constructor of its lower bound.
     */
    @Override
    public ConstructorNode getConstructor(TypeMarker type) {
        type.getClass();
        PlainType plain = TypeSystemOps.asPlainType(type);
        return TypeSystemOps.typeConstructor((plain != null ? plain : lowerBoundOrSelf(type)));
    }

    @Override
    public boolean isIntersection(ConstructorMarker constructor) {
        return TypeSystemOps.isIntersectionConstructor(constructor);
    }

    @Override
    public boolean isClass(ConstructorMarker constructor) {
        return TypeSystemOps.isClassConstructor(constructor);
    }

    /**
     * Only kind 4 returns COLLECTION. Every other kind, including 0 and values outside 1–10,
     * shares the default and returns MAP, which keeps it consistent with convert.
     */
    @Override
    public ContainerKind getReturnType() {
        switch (this.kind) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            default:
                return ContainerKind.MAP;
            case 4:
                return ContainerKind.COLLECTION;
        }
    }

    @Override
    public TypeHandle getType() {
        throw new IllegalStateException("This method should not be called");
    }

    @Override
    public CapturedConstructor getCapturedConstructor(CapturedMarker type) {
        return TypeSystemOps.capturedConstructor(type);
    }

    @Override
    public PlainType getOriginal(RigidMarker type) {
        return TypeSystemOps.originalType(type);
    }

    /**
     * Reads the Configuration field windowConfiguration through reflection and calls its getBounds
     * method. Four reflection failures (missing field or method, denied access, or an exception
     * thrown inside getBounds) are logged and fall back to LegacyBoundsCalculator.
     */
    @Override
    public Rect computeBounds(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        try {
            Field field = Configuration.class.getDeclaredField("windowConfiguration");
            field.setAccessible(true);
            Object windowConfiguration = field.get(configuration);
            Method getBounds = windowConfiguration.getClass().getDeclaredMethod("getBounds");
            Object bounds = getBounds.invoke(windowConfiguration);
            // A null result throws NullPointerException here, which is not one of the fallback
            // exceptions and so reaches the caller.
            bounds.getClass();
            // Copies the Rect so the caller gets its own instance rather than the one held by the
            // window configuration.
            return new Rect((Rect) bounds);
        } catch (Exception e) {
            if ((e instanceof NoSuchFieldException) || (e instanceof NoSuchMethodException) || (e instanceof IllegalAccessException) || (e instanceof InvocationTargetException)) {
                Log.w(BoundsCalculatorCompanion.TAG, e);
                return LegacyBoundsCalculator.INSTANCE.computeBounds(activity);
            }
            // only unchecked exceptions remain here
            throw (RuntimeException) e;
        }
    }

    @Override
    public PlainType asPlain(TypeMarker type) {
        return TypeSystemOps.asPlainType(type);
    }

    /**
     * Converts the parameter's declared variance; a null parameter or a null variance throws
     * NullPointerException.
     */
    @Override
    public VarianceKind getParameterVariance(ParameterMarker parameter) {
        parameter.getClass();
        DeclaredVariance variance = parameter.getVariance();
        variance.getClass();
        return LangUtils.convertVariance(variance);
    }

    /**
     * Strips a not-null wrapper through asFlexibleOrSelf before the captured-type check, so a
     * wrapped captured type is still recognised.
     */
    @Override
    public CapturedMarker asCapturedOriginal(RigidMarker type) {
        type.getClass();
        return TypeSystemOps.asCapturedType(this, asFlexibleOrSelf(type));
    }

    @Override
    public ArgumentMarker getProjection(CapturedConstructorMarker constructor) {
        return TypeSystemOps.projection(constructor);
    }

    @Override
    public boolean isAny(ConstructorMarker constructor) {
        return TypeSystemOps.isAnyConstructor(constructor);
    }

    @Override
    public boolean isDenotableConstructor(ConstructorMarker constructor) {
        return TypeSystemOps.isDenotable(constructor);
    }

    @Override
    public boolean hasNotNullProjection(CapturedMarker type) {
        return TypeSystemOps.isProjectionNotNull(type);
    }

    /**
     * The body is empty, so calling this has no effect; the same holds for unlock.
     */
    @Override
    public void lock() {
    }

    /**
     * Requires both conditions: the constructor is an integer literal constructor, and the type
     * itself is not nullable.
     */
    @Override
    public boolean isNonNullIntegerLiteral(RigidMarker type) {
        type.getClass();
        return TypeSystemOps.isIntegerLiteralConstructor(getConstructor(type)) && !TypeSystemOps.isNullableType(type);
    }

    @Override
    public boolean isIntegerLiteral(ConstructorMarker constructor) {
        return TypeSystemOps.isIntegerLiteralConstructor(constructor);
    }

    @Override
    public boolean isDenotableType(RigidMarker type) {
        type.getClass();
        return TypeSystemOps.isDenotable(TypeSystemOps.typeConstructor(type));
    }

    /**
     * Mirrors getListSize. Type-based lists delegate to getArgument, and ArgumentArray elements
     * are read directly and must be non-null. Neither path checks the index bounds, unlike
     * getArgumentOrNull.
     */
    @Override
    public ArgumentMarker getListArgument(ArgumentListMarker list, int index) {
        list.getClass();
        if (list instanceof SimpleMarker) {
            return TypeSystemOps.getArgument((TypeMarker) list, index);
        }
        if (list instanceof ArgumentArray) {
            Object obj = ((ArgumentArray) list).get(index);
            obj.getClass();
            return (ArgumentMarker) obj;
        }
        StringBuilder sb = new StringBuilder("unknown type argument list type: ");
        sb.append(list);
        ErrorMessages.failWith(sb, Reflection.getOrCreateKotlinClass(list.getClass()));
        return null;
    }

    /**
     * True when the lower and upper bounds disagree about marked nullability. For a non-range type
     * both sides are asPlainType of the same type, so the result is false.
     */
    @Override
    public boolean hasNullabilityMismatch(ResolvedType type) {
        type.getClass();
        return TypeSystemOps.isNullableMarked(lowerBoundOrSelf(type)) != TypeSystemOps.isNullableMarked(upperBoundOrSelf(type));
    }

    /**
     * Kind 4 treats obj as a Collection and copies it with copyCollection; every other kind treats
     * obj as a Map and copies it with copyMap. Null returns null, and a value of the wrong shape
     * throws ClassCastException.
     */
    @Override
    public Object convert(Object obj) {
        switch (this.kind) {
            case 4: {
                Collection collection = (Collection) obj;
                return collection != null ? SharedUtils.copyCollection(collection) : null;
            }
            default: {
                Map map = (Map) obj;
                return map != null ? SharedUtils.copyMap(map) : null;
            }
        }
    }

    @Override
    public ArgumentMarker getArgumentOrNull(RigidMarker type, int index) {
        type.getClass();
        // The bounds are checked first. For example, with 2 arguments, index 1 returns an
        // argument, while index 2 or -1 returns null.
        return (index < 0 || index >= TypeSystemOps.argumentsCount(type)) ? null : TypeSystemOps.getArgument(type, index);
    }

    @Override
    public boolean isNothing(ConstructorMarker constructor) {
        return TypeSystemOps.isNothingConstructor(constructor);
    }

    @Override
    public PlainType getLower(RangeType type) {
        return TypeSystemOps.lowerBound(type);
    }

    @Override
    public ArgumentMarker getArgumentAt(TypeMarker type, int index) {
        return TypeSystemOps.getArgument(type, index);
    }

    @Override
    public PlainType getUpper(RangeType type) {
        return TypeSystemOps.upperBound(type);
    }

    /**
     * Compares the constructors of the lower and upper bounds with the null-safe
     * Intrinsics.areEqual; for a non-range type both sides coincide, so the result is false.
     */
    @Override
    public boolean hasDifferentBoundConstructors(TypeMarker type) {
        type.getClass();
        return !Intrinsics.areEqual(TypeSystemOps.typeConstructor(lowerBoundOrSelf(type)), TypeSystemOps.typeConstructor(upperBoundOrSelf(type)));
    }

    /**
     * Mirrors upperBoundOrSelf: a range type gives its lower bound, and anything else, or a null
     * bound, falls back to asPlainType.
     */
    @Override
    public PlainType lowerBoundOrSelf(TypeMarker type) {
        PlainType lower;
        type.getClass();
        RangeType range = TypeSystemOps.asRangeType(type);
        return ((range == null || (lower = TypeSystemOps.lowerBound(range)) == null) ? TypeSystemOps.asPlainType(type) : lower);
    }

    @Override
    public boolean isMarkedNullable(TypeMarker type) {
        return TypeSystemOps.isNullableMarked(type);
    }

    @Override
    public ResolvedType getLowerType(CapturedMarker type) {
        return TypeSystemOps.capturedLowerType(type);
    }

    /**
     * The body is empty: the type and constructor are not stored.
     */
    @Override
    public void recordConstructor(RigidMarker type, ConstructorMarker constructor) {
    }

    @Override
    public Collection getSupertypes(ConstructorMarker constructor) {
        return TypeSystemOps.supertypes(constructor);
    }

    @Override
    public ArgumentListMarker toArgumentList(RigidMarker type) {
        return TypeSystemOps.asArgumentList(type);
    }

    @Override
    public void unlock() {
    }

    @Override
    public boolean isTypeParameter(ConstructorMarker constructor) {
        return TypeSystemOps.isTypeParameterConstructor(constructor);
    }

    @Override
    public ResolvedType createRange(SimpleMarker lower, SimpleMarker upper) {
        return TypeSystemOps.createRangeType(this, lower, upper);
    }

    @Override
    public PlainType lowerOfRange(RangeType type) {
        return TypeSystemOps.lowerBound(type);
    }

    @Override
    public TypeMarker normalize(TypeMarker type) {
        return TypeSystemOps.normalizedType(this, type);
    }

    @Override
    public ConstructorNode constructorOf(RigidMarker type) {
        return TypeSystemOps.typeConstructor(type);
    }

    @Override
    public CaptureMode getCaptureMode(CapturedMarker type) {
        return TypeSystemOps.captureMode(type);
    }

    /**
     * Only a PlainType can qualify; any non-plain type, such as a range, gives false.
     */
    @Override
    public boolean isDefinitelyNotNull(TypeMarker type) {
        type.getClass();
        PlainType plain = TypeSystemOps.asPlainType(type);
        return (plain != null ? TypeSystemOps.asNotNullType(plain) : null) != null;
    }

    /**
     * Intersects a list of types. A non-range result is the intersection of the plain types. If
     * any element is a range, the result is a range from the intersection of all lower bounds to
     * the intersection of the upperIfRange value of each element. For example, [A, B] gives
     * intersect([A, B]).
     */
    @Override
    public ResolvedType intersectTypes(ArrayList types) {
        int size = types.size();
        // An empty list has no meaningful intersection and is rejected.
        if (size == 0) {
            throw new IllegalStateException("Expected some types");
        } else if (size != 1) {
            // The capacity is the list's size, because each element contributes exactly one lower
            // bound.
            ArrayList lowerBounds = new ArrayList(CollectionsKt.collectionSizeOrDefault(types, 10));
            Iterator it = types.iterator();
            boolean hasError = false;
            boolean hasRange = false;
            while (it.hasNext()) {
                ResolvedType type = (ResolvedType) it.next();
                // The scan continues past an error type, so an element that is neither plain nor a
                // range still throws NoWhenBranchMatchedException.
                hasError = hasError || SharedUtils.isErrorType(type);
                PlainType plain;
                if (type instanceof PlainType) {
                    plain = (PlainType) type;
                } else if (type instanceof RangeType) {
                    plain = ((RangeType) type).lowerBound;
                    hasRange = true;
                } else {
                    throw new NoWhenBranchMatchedException();
                }
                lowerBounds.add(plain);
            }
            // A single error type anywhere turns the whole result into an error type that names
            // the input list.
            if (hasError) {
                return ErrorTypes.create(ErrorKind.INTERSECTION_OF_ERROR_TYPES, new String[]{types.toString()});
            }
            Intersector intersector = Intersector.INSTANCE;
            if (!hasRange) {
                return intersector.intersect(lowerBounds);
            }
            // A second pass is needed only once a range has been seen, because only then is a
            // separate upper bound built.
            ArrayList upperBounds = new ArrayList(CollectionsKt.collectionSizeOrDefault(types, 10));
            Iterator it2 = types.iterator();
            while (it2.hasNext()) {
                upperBounds.add(RangeTypes.upperIfRange((ResolvedType) it2.next()));
            }
            return RangeTypeFactory.create(intersector.intersect(lowerBounds), intersector.intersect(upperBounds));
        } else {
            // With exactly one element, that element is returned unchanged, with no intersection
            // work.
            return (ResolvedType) CollectionsKt.single(types);
        }
    }

    @Override
    public DynamicMarker asDynamic(TypeMarker type) {
        return TypeSystemOps.asDynamicType(type);
    }

    @Override
    public PlainType upperOfRange(RangeType type) {
        return TypeSystemOps.upperBound(type);
    }

    @Override
    public boolean haveIdenticalArguments(RigidMarker first, RigidMarker second) {
        return TypeSystemOps.identicalArguments(first, second);
    }

    /**
     * Logs a warning only and does not close anything. The identity hashes of this and ref appear
     * in hex through %x, along with the class name of the value ref holds, or null when it holds
     * none.
     */
    @Override
    public void reportUnclosed(SharedRef ref, Throwable th) {
        Object value = ref.get();
        FormatLog.warn(ClosableRef.class, "Finalized without closing: %x %x (type = %s)",
                new Object[]{System.identityHashCode(this), System.identityHashCode(ref), value == null ? null : value.getClass().getName()});
    }

    @Override
    public ParameterMarker getParameterAt(ConstructorMarker constructor, int index) {
        return TypeSystemOps.getParameter(constructor, index);
    }

    /**
     * Only a PlainType can be captured. It is unwrapped from any not-null wrapper first, and the
     * result is true when asCapturedType finds a captured type.
     */
    @Override
    public boolean isCaptured(RigidMarker type) {
        type.getClass();
        PlainType plain = TypeSystemOps.asPlainType(type);
        return (plain != null ? TypeSystemOps.asCapturedType(this, asFlexibleOrSelf(plain)) : null) != null;
    }
}
