package com.renvirel.provider;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renvirel.provider.component.ChoosePictureDialog;
import com.renvirel.provider.component.CitySelectionDialog;
import com.renvirel.provider.component.CountryCodeDialog;
import com.renvirel.provider.component.CountrySelectionDialog;
import com.renvirel.provider.component.VerificationDialog;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.utils.Preferences;
import com.renvirel.stubserver.StubServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration with OTP and a photo, settings and language, help, referral share. */
public class AccountJobsTest extends LoginScreenCase {

    /** A courier who signed in and whose app fetched the settings at start, as after startup. */
    private Preferences loggedIn() throws Exception {
        signIn("ann@example.com", true);
        Activity splash = startSplash();
        // The splash starts its next screen only after asynchronous work. waitFor keeps idling the
        // main looper until a start is queued, and fails after ten seconds.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // getNextStartedActivity also consumes the start, so later peeks on this splash begin
        // empty.
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // This is the process-wide settings object, which the base class clears before each test,
        // so it holds only this test's sign-in.
        return Preferences.getInstance(app);
    }

    /**
     * Robolectric records a for-result start in both its for-result queue and its plain started
     * queue. Popping the plain twin as well keeps later peekNextStartedActivity checks, such as
     * waiting for Home, from seeing the stale intent.
     */
    private static Intent popStartedForResult(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        return intent;
    }

    /** The register tab with the country found from the last location and the first city picked. */
    private View registerPage(LoginActivity login) {
        // The tab and its view exist only once the pager has attached the fragment, so both must
        // be checked inside the wait.
        waitFor(() -> tab(login, 1) != null && tab(login, 1).getView() != null);
        View page = tab(login, 1).getView();
        // The country field fills only after the country list comes back from the server; an empty
        // field means it is still loading.
        waitFor(() -> ((TextView) page.findViewById(R.id.etSelectCountry)).getText().length() > 0);
        assertEquals("Testland", ((TextView) page.findViewById(R.id.etSelectCountry)).getText().toString());
        assertEquals("+1", ((TextView) page.findViewById(R.id.etRegisterCountryCode)).getText().toString());
        // The city dialog may not open until the cities for the chosen country have loaded, so the
        // click is repeated inside the wait until the dialog shows.
        waitFor(() -> {
            page.findViewById(R.id.etSelectCity).performClick();
            return shownDialog(CitySelectionDialog.class) != null;
        });
        CitySelectionDialog cities = shownDialog(CitySelectionDialog.class);
        // Row 0 is the first city the dialog lists, which the next line expects to be Rivertown.
        tapRow(cities.findViewById(R.id.rcvCountryCode), 0);
        assertEquals("Rivertown", ((TextView) page.findViewById(R.id.etSelectCity)).getText().toString());
        return page;
    }

    private static void fill(View page, String... idAndText) {
        for (int i = 0; i < idAndText.length; i += 2) {
            // getIdentifier returns 0 for an unknown name, and findViewById(0) then finds no view,
            // so a misspelt name fails on the cast call. For six pairs, i runs 0, 2, 4, 6, 8, 10.
            int id = page.getResources().getIdentifier(idAndText[i], "id", page.getContext().getPackageName());
            ((EditText) page.findViewById(id)).setText(idAndText[i + 1]);
        }
    }

    /** Fills the register form whole, terms accepted. */
    private static void fillForm(View page) {
        // The passwords match and the phone number has ten digits, so every form check passes once
        // the terms box is ticked.
        fill(page, "etRegisterFirstName", "Ann", "etRegisterLastName", "Lee", "etRegisterEmail", "ann@example.com",
                "etRegisterPassword", "secret1", "etRegisterPasswordRetype", "secret1",
                "etRegisterMobileNumber", "5550123456");
        ((CheckBox) page.findViewById(R.id.cbTcPolicy)).setChecked(true);
    }

    private LoginActivity openRegister() {
        // Without a last location the form falls back to the first country.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // The location is cleared before the login screen is built, so its register tab finds none
        // when it starts.
        return openLogin();
    }

