/*
 * The three line styles a border can be drawn with.
 */
package unnamed;

public enum BorderStyle {
    SOLID,
    DOTTED,
    DASHED
}
