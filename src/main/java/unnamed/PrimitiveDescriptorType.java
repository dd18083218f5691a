/*
 * A descriptor type built on a single PrimitiveCode value.
 */
package unnamed;

public final class PrimitiveDescriptorType extends DescriptorType {
    /** Null stands for void. */
    public final PrimitiveCode primitive;

    public PrimitiveDescriptorType(PrimitiveCode primitive) {
        this.primitive = primitive;
    }
}
