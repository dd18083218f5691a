/*
 * Tells whether a captured type was made for a subtyping check or from an expression.
 */
package unnamed;

public enum CaptureMode {
    FOR_SUBTYPING, FROM_EXPRESSION
}
