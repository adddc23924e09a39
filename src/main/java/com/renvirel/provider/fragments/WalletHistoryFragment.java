/*
 * Shows the provider's wallet history as a list, newest first, and opens a detail screen for a
 * tapped entry. onCreate takes the hosting WalletTransactionActivity, onCreateView binds the
 * RecyclerView, and onActivityCreated then builds the list and adapter before requesting the data,
 * so the callback always finds both ready. The server reply replaces the contents of
 * walletHistories in place. The adapter and the click listener read that same list, so it is not
 * reassigned after setup.
 */
package com.renvirel.provider.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;
import com.renvirel.provider.WalletDetailActivity;
import com.renvirel.provider.WalletTransactionActivity;
import com.renvirel.provider.adapter.WalletHistoryAdapter;
import com.renvirel.provider.interfaces.OnItemClickListener;
import com.renvirel.provider.interfaces.RecyclerItemTouchListener;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.models.datamodels.WalletHistory;
import com.renvirel.provider.models.responsemodels.WalletHistoryResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletHistoryFragment extends android.support.v4.app.Fragment {

    public static final String TAG = WalletHistoryFragment.class.getName();
    private WalletTransactionActivity activity;
    private RecyclerView recyclerView;
    private WalletHistoryAdapter adapter;
    /**
     * Created once in setupRecyclerView and given to the adapter; each load clears and refills it
     * rather than replacing it.
     */
    private ArrayList<WalletHistory> walletHistories;


    //*********** METHOD FOR COMPARING TO DATES *************
    private int compareCreatedAt(String requested, String current) {
        // Both stamps are parsed with utcDateTimeFormat and re-rendered with dateTimeFormat, then
        // compared as strings. The order is correct only if dateTimeFormat sorts the same way as
        // the dates it renders. A stamp that fails to parse makes the pair compare equal (0).
        try {
            SimpleDateFormat dateFormat = activity.apiHelper.utcDateTimeFormat;
            SimpleDateFormat compareFormat = activity.apiHelper.dateTimeFormat;
            return compareFormat.format(dateFormat.parse(current)).compareTo(compareFormat.format(dateFormat.parse(requested)));
        } catch (ParseException e) {
            Logger.logError(WalletHistoryResponse.class.getName(), e);
            return 0;
        }
    }


    //********** METHOD FOR OPENING DETAIL SCREEN OF REQUESTED HISTORY ********
    private void openHistoryDetail(WalletHistory history) {
        // The chosen entry goes to WalletDetailActivity under the "BUNDLE" extra, so WalletHistory
        // must be a type an Intent can carry; the slide animation is applied right after
        // startActivity.
        Intent intent = new Intent(activity, WalletDetailActivity.class);
        intent.putExtra("BUNDLE", history);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    //*********** METHOD FOR FETCHING WALLET HISTORIES ***************
    private void loadWalletHistory() {
        // The dialog is shown before the request and hidden in both onResponse and onFailure, so
        // every outcome closes it.
        AppUtils.showProgressDialog(activity, false);
        JSONObject object = new JSONObject();
        // If a put fails, the error is only logged and the request still goes out with whatever
        // fields were added.
        try {
            object.put("server_token", activity.session.getServerToken());
            object.put("id", activity.session.getProviderId());
            object.put("type", 8);
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        ApiClient.getClient().create(ApiInterface.class).getWalletHistory(ApiClient.toRequestBody(object)).enqueue(new Callback<WalletHistoryResponse>() {
            @Override
            public void onResponse(Call<WalletHistoryResponse> call, Response<WalletHistoryResponse> response) {
                Logger.log("WALLET_HISTORY", ApiClient.toJson(response.body()));
                AppUtils.hideProgressDialog();
                // When checkResponse rejects the reply nothing else happens: the dialog is already
                // hidden and the old list stays on screen.
                if (activity.apiHelper.checkResponse(response)) {
                    if (response.body().isSuccess()) {
                        walletHistories.clear();
                        walletHistories.addAll(response.body().getWalletHistory());
                        // The comparator passes the pair to compareCreatedAt swapped (current
                        // against requested), so the sort is descending and the latest createdAt
                        // comes first; equal stamps keep their relative order, as Collections.sort
                        // is stable.
                        Collections.sort(walletHistories, new Comparator<WalletHistory>() {
                            @Override
                            public int compare(WalletHistory requested, WalletHistory current) {
                                return compareCreatedAt(requested.getCreatedAt(), current.getCreatedAt());
                            }
                        });
                        adapter.notifyDataSetChanged();
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<WalletHistoryResponse> call, Throwable t) {
                // On a network or parsing failure the list keeps its previous contents; only the
                // dialog is closed and the error logged.
                AppUtils.hideProgressDialog();
                Logger.logError(TAG, t);
            }
        });
    }


    //******* SETUP THE RECYCLER VIEW FOR WALLET HISTORIES ***********
    private void setupRecyclerView() {
        // The list must exist before the adapter is built, because the adapter is given this
        // instance and later loads fill it.
        walletHistories=new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter=new WalletHistoryAdapter(this,walletHistories);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(activity, recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes walletHistories directly, which matches the rows as
                // long as the adapter shows this same list in the same order.
                openHistoryDetail(walletHistories.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setupRecyclerView creates walletHistories and adapter, and
        // loadWalletHistory's callback uses both.
        setupRecyclerView();
        loadWalletHistory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a WalletTransactionActivity, or the cast throws; its session and
        // apiHelper supply the token, provider id and date formats used here.
        activity = (WalletTransactionActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_history, container, false);
        recyclerView=view.findViewById(R.id.rcvWalletData);
        return view;
    }
}
