/*
 * Handles a tap on a communication notification. After initializing the SDK it reads the
 * communication IDs from the launching intent and looks up each communication in the store. For
 * each one it records a content-clicked analytics event and, when the communication renders a
 * webview, opens its content URL in a separate viewer activity. It then walks the communication
 * manager's listeners; if no listener was reached and no URL was opened, it calls the manager's
 * fallback handler. onCreate ends by calling finish(), so the activity shows no screen of its own.
 */
package com.ralrelix.internal.communication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import analytics.EventBuilder;

import com.qsl.faar.protocol.analytics.ClientEvent;
import com.qsl.faar.protocol.analytics.EventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import browser.UrlLauncher;

import communication.CommunicationManager;

import sdk.GimbalSdk;
import sdk.SdkInitializer;
import sdk.ServiceLocator;

import logging.Logger;

import events.AnalyticsSink;

import iteration.SafeIterator;

import util.ObjectReleaser;

/**
 * Handles a click on a communication notification.  It records the click, notifies the registered
 * listeners and opens any content URL.
 */
public class CommunicateNotificationActivity extends Activity {
    public static final Logger logger = new Logger(CommunicateNotificationActivity.class.getName());

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Initialization must come first, because GimbalSdk.getInstance() and ServiceLocator are
        // read right after it.
        SdkInitializer.initialize(getApplication().getApplicationContext());

        GimbalSdk gimbalSdk = GimbalSdk.getInstance();

		logger.getClass();

        // On Android, getExtras() returns null when the intent has no extras, so the launching
        // intent must carry an extras Bundle or this line throws.
        String[] communicationIDs = getIntent().getExtras().getStringArray("COMMUNICATION_IDS_KEY");


        // With no ID array, nothing is recorded, opened or notified, and the activity just
        // finishes.
        if (communicationIDs != null) {
            List<String> list = Arrays.asList(communicationIDs);
            CommunicationManager communicationManager = gimbalSdk.communicationManager;
            // These are the URLs already launched during this click. Two communications that share
            // one URL open it only once.
            HashSet<String> openedUrls = new HashSet<>();
            CommunicationManager.logger.getClass();
            List<InternalCommunication> communications = new ArrayList<>();
            boolean listenerNotified = false;
            boolean urlOpened = false;

            // IDs are handled in the order the intent lists them, so the first communication with
            // a given URL is the one that launches it.
            for (String communicationId : list) {
                InternalCommunication communication =
                        (InternalCommunication) ServiceLocator.getInstance().communicationStore.find(communicationId);
                communications.add(communication);

                // Record the click
                EventBuilder eventBuilder = communicationManager.eventBuilder;
                ClientEvent event = eventBuilder.buildEvent(communication, EventType.CONTENT.CONTENT_CLICKED.name());
                ((AnalyticsSink) eventBuilder.sink).record(event);

                // Open each content URL only once
                String contentUrl = communication.getContentUrl();
                // A URL is launched only when it is non-null, the communication asks for a
                // webview, and the URL was not opened earlier in this loop.
                if (contentUrl != null && communication.isRenderWebview() && !openedUrls.contains(contentUrl)) {
                    openedUrls.add(contentUrl);
                    GimbalSdk.getInstance();
                    Context context = GimbalSdk.applicationContext;
                    try {
                        Uri uri = Uri.parse(contentUrl);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        // The activity is started from the application context rather than from an
                        // Activity, so it needs FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        UrlLauncher.logger.getClass();
                    }
                    // The flag is set even when the launch threw, so a failed launch still counts
                    // as handled and prevents the fallback.
                    urlOpened = true;
                }
            }

            SafeIterator listeners = (SafeIterator) communicationManager.listeners.iterator();
            while (listeners.hasNext()) {
                // The current element is read before advance() moves the iterator on to the next
                // listener.
                Object listener = listeners.nextElement;
                listeners.advance();
                ObjectReleaser.release(listener);
                try {
                    CommunicationManager.logger.getClass();
                    throw null;
                } catch (Exception e) {
                    CommunicationManager.logger.getClass();
                    // Every listener visited sets this flag, so a single registered listener is
                    // enough to skip the fallback.
                    listenerNotified = true;
                }
            }

            // Nothing handled the click
            if (!listenerNotified && !urlOpened) {
                // The fallback runs only when there were no listeners and no URL was opened. Any
                // exception it throws is caught, so finish() is still reached.
                try {
                    communicationManager.fallbackHandler.handle();
                } catch (Exception e) {
                    CommunicationManager.logger.getClass();
                }
            }
        } else {
            getIntent();
        }

        // finish() is called on both the ID and no-ID paths, closing this invisible trampoline
        // activity.
        finish();
    }


}
