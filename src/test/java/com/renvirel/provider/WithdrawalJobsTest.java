/*
 * Robolectric tests of the wallet history, its detail screen and withdrawal requests, run against
 * the stub server with a courier signed in before each test. The history list and the request list
 * sit in two fragments of WalletTransactionActivity, and the list helper finds each one by its
 * fragment type. serverRequests reads the stored requests back through the app's API client, so
 * results are checked on the server as well as on screen. fillWithdrawal builds a fresh
 * WithdrawalActivity for each form. The stub server's rules decide the outcomes: a new request
 * gets wallet_status 1, cancelling moves it to 5, and an amount above the balance minus pending
 * requests is refused.
 */
package com.renvirel.provider;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvirel.provider.fragments.WalletHistoryFragment;
import com.renvirel.provider.fragments.WalletTransactionFragment;
import com.renvirel.provider.models.datamodels.WalletRequestDetail;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet history and its detail, and withdrawal requests: create, list, open and cancel. */
public class WithdrawalJobsTest extends MoneyTestCase {

    @Before
    public void courier() throws Exception {
        signInCourier();
    }

    private List<WalletRequestDetail> serverRequests() throws Exception {
        // Reads the stored withdrawal requests and unwraps the list from the response body.
        return api.getWalletTransaction(ApiClient.toRequestBody(body("id", session.getProviderId(), "type", 8)))
                .execute().body().getWalletRequestDetail();
    }

