/*
 * Lists the orders the server currently offers this provider, refreshed by pull-to-refresh and
 * through the host activity while the fragment is started. From onStart to onStop the fragment is
 * the activity's OrderRefreshListener and polling runs. Each fetch replaces the contents of
 * orders, which the DeliveryAdapter also reads, switches between the list and the empty view, and
 * sets the first tab's badge to the order count. Tapping a row opens that order through the
 * activity.
 */
package com.renvirel.provider.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.renvirel.provider.R;
import com.renvirel.provider.adapter.DeliveryAdapter;
import com.renvirel.provider.BaseActivity.OrderRefreshListener;
import com.renvirel.provider.interfaces.OnItemClickListener;
import com.renvirel.provider.interfaces.RecyclerItemTouchListener;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.models.datamodels.AvailableOrder;
import com.renvirel.provider.models.responsemodels.AvailableOrdersResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingOrdersFragment extends Fragment implements
        OrderRefreshListener, View.OnClickListener
{
    /**
     * Orders currently shown. The adapter holds this list, so each fetch changes it in place.
     */
    public ArrayList<AvailableOrder> orders;

    public SwipeRefreshLayout refreshLayout;
    private RecyclerView ordersRecycler;
    private DeliveryAdapter adapter;
    /**
     * Host activity, cast in onCreate, so this fragment works only inside
     * AvailableDeliveryActivity; any other host makes the cast throw ClassCastException.
     */
    private AvailableDeliveryActivity activity;
    private LinearLayout emptyView;

    @Override public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        activity = (AvailableDeliveryActivity) getActivity ();
    }

    @Nullable @Override public View onCreateView (LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate (R.layout.fragment_pending_delivery,
                container, false);
        ordersRecycler = (RecyclerView) view.findViewById (R.id.rcvPendingDelivery);
        refreshLayout = (SwipeRefreshLayout) view.findViewById (R.id.srlPendingDelivery);
        emptyView = (LinearLayout) view.findViewById (R.id.ivEmpty);
        return view;
    }

    @Override public void onActivityCreated (@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated (savedInstanceState);
        orders = new ArrayList<> ();
        // a recreated view needs a new adapter over the new list
        adapter = null;
        refreshLayout.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener ()
        {
            @Override public void onRefresh ()
            {
                fetchPendingOrders ();
            }
        });
        // Building the recycler while the list is still empty means a fetch reply always finds an
        // adapter to notify.
        setupRecyclerView ();
    }

    @Override public void onStart ()
    {
        super.onStart ();
        // Registration and polling are undone in onStop, so this fragment is the refresh listener
        // only while it is started.
        activity.setOrderRefreshListener (this);
        activity.startPolling ();
    }

    @Override public void onStop ()
    {
        super.onStop ();
        activity.setOrderRefreshListener (null);
        activity.stopPolling ();
    }

    @Override public void onClick (View view)
    {

    }

    @Override public void onOrderRefresh ()
    {
        fetchPendingOrders ();
        // The spinner is turned off in the response and failure callbacks below.
        refreshLayout.setRefreshing (true);
    }

    /**
     * Requests the provider's available orders. On any response, the contents of orders are
     * replaced with the result of apiHelper.parseAvailableOrders, then the empty view, list, tab
     * badge and spinner are updated. A failure leaves the current list as it is and only stops the
     * spinner.
     */
    public void fetchPendingOrders ()
    {
        JSONObject jsonObject = new JSONObject ();
        try
        {
            jsonObject.put ("provider_id",
                    activity.session.getProviderId ());
            jsonObject.put ("server_token",
                    activity.session.getServerToken ());
        } catch (JSONException e)
        {
            Logger.logError ("HOME_FRAGMENT", e);
        }

        ApiClient.getClient ()
                .create(ApiInterface.class)
                .getNewOrder (ApiClient.toRequestBody(jsonObject))
                .enqueue(new Callback<AvailableOrdersResponse> ()
                {
                    @Override public void onResponse(
                            Call<AvailableOrdersResponse> call,
                            Response<AvailableOrdersResponse> response)
                    {
                        // Calling clear and then addAll keeps the list object the adapter reads.
                        orders.clear ();
                        orders.addAll (activity.apiHelper.parseAvailableOrders (response));
                        updateEmptyState ();
                        setupRecyclerView ();
                        // The first tab's badge shows the order count, for example 3 when three
                        // orders come back.
                        activity.updateTabBadge (0, orders.size ());
                        refreshLayout.setRefreshing (false);
                        AppUtils.hideProgressDialog ();
                    }

                    @Override
                    public void onFailure(Call<AvailableOrdersResponse> call,
                            Throwable t)
                    {
                        AppUtils.hideProgressDialog ();
                        Logger.logError ("HOME_FRAGMENT", t);
                        refreshLayout.setRefreshing (false);
                    }
                });
    }

    /**
     * Shows either the empty placeholder or the list, never both.
     */
    private void updateEmptyState ()
    {
        if (orders.isEmpty ())
        {
            emptyView.setVisibility (View.VISIBLE);
            ordersRecycler.setVisibility (View.GONE);
        } else
        {
            emptyView.setVisibility (View.GONE);
            ordersRecycler.setVisibility (View.VISIBLE);
        }
    }

    public void setupRecyclerView ()
    {
        // The adapter, decoration and touch listener are added only on the first call for a view.
        // Later calls just notify, so dividers and click handlers are not stacked.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged ();
        } else
        {
            adapter = new DeliveryAdapter (activity, orders);
            ordersRecycler.setLayoutManager (new LinearLayoutManager (activity));
            ordersRecycler.setAdapter (adapter);
            ordersRecycler.addItemDecoration (new DividerItemDecoration (activity,
                    DividerItemDecoration.VERTICAL));
            ordersRecycler.addOnItemTouchListener (new RecyclerItemTouchListener (activity,
                    ordersRecycler, new OnItemClickListener ()
            {
                @Override public void onItemClick(View view, int position)
                {
                    // The tapped position indexes orders to find the id of the order to open.
                    activity.openActiveDelivery (orders.get (position).getId ());
                }

                @Override public void onItemLongClick(View view, int position)
                {

                }
            }));
        }
    }
}
