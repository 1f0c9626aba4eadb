/*
 * Fetches venue information through the module's API service and caches it. Venue messages go to
 * the VenueMessage table and into AppResources' string map. Venue details go to the Detail table
 * and to preferences, and their images are prefetched with Glide. When the request fails or brings
 * no messages, the messages stored earlier are loaded back into AppResources instead. Database
 * writes run in DBFlow async transactions, while the AppResources update and the image prefetch
 * happen at once on the calling thread without waiting for them.
 */
package biz.te2.seasonpasses.mvp.interactors.implementation;

import android.content.Context;
import android.util.Log;

import biz.te2.seasonpasses.SeasonPassModule;
import biz.te2.seasonpasses.database.AppDatabase;
import biz.te2.seasonpasses.model.Detail;
import biz.te2.seasonpasses.model.Detail_Table;
import biz.te2.seasonpasses.model.VenueInfo;
import biz.te2.seasonpasses.model.VenueMessage;
import biz.te2.seasonpasses.mvp.interactors.VenueInteractor;
import biz.te2.seasonpasses.mvp.listeners.GenericListener;
import biz.te2.seasonpasses.network.AppResources;
import biz.te2.seasonpasses.utils.PreferenceUtils;

import com.bumptech.glide.request.target.Target;
import com.renvodex.te2.core.glide.GlideApp;
import com.renvodex.te2.core.glide.GlideRequests;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VenueInteractorImpl implements VenueInteractor {

    private static final String TAG = "VenueInteractorImpl";

    /**
     * Glide request manager bound to the constructor's context and used only for image
     * prefetching.
     */
    private final GlideRequests glide;

    public VenueInteractorImpl(Context context) {
        glide = GlideApp.with(context);
    }

    @Override
    public void getVenueInfo() {
        SeasonPassModule.Companion.getInstance().getApiService().getVenueDetails(new GenericListener<VenueInfo>() {
            @Override
            public void success(final VenueInfo response) {
                // For messages, a null response is handled like a failure: the last stored set is
                // reused.
                if(response != null)
                    cacheVenueMessages(response);
                else
                    restoreVenueMessages();

                // Details are replaced only when the venue and its detail list are both present;
                // otherwise the stored details stay as they were.
                if(response != null && response.getVenue() != null && response.getVenue().getDetails() != null) {
                    cacheDetails(response);
                    PreferenceUtils.saveDetails(response.getVenue().getDetails());
                }
            }

            @Override
            public void fail(String error) {
                restoreVenueMessages();
                Log.e(TAG, "Error getting venue info: " + error);
            }
        });
    }

    /**
     * With a message map, all stored messages are replaced in one async transaction, and
     * AppResources takes the new map. With no map, the stored messages are loaded into
     * AppResources instead.
     */
    private void cacheVenueMessages(final VenueInfo response) {
        if(response.getVenue() != null && response.getVenue().getMessages() != null) {
            Log.d(TAG, "Starting venue map transaction");
            DatabaseDefinition database = FlowManager.getDatabase(AppDatabase.class);
            database.beginTransactionAsync(new ITransaction() {
                @Override
                public void execute(DatabaseWrapper databaseWrapper) {
                    // The whole table is cleared first so that keys dropped from the new map do
                    // not survive. The delete and the saves run in the same transaction.
                    Delete.table(VenueMessage.class);
                    for (String key: response.getVenue().getMessages().keySet())
                        new VenueMessage(key, response.getVenue().getMessages().get(key)).save();
                    Log.d(TAG, "Venues saved");
                }
            }).build().execute();
            // Set right away, so AppResources holds the new map even before the async transaction
            // has written it.
            AppResources.setStringMap(response.getVenue().getMessages());
        } else {
            restoreVenueMessages();
            Log.d(TAG, "There are no venues for caching, restore existing messages from DB");
        }
    }

    private void restoreVenueMessages() {
        // Synchronous query on whatever thread calls this method.
        List<VenueMessage> venueMessages = new Select().from(VenueMessage.class).queryList();
        // With nothing stored, AppResources keeps whatever map it already had.
        if(venueMessages == null || venueMessages.isEmpty()) {
            Log.w(TAG, "Can't restore venue messages from DB");
            return;
        }
        Map<String, String> messages = new HashMap<>();
        for (VenueMessage message: venueMessages) {
            // If two rows share a key, the later row in the query result wins.
            messages.put(message.getKey(), message.getValue());
        }
        AppResources.setStringMap(messages);
    }

    private void cacheDetails(final VenueInfo venueInfo) {
        DatabaseDefinition database = FlowManager.getDatabase(AppDatabase.class);
        database.beginTransactionAsync(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper databaseWrapper) {
                VenueInfo.Venue venue = venueInfo.getVenue();
                String venueIdentifier = venue.getId();
                // Only rows whose parent_id matches this venue are deleted, so details stored for
                // other venues stay.
                Delete.table(Detail.class, Detail_Table.parent_id.is(venueIdentifier));
                for (Detail detail : venue.getDetails()) {
                    // Each detail is tagged with the venue id so the delete above finds it on the
                    // next refresh.
                    detail.setParentId(venueIdentifier);
                    detail.save();
                }
            }
        }).build().execute();
        // Runs immediately, alongside the transaction; null entries and entries without an image
        // are skipped.
        for (Detail detail : venueInfo.getVenue().getDetails()) {
            if(detail != null && detail.getImage() != null) {
                // Requesting the image at its original size with submit fills Glide's cache. The
                // returned future is not kept, so nothing waits for the download.
                glide.download(detail.getImage())
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }
        }
    }
}
