// Stand-in for com.ralrelix.sdk.http.HttpStatusException of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// An HTTP answer outside 2xx, with its status code and body.
package com.ralrelix.sdk.http;

import java.io.IOException;

public class HttpStatusException extends IOException {

    public final int statusCode;
    public final String body;

    public HttpStatusException(int statusCode, String body) {
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
        this.body = body;
    }
}
