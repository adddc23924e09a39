/*
 * Checks the rules behind the earnings and history screens. Two tests feed hand-built JSON through
 * Gson into ResponseParser.parseDayEarnings and read back the lists it fills, flattening them with
 * the prices and values helpers; the last argument switches between the day result and the week
 * result. One test walks CalendarHelper's weeks for last year and for the current week. The last
 * test opens HomeActivity, answers its history call from a local HttpServer, then binds every
 * adapter row to read the headers and store names in display order.
 */
package com.renvirel.provider;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvirel.provider.models.datamodels.Analytic;
import com.renvirel.provider.models.datamodels.EarningData;
import com.renvirel.provider.models.datamodels.WeekData;
import com.renvirel.provider.models.responsemodels.DayEarningResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ResponseParser;
import com.renvirel.provider.utils.CalendarHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules under history and earnings: the earnings rows and formats, the picker's weeks, the history's date groups. */
public class HistoryEarningRulesTest extends AppTestCase {
    /**
     * Analytics payload written with single quotes, which Gson accepts when parsing from a String.
     * Its numbers set the expected formats: 75 and 30 minutes come out as 1:15 and 0:30, and
     * ratios such as 83.333 are rounded to two places with a percent sign.
     */
    private static final String ANALYTIC = "{'total_online_time':75,'total_active_job_time':30,'received':8,'not_answered':1,"
            + "'accepted':6,'acception_ratio':75,'completed':5,'completed_ratio':83.333,'rejected':1,'rejection_ratio':12.5,"
            + "'cancelled':1,'cancellation_ratio':16.667}";

    /**
     * Flattens the grouped rows into one list of price strings, in group order and then row order,
     * so one assertion covers every row's formatted total.
     */
    private static List<String> prices(List<ArrayList<EarningData>> groups) {
        List<String> prices = new ArrayList<>();
        for (List<EarningData> group : groups) {
            for (EarningData row : group) {
                prices.add(row.getPrice());
            }
        }
        return prices;
    }

    /**
     * Joins each Analytic's value with single spaces, with "title=" in front when titled is true.
     * The elements must be Analytic or the cast throws; the week-day list comes in as
     * List<Object>, hence the wildcard.
     */
    private static String values(List<?> analytics, boolean titled) {
        StringBuilder values = new StringBuilder();
        for (Object analytic : analytics) {
            values.append(titled ? ((Analytic) analytic).getTitle() + "=" : "").append(((Analytic) analytic).getValue()).append(' ');
        }
        return values.toString().trim();
    }

    /**
     * Takes the shared singleton and initializes it with the test application, so every call
     * re-initializes the same instance.
     */
    private ResponseParser parser() {
        ResponseParser parser = ResponseParser.getInstance();
        parser.initialize(app);
        return parser;
    }

    @Test
    public void dayEarningsPutEachTotalInItsRowAndFormatTheAnalytics() {
        // The thirteen keys are listed in row order, so each row's price shows which key it came
        // from.
        StringBuilder totals = new StringBuilder("{");
        String[] keys = {"total_service_price", "total_after_tax_price", "total_delivery_price", "total_admin_profit_on_delivery",
                "total_provider_profit", "provider_paid_order_payment", "provider_have_cash_payment",
                "total_provider_have_cash_payment_on_hand", "total_wallet_income_set_in_cash_order",
                "total_wallet_income_set_in_other_order", "total_earning", "total_wallet_income_set", "total_paid"};
        for (int i = 0; i < keys.length; i++) {
            // Key i gets (i + 1) * 1.25, except key 7, which gets -3.5 to show that a negative
            // amount keeps its sign. For example, i = 0 gives 1.25, i = 1 gives 2.5 (shown as
            // +2.50) and i = 8 gives 11.25.
            totals.append("'").append(keys[i]).append("':").append(i == 7 ? -3.5 : (i + 1) * 1.25).append(',');
        }
        // pay_to_provider closes the object after the loop's trailing comma, and its 99 appears in
        // no row. The weekly analytic says received 20, so reading the wrong block would show up.
        String json = "{'success':true,'order_total':" + totals + "'pay_to_provider':99},'provider_analytic_daily':" + ANALYTIC
                + ",'provider_analytic_weekly':{'received':20},'order_payments':[{'total':1},{'total':2}]}";
        ArrayList<ArrayList<EarningData>> groups = new ArrayList<>();
        ArrayList<Analytic> analytics = new ArrayList<>();
        List<Object> payments = new ArrayList<>();
        parser().parseDayEarnings(Response.success(new Gson().fromJson(json, DayEarningResponse.class)), groups, analytics,
                payments, false);

        // Thirteen totals fall into three groups. Only the second total is signed, and every value
        // has two decimals.
        assertEquals(3, groups.size());
        assertEquals("[1.25, +2.50, 3.75, 5.00, 6.25, 7.50, 8.75, -3.50, 11.25, 12.50, 13.75, 15.00, 16.25]",
                prices(groups).toString());
        // These values come from the daily block: 8 received, not the weekly 20.
        assertEquals("1:15 0:30 8 1 6 75.00% 5 83.33% 1 12.50% 1 16.67%", values(analytics, false));
        // Each order_payments entry becomes one item of the third list.
        assertEquals(2, payments.size());
    }

