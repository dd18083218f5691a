/*
 * Empty marker interface; ArgumentArray implements it to stand as an argument list.
 */
package unnamed;

public interface ArgumentListMarker {
}
