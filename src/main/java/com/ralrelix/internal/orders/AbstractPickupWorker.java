/*
 * Base for WorkManager workers that process pickups. The constructor initializes the SDK and takes
 * the shared CentralPickupManager from the pickup-services container, creating it there on first
 * use. Subclasses report outcomes with emitPickup or emitError, both of which hand the pickup to
 * PickupEmitter along with the manager's context. They turn exceptions into WorkManager results:
 * 5xx HTTP statuses and IOExceptions become Retry, while any other HTTP status emits an error and
 * becomes Failure.
 */
package com.ralrelix.internal.orders;

import android.content.Context;

import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.Data;

import com.ralrelix.proguard.Keep;
import com.ralrelix.sdk.http.HttpStatusException;

import java.io.IOException;

import pickupstatus.PickupEmitter;

import sdk.SdkInitializer;
import sdk.ServiceLocator;

import strings.Strings;

import pickups.CentralPickupManager;

import logging.Logger;

/**
 * Base class for pickup workers providing common result and error handling.
 */
abstract class AbstractPickupWorker extends Worker implements Keep {

    private static final Logger privateLogger = new Logger(AbstractPickupWorker.class.getName());

    public CentralPickupManager centralPickupManager;
    public AbstractPickupWorker(Context context, WorkerParameters params) {
        super(context, params);
        // ServiceLocator is used on the next line, so the SDK has to be initialized before it.
        SdkInitializer.initialize(context);
        android.support.v4.media.b_2 container = ServiceLocator.getInstance().getPickupServices();
        // The manager is created lazily and stored back in the container, so later workers reuse
        // the same instance.
        if ((CentralPickupManager) container.h == null) {
            container.h = new CentralPickupManager((Context) container.b, container);
        }
        centralPickupManager = (CentralPickupManager) container.h;
    }

    public void emitError(InternalPickup pickup, String errorMessage) {
        PickupEmitter.emit(centralPickupManager.context, pickup, errorMessage);
    }

    public void emitPickup(InternalPickup pickup) {
        // A null message marks this emission as a normal update rather than an error.
        PickupEmitter.emit(centralPickupManager.context, pickup, null);
    }

    public Result failure(String message) {
		privateLogger.getClass();
        return new Result.Failure();
    }

    public Result retry(String message) {
		privateLogger.getClass();
        return new Result.Retry();
    }

    public Result resultForException(InternalPickup pickup, HttpStatusException e) {
        int code = e.statusCode;
        String message = Strings.newBuilder("received HTTP ").append(code).toString();
        // The range 500–599 is retried. For example, 503 retries silently, while 404 or 400 emit
        // an error and fail for good.
        if (code >= 500 && code < 600) {
            //  Server errors are retried
            return retry(message);
        } else {
            emitError(pickup, "Failed to communicate with server");
            return failure(message);
        }
    }

    public Result resultForException(InternalPickup pickup, IOException e) {
		privateLogger.getClass();
        String message = "Error persisting Pickup " + pickup.getPickupUuid();
        // I/O errors are always retried and emit no error to listeners.
        return retry(message);
    }

    public Result success(InternalPickup pickup) {
		privateLogger.getClass();
        // A successful result carries no output data.
        return new Result.Success(Data.EMPTY);
    }

}
