/*
 * A type marker that every ResolvedType implements.
 */
package unnamed;

public interface TypeHandle extends TypeMarker {
}
