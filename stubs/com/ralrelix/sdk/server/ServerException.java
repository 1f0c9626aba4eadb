// Stand-in for com.ralrelix.sdk.server.ServerException of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// A server error (5xx), with its status code and body.
package com.ralrelix.sdk.server;

import java.io.IOException;

public class ServerException extends IOException {

    public final int code;
    public final String body;

    public ServerException(int code, String body) {
        super("Server error " + code);
        this.code = code;
        this.body = body;
    }
}
