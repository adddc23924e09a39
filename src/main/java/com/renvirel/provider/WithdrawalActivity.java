/*
 * Form for requesting a wallet withdrawal either in cash or to a saved bank account. onCreate
 * creates the bank list, builds the toolbar and views, wires the listeners and spinner, then
 * fetches the provider's bank accounts into that list. The spinner adapter and the fetch callback
 * share the list. If no account exists, an add-bank link opens AddBankDetailActivity, and a
 * successful return reloads the list. Submitting validates the form, posts a Withdrawal request
 * and closes the screen when the server reports success.
 */
package com.renvirel.provider;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.renvirel.provider.adapter.BankSpinnerAdapter;
import com.renvirel.provider.component.CustomFontButton;
import com.renvirel.provider.component.CustomFontEditTextView;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.models.datamodels.BankDetail;
import com.renvirel.provider.models.datamodels.Withdrawal;
import com.renvirel.provider.models.responsemodels.BankDetailResponse;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Logger;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WithdrawalActivity extends BaseActivity {
    private RadioButton bankAccountRadio;
    private RadioGroup paymentModeGroup;
    private CustomFontEditTextView amountInput;
    private CustomFontEditTextView descriptionInput;
    private Spinner bankSpinner;
    private LinearLayout bankSelectorLayout;
    private CustomFontButton submitButton;
    /**
     * One list object for the screen's lifetime. The adapter keeps it, so it is refilled in place
     * rather than replaced.
     */
    private ArrayList<BankDetail> bankList;
    private BankSpinnerAdapter bankAdapter;
    private CustomFontTextView addBankLink;
    /**
     * Set by the payment-mode radio listener. It becomes false during setupListeners when the bank
     * option is checked.
     */
    private boolean isCashPayment;
    /**
     * Set when the spinner reports a selection, and null until then. validateInput checks it only
     * in bank mode.
     */
    private BankDetail selectedBank;

    /**
     * The parameter is true when there are no bank accounts. Then the spinner is hidden and the
     * link shown and made clickable. Otherwise the link is hidden and its listener cleared by
     * passing null.
     */
    private void setAddBankVisible(boolean isEmpty) {
        View.OnClickListener addBankListener = null;

        if (isEmpty) {
            bankSpinner.setVisibility(View.GONE);
            addBankLink.setVisibility(View.VISIBLE);
            addBankListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WithdrawalActivity.this, AddBankDetailActivity.class);
                    // Request code 34 is matched in onActivityResult to reload the accounts.
                    startActivityForResult(intent, 34);
                }
            };
        } else {
            bankSpinner.setVisibility(View.VISIBLE);
            addBankLink.setVisibility(View.GONE);
        }

        addBankLink.setOnClickListener(addBankListener);
    }

    private void submitWithdrawal() {
        AppUtils.showProgressDialog(this, false);

        // Built from the session and the form. Any previously selected bank is sent even when cash
        // mode is chosen.
        Withdrawal request = new Withdrawal();
        request.setProviderId(session.getProviderId());
        request.setServerToken(session.getServerToken());
        request.setBankDetail(selectedBank);
        request.setIsPaymentModeCash(isCashPayment);
        request.setDescriptionForRequestWalletAmount(descriptionInput.getText().toString().trim());
        request.setType(8);
        // Parses the raw text, relying on validateInput having checked it with isValidAmount
        // first.
        request.setRequestedWalletAmount(Double.valueOf(amountInput.getText().toString()));

        ApiClient.getClient().create(ApiInterface.class)
                .createWithdrawalRequest(ApiClient.toRequestBody(request))
                .enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                        if (apiHelper.checkResponse(response)) {
                            AppUtils.hideProgressDialog();
                            // On success the screen closes through onBackPressed, with the reverse
                            // slide animation.
                            if (response.body().isSuccess()) {
                                onBackPressed();
                            } else {
                                AppUtils.showErrorToast(response.body().getErrorCode(), WithdrawalActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                        AppUtils.hideProgressDialog();
                        Logger.logError("BANK_DETAIL_ACTIVITY", t);
                    }
                });
    }

    private void loadBankDetails() {
        AppUtils.showProgressDialog(this, false);

        BankDetail bankDetail = new BankDetail();
        bankDetail.setBankHolderId(session.getProviderId());
        // The holder type 8 matches the request type set in submitWithdrawal.
        bankDetail.setBankHolderType(8);
        bankDetail.setServerToken(session.getServerToken());

        ApiClient.getClient().create(ApiInterface.class)
                .getBankDetail(ApiClient.toRequestBody(bankDetail))
                .enqueue(new Callback<BankDetailResponse>() {
                    @Override
                    public void onResponse(Call<BankDetailResponse> call, Response<BankDetailResponse> response) {
                        if (apiHelper.checkResponse(response)) {
                            AppUtils.hideProgressDialog();
                            if (response.body().isSuccess()) {
                                // The list is cleared and refilled in place, then the adapter is
                                // notified, because the adapter holds this same list.
                                bankList.clear();
                                bankList.addAll(response.body().getBankDetail());
                                bankAdapter.notifyDataSetChanged();
                            } else {
                                AppUtils.showErrorToast(response.body().getErrorCode(), WithdrawalActivity.this);
                            }
                            // Also runs after an error reply. The visibility then reflects
                            // whatever the list already held, which is empty on the first load, so
                            // the add-bank link appears.
                            setAddBankVisible(bankList.isEmpty());
                        }
                    }

                    @Override
                    public void onFailure(Call<BankDetailResponse> call, Throwable t) {
                        AppUtils.hideProgressDialog();
                        Logger.logError("BANK_DETAIL_ACTIVITY", t);
                    }
                });
    }

    private void setupBankSpinner() {
        // Must run after bankList is created in onCreate, because the adapter is built around that
        // list.
        bankAdapter = new BankSpinnerAdapter(this, R.layout.item_spinner_bank, bankList);
        bankSpinner.setAdapter(bankAdapter);
        bankSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long l) {
                // Reads from the shared list, so the position matches the adapter's entries.
                selectedBank = bankList.get(position);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void initViews() {
        bankAccountRadio = (RadioButton) findViewById(R.id.rbBankAccount);
        paymentModeGroup = (RadioGroup) findViewById(R.id.radioGroup2);
        amountInput = (CustomFontEditTextView) findViewById(R.id.etAmount);
        descriptionInput = (CustomFontEditTextView) findViewById(R.id.etDescription);
        bankSpinner = (Spinner) findViewById(R.id.spinnerBank);
        bankSelectorLayout = (LinearLayout) findViewById(R.id.llSelectBank);
        submitButton = (CustomFontButton) findViewById(R.id.btnWithdrawal);
        addBankLink = (CustomFontTextView) findViewById(R.id.tvAddBankAccount);
        AppUtils.applyTextStyle(this, findViewById(R.id.tvSelectMethod));
    }

    /**
     * Checks in order: amount, then description, then a bank only in bank mode. For example, a
     * valid amount, a description and cash mode return true at once. Bank mode with no
     * selectedBank shows a toast and returns false.
     */
    protected boolean validateInput() {
        String errorMessage = null;
        EditText errorView = null;

        // On an invalid amount the error is shown on the field, which takes focus. The description
        // is not checked in this pass.
        if (!AppUtils.isValidAmount(amountInput.getText().toString())) {
            errorMessage = getResources().getString(R.string.msg_plz_enter_valid_amount);
            errorView = amountInput;
            errorView.setError(errorMessage);
            errorView.requestFocus();
        } else if (!TextUtils.isEmpty(descriptionInput.getText().toString())) {
            if (isCashPayment) {
                return true;
            } else if (selectedBank == null) {
                errorMessage = getResources().getString(R.string.msg_plz_add_bank_detail);
                AppUtils.showToast(errorMessage, this);
            }
        } else {
            errorMessage = getResources().getString(R.string.msg_enter_description);
            errorView = descriptionInput;
            errorView.setError(errorMessage);
            errorView.requestFocus();
        }

        // True only when no branch set an error message.
        return TextUtils.isEmpty(errorMessage);
    }

    protected void setupListeners() {
        paymentModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Bank mode shows the bank selector, and cash mode hides it. selectedBank is left
                // as it was.
                switch (i) {
                    case R.id.rbBankAccount:
                        isCashPayment = false;
                        bankSelectorLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbCash:
                        isCashPayment = true;
                        bankSelectorLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });
        // The listener is attached first, so this checked change runs it and sets bank mode with
        // the selector visible.
        bankAccountRadio.setChecked(true);
        // Submit is routed to onClick through the View.OnClickListener this activity inherits.
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the add-bank screen triggers a reload. A cancelled return
        // leaves the list as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 34) {
                loadBankDetails();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Only the withdrawal button is registered here, and nothing is sent unless validateInput
        // passes.
        switch (view.getId()) {
            case R.id.btnWithdrawal:
                if (validateInput()) {
                    submitWithdrawal();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        // Created before setupBankSpinner and loadBankDetails, because both use this list.
        bankList = new ArrayList<>();
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_withdrawal));
        initViews();
        setupListeners();
        setupBankSpinner();
        loadBankDetails();
    }
}