    /**
     * Runs the whole sign-up: a gallery photo is picked and cropped, the form is sent, both codes
     * are entered, and the app opens Home with a verified session and an uploaded picture.
     */
    @Test
    public void registerWithOtpAndPhotoGoesHome() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A real 60x40 PNG is written to the cache so the cropper has a decodable file behind the
        // file Uri.
        File picture = new File(app.getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LoginActivity login = openRegister();
        View page = registerPage(login);

        page.findViewById(R.id.ivRegisterProfileImageSelect).performClick();
        shownDialog(ChoosePictureDialog.class).findViewById(R.id.tvGallery).performClick();
        // The chooser's gallery choice starts the picker for a result; its intent is kept so the
        // answer can be routed back to it.
        Intent gallery = popStartedForResult(login);
        // The picked Uri goes back as RESULT_OK, and the app answers by starting the crop
        // activity, which the next pop returns.
        shadowOf(login).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = popStartedForResult(login);
        // The cropper is built from the app's own crop intent, so it opens the same source with
        // the same options.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ViewGroup cropLayout = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 of the cropper's root layout is clicked; the next assertion checks that this
        // click finished the cropper with RESULT_OK.
        cropLayout.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The crop result goes back under the crop intent, so the app keeps the cropped image for
        // the register upload.
        shadowOf(login).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        fillForm(page);
        page.findViewById(R.id.btnRegister).performClick();
        // Registering is asynchronous, and the code dialog appears only after the server answers.
        waitFor(() -> shownDialog(VerificationDialog.class) != null);
        VerificationDialog otp = shownDialog(VerificationDialog.class);
        ((EditText) otp.findViewById(R.id.etDialogEditTextOne)).setText(lastSent("otp_for_email\":\"(\\d+)"));
        ((EditText) otp.findViewById(R.id.etDialogEditTextTwo)).setText(lastSent("otp_for_sms\":\"(\\d+)"));
        otp.findViewById(R.id.btnDialogAlertRight).performClick();

        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(StubServer.providerId("ann@example.com"), login.session.getProviderId());
        assertTrue(login.session.isPhoneNumberVerified() && login.session.isEmailVerified());
        // The message argument prints the actual path if the check fails; an uploads path shows
        // the photo went up with the registration.
        assertTrue(login.session.getProfileImage(), login.session.getProfileImage().contains("/uploads/provider_profiles/"));
    }

