/*
 * Robolectric tests of the courier's delivery flow against StubServer: the pending and active tabs
 * of AvailableDeliveryActivity, the step button of ActiveDeliveryActivity, and the invoice and
 * rating in CompleteOrderActivity. They also check that each of these screens closes its progress
 * when calls fail. Orders are placed on the server and moved on directly through the API with
 * step, so a screen opens already in the state under test. Activities started by a tap are
 * captured as intents and built by hand from them. List screens opened through openList are kept
 * in lists and stopped in the @After hook, so their polling does not outlive the test.
 */
package com.renvirel.provider;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renvirel.provider.models.responsemodels.InvoiceResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.utils.Preferences;
import com.renvirel.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.renvirel.provider.HomeJobsTest.ALICE;
import static com.renvirel.provider.HomeJobsTest.BAKERY;
import static com.renvirel.provider.HomeJobsTest.api;
import static com.renvirel.provider.HomeJobsTest.auth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The delivery lists, one delivery through its steps, its invoice and the customer's rating. */
public class DeliveryJobsTest extends AppTestCase {
    /** The list screens a test opens and leaves running; each is stopped after the test, so its polling ends there. */
    private final List<ActivityController<AvailableDeliveryActivity>> lists = new ArrayList<>();

    /**
     * Builds and resumes a list screen and records its controller, so that stopLists can pause and
     * stop it once the test ends.
     */
    private AvailableDeliveryActivity openList() {
        ActivityController<AvailableDeliveryActivity> list = Robolectric.buildActivity(AvailableDeliveryActivity.class).setup();
        lists.add(list);
        return list.get();
    }

    @After
    public void stopLists() {
        // Pause comes before stop, as in the activity lifecycle. A list built without openList is
        // not in this list, and its test must stop it itself.
        for (ActivityController<AvailableDeliveryActivity> list : lists) {
            list.pause().stop();
        }
    }

    /**
     * Signs in, and the server must accept the online and active-for-jobs change or the test fails
     * here. The same online state is then stored in the local Preferences.
     */
    private void onlineForJobs(String email) throws Exception {
        signIn(email, true);
        assertTrue(api().changeProviderOnlineStatus(auth("is_online", true, "is_active_for_job", true))
                .execute().body().isSuccess());
        Preferences.getInstance(app).setOnline(true);
    }

    /**
     * Moves an order straight to a delivery status through the API and asserts that the call
     * succeeded. Status codes are passed through as given.
     */
    private static void step(String requestId, int status) throws Exception {
        assertTrue(api().setRequestStatus(auth("request_id", requestId, "delivery_status", status)).execute().body().isSuccess());
    }

