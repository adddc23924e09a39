/*
 * Drives the bank-account screens in Robolectric: the list in BankDetailActivity, the add form in
 * AddBankDetailActivity, and row selection and deletion. Each result is checked against what the
 * server's bank-detail call then returns. Every test starts from the courier sign-in in the
 * @Before hook. fillForm fills the whole add form, including the date picker and the
 * gallery-then-crop photo flow, and serverBanks reads the account list straight from the API for
 * comparison with the screen. The last test stops StubServer partway through to check that each
 * failed call takes the progress dialog down again.
 */
package com.renvirel.provider;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvirel.provider.models.datamodels.BankDetail;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bank accounts: adding one through AddBankDetailActivity, the list, selecting and deleting. */
public class BankJobsTest extends MoneyTestCase {

    /**
     * Runs before each test, so every screen opens with the session that signInCourier sets up.
     */
    @Before
    public void courier() throws Exception {
        signInCourier();
    }

    /**
     * Reads the accounts the server holds for the signed-in provider, so tests can compare the
     * screen with server state. It expects a successful response with a body; a null body ends in
     * a NullPointerException at getBankDetail.
     */
    private List<BankDetail> serverBanks() throws Exception {
        return api.getBankDetail(ApiClient.toRequestBody(body("bank_holder_id", session.getProviderId(),
                "bank_holder_type", 8))).execute().body().getBankDetail();
    }

    /** Fills the add-bank form as a user does: the fields, the birth date, and a document photo picked and cropped. */
    private void fillForm(AddBankDetailActivity add) throws Exception {
        ((TextView) add.findViewById(R.id.etAccountHolderName)).setText(" Sam Rider ");
        ((TextView) add.findViewById(R.id.etBankAccountNumber)).setText("000123456789");
        ((TextView) add.findViewById(R.id.etRoutingNumber)).setText("110000000");
        ((TextView) add.findViewById(R.id.etPersonalIdNumber)).setText("123456789");
        // Tapping the birth-date field opens a date picker; the cast assumes it is the latest
        // dialog shown.
        add.findViewById(R.id.tvDob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so this picks 5 March 1990.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the picker to close ensures the photo step's chooser is the latest dialog
        // afterwards.
        waitFor(() -> !picker.isShowing());

        // The document photo from the gallery, then cropped.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Tapping the image opens a chooser dialog. Its gallery option starts an activity whose
        // intent is captured so a result can be fed back to it.
        add.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
        Intent gallery = shadowOf(add).getNextStartedActivity();
        // A real 40×30 PNG is written to the cache directory, so the Uri returned below points at
        // a decodable image file.
        File photo = new File(add.getCacheDir(), "id.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answering the gallery request with the file's Uri leads to a crop activity being
        // started. The crop's result is then returned under the CROP_IMAGE_EXTRA_RESULT_URI extra,
        // pointing at the same file.
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT_URI", Uri.fromFile(photo)));
    }

    @Test
    public void addedAccountIsListed() throws Exception {
        BankDetailActivity banks = Robolectric.buildActivity(BankDetailActivity.class).setup().get();
        RecyclerView rows = banks.findViewById(R.id.rcvBankDetail);
        // The add button starts the form for a result, and the request code must be 34, the value
        // the list screen sends.
        banks.findViewById(R.id.floatingBtnAddBankDetail).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(banks).getNextStartedActivityForResult();
        assertEquals(34, opened.requestCode);

        // Robolectric does not launch the started activity, so the form is built from the captured
        // intent, and its result is later handed back to the list by hand.
        AddBankDetailActivity add = Robolectric.buildActivity(AddBankDetailActivity.class, opened.intent).setup().get();
        fillForm(add);

        // The toolbar's right icon submits the form; confirmPassword then answers the password
        // prompt before the save call goes out.
        add.findViewById(R.id.ivToolbarRightIcon).performClick();
        confirmPassword("secret1");
        // The form finishing with RESULT_OK marks a successful save.
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Returning RESULT_OK to the list screen should make it reload. The wait for exactly one
        // row covers the asynchronous call.
        shadowOf(banks).receiveResult(opened.intent, Activity.RESULT_OK, null);
        waitFor(() -> rows.getChildCount() == 1);
        // The holder name was entered with a space on each side, so this checks that the row shows
        // it trimmed.
        assertEquals("Sam Rider", text(rows, 0, R.id.tvAccountHolderName));
        // Only the ending is compared, which leaves room for any prefix the row puts before the
        // number.
        assertTrue(text(rows, 0, R.id.tvBankAccountNumber).endsWith("000123456789"));
        assertEquals("Routing number : 110000000", text(rows, 0, R.id.tvRoutingNumber));
    }

    @Test
    public void selectAndDeleteAccounts() throws Exception {
        // Two accounts exist before the list screen opens, so its first load brings both rows.
        addBank("First");
        addBank("Second");
        BankDetailActivity banks = Robolectric.buildActivity(BankDetailActivity.class).setup().get();
        RecyclerView rows = banks.findViewById(R.id.rcvBankDetail);
        waitFor(() -> rows.getChildCount() == 2);
        // The first account starts out as the selected one.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ivSelected).getVisibility());

        // Clicking the second row moves the selection: its mark becomes visible, the first row's
        // mark goes, and the server reports the second account as selected. This relies on the
        // server listing accounts in the same order as the rows.
        rows.getChildAt(1).performClick();
        waitFor(() -> rows.getChildAt(1).findViewById(R.id.ivSelected).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.ivSelected).getVisibility());
        assertTrue(serverBanks().get(1).isSelected());

        // Deleting the second, selected account after the password prompt leaves one row. The
        // remaining account shows as selected again, and the server holds only one account.
        rows.getChildAt(1).findViewById(R.id.ivDeleteBankDetail).performClick();
        confirmPassword("secret1");
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("First", text(rows, 0, R.id.tvAccountHolderName));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ivSelected).getVisibility());
        assertEquals(1, serverBanks().size());
    }

    /** With the server out of reach, none of the bank screens' calls leaves the progress dialog up. */
    @Test
    public void unreachableServerLeavesNoBankScreenBlocked() throws Exception {
        // Everything that needs the server is prepared first: one listed account and a filled add
        // form. Only then is the server stopped.
        addBank("First");
        BankDetailActivity banks = Robolectric.buildActivity(BankDetailActivity.class).setup().get();
        RecyclerView rows = banks.findViewById(R.id.rcvBankDetail);
        waitFor(() -> rows.getChildCount() == 1);
        AddBankDetailActivity add = Robolectric.buildActivity(AddBankDetailActivity.class).setup().get();
        fillForm(add);
        StubServer.stop();

        // Each action from here on must first show the progress dialog and then see it closed by
        // its failure path: selecting a row, deleting it, opening a fresh list and saving the
        // form.
        rows.getChildAt(0).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        rows.getChildAt(0).findViewById(R.id.ivDeleteBankDetail).performClick();
        confirmPassword("secret1");
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        // A fresh list screen's first load fails too. Here the test only waits for no progress to
        // remain, without asserting that it showed.
        Robolectric.buildActivity(BankDetailActivity.class).setup();
        waitFor(() -> !progressShowing());
        add.findViewById(R.id.ivToolbarRightIcon).performClick();
        confirmPassword("secret1");
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
    }
}
