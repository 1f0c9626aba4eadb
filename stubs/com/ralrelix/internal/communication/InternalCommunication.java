// Stand-in for com.ralrelix.internal.communication.InternalCommunication of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// The first commit does not hold it. A communication (notification) the SDK delivered: its id and the
// content URL it opens.
package com.ralrelix.internal.communication;

public class InternalCommunication {

    private final String identifier;
    private final String contentUrl;
    private final boolean renderWebview;

    public InternalCommunication(String identifier, String contentUrl, boolean renderWebview) {
        this.identifier = identifier;
        this.contentUrl = contentUrl;
        this.renderWebview = renderWebview;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public boolean isRenderWebview() {
        return renderWebview;
    }
}
