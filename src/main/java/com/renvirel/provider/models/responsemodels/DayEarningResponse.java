/*
 * The earnings reply: currency, an order total, two analytic blocks, two WeekData values and a
 * list of payments. Both analytic fields share the ProviderAnalyticDaily type, one filled from the
 * daily key and one from the weekly key. The two WeekData values come from separate keys, and
 * their weekRange stays null until code on the device sets it, because that field is transient and
 * Gson skips it.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.OrderPayment;
import com.renvirel.provider.models.datamodels.OrderTotal;
import com.renvirel.provider.models.datamodels.ProviderAnalyticDaily;
import com.renvirel.provider.models.datamodels.WeekData;

import java.util.List;

public class DayEarningResponse extends BaseResponse {
    @SerializedName("currency")
    private String currency;
    @SerializedName("order_total")
    private OrderTotal orderTotal;
    @SerializedName("provider_analytic_daily")
    private ProviderAnalyticDaily providerAnalyticDaily;
    @SerializedName("provider_analytic_weekly")
    private ProviderAnalyticDaily providerAnalyticWeekly;
    @SerializedName("day_of_week_order_total")
    private WeekData dayOfWeekOrderTotal;
    @SerializedName("day_of_week_date")
    private WeekData dayOfWeekDate;
    @SerializedName("order_payments")
    private List<OrderPayment> orderPayments;

    public String getCurrency() {
        return currency;
    }

    public OrderTotal getOrderTotal() {
        return orderTotal;
    }

    public ProviderAnalyticDaily getProviderAnalyticDaily() {
        return providerAnalyticDaily;
    }

    public ProviderAnalyticDaily getProviderAnalyticWeekly() {
        return providerAnalyticWeekly;
    }

    public WeekData getDayOfWeekOrderTotal() {
        return dayOfWeekOrderTotal;
    }

    public WeekData getDayOfWeekDate() {
        return dayOfWeekDate;
    }

    public List<OrderPayment> getOrderPayments() {
        return orderPayments;
    }
}
