/*
 * A rigid type marker, implemented by PlainType and extended by StubMarker.
 */
package unnamed;

public interface SimpleMarker extends RigidMarker {
}
