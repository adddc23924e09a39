/*
 * Robolectric tests of the history tab in HomeActivity with its date filter, of
 * HistoryDetailActivity, of the day and week tabs of EarningActivity, and of two detail adapters
 * bound by hand. Orders come from StubServer through static helpers: takeOrder sets the courier
 * online, places an order and posts each status given, and deliverOrder posts the full sequence.
 * Each screen test compares what is shown with the invoice the API returns, formatted with
 * ResponseParser's shared formats. Failed calls are provoked first by routing calls under pages/
 * to get 404 answers, and then by stopping the server.
 */
package com.renvirel.provider;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.renvirel.provider.adapter.InvoiceAdapter;
import com.renvirel.provider.adapter.OrderDetailAdapter;
import com.renvirel.provider.adapter.WeekDateAdapter;
import com.renvirel.provider.models.datamodels.Invoice;
import com.renvirel.provider.models.datamodels.OrderProductItem;
import com.renvirel.provider.models.responsemodels.InvoiceResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.parser.ResponseParser;
import com.renvirel.provider.utils.CalendarHelper;
import com.renvirel.provider.utils.Preferences;
import com.renvirel.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order history with its filter and detail, and the day and week earnings, from orders the courier delivered. */
public class HistoryEarningJobsTest extends AppTestCase {
    static final String BAKERY = "5c4000000000000000000001", ALICE = "5c5000000000000000000001";

    /** A call body with the stored session, as the app's screens build it. */
    static JSONObject sessionBody(Preferences session) throws Exception {
        // The JSONObject itself is returned, so callers can chain put calls onto it, as takeOrder
        // does.
        JSONObject body = new JSONObject();
        body.put("provider_id", session.getProviderId());
        body.put("server_token", session.getServerToken());
        return body;
    }

    /** The courier goes online, a customer orders and the courier takes the order through the steps it names. */
    static String takeOrder(Preferences session, int... steps) throws Exception {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        // The online change must succeed before the order is placed.
        JSONObject online = sessionBody(session).put("is_online", true).put("is_active_for_job", true);
        assertTrue(api.changeProviderOnlineStatus(ApiClient.toRequestBody(online)).execute().body().isSuccess());
        // The order holds one sourdough loaf and two croissants, the products the history detail
        // test later expects to see listed.
        String id = StubServer.placeOrder(BAKERY, ALICE, Map.of("Sourdough loaf", 1, "Croissant", 2), true);
        // Each status is posted in the order given and must be accepted. With no steps, the order
        // is only placed.
        for (int step : steps) {
            JSONObject body = sessionBody(session).put("request_id", id).put("delivery_status", step);
            assertTrue(api.setRequestStatus(ApiClient.toRequestBody(body)).execute().body().isSuccess());
        }
        return id;
    }

    static String deliverOrder(Preferences session) throws Exception {
        // Posts the same seven statuses the delivery tests use to reach an invoiced order.
        return takeOrder(session, 11, 13, 15, 17, 19, 21, 25);
    }

    /** A finger taps the view at (x, y), relative to it. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void tapRow(RecyclerView list, int position) {
        // The view holder is looked up by adapter position and is null if that position is not
        // laid out. The tap goes to the row's centre in list coordinates.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    /** The texts a view shows, in layout order. */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // A TextView adds its text as one entry, and groups are walked depth first in child order.
        // Any other view adds nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pickDate(View field, Calendar day) {
        // The click is expected to open a DatePickerDialog as the latest dialog. Idling the main
        // looper afterwards runs whatever the date callback posted.
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private InvoiceResponse invoice(Preferences session, String id) throws Exception {
        // Reads the order's invoice from the API, the reference for the amounts the screens show.
        return ApiClient.getClient().create(ApiInterface.class)
                .getInvoice(ApiClient.toRequestBody(sessionBody(session).put("request_id", id))).execute().body();
    }