    /** The form's own checks, in order, and a wrong code: nothing reaches the server's register call. */
    @Test
    public void registerFormAndOtpChecksStopRegistration() {
        LoginActivity login = openRegister();
        View page = registerPage(login);
        TextView phone = page.findViewById(R.id.etRegisterMobileNumber);
        // The retyped password differs (secret2), so the password-match check is the first one to
        // stop the click.
        fill(page, "etRegisterFirstName", "Ann", "etRegisterLastName", "Lee", "etRegisterEmail", "ann@example.com",
                "etRegisterPassword", "secret1", "etRegisterPasswordRetype", "secret2",
                "etRegisterMobileNumber", "5550123456");
        page.findViewById(R.id.btnRegister).performClick();
        assertEquals(app.getString(R.string.msg_enter_password_not_match),
                ((TextView) page.findViewById(R.id.etRegisterPasswordRetype)).getError().toString());

        // The passwords now match, and a seven-digit number fails the phone check instead; its
        // error text is expected to contain 8.
        fill(page, "etRegisterPasswordRetype", "secret1", "etRegisterMobileNumber", "5550123");
        page.findViewById(R.id.btnRegister).performClick();
        assertTrue(phone.getError().toString().contains("8"));
        fill(page, "etRegisterMobileNumber", "5550123456");

        // The toast record is cleared so that the toast read below can only come from this click.
        ShadowToast.reset();
        page.findViewById(R.id.btnRegister).performClick();
        assertEquals(app.getString(R.string.msg_plz_accept_tc), ShadowToast.getTextOfLatestToast());
        // No code dialog means the click never got past the form's own checks.
        assertNull(shownDialog(VerificationDialog.class));

        ((CheckBox) page.findViewById(R.id.cbTcPolicy)).setChecked(true);
        page.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> shownDialog(VerificationDialog.class) != null);
        VerificationDialog otp = shownDialog(VerificationDialog.class);
        EditText emailCode = otp.findViewById(R.id.etDialogEditTextOne);
        EditText smsCode = otp.findViewById(R.id.etDialogEditTextTwo);
        emailCode.setText(lastSent("otp_for_email\":\"(\\d+)"));
        // Picks an SMS code that surely differs from the sent one: if 000000 was sent, 111111 is
        // typed, and otherwise 000000.
        smsCode.setText("000000".equals(lastSent("otp_for_sms\":\"(\\d+)")) ? "111111" : "000000");
        otp.findViewById(R.id.btnDialogAlertRight).performClick();
        // A wrong code puts an error on its own field. The next step makes the email code wrong
        // too and expects the email error.
        assertEquals(app.getString(R.string.msg_sms_otp_wrong), smsCode.getError().toString());
        emailCode.setText("x");
        otp.findViewById(R.id.btnDialogAlertRight).performClick();
        assertEquals(app.getString(R.string.msg_email_otp_wrong), emailCode.getError().toString());
        assertTrue(otp.isShowing());
        assertFalse(login.session.isPhoneNumberVerified());
        // The server holds no account for this email, so the codes were compared in the app and
        // the register call never went out.
        assertNull(StubServer.providerId("ann@example.com"));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /** A photo taken or picked and then cancelled leaves a required picture missing: registration waits for one. */
    @Test
    public void cancelledPhotoLeavesTheRequiredPictureMissing() throws Exception {
        // Makes the picture mandatory for this test only, since the base class starts a fresh
        // server for each test.
        StubServer.changeSetting("is_profile_picture_required", true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LoginActivity login = openRegister();
        View page = registerPage(login);
        fillForm(page);

        page.findViewById(R.id.ivRegisterProfileImageSelect).performClick();
        shownDialog(ChoosePictureDialog.class).findViewById(R.id.tvCamera).performClick();
        // The camera start is popped and cancelled with no data, so no picture is kept.
        shadowOf(login).receiveResult(popStartedForResult(login), Activity.RESULT_CANCELED, null);
        ShadowToast.reset();
        page.findViewById(R.id.btnRegister).performClick();
        assertEquals(app.getString(R.string.msg_plz_upload_profile_pic), ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.ivRegisterProfileImageSelect).performClick();
        shownDialog(ChoosePictureDialog.class).findViewById(R.id.tvGallery).performClick();
        // The gallery pick succeeds and starts the cropper; cancelling the crop on the next line
        // still leaves no picture.
        shadowOf(login).receiveResult(popStartedForResult(login), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(login).receiveResult(popStartedForResult(login), Activity.RESULT_CANCELED, null);
        ShadowToast.reset();
        page.findViewById(R.id.btnRegister).performClick();
        assertEquals(app.getString(R.string.msg_plz_upload_profile_pic), ShadowToast.getTextOfLatestToast());
        // The missing picture stops the form before any code dialog opens.
        assertNull(shownDialog(VerificationDialog.class));
    }

    /** An error answer or a lost connection while the register form loads or sends: the progress closes, no crash. */
    @Test
    public void registerFailuresCloseTheProgress() {
        // This is done directly because this test builds its login screens from the splash's
        // intent rather than through openRegister.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Activity splash = startSplash();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The splash's intent is kept to build two more login screens below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Every call put under pages/ asks for an unknown page, which the stand-in server answers with 404.
        String server = StubServer.baseUrl();
        // The base URL is changed before the activity is built, so its loading calls already go to
        // the failing address.
        ApiClient.setBaseUrl(server + "pages/");
        LoginActivity refused = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Waits for the progress to close too, which shows that the failed load ended the
        // progress.
        waitFor(() -> tab(refused, 1) != null && tab(refused, 1).getView() != null && !progressShowing());
        // After the failed load the country field stays empty and the screen stays usable.
        assertEquals("", ((TextView) tab(refused, 1).getView().findViewById(R.id.etSelectCountry)).getText().toString());

        ApiClient.setBaseUrl(server);
        LoginActivity login = openRegister();
        View page = registerPage(login);
        fillForm(page);
        // With the server stopped, the register call fails to connect.
        StubServer.stop();
        page.findViewById(R.id.btnRegister).performClick();
        // The progress opens at once on the click, before the call fails, and must close after the
        // failure.
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());

        StubServer.start();
        // baseUrl is read again after the restart instead of reusing the earlier value.
        ApiClient.setBaseUrl(StubServer.baseUrl());
        page.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> shownDialog(VerificationDialog.class) != null && !progressShowing());
        VerificationDialog otp = shownDialog(VerificationDialog.class);
        ((EditText) otp.findViewById(R.id.etDialogEditTextOne)).setText(lastSent("otp_for_email\":\"(\\d+)"));
        ((EditText) otp.findViewById(R.id.etDialogEditTextTwo)).setText(lastSent("otp_for_sms\":\"(\\d+)"));
        // Stopped after the codes are typed, so the submit that follows fails to connect.
        StubServer.stop();
        otp.findViewById(R.id.btnDialogAlertRight).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        // The dialog is dismissed by hand to reach the form again.
        otp.dismiss();
        page.findViewById(R.id.etSelectCountry).performClick();
        // Choosing another country starts a city load that fails while the server is down.
        tapRow(shownDialog(CountrySelectionDialog.class).findViewById(R.id.rcvCountryCode), 1);
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        // None of the failures moved the app to another screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        // Built with the server still stopped: the login screen must load and settle with its
        // calls failing.
        LoginActivity offline = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        waitFor(() -> tab(offline, 1) != null && tab(offline, 1).getView() != null && !progressShowing());
    }

