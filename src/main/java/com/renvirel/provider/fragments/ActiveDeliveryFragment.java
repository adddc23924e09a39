/*
 * Shows the provider's active orders in a swipe-to-refresh list and routes a tapped order by its
 * delivery status. onActivityCreated creates a fresh orders list and receiver, wires
 * pull-to-refresh and calls setupRecyclerView, which builds the adapter and touch listener once
 * over orders. loadActiveOrders refills that list in place from the server, then updates the empty
 * state, the adapter and tab badge 1. Between onStart and onStop a receiver reloads the list on
 * each order-status or store-cancel broadcast. The host must be an AvailableDeliveryActivity,
 * whose session, apiHelper and navigation methods are used throughout.
 */
package com.renvirel.provider.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvirel.provider.AvailableDeliveryActivity;
import com.renvirel.provider.CompleteOrderActivity;
import com.renvirel.provider.R;
import com.renvirel.provider.adapter.DeliveryOrderAdapter;
import com.renvirel.provider.interfaces.OnItemClickListener;
import com.renvirel.provider.interfaces.RecyclerItemTouchListener;
import com.renvirel.provider.models.datamodels.AvailableOrder;
import com.renvirel.provider.models.datamodels.Order;
import com.renvirel.provider.models.responsemodels.AvailableOrdersResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActiveDeliveryFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Host activity, cast in onCreate; supplies session credentials, apiHelper parsing, the tab
     * badge and openActiveDelivery.
     */
    private AvailableDeliveryActivity activity;
    /**
     * Created in onActivityCreated, registered in onStart and unregistered in onStop, so it only
     * reacts while the fragment is started.
     */
    private OrderStatusReceiver receiver;
    /**
     * contains active orders
     */
    public ArrayList<AvailableOrder> orders;
    /**
     * This view, refreshLayout and emptyView are looked up in onCreateView and replaced each time
     * the view is recreated.
     */
    private RecyclerView recyclerView;
    /**
     * contains recyclerView's adapter for the active orders
     *
     * @see com.renvirel.provider.adapter.DeliveryOrderAdapter
     */
    private DeliveryOrderAdapter adapter;
    private LinearLayout emptyView;
    /**
     * Both request callbacks set refreshing to false, so the spinner stops whether the load
     * succeeds or fails.
     */
    public SwipeRefreshLayout refreshLayout;


    /**
     * Packs the order and request id into a "BUNDLE" extra with the payment entries left null.
     * shouldFinish travels as BACK_TO_ACTIVE_DELIVERY. The only caller passes true for both flags,
     * for delivery status 25.
     */
    private void openCompleteOrder(Order order, String requestId, boolean goToInvoice, boolean shouldFinish) {
        Intent orderCompleteIntent = new Intent(activity, CompleteOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("GO_TO_INVOICE", goToInvoice);
        bundle.putParcelable("ORDER_PAYMENT", null);
        bundle.putString("PAYMENT", null);
        bundle.putParcelable("USER_DETAIL", order);
        bundle.putString("request_id", requestId);
        orderCompleteIntent.putExtra("BUNDLE", bundle);
        orderCompleteIntent.putExtra("BACK_TO_ACTIVE_DELIVERY", shouldFinish);
        startActivity(orderCompleteIntent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * changes visibility of empty view if order list is empty
     *
     * @see #orders
     */
    private void updateEmptyState() {
        // Called after every successful load, so a response with no orders hides the list and
        // shows the empty view.
        if (orders.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new receiver per activity creation; onStart registers whichever instance is current.
        receiver = new OrderStatusReceiver();
        orders = new ArrayList<>();
        // a recreated view needs a new adapter over the new list
        adapter = null;
        // A pull only starts loadActiveOrders; either callback clears the spinner again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadActiveOrders();
            }
        });
        // The first call for a view builds the adapter over the still-empty list. Every later call
        // only notifies it.
        setupRecyclerView();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        activity = (AvailableDeliveryActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_delivery, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcvActiveDelivery);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlActiveDelivery);
        emptyView = (LinearLayout) view.findViewById(R.id.ivEmpty);
        return view;
    }

    /**
     * loads active orders
     */
    public void loadActiveOrders() {

        // If a put throws, the error is logged and the request is still sent with whatever fields
        // were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", activity.session.getProviderId());
            jsonObject.put("server_token", activity.session.getServerToken());

        } catch (JSONException e) {
            Logger.logError("HOME_FRAGMENT", e);
        }
        // the server token is kept out of the log
        Logger.log("GET_ACTIVE_ORDERS", "provider_id=" + jsonObject.optString("provider_id"));
        // enqueue runs the call in the background and delivers the callbacks on the main thread,
        // where the views are touched.
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        api.getActiveOrders(ApiClient.toRequestBody(jsonObject)).enqueue(new Callback<AvailableOrdersResponse>() {
            @Override
            public void onResponse(Call<AvailableOrdersResponse> call, Response<AvailableOrdersResponse> response) {
                // Clearing and refilling keep the same list object that the adapter was built
                // over, so notifyDataSetChanged in setupRecyclerView shows the new contents.
                orders.clear();
                orders.addAll(activity.apiHelper.parseAvailableOrders(response));
                updateEmptyState();
                setupRecyclerView();
                // Tab 1's badge shows the count just loaded, for example 3 orders gives a badge of
                // 3.
                activity.updateTabBadge(1, orders.size());
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<AvailableOrdersResponse> call, Throwable t) {
                // Closes the progress dialog that OrderStatusReceiver opens before it reloads.
                AppUtils.hideProgressDialog();
                Logger.logError("HOME_FRAGMENT", t);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * setups recyclerView and set adapter
     */
    public void setupRecyclerView() {
        // adapter is null only on the first call after onActivityCreated, so the layout manager,
        // divider and touch listener are added exactly once per view and never stacked.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new DeliveryOrderAdapter(activity, orders);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
            recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(activity, recyclerView, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    // The position indexes the orders list. Only the first entry of getOrderList
                    // is read.
                    AvailableOrder availableOrder = orders.get(position);
                    // Routing: status 11, 13, 15, 17, 19 or 21 opens the active delivery by order
                    // id, 25 opens CompleteOrderActivity at the invoice, and any other status
                    // shows a toast with the raw number, for example "… 30".
                    Order order = availableOrder.getOrderList().get(0);
                    if (order.getDeliveryStatus() == 11
                            || order.getDeliveryStatus() == 13
                            || order.getDeliveryStatus() == 15
                            || order.getDeliveryStatus() == 17
                            || order.getDeliveryStatus() == 19
                            || order.getDeliveryStatus() == 21) {
                        activity.openActiveDelivery(availableOrder.getId());
                    } else if (order.getDeliveryStatus() == 25) {
                        openCompleteOrder(order, availableOrder.getId(), true, true);
                    } else {
                        AppUtils.showToast(activity.getResources().getString(R.string.text_delivery_status) +
                                        " " + order.getDeliveryStatus()
                                , activity);
                    }


                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver listens for two actions, and either one triggers the same reload.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("edelivery.provider.ORDER_STATUS");
        intentFilter.addAction("edelivery.provider.STORE_CANCELED_REQUEST");
        activity.registerReceiver(receiver, intentFilter);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        activity.unregisterReceiver(receiver);

    }


    /**
     * Shows the progress dialog and reloads the active orders on any registered broadcast; the
     * intent's extras are not read.
     */
    private class OrderStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // shows the progress dialog
            AppUtils.showProgressDialog(activity, false);
            // makes request again
            loadActiveOrders();


        }
    }
}
