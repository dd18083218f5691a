/*
 * Marks dynamic types as a kind of TypeMarker, adding no members.
 */
package unnamed;

public interface DynamicMarker extends TypeMarker {
}
