package com.renvirel.provider.parser;

import com.renvirel.provider.models.responsemodels.AllDocumentsResponse;
import com.renvirel.provider.models.responsemodels.AppSettingDetailResponse;
import com.renvirel.provider.models.responsemodels.AvailableOrdersResponse;
import com.renvirel.provider.models.responsemodels.BankDetailResponse;
import com.renvirel.provider.models.responsemodels.CardsResponse;
import com.renvirel.provider.models.responsemodels.CityResponse;
import com.renvirel.provider.models.responsemodels.CountriesResponse;
import com.renvirel.provider.models.responsemodels.DayEarningResponse;
import com.renvirel.provider.models.responsemodels.DocumentResponse;
import com.renvirel.provider.models.responsemodels.InvoiceResponse;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.models.responsemodels.OrderDetailResponse;
import com.renvirel.provider.models.responsemodels.OrderHistoryResponse;
import com.renvirel.provider.models.responsemodels.OrderStatusResponse;
import com.renvirel.provider.models.responsemodels.OtpResponse;
import com.renvirel.provider.models.responsemodels.PaymentGatewayResponse;
import com.renvirel.provider.models.responsemodels.ProviderDataResponse;
import com.renvirel.provider.models.responsemodels.VehicleAddResponse;
import com.renvirel.provider.models.responsemodels.VehicleDetailResponse;
import com.renvirel.provider.models.responsemodels.WalletHistoryResponse;
import com.renvirel.provider.models.responsemodels.WalletResponse;
import com.renvirel.provider.models.responsemodels.WalletTransactionResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * The server's calls. Every POST takes a JSON body; the multipart calls take the image
 * part "image_url" (may be null) and text parts.
 */
public interface ApiInterface {

    // email, password, social_id, login_by, device_type, device_token, app_version
    @POST("api/provider/login")
    Call<ProviderDataResponse> login(@Body RequestBody body);

    // type, email
    @POST("api/admin/forgot_password")
    Call<IsSuccessResponse> forgotPassword(@Body RequestBody body);

    // parts: first_name, last_name, email, password, phone, country_phone_code, address, zipcode,
    // city_id, country_id, referral_code, social_id, login_by, device_type, device_token, app_version,
    // is_phone_number_verified, is_email_verified; file image_url
    @Multipart
    @POST("api/provider/register")
    Call<ProviderDataResponse> register(@Part MultipartBody.Part image, @PartMap Map<String, RequestBody> fields);

    // parts: server_token, provider_id, first_name, last_name, phone, address, zipcode, email,
    // old_password, new_password, social_id, login_by, is_phone_number_verified, is_email_verified; file image_url
    @Multipart
    @POST("api/provider/update")
    Call<ProviderDataResponse> updateProfile(@Part MultipartBody.Part image, @PartMap Map<String, RequestBody> fields);

    // type ("8"), id, email, phone, country_phone_code
    @POST("api/admin/otp_verification")
    Call<OtpResponse> getOtpVerify(@Body RequestBody body);

    // provider_id, server_token
    @POST("api/provider/logout")
    Call<IsSuccessResponse> logOut(@Body RequestBody body);

    // type, device_type
    @POST("api/admin/get_setting_detail")
    Call<AppSettingDetailResponse> getAppSettingDetail(@Body RequestBody body);

    @GET("api/admin/get_country_list")
    Call<CountriesResponse> getCountries();

    // country_id
    @POST("api/admin/get_city_list")
    Call<CityResponse> getCities(@Body RequestBody body);

    // referral_code, country_id, type
    @POST("api/admin/check_referral")
    Call<IsSuccessResponse> getCheckReferral(@Body RequestBody body);

    // provider_id, server_token, is_online, is_active_for_job
    @POST("api/provider/change_status")
    Call<IsSuccessResponse> changeProviderOnlineStatus(@Body RequestBody body);

    // provider_id, server_token
    @POST("api/provider/get_request_count")
    Call<IsSuccessResponse> getRequestCount(@Body RequestBody body);

    // provider_id, server_token, latitude, longitude, bearing
    @POST("api/provider/update_location")
    Call<IsSuccessResponse> updateProviderLocation(@Body RequestBody body);

    // provider_id, server_token
    @POST("api/provider/get_new_request")
    Call<AvailableOrdersResponse> getNewOrder(@Body RequestBody body);

    // provider_id, server_token
    @POST("api/provider/get_active_requests")
    Call<AvailableOrdersResponse> getActiveOrders(@Body RequestBody body);

    // provider_id, server_token, request_id, delivery_status
    @POST("api/provider/change_request_status")
    Call<OrderStatusResponse> setRequestStatus(@Body RequestBody body);

    // provider_id, server_token, request_id, delivery_status (111)
    @POST("api/provider/reject_or_cancel_request")
    Call<IsSuccessResponse> rejectOrCancelDelivery(@Body RequestBody body);

    // server_token, provider_id, request_id
    @POST("api/provider/get_invoice")
    Call<InvoiceResponse> getInvoice(@Body RequestBody body);

    // server_token, provider_id, request_id, is_provider_show_invoice
    @POST("api/provider/show_invoice")
    Call<IsSuccessResponse> setShowInvoice(@Body RequestBody body);

