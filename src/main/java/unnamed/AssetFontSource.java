/*
 * A font source given as a path, paired with the React application context it belongs to.
 */
package unnamed;

import com.facebook.react.bridge.ReactApplicationContext;

public final class AssetFontSource implements FontSource {
    public final ReactApplicationContext context;
    public final String path;

    public AssetFontSource(ReactApplicationContext context, String path) {
        this.context = context;
        this.path = path;
    }
}
