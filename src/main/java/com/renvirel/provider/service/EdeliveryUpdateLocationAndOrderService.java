/*
 * A foreground Android service that, while the provider has a server token and is online, sends
 * the device's latest location to the server every 15 seconds. onCreate builds a LocationHelper
 * that reports back through this class's listener callbacks. onStartCommand handles the start and
 * stop actions, creates a handler on the main thread and connects the helper when a location
 * permission is granted. Once connected, onConnected records a first fix, starts location updates
 * and starts a single-thread scheduler whose ticks post messages to the handler, which either
 * stops the service or sends the update. currentLocation and previousLocation are shared by these
 * callbacks, the handler and the network callback; the bearing sent with each fix runs from
 * previousLocation to currentLocation.
 */
package com.renvirel.provider.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;

import com.renvirel.provider.HomeActivity;
import com.renvirel.provider.R;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.LocationHelper;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.utils.Preferences;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;

import com.google.android.gms.common.ConnectionResult;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class EdeliveryUpdateLocationAndOrderService extends Service implements LocationHelper.LocationListener {

    private Preferences preferences;
    private Handler handler;
    private ScheduledExecutorService scheduler;
    /**
     * Guards startScheduler and stopScheduler so at most one executor exists at a time; only
     * stopScheduler clears it.
     */
    private boolean scheduling;
    /**
     * currentLocation is the newest fix and stays null until the first fix arrives;
     * previousLocation is the last fix sent and is the starting point for the bearing.
     */
    private Location currentLocation, previousLocation;
    private LocationHelper locationHelper;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = Preferences.getInstance(this);
        createLocationHelper();
    }

    @Override
    public void onDestroy() {
        // locationHelper is always set in onCreate, so it is non-null here; stopScheduler can
        // block this call while it waits for the executor to end.
        locationHelper.disconnect();
        stopScheduler();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system can restart the service with a null intent, so both the
        // null check and the empty-action check fall through to the setup below.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (intent.getAction().equals("edelivery.provider.startforeground")) {
                Logger.log("LocationAndOrderService", "Received Start Foreground Intent");
                startForeground(2568, buildNotification(getResources().getString(R.string.app_name)));
            } else if (intent.getAction().equals("edelivery.provider.stopforeground")) {
                Logger.log("LocationAndOrderService", "Received Stop Foreground Intent");
                stopForeground(true);
                stopSelf();
            }
        }
        // Each start command replaces the handler; the scheduler's runnable reads the field on
        // every tick, so later ticks go to the newest handler.
        createUpdateHandler();
        requestLocationUpdates();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again.
        return START_STICKY;
    }

    private Notification buildNotification(String contentTitle) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is needed on Android O and later and must use the same id passed to
        // setChannelId below; creating a channel that already exists has no effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("channel_01", name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        Intent notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);

        // Building the parent stack gives the tapped notification a back stack leading out of
        // HomeActivity instead of a lone activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // The exit action sends the stop action back to this service, where onStartCommand ends
        // the foreground state and stops the service.
        Intent stopIntent = new Intent(this, EdeliveryUpdateLocationAndOrderService.class);
        stopIntent.setAction("edelivery.provider.stopforeground");
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        Notification.Builder builder = new Notification.Builder(EdeliveryUpdateLocationAndOrderService.this);
        builder.setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), getNotificationIcon()))
                .setContentTitle(contentTitle)
                .setContentText(getResources().getString(R.string.msg_service))
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("channel_01");
        }
        builder.setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.addAction(R.drawable.ic_cross, getResources().getString(R.string.text_exit).toUpperCase(), stopPendingIntent);
        }

        return builder.build();
    }

    /**
     * set copies the fields of location into the held object, so previousLocation is reused after
     * its first creation.
     */
    private void updatePreviousLocation(Location location) {
        if (previousLocation == null) {
            previousLocation = new Location("lastLocation");
        }
        previousLocation.set(location);
    }

    private void requestLocationUpdates() {
        // Either permission is enough; without both, the helper never connects, onConnected never
        // runs and no scheduler starts, so nothing is sent.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationHelper.connect();
        }
    }

    private int getNotificationIcon() {
        // The same resource id also serves as the large icon, decoded in buildNotification.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_stat_provider : R.mipmap.ic_launcher;
    }

    private void createLocationHelper() {
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationListener(this);
    }

    private void createUpdateHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every tick checks the session first: an empty token or offline state stops the
                // service, and onDestroy then stops the scheduler. Otherwise the tick is silently
                // skipped when there is no fix yet or no internet connection.
                if (TextUtils.isEmpty(preferences.getServerToken()) || !preferences.isOnline()) {
                    stopForeground(true);
                    stopSelf();
                } else {
                    if (currentLocation != null && AppUtils.isInternetConnected(EdeliveryUpdateLocationAndOrderService.this)) {
                        sendLocationUpdate();
                    }
                }
            }
        };
    }

    private void sendLocationUpdate() {
        if (currentLocation != null) {
            Logger.log("UPDATE_LOCATION", currentLocation.getLatitude() + " " + currentLocation.getLongitude() + " " + currentLocation.getBearing());
            JSONObject jsonObject = new JSONObject();
            try {
                // If put throws, the request still goes out with only the fields put before the
                // failure.
                jsonObject.put("server_token", preferences.getServerToken());
                jsonObject.put("provider_id", preferences.getProviderId());
                jsonObject.put("longitude", currentLocation.getLongitude());
                jsonObject.put("latitude", currentLocation.getLatitude());
                // On the first send previousLocation is null, so the bearing is 0.
                jsonObject.put("bearing", calculateBearing(previousLocation, currentLocation));
            } catch (JSONException e) {
                Logger.logError("LocationAndOrderService", e);
            }
            // Recording the fix before the request means the next bearing starts from this fix
            // even if the request fails.
            updatePreviousLocation(currentLocation);
            // onLocationChanged replaces the currentLocation reference rather than changing the
            // object, so this keeps the exact fix being sent.
            final Location sentLocation = currentLocation;
            ApiClient.getClient().create(ApiInterface.class).updateProviderLocation(ApiClient.toRequestBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            // currentLocation may have changed since the send, so the fix that
                            // was sent is recorded, not a newer one.
                            updatePreviousLocation(sentLocation);
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable e) {
                            // Failures are only logged; there is no retry, and the next tick sends
                            // whatever fix is newest by then.
                            Logger.logError("LocationAndOrderService", e);
                        }
                    });
        }
    }

    /**
     * bearingTo gives degrees east of true north, in the range -180 to 180. For example, a current
     * fix due east of the previous one gives about 90, and one due south gives about 180 or -180.
     * Returning 0 for a missing fix looks the same as heading due north.
     */
    public float calculateBearing(Location previousLocation, Location currentLocation) {
        if (previousLocation != null && currentLocation != null) {
            float bearing = previousLocation.bearingTo(currentLocation);
            Logger.log("BEARING", String.valueOf(bearing));
            return previousLocation.bearingTo(currentLocation);
        } else {
            return 0;
        }
    }

    public void startScheduler() {
        if (!scheduling) {
            // Posts a message to the handler, which sends the location update on the main thread
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    handler.sendMessage(msg);
                }
            };
            // The initial delay of 0 makes the first tick fire at once; after that, each tick
            // starts 15 seconds after the previous one ends.
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(runnable, 0, 15L, TimeUnit.SECONDS);
            Logger.log("LocationAndOrderService", "Schedule Start");
            scheduling = true;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The new fix is only stored here; it is sent on the next scheduler tick.
        currentLocation = location;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.log("LocationAndOrderService", "GoogleClientConnected");
        locationHelper.getLastLocation(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // If no last location is known, location may be null; ticks are then skipped until
                // an update arrives.
                currentLocation = location;
            }
        });
        locationHelper.startLocationUpdates();
        // Because of the scheduling flag, a repeated onConnected does not start a second executor.
        startScheduler();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension is only logged; the scheduler keeps running and keeps sending the last fix it
        // has.
        Logger.log("LocationAndOrderService", "GoogleClientConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.log("LocationAndOrderService", "GoogleClientConnectionFailed");
    }

    /**
     * This waits up to 60 seconds after shutdown, then up to another 60 after shutdownNow, so it
     * can block the calling thread for up to two minutes.
     */
    public void stopScheduler() {
        if (scheduling) {
            Logger.log("LocationAndOrderService", "Schedule Stop");
            scheduler.shutdown(); // Disable new tasks from being submitted
            try {
                // Wait a while for existing tasks to terminate
                if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow(); // Cancel currently executing tasks
                    // Wait a while for tasks to respond to being cancelled
                    if (!scheduler.awaitTermination(60, TimeUnit.SECONDS))
                        Logger.log("LocationAndOrderService", "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                // (Re-)Cancel if current thread also interrupted
                Logger.logError("LocationAndOrderService", ie);
                scheduler.shutdownNow();
                // Restoring the interrupt flag lets code further up the calling thread see that
                // the wait was interrupted.
                Thread.currentThread().interrupt();
            }
            // The flag is cleared even if the pool did not terminate, so a later startScheduler
            // creates a fresh executor.
            scheduling = false;
        }
    }

}
