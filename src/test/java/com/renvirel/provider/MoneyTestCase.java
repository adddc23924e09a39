package com.renvirel.provider;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.Preferences;
import com.renvirel.stubserver.StubServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** A signed-in, approved courier of Rivertown (USD, card and PayPal gateways), with money helpers. */
public abstract class MoneyTestCase extends AppTestCase {
    protected static final String CARD_GATEWAY = "586f7db95847c8704f537bd5";
    protected Preferences session;
    protected ApiInterface api;

    protected void signInCourier() throws Exception {
        signIn("wallet@example.com", true);
        session = Preferences.getInstance(app);
        api = ApiClient.getClient().create(ApiInterface.class);
    }

    /** A request body of the courier's token and the given key, value pairs. */
    protected JSONObject body(Object... pairs) throws Exception {
        JSONObject json = new JSONObject().put("server_token", session.getServerToken());
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    /** Saves a card as the app does once Stripe has tokenized it; the first card becomes the default. */
    protected String addCard(String lastFour) throws Exception {
        return api.getAddCreditCard(ApiClient.toRequestBody(body("user_id", session.getProviderId(),
                "payment_token", "tok_" + lastFour, "last_four", lastFour, "card_type", "Visa",
                "payment_id", CARD_GATEWAY, "type", 8))).execute().body().getCard().getId();
    }

    /** Tops the wallet up with a paying card charge, which writes a history row. */
    protected void fundWallet(double amount) throws Exception {
        String cardId = addCard("4242");
        StubServer.setBillingPays(true);
        assertTrue(api.getAddWalletAmount(ApiClient.toRequestBody(body("user_id", session.getProviderId(),
                "type", 8, "card_id", cardId, "payment_id", CARD_GATEWAY, "wallet", amount)))
                .execute().body().isSuccess());
        StubServer.setBillingPays(false);
    }

    protected void addBank(String holderName) throws Exception {
        assertTrue(api.getAddBankDetail(ApiClient.toRequestBody(body("bank_holder_id", session.getProviderId(),
                "bank_holder_type", 8, "password", "secret1", "bank_account_holder_name", holderName,
                "account_number", "000123456789", "routing_number", "110000000", "personal_id_number", "123456789",
                "dob", "5-3-1990", "account_holder_type", "individual"))).execute().body().isSuccess());
    }

    protected static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Types the password into the open verification dialog and confirms. */
    protected static void confirmPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etDialogEditTextTwo)).setText(password);
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
    }
}
