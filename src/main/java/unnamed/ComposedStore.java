/*
 * Merges the StoreBase and StoreFeature contracts into one interface and adds no members of its
 * own.
 */
package unnamed;

public interface ComposedStore extends StoreBase, StoreFeature {
}
