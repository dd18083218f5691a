/*
 * The eight primitive kinds, each with its one-letter JVM descriptor code.
 */
package unnamed;

public enum PrimitiveCode {
    BOOLEAN("Z"),
    CHAR("C"),
    BYTE("B"),
    SHORT("S"),
    INT("I"),
    FLOAT("F"),
    LONG("J"),
    DOUBLE("D");

    public final String descriptor;

    PrimitiveCode(String descriptor) {
        this.descriptor = descriptor;
    }
}
