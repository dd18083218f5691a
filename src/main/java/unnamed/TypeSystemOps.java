/*
 * Answers the type model's queries by casting markers to the concrete classes PlainType,
 * RangeType, NotNullMarker, CapturedNode and ConstructorNode and reading their fields. A range
 * answers argument queries through its lower bound, and only a PlainType can be nullable. A marker
 * of the wrong kind surfaces as a ClassCastException from the casts. withNullability rebuilds a
 * type and keeps its subclass where it knows how, while normalizedType undoes the two wrappings
 * that add nothing. mentions walks a type and its arguments recursively to find a constructor,
 * which backs the recursive-bound check.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rules of the type model. The "as" views give the type when it is of that class, else null;
 * the other queries expect the kind of type or constructor they name.
 */
public final class TypeSystemOps {
    /**
     * isPrimitive matches constructor names against this list: a non-nullable class type named
     * "Int" is primitive, but its nullable form is not.
     */
    private static final List<String> PRIMITIVE_NAMES = Arrays.asList("Boolean", "Char", "Byte", "Short", "Int", "Float", "Long", "Double");

    public static PlainType asPlainType(TypeMarker type) {
        return type instanceof PlainType ? (PlainType) type : null;
    }

    public static RangeType asRangeType(TypeMarker type) {
        return type instanceof RangeType ? (RangeType) type : null;
    }

    public static NotNullMarker asNotNullType(TypeMarker type) {
        return type instanceof NotNullMarker ? (NotNullMarker) type : null;
    }

    public static CapturedMarker asCapturedType(TypeModelContext context, TypeMarker type) {
        return type instanceof CapturedNode ? (CapturedNode) type : null;
    }

    public static DynamicMarker asDynamicType(TypeMarker type) {
        return type instanceof DynamicMarker ? (DynamicMarker) type : null;
    }

    /**
     * Unchecked: a marker that is not a ResolvedType throws ClassCastException.
     */
    public static ResolvedType toResolvedType(TypeMarker type) {
        return (ResolvedType) type;
    }

    /**
     * No conversion is needed, because every RigidMarker already is an ArgumentListMarker, so the
     * same object comes back.
     */
    public static ArgumentListMarker asArgumentList(RigidMarker type) {
        return type;
    }

    /**
     * Ranges and other non-plain markers throw ClassCastException here.
     */
    public static ConstructorNode typeConstructor(RigidMarker type) {
        return ((PlainType) type).constructor;
    }

    /** A range answers through its lower bound. */
    private static PlainType plainOf(TypeMarker type) {
        return type instanceof RangeType ? ((RangeType) type).lowerBound : (PlainType) type;
    }

    public static int argumentsCount(TypeMarker type) {
        // For a range the lower bound's arguments are counted, and the upper bound's are never
        // consulted.
        return plainOf(type).arguments.size();
    }

    public static ArgumentMarker getArgument(TypeMarker type, int index) {
        // An index outside the argument list makes List.get throw IndexOutOfBoundsException.
        return plainOf(type).arguments.get(index);
    }

    public static ResolvedType argumentType(TypeModelContext context, ArgumentMarker argument) {
        return argument.type;
    }

    public static VarianceKind argumentVariance(ArgumentMarker argument) {
        return LangUtils.convertVariance(argument.variance);
    }

    public static boolean isStarProjection(ArgumentMarker argument) {
        return argument.star;
    }

    public static boolean isNullableMarked(TypeMarker type) {
        // A range is never reported nullable here, even when its upper bound is.
        return type instanceof PlainType && ((PlainType) type).nullable;
    }

    public static boolean isNullableType(RigidMarker type) {
        return isNullableMarked(type);
    }

    /**
     * The same type when nullable already matches; a not-null wrapper made nullable gives its
     * original made nullable; otherwise a copy of the same class.
     */
    public static PlainType withNullability(RigidMarker type, boolean nullable) {
        PlainType plain = (PlainType) type;
        // When nothing changes, the very same instance comes back, so no copy is made.
        if (plain.nullable == nullable) {
            return plain;
        }
        // A NotNullMarker is always built non-nullable, so reaching this branch means nullable was
        // requested. The wrapper is dropped and its original made nullable, or the original is
        // returned as it is if it already was nullable.
        if (plain instanceof NotNullMarker) {
            return withNullability(((NotNullMarker) plain).original, true);
        }
        // A captured type is rebuilt with all its capture fields unchanged, so only the nullable
        // flag differs.
        if (plain instanceof CapturedNode) {
            CapturedNode captured = (CapturedNode) plain;
            return new CapturedNode((CapturedConstructor) captured.constructor, captured.arguments, nullable, captured.captureMode, captured.lowerType, captured.projectionNotNull);
        }
        // Any other subclass comes back as a plain PlainType with the same constructor and
        // arguments.
        return new PlainType(plain.constructor, plain.arguments, nullable);
    }

