/*
 * Holds the result of AssetLocations.parse: either an asset name, or a resource type and name,
 * with the unused fields left null.
 */
package unnamed;

public final class AssetLocation {
    public final String assetName;
    public final String resourceType;
    public final String resourceName;

    public AssetLocation(String assetName, String resourceType, String resourceName) {
        this.assetName = assetName;
        this.resourceType = resourceType;
        this.resourceName = resourceName;
    }
}
