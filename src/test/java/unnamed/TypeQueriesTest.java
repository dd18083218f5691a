/*
 * Exercises ResourceHelper's type queries, intersection building and nullability rules against a
 * small fixed model. The model has a List constructor with one OUT parameter T, Int and Long class
 * types, and List<Int> in both non-null and nullable form. It also has a range between those two
 * forms, a captured Int argument, and an integer literal that may be Int or Long. JUnit builds a
 * new instance for each test method, so the fields are never shared between tests. assertSame
 * marks the cases where the helper must hand back its very input, not an equal copy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.Test;

public class TypeQueriesTest {
    private final ResourceHelper helper = new ResourceHelper(0);
    private final ParameterMarker t = new ParameterMarker("T", DeclaredVariance.OUT, Collections.emptyList());
    private final ConstructorNode listC = new ConstructorNode(ConstructorNode.CLASS, "List", Collections.singletonList(t), Collections.emptyList());
    private final PlainType intT = plain("Int", false);
    private final PlainType longT = plain("Long", false);
    private final ArgumentMarker intArg = new ArgumentMarker(intT, DeclaredVariance.INVARIANT, false);
    private final PlainType list = new PlainType(listC, Collections.singletonList(intArg), false);
    private final PlainType nullableList = helper.makeNullable(list);
    /**
     * The bounds differ only in nullability, which is what makes hasNullabilityMismatch true for
     * this range and false for plain list.
     */
    private final RangeType range = new RangeType(list, nullableList);
    private final CapturedNode captured = new CapturedNode(new CapturedConstructor(intArg), Collections.emptyList(), false, CaptureMode.FOR_SUBTYPING, intT, true);
    /**
     * The literal lists Int and Long as its possible types, which getPossibleIntegerTypes later
     * returns in that order.
     */
    private final PlainType literal = new PlainType(new ConstructorNode(ConstructorNode.INTEGER_LITERAL, "1", Collections.emptyList(), Arrays.asList(intT, longT)), Collections.emptyList(), false);

    private static PlainType plain(String name, boolean nullable) {
        return new PlainType(new ConstructorNode(ConstructorNode.CLASS, name, Collections.emptyList(), Collections.emptyList()), Collections.emptyList(), nullable);
    }

    /**
     * The varargs are copied into a fresh, resizable ArrayList, so each call gets its own list
     * rather than a fixed-size view over the array.
     */
    private ResolvedType intersect(ResolvedType... types) {
        return helper.intersectTypes(new ArrayList<>(Arrays.asList(types)));
    }

    @Test
    public void typeQueries() {
        assertSame(listC, helper.getConstructor(list));
        assertSame(listC, helper.getConstructor(range));
        assertEquals(1, helper.getArgumentsCount(range));
        assertSame(intArg, helper.getArgumentOrNull(list, 0));
        // Indexes past either end give null instead of throwing: index 1 on a one-argument list
        // and index -1 both return null.
        assertNull(helper.getArgumentOrNull(list, 1));
        assertNull(helper.getArgumentOrNull(list, -1));
        // A range answers with its lower or upper bound, while a plain type is its own bound.
        assertSame(list, helper.lowerBoundOrSelf(range));
        assertSame(nullableList, helper.upperBoundOrSelf(range));
        assertSame(list, helper.upperBoundOrSelf(list));
        assertTrue(helper.hasNullabilityMismatch(range));
        assertFalse(helper.hasNullabilityMismatch(list));

        assertEquals(new PlainType(listC, list.arguments, true), helper.makeNullableOrSelf(list));
        assertSame(range, helper.makeNullableOrSelf(range));
        assertTrue(helper.isDefinitelyNotNull(new NotNullMarker(nullableList)));
        assertFalse(helper.isDefinitelyNotNull(list));
        assertTrue(helper.isCaptured(captured));
        // The captured check looks through a NotNullMarker wrapper.
        assertTrue(helper.isCaptured(new NotNullMarker(captured)));
        assertFalse(helper.isCaptured(list));
        assertTrue(helper.isNonNullIntegerLiteral(literal));
        assertEquals(new LinkedHashSet<>(Arrays.asList(intT, longT)), helper.getPossibleIntegerTypes(literal));

        ArgumentArray array = new ArgumentArray();
        array.add(intArg);
        assertEquals(1, helper.getListSize(array));
        assertSame(intArg, helper.getListArgument(array, 0));
        assertEquals(1, helper.getListSize(list));
        // An argument list of no kind the helper knows makes both size and element access throw
        // IllegalStateException.
        ArgumentListMarker unknown = new ArgumentListMarker() {
        };
        assertThrows(IllegalStateException.class, () -> helper.getListSize(unknown));
        assertThrows(IllegalStateException.class, () -> helper.getListArgument(unknown, 0));

        CheckerState state = helper.createTypeCheckerState();
        assertSame(helper, state.context);
        assertFalse(state.flag);
        assertEquals(24, state.mask);
    }

    @Test
    public void intersectTypes() {
        // An empty intersection throws, while one member, or duplicates of it, collapse to that
        // same instance.
        assertThrows(IllegalStateException.class, () -> intersect());
        assertSame(intT, intersect(intT));
        assertSame(intT, intersect(intT, intT));

        PlainType both = (PlainType) intersect(intT, longT);
        assertEquals(ConstructorNode.INTERSECTION, both.constructor.kind);
        // The intersection constructor keeps its members in input order, Int then Long.
        assertEquals(Arrays.asList(intT, longT), new ArrayList<>(both.constructor.supertypes));
        assertFalse(both.nullable);
        // Two nullable members give a nullable intersection, while the two non-null ones above
        // give a non-null one.
        assertTrue(((PlainType) intersect(plain("A", true), plain("B", true))).nullable);

        // Intersecting with a range works per bound: Int with list forms the lower bound, and Int
        // with nullableList forms the upper.
        RangeType ranged = (RangeType) intersect(intT, range);
        assertEquals(Arrays.asList(intT, list), new ArrayList<>(ranged.lowerBound.constructor.supertypes));
        assertEquals(Arrays.asList(intT, nullableList), new ArrayList<>(ranged.upperBound.constructor.supertypes));

        PlainType error = ErrorTypes.create(ErrorKind.INTERSECTION_OF_ERROR_TYPES, new String[]{"x"});
        // One error member makes the whole result an error type, even when a range is also
        // present.
        assertTrue(SharedUtils.isErrorType(intersect(intT, error)));
        assertTrue(SharedUtils.isErrorType(intersect(range, intT, error)));
    }

    @Test
    public void typeSystemRules() {
        NotNullMarker notNull = new NotNullMarker(nullableList);
        // Making a not-null wrapper nullable unwraps it to nullableList, and making it
        // non-nullable returns the wrapper itself.
        assertEquals(nullableList, helper.makeNullable(notNull));
        assertSame(notNull, helper.makeNonNullable(notNull));
        assertTrue(helper.makeNullable(captured) instanceof CapturedNode);

        // A range whose bounds are equal normalizes to its lower bound, while a range with a
        // nullability mismatch stays as is.
        assertSame(list, helper.normalize(new RangeType(list, new PlainType(listC, list.arguments, false))));
        // A not-null marker over an already non-null type normalizes to the inner type, but over a
        // nullable one it is kept.
        assertSame(list, helper.normalize(new NotNullMarker(list)));
        assertSame(notNull, helper.normalize(notNull));
        assertSame(range, helper.normalize(range));

        ConstructorNode comparable = new ConstructorNode(ConstructorNode.CLASS, "Comparable", Collections.emptyList(), Collections.emptyList());
        PlainType bound = new PlainType(comparable, Collections.singletonList(new ArgumentMarker(list, DeclaredVariance.IN, false)), false);
        ParameterMarker e = new ParameterMarker("E", DeclaredVariance.INVARIANT, Collections.singletonList(bound));
        // E's bound is Comparable<in List<Int>>, so both Comparable and Int occur in it and give
        // true, while Long occurs nowhere and gives false.
        assertTrue(helper.parameterHasRecursiveBounds(e, comparable));
        assertTrue(helper.parameterHasRecursiveBounds(e, intT.constructor));
        assertFalse(helper.parameterHasRecursiveBounds(e, longT.constructor));

        assertThrows(IllegalArgumentException.class, () -> helper.getPossibleIntegerTypes(list));
        // The substitution maps List's parameter T to the Int argument of list.
        assertEquals(Collections.singletonMap(t, intArg), helper.getSubstitutionSupplier(list).substitution);
    }
}
