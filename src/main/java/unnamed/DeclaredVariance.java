/*
 * The variance written on a type argument; LangUtils maps it to VarianceKind.
 */
package unnamed;

public enum DeclaredVariance {
    INVARIANT, IN, OUT
}
