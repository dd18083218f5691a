/*
 * Shallow copy helpers for collections and maps, plus an error-type check that reads the
 * constructor kind.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SharedUtils {
    public static ArrayList copyCollection(Collection collection) {
        // The new list holds the same element objects as the source.
        return new ArrayList(collection);
    }

    public static LinkedHashMap copyMap(Map map) {
        // LinkedHashMap keeps the source map's iteration order.
        return new LinkedHashMap(map);
    }

    /** Whether the type's constructor, a range's lower bound's for a range, is an error one. */
    public static boolean isErrorType(ResolvedType type) {
        // For a range only the lower bound is examined; a marker that is neither a range nor a
        // PlainType throws ClassCastException.
        PlainType plain = type instanceof RangeType ? ((RangeType) type).lowerBound : (PlainType) type;
        return plain.constructor.kind == ConstructorNode.ERROR;
    }
}
