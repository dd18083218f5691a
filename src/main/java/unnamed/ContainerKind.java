/*
 * Tells whether a container is a map or a plain collection.
 */
package unnamed;

public enum ContainerKind {
    MAP,
    COLLECTION
}
