/*
 * Drives HomeActivity under Robolectric against StubServer to check the home switches, the
 * available-delivery count, the not-approved banner, the location upload and the new-order dialog.
 * The static helpers api, auth and requestCount call the same server through ApiClient with the
 * session's provider id and token, so tests can read server state directly; serverProvider logs in
 * afresh instead. StubServer's placeOrder, cancelOrder and approveProvider change that state,
 * deliverPushes hands the resulting pushes to the app, and the tests then poll with waitFor.
 * Private HomeFragment fields are read by reflection once the map shows the courier's marker.
 */
package com.renvirel.provider;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renvirel.provider.component.DeliveryRequestDialog;
import com.renvirel.provider.fragments.HomeFragment;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.service.EdeliveryUpdateLocationAndOrderService;
import com.renvirel.provider.utils.Preferences;
import com.renvirel.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: the switches, the available count, the not-approved banner, the location upload and the new-order popup. */
public class HomeJobsTest extends AppTestCase {
    /**
     * Passed to StubServer.placeOrder as its first and second arguments for every order placed
     * here.
     */
    static final String BAKERY = "5c4000000000000000000001", ALICE = "5c5000000000000000000001";

    static ApiInterface api() {
        return ApiClient.getClient().create(ApiInterface.class);
    }

    /** The session's provider id and token, as the app sends them. */
    static RequestBody auth(Object... extra) throws Exception {
        // Reads the same Preferences singleton the app writes, so the body carries the session
        // that signIn left.
        Preferences session = Preferences.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        JSONObject json = new JSONObject();
        json.put("provider_id", session.getProviderId());
        json.put("server_token", session.getServerToken());
        // extra holds key and value pairs in turn. With an odd count, reading the last key's value
        // runs past the array and throws.
        for (int i = 0; i < extra.length; i += 2) {
            json.put((String) extra[i], extra[i + 1]);
        }
        return ApiClient.toRequestBody(json);
    }

