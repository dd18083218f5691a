/*
 * Lists the kinds of error type; ErrorTypes writes the kind into the constructor's name.
 */
package unnamed;

public enum ErrorKind {
    INTERSECTION_OF_ERROR_TYPES
}