    @Test
    public void settingsSwitchesAndLanguageChange() throws Exception {
        Preferences session = loggedIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The two arrays are parallel: switch i writes the Preferences value read by getter i.
        int[] switches = {R.id.switchNewOrderSound, R.id.switchOrderPickUpPointSound, R.id.switchPushNotificationSound};
        BooleanSupplier[] stored = {session::isNewOrderSoundOn, session::isPickUpSoundOn, session::isPushNotificationSoundOn};
        for (int i = 0; i < switches.length; i++) {
            SwitchCompat sound = settings.findViewById(switches[i]);
            // The value is read before each click, so the check holds whatever each default is.
            boolean was = stored[i].getAsBoolean();
            assertEquals(was, sound.isChecked());
            sound.performClick();
            assertEquals(!was, stored[i].getAsBoolean());
        }
        assertEquals("English", ((TextView) settings.findViewById(R.id.tvLanguage)).getText().toString());

        // Picking the language in use only closes the list.
        settings.findViewById(R.id.llLanguage).performClick();
        CountryCodeDialog languages = shownDialog(CountryCodeDialog.class);
        tapRow(languages.findViewById(R.id.rcvCountryCode), 0);
        // Row 0 is the language in use, English, so neither the list stays open nor the screen
        // closes.
        assertFalse(languages.isShowing() || settings.isFinishing());
        assertNull(shadowOf(settings).peekNextStartedActivity());

        // Picking Spanish restarts the app in Spanish, and picking English again brings English back.
        assertEquals("Inicio", homeTabAfterPicking(1));
        // The language choice is stored in Preferences, so it survives the restart.
        assertEquals("es", session.getLanguageCode());
        assertEquals("Home", homeTabAfterPicking(0));
        assertEquals("en", session.getLanguageCode());
    }

    /** Picks a language in settings and follows the restart from the splash to the home screen. */
    private String homeTabAfterPicking(int row) {
        // A new settings screen is built for each pick, because a language change finishes the
        // previous one.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.llLanguage).performClick();
        tapRow(shownDialog(CountryCodeDialog.class).findViewById(R.id.rcvCountryCode), row);
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent is replayed into a new splash, which goes to Home with the stored
        // session; Home's tab label shows the active language.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, restart).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        return ((TextView) home.findViewById(R.id.tvHomeTab)).getText().toString();
    }

    /**
     * Checks the two page links, the dial action, and mail with and without the Gmail app present.
     */
    @Test
    public void helpLinksDialAndMailTheAdmin() throws Exception {
        loggedIn();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        int[] links = {R.id.tvTandC, R.id.tvPolicy};
        String[] pages = {"Terms and conditions", "Privacy policy"};
        for (int i = 0; i < links.length; i++) {
            // Takes the first URLSpan found within the first 100 characters of each link's text.
            String url = ((Spanned) ((TextView) help.findViewById(links[i])).getText()).getSpans(0, 100, URLSpan.class)[0].getURL();
            assertTrue(url, url.startsWith(StubServer.baseUrl() + "pages/"));
            String page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
            assertTrue(page, page.contains(pages[i]));
        }

        help.findViewById(R.id.llCall).performClick();
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100", dial.getDataString());

        help.findViewById(R.id.llMail).performClick();
        // With no Gmail app present, nothing starts and a toast explains why.
        assertNull(shadowOf(help).peekNextStartedActivity());
        assertEquals(app.getString(R.string.msg_google_mail_app_not_installed), ShadowToast.getTextOfLatestToast());

        // Registers a placeholder activity under the Gmail package that handles mailto VIEW, so
        // the app's lookup finds a mail app.
        ComponentName gmail = new ComponentName("com.google.android.gm", "Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gmail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gmail, filter);
        help.findViewById(R.id.llMail).performClick();
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals("com.google.android.gm", mail.getPackage());
        // The mail goes to the admin address as a mailto Uri; the part after ? is not checked.
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:admin@example.com?"));
    }

    @Test
    public void referralShareSendsTheCode() throws Exception {
        Preferences session = loggedIn();
        String code = session.getReferralCode();
        ReferralShareActivity share = Robolectric.buildActivity(ReferralShareActivity.class).setup().get();
        assertEquals(code, ((TextView) share.findViewById(R.id.tvReferralCode)).getText().toString());
        // A courier who has just signed in shows a zero wallet in USD.
        assertEquals("0.00 USD", ((TextView) share.findViewById(R.id.tvWalletAmount)).getText().toString());

        share.findViewById(R.id.btnShareReferral).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the localized prompt, a space, then the courier's referral code.
        assertEquals(app.getString(R.string.msg_use_referral_code) + " " + code, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
