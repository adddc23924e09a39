/*
 * Builds one GoogleApiClient carrying the location and sign-in APIs. It also builds a fused
 * location client, a high-accuracy request and a callback that forwards fixes. The client's
 * connection events pass straight to the LocationListener, and fixes reach it through the callback
 * on the main thread. A call to startLocationUpdates before the client connects only records the
 * wish and starts connecting. The updates begin when a caller later invokes onClientConnected,
 * because onConnected only forwards the event. getLastLocation and requestLocation run as Play
 * services tasks and report to the listeners passed to them.
 */
package com.renvirel.provider.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Wraps the Play services client: connects it, reports its connection and location fixes to one
 * LocationListener, and carries the Google sign-in API for the login screen.
 */
public class LocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "LocationHelper";
    /**
     * Preferred gap between fixes, in milliseconds; the 5000 below is the shortest gap accepted
     * when fixes arrive sooner because of other apps' requests.
     */
    private static final long UPDATE_INTERVAL = 10000;
    private static final long FASTEST_UPDATE_INTERVAL = 5000;

    /**
     * Public so the sign-in flow can use the same client, which also carries the Google sign-in
     * API.
     */
    public GoogleApiClient googleApiClient;
    private final FusedLocationProviderClient fusedLocationClient;
    private final LocationRequest locationRequest;
    private final LocationCallback locationCallback;
    /**
     * One listener at a time; setting another replaces it, and events that arrive with none set
     * are dropped.
     */
    private LocationListener locationListener;
    /** Updates asked for before the client connected, started by onClientConnected. */
    private boolean updatesRequested;
    private boolean locating;

    public LocationHelper(Context context) {
        // The sign-in options ask for the account's email on top of the default sign-in.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        locationRequest = LocationRequest.create()
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_UPDATE_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Created once, so removeLocationUpdates gets the same callback object that was
        // registered.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                // Only the newest fix of a batch is passed on.
                if (result != null && result.getLastLocation() != null && locationListener != null) {
                    locationListener.onLocationChanged(result.getLastLocation());
                }
            }
        };
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    public void connect() {
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    /** Stops the location updates and disconnects the client. */
    public void disconnect() {
        // Removes the callback first, which also drops a pending request, and then disconnects.
        stopLocationUpdates();
        googleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (locationListener != null) {
            locationListener.onConnected(bundle);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (locationListener != null) {
            locationListener.onConnectionSuspended(cause);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (locationListener != null) {
            locationListener.onConnectionFailed(connectionResult);
        }
    }

    /** Starts the updates that were asked for before the client connected. */
    public void onClientConnected() {
        if (updatesRequested) {
            startLocationUpdates();
        }
    }

    /** Sends fixes to onLocationChanged; connects the client first when it is not connected. */
    public void startLocationUpdates() {
        // isConnected is also false while the client is still connecting, so a call then sets the
        // flag again and calls connect again.
        if (!googleApiClient.isConnected()) {
            updatesRequested = true;
            connect();
            return;
        }
        updatesRequested = false;
        try {
            // The main looper makes onLocationResult run on the main thread.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            Logger.logError(TAG, e);
        }
    }

    public void stopLocationUpdates() {
        updatesRequested = false;
        // Clearing the flag stops a later onClientConnected from restarting the updates.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /** The last known fix, or null when there is none or no permission. */
    public void getLastLocation(Context context, final OnSuccessListener<Location> listener) {
        try {
            // A successful task can still deliver null when the device has no fix. The failure
            // path also reports null, so the listener is called once either way.
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(listener)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Logger.logError(TAG, e);
                            listener.onSuccess(null);
                        }
                    });
        } catch (SecurityException e) {
            // Thrown without location permission; reported as null, like a failed task.
            Logger.logError(TAG, e);
            listener.onSuccess(null);
        }
    }

    /**
     * Checks that the device's location settings allow high-accuracy fixes. On success the
     * success listener runs. Otherwise, when the user can fix the settings, the system dialog is
     * started with the request code, and the failure callback runs.
     */
    public void requestLocation(final Activity activity, final int requestCode,
                                OnSuccessListener<? super LocationSettingsResponse> successListener,
                                final LocationFailureCallback failureCallback) {
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build();
        // The listeners are tied to the activity, so they are removed when it stops and results
        // that come later are not delivered.
        LocationServices.getSettingsClient(activity).checkLocationSettings(request)
                .addOnSuccessListener(activity, successListener)
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof ResolvableApiException) {
                            // The dialog's outcome comes back to the activity's onActivityResult
                            // with requestCode.
                            try {
                                ((ResolvableApiException) e).startResolutionForResult(activity, requestCode);
                            } catch (IntentSender.SendIntentException sendException) {
                                Logger.logError(TAG, sendException);
                            }
                        }
                        // Runs for every failure, including after the dialog has been started.
                        failureCallback.onFailure();
                    }
                });
    }

    public boolean isLocating() {
        return locating;
    }

    public void setLocating(boolean locating) {
        this.locating = locating;
    }

    /** Called when the location settings check fails. */
    public interface LocationFailureCallback {
        void onFailure();
    }

    /** The client's connection events and the location fixes. */
    public interface LocationListener extends GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        void onLocationChanged(Location location);
    }
}
