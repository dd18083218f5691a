/*
 * The root marker for type constructors; ConstructorNode and the captured constructor marker build
 * on it.
 */
package unnamed;

public interface ConstructorMarker {
}
