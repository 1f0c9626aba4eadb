// Stand-in for the storage of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Objects kept as JSON in one SharedPreferences file, by key.
package pickups;

import android.content.Context;
import android.content.SharedPreferences;

import json.JsonSerializer;

class JsonStore {

    private final SharedPreferences preferences;

    JsonStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    void put(String key, Object value) {
        preferences.edit().putString(key, JsonSerializer.toJson(0, value)).apply();
    }
}
