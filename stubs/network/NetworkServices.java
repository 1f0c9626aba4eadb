// Stand-in for the network services of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Hands out the one JsonClient.
package network;

public class NetworkServices {

    private final JsonClient jsonClient = new JsonClient();

    public JsonClient getJsonClient() {
        return jsonClient;
    }
}
