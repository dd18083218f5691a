/*
 * Splits a packaged path into either an asset name or a resource type and name.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AssetLocations {
    /**
     * Group 1 is the folder name up to its first hyphen and group 2 the file name up to its first
     * dot; e.g. res/drawable-hdpi/icon.png gives drawable and icon.
     */
    private static final Pattern RESOURCE = Pattern.compile("res/([^/-]+)(?:-[^/]*)?/([^/.]+)(?:\\.[^/]*)?");

    /**
     * "assets/NAME" gives assetName NAME; "res/TYPE[-qualifiers]/NAME[.ext]" gives resourceType
     * TYPE and resourceName NAME; anything else gives all null.
     */
    public static AssetLocation parse(String path) {
        if (path.startsWith("assets/")) {
            // Seven is the length of the assets/ prefix, so assets/fonts/a.ttf gives fonts/a.ttf.
            return new AssetLocation(path.substring(7), null, null);
        }
        Matcher matcher = RESOURCE.matcher(path);
        // matches() needs the whole path to fit, so a deeper path such as res/a/b/c fails and
        // falls through to all null.
        if (matcher.matches()) {
            return new AssetLocation(null, matcher.group(1), matcher.group(2));
        }
        return new AssetLocation(null, null, null);
    }
}
