/*
 * Feeds ResponseParser answers built with Gson and wrapped in Retrofit Response objects, then
 * reads back what it stored in the Preferences singleton and in CurrentOrder. The first test
 * checks that failed answers report an error and write nothing. The second checks the field
 * mapping. A third test opens LoginActivity and checks which session values it clears and which it
 * keeps. The last test checks the day-ordinal helper in AppUtils.
 */
package com.renvirel.provider;

import android.app.Activity;

import com.google.gson.Gson;
import com.renvirel.provider.models.responsemodels.AppSettingDetailResponse;
import com.renvirel.provider.models.responsemodels.ProviderDataResponse;
import com.renvirel.provider.models.singleton.CurrentOrder;
import com.renvirel.provider.parser.ResponseParser;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: what the parser stores and refuses, the session reset on login, the day ordinal. */
public class ParserRulesTest extends AppTestCase {
    /**
     * Gson builds the response models from literal JSON, so the parser is tested without any
     * network call.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void failedAnswersAreReportedAndStoreNothing() {
        ResponseParser parser = parser();
        Preferences session = Preferences.getInstance(app);
        // The base URL and token are set in advance, so the end of the test can show that failed
        // answers left them untouched.
        session.setImageBaseUrl("http://images.example/");
        session.setServerToken("token-1");
        // A progress dialog is open first, so the test can show that a failed answer closes it.
        AppUtils.showProgressDialog(Robolectric.buildActivity(Activity.class).setup().get(), false);
        ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), "{}");

        assertFalse(parser.parseAppSettings(Response.<AppSettingDetailResponse>error(503, body)));
        // For an HTTP error, the toast is the text_error string, a space, and the status code.
        assertEquals(app.getString(R.string.text_error) + " 503", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With success false, the error_code string resource is shown, and the image_base_url in
        // the same answer is not stored.
        assertFalse(parser.parseAppSettings(settings("{\"success\":false,\"error_code\":999,\"image_base_url\":\"x\"}")));
        assertEquals(app.getString(R.string.error_code_999), ShadowToast.getTextOfLatestToast());
        assertFalse(parser.parseProviderData(Response.<ProviderDataResponse>error(500, body)));
        // A failed provider answer is not stored, even though it carries a provider id and token.
        assertFalse(parser.parseProviderData(provider("{\"success\":false,\"error_code\":602,"
                + "\"provider\":{\"_id\":\"p2\",\"server_token\":\"token-2\"}}")));
        assertEquals(app.getString(R.string.error_code_602), ShadowToast.getTextOfLatestToast());
        assertEquals("http://images.example/", session.getImageBaseUrl());
        assertEquals("token-1", session.getServerToken());
    }

    @Test
    public void settingsAndProviderAnswersAreStoredUnderTheNamesTheScreensRead() {
        ResponseParser parser = parser();
        Preferences session = Preferences.getInstance(app);
        assertTrue(parser.parseAppSettings(settings("{\"success\":true,\"image_base_url\":\"\",\"is_login_by_email\":false,"
                + "\"is_login_by_phone\":true,\"is_verify_email\":true,\"admin_contact_email\":\"admin@example.com\"}")));
        String base = session.getImageBaseUrl();
        assertFalse(base.isEmpty());
        assertFalse(session.isLoginByEmail());
        assertTrue(session.isLoginByPhone());
        assertTrue(session.isEmailVerificationRequired());
        // SMS verification is absent from the answer and reads as false.
        assertFalse(session.isSmsVerificationRequired());
        assertEquals("admin@example.com", session.getAdminEmail());

        // CurrentOrder is a singleton shared across tests, so it is cleared before the vehicle pin
        // is checked.
        CurrentOrder.getInstance().clearCurrentOrder();
        assertTrue(parser.parseProviderData(provider("{\"success\":true,\"is_vehicle_document_uploaded\":true,"
                + "\"min_phone_number_length\":8,\"max_phone_number_length\":10,\"vehicle_detail\":{\"map_pin_image_url\":\"pins/bike.png\"},"
                + "\"provider\":{\"_id\":\"p1\",\"server_token\":\"t1\",\"image_url\":\"faces/p1.jpg\",\"social_ids\":[\"g-1\",\"f-2\"],"
                + "\"is_document_uploaded\":true,\"is_approved\":false,\"is_online\":true,\"wallet\":12.5,\"selected_vehicle_id\":\"v1\"}}")));
        assertEquals("p1", session.getProviderId());
        assertEquals("t1", session.getServerToken());
        // The profile image is stored as the image base followed by the provider's relative
        // image_url.
        assertEquals(base + "faces/p1.jpg", session.getProfileImage());
        // Only the first entry of social_ids is kept as the session's social id.
        assertEquals("g-1", session.getSocialId());
        assertTrue(session.isDocumentUploaded());
        assertFalse(session.isApproved());
        assertTrue(session.isVehicleDocumentUploaded());
        assertTrue(session.isOnline());
        assertEquals(12.5f, session.getWalletAmount(), 0f);
        assertEquals("v1", session.getSelectedVehicleId());
        assertEquals(8, session.getMinPhoneNumberLength());
        assertEquals(10, session.getMaxPhoneNumberLength());
        assertEquals("pins/bike.png", CurrentOrder.getInstance().getVehiclePin());

        // A later answer overwrites the earlier values. An empty social_ids list gives an empty
        // social id, and a missing vehicle-document flag reads as false.
        assertTrue(parser.parseProviderData(provider("{\"success\":true,\"provider\":{\"_id\":\"p1\",\"social_ids\":[]}}")));
        assertEquals("", session.getSocialId());
        assertFalse(session.isVehicleDocumentUploaded());
    }

    @Test
    public void enteringLoginDropsTheCourierButKeepsSettingsLanguageAndSounds() throws Exception {
        // Saved so that it can be restored in finally: opening the screen with a stored language
        // may change the default locale, and later tests should not inherit that.
        Locale before = Locale.getDefault();
        try {
            Preferences session = Preferences.getInstance(app);
            assertTrue(parser().parseAppSettings(settings("{\"success\":true,\"image_base_url\":\"http://images.example/\","
                    + "\"is_login_by_phone\":true,\"admin_contact_email\":\"admin@example.com\"}")));
            session.setLanguageCode("fr");
            session.putNewOrderSoundOn(false);
            signIn("leaving@example.com", true);
            assertFalse(session.getServerToken().isEmpty());

            // Simply creating the login screen resets the signed-in courier's fields.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertEquals("", session.getServerToken());
            assertEquals("", session.getProviderId());
            assertEquals("", session.getFirstName());
            assertFalse(session.isApproved());
            // App settings, the new-order sound and the language survive the reset.
            assertEquals("http://images.example/", session.getImageBaseUrl());
            assertTrue(session.isLoginByPhone());
            assertEquals("admin@example.com", session.getAdminEmail());
            assertFalse(session.isNewOrderSoundOn());
            assertEquals("fr", session.getLanguageCode());
            // The stored language is applied to the screen.
            assertEquals("fr", login.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Dates in the history, earnings and request dialog carry the day with its English ordinal. */
    @Test
    public void dayOrdinals() {
        // 11, 12 and 13 take "th" even though they end in 1, 2 and 3, while 21, 22, 23 and 31 take
        // "st", "nd" and "rd".
        int[] days = {1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 31};
        String[] expected = {"1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "23rd", "31st"};
        for (int i = 0; i < days.length; i++) {
            assertEquals(expected[i], AppUtils.getDayWithSuffix(days[i]));
        }
    }

    private ResponseParser parser() {
        // initialize is called every time, so the shared instance uses this test's application
        // context.
        ResponseParser parser = ResponseParser.getInstance();
        parser.initialize(app);
        return parser;
    }

    private static Response<AppSettingDetailResponse> settings(String json) {
        // Response.success wraps the parsed model in a successful response, so the parser sees it
        // as a normal answer.
        return Response.success(GSON.fromJson(json, AppSettingDetailResponse.class));
    }

    private static Response<ProviderDataResponse> provider(String json) {
        return Response.success(GSON.fromJson(json, ProviderDataResponse.class));
    }
}
