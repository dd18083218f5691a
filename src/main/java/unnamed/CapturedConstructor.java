/*
 * A type constructor of kind CAPTURED, with no parameters and no supertypes, that carries the
 * captured type argument in projection.
 */
package unnamed;

import java.util.Collections;

public final class CapturedConstructor extends ConstructorNode implements CapturedConstructorMarker {
    public final ArgumentMarker projection;

    public CapturedConstructor(ArgumentMarker projection) {
        super(CAPTURED, "Captured", Collections.emptyList(), Collections.emptyList());
        this.projection = projection;
    }
}
