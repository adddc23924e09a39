/*
 * Shows the provider's saved bank details in a list and lets the user add, delete or select one.
 * Each request builds a BankDetail with the provider id from the session and holder type 8, then
 * sends it through Retrofit. A successful response refreshes the single bankDetails list in place.
 * That list is the one the adapter was built with, so notifyDataSetChanged redraws the new
 * contents. The add screen is started with request code 34, and onActivityResult reloads the list
 * when it returns RESULT_OK.
 */
package com.renvirel.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.renvirel.provider.adapter.BankDetailAdapter;
import com.renvirel.provider.component.CustomFontEditTextView;
import com.renvirel.provider.component.VerificationDialog;
import com.renvirel.provider.models.datamodels.BankDetail;
import com.renvirel.provider.models.responsemodels.BankDetailResponse;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class BankDetailActivity extends BaseActivity {

  private FloatingActionButton addButton;
  private RecyclerView recyclerView;
  /**
   * Created once in onCreate and handed to the adapter, so responses clear and refill it rather
   * than assigning a new list, or the adapter would keep drawing the old one.
   */
  private ArrayList<BankDetail> bankDetails;
  private BankDetailAdapter adapter;

  /**
   * Copies the entry's id into bankDetailId and adds holder id, holder type 8 and social id to the
   * same object before sending it, so the caller's object is changed. The password field is filled
   * in beforehand by verifyAndDelete.
   */
  private void deleteBankDetail(final BankDetail bankDetail) {
    AppUtils.showProgressDialog(this, false);
    bankDetail.setBankDetailId(bankDetail.getId());
    bankDetail.setBankHolderId(session.getProviderId());
    bankDetail.setBankHolderType(8);
    bankDetail.setSocialId(session.getSocialId());
    ApiClient.getClient().create(ApiInterface.class)
        .deleteBankDetail(ApiClient.toRequestBody(bankDetail))
        .enqueue(new Callback<BankDetailResponse>() {
          @Override
          public void onResponse(Call<BankDetailResponse> call, Response<BankDetailResponse> response) {
            if (apiHelper.checkResponse(response)) {
              AppUtils.hideProgressDialog();

              // The delete response carries the remaining bank details, and these replace the
              // whole local list instead of removing one entry.
              if (response.body().isSuccess()) {
                bankDetails.clear();
                bankDetails.addAll(response.body().getBankDetail());
                adapter.notifyDataSetChanged();
              } else {
                AppUtils.showErrorToast(response.body().getErrorCode(), BankDetailActivity.this);
              }
            }
          }

          @Override
          public void onFailure(Call<BankDetailResponse> call,
              Throwable t) {
            AppUtils.hideProgressDialog();
            Logger.logError("BANK_DETAIL_ACTIVITY", t);
          }
        });
  }

  /**
   * Fetch request sends the server token along with holder id and type 8, and fills the list on
   * success.
   */
  private void loadBankDetails() {
    AppUtils.showProgressDialog(this, false);

    BankDetail bankDetail = new BankDetail();
    bankDetail.setBankHolderId(session.getProviderId());
    bankDetail.setBankHolderType(8);
    bankDetail.setServerToken(session.getServerToken());

    ApiClient.getClient().create(ApiInterface.class)
        .getBankDetail(ApiClient.toRequestBody(bankDetail))
        .enqueue(new Callback<BankDetailResponse>() {
          @Override
          public void onResponse(Call<BankDetailResponse> call,
              Response<BankDetailResponse> response) {
            if (apiHelper.checkResponse(response)) {
              AppUtils.hideProgressDialog();

              if (response.body().isSuccess()) {
                bankDetails.clear();
                bankDetails.addAll(response.body().getBankDetail());
                adapter.notifyDataSetChanged();
              } else {
                AppUtils.showErrorToast(response.body().getErrorCode(), BankDetailActivity.this);
              }
            }
          }

          @Override
          public void onFailure(Call<BankDetailResponse> call,
              Throwable t) {
            AppUtils.hideProgressDialog();
            Logger.logError("BANK_DETAIL_ACTIVITY", t);
          }
        });
  }

  private void setupRecyclerView() {
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // bankDetails must already exist here, which is why onCreate creates it before calling this
    // method.
    adapter = new BankDetailAdapter(this, bankDetails);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
  }

  /**
   * Passing null opens the add screen with no detail, as the add button does. Request code 34 is
   * the one onActivityResult checks.
   */
  public void openAddBankDetail(BankDetail bankDetail) {
    Intent intent = new Intent(this, AddBankDetailActivity.class);
    intent.putExtra("BUNDLE", bankDetail);
    startActivityForResult(intent, 34);
  }

  /**
   * Without a social id the user has to confirm the password before deleting.
   */
  public void verifyAndDelete(final BankDetail bankDetail) {
    // With an empty or null social id, a password is asked for before deleting. Otherwise the
    // delete goes out at once with an empty password.
    if (TextUtils.isEmpty(session.getSocialId())) {
      VerificationDialog dialog = new VerificationDialog(this,
          getResources().getString(R.string.text_verify_account),
          getResources().getString(R.string.msg_enter_password_which_used_in_register),
          getResources().getString(R.string.text_cancel),
          getResources().getString(R.string.text_ok), "",
          getResources().getString(R.string.text_password), false,
              InputType.TYPE_CLASS_TEXT,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) {
        @Override
        public void onLeftAction() {
          dismiss();
        }

        @Override
        public void onRightAction(CustomFontEditTextView editOne,
            CustomFontEditTextView editTwo) {
          // editTwo is the field with the password input type. If it is empty, the dialog stays
          // open and shows an error on that field.
          if (!editTwo.getText().toString().isEmpty()) {
            bankDetail.setPassword(editTwo.getText().toString());
            deleteBankDetail(bankDetail);
            dismiss();
          } else {
            editTwo.setError(BankDetailActivity.this.getString(R.string.msg_enter_password));
          }
        }
      };
      dialog.show();
    } else {
      bankDetail.setPassword("");
      deleteBankDetail(bankDetail);
    }
  }

  /**
   * Sends the chosen entry together with the session's holder id, social id and server token.
   * Nothing in the list changes until the server confirms.
   */
  public void selectBankDetail(final BankDetail bankDetail) {
    AppUtils.showProgressDialog(this, false);
    bankDetail.setBankDetailId(bankDetail.getId());
    bankDetail.setBankHolderId(session.getProviderId());
    bankDetail.setBankHolderType(8);
    bankDetail.setSocialId(session.getSocialId());
    bankDetail.setServerToken(session.getServerToken());
    ApiClient.getClient().create(ApiInterface.class)
        .selectBankDetail(ApiClient.toRequestBody(bankDetail))
        .enqueue(new Callback<IsSuccessResponse>() {
          @Override
          public void onResponse(Call<IsSuccessResponse> call,
              Response<IsSuccessResponse> response) {
            if (apiHelper.checkResponse(response)) {
              AppUtils.hideProgressDialog();

              if (response.body().isSuccess()) {
                // This loop variable hides the parameter, so the loop clears the flag on every
                // cached entry, and the next line marks the parameter itself. The mark only shows
                // if that object is one held in bankDetails.
                for (BankDetail bankDetail : bankDetails) {
                  bankDetail.setSelected(false);
                }
                bankDetail.setSelected(true);
                adapter.notifyDataSetChanged();
              } else {
                AppUtils.showErrorToast(response.body().getErrorCode(), BankDetailActivity.this);
              }
            }
          }

          @Override
          public void onFailure(Call<IsSuccessResponse> call,
              Throwable t) {
            AppUtils.hideProgressDialog();
            Logger.logError("BANK_DETAIL_ACTIVITY", t);
          }
        });
  }

  @Override
  protected void onBackClicked() {
    onBackPressed();
  }

  protected void initViews() {
    recyclerView = (RecyclerView) findViewById(R.id.rcvBankDetail);
    addButton = (FloatingActionButton) findViewById(R.id.floatingBtnAddBankDetail);
  }

  protected void initListeners() {
    addButton.setOnClickListener(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      // Only a RESULT_OK result for request code 34 triggers a reload. A cancelled add screen
      // leaves the list as it is.
      if (34 == requestCode) {
        loadBankDetails();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bank_details_view);
    // Must come before setupRecyclerView, which hands this list to the adapter.
    bankDetails = new ArrayList<>();
    setupToolbar();
    setToolbarTitle(getResources().getString(R.string.text_bank_detail));
    // initViews looks up addButton, which initListeners then uses, so this order
    // matters.
    initViews();
    initListeners();
    setupRecyclerView();
    loadBankDetails();
  }

  @Override
  public void onClick(View v) {
    // Only the floating add button is handled; it opens an empty add screen.
    if (v.getId() == R.id.floatingBtnAddBankDetail) {
      openAddBankDetail(null);
    }
  }
}
