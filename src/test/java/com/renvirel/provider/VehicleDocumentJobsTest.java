/*
 * Drives the vehicle list, the add/edit vehicle screen and the document screens the way a courier
 * would, against the test server and the inherited signIn session. Helpers do the repeated
 * gestures. layOut forces a layout pass so list rows exist. openDocument taps a row with real
 * touch events and returns the upload dialog. pickToday and pickImage fill that dialog's date and
 * image. storeSettings and addVehicle call the API directly to set up server and Preferences state
 * that the screens then read. Some tests stop the server partway, to check that each failing call
 * takes its progress dialog down again.
 */
package com.renvirel.provider;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvirel.provider.adapter.VehicleAdapter;
import com.renvirel.provider.models.datamodels.Vehicle;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.parser.ResponseParser;
import com.renvirel.provider.utils.Preferences;
import com.renvirel.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vehicles, their documents and the provider's own documents, as the courier works them on screen. */
public class VehicleDocumentJobsTest extends AppTestCase {

    /**
     * The test posts a new vehicle, then uploads both of its documents, then submits.
     */
    @Test
    public void addVehicleAndUploadItsDocuments() throws Exception {
        // Settings come first so that Preferences hold the image base URL and related values
        // before any screen is built.
        storeSettings();
        String providerId = signIn("add.vehicle@example.com", true);
        VehicleDetailActivity list = Robolectric.buildActivity(VehicleDetailActivity.class).setup().get();
        list.findViewById(R.id.floatingBtnAddVehicleDetail).performClick();
        // The add button starts AddVehicleActivity for a result, and the test expects request code
        // 35.
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(35, opened.requestCode);
        AddVehicleActivity add = Robolectric.buildActivity(AddVehicleActivity.class, opened.intent).setup().get();
        ((EditText) add.findViewById(R.id.etVehicleName)).setText("Scooter");
        ((EditText) add.findViewById(R.id.etVehicleModel)).setText("S1");
        ((EditText) add.findViewById(R.id.etVehiclePlatNumber)).setText("GJ-03-1234");
        // The first save, with no colour, must not create a vehicle. The empty-list check shows
        // the save was blocked before any request was sent.
        add.findViewById(R.id.ivToolbarRightIcon).performClick();
        assertTrue(StubServer.vehicleIds(providerId).isEmpty());
        ((EditText) add.findViewById(R.id.etVehicleColorName)).setText("Red");
        add.findViewById(R.id.ivToolbarRightIcon).performClick();
        View submit = add.findViewById(R.id.btnVehicleDocumentSubmit);
        // A successful save shows the submit button and loads two document rows for the new
        // vehicle.
        waitFor(() -> submit.getVisibility() == View.VISIBLE);
        assertEquals(1, StubServer.vehicleIds(providerId).size());
        RecyclerView documents = add.findViewById(R.id.rcvVehicleDocument);
        assertEquals(2, documents.getAdapter().getItemCount());

        // Registration certificate: a number and an image.
        Dialog dialog = openDocument(documents, 0);
        ((EditText) dialog.findViewById(R.id.etIdNumber)).setText("RC-77");
        // pickImage answers the gallery with a file, filling the dialog's image.
        pickImage(add, dialog);
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        waitFor(() -> "Document saved".equals(ShadowToast.getTextOfLatestToast()));
        // With one of two documents in, the uploaded flag stays false.
        assertFalse(Preferences.getInstance(app).isDocumentUploaded());

        // Insurance: an expiry date and an image; then every mandatory document is in.
        dialog = openDocument(documents, 1);
        pickImage(add, dialog);
        // The first submit, without an expiry date, leaves the dialog open. After the date is
        // picked, the same submit goes through.
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertTrue(dialog.isShowing());
        pickToday(dialog);
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        String allIn = app.getString(R.string.msg_all_document_upload_successfully);
        waitFor(() -> allIn.equals(ShadowToast.getTextOfLatestToast()));
        // The second upload completes the mandatory set, so the all-in toast appears and the flag
        // turns true.
        assertTrue(Preferences.getInstance(app).isDocumentUploaded());

        submit.performClick();
        // Submit finishes the screen with RESULT_OK for the list that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
    }

