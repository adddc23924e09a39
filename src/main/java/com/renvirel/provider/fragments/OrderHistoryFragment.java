/*
 * Shows the provider's completed orders grouped under per-day headings, with an optional from/to
 * date filter that queries the server again. Views are bound in onCreateView. onActivityCreated
 * then creates the shared lists, starts an unfiltered fetch and wires the date pickers. Every
 * fetch goes through fetchOrders, whose response refills orders and calls updateList, which
 * regroups them into displayedOrders and headerPositions. The adapter holds references to those
 * two collections, so they are cleared and refilled in place rather than replaced. Picking dates
 * only updates fromMillis and toMillis; nothing is requested until Apply is pressed.
 */
package com.renvirel.provider.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.renvirel.provider.HistoryDetailActivity;
import com.renvirel.provider.R;
import com.renvirel.provider.adapter.OrderHistoryAdapter;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.models.datamodels.OrderHistory;
import com.renvirel.provider.models.responsemodels.OrderHistoryResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.ListItemDecoration;
import com.renvirel.provider.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistoryFragment extends HomeBaseFragment {
    private OrderHistoryAdapter adapter;
    /**
     * orders holds the raw server list and is sorted in place by groupOrdersByDate;
     * displayedOrders is the flattened list the adapter shows, with header placeholders
     * interleaved among the orders.
     */
    private ArrayList<OrderHistory> orders, displayedOrders;
    private RecyclerView orderRecyclerView;
    private DatePickerDialog.OnDateSetListener fromDateListener, toDateListener;
    private SwipeRefreshLayout swipeRefresh;
    private Calendar calendar;
    /**
     * Local-midnight millis of the picked from and to days, or 0 when nothing is picked; Apply
     * requires both to be above 0.
     */
    private long fromMillis, toMillis;
    private LinearLayout emptyView;
    /**
     * Indices in displayedOrders that hold header placeholders, shared with the adapter; the
     * TreeSet keeps them sorted and unique.
     */
    private TreeSet<Integer> headerPositions;
    private CustomFontTextView applyButton, resetButton, fromDateView, toDateView;
    /**
     * Set by the picker listeners and cleared by resetFilters; they decide which bounds the next
     * picker dialog gets.
     */
    private boolean hasFromDate, hasToDate;
    /**
     * Initial day shown by both pickers, captured once in onActivityCreated; the listeners'
     * parameters of the same names shadow these fields, so picks do not change them.
     */
    private int dayOfMonth, month, year;
    /**
     * Distinct completion days, in the order first met in the sorted orders list, so the newest
     * day comes first.
     */
    private ArrayList<Date> uniqueDates;
    private ListItemDecoration itemDecoration;
    public LinearLayout dateFilterLayout;

    /**
     * Compares in descending order, so that newer orders come first.
     */
    private int compareDates(String order1Date, String order2Date) {
        try {
            SimpleDateFormat dateFormat = activity.apiHelper.utcDateTimeFormat;
            SimpleDateFormat fullDateFormat = activity.apiHelper.dateTimeFormat;
            // The arguments are swapped here (the second order's date goes first) so that
            // compareTo yields newest-first. Both dates are re-rendered in dateTimeFormat so that
            // plain string comparison follows date order.
            String secondDate = fullDateFormat.format(dateFormat.parse(order2Date));
            String firstDate = fullDateFormat.format(dateFormat.parse(order1Date));
            return secondDate.compareTo(firstDate);
        } catch (ParseException e) {
            Logger.logError(OrderHistoryFragment.class.getName(), e);
        }
        // Returned when parsing fails, so such a pair counts as equal and keeps its relative
        // place, since Collections.sort is stable.
        return 0;
    }

    /**
     * To fetch from server the provider's order history, optionally limited to a date range.
     *
     * @param startDate selected filter from date
     * @param endDate   selected filter to date
     */
    private void fetchOrders(String startDate, String endDate) {
        swipeRefresh.setRefreshing(true);
        // Empty strings are passed for both dates when no filter applies; a JSONException here is
        // only logged, and the request still goes out with whatever was put.
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("start_date", startDate);
            object.put("end_date", endDate);
            object.put("provider_id", activity.session.getProviderId());
            object.put("server_token", activity.session.getServerToken());
        } catch (JSONException e) {
            Logger.logError(OrderHistoryFragment.class.getName(), e);
        }

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<OrderHistoryResponse> call = apiInterface.getOrdersHistory(ApiClient.toRequestBody(object));
        call.enqueue(new Callback<OrderHistoryResponse>() {
            @Override
            public void onResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response) {
                // If the response is not successful, nothing below runs after stopping the
                // refresh indicator.
                swipeRefresh.setRefreshing(false);
                // checkResponse decides whether the response can be used; when it returns false,
                // the list and the filter panel stay as they were.
                if (!activity.apiHelper.checkResponse(response)) return;
                if (response.body().isSuccess()) {
                    // On success the whole list is replaced; on an error code the previous orders
                    // are kept and are still regrouped below.
                    orders.clear();
                    orders.addAll(response.body().getOrderList());
                } else {
                    AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                }
                updateEmptyState();
                updateList();
                // Every response that passes checkResponse closes the filter panel and restores
                // the filter icon, matching the closed state in toggleDateFilter.
                dateFilterLayout.setVisibility(View.GONE);
                activity.rightIcon.setImageDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(activity, R.drawable.ic_icon_filter));
            }

            @Override
            public void onFailure(Call<OrderHistoryResponse> call, Throwable t) {
                // On a network failure only the indicator is stopped, and the shown list is left
                // unchanged.
                Logger.logError(OrderHistoryFragment.class.getName(), t);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * To reset date pickers.
     */
    private void resetFilters() {
        hasFromDate = false;
        hasToDate = false;
        toDateView.setText(getResources().getString(R.string.text_to));
        fromDateView.setText(getResources().getString(R.string.text_from));
        // Zero marks a bound as not picked, which the Apply check in onClick relies on.
        fromMillis = 0;
        toMillis = 0;
        // Only the shared calendar is moved back to now; the pickers' initial day comes from year,
        // month and dayOfMonth.
        calendar.setTimeInMillis(System.currentTimeMillis());
    }

    /**
     * For initial set adapter and for later just notify data changed.
     */
    private void updateList() {
        groupOrdersByDate();
        // adapter is null only on the first call; later calls reuse it, because it holds
        // displayedOrders and headerPositions by reference.
        if (adapter != null) {
            itemDecoration.reset();
            adapter.notifyDataSetChanged();
        } else {
            // Layout manager, adapter and decoration are attached only here, so later refreshes do
            // not stack extra decorations on the RecyclerView.
            orderRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            adapter = new OrderHistoryAdapter(this, headerPositions, displayedOrders);
            orderRecyclerView.setAdapter(adapter);
            itemDecoration = new ListItemDecoration();
            orderRecyclerView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * To set heading based on completion date of orders, first gets all completion dates and then collects all
     * orders related to that date.
     */
    private void groupOrdersByDate() {
        // All three outputs are rebuilt from scratch out of orders on each call.
        displayedOrders.clear();
        uniqueDates.clear();
        headerPositions.clear();
        try {

            SimpleDateFormat dateFormat = activity.apiHelper.isoDateFormat;

            Calendar headerCalendar = Calendar.getInstance();
            // Sorting newest-first before grouping makes both uniqueDates and each day's orders
            // come out newest first.
            Collections.sort(orders, new Comparator<OrderHistory>() {
                @Override
                public int compare(OrderHistory o1, OrderHistory o2) {
                    return compareDates(o1.getCompletedAt(), o2.getCompletedAt());
                }
            });
            // Date equality is by millisecond value, so orders whose completedAt parses to the
            // same instant under isoDateFormat share one header.
            java.util.HashSet set = new HashSet();
            for (int i = 0; i < orders.size(); i++) {
                Logger.log(OrderHistoryFragment.class.getName(), orders.get(i).getCompletedAt() + "");
                if (set.add(dateFormat.parse(orders.get(i).getCompletedAt())))
                    uniqueDates.add(dateFormat.parse(orders.get(i).getCompletedAt()));
            }

            // Sorted orders a1 and a2 on day A and b1 on day B give displayedOrders [headerA, a1,
            // a2, headerB, b1] and headerPositions {0, 3}.
            for (int i = 0; i < uniqueDates.size(); i++) {
                headerCalendar.setTime(uniqueDates.get(i));
                // The header is a blank OrderHistory with only completedAt set, holding the day
                // formatted back with isoDateFormat; its index goes into headerPositions.
                OrderHistory orderHistory = new OrderHistory();
                orderHistory.setCompletedAt((dateFormat.format(uniqueDates.get(i))));
                displayedOrders.add(orderHistory);
                headerPositions.add(displayedOrders.size() - 1);
                // Each day scans the whole orders list, so the cost is days times orders; matches
                // are appended in their sorted order.
                for (int j = 0; j < orders.size(); j++) {
                    Calendar orderCalendar = Calendar.getInstance();
                    orderCalendar.setTime(dateFormat.parse(orders.get(j).getCompletedAt()));
                    if ((headerCalendar.getTime().compareTo(orderCalendar.getTime())) == 0) {
                        displayedOrders.add(orders.get(j));
                    }
                }
            }
        } catch (ParseException e) {
            // A parse failure ends grouping at that point, leaving displayedOrders with only what
            // was built so far.
            Logger.logError(OrderHistoryFragment.class.getName(), e);
        }
    }

    private void showFromDatePicker() {
        DatePickerDialog dateDialog = new DatePickerDialog(activity, fromDateListener, year, month, dayOfMonth);
        dateDialog.setTitle(getResources().getString(R.string.text_select_from_date));
        // The from-date cannot go past the picked to-date, or past today when no to-date is set.
        if (hasToDate) {
            // The upper bound is the picked to-date.
            dateDialog.getDatePicker().setMaxDate(toMillis);
        } else {
            dateDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
        dateDialog.show();
    }

    private void showToDatePicker() {
        DatePickerDialog dateDialog = new DatePickerDialog(activity, toDateListener, year, month, dayOfMonth);
        dateDialog.setTitle(getResources().getString(R.string.text_select_to_date));
        if (hasFromDate) {
            // The to-date range runs from the picked from-date up to now; without a from-date,
            // only the upper bound applies.
            dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            dateDialog.getDatePicker().setMinDate(fromMillis);
        } else {
            dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        dateDialog.show();
    }

    private void toggleDateFilter() {
        // The toolbar icon mirrors the panel state: the filter icon when the panel is closed, the
        // cancel icon when it is open.
        if (dateFilterLayout.getVisibility() == View.VISIBLE) {
            dateFilterLayout.setVisibility(View.GONE);
            activity.rightIcon.setImageDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(activity, R.drawable.ic_icon_filter));
        } else {
            dateFilterLayout.setVisibility(View.VISIBLE);
            activity.rightIcon.setImageDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(activity, R.drawable.ic_cancel));
        }
    }

    private void updateEmptyState() {
        // Emptiness is judged on the raw orders list, not on displayedOrders with its headers.
        if (orders.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            orderRecyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            orderRecyclerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * To open history detail screen.
     *
     * @param orderId selected order id
     */
    public void openOrderDetail(String orderId) {
        Intent intent = new Intent(activity, HistoryDetailActivity.class);
        intent.putExtra("order_id", orderId);
        activity.startActivity(intent);
        // overridePendingTransition is called right after startActivity so the slide animation
        // applies to that transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toDateView.setOnClickListener(this);
        fromDateView.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        // The collections are created before fetchOrders, because its asynchronous callback fills
        // them.
        uniqueDates = new ArrayList<>();
        headerPositions = new TreeSet<>();
        displayedOrders = new ArrayList<>();
        orders = new ArrayList<>();
        fetchOrders("", "");
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // clear() drops the time fields, so set(year, month, day) gives local midnight of
                // the picked day. Both listeners share this calendar.
                calendar.clear();
                calendar.set(year, monthOfYear, dayOfMonth);
                fromMillis = calendar.getTimeInMillis();
                hasFromDate = true;
                fromDateView.setText(activity.apiHelper.isoDateFormat.format(calendar.getTime()));
            }
        };
        toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.clear();
                calendar.set(year, monthOfYear, dayOfMonth);
                toMillis = calendar.getTimeInMillis();
                hasToDate = true;
                toDateView.setText(activity.apiHelper.isoDateFormat.format(calendar.getTime()));
            }
        };
        // Pull-to-refresh always fetches the unfiltered list, even while dates are still picked in
        // the panel.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchOrders("", "");
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvFromDate:
                showFromDatePicker();
                break;
            case R.id.tvToDate:
                showToDatePicker();
                break;
            case R.id.tvApply:
                // Both bounds must be picked; each is sent as its day formatted with
                // isoDateFormat.
                if (toMillis > 0 && fromMillis > 0)
                    fetchOrders(activity.apiHelper.isoDateFormat.format(new Date(fromMillis)),
                            activity.apiHelper.isoDateFormat.format(new Date(toMillis)));
                else
                    AppUtils.showToast(activity.getResources().getString(R.string.msg_plz_select_valid_date),
                            activity);
                break;
            case R.id.tvReset:
                // Clears the picks before reloading the unfiltered list, so a later Apply needs
                // both dates picked again.
                resetFilters();
                fetchOrders("", "");
                break;
            // This id belongs to the toolbar icon registered in onStart.
            case R.id.ivToolbarRightIcon:
                toggleDateFilter();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarTitle(activity.getResources().getString(R.string.text_history));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are bound here, before onActivityCreated attaches listeners to them and starts
        // the fetch that uses swipeRefresh.
        View view = inflater.inflate(R.layout.fragment_order_history, container, false);
        dateFilterLayout = (LinearLayout) view.findViewById(R.id.llDateFilter);
        applyButton = (CustomFontTextView) view.findViewById(R.id.tvApply);
        resetButton = (CustomFontTextView) view.findViewById(R.id.tvReset);
        fromDateView = (CustomFontTextView) view.findViewById(R.id.tvFromDate);
        toDateView = (CustomFontTextView) view.findViewById(R.id.tvToDate);
        orderRecyclerView = (RecyclerView) view.findViewById(R.id.rcvOrderHistory);
        emptyView = (LinearLayout) view.findViewById(R.id.ivEmpty);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srlOrdersHistory);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is passed as the icon's click listener, and onClick handles its id by
        // toggling the filter panel.
        activity.setRightIcon(R.drawable.ic_icon_filter, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the toolbar icon while the fragment is stopped; onStart sets it again.
        activity.rightIcon.setImageDrawable(null);
    }

}
