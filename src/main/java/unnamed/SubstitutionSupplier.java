/*
 * Wraps the parameter-to-argument map that substitutionSupplier builds in parameter order.
 */
package unnamed;

import java.util.Map;

public final class SubstitutionSupplier {
    public final Map<ParameterMarker, ArgumentMarker> substitution;

    public SubstitutionSupplier(Map<ParameterMarker, ArgumentMarker> substitution) {
        this.substitution = substitution;
    }
}
