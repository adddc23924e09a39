/*
 * Tests the courier's user menu and the profile screen by driving real activities under
 * Robolectric against the test server, then checking the stored session in Preferences and what
 * the server answers. Each test signs in first through the inherited signIn, then builds its
 * activity and taps views the way a user would. Both helpers expect a fixed order of steps.
 * nextStarted reads only intents the activity under test has already started. confirmPassword acts
 * on whichever dialog opened last, so a save tap must come right before it.
 */
package com.renvirel.provider;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.Preferences;
import com.renvirel.stubserver.StubServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user menu with its screens and logout, and the profile edit (name with the current password; photo). */
public class UserProfileJobsTest extends AppTestCase {

    /**
     * Drains the started-activity queue until it finds an intent for the given class. Intents for
     * other screens are thrown away on the way. If none matches, the loop ends on null and the
     * assertion fails the test.
     */
    private static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
        assertTrue("opens " + screen.getSimpleName(), intent != null);
        return intent;
    }

    /** The courier types the password into the verification dialog the save opened and confirms. */
    private static void confirmPassword(String password) {
        // Takes the newest dialog, so this only works right after a save tap has opened the
        // password check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDialogEditTextTwo)).setText(password);
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
    }

    @Test
    public void userMenuOpensEachScreenAndLogsOut() throws Exception {
        // signIn leaves a session in Preferences that the home screen and the menu read.
        signIn("menu@example.com", true);
        Preferences session = Preferences.getInstance(app);
        // The session body is captured before logout so it can be sent to the server again
        // afterwards.
        JSONObject oldSession = HistoryEarningJobsTest.sessionBody(session);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tvUserTab).performClick();
        // The tab switch posts its work to the main looper; idling runs it so the menu list exists
        // and is filled.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = home.findViewById(R.id.rcvUserMenu);
        // Nine rows: the eight screens checked below, plus logout at position 8.
        assertEquals(9, menu.getAdapter().getItemCount());
        assertTrue(((TextView) home.findViewById(R.id.tvAppVersion)).getText().toString().endsWith(home.getAppVersionName()));
        // Clears intents the home screen started on its own during setup, so they cannot be taken
        // for a menu result.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the home page's own start-ups
        }
        Class<?>[] screens = {ProfileActivity.class, BankDetailActivity.class, DocumentActivity.class,
                ReferralShareActivity.class, SettingActivity.class, PaymentActivity.class, VehicleDetailActivity.class,
                HelpActivity.class};
        // Row i must open screens[i]. For example, row 2 must open DocumentActivity.
        for (int row = 0; row < screens.length; row++) {
            // Scrolling and idling make the row's view exist before tapRow reaches it.
            menu.scrollToPosition(row);
            shadowOf(Looper.getMainLooper()).idle();
            HistoryEarningJobsTest.tapRow(menu, row);
            Intent opened = nextStarted(home, screens[row]);
            // Rows 2 (documents) and 6 (vehicles) must pass HOME_FRAGMENT as false. The read
            // defaults to true, so a missing extra also fails.
            if (row == 2 || row == 6) {
                assertFalse(opened.getBooleanExtra("HOME_FRAGMENT", true));
            }
        }

        menu.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        HistoryEarningJobsTest.tapRow(menu, 8);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.msg_are_you_sure),
                ((TextView) confirm.findViewById(R.id.tvDialogAlertMessage)).getText().toString());
        // The dialog's right button confirms logout. The Login start happens asynchronously, hence
        // the wait.
        confirm.findViewById(R.id.btnDialogAlertRight).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        nextStarted(home, LoginActivity.class);
        // Logout empties the stored token.
        assertEquals("", session.getServerToken());
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        // Sending the pre-logout session again must be refused, which shows the server dropped
        // that token as well.
        assertFalse(api.getRequestCount(ApiClient.toRequestBody(oldSession)).execute().body().isSuccess());
    }

    @Test
    public void profileNameChangeNeedsTheCurrentPassword() throws Exception {
        signIn("profile@example.com", true);
        Preferences session = Preferences.getInstance(app);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText firstName = profile.findViewById(R.id.etProfileFirstName);
        assertEquals("Sam", firstName.getText().toString());
        // The name field is locked until the toolbar icon switches the screen into edit mode.
        assertFalse(firstName.isEnabled());
        profile.findViewById(R.id.ivToolbarRightIcon).performClick();
        assertTrue(firstName.isEnabled());
        firstName.setText("Samuel");

        // The second icon tap saves, which opens the password check.
        profile.findViewById(R.id.ivToolbarRightIcon).performClick();
        confirmPassword("wrong1");
        // A wrong password closes the dialog and shows a toast, but leaves the screen open and the
        // stored name unchanged.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && !profile.isFinishing()
                && ShadowToast.shownToastCount() > 0);
        assertEquals("Sam", session.getFirstName());

        profile.findViewById(R.id.ivToolbarRightIcon).performClick();
        confirmPassword("secret1");
        // The right password finishes the screen and stores the new name.
        waitFor(profile::isFinishing);
        assertEquals("Samuel", session.getFirstName());
    }

    /**
     * An HTTP error answer to the profile update keeps the screen and the old name; with the server out
     * of reach, neither the update, the code request for a new email nor a logout leaves the progress
     * dialog up.
     */
    @Test
    public void profileSaveSurvivesHttpErrorsAndUnreachableServer() throws Exception {
        signIn("offline.profile@example.com", true);
        Preferences session = Preferences.getInstance(app);
        // The verify-email flag is set before the screen is built; the email change further down
        // runs with it on.
        session.setVerifyEmail(true);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.ivToolbarRightIcon).performClick();
        ((EditText) profile.findViewById(R.id.etProfileFirstName)).setText("Samuel");
        // Moving the base URL under "pages/" makes the update call return HTTP 404. The expected
        // toast is the error text plus " 404".
        ApiClient.setBaseUrl(StubServer.baseUrl() + "pages/");
        profile.findViewById(R.id.ivToolbarRightIcon).performClick();
        confirmPassword("secret1");
        waitFor(() -> !progressShowing());
        assertEquals(app.getString(R.string.text_error) + " 404", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
        assertEquals("Sam", session.getFirstName());

        // After the stop, every call fails at the network level instead of with an HTTP status.
        StubServer.stop();
        profile.findViewById(R.id.ivToolbarRightIcon).performClick();
        confirmPassword("secret1");
        // The progress dialog must show at once and then go away once the failure comes back.
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        ((EditText) profile.findViewById(R.id.etProfileEmail)).setText("new.mail@example.com");
        profile.findViewById(R.id.ivToolbarRightIcon).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        // Logout is started directly and confirmed with the dialog's right button. It too must
        // clear its progress dialog.
        profile.showLogoutConfirmation();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAlertRight).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
    }

    @Test
    public void profilePhotoIsPickedCroppedAndUploaded() throws Exception {
        signIn("photo@example.com", true);
        // Both permissions are granted up front, so the image chooser dialog is reached directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(profile);
        profile.findViewById(R.id.ivToolbarRightIcon).performClick();
        profile.findViewById(R.id.ivProfileImageSelect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
        // Choosing the gallery must start a GET_CONTENT picker, which gets answered by hand below.
        Intent gallery = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        File picture = new File(app.getCacheDir(), "picked.png");
        // A 60x40 red PNG in the cache dir serves as the picked file.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answering the gallery intent makes the profile screen start the crop activity, which is
        // taken next.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropRequest = shadow.getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        // The crop screen's content root is searched by position: its second child is tapped, and
        // the crop must then report RESULT_OK.
        ViewGroup cropLayout = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        cropLayout.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop result goes back to the profile screen, and the idle lets it apply the cropped
        // image.
        shadow.receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // Saving with the correct password uploads the photo. The stored image path must then
        // point under uploads/provider_profiles/.
        profile.findViewById(R.id.ivToolbarRightIcon).performClick();
        confirmPassword("secret1");
        waitFor(profile::isFinishing);
        String image = Preferences.getInstance(app).getProfileImage();
        assertTrue(image, image.contains("uploads/provider_profiles/"));
    }
}