    static int requestCount() {
        try {
            // Checked failures become IllegalStateException so this can be called inside the
            // lambdas given to waitFor.
            return api().getRequestCount(auth()).execute().body().getRequestCount();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the server now holds for this courier, read through a fresh login (which ends the app's session). */
    static JSONObject serverProvider(String email) throws Exception {
        // Logs in with password secret1 through a separate OkHttpClient, not ApiClient, and
        // returns the reply's provider object.
        String login = "{\"email\":\"" + email + "\",\"password\":\"secret1\",\"login_by\":\"manual\"}";
        Request request = new Request.Builder().url(StubServer.baseUrl() + "api/provider/login")
                .post(RequestBody.create(MediaType.parse("application/json"), login)).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("provider");
    }

    /** The last service start the app asked for. */
    private Intent lastServiceIntent() {
        Intent last = null;
        // Drains the queue of started services and returns the last one, or null when none was
        // started. A later call sees only starts made after this one.
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            last = next;
        }
        return last;
    }

    private View home(ActivityController<HomeActivity> controller, int id) {
        return controller.get().findViewById(id);
    }

    @Test
    public void switchesSetServerStateSessionAndCount() throws Exception {
        signIn("home@example.com", true);
        // Two orders are placed; one is cancelled later, so the count must drop from 2 to 1.
        StubServer.placeOrder(BAKERY, ALICE, Map.of("Sourdough loaf", 2), true);
        String cancelled = StubServer.placeOrder(BAKERY, ALICE, Map.of("Croissant", 1), true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Preferences session = controller.get().session;
        SwitchCompat online = (SwitchCompat) home(controller, R.id.switchGoOffline);
        SwitchCompat acceptJobs = (SwitchCompat) home(controller, R.id.switchAcceptJob);
        // The job switch stays disabled while the courier is offline.
        assertFalse(acceptJobs.isEnabled());

        online.performClick();
        // The switch click completes asynchronously, so the test waits for the session flag.
        waitFor(session::isOnline);
        assertTrue(online.isChecked());
        assertTrue(acceptJobs.isEnabled());
        assertEquals(View.GONE, home(controller, R.id.tvOfflineView).getVisibility());
        assertEquals("edelivery.provider.startforeground", lastServiceIntent().getAction());
        // Online but not yet taking jobs, the courier is offered neither order.
        assertEquals(0, requestCount());

        acceptJobs.performClick();
        waitFor(session::isActiveForJob);
        // Taking jobs makes both placed orders count as requests.
        assertEquals(2, requestCount());
        StubServer.cancelOrder(cancelled);
        // The cancellation reaches the app only through a push, so the count changes after
        // delivery.
        deliverPushes();
        TextView count = (TextView) home(controller, R.id.tvAvailableDelivers);
        waitFor(() -> "1".equals(count.getText().toString()));
        // Tapping the count area starts AvailableDeliveryActivity.
        home(controller, R.id.llAvailableDelivery).performClick();
        assertEquals(AvailableDeliveryActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        online.performClick();
        waitFor(() -> !session.isOnline());
        // Going offline also clears active-for-job, which is why the server count falls back to 0.
        assertFalse(session.isActiveForJob());
        assertEquals(View.VISIBLE, home(controller, R.id.tvOfflineView).getVisibility());
        assertEquals("edelivery.provider.stopforeground", lastServiceIntent().getAction());
        assertEquals(0, requestCount());
    }

    /** Going online while the server is out of reach takes the progress down and leaves the courier offline. */
    @Test
    public void goingOnlineWithoutServerLeavesNoProgressUp() throws Exception {
        signIn("offline.home@example.com", true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        SwitchCompat online = (SwitchCompat) home(controller, R.id.switchGoOffline);
        // The server stops after setup, so only the switch's own request fails.
        StubServer.stop();
        online.performClick();
        // The progress dialog is up right after the click, before the failure arrives.
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        assertFalse(online.isChecked());
    }

    @Test
    public void mapCentresOnTheCourierAndShowsItsMarker() throws Exception {
        signIn("map@example.com", true);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LatLng marker = ((Marker) homePageField(activity, "myLocationMarker")).getPosition();
        CameraPosition camera = ((GoogleMap) homePageField(activity, "googleMap")).getCameraPosition();
        // The marker and the camera target must agree to within 1e-9, and the camera opens at zoom
        // 17.
        assertEquals(22.3039, marker.latitude, 1e-9);
        assertEquals(70.8022, marker.longitude, 1e-9);
        assertEquals(marker.latitude, camera.target.latitude, 1e-9);
        assertEquals(17f, camera.zoom, 0f);
    }

    /** A field of the home page, read once its map shows the courier's marker. */
    private static Object homePageField(HomeActivity activity, String name) throws Exception {
        HomeFragment page = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flHomeContainer);
        // The marker field is looked up for every name, because waiting on it is what shows the
        // map is ready.
        Field markerField = HomeFragment.class.getDeclaredField("myLocationMarker");
        Field field = HomeFragment.class.getDeclaredField(name);
        markerField.setAccessible(true);
        field.setAccessible(true);
        // Polls until the fragment has placed its marker, so fields such as googleMap are set when
        // read.
        waitFor(() -> read(markerField, page) != null);
        return read(field, page);
    }

    private static Object read(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            // IllegalAccessException is checked, so it is wrapped for use inside the waitFor
            // lambda.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void notApprovedCourierWaitsBehindTheBannerUntilTheAdminApproves() throws Exception {
        // signIn with false leaves the courier unapproved and returns its id for the approval
        // call.
        String providerId = signIn("waiting@example.com", false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(View.VISIBLE, home(controller, R.id.llNotApproved).getVisibility());
        assertFalse(home(controller, R.id.switchGoOffline).isEnabled());
        assertFalse(home(controller, R.id.switchAcceptJob).isEnabled());
        // The available-delivery row ignores taps while the courier is unapproved.
        assertFalse(home(controller, R.id.llAvailableDelivery).isClickable());
        assertFalse(controller.get().session.isOnline());

        StubServer.approveProvider(providerId, true);
        deliverPushes();
        assertTrue(controller.get().session.isApproved());
        // Approval restarts HomeActivity; earlier starts in the queue are skipped. The loop
        // expects a HomeActivity start to be queued.
        Intent home = shadowOf(controller.get()).getNextStartedActivity();
        while (!HomeActivity.class.getName().equals(home.getComponent().getClassName())) {
            home = shadowOf(controller.get()).getNextStartedActivity();
        }
        // A new activity is built from that intent to show the approved screen.
        HomeActivity approved = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals(View.GONE, approved.findViewById(R.id.llNotApproved).getVisibility());
        assertTrue(approved.findViewById(R.id.switchGoOffline).isEnabled());
    }

    @Test
    public void goingOnlineStartsTheServiceThatUploadsTheLocation() throws Exception {
        signIn("rider@example.com", true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.switchGoOffline).performClick();
        waitFor(controller.get().session::isOnline);
        // Keeps the start intent so the service can be built with exactly what the app sent.
        Intent start = lastServiceIntent();
        assertEquals("edelivery.provider.startforeground", start.getAction());

        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(40.75);
        moved.setLongitude(-73.99);
        // The fix is stamped one second ahead and set as the shadow LocationManager's last known
        // GPS location.
        moved.setTime(System.currentTimeMillis() + 1000);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, moved);
        // Robolectric only records started services, so this one is built, created and given its
        // start command by hand.
        ServiceController<EdeliveryUpdateLocationAndOrderService> service =
                Robolectric.buildService(EdeliveryUpdateLocationAndOrderService.class, start).create().startCommand(0, 1);
        // The OkHttp client behind ApiClient; its dispatcher shows whether the upload is still
        // running.
        OkHttpClient client = (OkHttpClient) ApiClient.getClient().callFactory();
        // Waits for the UPDATE_LOCATION log and for no running calls, so the server holds the new
        // position before it is read.
        waitFor(() -> !ShadowLog.getLogsForTag("UPDATE_LOCATION").isEmpty()
                && client.dispatcher().runningCallsCount() == 0);
        service.destroy();
        // A fresh login ends the app's session, so it comes last.
        JSONObject provider = serverProvider("rider@example.com");
        assertEquals(40.75, provider.optDouble("latitude"), 1e-9);
        assertEquals(-73.99, provider.optDouble("longitude"), 1e-9);
    }

    /** The server's push for a new order, delivered to the app's push service: the request dialog opens. */
    private DeliveryRequestDialog offer() {
        deliverPushes();
        // The latest dialog must be a showing DeliveryRequestDialog; an older dialog left on
        // screen does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DeliveryRequestDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (DeliveryRequestDialog) ShadowDialog.getLatestDialog();
    }

    private HomeActivity onlineForJobs(String email) throws Exception {
        signIn(email, true);
        // Sets both flags on the server and then in the session, so home opens online and taking
        // jobs with no switch clicks.
        assertTrue(api().changeProviderOnlineStatus(auth("is_online", true, "is_active_for_job", true))
                .execute().body().isSuccess());
        Preferences session = Preferences.getInstance(app);
        session.setOnline(true);
        session.setActiveForJob(true);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void newOrderPopupAcceptsRejectsAndTimesOut() throws Exception {
        onlineForJobs("popup@example.com");
        String accepted = StubServer.placeOrder(BAKERY, ALICE, Map.of("Sourdough loaf", 2), true);
        Dialog dialog = offer();
        // The dialog's customer-name field shows the store's name.
        assertEquals("Corner Bakery", ((TextView) dialog.findViewById(R.id.tvCustomerName)).getText().toString());
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        waitFor(() -> !dialog.isShowing());
        // The accepted order is the server's first active order.
        assertEquals(accepted, api().getActiveOrders(auth()).execute().body().getAvailableOrder().get(0).getId());

        StubServer.placeOrder(BAKERY, ALICE, Map.of("Rye bread", 1), false);
        offer().findViewById(R.id.btnDialogAlertLeft).performClick();
        // Rejecting leaves no request pending for this courier.
        waitFor(() -> requestCount() == 0);

        StubServer.placeOrder(BAKERY, ALICE, Map.of("Croissant", 1), false);
        Dialog timed = offer();
        // Advances the main looper 31 seconds so the offer closes by itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(timed.isShowing());
        waitFor(() -> requestCount() == 0);

        String cancelled = StubServer.placeOrder(BAKERY, ALICE, Map.of("Rye bread", 1), false);
        Dialog shown = offer();
        // Cancelling the offered order closes its dialog once the push is delivered.
        StubServer.cancelOrder(cancelled);
        deliverPushes();
        assertFalse(shown.isShowing());
    }

    /** With the server gone, accepting and then rejecting an offer each take the progress dialog down again. */
    @Test
    public void newOrderPopupLetsGoOfItsProgressWhenTheServerIsGone() throws Exception {
        onlineForJobs("gone.popup@example.com");
        StubServer.placeOrder(BAKERY, ALICE, Map.of("Rye bread", 1), false);
        Dialog dialog = offer();
        // The server stops after the dialog is up, so only the button requests fail.
        StubServer.stop();
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        // A failed accept keeps the offer open so it can still be answered.
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btnDialogAlertLeft).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        // Rejecting closes the dialog even though its request failed.
        assertFalse(dialog.isShowing());
    }

    /** A double tap on the home map zooms in by one step. */
    @Test
    public void doubleTapZoomsTheMapInOneStep() throws Exception {
        signIn("zoom@example.com", true);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GoogleMap map = (GoogleMap) homePageField(activity, "googleMap");
        View mapView = activity.findViewById(R.id.homeMapView);
        long start = SystemClock.uptimeMillis();
        // Two taps at one point, 150 ms apart, each lifted 50 ms after it goes down, make a double
        // tap.
        for (long down : new long[]{start, start + 150}) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
            mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        // One step above the zoom of 17 the map opens at.
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
    }
}
