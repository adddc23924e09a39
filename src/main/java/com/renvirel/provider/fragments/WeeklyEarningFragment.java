/*
 * Shows the provider's earnings for one week: a range header, totals, a bar chart, a two-column
 * analytics grid and a list of grouped earnings. onActivityCreated creates the three data lists,
 * styles the chart and loads the current week from CalendarHelper. Tapping the date header opens a
 * week picker whose confirm button loads the chosen week. Each successful reply empties the lists,
 * lets apiHelper.parseDayEarnings refill them, rebinds both recyclers and redraws the chart. Bars
 * are indexed by position in analyticItems, and the x-axis labels and the bar tap handler both
 * read back through that index; tapping a bar hands its day to the daily EarningFragment in the
 * first tab and switches the pager there.
 */
package com.renvirel.provider.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.renvirel.provider.R;
import com.renvirel.provider.adapter.AnalyticsAdapter;
import com.renvirel.provider.adapter.EarningAdapter;
import com.renvirel.provider.adapter.WeekDateAdapter;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.interfaces.OnItemClickListener;
import com.renvirel.provider.interfaces.RecyclerItemTouchListener;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.CalendarHelper;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.models.datamodels.Analytic;
import com.renvirel.provider.models.datamodels.EarningData;
import com.renvirel.provider.models.responsemodels.DayEarningResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeeklyEarningFragment extends EarningBaseFragment {
    private CustomFontTextViewTitle ordersTitleText;
    private CustomFontTextView dateText;
    private CustomFontTextViewTitle dayEarningText;
    private RecyclerView earningRecycler,analyticRecycler;
    private CustomFontTextViewTitle totalText;
    private CustomFontTextViewTitle priceText;
    /**
     * Nested list filled by parseDayEarnings and handed to a new EarningAdapter on each load.
     */
    private ArrayList<ArrayList<EarningData>> earningGroups;
    private ArrayList<Analytic> analytics;
    /**
     * Every element must be an Analytic: updateChart, DayLabelFormatter and the bar tap listener
     * cast each item and address it by bar index, so its order has to match the bars drawn.
     */
    private List<Object> analyticItems;
    private LinearLayout dataLayout,emptyLayout;
    private BarChart barChart;
    private CalendarHelper calendarHelper;


    private String formatDayLabel(String d){
        // Renders a UTC stamp as day and short month with a leading space, for example " 5 Mar";
        // Locale.US keeps month names in English. A stamp that cannot be parsed gives an empty
        // label.
        SimpleDateFormat dm=new SimpleDateFormat(" d MMM", Locale.US);
        try {
            return dm.format(activity.apiHelper.utcDateTimeFormat.parse(d));
        } catch (ParseException e) {
            Logger.logError(WeeklyEarningFragment.class.getSimpleName(), e);
        }
        return  "";
    }


    //*********** METHOD FOR FETCHING WEEKLY EARNING ***********
    private void loadWeeklyEarning(Date start, Date end) {
        // The header shows the range at once, before the request returns, in shortDateFormat. The
        // request itself uses isoDateFormat.
        String startDate = activity.apiHelper.shortDateFormat.format(start);
        String endDate = activity.apiHelper.shortDateFormat.format(end);
        String dates = startDate + " - " + endDate;
        dateText.setText(dates);
        // The progress dialog is closed in both callbacks.
        AppUtils.showProgressDialog(activity, false);
        JSONObject object = new JSONObject();
        try {
            // A failing put is only logged; the request is sent with whatever fields were set.
            object.put("server_token", activity.session.getServerToken());
            object.put("provider_id", activity.session.getProviderId());
            object.put("start_date", activity.apiHelper.isoDateFormat.format(start));
            object.put("end_date", activity.apiHelper.isoDateFormat.format(end));

        } catch (JSONException e) {
            Logger.logError(WeeklyEarningFragment.class.getName(), e);
        }
        ApiClient.getClient().create(ApiInterface.class).getWeeklyEarning(ApiClient.toRequestBody(object)).enqueue(new Callback<DayEarningResponse>() {
            @Override
            public void onResponse(Call<DayEarningResponse> call, Response<DayEarningResponse> response) {
                AppUtils.hideProgressDialog();
                Logger.log("WEEK_RESPONSE", ApiClient.toJson(response.body()));
                // A reply rejected by checkResponse changes nothing on screen, not even which
                // layout is visible.
                if (!activity.apiHelper.checkResponse(response)) {
                    return;
                }
                if (response.body().isSuccess()) {
                    // All three lists are cleared before parseDayEarnings refills them. The chart,
                    // the grid and the order list all read these same instances.
                    earningGroups.clear();
                    analytics.clear();
                    analyticItems.clear();
                    activity.apiHelper.parseDayEarnings(response, earningGroups, analytics, analyticItems, true);
                    // Both recyclers get new adapters over the refilled lists, so no separate
                    // notify is needed.
                    setupEarningList();
                    setupAnalyticsList();
                    // The total carries the currency prefix, while the pay-to-provider amount is
                    // shown as a bare number in the same priceFormat.
                    totalText.setText(response.body().getCurrency() + activity.apiHelper.priceFormat.format(response.body().getOrderTotal().getTotalEarning()));
                    priceText.setText(activity.apiHelper.priceFormat.format(response.body().getOrderTotal().getPayToProvider()));
                    dataLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    // The chart is updated last, after analyticItems has been refilled, because it
                    // builds one bar per item in that list.
                    updateChart(analyticItems);
                } else {
                    // On a failed reply the data layout is hidden and the empty view shown; the
                    // lists keep their previous contents.
                    AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                    dataLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailure(Call<DayEarningResponse> call, Throwable t) {
                // A network failure leaves the previous week's data on screen, while the header
                // already shows the new range.
                AppUtils.hideProgressDialog();
                Logger.logError(WeeklyEarningFragment.class.getName(), t);
            }
        });
    }

    /** THIS Functions set the data in BAR CHART **/
    private void updateChart(List<Object> items) {
        // Set once any bar is negative and never cleared within a call.
        boolean hasNegX =false;
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        for (int x=0;x<items.size();x++){
            // Each value must parse as a float, or Float.parseFloat throws.
            Analytic analytic=(Analytic) items.get(x);
            float amt=Float.parseFloat(analytic.getValue());
            if (!hasNegX){
                if (amt<0){
                    hasNegX =true;
                }
            }
            // The bar's x is its list index, which is how the tap listener and DayLabelFormatter
            // find the item again. Example: values "40", "-5", "0" give bars (0,40), (1,-5), (2,0)
            // and set hasNegX.
            barEntries.add(new BarEntry(x,amt));

        }
        configureAxes( hasNegX);
        // Once the chart holds a data set, later loads replace its values and notify instead of
        // building a new BarData, so the formatter and styling set below stay in place.
        if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
            ((BarDataSet) barChart.getData().getDataSetByIndex(0)).setValues(barEntries);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            BarDataSet set = new BarDataSet(barEntries,"");
            set.setValueFormatter(new AmountValueFormatter());
            set.setDrawIcons(false);
            // Highlight alpha 0 hides the highlight drawn on a tapped bar; the selection still
            // reaches the listener set in setupChart.
            set.setHighLightAlpha(0);
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);
            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            // Bars are 0.9 wide on an x spacing of 1, leaving a 0.1 gap between neighbours.
            data.setBarWidth(0.90F);
            barChart.setData(data);
        }
        barChart.invalidate();
        barChart.animateY(2000);
    }

    private void configureAxes(boolean hasNegX) {
        // With any negative value the axis minimum goes back to automatic so bars below zero are
        // drawn; otherwise it is pinned at 0 so bars start from zero.
        if (hasNegX) {
            barChart.getAxisRight().resetAxisMinimum();
            barChart.getAxisLeft().resetAxisMinimum();
        } else {
            barChart.getAxisRight().setAxisMinimum(0f);
            barChart.getAxisLeft().setAxisMinimum(0f);
        }
    }

    //*********** THIS METHOD SELECTS THE DAY DATE FOR FETCHING DAILY EARNING *****
    private void onDaySelected(String date) {
        // The first tab's fragment must be an EarningFragment; its loadDailyEarning and dateText
        // are driven directly from here.
        EarningFragment fragment = (EarningFragment) activity.tabAdapter.getItem(0);
        try {
            // The argument is the tapped item's title, parsed as a UTC date-time stamp; if it
            // cannot be parsed the tap is only logged.
            Date apiDate = activity.apiHelper.utcDateTimeFormat.parse(date);
            // Only days before the current moment are opened; tapping a later day does nothing.
            if (apiDate.before(new Date())) {
                fragment.loadDailyEarning(activity.apiHelper.isoDateFormat.format(apiDate));
                // The label is the month and year, e.g. "Mar 2024".
                String dateText = activity.apiHelper.monthYearFormat.format(apiDate);
                fragment.dateText.setText(dateText);
                // The pager switches to the daily tab after its data request and label are set.
                activity.viewPager.setCurrentItem(0);
            }
        } catch (ParseException e) {
            Logger.logError(WeeklyEarningFragment.class.getName(), e);
        }
    }

    //************** THIS Method Setup the Analytics LIst **********************
    private void setupAnalyticsList() {
        // Two columns scrolling vertically; nested scrolling is turned off below so the grid moves
        // with its parent.
        analyticRecycler.setLayoutManager(new GridLayoutManager(activity,2, LinearLayoutManager.VERTICAL,false));
        // This method runs after every load, so the divider is added only the first time to avoid
        // stacking decorations.
        if (analyticRecycler.getItemDecorationCount() == 0) {
            analyticRecycler.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.HORIZONTAL));
        }
        analyticRecycler.setAdapter(new AnalyticsAdapter(analytics));
        analyticRecycler.setNestedScrollingEnabled(false);
    }

    //*********** THIS METHOD SETUPS ORDER LIST OF GROUPED EARNINGS *********
    private void setupEarningList() {
        earningRecycler.setLayoutManager(new LinearLayoutManager(activity));
        earningRecycler.setAdapter(new EarningAdapter(earningGroups));
        earningRecycler.setNestedScrollingEnabled(false);

    }

    //*************** Method For Showing Dialog For Selecting Particular Week. **********
    private void showDateDialog() {
        // Raw list shared with WeekDateAdapter; year changes clear and refill it in place and then
        // notify the adapter.
        final ArrayList weeks = new ArrayList<>();
        // c tracks the year shown in the dialog, while today stays fixed as the reference for the
        // year limits.
        final Calendar c = Calendar.getInstance();
        final Calendar today = Calendar.getInstance();
        weeks.addAll(calendarHelper.getWeeksOfYear(c.get(Calendar.YEAR)));
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_calender_weekly);
        RecyclerView calendarView = dialog.findViewById(R.id.rcvCalender);
        calendarView.setLayoutManager(new LinearLayoutManager(activity));
        final WeekDateAdapter adapter = new WeekDateAdapter(activity, weeks);
        calendarView.setAdapter(adapter);
        calendarView.addOnItemTouchListener(new RecyclerItemTouchListener(activity, calendarView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a row only marks it; nothing loads until the right button is pressed.
                adapter.selectPosition(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        final CustomFontTextView yearText = dialog.findViewById(R.id.tvYear);
        yearText.setText(String.valueOf(c.get(Calendar.YEAR)));
        dialog.findViewById(R.id.ivMax).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = c.get(Calendar.YEAR) + 1;
                // Moving forward stops at the current year.
                if (year <= today.get(Calendar.YEAR)) {
                    c.set(Calendar.YEAR, year);
                    yearText.setText(String.valueOf(c.get(Calendar.YEAR)));
                    weeks.clear();
                    weeks.addAll(calendarHelper.getWeeksOfYear(year));
                    adapter.notifyDataSetChanged();
                }
            }
        });
        dialog.findViewById(R.id.ivMin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = c.get(Calendar.YEAR) - 1;
                // Moving back stops two years before the current one: from year Y, Y-1 and Y-2
                // pass the check, and Y-3 fails it since it is not greater than Y-3.
                if (year > (today.get(Calendar.YEAR) - 3)) {
                    c.set(Calendar.YEAR, year);
                    yearText.setText(String.valueOf(c.get(Calendar.YEAR)));
                    weeks.clear();
                    weeks.addAll(calendarHelper.getWeeksOfYear(year));
                    adapter.notifyDataSetChanged();
                }
            }
        });
        dialog.findViewById(R.id.btnDialogAlertRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (adapter.getSelectedWeek()!=null){
                   // getWeekRange is read as the start at index 0 and the end at index 1.
                   ArrayList<Date> weekDate=adapter.getSelectedWeek().getWeekRange();
                   loadWeeklyEarning(weekDate.get(0),weekDate.get(1));
                   dialog.dismiss();
               }
               else {
                   // Without a selected week the dialog stays open and a toast asks for one.
                   AppUtils.showToast(activity.getResources().getString(R.string.msg_plz_select_date),activity);
               }
            }
        });
        dialog.findViewById(R.id.btnDialogAlertLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });
        // The width is widened through the window attributes before show; with
        // setCancelable(false) the dialog closes only through its two buttons.
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.setCancelable(false);
        dialog.show();
    }

    //*************** THIS Method Formate the BAR CHART ************************
    private void setupChart() {
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.getDescription().setEnabled(false);
        barChart.setMaxVisibleValueCount(60);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // A tapped bar's x is rounded back to an index in analyticItems, and that item's
                // title is passed on as the day to open.
                Analytic analytic = (Analytic) analyticItems.get(Math.round(e.getX()));
                onDaySelected(analytic.getTitle());
            }

            @Override
            public void onNothingSelected() {

            }
        });
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps labels on whole x values, matching one bar per index, and seven
        // labels are requested.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(new DayLabelFormatter(barChart));

        YAxis leftAxis = barChart.getAxisLeft();
        // Its minimum is later set by configureAxes; the right axis is disabled, so only this one
        // is drawn.
        leftAxis.setLabelCount(8, false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        Legend l = barChart.getLegend();
        l.setEnabled(false);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        barChart.setVisibility(View.VISIBLE);
        dayEarningText.setVisibility(View.VISIBLE);
        calendarHelper = new CalendarHelper();
        ordersTitleText.setText(activity.getResources().getString(R.string.text_daily_earning));
        ordersTitleText.setVisibility(View.GONE);
        dayEarningText.setVisibility(View.GONE);
        // The lists are created before setupChart and the first load, since the chart formatter,
        // the tap listener and the load callback all read them.
        earningGroups = new ArrayList<>();
        analytics = new ArrayList<>();
        analyticItems = new ArrayList<>();
        // Clicks on the date header reach onClick below, which opens the week picker.
        dateText.setOnClickListener(this);
        // Today's date is shown only until loadWeeklyEarning writes the week range.
        dateText.setText(activity.apiHelper.shortDateFormat.format(new Date()));
        setupChart();
        // Element 0 is the start and element 1 the end of the current week.
        ArrayList<Date> dates = calendarHelper.getCurrentWeekRange();
        loadWeeklyEarning(dates.get(0), dates.get(1));
    }


    @Override
    public void onClick(View v) {
        // Only the date header is handled; clicks from other views that route here are ignored.
        switch (v.getId()) {
            case R.id.tvOrderDate:
                showDateDialog();
                break;

        }

    }

    //***************** Find The Id's from Layout ************
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The views bound here are used from onActivityCreated onward, so this must run before it;
        // the order payment section is hidden for the weekly view.
        View view = inflater.inflate(R.layout.fragment_earning, container, false);
        dateText = view.findViewById(R.id.tvOrderDate);
        totalText = view.findViewById(R.id.tvOrderTotal);
        priceText = view.findViewById(R.id.tvPrice);
        earningRecycler = view.findViewById(R.id.rcvOrderEarning);
        analyticRecycler = view.findViewById(R.id.rcvProviderAnalytic);
        ordersTitleText = view.findViewById(R.id.tvOrdersTitle);
        view.findViewById(R.id.llOrderPayment).setVisibility(View.GONE);
        dataLayout = view.findViewById(R.id.llData);
        emptyLayout = view.findViewById(R.id.ivEmpty);
        barChart = view.findViewById(R.id.barChart);
        dayEarningText = view.findViewById(R.id.tvDayEarning);
        return view;
    }


    /**
     * Turns an x-axis position into the day label of the matching item in analyticItems.
     */
    private class DayLabelFormatter implements IAxisValueFormatter {

        /**
         * The chart argument is not kept.
         */
        DayLabelFormatter(BarLineChartBase<?> chart) {

        }

        // values past the last item fall back to the last item
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            Logger.log("VALUE",""+value);
            // Example: with seven items (last index 6) and value 8.0, the rounded 8 exceeds 6, so
            // the index is 8 - (8 - 6) = 6; a value of 3.4 rounds to 3 and is used as is.
            Analytic order = (Analytic) analyticItems.get(Math.round(value)>(analyticItems.size()-1)? Math.round(value)-(Math.round(value)-(analyticItems.size()-1)): Math.round(value));
            return formatDayLabel( order.getTitle());
        }
    }

    //****** Class For Formatting Bar Values With Price. ***********
    public class AmountValueFormatter implements IValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Bar value labels use priceFormat alone, without a currency.
            return activity.apiHelper.priceFormat.format(value);
        }
    }
}
