/*
 * A type marker that can also be read as its own argument list.
 */
package unnamed;

public interface RigidMarker extends TypeMarker, ArgumentListMarker {
}