    @Test
    public void vehicleListSelectsOnlyApprovedVehiclesAndUpdatesOne() throws Exception {
        String providerId = signIn("list.vehicle@example.com", true);
        // "Van" is added first and stays waiting. "Bike" is approved on the server with a fixed
        // id.
        String waiting = addVehicle("Van"), approved = addVehicle("Bike");
        StubServer.approveVehicle(approved, "5c3000000000000000000001");
        VehicleDetailActivity list = Robolectric.buildActivity(VehicleDetailActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rcvVehicleDetail);
        // Rows exist only after a layout pass, so the count is checked through layOut until both
        // have loaded.
        waitFor(() -> layOut(rows).getChildCount() == 2);
        assertEquals("Van", ((TextView) rows.getChildAt(0).findViewById(R.id.tvVehicleName)).getText().toString());

        // Selecting the unapproved vehicle is refused with a toast. The approved one becomes the
        // stored selected vehicle.
        rows.getChildAt(0).findViewById(R.id.rbSelectVehicle).performClick();
        assertEquals(app.getString(R.string.msg_vehicle_not_approved), ShadowToast.getTextOfLatestToast());
        rows.getChildAt(1).findViewById(R.id.rbSelectVehicle).performClick();
        waitFor(() -> approved.equals(Preferences.getInstance(app).getSelectedVehicleId()));

        // Open the approved one, edit and save it; the list reloads with the new name.
        rows.getChildAt(1).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        Vehicle vehicle = opened.intent.getParcelableExtra("BUNDLE");
        assertEquals(approved, vehicle.getId());
        AddVehicleActivity edit = Robolectric.buildActivity(AddVehicleActivity.class, opened.intent).setup().get();
        EditText name = edit.findViewById(R.id.etVehicleName);
        // The name stays locked until the toolbar icon turns on editing. A second tap saves, and
        // the field locks again once the save is done.
        assertFalse(name.isEnabled());
        edit.findViewById(R.id.ivToolbarRightIcon).performClick();
        name.setText("Fast bike");
        edit.findViewById(R.id.ivToolbarRightIcon).performClick();
        waitFor(() -> !name.isEnabled());
        // The count stays at 2, so the save updated the vehicle instead of adding one.
        assertEquals(2, StubServer.vehicleIds(providerId).size());
        edit.onBackPressed();
        // The editor's result code is handed back to the list by hand. The list then reloads and
        // shows the new name in row 1.
        shadowOf(list).receiveResult(opened.intent, shadowOf(edit).getResultCode(), null);
        waitFor(() -> "Fast bike".equals(((TextView) layOut(rows).getChildAt(1).findViewById(R.id.tvVehicleName)).getText().toString()));
    }

    /** With the server out of reach, neither selecting nor loading the vehicles leaves the progress dialog up. */
    @Test
    public void unreachableServerLeavesNoVehicleScreenBlocked() throws Exception {
        signIn("offline.vehicle@example.com", true);
        String approved = addVehicle("Bike");
        StubServer.approveVehicle(approved, "5c3000000000000000000001");
        VehicleDetailActivity list = Robolectric.buildActivity(VehicleDetailActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rcvVehicleDetail);
        // The vehicle list loads while the server is up, then the server is stopped before the
        // select tap.
        waitFor(() -> layOut(rows).getChildCount() == 1);
        StubServer.stop();

        // Selecting must show progress and then clear it when the call fails.
        rows.getChildAt(0).findViewById(R.id.rbSelectVehicle).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        // A second list screen built while offline must also end with no progress dialog after its
        // load fails.
        Robolectric.buildActivity(VehicleDetailActivity.class).setup();
        waitFor(() -> !progressShowing());
    }

