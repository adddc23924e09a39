/*
 * Home screen of a delivery provider, showing a map that tracks the device's position and controls
 * to go online or offline and to accept jobs. Location fixes from LocationHelper, whether from a
 * one-off last-location read or a stream of updates, go into updateLocationMarker, which either
 * creates the vehicle marker or animates it to the new point while the camera follows. The online
 * and accept-job switches send the wanted state to the server, store the server's answer in the
 * activity's session, then redraw the switches from that session and start or stop the location
 * service to match. Shared state includes the map, which is set only once onMapReady runs, and the
 * canMoveCamera flag, which stops camera animations from overlapping.
 */
package com.renvirel.provider.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvirel.provider.AvailableDeliveryActivity;
import com.renvirel.provider.BaseActivity;
import com.renvirel.provider.HomeActivity;
import com.renvirel.provider.R;
import com.renvirel.provider.animation.LatLngInterpolator;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.LocationHelper;
import com.renvirel.provider.utils.Logger;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends HomeBaseFragment implements LocationHelper.LocationListener, com.google.android.gms.maps.OnMapReadyCallback, BaseActivity.OrderRefreshListener
{
    /**
     * Created in onActivityCreated, so it exists before onStart, onStop or a click on the target
     * button uses it.
     */
    public LocationHelper locationHelper;
    /**
     * Null until onMapReady; configureMap, fetchCurrentLocation, moveCamera and
     * updateLocationMarker all dereference it.
     */
    private com.google.android.gms.maps.GoogleMap googleMap;
    /**
     * Most recent fix, from either a streamed update or a last-location read; may be set to null
     * when no last location is known.
     */
    private Location lastLocation;
    private com.google.android.gms.maps.MapView mapView;
    private LatLng currentLatLng;
    /**
     * Created on the first location fix and then reused, so later fixes animate it instead of
     * adding another marker.
     */
    private com.google.android.gms.maps.model.Marker myLocationMarker;
    /**
     * Cleared while a camera animation runs and set back in that animation's finish or cancel
     * callback, so frames of the marker animation start at most one camera move at a time.
     */
    private boolean canMoveCamera = true;
    private ImageView targetLocationButton;
    /**
     * A click on either switch is not applied directly; it sends a request and the switches are
     * redrawn from the session when the answer arrives.
     */
    private SwitchCompat acceptJobSwitch, goOfflineSwitch;

    /**
     * Each streamed fix replaces the stored location and moves the marker; this path does not
     * clear the helper's locating flag.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        Logger.log("HOME_FRAGMENT", "GoogleClientLocationChanged");
        lastLocation = location;
        currentLatLng = new LatLng (location.getLatitude(), location.getLongitude());
        updateLocationMarker(currentLatLng);
    }

    /**
     * Called once the location client connects: the helper is told first, so the last-location
     * read below can run against a connected client.
     */
    @Override
    public void onConnected(Bundle bundle)
    {
        Logger.log("HOME_FRAGMENT", "GoogleClientConnected");
        locationHelper.onClientConnected();
        fetchCurrentLocation();
        // The location service follows the session's online state after the location fetch has
        // been started.
        updateLocationService();
    }

    /**
     * Only logged; no state is reset here.
     */
    @Override
    public void onConnectionSuspended(int i)
    {
        Logger.log("HOME_FRAGMENT", "GoogleClientSuspended");
    }

    // Bearing in degrees from previousLocation to newLocation, worked out per quadrant
    private float computeBearing (LatLng previousLocation, LatLng newLocation)
    {
        // When latitude does not change, lonDelta / latDelta divides by zero. A change only in longitude
        // gives atan(Infinity) = 90, so (0,0) to (0,1) gives 90 and (0,0) to (0,-1) gives 270.
        // Identical points give 0/0 = NaN.
        double latDelta = Math.abs (previousLocation.latitude - newLocation.latitude);
        double lonDelta= Math.abs (previousLocation.longitude - newLocation.longitude);

        // Each branch picks a quadrant from the direction of the change in latitude and longitude. From (0,0): to
        // (1,1) gives atan(1) = 45; to (-1,1) gives 90 - 45 + 90 = 135; to (-1,-1) gives 45 + 180
        // = 225; to (1,-1) gives 90 - 45 + 270 = 315.
        if(previousLocation.latitude < newLocation.latitude && previousLocation.longitude < newLocation.longitude)
            return (float) (Math.toDegrees(Math.atan(lonDelta / latDelta)));
        if(previousLocation.latitude >= newLocation.latitude && previousLocation.longitude < newLocation.longitude)
            return (float) ((90 - Math.toDegrees(Math.atan(lonDelta / latDelta))) + 90);
        if(previousLocation.latitude >= newLocation.latitude && previousLocation.longitude >= newLocation.longitude)
            return (float) (Math.toDegrees(Math.atan(lonDelta / latDelta)) + 180);
        if(previousLocation.latitude < newLocation.latitude && previousLocation.longitude >= newLocation.longitude)
            return (float) ((90 - Math.toDegrees(Math.atan(lonDelta / latDelta))) + 270);
        return -1;
    }

    /**
     * Straight-line distance in metres between two points, via
     * android.location.Location.distanceTo; the provider names given to the two Location objects
     * do not affect the result.
     */
    private float computeDistance (LatLng previousLocation, LatLng newLocation)
    {
        Location locationA = new Location("start");
        locationA.setLatitude(previousLocation.latitude);
        locationA.setLongitude(previousLocation.longitude);
        Location locationB = new Location("end");
        locationB.setLatitude(newLocation.latitude);
        locationB.setLongitude(newLocation.longitude);
        return locationA.distanceTo(locationB);
    }

    /**
     * Slides the marker from its current position to newPosition over a fixed time, asking the
     * interpolator for the point at each animated fraction. Does nothing when the marker has not
     * been created yet.
     */
    private void animateMarker(final com.google.android.gms.maps.model.Marker marker, final LatLng newPosition,
    final LatLngInterpolator latLngInterpolator)
    {
        if(marker == null) return;

        // Matches the camera animation length in moveCamera, so a camera pan started in the first
        // frame ends about when the marker arrives.
        final long animationDuration = 3000;
        final LatLng startLatLng = marker.getPosition();
        final LatLng endLatLng = new LatLng(newPosition.latitude, newPosition.longitude);
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);

        valueAnimator.setDuration(animationDuration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                try
                {
                    // Linear interpolator, so the fraction grows evenly from 0 to 1 across the
                    // duration; at 0.5 the marker sits halfway between start and end.
                    float v = animator.getAnimatedFraction();
                    LatLng currentPosition = latLngInterpolator.interpolate(v,
                            startLatLng, endLatLng);
                    marker.setPosition(currentPosition);
                    marker.setAnchor(0.5f, 0.5f);

                    // Bearing and distance use the fixed start and end points, so every frame gets
                    // the same values; only the camera target changes as the marker moves.
                    float bearing = computeBearing(startLatLng, new LatLng(newPosition.latitude, newPosition.longitude));
                    // Start and end being the same point gives NaN, which is turned into a
                    // north-facing bearing of 0.
                    if(Float.isNaN(bearing))
                        bearing = 0f;

                    float distance = computeDistance(startLatLng, endLatLng);

                    // Small moves do not pan the camera: a 3 m shift leaves the view still, while
                    // a 20 m shift starts a camera move if no other camera animation is running.
                    if(distance > 5f)
                        moveCamera(bearing, currentPosition);
                }
                catch (Exception ex){
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
            }
        });
        valueAnimator.start();
    }

    /**
     * Keeps the map for later use; until this runs, any location result that reaches the map calls
     * would meet a null googleMap.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap)
    {
        this.googleMap = googleMap;
        configureMap();
    }

    private void configureMap()
    {
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setMapType(1);
    }

    /**
     * Reads the last known location once and, when there is one, snaps the camera to it at zoom 17
     * without animation before placing the marker. The helper's locating flag is cleared whether
     * or not a location came back, which lets the target button start another request.
     */
    public void fetchCurrentLocation()
    {
        locationHelper.getLastLocation(activity, new com.google.android.gms.tasks.OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location)
            {
                lastLocation = location;
                if(lastLocation != null)
                {
                    currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    CameraPosition.Builder position = new CameraPosition.Builder();
                    position.target(currentLatLng);
                    position.zoom(17f);
                    CameraPosition cameraPosition = position.build();
                    // Uses an instant moveCamera rather than animateCamera, so nothing is pending
                    // on canMoveCamera at this point.
                    googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));

                    // The flag is false only while updateLocationMarker runs on this thread, and
                    // is set back to true straight after.
                    canMoveCamera = false;
                    updateLocationMarker(currentLatLng);
                    canMoveCamera = true;
                }
                locationHelper.setLocating(false);
            }
        });
    }

    /**
     * Starts a 3000 ms camera animation to latLng with the given bearing at zoom 17, keeping the
     * current tilt via the builder copied from the present camera position. Calls made while a
     * previous animation is still running are dropped, not queued.
     */
    private void moveCamera(float bearing, LatLng latLng)
    {
        if(canMoveCamera)
        {
            canMoveCamera = false;
            CameraPosition.Builder position = CameraPosition.builder(googleMap.getCameraPosition());
            position.bearing(bearing);
            position.target(latLng);
            position.zoom(17);
            CameraPosition cameraPosition = position.build();
            // Both callbacks set the flag back; without the onCancel path, an animation
            // interrupted by another camera change would leave the camera frozen for good.
            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, new com.google.android.gms.maps.GoogleMap.CancelableCallback()
            {
                @Override
                public void onCancel()
                {
                    canMoveCamera = true;
                    Logger.log("CAMERA", "cancelling camera");
                }

                @Override
                public void onFinish()
                {
                    canMoveCamera = true;
                    Logger.log("CAMERA", "FINISH");
                }
            });
        }
    }

    /**
     * First call creates the marker, anchors it at its centre and asks apiHelper to load the
     * vehicle image into it; every later call animates the existing marker to latLng with a linear
     * interpolator.
     */
    private void updateLocationMarker(LatLng latLng)
    {
        if(myLocationMarker == null)
        {
            com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
            options.position(latLng);
            options.title(activity.getResources().getString(R.string.text_my_location));
            myLocationMarker = googleMap.addMarker(options);
            myLocationMarker.setAnchor(0.5f, 0.5f);
            activity.apiHelper.loadVehiclePin(activity, myLocationMarker);
        }
        else
            animateMarker(myLocationMarker, latLng, new LatLngInterpolator.LinearLatLngInterpolator());
    }

    /**
     * Only finds the views here; listeners, the map and the location helper are set up in
     * onActivityCreated, once the activity is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mapView = view.findViewById(R.id.homeMapView);
        targetLocationButton = view.findViewById(R.id.ivTargetLocation);
        availableDeliveriesText = view.findViewById(R.id.tvAvailableDelivers);
        acceptJobSwitch = view.findViewById(R.id.switchAcceptJob);
        goOfflineSwitch = view.findViewById(R.id.switchGoOffline);
        onlineStatusText = view.findViewById(R.id.tvOnlineStatus);
        availableDeliveryLayout = view.findViewById(R.id.llAvailableDelivery);
        offlineView = view.findViewById(R.id.tvOfflineView);
        notApprovedLayout = view.findViewById(R.id.llNotApproved);

        return view;
    }

    private void setupLocationHelper()
    {
        locationHelper = new LocationHelper(activity);
        locationHelper.setLocationListener(this);
    }

    /**
     * Order matters: the location helper must exist before onStart asks for permission or starts
     * updates, and mapView.onCreate must run before getMapAsync.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setupLocationHelper();
        activity.setToolbarTitle(getString(R.string.app_name));
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        goOfflineSwitch.setOnClickListener(this);
        acceptJobSwitch.setOnClickListener(this);
        targetLocationButton.setOnClickListener(this);
        availableDeliveryLayout.setOnClickListener(this);
        // Applies approval state last, after all views are found, since it sets visibility and
        // enabled state on them.
        updateApprovalState();
    }

    /**
     * Runs on every start, so location updates resume each time the fragment becomes visible again
     * once permission is held.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        requestLocationPermission();
    }

    /**
     * MapView needs each lifecycle event forwarded by hand; destroy, pause and save state are
     * forwarded before the fragment's own handling, resume after it.
     */
    @Override
    public void onDestroy()
    {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        mapView.onPause();
        // The activity's refresh callbacks reach this fragment only between onResume and onPause.
        activity.setOrderRefreshListener(null);
        super.onPause();
    }
    
    /**
     * Pairs with onStart: updates stopped here are restarted there.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        locationHelper.stopLocationUpdates();
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult)
    {
        Logger.log("HOME_FRAGMENT", "GoogleClientConnected");
    }

    /**
     * Refreshes the available delivery count on every resume, so the number is current after
     * returning from the deliveries screen.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        mapView.onResume();
        activity.setOrderRefreshListener(this);
        loadAvailableDeliveryCount();
    }

    /**
     * Asks for both location permissions only when neither is granted; otherwise streamed updates
     * start at once.
     */
    private void requestLocationPermission()
    {
        if(android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                    2);
        }
        else
        {
            locationHelper.startLocationUpdates();
        }
    }

    /**
     * Lets the MapView store its own state in the same bundle it later reads in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Online state decides whether the accept-job switch can be used and whether the offline
     * banner shows; the accept-job switch's checked state always comes from the session, even when
     * it is disabled.
     */
    private void updateOnlineStatusViews(boolean isOnline)
    {
        if(isOnline)
        {
            goOfflineSwitch.setEnabled(true);
            goOfflineSwitch.setChecked(true);
            onlineStatusText.setText(activity.getResources().getString(R.string.text_go_offline));
            acceptJobSwitch.setEnabled(true);
            offlineView.setVisibility(View.GONE);
        }
        else
        {
            goOfflineSwitch.setEnabled(true);
            goOfflineSwitch.setChecked(false);
            onlineStatusText.setText(activity.getResources().getString(R.string.text_go_online));
            acceptJobSwitch.setEnabled(false);
            offlineView.setVisibility(View.VISIBLE);
        }
        // SwitchCompat flips itself on click, so resetting from the session here puts it back when
        // the server refused or the request failed.
        acceptJobSwitch.setChecked(activity.session.isActiveForJob());
    }

    /**
     * Clicks from both switches, the target button and the deliveries row all arrive here,
     * dispatched by view id.
     */
    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.switchAcceptJob: toggleAcceptJob();break;
            case R.id.switchGoOffline: toggleGoOffline();break;
            case R.id.ivTargetLocation:
                // The locating flag stops repeated taps from starting overlapping requests; it is
                // cleared in fetchCurrentLocation's success callback.
                if(!locationHelper.isLocating())
                {
                    locationHelper.setLocating(true);
                    // Whether the request succeeds or fails, the last known location is then read,
                    // so the camera recentres on whatever fix is available.
                    locationHelper.requestLocation(activity, 32, new com.google.android.gms.tasks.OnSuccessListener() {
                        @Override
                        public void onSuccess(Object object)
                        {
                            fetchCurrentLocation();
                        }
                    }, new LocationHelper.LocationFailureCallback() {
                        @Override
                        public void onFailure()
                        {
                            fetchCurrentLocation();
                        }
                    });
                }
                break;
            case R.id.llAvailableDelivery:openAvailableDelivery();break;
        }
    }

    /**
     * Keeps the current online state and asks for the opposite of the current accept-job state.
     */
    private void toggleAcceptJob()
    {
        boolean isActiveForJob = activity.session.isActiveForJob();
        sendOnlineStatus(activity.session.isOnline(), !isActiveForJob);
    }

    /**
     * Flips the online state and always asks for accept-job to be off, whether going online or
     * offline.
     */
    private void toggleGoOffline()
    {
        boolean isOnline = activity.session.isOnline();
        sendOnlineStatus(!isOnline, false);
    }

    /**
     * The session is changed only from the server's reply, never from the requested values; a
     * failed JSON put is logged and the request is still sent.
     */
    private void sendOnlineStatus(boolean isOnline, boolean isActiveForJob)
    {
        AppUtils.showProgressDialog(activity, false);
        JSONObject jsonObjectRequest = new JSONObject();
        try
        {
            jsonObjectRequest.put("provider_id", activity.session.getProviderId());
            jsonObjectRequest.put("server_token", activity.session.getServerToken());
            jsonObjectRequest.put("is_online", isOnline);
            jsonObjectRequest.put("is_active_for_job", isActiveForJob);
        }
        catch(JSONException e)
        {
            Logger.logError("HOME_FRAGMENT", e);
        }

        ApiClient.getClient().create(ApiInterface.class)
                 .changeProviderOnlineStatus(ApiClient.toRequestBody(jsonObjectRequest))
                 .enqueue(new Callback<IsSuccessResponse>() {
                     @Override
                     public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response)
                     {
                         // Switches and location service follow the server's returned flags, which
                         // may differ from what was sent.
                         if(activity.apiHelper.checkResponse(response))
                         {
                             if(response.body().isSuccess())
                             {
                                 activity.session.setOnline(response.body().isOnline());
                                 activity.session.setActiveForJob(response.body().isActiveForJob());

                                 updateOnlineStatusViews(activity.session.isOnline());
                                 updateLocationService();
                             }
                             else
                             {
                                 // On a refused change the session is untouched, so redrawing from
                                 // it restores the switches to their previous state.
                                 updateOnlineStatusViews(activity.session.isOnline());
                                 AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                             }
                             AppUtils.hideProgressDialog();
                         }
                     }

                     // A failed call leaves the session as it was and only resets the switches.
                     @Override
                     public void onFailure(Call<IsSuccessResponse> call, Throwable t)
                     {
                         AppUtils.hideProgressDialog();
                         Logger.logError("HOME_FRAGMENT", t);
                         updateOnlineStatusViews(activity.session.isOnline());
                     }
                 });
    }

    /**
     * Opens the deliveries list with a slide-in from the right.
     */
    private void openAvailableDelivery()
    {
        startActivity(new Intent(activity, AvailableDeliveryActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public CustomFontTextView availableDeliveriesText;
    public CustomFontTextView offlineView;
    private CustomFontTextView onlineStatusText;
    private LinearLayout availableDeliveryLayout;
    private LinearLayout notApprovedLayout;

    /**
     * Called by the activity while this fragment is resumed: it reinitialises the activity's views
     * and reloads the available count.
     */
    @Override
    public void onOrderRefresh()
    {
        activity.initViews();
        loadAvailableDeliveryCount();
    }

    /**
     * Fetches the number of available delivery requests, stores it on the activity's current order
     * and shows it in the count text; failures are only logged.
     */
    private void loadAvailableDeliveryCount()
    {
        JSONObject jsonObjectRequest = new JSONObject();
        try
        {
            jsonObjectRequest.put("provider_id", activity.session.getProviderId());
            jsonObjectRequest.put("server_token", activity.session.getServerToken());
        }
        catch(JSONException e)
        {
            Logger.logError("HOME_FRAGMENT", e);
        }

        ApiClient.getClient().create(ApiInterface.class)
                 .getRequestCount(ApiClient.toRequestBody(jsonObjectRequest))
                 .enqueue(new Callback<IsSuccessResponse>() {
                     @Override
                     public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response)
                     {
                         if(activity.apiHelper.checkResponse(response))
                         {
                             AppUtils.hideProgressDialog();
                             if(response.body().isSuccess())
                             {
                                 // The text shows the stored count read back from currentOrder,
                                 // not the raw response value.
                                 activity.currentOrder.setAvailableOrders(response.body().getRequestCount());
                                 availableDeliveriesText.setText(String.valueOf(activity.currentOrder.getAvailableOrders()));
                             }
                             else
                                 AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                         }
                     }

                     @Override
                     public void onFailure(Call<IsSuccessResponse> call, Throwable t)
                     {
                         Logger.logError(HomeActivity.class.getName(), t);
                     }
                 });
    }

    private void updateLocationService()
    {
        // An online provider's location is uploaded; anyone else's is not.
        if(activity.session.isOnline())
            activity.startLocationService();
        else
            activity.stopLocationService();
    }

    /**
     * An unapproved provider sees the not-approved panel, cannot use either switch or open
     * deliveries, and is marked offline in the session; an approved one gets the normal
     * online-state views.
     */
    public void updateApprovalState()
    {
        if(activity.session.isApproved())
        {
            notApprovedLayout.setVisibility(View.GONE);
            updateOnlineStatusViews(activity.session.isOnline());
            availableDeliveryLayout.setClickable(true);
        }
        else
        {
            notApprovedLayout.setVisibility(View.VISIBLE);
            // The offline banner is hidden here even though the provider is offline, since the
            // not-approved panel takes its place.
            offlineView.setVisibility(View.GONE);
            goOfflineSwitch.setEnabled(false);
            acceptJobSwitch.setEnabled(false);
            availableDeliveryLayout.setClickable(false);
            // Only the local session changes; no request is sent to the server and the location
            // service is not touched here.
            activity.session.setOnline(false);
        }
    }
}
