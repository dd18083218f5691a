/*
 * Pairs a numeric id with a name, both fixed at construction.
 */
package unnamed;

public final class ModuleCapability {
    public final int id;
    public final String name;

    public ModuleCapability(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