    /** Taps a list row as a finger does and returns the screen it opens. */
    private static Intent tapRow(Activity activity, RecyclerView list, int row) {
        // Waits until the adapter holds the row and the list has laid out a child for it, so
        // getChildAt returns a view. Child index equals adapter position only while the list is
        // unscrolled.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > row && list.getChildCount() > row);
        View child = list.getChildAt(row);
        // The touch lands on the centre of the row, in the list's coordinates. A DOWN followed by
        // an UP 50 ms later goes through the list's own touch handling instead of calling the
        // row's click listener directly.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The result is the next activity the screen started, or null if the tap started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabsListNewAndActiveOrdersAndOpenThem() throws Exception {
        onlineForJobs("lists@example.com");
        // One order is placed with the last argument true and left as it is; the other is placed
        // with false and moved to status 11. The first must then open from the pending tab and the
        // second from the active tab.
        String waiting = StubServer.placeOrder(BAKERY, ALICE, Map.of("Rye bread", 1), true);
        String taken = StubServer.placeOrder(BAKERY, ALICE, Map.of("Sourdough loaf", 2, "Croissant", 1), false);
        step(taken, 11);
        AvailableDeliveryActivity activity = openList();

        // Row 0 of the pending tab opens ActiveDeliveryActivity with that order's id in order_id.
        Intent opened = tapRow(activity, activity.findViewById(R.id.rcvPendingDelivery), 0);
        assertEquals(ActiveDeliveryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(waiting, opened.getStringExtra("order_id"));

        ((TabLayout) activity.findViewById(R.id.deliveryTabsLayout)).getTabAt(1).select();
        // After the second tab is selected, its first row must open the moved order.
        opened = tapRow(activity, activity.findViewById(R.id.rcvActiveDelivery), 0);
        assertEquals(ActiveDeliveryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(taken, opened.getStringExtra("order_id"));
    }

    /** Drawn as on a 360dp phone, so that the invoice's texts are measured and wrap as they would there. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void deliveryGoesThroughItsStepsToInvoiceAndRating() throws Exception {
        onlineForJobs("steps@example.com");
        String order = StubServer.placeOrder(BAKERY, ALICE, Map.of("Sourdough loaf", 2), true);
        // The delivery screen is opened directly with the order id, built the same way the list
        // would start it.
        ActiveDeliveryActivity delivery = Robolectric.buildActivity(ActiveDeliveryActivity.class,
                new Intent(app, ActiveDeliveryActivity.class).putExtra("order_id", order)).setup().get();
        TextView next = delivery.findViewById(R.id.btnDeliveryStatus);
        // The button's label must run through these seven actions in this order. Each click is
        // made only once the expected label is showing, so a step that never updates the label
        // stalls the wait.
        int[] actions = {R.string.text_accept, R.string.text_coming_to_store, R.string.text_arrived_at_store,
                R.string.text_pick_up_order, R.string.text_start_delivery, R.string.text_arrived_at_destination,
                R.string.text_complete_delivery};
        for (int action : actions) {
            waitFor(() -> app.getString(action).contentEquals(next.getText()));
            next.performClick();
        }
        // After the last step, the invoice screen is started asynchronously. The test peeks inside
        // a wait first, so it does not take a null intent.
        waitFor(() -> shadowOf(delivery).peekNextStartedActivity() != null);
        Intent invoice = shadowOf(delivery).getNextStartedActivity();
        assertEquals(CompleteOrderActivity.class.getName(), invoice.getComponent().getClassName());

        // The API's invoice is the reference. The shown total must be the currency followed by the
        // total with two decimals in Locale.US; for example, a currency of $ and a total of 12.5
        // give $12.50.
        InvoiceResponse server = api().getInvoice(auth("request_id", order)).execute().body();
        CompleteOrderActivity complete = Robolectric.buildActivity(CompleteOrderActivity.class, invoice).setup().get();
        assertEquals(server.getCurrency() + String.format(Locale.US, "%.2f", server.getOrderPayment().getTotal()),
                ((TextView) complete.findViewById(R.id.tvOderTotal)).getText().toString());
        // Every row of the invoice is laid out; only the adapter's hidden first header has no height.
        RecyclerView rows = complete.findViewById(R.id.rcvInvoice);
        // findViewByPosition is null for a position that was not laid out, which fails the check
        // just as a zero height does. A GONE row is allowed to have no height.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.getLayoutManager().findViewByPosition(i);
            assertTrue("invoice row " + i, row != null && (row.getVisibility() == View.GONE || row.getHeight() > 0));
        }
        // Each child of llInvoiceDistance is expected to hold a group of TextViews as its second
        // child. Every one of those texts must measure to a single line at the 360dp width.
        ViewGroup top = complete.findViewById(R.id.llInvoiceDistance);
        for (int i = 0; i < top.getChildCount(); i++) {
            ViewGroup texts = (ViewGroup) ((ViewGroup) top.getChildAt(i)).getChildAt(1);
            for (int j = 0; j < texts.getChildCount(); j++) {
                TextView text = (TextView) texts.getChildAt(j);
                assertEquals(text.getText() + " on one line", 1, text.getLineCount());
            }
        }
        // Submitting the invoice brings up the feedback form, detected by btnSubmitFeedback
        // existing. After that, the server lists no active orders for this courier.
        complete.findViewById(R.id.btnInvoiceSubmit).performClick();
        waitFor(() -> complete.findViewById(R.id.btnSubmitFeedback) != null);
        assertTrue(api().getActiveOrders(auth()).execute().body().getAvailableOrder().isEmpty());

        // The feedback form shows the customer's name as the server holds it.
        assertEquals("Alice Moss", ((TextView) complete.findViewById(R.id.tvProviderNameFeedback)).getText().toString());
        // Submitting without a rating only shows the please-rate toast and starts nothing. With a
        // rating of 4, the same button returns to the list screen and shows a thank-you toast.
        complete.findViewById(R.id.btnSubmitFeedback).performClick();
        assertEquals(app.getString(R.string.msg_plz_give_rating), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(complete).peekNextStartedActivity());
        ((RatingBar) complete.findViewById(R.id.ratingBarFeedback)).setRating(4);
        complete.findViewById(R.id.btnSubmitFeedback).performClick();
        waitFor(() -> shadowOf(complete).peekNextStartedActivity() != null);
        assertEquals(AvailableDeliveryActivity.class.getName(),
                shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Thank you for your rating", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectingFromTheDeliveryScreenHandsTheOrderBack() throws Exception {
        onlineForJobs("reject@example.com");
        String order = StubServer.placeOrder(BAKERY, ALICE, Map.of("Sourdough loaf", 2), true);
        // With the order moved to status 11, the wait for the cancel label makes sure the screen
        // has loaded the order before the button is tapped.
        step(order, 11);
        ActiveDeliveryActivity delivery = Robolectric.buildActivity(ActiveDeliveryActivity.class,
                new Intent(app, ActiveDeliveryActivity.class).putExtra("order_id", order)).setup().get();
        TextView cancel = delivery.findViewById(R.id.btnCancelDelivery);
        waitFor(() -> app.getString(R.string.text_cancel).contentEquals(cancel.getText()));
        cancel.performClick();
        // The dialog's right button confirms the rejection. The screen finishes, and the server no
        // longer lists the order as active for this courier.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAlertRight).performClick();
        waitFor(delivery::isFinishing);
        assertTrue(api().getActiveOrders(auth()).execute().body().getAvailableOrder().isEmpty());
    }

    /** A delivered order whose invoice was not shown yet stays in the active tab and reopens at its invoice. */
    @Test
    public void deliveredRowOpensItsInvoiceFromTheServer() throws Exception {
        onlineForJobs("late@example.com");
        String order = StubServer.placeOrder(BAKERY, ALICE, Map.of("Sourdough loaf", 2), false);
        // The order is moved through all seven statuses by API calls alone, so no screen has shown
        // its invoice.
        for (int status : new int[]{11, 13, 15, 17, 19, 21, 25}) {
            step(order, status);
        }
        AvailableDeliveryActivity activity = openList();
        ((TabLayout) activity.findViewById(R.id.deliveryTabsLayout)).getTabAt(1).select();
        // For this order, tapping the row opens CompleteOrderActivity instead of the delivery
        // screen.
        Intent opened = tapRow(activity, activity.findViewById(R.id.rcvActiveDelivery), 0);
        assertEquals(CompleteOrderActivity.class.getName(), opened.getComponent().getClassName());

        InvoiceResponse server = api().getInvoice(auth("request_id", order)).execute().body();
        CompleteOrderActivity complete = Robolectric.buildActivity(CompleteOrderActivity.class, opened).setup().get();
        TextView total = complete.findViewById(R.id.tvOderTotal);
        // Here the total appears only after the screen loads the invoice, so the test waits for
        // text. The steps test reads it straight after setup.
        waitFor(() -> total.getText().length() > 0);
        assertEquals(server.getCurrency() + String.format(Locale.US, "%.2f", server.getOrderPayment().getTotal()),
                total.getText().toString());
        // The message line must read msg_pay_other for this order.
        assertEquals(app.getString(R.string.msg_pay_other), ((TextView) complete.findViewById(R.id.tvInvoiceMsg)).getText().toString());
    }

    /** Tabs whose views are torn down and built again, the fragments kept, list their orders again. */
    @Test
    public void recreatedTabViewsListTheirOrdersAgain() throws Exception {
        onlineForJobs("again@example.com");
        String waiting = StubServer.placeOrder(BAKERY, ALICE, Map.of("Rye bread", 1), true);
        String taken = StubServer.placeOrder(BAKERY, ALICE, Map.of("Croissant", 1), false);
        step(taken, 11);
        AvailableDeliveryActivity activity = openList();
        FragmentManager manager = activity.getSupportFragmentManager();
        // Only the pager's two tabs count: Glide adds a fragment of its own once a row loads its picture.
        List<Fragment> tabs = new ArrayList<>();
        // The pager's fragments have tags starting with android:switcher:, the form
        // FragmentPagerAdapter gives them. Polling until both exist lets the pager create them
        // before they are detached.
        waitFor(() -> {
            tabs.clear();
            for (Fragment fragment : manager.getFragments()) {
                if (String.valueOf(fragment.getTag()).startsWith("android:switcher:")) {
                    tabs.add(fragment);
                }
            }
            return tabs.size() == 2;
        });
        // Detaching and reattaching a tab destroys and recreates its view while keeping the same
        // fragment. commitNow applies each transaction at once, so the taps below see the rebuilt
        // views.
        for (Fragment tab : tabs) {
            manager.beginTransaction().detach(tab).commitNow();
            manager.beginTransaction().attach(tab).commitNow();
        }
        // tapRow waits for the rows to be listed again in the rebuilt views.
        assertEquals(waiting, tapRow(activity, activity.findViewById(R.id.rcvPendingDelivery), 0).getStringExtra("order_id"));
        ((TabLayout) activity.findViewById(R.id.deliveryTabsLayout)).getTabAt(1).select();
        assertEquals(taken, tapRow(activity, activity.findViewById(R.id.rcvActiveDelivery), 0).getStringExtra("order_id"));
    }

    /** An order-status push while the server is out of reach: the active tab's reload closes its progress. */
    @Test
    public void orderStatusReloadWithoutServerClosesTheProgress() throws Exception {
        onlineForJobs("push@example.com");
        AvailableDeliveryActivity activity = openList();
        ((TabLayout) activity.findViewById(R.id.deliveryTabsLayout)).getTabAt(1).select();
        // Waiting for the tab's first load to finish means any later progress belongs to the
        // broadcast.
        waitFor(() -> !progressShowing());
        // Only the active tab's own receiver answers, not the pending tab's reload through the screen.
        activity.setOrderRefreshListener(null);
        StubServer.stop();
        // The latest dialog is remembered, so the wait below passes only once a new dialog has
        // appeared and the progress is then down.
        Dialog before = ShadowDialog.getLatestDialog();
        // The ORDER_STATUS broadcast starts the active tab's reload, which fails because the
        // server is stopped.
        activity.sendBroadcast(new Intent("edelivery.provider.ORDER_STATUS"));
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !progressShowing());
    }

    /** The invoice and rating steps close their progress on an error answer and on a lost connection. */
    @Test
    public void invoiceAndRatingFailuresCloseTheProgress() throws Exception {
        onlineForJobs("failing@example.com");
        String order = StubServer.placeOrder(BAKERY, ALICE, Map.of("Sourdough loaf", 2), false);
        for (int status : new int[]{11, 13, 15, 17, 19, 21, 25}) {
            step(order, status);
        }
        // This list is built without openList because the test stops it by hand, before the
        // invoice screens open.
        ActivityController<AvailableDeliveryActivity> list = Robolectric.buildActivity(AvailableDeliveryActivity.class).setup();
        ((TabLayout) list.get().findViewById(R.id.deliveryTabsLayout)).getTabAt(1).select();
        Intent opened = tapRow(list.get(), list.get().findViewById(R.id.rcvActiveDelivery), 0);
        // The list screen goes to the back and stops polling, as when the invoice opens over it.
        list.pause().stop();

        // Every call put under pages/ asks for an unknown page, which the stand-in server answers with 404.
        String server = StubServer.baseUrl();
        // With pages/ appended to the base URL, every call is answered 404. The invoice load must
        // still close its progress, and submitting must fail without the feedback form appearing.
        ApiClient.setBaseUrl(server + "pages/");
        CompleteOrderActivity refused = Robolectric.buildActivity(CompleteOrderActivity.class, opened).setup().get();
        waitFor(() -> !progressShowing());
        refused.findViewById(R.id.btnInvoiceSubmit).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        assertNull(refused.findViewById(R.id.btnSubmitFeedback));

        // The real base URL is restored, so this second screen loads and submits. The server is
        // stopped only once the feedback form is up, so only the rating call fails and the screen
        // stays open.
        ApiClient.setBaseUrl(server);
        CompleteOrderActivity complete = Robolectric.buildActivity(CompleteOrderActivity.class, opened).setup().get();
        waitFor(() -> ((TextView) complete.findViewById(R.id.tvOderTotal)).getText().length() > 0);
        complete.findViewById(R.id.btnInvoiceSubmit).performClick();
        waitFor(() -> complete.findViewById(R.id.btnSubmitFeedback) != null);
        StubServer.stop();
        ((RatingBar) complete.findViewById(R.id.ratingBarFeedback)).setRating(4);
        complete.findViewById(R.id.btnSubmitFeedback).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
        assertFalse(complete.isFinishing());

        // A third screen is opened with the server gone; both its load and its submit must close
        // their progress.
        CompleteOrderActivity offline = Robolectric.buildActivity(CompleteOrderActivity.class, opened).setup().get();
        waitFor(() -> !progressShowing());
        offline.findViewById(R.id.btnInvoiceSubmit).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
    }
}
