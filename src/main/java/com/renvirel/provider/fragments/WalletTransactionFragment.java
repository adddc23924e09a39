/*
 * Lists the provider's wallet withdrawal requests, newest first, and lets one be opened in a
 * detail screen or cancelled after a confirmation dialog. onCreate captures the host activity,
 * onCreateView binds the RecyclerView, and onActivityCreated builds requestDetails and the adapter
 * before loadTransactions runs. Cancelling goes from showCancelDialog to cancelWithdrawal on
 * confirm, and a successful cancel calls loadTransactions again, so the list is rebuilt from the
 * server instead of being edited locally. The adapter receives this fragment, which gives it a
 * path to the public openTransactionDetail and showCancelDialog.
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
import com.renvirel.provider.WalletTransactionActivity;
import com.renvirel.provider.WalletTransactionDetailActivity;
import com.renvirel.provider.adapter.WalletTransactionAdapter;
import com.renvirel.provider.component.CustomAlertDialog;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.models.datamodels.WalletRequestDetail;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.models.responsemodels.WalletTransactionResponse;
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

public class WalletTransactionFragment extends android.support.v4.app.Fragment {

    public static final String TAG = WalletTransactionFragment.class.getName();
    private WalletTransactionActivity activity;
    private RecyclerView recyclerView;
    private WalletTransactionAdapter adapter;
    /**
     * Shared with the adapter and refilled in place by loadTransactions; a new instance here would
     * leave the adapter showing the old list.
     */
    private ArrayList<WalletRequestDetail> requestDetails;
    /**
     * Kept so that a second request while a dialog is still showing is ignored instead of opening
     * another.
     */
    private CustomAlertDialog dialog;


    //*********** METHOD FOR COMPARING TO DATES *************
    private int compareCreatedAt(String requested, String current) {
        try {
            SimpleDateFormat format = activity.apiHelper.utcDateTimeFormat;
            SimpleDateFormat compareFormat = activity.apiHelper.dateTimeFormat;
            // current is compared against requested, so the sort is descending and the newest
            // request comes first. The strings are compared after reformatting with
            // dateTimeFormat, so that format must sort the same way as the dates.
            return compareFormat.format(format.parse(current)).compareTo(compareFormat.format(format.parse(requested)));
        } catch (ParseException e) {
            // A stamp that fails to parse is logged and the pair is treated as equal.
            Logger.logError(WalletTransactionFragment.class.getName(), e);
        }
        return 0;
    }


    //************* METHOD FOR CANCELLING THE WALLET REQUEST *************
    private void cancelWithdrawal(String id) {
        // Both callback paths close this progress dialog; on success loadTransactions then opens
        // its own for the refresh.
        AppUtils.showProgressDialog(activity, false);
        JSONObject object = new JSONObject();
        // Only wallet_status, id and type are sent, with id being the request chosen in the
        // dialog; a failing put is logged and the request is still sent.
        try {
            object.put("wallet_status", 5);
            object.put("id", id);
            object.put("type", 8);
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        ApiClient.getClient().create(ApiInterface.class).cancelWithdrawalRequest(ApiClient.toRequestBody(object)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                AppUtils.hideProgressDialog();

                // If checkResponse rejects the reply or the server reports failure, the list is
                // left as it was.
                if (activity.apiHelper.checkResponse(response)) {
                    if (response.body().isSuccess()) {
                        // Reloading pulls the request's new state from the server rather than
                        // changing the row locally.
                        loadTransactions();
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                // On failure the cancel has no visible effect beyond closing the dialog; the error
                // is only logged.
                AppUtils.hideProgressDialog();
                Logger.logError(TAG, t);
            }
        });
    }


    //************** METHOD FOR FETCHING LIST OF PREVIOUS TRANSACTIONS ***********
    private void loadTransactions() {
        // Called on start and again after each successful cancel; each call shows its own progress
        // dialog.
        AppUtils.showProgressDialog(activity, false);
        JSONObject object = new JSONObject();
        try {
            object.put("server_token", activity.session.getServerToken());
            object.put("id", activity.session.getProviderId());
            object.put("type", 8);
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        ApiClient.getClient().create(ApiInterface.class).getWalletTransaction(ApiClient.toRequestBody(object)).enqueue(new Callback<WalletTransactionResponse>() {
            @Override
            public void onResponse(Call<WalletTransactionResponse> call, Response<WalletTransactionResponse> response) {
                AppUtils.hideProgressDialog();
                if (activity.apiHelper.checkResponse(response)) {
                    if (response.body().isSuccess()) {
                        // Clear and addAll keep the same list instance the adapter was given.
                        requestDetails.clear();
                        requestDetails.addAll(response.body().getWalletRequestDetail());
                        // Sorted through compareCreatedAt, newest first; the adapter is notified
                        // only after sorting so it draws the final order.
                        Collections.sort(requestDetails, new Comparator<WalletRequestDetail>() {
                            @Override
                            public int compare(WalletRequestDetail requested, WalletRequestDetail current) {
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
            public void onFailure(Call<WalletTransactionResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError(TAG, t);
            }
        });

    }


    //********* SETUP THE RECYCLER VIEW FOR TRANSACTION LIST ********
    private void setupRecyclerView() {
        requestDetails =new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets this fragment as well as the list; no item touch listener is added
        // here, unlike WalletHistoryFragment.
        adapter=new WalletTransactionAdapter(this, requestDetails);
        recyclerView.setAdapter(adapter);

    }


    //***** METHOD FOR OPENING DETAIL OF PARTICULAR CLICKED TRANSACTION ****
    public void openTransactionDetail(WalletRequestDetail detail) {
        Intent intent = new Intent(activity, WalletTransactionDetailActivity.class);
        // The detail screen receives the request under the "BUNDLE" extra, so WalletRequestDetail
        // must be a type an Intent can carry.
        intent.putExtra("BUNDLE", detail);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    //******* METHOD FOR SHOWING DIALOG FOR CANCELLING THE WALLET REQUEST ********
    public void showCancelDialog(final String id) {
        // Returns early when a dialog is already visible, so repeated taps show only one; once
        // dismissed, the next call builds a new dialog bound to the new id.
        if ((dialog != null)&&(dialog.isShowing())) {
            return;
        } else {
            dialog = new CustomAlertDialog(activity, activity.getResources().getString(R.string.text_cancel_wallet_request), activity.getResources().getString(R.string.msg_are_you_sure), activity.getResources().getString(R.string.text_cancel), activity.getResources().getString(R.string.text_ok)) {
                @Override
                public void onLeftClick() {
                    dismiss();
                }

                @Override
                public void onRightClick() {
                  // Confirming starts the cancel request and closes the dialog at once; the result
                  // arrives later through cancelWithdrawal's callback.
                  cancelWithdrawal(id);
                  dismiss();
                }
            };
        }
        dialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
        // setupRecyclerView has to run first, since loadTransactions' callback fills
        // requestDetails and notifies the adapter.
        loadTransactions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a WalletTransactionActivity; its session, apiHelper and transition call
        // are used throughout.
        activity = (WalletTransactionActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_transection, container, false);
        recyclerView=view.findViewById(R.id.rcvWalletData);
        return view;
    }
}
