/*
 * Robolectric tests of the payment screen that drive PaymentActivity through its views against the
 * stub server, then check both the screen and what the server stored. Each test starts with a
 * courier signed in. openPayments builds the activity and blocks until the gateway tabs and the
 * selected gateway have loaded. The helpers below type into the add-card dialog and the wallet
 * field one step at a time, as a user would. The stub server's rules decide each outcome: billing
 * declines charges until setBillingPays(true), and Stripe tokenizing must be switched on before a
 * card reaches the server. Stopping the server checks that each tested call takes its progress
 * dialog down when the call fails.
 */
package com.renvirel.provider;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvirel.provider.fragments.CreditCardsFragment;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.stubserver.StubServer;
import com.stripe.android.Stripe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, gateways and saved cards (PaymentActivity with CreditCardsFragment), and their rules. */
public class WalletJobsTest extends MoneyTestCase {

    /**
     * The stub server answers the gateway, card and wallet calls only for a provider whose
     * server_token matches, so each test starts signed in.
     */
    @Before
    public void courier() throws Exception {
        signInCourier();
    }

    @After
    public void stripeUnpaid() {
        // Tokenizing is a static switch, so it is turned off after each test; otherwise a test
        // that enabled it would let cards through in the next one.
        Stripe.setTokenizingSucceeds(false);
    }

    private PaymentActivity openPayments() {
        PaymentActivity payments = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        TabLayout tabs = payments.findViewById(R.id.paymentTabsLayout);
        // The tabs appear and selectedGateway is set only after the gateway call has answered, so
        // later steps never act on a half-loaded screen.
        waitFor(() -> tabs.getTabCount() > 0 && payments.selectedGateway != null);
        return payments;
    }

    private static RecyclerView cards(PaymentActivity payments) {
        return payments.findViewById(R.id.rcvStripCards);
    }

    private static void type(View field, String text) {
        // Appends one character at a time so the field's text watchers run once per keystroke; the
        // number field reformats as it goes, so 4242424242424242 reads 4242-4242-4242-4242
        // afterwards.
        for (char c : text.toCharArray()) {
            ((EditText) field).append(String.valueOf(c));
        }
    }

