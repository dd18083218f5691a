/*
 * The abstract base of descriptor types; ArrayDescriptorType extends it.
 */
package unnamed;

public abstract class DescriptorType {
}
