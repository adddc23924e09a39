/*
 * Shows one day's earnings: grouped earning entries, a two-column analytics grid, that day's
 * orders and two totals. onActivityCreated hides the chart and day-earning label, seeds the date
 * fields from today, creates the three lists and requests today's data. Tapping the date label
 * opens a picker capped at today, whose listener relabels the date and requests the chosen day.
 * loadDailyEarning clears the lists, lets apiHelper refill them from the response, and rebuilds
 * all three adapters over them. It then switches between the data and empty layouts.
 */
package com.renvirel.provider.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.renvirel.provider.R;
import com.renvirel.provider.adapter.AnalyticsAdapter;
import com.renvirel.provider.adapter.EarningAdapter;
import com.renvirel.provider.adapter.PaymentAdapter;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.models.datamodels.Analytic;
import com.renvirel.provider.models.datamodels.EarningData;
import com.renvirel.provider.models.responsemodels.DayEarningResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Logger;
import com.github.mikephil.charting.charts.BarChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EarningFragment extends EarningBaseFragment {
    /**
     * Each of the three lists is rebuilt with a new adapter on every successful load rather than
     * being notified.
     */
    private RecyclerView earningRecycler, analyticRecycler, ordersRecycler;
    /**
     * earning lists of the selected day
     *
     * @see com.renvirel.provider.models.datamodels.EarningData
     */
    private ArrayList<ArrayList<EarningData>> earningLists;
    /**
     * analytics of the selected day
     */
    private ArrayList<Analytic> analytics;
    /**
     * contains list of the selected day's orders
     */
    private List<Object> orders;
    private CustomFontTextViewTitle totalText, priceText, dayEarningText;
    private LinearLayout dataLayout, emptyLayout;
    private BarChart chart;
    public CustomFontTextView dateText;
    /**
     * Set once to today in onActivityCreated and never updated by onDateSet, whose parameters
     * shadow them, so the picker always reopens at today.
     */
    private int day, month, year;
    /**
     * Reused by onDateSet only to format the month and year of the picked date.
     */
    private Calendar calendar;
    private DatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * A new two-column grid manager and adapter are set on each load. The divider is added only
     * when none exists, so repeated loads do not stack dividers.
     */
    private void setupAnalyticsList() {
        analyticRecycler.setLayoutManager(new GridLayoutManager(activity, 2, LinearLayoutManager.VERTICAL, false));
        if (analyticRecycler.getItemDecorationCount() == 0) {
            analyticRecycler.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.HORIZONTAL));
        }
        analyticRecycler.setAdapter(new AnalyticsAdapter(analytics));
        analyticRecycler.setNestedScrollingEnabled(false);
    }

    /**
     * Replaces the adapter on each load; this list gets no divider.
     */
    private void setupEarningList() {
        earningRecycler.setLayoutManager(new LinearLayoutManager(activity));
        earningRecycler.setAdapter(new EarningAdapter(earningLists));
        earningRecycler.setNestedScrollingEnabled(false);
    }

    /**
     * Like the analytics list, the divider is guarded by the decoration count so it is added once.
     */
    private void setupOrderList() {
        ordersRecycler.setLayoutManager(new LinearLayoutManager(activity));
        if (ordersRecycler.getItemDecorationCount() == 0) {
            ordersRecycler.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        }
        ordersRecycler.setAdapter(new PaymentAdapter(activity, orders));
        ordersRecycler.setNestedScrollingEnabled(false);
    }

    /**
     * The maximum date is the current moment, so no future day can be chosen.
     */
    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateSetListener, year, month, day);
        datePickerDialog.setTitle(getResources().getString(R.string.text_select_from_date));
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show(); // show our Datepicker
    }

    /**
     * date is either isoDateFormat of today or the picker's "year-month-day" string. In that string
     * the month is 1-based and nothing is zero-padded, so the 5th day of month index 2 gives
     * "-3-5".
     */
    public void loadDailyEarning(String date) {
        // Shown before the request and hidden first thing in both callbacks.
        AppUtils.showProgressDialog(activity, false);
        JSONObject jsonObject = new JSONObject();
        // A failed put is logged and the request is still sent.
        try {
            jsonObject.put("server_token", activity.session.getServerToken());
            jsonObject.put("provider_id", activity.session.getProviderId());
            jsonObject.put("start_date", date);
        } catch (JSONException e) {
            Logger.logError(EarningFragment.class.getName(), e);
        }

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        api.getDailyEarning(ApiClient.toRequestBody(jsonObject)).enqueue(new Callback<DayEarningResponse>() {
            @Override
            public void onResponse(Call<DayEarningResponse> call, Response<DayEarningResponse> response) {
                AppUtils.hideProgressDialog();
                // When checkResponse rejects the response, the layouts and the previous day's data
                // are left as they were.
                if (!activity.apiHelper.checkResponse(response)) {
                    return;
                }
                if (response.body().isSuccess()) {
                    Logger.log("DAY_RESPONSE", ApiClient.toJson(response.body()));
                    // Clearing first means no entries from the previously loaded day remain,
                    // whatever the parser appends.
                    earningLists.clear();
                    analytics.clear();
                    orders.clear();
                    // parseDayEarnings fills the three lists passed in, in place.
                    activity.apiHelper.parseDayEarnings(response, earningLists, analytics, orders, false);
                    //refreshing adapter
                    setupEarningList();
                    setupAnalyticsList();
                    setupOrderList();
                    // Only the total earning is prefixed with the currency; the provider amount is
                    // the bare formatted number.
                    totalText.setText(response.body().getCurrency()
                            + activity.apiHelper.priceFormat.format(response.body().getOrderTotal().getTotalEarning()));
                    priceText.setText(activity.apiHelper.priceFormat.format(response.body().getOrderTotal().getPayToProvider()));
                    dataLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);

                } else {
                    // A server-side failure shows the error-code toast and swaps in the empty
                    // layout.
                    AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                    dataLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onFailure(Call<DayEarningResponse> call, Throwable t) {
                // On a network failure the layouts stay unchanged, so the last loaded day remains
                // on screen.
                AppUtils.hideProgressDialog();
                Logger.logError(EarningFragment.class.getName(), t);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing in this class makes the chart or day-earning label visible again.
        chart.setVisibility(View.GONE);
        dayEarningText.setVisibility(View.GONE);

        calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        earningLists = new ArrayList<>();
        analytics = new ArrayList<>();
        orders = new ArrayList<>();
        // The first request sends today in isoDateFormat, while later picks send the unpadded
        // picker format described on loadDailyEarning.
        loadDailyEarning(activity.apiHelper.isoDateFormat.format(new Date()));
        // The day number is parsed from dayOfMonthFormat so it can get a suffix, and month and
        // year are appended, for example day 5 becomes getDayWithSuffix(5) plus monthYearFormat.
        dateText.setText(AppUtils.getDayWithSuffix(Integer.valueOf(activity.apiHelper.dayOfMonthFormat.format(new Date()))) + " " + activity.apiHelper.monthYearFormat.format(new Date()));
        dateText.setOnClickListener(this);
        // Assigned before any tap can reach showDatePicker, which hands this listener to the
        // dialog.
        dateSetListener = new DatePickerDialog.OnDateSetListener() {

            // called when a date is picked in the dialog
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // clear() resets every field, including the time, before the picked date is set,
                // so no hour or minute from an earlier value survives.
                calendar.clear();
                calendar.set(year, monthOfYear, dayOfMonth);
                dateText.setText(AppUtils.getDayWithSuffix(Integer.valueOf(dayOfMonth))
                        + " " + activity.apiHelper.monthYearFormat.format(new Date(calendar.getTimeInMillis())));
                // monthOfYear is 0-based, hence the +1: picking the 5th in month index 2 sends
                // year + "-3-5".
                loadDailyEarning(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the date label opens the picker; clicks on other views are ignored.
        if (v.getId() == R.id.tvOrderDate) {
            showDatePicker();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view used by this fragment is looked up here before onActivityCreated runs.
        View view = inflater.inflate(R.layout.fragment_earning, container, false);
        dateText = (CustomFontTextView) view.findViewById(R.id.tvOrderDate);
        totalText = (CustomFontTextViewTitle) view.findViewById(R.id.tvOrderTotal);
        priceText = (CustomFontTextViewTitle) view.findViewById(R.id.tvPrice);
        earningRecycler = (RecyclerView) view.findViewById(R.id.rcvOrderEarning);
        analyticRecycler = (RecyclerView) view.findViewById(R.id.rcvProviderAnalytic);
        ordersRecycler = (RecyclerView) view.findViewById(R.id.rcvOrders);
        dataLayout = (LinearLayout) view.findViewById(R.id.llData);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ivEmpty);
        chart = (BarChart) view.findViewById(R.id.barChart);
        dayEarningText = (CustomFontTextViewTitle) view.findViewById(R.id.tvDayEarning);

        return view;
    }


}