    private static RecyclerView list(WalletTransactionActivity wallet, Class<? extends Fragment> tab) {
        // Both tabs are fragments of the same activity, so the wanted list is found by the
        // fragment's class; a missing fragment fails the test at once.
        for (Fragment fragment : wallet.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.rcvWalletData);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private static String title(BaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvToolbarTitle)).getText().toString();
    }

    private static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static WithdrawalActivity fillWithdrawal(String amount, String description) {
        // Each call builds a new activity, so every form starts blank and loads its bank list
        // afresh.
        WithdrawalActivity withdrawal = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        ((TextView) withdrawal.findViewById(R.id.etAmount)).setText(amount);
        ((TextView) withdrawal.findViewById(R.id.etDescription)).setText(description);
        return withdrawal;
    }

    @Test
    public void historyRowOpensItsDetail() throws Exception {
        fundWallet(20);
        WalletTransactionActivity wallet = Robolectric.buildActivity(WalletTransactionActivity.class).setup().get();
        RecyclerView history = list(wallet, WalletHistoryFragment.class);
        waitFor(() -> history.getChildCount() == 1);
        // The funding appears as the only history row, signed as a credit.
        assertTrue(text(history, 0, R.id.tvTransactionAmount).startsWith("+20.00"));

        View row = history.getChildAt(0);
        // A tap is simulated as a down event and, 50 ms later, an up event at the centre of the
        // first row, both dispatched to the list itself.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        history.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        history.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent opened = shadowOf(wallet).getNextStartedActivity();
        assertEquals(WalletDetailActivity.class.getName(), opened.getComponent().getClassName());

        // The started intent is handed to the detail activity so that it shows the tapped row.
        WalletDetailActivity detail = Robolectric.buildActivity(WalletDetailActivity.class, opened).setup().get();
        assertEquals("Added by card", title(detail));
        assertEquals("+20.00 USD", text(detail, R.id.tvTransactionAmount));
        assertTrue(text(detail, R.id.tvWithdrawalID).startsWith("ID "));
    }

    @Test
    public void withdrawalToTheBankIsRequested() throws Exception {
        addBank("Sam Rider");
        fundWallet(30);
        WithdrawalActivity withdrawal = fillWithdrawal("10", "Fuel");
        Spinner banks = withdrawal.findViewById(R.id.spinnerBank);
        // The bank list loads asynchronously; the request is sent only once the added bank is
        // selected in the spinner.
        waitFor(() -> banks.getAdapter().getCount() == 1 && banks.getSelectedItem() != null);
        withdrawal.findViewById(R.id.btnWithdrawal).performClick();
        // A successful request closes the form.
        waitFor(withdrawal::isFinishing);

        WalletRequestDetail request = serverRequests().get(0);
        // The request is stored as 10, paid to the bank rather than in cash, with status 1 for a
        // new request.
        assertEquals(10.0, request.getRequestedWalletAmount(), 0.001);
        assertFalse(request.isPaymentModeCash());
        assertEquals(1, request.getWalletStatus());
    }

    @Test
    public void requestOpensAndIsCancelled() throws Exception {
        fundWallet(30);
        WithdrawalActivity withdrawal = fillWithdrawal("12.5", "Week");
        ((RadioButton) withdrawal.findViewById(R.id.rbCash)).setChecked(true);
        // Cash needs no bank, so this test adds none.
        withdrawal.findViewById(R.id.btnWithdrawal).performClick();
        waitFor(withdrawal::isFinishing);

        WalletTransactionActivity wallet = Robolectric.buildActivity(WalletTransactionActivity.class).setup().get();
        RecyclerView requests = list(wallet, WalletTransactionFragment.class);
        waitFor(() -> requests.getChildCount() == 1);
        // Status 1 shows as Created, with the requested 12.5 formatted to two decimals.
        assertEquals("Created", text(requests, 0, R.id.tvTransactionState));
        assertEquals("12.50 USD", text(requests, 0, R.id.tvTransactionAmount));

        requests.getChildAt(0).performClick();
        Intent opened = shadowOf(wallet).getNextStartedActivity();
        WalletTransactionDetailActivity detail =
                Robolectric.buildActivity(WalletTransactionDetailActivity.class, opened).setup().get();
        assertEquals("Created", title(detail));
        assertEquals("12.50 USD", text(detail, R.id.tvWalletRequestAmount));
        // The detail shows the wallet total at the time of the request, which is 30 from
        // fundWallet(30).
        assertEquals("30.00 USD", text(detail, R.id.tvTotalWalletAmount));
        assertEquals("Cash payment", text(detail, R.id.tvMode));

        // The row's cancel link opens a confirm dialog, and its right button sends the cancel.
        requests.getChildAt(0).findViewById(R.id.tvCancelRequest).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAlertRight).performClick();
        waitFor(() -> "Cancelled".equals(text(requests, 0, R.id.tvTransactionState)));
        assertEquals(View.GONE, requests.getChildAt(0).findViewById(R.id.tvCancelRequest).getVisibility());
        // The stub server stores the cancel as status 5 and cancels only a request whose status is
        // 1.
        assertEquals(5, serverRequests().get(0).getWalletStatus());
    }

    /** With the server gone, loading the history, loading the requests and cancelling one each take their progress down. */
    @Test
    public void walletCallsEndTheirProgressWhenTheServerIsGone() throws Exception {
        fundWallet(30);
        WithdrawalActivity withdrawal = fillWithdrawal("5", "Week");
        ((RadioButton) withdrawal.findViewById(R.id.rbCash)).setChecked(true);
        withdrawal.findViewById(R.id.btnWithdrawal).performClick();
        waitFor(withdrawal::isFinishing);
        WalletTransactionActivity wallet = Robolectric.buildActivity(WalletTransactionActivity.class).setup().get();
        RecyclerView history = list(wallet, WalletHistoryFragment.class);
        RecyclerView requests = list(wallet, WalletTransactionFragment.class);
        // Both lists must be loaded and idle before the server stops, so any later progress comes
        // only from the calls under test.
        waitFor(() -> history.getChildCount() == 1 && requests.getChildCount() == 1 && !progressShowing());

        StubServer.stop();
        for (Fragment tab : new Fragment[]{new WalletHistoryFragment(), new WalletTransactionFragment()}) {
            // Each newly added fragment loads its list again, now against the stopped server.
            wallet.getSupportFragmentManager().beginTransaction().add(tab, null).commitNow();
            assertTrue(progressShowing());
            waitFor(() -> !progressShowing());
        }
        // The row kept from before still has its cancel link, so the cancel call can be made to
        // fail too.
        requests.getChildAt(0).findViewById(R.id.tvCancelRequest).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAlertRight).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
    }

    /** With the server out of reach, neither sending a request nor loading the banks leaves the progress dialog up. */
    @Test
    public void unreachableServerLeavesNoWithdrawalScreenBlocked() throws Exception {
        WithdrawalActivity withdrawal = fillWithdrawal("12.5", "Week");
        ((RadioButton) withdrawal.findViewById(R.id.rbCash)).setChecked(true);
        // The bank list load must finish before the server stops.
        waitFor(() -> !progressShowing());
        StubServer.stop();

        withdrawal.findViewById(R.id.btnWithdrawal).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        // A second form's bank load fails too and must not leave the progress dialog showing.
        fillWithdrawal("12.5", "Week");
        waitFor(() -> !progressShowing());
    }

    /** The withdrawal form: amount, description, a bank when paid to the bank; the server's limit. */
    @Test
    public void withdrawalFormRefusals() throws Exception {
        fundWallet(5);
        WithdrawalActivity noAmount = fillWithdrawal("0", "Fuel");
        noAmount.findViewById(R.id.btnWithdrawal).performClick();
        // A zero amount is flagged as an error on the amount field rather than shown as a toast.
        assertEquals("Please enter a valid amount", ((TextView) noAmount.findViewById(R.id.etAmount)).getError().toString());
        WithdrawalActivity noDescription = fillWithdrawal("3", "");
        noDescription.findViewById(R.id.btnWithdrawal).performClick();
        assertEquals("Please enter a description",
                ((TextView) noDescription.findViewById(R.id.etDescription)).getError().toString());

        WithdrawalActivity noBank = fillWithdrawal("3", "Fuel");
        // The add-bank link shows once the empty bank list has loaded; with bank payment left as
        // the choice, sending without a bank is refused.
        waitFor(() -> noBank.findViewById(R.id.tvAddBankAccount).getVisibility() == View.VISIBLE);
        noBank.findViewById(R.id.btnWithdrawal).performClick();
        assertEquals("Please add bank details", ShadowToast.getTextOfLatestToast());
        noBank.findViewById(R.id.tvAddBankAccount).performClick();
        // The add-bank link starts AddBankDetailActivity for a result.
        assertEquals(AddBankDetailActivity.class.getName(),
                shadowOf(noBank).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Worked case: fundWallet(5) leaves 5 with nothing pending, and 8 + 0 > 5, so the stub
        // server refuses the request for a low wallet. The form stays open and nothing is stored.
        WithdrawalActivity tooMuch = fillWithdrawal("8", "Fuel");
        ((RadioButton) tooMuch.findViewById(R.id.rbCash)).setChecked(true);
        ShadowToast.reset();
        tooMuch.findViewById(R.id.btnWithdrawal).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(tooMuch.isFinishing());
        assertTrue(serverRequests().isEmpty());
    }
}
