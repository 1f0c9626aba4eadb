/*
 * Fetches the place where a pickup was created and, when the fetch succeeds, stores both the place
 * and the pickup locally, then emits the pickup. buildRequest packs the pickup into a one-time
 * work request that is tagged and requires a network connection. WorkManager later runs doWork,
 * which rebuilds the pickup from the input data, requests the place by its UUID, and maps each
 * outcome to a result. Exceptions go through the overridden resultForException: a 404 is reported
 * as an unknown place, and every other status falls back to the base class.
 */
package com.ralrelix.internal.orders;

import android.content.Context;

import androidx.work.ListenableWorker.Result;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;
import androidx.work.Constraints;

import network.JsonWorker;
import network.UrlBuilder;
import network.UrlBuilderImpl;
import network.JsonClient;

import java.io.IOException;

import pickups.PickupPlaceRepository;
import pickups.PickupRepository;

import strings.Strings;

import logging.Logger;

import com.ralrelix.sdk.http.HttpStatusException;
import com.ralrelix.sdk.server.ServerException;

import sdk.ServiceLocator;

/**
 * Worker which fetches information about the place at which a Pickup has been created.
 */
public class FetchPickupPlaceWorker extends AbstractPickupWorker {

    /**
     * Tag attached to each request built by buildRequest, so this work can be looked up by tag.
     */
    public static String WORKER_TAG = "FETCH_PLACE";
    private static final Logger privateLogger = new Logger(FetchPickupPlaceWorker.class.getName());
    private final PickupPlaceRepository pickupPlaceRepository;
    private final PickupRepository pickupRepository;
    private final UrlBuilder urlBuilder;
    private final JsonWorker getWorker;

    public FetchPickupPlaceWorker(Context context, WorkerParameters params) {
        super(context, params);


        // The base constructor has already initialized the SDK, so ServiceLocator is ready to
        // supply these dependencies.
        JsonClient jsonClient = ServiceLocator.getInstance().networkServices.getJsonClient();

		getWorker = new JsonWorker(jsonClient);

        pickupPlaceRepository = ServiceLocator.getInstance().getPickupServices().c();
        pickupRepository = ServiceLocator.getInstance().getPickupServices().d();
        urlBuilder = ServiceLocator.getInstance().urlBuilder;
    }

    public static WorkRequest buildRequest(InternalPickup pickup) {
        // Only run when a network connection is available
        NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;
        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        // CONNECTED makes WorkManager hold the work until a network connection is available.
        requiredNetworkType = NetworkType.CONNECTED;

        Constraints constraints = constraintsBuilder
                .setRequiredNetworkType(requiredNetworkType)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FetchPickupPlaceWorker.class)
                .setInputData(pickup.asData())
                .addTag(WORKER_TAG)
                .setConstraints(constraints)
                .build();

        return request;
    }

    @Override
    public Result doWork() {
		privateLogger.getClass();

        Result result;
        InternalPickup pickup = InternalPickup.fromData(getInputData());

        // Missing or unreadable input emits an error with no pickup and fails permanently, without
        // a retry.
        if (pickup == null) {
            emitError(null, "Unable to fetch place for pickup");
            return failure(Strings.newBuilder("No input pickup found in job ").append(getId()).toString());
        }

        try {
            String url = ((UrlBuilderImpl) this.urlBuilder).build(new String[]{"v1/pickups/places", pickup.getPlaceUuid()});
            PickupPlace pickupPlace = (PickupPlace) getWorker.get(PickupPlace.class, url, null);

            // A null body is treated as an invalid response: it fails and is not retried.
            if (pickupPlace == null) {
                emitError(pickup, "Unable to fetch place for pickup");
                result = failure("Received invalid response for pickup place");
            } else {
                // The place is saved first, then the pickup, and only after both saves is the
                // pickup emitted.
                pickupPlaceRepository.save(pickupPlace);
                pickupRepository.save(pickup);
                emitPickup(pickup);
                result = success(pickup);
            }
        } catch (ServerException e) {
            // The ServerException's code and body are turned into an HttpStatusException so that
            // it goes through the same status mapping as direct HTTP errors.
            result = resultForException(pickup, new HttpStatusException(e.code, e.body));
        } catch (HttpStatusException e) {
            result = resultForException(pickup, e);
        } catch (IOException e) {
            // I/O failures go to the base handler, which always retries.
            result = resultForException(pickup, e);
        }

		privateLogger.getClass();

        return result;
    }

    /**
     * Overrides the common exception handling so that a request for an unknown place is
     * reported as such.
     */
    @Override
    public Result resultForException(InternalPickup pickup, HttpStatusException e) {
        int code = e.statusCode;
        // For example, a placeUuid of "abc" emits "Pickup requested with invalid UUID: 'abc'" and
        // fails without a retry.
        if (code == 404) {
            String message = Strings.newBuilder("Pickup requested with invalid UUID: '").append(pickup.getPlaceUuid()).append("'").toString();
            emitError(pickup, message);
            return failure(Strings.newBuilder("Pickup Place not found: ").append(pickup.getPlaceUuid()).toString());
        } else {
            // Other statuses use the shared mapping: 502 retries, and 401 emits the generic error
            // and fails.
            return super.resultForException(pickup, e);
        }
    }
}
