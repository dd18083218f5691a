/*
 * Represents a type constructor by an integer kind, a display name, its type parameters and its
 * supertypes, all fixed when it is built.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

/**
 * A type constructor; an integer literal's supertypes are its possible types.
 */
public class ConstructorNode implements ConstructorMarker {
    /**
     * These are the kind codes stored in kind: ErrorTypes uses ERROR, Intersector uses
     * INTERSECTION and CapturedConstructor uses CAPTURED.
     */
    public static final int CLASS = 0;
    public static final int TYPE_PARAMETER = 1;
    public static final int INTERSECTION = 2;
    public static final int INTEGER_LITERAL = 3;
    public static final int CAPTURED = 4;
    public static final int ERROR = 5;

    public final int kind;
    public final String name;
    public final List<ParameterMarker> parameters;
    /**
     * For an INTERSECTION constructor these are the intersected types themselves, in their
     * first-seen order.
     */
    public final Collection<ResolvedType> supertypes;

    public ConstructorNode(int kind, String name, List<ParameterMarker> parameters, Collection<ResolvedType> supertypes) {
        this.kind = kind;
        this.name = name;
        this.parameters = parameters;
        this.supertypes = supertypes;
    }
}
