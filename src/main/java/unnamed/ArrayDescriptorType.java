/*
 * Describes an array type by its element's descriptor type, which can itself be an array type for
 * nested arrays.
 */
package unnamed;

public final class ArrayDescriptorType extends DescriptorType {
    public final DescriptorType elementType;

    public ArrayDescriptorType(DescriptorType elementType) {
        this.elementType = elementType;
    }
}