    /** With the server out of reach, loading and uploading a document and saving a new vehicle leave no progress dialog up. */
    @Test
    public void unreachableServerLeavesNoDocumentScreenBlocked() throws Exception {
        signIn("offline.documents@example.com", true);
        DocumentActivity documentsScreen = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        RecyclerView documents = documentsScreen.findViewById(R.id.rcvDocument);
        // The two document rows load before the stop, so the upload dialog can still be opened.
        waitFor(() -> layOut(documents).getChildCount() == 2);
        StubServer.stop();

        Dialog dialog = openDocument(documents, 0);
        pickToday(dialog);
        ((EditText) dialog.findViewById(R.id.etIdNumber)).setText("DL-42");
        pickImage(documentsScreen, dialog);
        // All three fields are filled, so submit reaches the network and its failure must clear
        // the progress dialog.
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        // Reloading the document list offline must also clear its progress dialog.
        Robolectric.buildActivity(DocumentActivity.class).setup();
        waitFor(() -> !progressShowing());

        // Opened outside the gate flow, with HOME_FRAGMENT false.
        Intent adding = new Intent(app, AddVehicleActivity.class).putExtra("HOME_FRAGMENT", false);
        AddVehicleActivity add = Robolectric.buildActivity(AddVehicleActivity.class, adding).setup().get();
        ((EditText) add.findViewById(R.id.etVehicleName)).setText("Scooter");
        ((EditText) add.findViewById(R.id.etVehicleModel)).setText("S1");
        ((EditText) add.findViewById(R.id.etVehiclePlatNumber)).setText("GJ-03-1234");
        ((EditText) add.findViewById(R.id.etVehicleColorName)).setText("Red");
        // With every field filled, the save goes to the network, and its failure must take the
        // progress dialog down.
        add.findViewById(R.id.ivToolbarRightIcon).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
    }

    /** A row that showed a vehicle's picture, bound again for a vehicle without one, shows the placeholder. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void vehicleRowBoundAgainDropsTheEarlierPicture() throws Exception {
        signIn("picture.vehicle@example.com", true);
        VehicleDetailActivity list = Robolectric.buildActivity(VehicleDetailActivity.class).setup().get();
        // An 8x8 PNG named car.png in the cache dir is what the first vehicle's image_url points
        // to.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "car.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The base URL is the cache dir's file URI plus "/", so "car.png" resolves to the file
        // written above.
        Preferences.getInstance(app).setImageBaseUrl(Uri.fromFile(app.getCacheDir()) + "/");
        // Gson builds two vehicles, the first with one detail image and the second with an empty
        // detail list.
        List<Vehicle> vehicles = Arrays.asList(new Gson().fromJson("[{\"vehicle_name\":\"Car\",\"vehicle_detail\":"
                + "[{\"image_url\":\"car.png\"}]},{\"vehicle_name\":\"Van\",\"vehicle_detail\":[]}]", Vehicle[].class));
        // The adapter is used directly, with raw types, which is why the unchecked warnings are
        // suppressed.
        RecyclerView.Adapter adapter = new VehicleAdapter(list, vehicles);
        // One view holder, created with the list as parent, is bound twice, as recycling would do.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list.findViewById(R.id.rcvVehicleDetail), 0);
        ImageView image = row.itemView.findViewById(R.id.ivVehicle);
        adapter.onBindViewHolder(row, 0);
        // The loaded picture replaces the placeholder asynchronously, hence the wait.
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.placeholder);
        adapter.onBindViewHolder(row, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Binding the vehicle without an image must reset the same ImageView to the placeholder.
        assertEquals(R.drawable.placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void vehicleGateOffersLogoutOrGoesHomeOnceApproved() throws Exception {
        // The second signIn argument is false here and true for the approved case below.
        signIn("gate.waiting@example.com", false);
        // HOME_FRAGMENT true marks the list as the gate a courier passes through after login.
        Intent gate = new Intent(app, VehicleDetailActivity.class).putExtra("HOME_FRAGMENT", true);
        VehicleDetailActivity waiting = Robolectric.buildActivity(VehicleDetailActivity.class, gate).setup().get();
        // The gate's load ends with its dialog closed and no screen started, so the courier stays
        // here.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(waiting).getNextStartedActivity());
        // Back does not leave the gate. It shows a dialog whose right button logs out to
        // LoginActivity and empties the token.
        waiting.onBackPressed();
        assertFalse(waiting.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAlertRight).performClick();
        waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Preferences.getInstance(app).getServerToken());

        signIn("gate.approved@example.com", true);
        // For the approved courier, the same gate intent goes straight on to HomeActivity.
        VehicleDetailActivity approved = Robolectric.buildActivity(VehicleDetailActivity.class, gate).setup().get();
        waitFor(() -> shadowOf(approved).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(approved).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeSendsCourierWithoutDocumentsToTheDocumentGateUntilTheyAreIn() throws Exception {
        storeSettings();
        signIn("documents@example.com", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no documents uploaded, the home screen starts DocumentActivity at once, with
        // HOME_FRAGMENT true.
        Intent gate = shadowOf(home).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), gate.getComponent().getClassName());
        assertTrue(gate.getBooleanExtra("HOME_FRAGMENT", false));

        DocumentActivity documentsScreen = Robolectric.buildActivity(DocumentActivity.class, gate).setup().get();
        RecyclerView documents = documentsScreen.findViewById(R.id.rcvDocument);
        waitFor(() -> layOut(documents).getChildCount() == 2);
        // Back here also opens a dialog instead of finishing. Its left button closes it and the
        // screen stays.
        documentsScreen.onBackPressed();
        assertFalse(documentsScreen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAlertLeft).performClick();

        // Driving licence: expiry date, number and image are all asked for, in that order.
        Dialog dialog = openDocument(documents, 0);
        // Submit checks fields in order. An empty date gives a toast first, then the number gets a
        // field error, then a missing image gives a toast.
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertEquals(app.getString(R.string.msg_plz_enter_document_expire_date), ShadowToast.getTextOfLatestToast());
        pickToday(dialog);
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertEquals(app.getString(R.string.msg_plz_enter_document_unique_code),
                ((EditText) dialog.findViewById(R.id.etIdNumber)).getError().toString());
        ((EditText) dialog.findViewById(R.id.etIdNumber)).setText("DL-42");
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertEquals(app.getString(R.string.msg_plz_select_document_image), ShadowToast.getTextOfLatestToast());
        pickImage(documentsScreen, dialog);
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        // Completing the only required document sends the courier on to HomeActivity and sets the
        // uploaded flag.
        waitFor(() -> shadowOf(documentsScreen).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(documentsScreen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Preferences.getInstance(app).isDocumentUploaded());
        // The refreshed row shows the saved number at the end of its id text.
        assertTrue(((TextView) layOut(documents).getChildAt(0).findViewById(R.id.tvIdNumber)).getText().toString().endsWith(" DL-42"));
    }

    /** Stores the server's settings as the splash screen does (image base URL among them). */
    private void storeSettings() throws Exception {
        // The same request body the splash screen sends for the app settings.
        JSONObject body = new JSONObject().put("type", 8).put("device_type", "android");
        ResponseParser parser = ResponseParser.getInstance();
        parser.initialize(app);
        // parseAppSettings must return true; otherwise the stored settings the screens rely on are
        // missing.
        assertTrue(parser.parseAppSettings(api().getAppSettingDetail(ApiClient.toRequestBody(body)).execute()));
    }

