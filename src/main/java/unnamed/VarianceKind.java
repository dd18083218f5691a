/*
 * The three variance values returned by parameter and argument variance queries.
 */
package unnamed;

public enum VarianceKind {
    INV, IN, OUT
}