    @Test
    public void historyListsFiltersAndOpensAnOrder() throws Exception {
        signIn("history@example.com", true);
        Preferences session = Preferences.getInstance(app);
        // One delivered order and one cancelled order give the list a day header plus two rows,
        // three items in all.
        String delivered = deliverOrder(session);
        String cancelled = takeOrder(session, 11);
        StubServer.cancelOrder(cancelled);
        InvoiceResponse invoice = invoice(session, delivered);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tvHistoryTab).performClick();
        // The history list and its adapter only exist after the tab click, so the wait checks
        // both.
        waitFor(() -> home.findViewById(R.id.rcvOrderHistory) != null
                && ((RecyclerView) home.findViewById(R.id.rcvOrderHistory)).getAdapter() != null);
        RecyclerView list = home.findViewById(R.id.rcvOrderHistory);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.text_today), text(list.getChildAt(0), R.id.tvStoreProductName));
        // Both orders ended this minute: one row shows the cancelled mark, the other is the delivery.
        int deliveredRow = list.getChildAt(1).findViewById(R.id.ivCanceled).getVisibility() == View.GONE ? 1 : 2;
        // The order rows sit at 1 and 2, so 3 - deliveredRow is the other row. For example, a
        // delivered row 1 leaves row 2, which must show the cancelled mark.
        assertEquals(View.VISIBLE, list.getChildAt(3 - deliveredRow).findViewById(R.id.ivCanceled).getVisibility());
        View row = list.getChildAt(deliveredRow);
        assertEquals(View.GONE, row.findViewById(R.id.ivCanceled).getVisibility());
        assertEquals("Corner Bakery", text(row, R.id.tvHistoryStoreName));
        String currency = invoice.getCurrency();
        ResponseParser parser = ResponseParser.getInstance();
        // The order price is the currency followed by the total in priceFormat. The profit text
        // only has to end with the income, which leaves room for a label in front of it.
        assertEquals(currency + parser.priceFormat.format(invoice.getOrderPayment().getTotal()),
                text(row, R.id.tvHistoryOrderPrice));
        assertTrue(text(row, R.id.tvProviderProfit).endsWith(currency
                + parser.priceFormat.format(invoice.getOrderPayment().getTotalProviderIncome())));

        // The filter: a range in the past leaves nothing; Reset brings all back.
        View filter = home.findViewById(R.id.llDateFilter);
        // The toolbar's right icon opens the filter panel.
        home.findViewById(R.id.ivToolbarRightIcon).performClick();
        assertEquals(View.VISIBLE, filter.getVisibility());
        Calendar day = Calendar.getInstance();
        // A from-date three days back with no to-date is refused with a toast. Moving the day
        // forward by 2 then gives a to-date one day back, a valid range that lies entirely in the
        // past.
        day.add(Calendar.DATE, -3);
        pickDate(home.findViewById(R.id.tvFromDate), day);
        home.findViewById(R.id.tvApply).performClick();
        assertEquals(home.getString(R.string.msg_plz_select_valid_date), ShadowToast.getTextOfLatestToast());
        day.add(Calendar.DATE, 2);
        pickDate(home.findViewById(R.id.tvToDate), day);
        // The to-date field shows the picked day in the parser's isoDateFormat.
        assertEquals(parser.isoDateFormat.format(day.getTime()), text(home.getWindow().getDecorView(), R.id.tvToDate));
        home.findViewById(R.id.tvApply).performClick();
        // Applying the range hides the list, shows the empty image and closes the panel; Reset
        // then brings all three items back.
        waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivEmpty).getVisibility());
        assertEquals(View.GONE, filter.getVisibility());
        home.findViewById(R.id.tvReset).performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);

        // The click may start more than one activity, so intents are taken until the
        // HistoryDetailActivity one turns up.
        list.getChildAt(deliveredRow).findViewById(R.id.llProduct).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        while (!HistoryDetailActivity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(delivered, detail.getStringExtra("order_id"));
        HistoryDetailActivity shown = Robolectric.buildActivity(HistoryDetailActivity.class, detail).setup().get();
        // A filled store name shows that the detail has loaded.
        waitFor(() -> text(shown.getWindow().getDecorView(), R.id.tvStoreName).length() > 0);
        assertEquals("Alice Moss", text(shown.getWindow().getDecorView(), R.id.tvCustomerName));
        // The products as the store's order held them: quantities, prices and the chosen specifications.
        RecyclerView products = shown.findViewById(R.id.rcvOrderProducts);
        // Waiting for the last specification's name ensures the nested lists are bound before the
        // full comparison.
        waitFor(() -> shownTexts(products).contains("Jam"));
        // Each product follows a heading row, and its specification groups and choices follow it
        // with their prices. For example, quantity 2 at $3.00 shows as Qty 2 X $3.00 with $6.00.
        assertEquals(List.of("Bread", "Sourdough loaf", "Qty 1 X $5.00", "$5.00", "Slicing", "$0.50", "Sliced", "$0.50",
                "Pastries", "Croissant", "Qty 2 X $3.00", "$6.00", "Extras", "$0.75", "Butter", "$0.25", "Jam", "$0.50"),
                shownTexts(products));
        assertTrue(((RecyclerView) shown.findViewById(R.id.rcvInvoice)).getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.llFeedback).getVisibility());
    }

    /** Drawn as on a 360dp phone, so that text is measured and wraps as it would there. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void dayAndWeekEarningsShowTheDeliveredOrder() throws Exception {
        signIn("earner@example.com", true);
        Preferences session = Preferences.getInstance(app);
        InvoiceResponse invoice = invoice(session, deliverOrder(session));
        ResponseParser parser = ResponseParser.getInstance();
        // The courier's income on this single order is the expected total for both today and this
        // week.
        double income = invoice.getOrderPayment().getTotalProviderIncome();

        EarningActivity earnings = Robolectric.buildActivity(EarningActivity.class).setup().get();
        // The tab views are read through the pager adapter, and both load on setup, so the wait
        // covers both calls.
        View day = earnings.tabAdapter.getItem(0).getView(), week = earnings.tabAdapter.getItem(1).getView();
        waitFor(() -> text(day, R.id.tvOrderTotal).length() > 0 && text(week, R.id.tvOrderTotal).length() > 0);
        assertEquals(invoice.getCurrency() + parser.priceFormat.format(income), text(day, R.id.tvOrderTotal));
        // tvPrice shows the pay-to-provider amount without a currency, unlike the total.
        assertEquals(parser.priceFormat.format(invoice.getOrderPayment().getPayToProvider()), text(day, R.id.tvPrice));
        RecyclerView orders = day.findViewById(R.id.rcvOrders);
        assertEquals(1, orders.getAdapter().getItemCount());
        // Every child of the first order row is cast to TextView and must fit on one line at the
        // 360dp width.
        ViewGroup row = (ViewGroup) orders.getLayoutManager().findViewByPosition(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView value = (TextView) row.getChildAt(i);
            assertEquals(value.getText() + " on one line", 1, value.getLineCount());
        }
        assertEquals(invoice.getCurrency() + parser.priceFormat.format(income), text(week, R.id.tvOrderTotal));

        // One bar a day of this week, today's holding the delivery; tapping it loads today into the Day tab.
        BarChart chart = week.findViewById(R.id.barChart);
        // The chart has seven bars, one per day. Today's index is the whole days since the start
        // of CalendarHelper's week range; for example, two and a half days in gives 2.
        assertEquals(7, chart.getData().getDataSetByIndex(0).getEntryCount());
        Date start = new CalendarHelper().getCurrentWeekRange().get(0);
        int today = (int) ((System.currentTimeMillis() - start.getTime()) / DateUtils.DAY_IN_MILLIS);
        for (int i = 0; i < 7; i++) {
            BarEntry bar = chart.getData().getDataSetByIndex(0).getEntryForIndex(i);
            // Only today's bar may hold the income, within 0.001; every other bar must be 0.
            assertEquals(i == today ? income : 0, bar.getY(), 0.001);
        }
        // The week tab is shown first, so the chart is laid out with a width before the tap.
        earnings.viewPager.setCurrentItem(1);
        waitFor(() -> chart.getWidth() > 0);
        // The tap lands in the middle of today's seventh of the chart width. For example, index 2
        // on a 700px chart gives x = (2 + 0.5) × 700 / 7 = 250.
        float x = chart.getWidth() * (today + 0.5f) / 7f;
        tap(chart, x, chart.getHeight() / 2f);
        // A tap on a bar switches the pager back to the Day tab, whose date then shows today in
        // monthYearFormat.
        assertEquals(0, earnings.viewPager.getCurrentItem());
        assertEquals(parser.monthYearFormat.format(new Date()), text(day, R.id.tvOrderDate));
    }

    /** Picks today on the Day tab, then this year's first week on the Week tab; each call's progress must come down. */
    private static void askDayAndWeek(View day, View week) {
        // Picking a day starts the Day tab's call. The Week tab's date opens a dialog of weeks,
        // where position 0 is selected through its adapter and confirmed, and that call's progress
        // must show and then close.
        pickDate(day.findViewById(R.id.tvOrderDate), Calendar.getInstance());
        waitFor(() -> !progressShowing());
        week.findViewById(R.id.tvOrderDate).performClick();
        Dialog weeks = ShadowDialog.getLatestDialog();
        ((WeekDateAdapter) ((RecyclerView) weeks.findViewById(R.id.rcvCalender)).getAdapter()).selectPosition(0);
        weeks.findViewById(R.id.btnDialogAlertRight).performClick();
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing());
    }

    /** A day or a week asked for while the server answers 404, then while it is gone. */
    @Test
    public void earningsEndTheirProgressOnFailedCalls() throws Exception {
        signIn("earner@example.com", true);
        EarningActivity earnings = Robolectric.buildActivity(EarningActivity.class).setup().get();
        View day = earnings.tabAdapter.getItem(0).getView(), week = earnings.tabAdapter.getItem(1).getView();
        // The first loads must have succeeded before the base URL changes, so no earlier progress
        // is still up.
        waitFor(() -> text(day, R.id.tvOrderTotal).length() > 0 && text(week, R.id.tvOrderTotal).length() > 0);
        // The stand-in answers HTTP 404 to any call under pages/ that names no page.
        ApiClient.setBaseUrl(StubServer.baseUrl() + "pages/");
        // The same day and week requests run twice: first every call is answered 404, then the
        // server is gone.
        askDayAndWeek(day, week);
        StubServer.stop();
        askDayAndWeek(day, week);
    }

    /**
     * The history detail's rows, each bound to one line and then again to another, as a scrolled
     * list reuses them: a total's heading style, an item's total and a specification's price do
     * not stay on a line that has none.
     */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void detailRowsBoundAgainKeepNothingOfTheirEarlierLine() {
        // The themed context lets the row layouts inflate with the app's styles. The RecyclerView
        // serves only as the parent handed to onCreateViewHolder.
        ContextThemeWrapper context = new ContextThemeWrapper(app, R.style.AppTheme);
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        // One section holds two rows: the item-total row, titled with text_total_item_cost, and a
        // plain fee row.
        Invoice total = new Invoice(), fee = new Invoice();
        total.setTitle(context.getString(R.string.text_total_item_cost));
        total.setPrice("$9.00");
        fee.setTitle("Delivery fee");
        fee.setPrice("$2.00");
        ArrayList<ArrayList<Invoice>> sections = new ArrayList<>();
        sections.add(new ArrayList<>(Arrays.asList(total, fee)));
        RecyclerView.Adapter invoice = new InvoiceAdapter(sections);
        // The fresh holder is created but never bound, so its title keeps the layout's own colour
        // for comparison.
        RecyclerView.ViewHolder fresh = invoice.onCreateViewHolder(parent, -1), row = invoice.onCreateViewHolder(parent, -1);
        TextView title = row.itemView.findViewById(R.id.tvInvoiceTitle), price = row.itemView.findViewById(R.id.tvInvoicePrice);
        // The rows sit at positions 1 and 2. Binding the total row and then the fee row into the
        // same holder must clear the all-caps and the colours the total row set.
        invoice.onBindViewHolder(row, 1);
        assertTrue(title.isAllCaps());
        invoice.onBindViewHolder(row, 2);
        assertFalse(title.isAllCaps());
        int plain = ((TextView) fresh.itemView.findViewById(R.id.tvInvoiceTitle)).getCurrentTextColor();
        assertEquals(plain, title.getCurrentTextColor());
        assertEquals(plain, price.getCurrentTextColor());

        // The first item has a price and two specification groups; in the first group, the second
        // choice has no price, and the second group has no price at all. The second item has no
        // price.
        List<OrderProductItem> items = Arrays.asList(new Gson().fromJson("[{\"item_name\":\"Soup\",\"quantity\":1,"
                + "\"item_price\":4,\"total_item_and_specification_price\":5.5,\"image_url\":[],\"specifications\":"
                + "[{\"name\":\"Size\",\"price\":1.5,\"list\":[{\"name\":\"Large\",\"price\":1.5},{\"name\":\"Bread\"}]},"
                + "{\"name\":\"Sauce\",\"list\":[]}]},{\"item_name\":\"Water\",\"quantity\":1,\"image_url\":[],"
                + "\"specifications\":[]}]", OrderProductItem[].class));
        RecyclerView.Adapter products = new OrderDetailAdapter(context, items, "$", false);
        // Two holders are created with different view types, one looked up as an item row and one
        // as a specification row.
        RecyclerView.ViewHolder item = products.onCreateViewHolder(parent, -2), choices = products.onCreateViewHolder(parent, -1);
        TextView itemTotal = item.itemView.findViewById(R.id.tvItemsPrice);
        // Bound first to the priced item at position 0 and then to the unpriced one at position 2,
        // the item total must end up empty.
        products.onBindViewHolder(item, 0);
        assertTrue(itemTotal.length() > 0);
        products.onBindViewHolder(item, 2);
        assertEquals("", itemTotal.getText().toString());

        // Position 1 holds the first item's specifications; their nested adapter is read from
        // root_recycler.
        products.onBindViewHolder(choices, 1);
        RecyclerView.Adapter groups = ((RecyclerView) choices.itemView.findViewById(R.id.root_recycler)).getAdapter();
        RecyclerView.ViewHolder group = groups.onCreateViewHolder(parent, -2), choice = groups.onCreateViewHolder(parent, -1);
        TextView groupPrice = group.itemView.findViewById(R.id.tvSectionSpeciPrice);
        TextView choicePrice = choice.itemView.findViewById(R.id.tvSubSpeciPrice);
        // In the nested list, 0 is the priced group, 1 its priced choice, 2 the unpriced choice
        // and 3 the empty second group. Rebinding the holders to 3 and 2 must leave both price
        // texts empty.
        groups.onBindViewHolder(group, 0);
        groups.onBindViewHolder(choice, 1);
        assertTrue(groupPrice.length() > 0 && choicePrice.length() > 0);
        groups.onBindViewHolder(group, 3);
        groups.onBindViewHolder(choice, 2);
        assertEquals("", groupPrice.getText().toString());
        assertEquals("", choicePrice.getText().toString());
    }
}
