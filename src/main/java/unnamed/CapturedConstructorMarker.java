/*
 * Marks constructors of captured types; CapturedConstructor implements it.
 */
package unnamed;

public interface CapturedConstructorMarker extends ConstructorMarker {
}