    @Test
    public void weekEarningsPairEachDayWithItsAmountAndZeroMissingTotals() {
        StringBuilder amounts = new StringBuilder("{"), dates = new StringBuilder("{");
        // Day n gets the amount n * 1.5 as a string and the label dayN, so day 3 pairs 4.5 with
        // day3.
        for (int day = 1; day <= 7; day++) {
            amounts.append("'date").append(day).append("':'").append(day * 1.5).append("',");
            dates.append("'date").append(day).append("':'day").append(day).append("',");
        }
        // Replaces the loop's trailing comma with the closing brace.
        amounts.setCharAt(amounts.length() - 1, '}');
        dates.setCharAt(dates.length() - 1, '}');
        String json = "{'success':true,'provider_analytic_daily':{'received':3},'provider_analytic_weekly':" + ANALYTIC
                + ",'day_of_week_order_total':" + amounts + ",'day_of_week_date':" + dates + "}";
        ArrayList<ArrayList<EarningData>> groups = new ArrayList<>();
        ArrayList<Analytic> analytics = new ArrayList<>();
        List<Object> days = new ArrayList<>();
        // A stale entry goes in first; getting exactly seven pairs back shows the list is emptied
        // before it is filled.
        days.add("left from the last load");
        parser().parseDayEarnings(Response.success(new Gson().fromJson(json, DayEarningResponse.class)), groups, analytics,
                days, true);

        // Each label becomes an Analytic title and each amount its value, in date1 to date7 order.
        assertEquals("day1=1.5 day2=3.0 day3=4.5 day4=6.0 day5=7.5 day6=9.0 day7=10.5", values(days, true));
        // Index 2 is received: 8 comes from the weekly block, while the daily block says 3.
        assertEquals("8", analytics.get(2).getValue());
        // With no order_total in the reply, all thirteen rows still appear at 0.00, and the second
        // keeps its plus sign.
        assertEquals("[0.00, +0.00, 0.00, 0.00, 0.00, 0.00, 0.00, 0.00, 0.00, 0.00, 0.00, 0.00, 0.00]", prices(groups).toString());
    }

