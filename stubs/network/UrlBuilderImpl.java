// Stand-in for network.UrlBuilderImpl of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// The server URL is the app's string resource pickup_server_base_url (looked up by name, so an app
// without it builds no URL: build then returns null).
package network;

import android.content.Context;
import android.text.TextUtils;

public class UrlBuilderImpl implements UrlBuilder {

    private final String baseUrl;

    public UrlBuilderImpl(Context context) {
        int id = context.getResources().getIdentifier("pickup_server_base_url", "string", context.getPackageName());
        baseUrl = id == 0 ? null : context.getString(id);
    }

    /** The base URL and the parts joined with '/', e.g. base/v1/pickups/places/uuid. */
    public String build(String[] parts) {
        if (baseUrl == null) {
            return null;
        }
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        return base + "/" + TextUtils.join("/", parts);
    }
}
