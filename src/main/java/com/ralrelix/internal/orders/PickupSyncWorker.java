/*
 * Sends a pickup's queued state changes to the server in the background, one change at a time, in
 * queue order. buildRequest makes a one-time job that carries the pickup uuid and runs only when
 * the network is connected. doWork loads a copy of the pickup and, while it has a pending change,
 * posts that change to an endpoint chosen from the target state, then removes the change from both
 * the stored pickup and the copy. An HTTP status error is handed to resultForException, any other
 * exception asks WorkManager to retry, and the pickup is emitted if at least one change was sent.
 */
package com.ralrelix.internal.orders;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkerParameters;

import com.ralrelix.internal.protocol.LocationUpdate;
import com.ralrelix.internal.protocol.OrderRestResponse;
import com.ralrelix.internal.protocol.PickupRestRequest;
import com.ralrelix.sdk.errors.HttpStatusException;

import network.ConnectionConfig;
import network.PostWorker;
import network.UrlBuilder;
import network.DefaultUrlBuilder;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import model.PickupState;

import database.Transaction;

import services.ServiceContainer;

import storage.PickupRepository;

import registry.ServiceRegistry;

import positioning.LocationProvider;

import location.LocationSource;

import location.LocationFix;

import logging.Logger;

/**
 * This class is responsible for sending local updates to the server.
 */
public class PickupSyncWorker extends AbstractPickupWorker {

    private static final Logger privateLogger = new Logger(PickupSyncWorker.class.getName());

    private final PickupRepository pickupRepository;
    private final PostWorker postWorker;
    private final UrlBuilder urlBuilder;
    private final LocationProvider currentLocationProvider;

    private static final String STRING_PICKUP_UUID = "STRING_PICKUP_UUID";

    public PickupSyncWorker(final Context context, final WorkerParameters params) {
        super(context, params);

        // All four collaborators come from the ServiceContainer and ServiceRegistry singletons, so
        // those must be set up before WorkManager builds this worker.
        this.pickupRepository = ServiceContainer.getInstance().getComponents().getPickupRepository();
        final ConnectionConfig connectionConfig = ServiceContainer.getInstance().httpConfig.getConfig();
        this.postWorker = new PostWorker(connectionConfig);
        this.urlBuilder = ServiceContainer.getInstance().urlBuilder;
        this.currentLocationProvider = ((LocationSource) ServiceRegistry.getInstance().locationSource).getLocationProvider();
    }

    /**
     * Utility method to create a WorkRequest
     *
     * @param pickupUuid     Uuid of Pickup to sync
     * @return the work request that syncs the pickup once a network connection is available
     */
    public static OneTimeWorkRequest buildRequest(String pickupUuid) {
        Data result = new Data.Builder()
                .putString(STRING_PICKUP_UUID, pickupUuid)
                .build();

        Constraints constraint = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // With the exponential policy, retried runs wait about 15 s, then 30 s, then 60 s, and so
        // on.
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(PickupSyncWorker.class).setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.SECONDS);

