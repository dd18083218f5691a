/*
 * Records one embedded asset by key, with its embedded name and a resource name and folder, all
 * fixed at construction.
 */
package unnamed;

public final class EmbeddedAsset {
    public final String key;
    public final String embeddedName;
    public final String resourceName;
    public final String resourceFolder;

    public EmbeddedAsset(String key, String embeddedName, String resourceName, String resourceFolder) {
        this.key = key;
        this.embeddedName = embeddedName;
        this.resourceName = resourceName;
        this.resourceFolder = resourceFolder;
    }
}
