/*
 * Drives the app's start and login flows under Robolectric against StubServer: an offline start,
 * location permissions, password and social logins, a password reset, form checks and a server
 * that stops answering. Most tests reach the login screen through openLogin, which runs the splash
 * start first, and then act on the page that tab(login, 0) returns. A screen change is seen
 * through the shadow activity's list of started intents. The tests peek at that list inside
 * waitFor, so polling takes nothing off it, and then take the intent with nextActivity. Network
 * state, permissions, device accounts and server settings are set before the activity that reads
 * them starts.
 */
package com.renvirel.provider;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.renvirel.provider.component.CustomAlertDialog;
import com.renvirel.provider.component.VerificationDialog;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.renvirel.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Startup offline, login with a password, with a device account, a wrong password and a forgotten one. */
public class LoginJobsTest extends LoginScreenCase {

    /**
     * Sets the shadow connectivity state that the splash screen checks. Only the connected flag
     * and the detailed state follow the argument; the network is always reported as available
     * Wi-Fi, so offline means available but not connected.
     */
    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online));
    }

    /**
     * Fills the LoginFragment page (tab 0) and clicks the login button. The click runs the
     * screen's own checks and, if they pass, its login request. Because the fields are overwritten
     * each time, it can be called repeatedly on the same screen.
     */
    private void typeLogin(LoginActivity login, String email, String password) {
        View page = tab(login, 0).getView();
        ((EditText) page.findViewById(R.id.etLoginEmail)).setText(email);
        ((EditText) page.findViewById(R.id.etLoginPassword)).setText(password);
        page.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's list, unlike the peek calls used
     * in the waits. It returns null both when nothing was started and when the intent has no
     * component, for example an action-only intent such as the settings screen.
     */
    private static String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void offlineStartShowsDialogAndSettingsReturnLeadsOn() {
        setOnline(false);
        Activity splash = startSplash();
        // The connectivity check can finish after setup, so the test waits until the dialog is
        // actually showing.
        waitFor(() -> shownDialog(CustomAlertDialog.class) != null);
        CustomAlertDialog dialog = shownDialog(CustomAlertDialog.class);
        assertEquals(app.getString(R.string.text_internet), dialog.tvTitle.getText().toString());
        // While the dialog is open, the splash screen must not have moved on to any screen.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // The right button opens the system settings for a result. The start is taken off both the
        // for-result list and the plain list, so the wait further down only finds a later start.
        dialog.btnRight.performClick();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        // The network must be online before the result arrives, because the splash screen rechecks
        // connectivity when settings returns. The result code is CANCELED, which shows that the
        // screen does not rely on it.
        setOnline(true);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextActivity(splash));
        // Leaving for the login screen also closes the offline dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineStartCancelClosesTheApp() {
        setOnline(false);
        Activity splash = startSplash();
        waitFor(() -> shownDialog(CustomAlertDialog.class) != null);
        shownDialog(CustomAlertDialog.class).btnLeft.performClick();
        // The left button ends the app without starting another screen.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    /** Fine location refused but coarse location granted is enough: the start goes on to the login screen. */
    @Test
    public void coarseLocationAloneLetsTheStartGoOn() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity splash = startSplash();
        // The asked permissions and the request code are read back from the shadow, so the result
        // sent below matches the actual request.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int requestCode = shadowOf(splash).getLastRequestedPermission().requestCode;
        // Clears any start recorded before the permission answer, so the wait below only finds a
        // start caused by that answer.
        shadowOf(splash).clearNextStartedActivities();
        // The grant is also set on the app, so a later checkSelfPermission call agrees with the
        // result array.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // DENIED pairs with asked[0] and GRANTED with asked[1]. This models a coarse-only grant
        // only when the splash screen asks for fine before coarse.
        splash.onRequestPermissionsResult(requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextActivity(splash));
    }

    @Test
    public void loginWithEmailAndPasswordGoesHome() throws Exception {
        String providerId = signIn("ann@example.com", true);
        handDeviceToken("fcm-token-2");
        LoginActivity login = openLogin();
        // Opening the login screen clears any stored server token, so a non-empty token after the
        // click can only come from this login.
        assertEquals("", login.session.getServerToken());

        typeLogin(login, "ann@example.com", "secret1");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), nextActivity(login));
        assertEquals(providerId, login.session.getProviderId());
        assertFalse(login.session.getServerToken().isEmpty());
        assertTrue(login.session.isApproved());
        // After the session already reports approved, the provider is approved on the server as
        // well. The test then expects exactly one push addressed to the token handed in before
        // login.
        StubServer.approveProvider(providerId, true);
        assertEquals(1, StubServer.takePushes("fcm-token-2").size());
    }

    @Test
    public void wrongPasswordKeepsTheLoginScreen() throws Exception {
        signIn("ann@example.com", true);
        LoginActivity login = openLogin();
        ShadowToast.reset();

        typeLogin(login, "ann@example.com", "secret2");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // A failed login leaves the screen where it is and stores no token. The toast carries the
        // error_code_602 string resource.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals("", login.session.getServerToken());
        assertEquals(app.getString(R.string.error_code_602), ShadowToast.getTextOfLatestToast());
    }

    /** A courier registered with a social account, which the device holds in its AccountManager. */
    private void socialAccount(String email, String socialId, String accountType) throws Exception {
        // Registers through the app's own API client, so the StubServer account exists before any
        // social login.
        Map<String, RequestBody> fields = new HashMap<>();
        // The phone is "555" plus the absolute remainder of the email hash modulo 10000000, at
        // most seven digits. For example, a remainder of -1234567 gives "5551234567", and a
        // remainder of 42 gives "55542".
        String[][] values = {{"first_name", "Ann"}, {"email", email}, {"phone", "555" + Math.abs(email.hashCode() % 10000000)},
                {"login_by", "social"}, {"social_id", socialId}, {"city_id", "5c1000000000000000000001"}};
        for (String[] value : values) {
            fields.put(value[0], ApiClient.toRequestBody(value[1]));
        }
        assertTrue(ApiClient.getClient().create(ApiInterface.class).register(null, fields).execute().body().isSuccess());
        Bundle data = new Bundle();
        data.putString("id", socialId);
        data.putString("name", "Ann Lee");
        // The device account is named by the email and has the given account type. Its bundle
        // holds the social id under "id".
        AccountManager.get(app).addAccountExplicitly(new Account(email, accountType), null, data);
    }

    @Test
    public void googleSignInWithDeviceAccountLogsIn() throws Exception {
        socialAccount("ann@gmail.example", "g-4711", "com.google");
        LoginActivity login = openLogin();
        View google = tab(login, 0).getView().findViewById(R.id.btnGoogle);
        // The Google button first starts the sign-in hub activity, and the test waits for that
        // start.
        google.performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(login).getNextStartedActivity();
        // The hub is built from the app's own intent, and its result code and intent are passed
        // back to the login screen, just as the system returns an activity result.
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
        shadowOf(login).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());

        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), nextActivity(login));
        assertEquals(StubServer.providerId("ann@gmail.example"), login.session.getProviderId());
        // After the round trip the session holds the provider id registered for that email and the
        // social id of the device account.
        assertEquals("g-4711", login.session.getSocialId());
    }

    @Test
    public void facebookAndTwitterDeviceAccountsLogIn() throws Exception {
        socialAccount("ann@facebook.example", "fb-4711", "com.facebook.auth.login");
        socialAccount("ann@twitter.example", "4711", "com.twitter.android.auth.login");
        LoginActivity login = openLogin();
        // Unlike Google, the btnFb button reaches HomeActivity with no sign-in activity in
        // between.
        tab(login, 0).getView().findViewById(R.id.btnFb).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), nextActivity(login));
        assertEquals(StubServer.providerId("ann@facebook.example"), login.session.getProviderId());

        // A second login screen is built directly, without a splash start, so the btnTwitter login
        // starts from a fresh activity.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> tab(again, 0) != null && tab(again, 0).getView() != null);
        tab(again, 0).getView().findViewById(R.id.btnTwitter).performClick();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), nextActivity(again));
        // The provider id is looked up by the email the twitter-type account was registered with.
        assertEquals(StubServer.providerId("ann@twitter.example"), again.session.getProviderId());
    }

    /** Once the login screen is recreated (e.g. turned), a social login still reaches the login page it shows. */
    @Test
    public void socialLoginAfterRecreationLogsIn() throws Exception {
        socialAccount("ann@facebook.example", "fb-4711", "com.facebook.auth.login");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Waits for the first instance's page before recreating, so the recreation happens on a
        // fully built screen.
        waitFor(() -> tab(controller.get(), 0) != null && tab(controller.get(), 0).getView() != null);
        // recreate() returns a new activity instance. All later lookups and clicks must use that
        // instance, not controller.get() from before.
        LoginActivity login = controller.recreate().get();
        waitFor(() -> tab(login, 0) != null && tab(login, 0).getView() != null);
        tab(login, 0).getView().findViewById(R.id.btnFb).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), nextActivity(login));
        assertEquals(StubServer.providerId("ann@facebook.example"), login.session.getProviderId());
    }

    /** The seed's settings show the social buttons; the admin turning social login off hides them at the next start. */
    @Test
    public void adminSettingReachesTheAppAtItsNextStart() {
        // Each openLogin runs a full splash start, so the second call opens the login screen after
        // the setting has changed on the server.
        assertEquals(View.VISIBLE, tab(openLogin(), 0).getView().findViewById(R.id.llSocialButton).getVisibility());
        StubServer.changeSetting("is_login_by_social", false);
        assertEquals(View.GONE, tab(openLogin(), 0).getView().findViewById(R.id.llSocialButton).getVisibility());
    }

    @Test
    public void forgotPasswordMailsANewPasswordThatLogsIn() throws Exception {
        // Only the email is used by the reset. The second argument has no effect on the checks
        // below.
        signIn("ann@example.com", false);
        LoginActivity login = openLogin();
        tab(login, 0).getView().findViewById(R.id.tvForgotPassword).performClick();
        VerificationDialog dialog = shownDialog(VerificationDialog.class);
        ((EditText) dialog.findViewById(R.id.etDialogEditTextTwo)).setText("not-an-email");
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        // An invalid email keeps the dialog open and sends nothing.
        assertTrue(dialog.isShowing());

        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.etDialogEditTextTwo)).setText("ann@example.com");
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(dialog.isShowing());
        assertEquals("A new password was sent to your email", ShadowToast.getTextOfLatestToast());

        // Reads the new password from the last line StubServer printed that matches the pattern.
        String password = lastSent("your new password is (\\S+)");
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        // The same JSONObject is reused, and put returns that object, so the second login replaces
        // the password key instead of adding a new one.
        JSONObject request = new JSONObject().put("email", "ann@example.com").put("login_by", "manual")
                .put("social_id", "");
        // The password used before the reset must no longer work, and only the mailed one is
        // accepted.
        assertFalse(api.login(ApiClient.toRequestBody(request.put("password", "secret1"))).execute().body().isSuccess());
        assertTrue(api.login(ApiClient.toRequestBody(request.put("password", password))).execute().body().isSuccess());
    }

    /** The login form checks what the hint (from the server's login settings) asks for, and a trimmed password of 6. */
    @Test
    public void loginFormChecksFollowTheLoginSettings() {
        LoginActivity login = openLogin();
        View page = tab(login, 0).getView();
        EditText email = page.findViewById(R.id.etLoginEmail);
        EditText password = page.findViewById(R.id.etLoginPassword);
        assertEquals(app.getString(R.string.text_email_or_phone),
                ((TextInputLayout) page.findViewById(R.id.tilEmail)).getHint().toString());

        // "  abc12 " trims to "abc12", which has 5 characters, so the valid phone passes and only
        // the password gets an error.
        typeLogin(login, "5550123456", "  abc12 ");
        assertEquals(app.getString(R.string.msg_please_enter_valid_password), password.getError().toString());
        // "ann at example" is neither an email nor a phone, and it fails the email-or-phone check.
        typeLogin(login, "ann at example", "secret1");
        assertEquals(app.getString(R.string.msg_please_enter_valid_email_or_phone), email.getError().toString());
        // An empty password gets its own message, different from the length message.
        typeLogin(login, "ann@example.com", "");
        assertEquals(app.getString(R.string.msg_enter_password), password.getError().toString());

        // The flag is stored in the session, and this screen is built directly rather than through
        // openLogin, so no new splash start runs before it reads the flag.
        login.session.setLoginByEmail(false);
        LoginActivity phoneOnly = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> tab(phoneOnly, 0) != null && tab(phoneOnly, 0).getView() != null);
        typeLogin(phoneOnly, "ann@example.com", "secret1");
        assertEquals(app.getString(R.string.msg_please_enter_valid_phone),
                ((EditText) tab(phoneOnly, 0).getView().findViewById(R.id.etLoginEmail)).getError().toString());
        // None of the rejected forms may start a screen on either instance.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(shadowOf(phoneOnly).peekNextStartedActivity());
    }

    /** With the server out of reach, a login and a password reset close their progress again. */
    @Test
    public void loginAndResetWithoutServerCloseTheProgress() {
        // Without a last location the register tab picks the first country; its country and city loads finish first.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        LoginActivity login = openLogin();
        // Waits until the register tab has loaded its country and its progress has closed.
        // Otherwise the progress from that load would be confused with the progress from the
        // login.
        waitFor(() -> tab(login, 1) != null && tab(login, 1).getView() != null
                && ((EditText) tab(login, 1).getView().findViewById(R.id.etSelectCountry)).length() > 0 && !progressShowing());
        // Stopping the server after the screen is ready means only the login and the reset
        // requests fail.
        StubServer.stop();
        typeLogin(login, "ann@example.com", "secret1");
        // The progress is shown right after the click, and the waits check that a failed request
        // closes it again.
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());

        tab(login, 0).getView().findViewById(R.id.tvForgotPassword).performClick();
        VerificationDialog dialog = shownDialog(VerificationDialog.class);
        ((EditText) dialog.findViewById(R.id.etDialogEditTextTwo)).setText("ann@example.com");
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        // Neither failed request may start another screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