        builder.setInputData(result);
        builder.setConstraints(constraint);
        return builder.build();
    }

    /**
     * Runs only after a post has returned without throwing. It removes the head change from the
     * stored pickup inside a transaction, and from the in-memory copy that drives the loop in
     * doWork.
     */
    private void dequeueChangeAndPersist(final InternalPickup pickup, final InternalPickup.PendingStateChange change) {
        Transaction transaction = null;
        try {
            transaction = pickupRepository.beginTransaction();

            // The stored pickup is re-read inside the transaction, so only its queue changes and
            // its other fields stay as stored.
            final InternalPickup savedPickup = (InternalPickup) pickupRepository.get(pickup.getPickupUuid());
            final InternalPickup.PendingStateChange item = savedPickup.peekPendingStateChange();
            if (item != null) {
                // A mismatch is only logged, and the stored head is still removed, so both queues
                // shift by one entry.
                if (!change.equals(item)) {
                    privateLogger.error("StateChange %s sent over to server does not match the one in repository. %s", change, item);
                }

                savedPickup.dequeuePendingStateChange();
                // when dequeuing, only the state change gets removed from queue, rest of the POJO has to be the latest one
                pickup.dequeuePendingStateChange();

                pickupRepository.save(transaction, savedPickup);
                transaction.markSuccessful();
                transaction.end();
            } else {
                // Nothing stored to dequeue, only the in-memory copy moves on
                pickup.dequeuePendingStateChange();
                transaction.end();
            }
        } catch (Exception e) {
            privateLogger.error("Not able to dequeue change for %s", pickup.getPickupUuid());
            // On any failure the in-memory head is removed only if it is this same change object.
            // The loop in doWork still moves past a change the server has already accepted, and
            // the exception is not passed on.
            if (pickup.peekPendingStateChange() == change) {
                pickup.dequeuePendingStateChange();
            }
            if (transaction != null) {
                transaction.end();
            }
        }
    }

    /**
     * Builds the endpoint from the pending state, so ARRIVAL_CONFIRMED for uuid "abc" gives
     * "v1/pickups/abc/awaiting". COMPLETED and CANCELLED both go to the close endpoint.
     */
    private String endPointForState(final PickupState state, final String pickupUuid) {
        String endpoint = "";

        switch (state) {
            case AWAITING:
            case ARRIVAL_CONFIRMED:
                endpoint = String.format("v1/pickups/%s/awaiting", pickupUuid);
                break;
            case OPEN:
            case ON_THE_WAY:
                endpoint = String.format("v1/pickups/%s/onTheWay", pickupUuid);
                break;
            case ARRIVED:
                endpoint = String.format("v1/pickups/%s/arrived", pickupUuid);
                break;

            case COMPLETED:
            case CANCELLED:
                endpoint = String.format("v1/pickups/%s/close", pickupUuid);
                break;
        }

        return endpoint;
    }

    /**
     * Loads a copy of the Pickup whose uuid was put into the input data by {@link #buildRequest(String)}
     *
     * @return the pickup copy, or null if no uuid or no stored pickup was found
     */
    @WorkerThread
    private InternalPickup getPickupFromInputData() {
        final String pickupUuid = getInputData().getString(STRING_PICKUP_UUID);
        if (pickupUuid == null) {
            privateLogger.warn("No pickupUuid found in input data");
            return null;
        }

        final InternalPickup pickup = (InternalPickup) pickupRepository.get(pickupUuid);
        if (pickup == null) {
            privateLogger.warn("No pickup found in repository for %s", pickupUuid);
            return null;
        }

        // The worker modifies and emits this copy, not the instance the repository returned.
        return new InternalPickup(pickup);
    }

    /**
     * Builds the request body for the given pending state change
     *
     * @return the request object to post
     */
    private PickupRestRequest getRequestObject(final InternalPickup pickup, final InternalPickup.PendingStateChange change) {
        final PickupRestRequest request = new PickupRestRequest();
        final PickupRestRequest.Pickup pickupNode = new PickupRestRequest.Pickup();
        pickupNode.setPlaceUuid(pickup.getPlaceUuid());
        pickupNode.setAttributes(pickup.getAttributes());
        pickupNode.setState(change.getPendingState());
        request.setPickup(pickupNode);
        // This flag comes from the pickup's current state, but syncPickupStateChange overwrites it
        // from the pending state before posting.
        if (pickup.getState() == PickupState.AWAITING) {
            request.setAwaitingItem(true);
        }

        // The location is attached only when the provider has a fix; otherwise currentLocation
        // stays null in the body.
        final LocationFix currentLocation = currentLocationProvider.getCurrentLocation();
        if (currentLocation != null) {
            final LocationUpdate update = new LocationUpdate();
            update.setHorizontalAccuracy(currentLocation.horizontalAccuracy);
            update.setLatitude(currentLocation.latitude);
            update.setLongitude(currentLocation.longitude);
            update.setTimestamp(currentLocation.timestamp);
            // TimeZone.getOffset returns the device's offset from UTC in milliseconds at the
            // current instant, daylight saving included.
            update.setTimezoneOffset(TimeZone.getDefault().getOffset(System.currentTimeMillis()));
            request.setCurrentLocation(update);
        }

        return request;
    }

    private void syncPickupStateChange(final InternalPickup pickup, final InternalPickup.PendingStateChange change) {
        privateLogger.info("Syncing pickup %s", pickup.getPickupUuid());
        final PickupRestRequest request = getRequestObject(pickup, change);

        // Execute post request
        final String endpoint = endPointForState(change.getPendingState(), pickup.getPickupUuid());
        final String urlString = ((DefaultUrlBuilder) urlBuilder).buildUrl(endpoint);

        // The flag is true only for a target of AWAITING or ARRIVAL_CONFIRMED, the two states that
        // share the awaiting endpoint.
        request.setAwaitingItem(change.getPendingState() == PickupState.AWAITING || change.getPendingState() == PickupState.ARRIVAL_CONFIRMED);
        // Any exception from the post skips the dequeue below, so the change stays queued for the
        // next run.
        postWorker.post(OrderRestResponse.class, urlString, request);

        // At this point we will assume success since post did not throw an exception
        dequeueChangeAndPersist(pickup, change);
    }

    @WorkerThread
    @Override
    @NonNull
    public Result doWork() {
        privateLogger.info("Doing sync work for %s", getId());
        boolean modified = false;
        final InternalPickup pickup = getPickupFromInputData();
        if (pickup == null) {
            emitError(null, "Unable to sync pickup to server");
            return failure("No input pickup found in job " + getId());
        }

        try {
            InternalPickup.PendingStateChange change = pickup.peekPendingStateChange();
            // The loop ends because each pass removes the head from the in-memory queue, either
            // after a successful post or in the catch of dequeueChangeAndPersist.
            while (change != null) {
                syncPickupStateChange(pickup, change);
                modified = true;
                change = pickup.peekPendingStateChange();
            }
        } catch (HttpStatusException e) {
            return resultForException(pickup, e);
        } catch (Exception e) {
            privateLogger.error("Sync failed", e);
            return Result.retry();
        }
        finally {
            // The finally block runs before any return, so changes already sent are emitted even
            // when a later change fails or a retry is returned.
            if (modified) {
                emitPickup(pickup);
            }
            privateLogger.info("Done doing sync work for %s", getId());
        }
        return success(pickup);
    }
}
