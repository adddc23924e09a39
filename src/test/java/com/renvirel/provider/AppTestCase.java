package com.renvirel.provider;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.renvirel.provider.models.responsemodels.ProviderDataResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.parser.ResponseParser;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Preferences;
import com.renvirel.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.RequestBody;
import retrofit2.Response;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Each test runs against a fresh stand-in server on this machine, with location granted and set. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;

    static {
        // Retrofit delivers its callbacks on the main thread when it sees Android's VM, as on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Each test is a fresh install: the process-wide settings object must not keep the last one's.
        Field preferences = Preferences.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        StubServer.start();
        ApiClient.setBaseUrl(StubServer.baseUrl());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.3039);
        location.setLongitude(70.8022);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        handDeviceToken("fcm-token-1");
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * A courier signs up as the register screen does (city Rivertown of the seed), the admin approves
     * the courier when asked to, and the courier logs in: the app stores the answer through its own parser.
     */
    protected String signIn(String email, boolean approved) throws Exception {
        Map<String, RequestBody> fields = new HashMap<>();
        String[][] values = {{"first_name", "Sam"}, {"last_name", "Rider"}, {"email", email},
                {"phone", String.valueOf(1000000000L + Math.abs(email.hashCode() % 900000000))},
                {"country_phone_code", "+1"}, {"password", "secret1"}, {"login_by", "manual"},
                {"city_id", "5c1000000000000000000001"}, {"country_id", "5c0000000000000000000001"},
                {"device_type", "android"}, {"app_version", "1.0"},
                {"device_token", Preferences.getInstance(app).getDeviceToken()}};
        for (String[] value : values) {
            fields.put(value[0], ApiClient.toRequestBody(value[1]));
        }
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        assertTrue(api.register(null, fields).execute().body().isSuccess());
        String providerId = StubServer.providerId(email);
        if (approved) {
            StubServer.approveProvider(providerId, true);
        }
        JSONObject login = new JSONObject();
        login.put("email", email);
        login.put("password", "secret1");
        login.put("login_by", "manual");
        login.put("social_id", "");
        login.put("device_token", Preferences.getInstance(app).getDeviceToken());
        Response<ProviderDataResponse> response = api.login(ApiClient.toRequestBody(login)).execute();
        ResponseParser parser = ResponseParser.getInstance();
        parser.initialize(app);
        assertTrue(parser.parseProviderData(response));
        return providerId;
    }

    /** Plays FCM's part: starts the service that the manifest registers for FCM's messaging event. */
    @SuppressWarnings("unchecked")
    private void startPushService(Intent intent) {
        ResolveInfo service = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.serviceInfo.name);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** FCM hands the app its token, as on a new install. */
    protected void handDeviceToken(String token) {
        startPushService(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    /** FCM delivers what the stand-in server pushed to the app's device token, each message as intent extras. */
    protected void deliverPushes() {
        for (Map<String, String> data : StubServer.takePushes(Preferences.getInstance(app).getDeviceToken())) {
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
            data.forEach(intent::putExtra);
            startPushService(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the app's one modal progress dialog (AppUtils) is still up. */
    protected static boolean progressShowing() {
        try {
            Field field = AppUtils.class.getDeclaredField("progressDialog");
            field.setAccessible(true);
            Dialog dialog = (Dialog) field.get(null);
            return dialog != null && dialog.isShowing();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app's server calls finish and their callbacks run on the main looper, until done. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
