/*
 * Declares no members; implementing it just tags a type.
 */
package unnamed;

public interface BindingHandler {
}