    private static ConstructorNode node(ConstructorMarker constructor) {
        // Only ConstructorNode is supported, and any other constructor marker throws
        // ClassCastException.
        return (ConstructorNode) constructor;
    }

    public static boolean isClassConstructor(ConstructorMarker constructor) {
        return node(constructor).kind == ConstructorNode.CLASS;
    }

    public static boolean isTypeParameterConstructor(ConstructorMarker constructor) {
        return node(constructor).kind == ConstructorNode.TYPE_PARAMETER;
    }

    public static boolean isIntersectionConstructor(ConstructorMarker constructor) {
        return node(constructor).kind == ConstructorNode.INTERSECTION;
    }

    public static boolean isIntegerLiteralConstructor(ConstructorMarker constructor) {
        return node(constructor).kind == ConstructorNode.INTEGER_LITERAL;
    }

    public static boolean isAnyConstructor(ConstructorMarker constructor) {
        // The kind check comes first, so a type parameter or literal whose name is "Any" does not
        // count.
        return isClassConstructor(constructor) && node(constructor).name.equals("Any");
    }

    public static boolean isNothingConstructor(ConstructorMarker constructor) {
        return isClassConstructor(constructor) && node(constructor).name.equals("Nothing");
    }

    public static boolean isDenotable(ConstructorMarker constructor) {
        // Intersection, integer-literal and error constructors are not denotable.
        return isClassConstructor(constructor) || isTypeParameterConstructor(constructor);
    }

    public static int parametersCount(ConstructorMarker constructor) {
        return node(constructor).parameters.size();
    }

    public static ParameterMarker getParameter(ConstructorMarker constructor, int index) {
        return node(constructor).parameters.get(index);
    }

    public static Collection<ResolvedType> supertypes(ConstructorMarker constructor) {
        // The node's own collection is returned, so changes made through it reach the constructor.
        return node(constructor).supertypes;
    }

    public static boolean areEqualConstructors(ConstructorMarker first, ConstructorMarker second) {
        return first.equals(second);
    }

    /** True when some upper bound of parameter mentions constructor, at any depth of arguments. */
    public static boolean hasRecursiveBounds(ParameterMarker parameter, ConstructorMarker constructor) {
        // Stops at the first bound that mentions the constructor, and with no bounds the answer is
        // false.
        for (ResolvedType bound : parameter.upperBounds) {
            if (mentions(bound, constructor)) {
                return true;
            }
        }
        return false;
    }