    // server_token, provider_id, request_id, provider_rating_to_user, provider_review_to_user
    @POST("api/provider/rating_to_user")
    Call<IsSuccessResponse> setFeedbackUser(@Body RequestBody body);

    // server_token, provider_id, request_id, provider_rating_to_store, provider_review_to_store
    @POST("api/provider/rating_to_store")
    Call<IsSuccessResponse> setFeedbackStore(@Body RequestBody body);

    // provider_id, server_token, start_date, end_date
    @POST("api/provider/order_history")
    Call<OrderHistoryResponse> getOrdersHistory(@Body RequestBody body);

    // provider_id, server_token, order_id
    @POST("api/provider/get_order_detail")
    Call<OrderDetailResponse> getOrderDetail(@Body RequestBody body);

    // provider_id, server_token, start_date
    @POST("api/provider/daily_earning")
    Call<DayEarningResponse> getDailyEarning(@Body RequestBody body);

    // provider_id, server_token, start_date, end_date
    @POST("api/provider/weekly_earning")
    Call<DayEarningResponse> getWeeklyEarning(@Body RequestBody body);

    // provider_id, server_token
    @POST("api/provider/get_vehicle_list")
    Call<VehicleDetailResponse> getVehicleDetail(@Body RequestBody body);

    // provider_id, server_token, vehicle_id
    @POST("api/provider/select_vehicle")
    Call<IsSuccessResponse> selectVehicle(@Body RequestBody body);

    // Vehicle: provider_id, server_token, vehicle_name, vehicle_model, vehicle_plate_no, vehicle_color, vehicle_passing_year
    @POST("api/provider/add_vehicle")
    Call<VehicleAddResponse> addVehicle(@Body RequestBody body);

    // as add_vehicle, plus vehicle_id, is_document_uploaded
    @POST("api/provider/update_vehicle")
    Call<VehicleAddResponse> updateVehicle(@Body RequestBody body);

    // id (vehicle id), type (9), server_token
    @POST("api/admin/get_document_list")
    Call<AllDocumentsResponse> getAllDocument(@Body RequestBody body);

    // parts: document_id, expired_date, id, unique_code, type, user_type_id; file image_url
    @Multipart
    @POST("api/admin/upload_document")
    Call<DocumentResponse> uploadDocument(@Part MultipartBody.Part image, @PartMap Map<String, RequestBody> fields);

    // BankDetail: bank_holder_id, bank_holder_type, server_token
    @POST("api/admin/get_bank_detail")
    Call<BankDetailResponse> getBankDetail(@Body RequestBody body);

    // BankDetail: bank_holder_id, bank_holder_type, bank_account_holder_name, password, social_id, account_number,
    // dob, personal_id_number, routing_number, document, account_holder_type, business_name
    @POST("api/admin/add_bank_detail")
    Call<IsSuccessResponse> getAddBankDetail(@Body RequestBody body);

    // BankDetail: bank_detail_id, bank_holder_id, bank_holder_type, social_id, password
    @POST("api/admin/delete_bank_detail")
    Call<BankDetailResponse> deleteBankDetail(@Body RequestBody body);

    // BankDetail: bank_detail_id, bank_holder_id, bank_holder_type, social_id, server_token
    @POST("api/admin/select_bank_detail")
    Call<IsSuccessResponse> selectBankDetail(@Body RequestBody body);

    // Withdrawal: provider_id, server_token, bank_detail, is_payment_mode_cash,
    // description_for_request_wallet_amount, type, requested_wallet_amount
    @POST("api/admin/create_withdrawal_request")
    Call<IsSuccessResponse> createWithdrawalRequest(@Body RequestBody body);

    // server_token, id, type
    @POST("api/admin/get_wallet_request_list")
    Call<WalletTransactionResponse> getWalletTransaction(@Body RequestBody body);

    // wallet_status, id (wallet request id), type
    @POST("api/admin/cancel_wallet_request")
    Call<IsSuccessResponse> cancelWithdrawalRequest(@Body RequestBody body);

    // server_token, id, type
    @POST("api/admin/get_wallet_history")
    Call<WalletHistoryResponse> getWalletHistory(@Body RequestBody body);

    // server_token, user_id, type, city_id
    @POST("api/user/get_payment_gateway")
    Call<PaymentGatewayResponse> getPaymentGateway(@Body RequestBody body);

    // server_token, user_id, type, card_id, payment_id, wallet
    @POST("api/user/add_wallet_amount")
    Call<WalletResponse> getAddWalletAmount(@Body RequestBody body);

    // server_token, user_id, type
    @POST("api/user/get_card_list")
    Call<CardsResponse> getAllCreditCards(@Body RequestBody body);

    // server_token, user_id, type, payment_token, last_four, card_type, payment_id
    @POST("api/user/add_card")
    Call<CardsResponse> getAddCreditCard(@Body RequestBody body);

    // server_token, user_id, type, card_id
    @POST("api/user/select_card")
    Call<CardsResponse> selectCreditCard(@Body RequestBody body);

    // server_token, user_id, type, card_id
    @POST("api/user/delete_card")
    Call<IsSuccessResponse> deleteCreditCard(@Body RequestBody body);
}