    /** Opens the add-card dialog, types the card as a user does and presses OK. */
    private static Dialog enterCard(PaymentActivity payments, String number, String month, String year, String cvv) {
        payments.findViewById(R.id.tvAddCard).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.etCreditCardNumber), number);
        type(dialog.findViewById(R.id.etMonth), month);
        type(dialog.findViewById(R.id.etYear), year);
        type(dialog.findViewById(R.id.etCvv), cvv);
        // Cleared just before OK, so a toast found afterwards comes from this press and not from
        // an earlier case.
        ShadowToast.reset();
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        return dialog;
    }

    private void pressAddWallet(PaymentActivity payments, String amount) {
        TextView button = payments.findViewById(R.id.tvAddWalletAmount);
        // The first click only reveals the hidden amount field; the value is then entered and a
        // second click submits it.
        if (payments.walletAmountInput.getVisibility() != View.VISIBLE) {
            button.performClick();
        }
        payments.walletAmountInput.setText(amount);
        ShadowToast.reset();
        button.performClick();
    }

    private static String wallet(PaymentActivity payments) {
        return ((TextView) payments.findViewById(R.id.tvWalletAmount)).getText().toString();
    }

    /** The card types the server holds, as the card list answers them. */
    private List<String> serverCardTypes() throws Exception {
        // Asks the stub server directly over HTTP instead of through the app, so the assertions
        // check what was stored rather than what the screen shows.
        Request request = new Request.Builder().url(StubServer.baseUrl() + "api/user/get_card_list")
                .post(ApiClient.toRequestBody(body("user_id", session.getProviderId()))).build();
        JSONArray cards = new JSONObject(new OkHttpClient().newCall(request).execute().body().string())
                .getJSONArray("cards");
        List<String> types = new ArrayList<>();
        for (int i = 0; i < cards.length(); i++) {
            types.add(cards.getJSONObject(i).getString("card_type"));
        }
        return types;
    }

    @Test
    public void gatewaysBalanceAndCardsAreShown() throws Exception {
        fundWallet(12.5);
        PaymentActivity payments = openPayments();
        TabLayout tabs = payments.findViewById(R.id.paymentTabsLayout);
        // Two tabs, in this order, built from the gateways listed for the courier's city.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Card", tabs.getTabAt(0).getText().toString());
        assertEquals("PayPal", tabs.getTabAt(1).getText().toString());
        // fundWallet(12.5) shows as 12.50 followed by the currency code, and the session holds the
        // same amount.
        assertEquals("12.50 USD", wallet(payments));
        assertEquals(12.5f, session.getWalletAmount(), 0.001f);
        RecyclerView cards = cards(payments);
        waitFor(() -> cards.getChildCount() == 1);
        assertEquals("****4242", text(cards, 0, R.id.tvCardNumber));
        // The single card's row shows the selected mark.
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.ivSelected).getVisibility());

        // The toolbar's right icon opens the transaction list and the withdrawal icon opens the
        // withdrawal form; each started intent is read from the shadow in turn.
        payments.findViewById(R.id.ivToolbarRightIcon).performClick();
        assertEquals(WalletTransactionActivity.class.getName(),
                shadowOf(payments).getNextStartedActivity().getComponent().getClassName());
        payments.findViewById(R.id.ivWithdrawal).performClick();
        assertEquals(WithdrawalActivity.class.getName(),
                shadowOf(payments).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addingACardIsAnsweredUnpaid() throws Exception {
        PaymentActivity payments = openPayments();
        // Tokenizing is off here, so the card never reaches the server's add_card call.
        Dialog dialog = enterCard(payments, "4242424242424242", "12", "40", "123");
        assertEquals("4242-4242-4242-4242", ((TextView) dialog.findViewById(R.id.etCreditCardNumber)).getText().toString());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // After the refusal toast the dialog stays open, no row is added and the server holds no
        // card.
        assertTrue(dialog.isShowing());
        assertEquals(0, cards(payments).getAdapter().getItemCount());
        assertTrue(serverCardTypes().isEmpty());
    }

    @Test
    public void moneyIsAddedWithTheDefaultCard() throws Exception {
        addCard("4444");
        // Without this the stub server's add_wallet_amount declines every charge.
        StubServer.setBillingPays(true);
        PaymentActivity payments = openPayments();
        waitFor(() -> cards(payments).getChildCount() == 1);
        pressAddWallet(payments, "25");
        // Waits until the wallet label shows the charged 25; by then the field is hidden and the
        // session holds the new balance.
        waitFor(() -> wallet(payments).equals("25.00 USD"));
        assertEquals(View.GONE, payments.walletAmountInput.getVisibility());
        assertEquals(25f, session.getWalletAmount(), 0.001f);
    }

    /** With the server out of reach, neither adding money nor loading the gateways leaves the progress dialog up. */
    @Test
    public void unreachableServerLeavesNoPaymentScreenBlocked() throws Exception {
        addCard("4444");
        PaymentActivity payments = openPayments();
        // Waiting for the progress to clear first makes sure the card load finished while the
        // server was still up.
        waitFor(() -> cards(payments).getChildCount() == 1 && !progressShowing());
        StubServer.stop();

        pressAddWallet(payments, "25");
        // The progress dialog must appear for the charge and then go away once the failed call
        // returns.
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        // A fresh activity's gateway load also fails, and its progress must clear as well.
        Robolectric.buildActivity(PaymentActivity.class).setup();
        waitFor(() -> !progressShowing());
    }

    /** Card type from the number's prefix, sent with the new card once Stripe has tokenized it. */
    @Test
    public void cardTypeFollowsTheNumber() throws Exception {
        Stripe.setTokenizingSucceeds(true);
        PaymentActivity payments = openPayments();
        // Each row pairs a number with the type the app must derive from it; for example,
        // 4242424242424242 is expected as Visa and 378282246310005 as American Express.
        String[][] cards = {{"4242424242424242", "Visa"}, {"5555555555554444", "MasterCard"},
                {"378282246310005", "American Express"},
                {"6011111111111117", "Discover"}, {"3566002020360505", "JCB"}, {"36227206271667", "Diners Club"}};
        List<String> expected = new ArrayList<>();
        for (String[] card : cards) {
            Dialog dialog = enterCard(payments, card[0], "12", "40", "123");
            // A closed dialog marks a successful add, so each card is entered only after the
            // previous one was saved.
            waitFor(() -> !dialog.isShowing());
            expected.add(card[1]);
        }
        // The server's types must match the order of entry, and the list shows one row per card.
        assertEquals(expected, serverCardTypes());
        assertEquals(cards.length, cards(payments).getAdapter().getItemCount());
    }

    /** The add-card form's checks: each missing field, the month range and the card's own checks. */
    @Test
    public void cardFormRefusesIncompleteCards() throws Exception {
        Stripe.setTokenizingSucceeds(true);
        PaymentActivity payments = openPayments();
        // Columns are number, month, year, CVV and expected toast. 4242424242424241 differs from
        // the valid number only in its last digit, which makes it fail the Luhn check. Year 20
        // gives an expired card, and a two-digit CVC is too short.
        String[][] cases = {{"", "12", "40", "123", "Please enter the card number"},
                {"4242424242424242", "12", "", "123", "Please enter the year"},
                {"4242424242424242", "", "40", "123", "Please enter the month"},
                {"4242424242424242", "12", "40", "", "Please enter the CVV"},
                {"4242424242424242", "13", "40", "123", "Please enter a valid month"},
                {"4242424242424241", "12", "40", "123", "The card number is invalid"},
                {"4242424242424242", "12", "20", "123", "The month or year is invalid"},
                {"4242424242424242", "12", "40", "12", "The CVC is invalid"}};
        for (String[] entry : cases) {
            Dialog dialog = enterCard(payments, entry[0], entry[1], entry[2], entry[3]);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            // The card number is passed as the assertion message.
            assertEquals(entry[0], entry[4], ShadowToast.getTextOfLatestToast());
            // The left button closes the dialog, so the next case starts in a fresh one.
            dialog.findViewById(R.id.btnDialogAlertLeft).performClick();
        }
        // No refused card reaches the server, even with tokenizing on.
        assertTrue(serverCardTypes().isEmpty());
    }

    /** With the server gone, choosing, deleting, adding and loading cards each take their progress down. */
    @Test
    public void cardCallsEndTheirProgressWhenTheServerIsGone() throws Exception {
        addCard("4444");
        Stripe.setTokenizingSucceeds(true);
        PaymentActivity payments = openPayments();
        RecyclerView cards = cards(payments);
        waitFor(() -> cards.getChildCount() == 1 && !progressShowing());

        StubServer.stop();
        // Selecting the card sends a call to the server; its progress must show and then clear.
        cards.getChildAt(0).findViewById(R.id.llCard).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        cards.getChildAt(0).findViewById(R.id.ivDeleteCard).performClick();
        // Confirming the delete dialog sends the delete call.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAlertRight).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        Dialog dialog = enterCard(payments, "4242424242424242", "12", "40", "123");
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        dialog.findViewById(R.id.btnDialogAlertLeft).performClick();
        // Adding a new CreditCardsFragment makes it load the card list again, now against the
        // stopped server.
        payments.getSupportFragmentManager().beginTransaction().add(new CreditCardsFragment(), null).commitNow();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
    }

    /** Adding money: invalid amounts, no default card, and a charge the billing stand-in leaves unpaid. */
    @Test
    public void walletTopUpRefusals() throws Exception {
        PaymentActivity payments = openPayments();
        // Empty, zero, negative, non-numeric and NaN amounts are each refused with the same toast.
        for (String amount : new String[]{"", "0", "-3", "abc", "NaN"}) {
            pressAddWallet(payments, amount);
            assertEquals(amount, "Please enter a valid amount", ShadowToast.getTextOfLatestToast());
        }
        pressAddWallet(payments, "25");
        // A valid amount is refused before any charge while no card exists.
        assertEquals("Please add a card first", ShadowToast.getTextOfLatestToast());

        addCard("4444");
        PaymentActivity again = openPayments();
        waitFor(() -> cards(again).getChildCount() == 1);
        pressAddWallet(again, "25");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Billing was not set to pay, so the server declines add_wallet_amount: the balance stays
        // 0.00 and the amount field stays open.
        assertEquals("0.00 USD", wallet(again));
        assertEquals(View.VISIBLE, again.walletAmountInput.getVisibility());
    }
}
