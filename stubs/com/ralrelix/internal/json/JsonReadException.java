// Stand-in for com.ralrelix.internal.json.JsonReadException of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Thrown when JSON can't be read into the asked type.
package com.ralrelix.internal.json;

public class JsonReadException extends Exception {
    public JsonReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
