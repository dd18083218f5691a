/*
 * Holds one type argument by value: its type, its declared variance and whether it is a star
 * projection.
 */
package unnamed;

import java.util.Objects;

public final class ArgumentMarker {
    public final ResolvedType type;
    public final DeclaredVariance variance;
    public final boolean star;

    public ArgumentMarker(ResolvedType type, DeclaredVariance variance, boolean star) {
        this.type = type;
        this.variance = variance;
        this.star = star;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ArgumentMarker)) {
            return false;
        }
        ArgumentMarker other = (ArgumentMarker) obj;
        // Two arguments are equal only when all three fields match; a null type equals only
        // another null type.
        return this.star == other.star && this.variance == other.variance && Objects.equals(this.type, other.type);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal arguments hash alike in sets
        // and maps.
        return Objects.hash(this.type, this.variance, this.star);
    }
}
