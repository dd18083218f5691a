/*
 * Marker for the context in which ResolutionOps.refine refines a type.
 */
package unnamed;

public interface RefinementContext {
}
