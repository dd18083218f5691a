/*
 * Describes a type parameter by name, declared variance and upper bounds, and hasRecursiveBounds
 * walks those bounds. It does not override equals, so substitution maps key parameters by
 * identity.
 */
package unnamed;

import java.util.List;

public final class ParameterMarker {
    public final String name;
    private final DeclaredVariance variance;
    public final List<ResolvedType> upperBounds;

    public ParameterMarker(String name, DeclaredVariance variance, List<ResolvedType> upperBounds) {
        this.name = name;
        this.variance = variance;
        this.upperBounds = upperBounds;
    }

    public DeclaredVariance getVariance() {
        return this.variance;
    }
}
