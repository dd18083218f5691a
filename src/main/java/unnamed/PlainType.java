/*
 * A type built from a constructor, its argument list and a nullable flag, compared by value;
 * NotNullMarker and CapturedNode extend it, and withNullability rebuilds instances per subclass.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

public class PlainType extends ResolvedType implements SimpleMarker {
    public final ConstructorNode constructor;
    public final List<ArgumentMarker> arguments;
    public final boolean nullable;

    public PlainType(ConstructorNode constructor, List<ArgumentMarker> arguments, boolean nullable) {
        this.constructor = constructor;
        this.arguments = arguments;
        this.nullable = nullable;
    }

    /**
     * Equal when of the same class with equal constructor, arguments and nullability.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because the runtime class must match, a NotNullMarker never equals a PlainType with the
        // same fields, so RangeTypeFactory keeps such a pair as a range.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        PlainType other = (PlainType) obj;
        return this.nullable == other.nullable && this.constructor.equals(other.constructor) && this.arguments.equals(other.arguments);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal types hash alike; different
        // classes with equal fields may share a hash, which is allowed.
        return Objects.hash(this.constructor, this.arguments, this.nullable);
    }
}