    @Test
    public void weeksRunFromTheFirstDayOfTheWeekForSevenDaysUpToThisWeek() {
        CalendarHelper helper = new CalendarHelper();
        Calendar day = Calendar.getInstance();
        // Last year is complete, so its weeks do not depend on today's date.
        int lastYear = day.get(Calendar.YEAR) - 1;
        List<WeekData> weeks = helper.getWeeksOfYear(lastYear);
        // A year holds 52 or 53 week starts, depending on the weekday it begins on.
        assertTrue(weeks.size() == 52 || weeks.size() == 53);
        Date previousStart = null;
        for (WeekData week : weeks) {
            day.setTime(week.getWeekRange().get(0));
            assertEquals(lastYear, day.get(Calendar.YEAR));
            assertEquals(day.getFirstDayOfWeek(), day.get(Calendar.DAY_OF_WEEK));
            if (previousStart == null) {
                // The first start lies within the year's first seven days, so no week starting in
                // the year is skipped.
                assertTrue(day.get(Calendar.DAY_OF_YEAR) <= 7);
            } else {
                // Starts are seven days apart; the one-hour tolerance absorbs a daylight-saving
                // change inside a week.
                assertEquals(7 * DateUtils.DAY_IN_MILLIS, week.getWeekRange().get(0).getTime() - previousStart.getTime(), DateUtils.HOUR_IN_MILLIS);
            }
            previousStart = week.getWeekRange().get(0);
            // A range ends six days after its start, at the same time of day.
            day.add(Calendar.DATE, 6);
            assertEquals(day.getTime(), week.getWeekRange().get(1));
        }

        List<Date> current = helper.getCurrentWeekRange();
        long now = System.currentTimeMillis();
        // The end is midnight of the last day, so now may run up to one day past it.
        assertTrue(current.get(0).getTime() <= now && now < current.get(1).getTime() + DateUtils.DAY_IN_MILLIS);
        day.setTime(current.get(0));
        // Hour, minute and second are each non-negative, so a zero sum means the week starts at
        // midnight.
        assertEquals(0, day.get(Calendar.HOUR_OF_DAY) + day.get(Calendar.MINUTE) + day.get(Calendar.SECOND));
        List<WeekData> thisYear = helper.getWeeksOfYear(day.get(Calendar.YEAR));
        // The current week is the last entry of this year's list, so no future week is offered.
        assertEquals(current, thisYear.get(thisYear.size() - 1).getWeekRange());
    }

    @Test
    public void historyGroupsOrdersUnderOneHeaderADayNewestFirst() throws Exception {
        signIn("groups@example.com", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ResponseParser parser = ResponseParser.getInstance();
        Calendar day = Calendar.getInstance();
        String today = parser.isoDateFormat.format(day.getTime());
        day.add(Calendar.DATE, -1);
        String yesterday = parser.isoDateFormat.format(day.getTime());
        // Today's two orders are out of time order. One is late yesterday, and one is on a fixed
        // past date, which gets a full-date header.
        String[][] orders = {{"A", today + "T08:00"}, {"B", "2024-03-05T09:00"}, {"C", today + "T10:00"}, {"D", yesterday + "T23:00"}};
        StringBuilder list = new StringBuilder();
        for (String[] order : orders) {
            // Each store name repeats its order id, so a bound row shows which order it is; every
            // other field is the same for all orders.
            list.append(list.length() == 0 ? "" : ",").append("{'_id':'").append(order[0]).append("','completed_at':'")
                    .append(order[1]).append(":00.000Z','delivery_status':25,'currency':'$','total':5,'store_detail':{'name':'")
                    .append(order[0]).append("','image_url':''}}");
        }
        // Quotes are turned into double quotes because these bytes go over HTTP as they are.
        byte[] answer = ("{'success':true,'order_list':[" + list + "]}").replace('\'', '"').getBytes(StandardCharsets.UTF_8);
        // The history call alone is answered, by a server that has these orders of several days.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/provider/order_history", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            // Port 0 let the system pick a free port. The client points at it before the tab
            // opens, so the history request goes there.
            ApiClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            home.findViewById(R.id.tvHistoryTab).performClick();
            // Waits for the list and its adapter; the finally block stops the server even if the
            // wait fails.
            waitFor(() -> home.findViewById(R.id.rcvOrderHistory) != null
                    && ((RecyclerView) home.findViewById(R.id.rcvOrderHistory)).getAdapter() != null);
        } finally {
            server.stop(0);
        }
        RecyclerView history = home.findViewById(R.id.rcvOrderHistory);
        RecyclerView.Adapter adapter = history.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Creates and binds each position the way RecyclerView would, so every row is read
            // whether or not it is laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(history, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            TextView header = holder.itemView.findViewById(R.id.tvStoreProductName);
            // A row with tvStoreProductName is a date header and is bracketed; any other row is an
            // order, read by its store name.
            shown.add(header != null ? "[" + header.getText() + "]"
                    : ((TextView) holder.itemView.findViewById(R.id.tvHistoryStoreName)).getText().toString());
        }
        // Today's orders come first, newest first (C at 10:00 before A at 08:00), then
        // yesterday's, then the past date written with an ordinal day.
        assertEquals("[[" + home.getString(R.string.text_today) + "], C, A, [" + home.getString(R.string.text_yesterday)
                + "], D, [5th Mar 2024], B]", shown.toString());
    }
}
