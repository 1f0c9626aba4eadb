// Stand-in for json.JsonSerializer of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// JSON reading and writing, handed to Gson.
package json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.ralrelix.internal.json.JsonReadException;

public class JsonSerializer {

    private static final Gson GSON = new Gson();

    public final Mapper mapper;

    /** With lenient set, malformed JSON that Gson can still make sense of is accepted. */
    public JsonSerializer(boolean lenient) {
        GsonBuilder builder = new GsonBuilder();
        if (lenient) {
            builder.setLenient();
        }
        mapper = new Mapper(builder.create());
    }

    /** The object as JSON. The first argument, an option of the SDK's own serializer, changes nothing here. */
    public static String toJson(int options, Object object) {
        return GSON.toJson(object);
    }

    public static class Mapper {
        private final Gson gson;

        Mapper(Gson gson) {
            this.gson = gson;
        }

        /** The JSON read as the given type; null JSON gives null. */
        public Object read(Class<?> type, String json) throws JsonReadException {
            try {
                return gson.fromJson(json, type);
            } catch (JsonParseException e) {
                throw new JsonReadException("Can't read " + type.getName(), e);
            }
        }
    }
}