    private static ApiInterface api() {
        return ApiClient.getClient().create(ApiInterface.class);
    }

    /**
     * Adds a vehicle through the API as the signed-in provider and returns its new id. The plate
     * is the name plus "-1", so each name gives a different plate.
     */
    private String addVehicle(String name) throws Exception {
        Preferences session = Preferences.getInstance(app);
        JSONObject body = new JSONObject().put("provider_id", session.getProviderId()).put("server_token", session.getServerToken())
                .put("vehicle_name", name).put("vehicle_model", "M").put("vehicle_plate_no", name + "-1")
                .put("vehicle_color", "Blue").put("vehicle_passing_year", "2020");
        return api().addVehicle(ApiClient.toRequestBody(body)).execute().body().getVehicle().getId();
    }

    /**
     * Measures and lays out the list at exactly 480x1600. RecyclerView creates its child rows only
     * in layout, so counts and getChildAt need this pass first. It returns the same view, for
     * chaining.
     */
    private static RecyclerView layOut(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        return view;
    }

    /** Taps a document row as a finger does and returns the upload dialog it opens. */
    private static Dialog openDocument(RecyclerView documents, int position) {
        // The touch point is the row's centre in list coordinates.
        View row = layOut(documents).getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same point reach the list as a real tap, for
        // handling that listens to touch events.
        documents.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        documents.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btnDialogDocumentSubmit) != null);
        return dialog;
    }

    /** Taps the expiry field and takes the date the picker offers first, today. */
    private static void pickToday(Dialog dialog) {
        // The date picker opens set to today, and its positive button accepts that date.
        dialog.findViewById(R.id.etExpireDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the chosen date reach the dialog's field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the dialog's image, chooses the gallery and answers with a picture file. */
    private void pickImage(Activity screen, Dialog dialog) throws Exception {
        // Permissions are granted each time, so the chooser opens without a permission step.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.ivDialogDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Uptime in the name gives each pick its own file.
        File picture = new File(app.getCacheDir(), "picture" + SystemClock.uptimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery intent is answered with the file URI, as a picker would return it.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }
}
