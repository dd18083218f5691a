/*
 * Converts a value and reports its container kind and type handle.
 */
package unnamed;

public interface ValueConverter {
    Object convert(Object obj);

    ContainerKind getReturnType();

    TypeHandle getType();
}
