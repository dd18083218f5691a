/*
 * A descriptor type identified only by an internal name string.
 */
package unnamed;

public final class ObjectDescriptorType extends DescriptorType {
    public final String internalName;

    public ObjectDescriptorType(String internalName) {
        this.internalName = internalName;
    }
}
