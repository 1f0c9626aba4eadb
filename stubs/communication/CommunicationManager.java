// Stand-in for communication.CommunicationManager of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Holds the communication listeners, the event builder for communication analytics, and the
// fallback that opens the app when a tapped communication is handled by nothing else.
package communication;

import android.content.Context;
import android.content.Intent;

import analytics.EventBuilder;
import events.AnalyticsSink;
import iteration.SafeList;
import logging.Logger;

public class CommunicationManager {

    public interface FallbackHandler {
        void handle();
    }

    public static final Logger logger = new Logger(CommunicationManager.class.getName());

    public final EventBuilder eventBuilder = new EventBuilder(new AnalyticsSink());
    public final SafeList<Object> listeners = new SafeList<>();
    public FallbackHandler fallbackHandler;

    public CommunicationManager(final Context applicationContext) {
        fallbackHandler = new FallbackHandler() {
            @Override
            public void handle() {
                Intent launch = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    applicationContext.startActivity(launch);
                }
            }
        };
    }
}
