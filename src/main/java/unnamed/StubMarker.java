/*
 * A simple type marker that isStubType recognizes by interface alone.
 */
package unnamed;

public interface StubMarker extends SimpleMarker {
}