    private static boolean mentions(ResolvedType type, ConstructorMarker constructor) {
        // A range mentions the constructor when either of its bounds does.
        if (type instanceof RangeType) {
            return mentions(((RangeType) type).lowerBound, constructor) || mentions(((RangeType) type).upperBound, constructor);
        }
        // Any other kind of type, including a null argument type, counts as not mentioning it.
        if (!(type instanceof PlainType)) {
            return false;
        }
        // The constructor is compared with equals before the arguments are searched.
        if (((PlainType) type).constructor.equals(constructor)) {
            return true;
        }
        // Searches argument types depth first, so for a bound List<Box<C>> the match on C is found
        // two levels down.
        for (ArgumentMarker argument : ((PlainType) type).arguments) {
            if (mentions(argument.type, constructor)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSingleClassifier(RigidMarker type) {
        // Error and intersection constructors are not single classifiers; every other kind is.
        int kind = typeConstructor(type).kind;
        return kind != ConstructorNode.ERROR && kind != ConstructorNode.INTERSECTION;
    }

    public static boolean isPrimitive(RigidMarker type) {
        // Nullability is checked first, so "Int?" is never primitive; beyond that, the constructor
        // must be a class whose name is in PRIMITIVE_NAMES.
        return !isNullableType(type) && isClassConstructor(typeConstructor(type)) && PRIMITIVE_NAMES.contains(typeConstructor(type).name);
    }

    public static boolean isStubType(RigidMarker type) {
        return type instanceof StubMarker;
    }

    public static Set<ResolvedType> possibleIntegerTypes(TypeModelContext context, RigidMarker type) {
        ConstructorNode constructor = typeConstructor(type);
        // Only integer-literal types have possible integer types; anything else fails with the
        // constructor's name in the message.
        if (constructor.kind != ConstructorNode.INTEGER_LITERAL) {
            throw new IllegalArgumentException("Not an integer literal type: " + constructor.name);
        }
        // A new LinkedHashSet keeps the supertypes' order and drops duplicates, and callers can
        // change it without touching the node.
        return new LinkedHashSet<>(constructor.supertypes);
    }

    /** Maps the constructor's parameters to the type's arguments by index. */
    public static SubstitutionSupplier substitutionSupplier(TypeModelContext context, RigidMarker type) {
        PlainType plain = (PlainType) type;
        List<ParameterMarker> parameters = plain.constructor.parameters;
        // Keeps parameter order, and because ParameterMarker keeps identity equality, each
        // parameter object is its own key.
        Map<ParameterMarker, ArgumentMarker> substitution = new LinkedHashMap<>();
        // Pairs by index up to the shorter list: a constructor with two parameters and a type with
        // one argument maps only the first parameter, and extra arguments are ignored.
        for (int i = 0; i < Math.min(parameters.size(), plain.arguments.size()); i++) {
            substitution.put(parameters.get(i), plain.arguments.get(i));
        }
        return new SubstitutionSupplier(substitution);
    }

    public static CapturedConstructor capturedConstructor(CapturedMarker type) {
        // The captured accessors all require a CapturedNode or CapturedConstructor and throw
        // ClassCastException for any other marker.
        return (CapturedConstructor) ((CapturedNode) type).constructor;
    }

    public static CaptureMode captureMode(CapturedMarker type) {
        return ((CapturedNode) type).captureMode;
    }

    public static ResolvedType capturedLowerType(CapturedMarker type) {
        return ((CapturedNode) type).lowerType;
    }

    public static boolean isProjectionNotNull(CapturedMarker type) {
        return ((CapturedNode) type).projectionNotNull;
    }

    public static ArgumentMarker projection(CapturedConstructorMarker constructor) {
        return ((CapturedConstructor) constructor).projection;
    }

    public static PlainType originalType(RigidMarker type) {
        // Unwraps a single NotNullMarker; any other plain type is returned as it is, and a range
        // throws ClassCastException.
        return type instanceof NotNullMarker ? ((NotNullMarker) type).original : (PlainType) type;
    }

    public static PlainType lowerBound(RangeType type) {
        return type.lowerBound;
    }

    public static PlainType upperBound(RangeType type) {
        return type.upperBound;
    }

    public static ResolvedType createRangeType(TypeModelContext context, SimpleMarker lower, SimpleMarker upper) {
        // Equal bounds collapse to the lower bound through RangeTypeFactory, so the result is not
        // always a range.
        return RangeTypeFactory.create((PlainType) lower, (PlainType) upper);
    }

    /**
     * A range with equal bounds gives its lower bound, a not-null wrapper over a type that is not
     * nullable gives that type, anything else is returned as is.
     */
    public static TypeMarker normalizedType(TypeModelContext context, TypeMarker type) {
        // Bounds are compared with PlainType.equals, which requires the same class, so a range
        // from a NotNullMarker to a PlainType with the same fields is kept.
        if (type instanceof RangeType && ((RangeType) type).lowerBound.equals(((RangeType) type).upperBound)) {
            return ((RangeType) type).lowerBound;
        }
        // A wrapper over a nullable original stays, since dropping it would change nullability.
        if (type instanceof NotNullMarker && !((NotNullMarker) type).original.nullable) {
            return ((NotNullMarker) type).original;
        }
        // Only one step is taken: a range that collapses to a NotNullMarker is not unwrapped
        // further in the same call.
        return type;
    }

    public static boolean identicalArguments(RigidMarker first, RigidMarker second) {
        // Compares the argument lists element by element in order, and both types must be
        // PlainType.
        return ((PlainType) first).arguments.equals(((PlainType) second).arguments);
    }
}
