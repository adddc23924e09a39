/*
 * Checks ResponseParser without any screen. buildInvoices turns an OrderPayment read from JSON
 * into two sections of invoice rows, service rows and other earnings, and parseAvailableOrders
 * turns a Retrofit response into an order list. The JSON uses unquoted names, which Gson.fromJson
 * on a String reads leniently. CurrentOrder's currency is set to $ before each test, which is why
 * every expected price below starts with $.
 */
package com.renvirel.provider;

import com.google.gson.Gson;
import com.renvirel.provider.models.datamodels.AvailableOrder;
import com.renvirel.provider.models.datamodels.Invoice;
import com.renvirel.provider.models.datamodels.OrderPayment;
import com.renvirel.provider.models.responsemodels.AvailableOrdersResponse;
import com.renvirel.provider.models.singleton.CurrentOrder;
import com.renvirel.provider.parser.ResponseParser;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The invoice rows ResponseParser builds from an order's payment, and how it reads the order lists. */
public class DeliveryRulesTest extends AppTestCase {
    private ResponseParser parser;

    /**
     * ResponseParser is a shared instance, so it is fetched and initialized with the app context
     * again before each test.
     */
    @Before
    public void setUpParser() {
        parser = ResponseParser.getInstance();
        parser.initialize(app);
        CurrentOrder.getInstance().setCurrency("$");
    }

    /**
     * The result holds the sections in order: index 0 is the service rows and index 1 the other
     * earnings.
     */
    private List<ArrayList<Invoice>> invoices(String json) {
        return parser.buildInvoices(new Gson().fromJson(json, OrderPayment.class));
    }

    /**
     * The which argument picks the field: 0 gives the title, 1 the price, and any other value the
     * subtitle.
     */
    private static List<String> column(List<Invoice> rows, int which) {
        List<String> values = new ArrayList<>();
        for (Invoice row : rows) {
            values.add(which == 0 ? row.getTitle() : which == 1 ? row.getPrice() : row.getSubTitle());
        }
        return values;
    }

    @Test
    public void invoiceShowsOnlyPaidServiceRowsInOrderAndAllThreeEarnings() {
        // Time and surge totals are 0 here and get no rows, which leaves six service rows in the
        // order shown.
        List<ArrayList<Invoice>> invoices = invoices("{total_base_price:3, base_price:3, base_price_distance:2,"
                + " distance_price:2.4, price_per_unit_distance:1.2, total_time_price:0, price_per_unit_time:0.1,"
                + " total_service_price:5.4, total_admin_tax_price:0.54, service_tax:10, total_surge_price:0,"
                + " surge_charges:1, total_delivery_price:5.94, total_order_price:12.5, total_item:2,"
                + " provider_have_cash_payment:0, provider_paid_order_payment:12.5, total_provider_income:4.32}");
        List<Invoice> service = invoices.get(0);
        assertEquals(List.of(app.getString(R.string.text_base_price), app.getString(R.string.text_distance_price),
                app.getString(R.string.text_service_price), app.getString(R.string.text_service_tax),
                app.getString(R.string.text_total_service_cost), app.getString(R.string.text_total_item_cost)),
                column(service, 0));
        assertEquals(List.of("$3.00", "$2.40", "$5.40", "$0.54", "$5.94", "$12.50"), column(service, 1));
        // Subtitles come from the unit values: base price 3 over base_price_distance 2 gives
        // $3.00/2.00km, price_per_unit_distance 1.2 gives $1.20/km, and total_item 2 gives the
        // item count.
        assertEquals("$3.00/2.00km", service.get(0).getSubTitle());
        assertEquals("$1.20/km", service.get(1).getSubTitle());
        assertEquals("2 " + app.getString(R.string.text_items), service.get(5).getSubTitle());

        // The other-earnings section keeps the zero cash amount as $0.00 next to the paid amount
        // and the profit. Each of its rows carries the text_other_earning tag.
        List<Invoice> other = invoices.get(1);
        assertEquals(List.of(app.getString(R.string.text_cash_amount), app.getString(R.string.text_paid_order_amount),
                app.getString(R.string.text_profit)), column(other, 0));
        assertEquals(List.of("$0.00", "$12.50", "$4.32"), column(other, 1));
        for (Invoice row : other) {
            assertEquals(app.getString(R.string.text_other_earning), row.getTagTitle());
        }
    }

    @Test
    public void invoiceUnitsFollowMilesTimeAndSurge() {
        // With miles on and a base distance of 1, the base subtitle shows only the unit. Distance
        // has no price here, so it has no row, while time and surge have rows because their totals
        // are non-zero; the surge subtitle is the multiplier x1.50.
        List<Invoice> service = invoices("{is_distance_unit_mile:true, total_base_price:3, base_price:3,"
                + " base_price_distance:1, total_time_price:1.5, price_per_unit_time:0.5, total_surge_price:2,"
                + " surge_charges:1.5}").get(0);
        assertEquals(List.of("$3.00/" + app.getString(R.string.unit_mile),
                "$0.50/" + app.getString(R.string.unit_mins), "x1.50"), column(service, 2));
        assertEquals(List.of("$3.00", "$1.50", "$2.00"), column(service, 1));
    }

    private static Response<AvailableOrdersResponse> answer(String json) {
        return Response.success(new Gson().fromJson(json, AvailableOrdersResponse.class));
    }

    @Test
    public void availableOrdersAreEmptyUnlessTheServerListsThem() {
        // Only a successful answer that includes an available_order array yields orders. A missing
        // array, success false, or an HTTP 500 each give an empty list.
        List<AvailableOrder> listed = parser.parseAvailableOrders(answer("{success:true, available_order:[{_id:'r1'}]}"));
        assertEquals(1, listed.size());
        assertEquals("r1", listed.get(0).getId());
        assertTrue(parser.parseAvailableOrders(answer("{success:true}")).isEmpty());
        assertTrue(parser.parseAvailableOrders(answer("{success:false, error_code:999, available_order:[{_id:'r1'}]}")).isEmpty());
        assertTrue(parser.parseAvailableOrders(Response.<AvailableOrdersResponse>error(500,
                ResponseBody.create(MediaType.parse("application/json"), "{}"))).isEmpty());
    }
}
