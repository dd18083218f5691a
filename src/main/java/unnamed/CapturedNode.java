/*
 * Represents a captured type: a plain type built on a CapturedConstructor that also records how it
 * was captured, a lower bound that may be null, and whether its projection is known to be not
 * null.
 */
package unnamed;

import java.util.List;

public final class CapturedNode extends PlainType implements CapturedMarker {
    public final CaptureMode captureMode;
    public final ResolvedType lowerType;
    public final boolean projectionNotNull;

    public CapturedNode(CapturedConstructor constructor, List<ArgumentMarker> arguments, boolean nullable, CaptureMode captureMode, ResolvedType lowerType, boolean projectionNotNull) {
        super(constructor, arguments, nullable);
        this.captureMode = captureMode;
        this.lowerType = lowerType;
        this.projectionNotNull = projectionNotNull;
    }
}
