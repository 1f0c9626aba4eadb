// Stand-in for the logging.Logger of the proximity/pickup SDK behind com.ralrelix, which no Maven
// Central package serves. Messages go to android.util.Log under the given name.
package logging;

import android.util.Log;

public class Logger {

    private final String tag;

    public Logger(String name) {
        // Log tags longer than 23 characters are rejected on older Android versions.
        String simple = name.substring(name.lastIndexOf('.') + 1);
        tag = simple.length() > 23 ? simple.substring(0, 23) : simple;
    }

    public void error(String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }
}
