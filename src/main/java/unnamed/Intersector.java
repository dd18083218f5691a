/*
 * Merges types into one intersection type whose name joins the members' constructor names with " &
 * ".
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

public final class Intersector {
    public static final Intersector INSTANCE = new Intersector();

    /**
     * Equal types count once; a single one left is the result, otherwise a type on an
     * INTERSECTION constructor over them, nullable only when all of them are.
     */
    public PlainType intersect(List<PlainType> types) {
        // The LinkedHashSet drops equal types and keeps first-seen order, so the name and the
        // supertypes follow the input order.
        Set<PlainType> distinct = new LinkedHashSet<>(types);
        // e.g. [A, A] collapses to A itself, while an empty list skips this step and yields a
        // nullable intersection with an empty name and no supertypes.
        if (distinct.size() == 1) {
            return distinct.iterator().next();
        }
        StringJoiner name = new StringJoiner(" & ");
        boolean nullable = true;
        for (PlainType type : distinct) {
            name.add(type.constructor.name);
            // nullable starts true and becomes false at the first member that is not nullable.
            nullable &= type.nullable;
        }
        ConstructorNode constructor = new ConstructorNode(ConstructorNode.INTERSECTION, name.toString(), Collections.emptyList(), new ArrayList<ResolvedType>(distinct));
        return new PlainType(constructor, Collections.emptyList(), nullable);
    }
}
