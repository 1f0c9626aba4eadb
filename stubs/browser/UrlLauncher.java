// Stand-in for browser.UrlLauncher of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Only its logger is used.
package browser;

import logging.Logger;

public final class UrlLauncher {

    public static final Logger logger = new Logger(UrlLauncher.class.getName());

    private UrlLauncher() {
    }
}
