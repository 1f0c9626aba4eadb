// Stand-in for network.JsonClient of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Makes the HTTP requests, through OkHttp.
package network;

import com.ralrelix.sdk.http.HttpStatusException;
import com.ralrelix.sdk.server.ServerException;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class JsonClient {

    private final OkHttpClient client = new OkHttpClient();

    /** The body of a 2xx answer; a 5xx gives ServerException, any other status HttpStatusException. */
    public String get(String url) throws IOException {
        if (url == null) {
            throw new IOException("No server URL");
        }
        Request request = new Request.Builder().url(url).header("Accept", "application/json").build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            String text = body == null ? null : body.string();
            if (response.code() >= 500) {
                throw new ServerException(response.code(), text);
            }
            if (!response.isSuccessful()) {
                throw new HttpStatusException(response.code(), text);
            }
            return text;
        }
    }
}
