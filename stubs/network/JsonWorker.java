// Stand-in for network.JsonWorker of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// GETs a URL and reads the JSON answer as the given type.
package network;

import com.ralrelix.internal.json.JsonReadException;

import java.io.IOException;

import json.JsonSerializer;

public class JsonWorker {

    private final JsonClient client;
    private final JsonSerializer serializer = new JsonSerializer(true);

    public JsonWorker(JsonClient client) {
        this.client = client;
    }

    /** The answer read as the type; null when it can't be read. The last argument is not used here. */
    public Object get(Class<?> type, String url, Object options) throws IOException {
        String json = client.get(url);
        try {
            return serializer.mapper.read(type, json);
        } catch (JsonReadException e) {
            return null;
        }
    }
}
