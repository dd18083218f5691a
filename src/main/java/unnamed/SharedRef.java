/*
 * Holds one object, fixed at construction and read through get.
 */
package unnamed;

public final class SharedRef {
    private final Object value;

    public SharedRef(Object value) {
        this.value = value;
    }

    public Object get() {
        return value;
    }
}
