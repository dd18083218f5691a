/*
 * Makes error types whose constructor name spells out the error kind and the names involved.
 */
package unnamed;

import java.util.Collections;

public final class ErrorTypes {
    /**
     * A not-null type on an ERROR constructor named by kind and names.
     */
    public static PlainType create(ErrorKind kind, String[] names) {
        // e.g. INTERSECTION_OF_ERROR_TYPES with names A and B gives the name
        // "INTERSECTION_OF_ERROR_TYPES A, B".
        ConstructorNode constructor = new ConstructorNode(ConstructorNode.ERROR, kind + " " + String.join(", ", names), Collections.emptyList(), Collections.emptyList());
        return new PlainType(constructor, Collections.emptyList(), false);
    }
}
