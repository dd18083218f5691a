/*
 * Marker for the types that ResolutionOps.refine accepts and returns.
 */
package unnamed;

public interface RefinedType {
}
