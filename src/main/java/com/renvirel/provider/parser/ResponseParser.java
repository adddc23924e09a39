/*
 * Turns server responses into stored preferences, lists for screens and display rows for earnings,
 * analytics and invoices, and puts the vehicle's map-pin image on a map marker. One shared
 * instance is created when the class loads, and initialize must give it a Context before any
 * parser runs, because the parsers read resources, show errors and reach preferences through that
 * Context. Five of the six parse methods first pass the response through checkResponse, which
 * reports HTTP failures, and then check the body's own success flag. parseAppSettings stores the
 * image base URL that parseProviderData and loadVehiclePin later put in front of relative image
 * paths, so settings should be parsed first. The fixed-format fields give the same output on every
 * device locale.
 */
package com.renvirel.provider.parser;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.ImageLoader;
import com.renvirel.provider.utils.ImageRequest;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.utils.Preferences;
import com.renvirel.provider.models.datamodels.Analytic;
import com.renvirel.provider.models.datamodels.AvailableOrder;
import com.renvirel.provider.models.datamodels.Cities;
import com.renvirel.provider.models.datamodels.Countries;
import com.renvirel.provider.models.datamodels.EarningData;
import com.renvirel.provider.models.datamodels.Invoice;
import com.renvirel.provider.models.datamodels.OrderPayment;
import com.renvirel.provider.models.datamodels.OrderTotal;
import com.renvirel.provider.models.datamodels.Provider;
import com.renvirel.provider.models.datamodels.ProviderAnalyticDaily;
import com.renvirel.provider.models.datamodels.WeekData;
import com.renvirel.provider.models.responsemodels.AppSettingDetailResponse;
import com.renvirel.provider.models.responsemodels.AvailableOrdersResponse;
import com.renvirel.provider.models.responsemodels.CityResponse;
import com.renvirel.provider.models.responsemodels.CountriesResponse;
import com.renvirel.provider.models.responsemodels.DayEarningResponse;
import com.renvirel.provider.models.responsemodels.ProviderDataResponse;
import com.renvirel.provider.models.singleton.CurrentOrder;
import com.google.android.gms.maps.model.Marker;

import retrofit2.Response;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ResponseParser {
    /**
     * Set only by initialize and null until then, so any method that needs resources or shows an
     * error will fail if it runs before initialize.
     */
    private Context context;
    /**
     * Preference store written by the settings and provider parsers and read back for the image
     * base URL.
     */
    private Preferences preferences;

    /**
     * Created eagerly, and the private constructor allows no other instance, so the formatters and
     * the stored Context are shared by every caller.
     */
    private static ResponseParser instance = new ResponseParser();

    public static ResponseParser getInstance() {
        return instance;
    }
    /**
     * Calling this again replaces the Context and preference store for all later calls, because
     * the instance is shared.
     */
    public void initialize(Context context) {
        preferences = Preferences.getInstance(context);
        this.context = context;
    }

    /**
     * Instance field initializers run before the constructor body, even though this field appears
     * after the static instance, so the constructor can safely set its time zone.
     */
    public SimpleDateFormat utcDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    public SimpleDateFormat isoDateFormat;
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat dayOfMonthFormat;
    public SimpleDateFormat monthYearFormat;
    public SimpleDateFormat time12hFormat;
    public SimpleDateFormat dateTimeFormat;
    /**
     * Uses US symbols and the pattern "0.00", so output always has a dot, exactly two decimals and
     * no grouping whatever the device locale: 1234.5 gives "1234.50" and 3 gives "3.00".
     */
    public DecimalFormat priceFormat;
    public SimpleDateFormat usDateFormat;
    public SimpleDateFormat shortDateFormat;

    private ResponseParser() {
        // Only this formatter is pinned to UTC; the others use the device's default time zone.
        utcDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        dayOfMonthFormat = new SimpleDateFormat("d", Locale.US);
        monthYearFormat = new SimpleDateFormat("MMM yyyy", Locale.US);
        time12hFormat = new SimpleDateFormat("h:mm a", Locale.US);
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        usDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        shortDateFormat = new SimpleDateFormat("dd MMM yy", Locale.US);

        final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        priceFormat = new DecimalFormat("0.00", symbols);
    }

    private Analytic createAnalytic(String title, String value) {
        Analytic item = new Analytic();
        item.setTitle(title);
        item.setValue(value);

        return item;
    }

    /**
     * mainTitle names the group the row belongs to. No currency is added, only the prefix, so
     * prefix "+" with 12.5 gives "+12.50".
     */
    private EarningData createEarningData(String mainTitle, String title, String prefix, double value) {
        EarningData item = new EarningData();
        item.setTitle(title);
        item.setTitleMain(mainTitle);
        item.setPrice(prefix + priceFormat.format(value));

        return item;
    }

    /**
     * The price is the currency followed by the formatted value, so "$" with 7 gives "$7.00".
     * footerTitle becomes the row's tag title and the subtitle comes from buildSubTitle.
     */
    private Invoice createInvoice(String title, double value, String currency, double unitPrice, String unitValue, double distance, String unitDistance, String footerTitle) {
        Invoice item = new Invoice();
        item.setPrice(currency + priceFormat.format(value));
        item.setSubTitle(buildSubTitle(unitValue, unitPrice, distance, unitDistance));
        item.setTitle(title);
        item.setTagTitle(footerTitle);

        return item;
    }

    /**
     * Joins unitValue, then the unit price if it is positive, then "/" with an optional distance
     * and the unit. For example "$", 1.5, 3 and "km" give "$1.50/3.00km". createInvoice passes
     * primitives here, so the boxed parameters are never null.
     */
    private String buildSubTitle(String unitValue, Double unitPrice, Double distance, String unitDistance) {
        StringBuilder subTitleBuilder = new StringBuilder();
        subTitleBuilder.append(unitValue);

        // A zero unit price is left out, so the subtitle can be unitValue alone, such as a tax
        // rate followed by "%".
        if (unitPrice > 0) {
            subTitleBuilder.append(priceFormat.format(unitPrice));
        }

        // An empty unit drops the whole per-unit part, slash included. If every argument is empty
        // or zero, the result is "".
        if (!TextUtils.isEmpty(unitDistance)) {
            subTitleBuilder.append("/");
            // A distance of 1 or less is not printed, so a base price covering 1 km reads
            // "$5.00/km" while 2 km reads "$5.00/2.00km".
            if (distance > 1) {
                subTitleBuilder.append(priceFormat.format(distance));
            }
            subTitleBuilder.append(unitDistance);
        }

        return subTitleBuilder.toString();
    }

    /**
     * Returns true only when response.isSuccessful(). Otherwise it shows the error for response.code()
     * and hides the progress dialog before returning false.
     */
    public boolean checkResponse(Response<?> response) {
        if (response.isSuccessful())
            return true;

        AppUtils.showHttpError(response.code(), context);
        // Callers that get true must hide the dialog themselves, as the list and provider parsers
        // do.
        AppUtils.hideProgressDialog();
        return false;
    }

    public boolean parseAppSettings(Response<AppSettingDetailResponse> apiResponse) {
        // Logging happens before any check, so failed responses are logged too.
        Logger.log("SETTING_DETAIL", ApiClient.toJson(apiResponse.body()));

        if (!checkResponse(apiResponse))
            return false;

        // A 2xx response can still carry a server-side failure flag, and its error code selects
        // the toast message.
        if (!apiResponse.body().isSuccess()) {
            AppUtils.showErrorToast(apiResponse.body().getErrorCode(), context);
            return false;
        }

        // Nothing is stored unless both the HTTP check and the body check pass. Each value is then
        // copied into preferences, where later screens read it.
        preferences.setShowOptionalField(apiResponse.body().isShowOptionalField());
        preferences.setVerifyEmail(apiResponse.body().isVerifyEmail());
        preferences.setVerifyPhone(apiResponse.body().isVerifyPhone());
        preferences.setProfilePictureRequired(apiResponse.body().isProfilePictureRequired());
        preferences.setUploadDocumentsMandatory(apiResponse.body().isUploadDocumentsMandatory());
        // An empty or missing base URL falls back to a fixed default, so image URLs built later
        // always have a prefix.
        preferences.setImageBaseUrl(!TextUtils.isEmpty(apiResponse.body().getImageBaseUrl()) ? apiResponse.body().getImageBaseUrl() : "https://admin.courierapp.example/");
        preferences.setGoogleKey(apiResponse.body().getGoogleKey());
        preferences.setLoginByEmail(apiResponse.body().isLoginByEmail());
        preferences.setLoginByPhone(apiResponse.body().isLoginByPhone());
        preferences.setAdminContactEmail(apiResponse.body().getAdminContactEmail());
        preferences.setUseReferral(apiResponse.body().isUseReferral());
        preferences.setLoginBySocial(apiResponse.body().isLoginBySocial());
        preferences.setAdminContactPhoneNumber(apiResponse.body().getAdminContactPhoneNumber());
        preferences.setTermsAndConditionUrl(apiResponse.body().getTermsAndConditionUrl());
        preferences.setPrivacyPolicyUrl(apiResponse.body().getPrivacyPolicyUrl());

        return true;
    }


    /**
     * Has three outcomes: null when the HTTP check failed, an empty list when the server reported
     * failure or sent no cities, and otherwise the body's own list.
     */
    public ArrayList<Cities> parseCities(Response<CityResponse> apiResponse) {
        if (checkResponse(apiResponse)) {
            AppUtils.hideProgressDialog();
            if (apiResponse.body().isSuccess()) {
                // The cast requires the deserialized list to be an ArrayList. The list is returned
                // as is, not copied.
                ArrayList<Cities> allCities = (ArrayList<Cities>) apiResponse.body().getCities();
                return allCities == null ? new ArrayList<Cities>() : allCities;
            } else {
                AppUtils.showErrorToast(apiResponse.body().getErrorCode(), context);
                return new ArrayList<>();
            }
        } else {
            return null;
        }
    }

    /**
     * Follows the same contract as parseCities: null on HTTP failure, an empty list on a body
     * failure or missing data, otherwise the body's list.
     */
    public ArrayList<Countries> parseCountries(Response<CountriesResponse> apiResponse) {
        if (checkResponse(apiResponse)) {
            AppUtils.hideProgressDialog();
            if (apiResponse.body().isSuccess()) {
                ArrayList<Countries> allCountries = (ArrayList<Countries>) apiResponse.body().getCountries();
                return allCountries == null ? new ArrayList<Countries>() : allCountries;
            } else {
                AppUtils.showErrorToast(apiResponse.body().getErrorCode(), context);
                return new ArrayList<>();
            }
        } else {
            return null;
        }
    }


    /**
     * Returns true only after the provider's profile, flags and tokens are stored. It returns
     * false on HTTP or body failure, and that error has already been shown.
     */
    public boolean parseProviderData(Response<ProviderDataResponse> apiResponse) {
        Logger.log("PROVIDER_DETAIL", ApiClient.toJson(apiResponse.body()));

        if (checkResponse(apiResponse)) {
            AppUtils.hideProgressDialog();

            if (apiResponse.body().isSuccess()) {
                Provider responseProvider = apiResponse.body().getProvider();

                preferences.setProviderId(responseProvider.getId());
                preferences.setServerToken(responseProvider.getServerToken());
                preferences.setFirstName(responseProvider.getFirstName());
                preferences.setLastName(responseProvider.getLastName());
                preferences.setAddress(responseProvider.getAddress());
                preferences.setZipCode(responseProvider.getZipcode());
                preferences.setPhoneNumber(responseProvider.getPhone());
                preferences.setCountryPhoneCode(responseProvider.getCountryPhoneCode());
                preferences.setEmail(responseProvider.getEmail());
                // The image path is relative. It is prefixed with the stored base URL, so
                // parseAppSettings should have stored that URL first.
                preferences.setProfilePicture(preferences.getImageBaseUrl() + responseProvider.getImageUrl());
                preferences.setOnline(responseProvider.isIsOnline());
                preferences.setActiveForJob(responseProvider.isActiveForJob());
                preferences.setDocumentUploaded(responseProvider.isIsDocumentUploaded());
                preferences.setApproved(responseProvider.isIsApproved());
                preferences.setPhoneNumberVerified(responseProvider.isIsPhoneNumberVerified());
                preferences.setEmailVerified(responseProvider.isIsEmailVerified());
                preferences.setReferralCode(responseProvider.getReferralCode());
                preferences.setWalletCurrencyCode(responseProvider.getWalletCurrencyCode());
                // The wallet amount is narrowed to float for storage.
                preferences.setWalletAmount((float) responseProvider.getWallet());
                preferences.setCityId(responseProvider.getCityId());
                preferences.setSelectedVehicleId(responseProvider.getSelectedVehicleId());
                // This flag is read from the response body itself, not from the provider object.
                preferences.setVehicleDocumentUploaded(apiResponse.body().isVehicleDocumentUploaded());
                preferences.setUniqueId(responseProvider.getUniqueId());
                // Only the first social id is kept. A null or empty list stores "" so readers
                // never get null.
                if (responseProvider.getSocialId() == null || responseProvider.getSocialId().isEmpty()) {
                    preferences.setSocialId("");
                } else {
                    preferences.setSocialId(responseProvider.getSocialId().get(0));
                }
                preferences.setMaxPhoneNumberLength(apiResponse.body().getMaxPhoneNumberLength());
                preferences.setMinPhoneNumberLength(apiResponse.body().getMinPhoneNumberLength());
                // The relative pin path is kept in CurrentOrder, and loadVehiclePin later prefixes
                // it with the base URL. When the response has no pin, the setter is not called and
                // any earlier value stays.
                if (apiResponse.body().getVehicleDetail() != null && !TextUtils.isEmpty(apiResponse.body().getVehicleDetail().getMapPinImageUrl())) {
                    CurrentOrder.getInstance().setVehiclePin(apiResponse.body().getVehicleDetail().getMapPinImageUrl());

                    Logger.log("VEHICLE_PIN_IMAGE_URL", preferences.getImageBaseUrl() + apiResponse.body().getVehicleDetail().getMapPinImageUrl());
                } else {
                    Logger.log("VEHICLE_PIN", "is Empty");
                }

                return true;
            } else {
                AppUtils.showErrorToast(apiResponse.body().getErrorCode(), context);
                return false;
            }
        } else {
            return false;
        }
    }
    /**
     * There are three paths. With no pin path, the bundled driver_car icon is used. With a cached
     * bitmap, that bitmap is reused. Otherwise the pin is downloaded. The downloaded bitmap is
     * cached only when a marker is given, so a call with a null marker downloads and keeps
     * nothing.
     */
    public void loadVehiclePin(final Context context, final Marker marker) {
        if (!TextUtils.isEmpty(CurrentOrder.getInstance().getVehiclePin())) {

            if (CurrentOrder.getInstance().getBmVehiclePin() == null) {
                // Uses the Context passed in, not the stored one, and builds the full URL from the
                // stored base URL plus the relative pin path.
                final ImageRequest<Bitmap> imageRequest = ImageLoader.with(context).asBitmap().load(Preferences.getInstance(context).getImageBaseUrl() + CurrentOrder.getInstance().getVehiclePin());
                // The ALL strategy keeps both the source data and the resized bitmap in the disk
                // cache.
                imageRequest.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                imageRequest.placeholder(com.renvirel.provider.R.drawable.driver_car);

                final ImageRequest<Bitmap> request = imageRequest.listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean isFirstResource) {
                        Logger.logError(getClass().getSimpleName(), e);
                        Logger.log("VEHICLE_PIN", "Download failed");

                        // Fall back to the bundled car icon
                        if (marker != null) {
                            marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(android.support.v7.content.res.AppCompatResources.getDrawable(context, com.renvirel.provider.R.drawable.driver_car))));
                        }

                        // Returning true tells Glide the failure is handled, so the submit target
                        // is not notified.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {

                        if (marker != null) {
                            marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(resource));
                            // Once the bitmap is cached, later calls take the reuse branch and
                            // make no request.
                            CurrentOrder.getInstance().setBmVehiclePin(resource);
                        }

                        Logger.log("VEHICLE_PIN", "Download Successfully");
                        // Returning true keeps the bitmap from reaching the submit target, because
                        // the marker is updated here instead.
                        return true;
                    }
                });
                request.dontAnimate();
                // override and submit use the same pin dimensions, so the bitmap arrives at marker
                // size. submit starts the load in the background and its future is not kept, so
                // results arrive only through the listener.
                request.override(context.getResources().getDimensionPixelSize(com.renvirel.provider.R.dimen.vehicle_pin_width), context.getResources().getDimensionPixelSize(com.renvirel.provider.R.dimen.vehicle_pin_height));
                request.submit(context.getResources().getDimensionPixelSize(com.renvirel.provider.R.dimen.vehicle_pin_width), context.getResources().getDimensionPixelSize(com.renvirel.provider.R.dimen.vehicle_pin_height));

                Logger.log("VEHICLE_PIN_SIZE", context.getResources().getDimensionPixelSize(com.renvirel.provider.R.dimen.vehicle_pin_width) + "*" + context.getResources().getDimensionPixelSize(com.renvirel.provider.R.dimen.vehicle_pin_height));

            } else {
                if (marker != null) {
                    marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(CurrentOrder.getInstance().getBmVehiclePin()));
                }
            }
        } else {
            // The bundled drawable is converted to a bitmap because
            // BitmapDescriptorFactory.fromBitmap needs one.
            if (marker != null) {
                marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(android.support.v7.content.res.AppCompatResources.getDrawable(context, com.renvirel.provider.R.drawable.driver_car))));
            }
        }
    }


    /**
     * Fills the caller's lists. earningItems gets three groups (5 service rows, 5 transaction rows
     * and 3 payment rows), analyticItems gets 12 rows, and orderPayments is cleared and refilled.
     * The first two are appended to without being cleared, so callers must clear them before
     * reuse. This method does not call checkResponse, so the body must be present.
     */
    public void parseDayEarnings(Response<DayEarningResponse> apiResponse, ArrayList<ArrayList<EarningData>> earningItems, ArrayList<Analytic> analyticItems,
                                 List<Object> orderPayments, boolean week) {
        // Missing totals become a fresh OrderTotal, so every earning row still appears with that
        // object's default values.
        OrderTotal responseTotal = apiResponse.body().getOrderTotal();
        if (responseTotal == null)
            responseTotal = new OrderTotal();

        Resources resources = context.getResources();
        String textService = resources.getString(com.renvirel.provider.R.string.text_service_earning);
        String textTransaction = resources.getString(com.renvirel.provider.R.string.text_provider_transactions);
        String textPayment = resources.getString(com.renvirel.provider.R.string.text_payment);

        String prefixPlus = "+";
        String prefixEmpty = "";

        ArrayList<EarningData> serviceInvoices = new ArrayList<>();
        serviceInvoices.add(createEarningData(textService, resources.getString(com.renvirel.provider.R.string.text_service_price), prefixEmpty, responseTotal.getTotalServicePrice()));
        // Only the tax row gets the "+" prefix.
        serviceInvoices.add(createEarningData(textService, resources.getString(com.renvirel.provider.R.string.text_tax_price), prefixPlus, responseTotal.getTotalAfterTaxPrice()));
        serviceInvoices.add(createEarningData(textService, resources.getString(com.renvirel.provider.R.string.text_delivery_price), prefixEmpty, responseTotal.getTotalDeliveryPrice()));
        serviceInvoices.add(createEarningData(textService, resources.getString(com.renvirel.provider.R.string.text_admin_profit), prefixEmpty, responseTotal.getTotalAdminProfitOnDelivery()));
        serviceInvoices.add(createEarningData(textService, resources.getString(com.renvirel.provider.R.string.text_provider_profit), prefixEmpty, responseTotal.getTotalProviderProfit()));

        earningItems.add(serviceInvoices);

        ArrayList<EarningData> transactionInvoices = new ArrayList<>();
        transactionInvoices.add(createEarningData(textTransaction, resources.getString(com.renvirel.provider.R.string.text_paid_order_amount), prefixEmpty, responseTotal.getProviderPaidOrderPayment()));
        transactionInvoices.add(createEarningData(textTransaction, resources.getString(com.renvirel.provider.R.string.text_cash_amount), prefixEmpty, responseTotal.getProviderHaveCashPayment()));
        transactionInvoices.add(createEarningData(textTransaction, resources.getString(com.renvirel.provider.R.string.text_cash_on_hand), prefixEmpty, responseTotal.getTotalProviderHaveCashPaymentOnHand()));
        transactionInvoices.add(createEarningData(textTransaction, resources.getString(com.renvirel.provider.R.string.text_deduct_from_wallet), prefixEmpty, responseTotal.getTotalWalletIncomeSetInCashOrder()));
        transactionInvoices.add(createEarningData(textTransaction, resources.getString(com.renvirel.provider.R.string.text_added_in_wallet), prefixEmpty, responseTotal.getTotalWalletIncomeSetInOtherOrder()));

        earningItems.add(transactionInvoices);

        ArrayList<EarningData> paymentInvoices = new ArrayList<>();
        paymentInvoices.add(createEarningData(textPayment, resources.getString(com.renvirel.provider.R.string.text_total_earning), prefixEmpty, responseTotal.getTotalEarning()));
        paymentInvoices.add(createEarningData(textPayment, resources.getString(com.renvirel.provider.R.string.text_paid_in_wallet), prefixEmpty, responseTotal.getTotalWalletIncomeSet()));
        paymentInvoices.add(createEarningData(textPayment, resources.getString(com.renvirel.provider.R.string.text_total_paid), prefixEmpty, responseTotal.getTotalPaid()));

        earningItems.add(paymentInvoices);

        // The week flag picks the weekly analytics over the daily ones. There is no fallback here,
        // so the body must carry the chosen object.
        ProviderAnalyticDaily currentAnalytic = week ? apiResponse.body().getProviderAnalyticWeekly() : apiResponse.body().getProviderAnalyticDaily();

        analyticItems.add(createAnalytic(resources.getString(com.renvirel.provider.R.string.text_time_online), AppUtils.formatDuration(currentAnalytic.getTotalOnlineTime())));
        analyticItems.add(createAnalytic(resources.getString(com.renvirel.provider.R.string.text_job_time), AppUtils.formatDuration(currentAnalytic.getTotalActiveJobTime())));
        analyticItems.add(createAnalytic(resources.getString(com.renvirel.provider.R.string.text_total_order), String.valueOf(currentAnalytic.getReceived())));
        analyticItems.add(createAnalytic(resources.getString(com.renvirel.provider.R.string.text_not_answered), String.valueOf(currentAnalytic.getNotAnswered())));
        analyticItems.add(createAnalytic(resources.getString(com.renvirel.provider.R.string.text_accepted_order), String.valueOf(currentAnalytic.getAccepted())));
        // Ratios are formatted with priceFormat and a "%" is added, so 66.666 gives "66.67%".
        // Counts use String.valueOf, and durations go through AppUtils.formatDuration.
        analyticItems.add(createAnalytic(resources.getString(com.renvirel.provider.R.string.text_accepted_ratio), priceFormat.format(currentAnalytic.getAcceptionRatio()) + "%"));
        analyticItems.add(createAnalytic(resources.getString(com.renvirel.provider.R.string.text_completed_order), String.valueOf(currentAnalytic.getCompleted())));
        analyticItems.add(createAnalytic(resources.getString(com.renvirel.provider.R.string.text_complete_ratio), priceFormat.format(currentAnalytic.getCompletedRatio()) + "%"));
        analyticItems.add(createAnalytic(resources.getString(com.renvirel.provider.R.string.text_rejected_order), String.valueOf(currentAnalytic.getRejected())));
        analyticItems.add(createAnalytic(resources.getString(com.renvirel.provider.R.string.text_rejected_ratio), priceFormat.format(currentAnalytic.getRejectionRatio()) + "%"));
        analyticItems.add(createAnalytic(resources.getString(com.renvirel.provider.R.string.text_canceled_order), String.valueOf(currentAnalytic.getCancelled())));
        analyticItems.add(createAnalytic(resources.getString(com.renvirel.provider.R.string.text_canceled_ratio), priceFormat.format(currentAnalytic.getCancellationRatio()) + "%"));

        // Only this list is cleared, because each call replaces its contents for the day or week
        // chosen.
        orderPayments.clear();
        if (week) {
            // Missing per-day totals fall back to an empty WeekData. The day labels read next have
            // no such fallback.
            WeekData responseWeekData = apiResponse.body().getDayOfWeekOrderTotal();
            if (responseWeekData == null)
                responseWeekData = new WeekData();

            WeekData dayOfWeekDate = apiResponse.body().getDayOfWeekDate();

            // Seven rows, each pairing a day label with that day's total, in date1 to date7 order.
            orderPayments.add(createAnalytic(dayOfWeekDate.getDate1(), responseWeekData.getDate1()));
            orderPayments.add(createAnalytic(dayOfWeekDate.getDate2(), responseWeekData.getDate2()));
            orderPayments.add(createAnalytic(dayOfWeekDate.getDate3(), responseWeekData.getDate3()));
            orderPayments.add(createAnalytic(dayOfWeekDate.getDate4(), responseWeekData.getDate4()));
            orderPayments.add(createAnalytic(dayOfWeekDate.getDate5(), responseWeekData.getDate5()));
            orderPayments.add(createAnalytic(dayOfWeekDate.getDate6(), responseWeekData.getDate6()));
            orderPayments.add(createAnalytic(dayOfWeekDate.getDate7(), responseWeekData.getDate7()));
        } else {
            // In daily mode the server's order-payment list is copied as is. If there is none, the
            // list stays empty.
            if (apiResponse.body().getOrderPayments() != null) {
                orderPayments.addAll(apiResponse.body().getOrderPayments());
            }
        }
    }


    /**
     * On every failure this returns an empty list, never null. HTTP failures are reported through
     * checkResponse, and a failed body shows no toast.
     */
    public ArrayList<AvailableOrder> parseAvailableOrders(Response<AvailableOrdersResponse> apiResponse) {
        if (checkResponse(apiResponse)) {
            AppUtils.hideProgressDialog();
            if (apiResponse.body().isSuccess()) {
                ArrayList<AvailableOrder> availableOrder = (ArrayList<AvailableOrder>) apiResponse.body().getAvailableOrder();
                return availableOrder == null ? new ArrayList<AvailableOrder>() : availableOrder;
            } else {
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }
    }


    /**
     * Returns two groups. Service lines appear only when their amount is above zero. The three
     * "other earning" lines are always added, even at zero. The currency comes from CurrentOrder,
     * and resources come from the Context set in initialize.
     */
    public ArrayList<ArrayList<Invoice>> buildInvoices(OrderPayment orderPayment) {
        String currencySymbol = CurrentOrder.getInstance().getCurrency();

        // The mile label is used when the payment's flag is set, and the km label otherwise.
        String textMile = orderPayment.isDistanceUnitMile() ? context.getResources().getString(com.renvirel.provider.R.string.unit_mile) : context.getResources().getString(com.renvirel.provider.R.string.unit_km);

        ArrayList<ArrayList<Invoice>> invoices = new ArrayList<>();

        ArrayList<Invoice> serviceInvoices = new ArrayList<>();


        if (orderPayment.getTotalBasePrice() > 0) {
            // For example, base price 5 over a base distance of 2 with currency "$" gives the
            // price from getTotalBasePrice and the subtitle "$5.00/2.00" plus the distance label.
            serviceInvoices.add(createInvoice(context.getResources().getString(com.renvirel.provider.R.string.text_base_price), orderPayment.getTotalBasePrice(), currencySymbol, orderPayment.getBasePrice(), currencySymbol, orderPayment.getBasePriceDistance(), textMile, ""));
        }

        if (orderPayment.getDistancePrice() > 0) {
            // Distance 0 hides the distance number, so a price per unit of 1.2 gives "$1.20/" plus
            // the distance label.
            serviceInvoices.add(createInvoice(context.getResources().getString(com.renvirel.provider.R.string.text_distance_price), orderPayment.getDistancePrice(), currencySymbol, orderPayment.getPricePerUnitDistance(), currencySymbol, 0, textMile, ""));
        }

        if (orderPayment.getTotalTimePrice() > 0) {
            // Per-minute pricing uses the minutes label as the unit, so 0.5 gives "$0.50/" plus
            // that label.
            serviceInvoices.add(createInvoice(context.getResources().getString(com.renvirel.provider.R.string.text_time_price), orderPayment.getTotalTimePrice(), currencySymbol, orderPayment.getPricePerUnitTime(), currencySymbol, 0, context.getResources().getString(com.renvirel.provider.R.string.unit_mins), ""));
        }

        if (orderPayment.getTotalServicePrice() > 0) {
            // Empty unit value, zero unit price and empty unit give an empty subtitle.
            serviceInvoices.add(createInvoice(context.getResources().getString(com.renvirel.provider.R.string.text_service_price), orderPayment.getTotalServicePrice(), currencySymbol, 0, "", 0, "", ""));
        }

        if (orderPayment.getTotalAdminTaxPrice() > 0) {
            // The tax rate followed by "%" is the unit value. The unit price is 0, so nothing
            // follows it.
            serviceInvoices.add(createInvoice(context.getResources().getString(com.renvirel.provider.R.string.text_service_tax), orderPayment.getTotalAdminTaxPrice(), currencySymbol, 0, orderPayment.getServiceTax() + "%", 0, "", ""));
        }

        if (orderPayment.getTotalSurgePrice() > 0) {
            // The multiplier follows "x", so surge charges of 1.5 give "x1.50".
            serviceInvoices.add(createInvoice(context.getResources().getString(com.renvirel.provider.R.string.text_surge_price), orderPayment.getTotalSurgePrice(), currencySymbol, orderPayment.getSurgeCharges(), "x", 0, "", ""));
        }

        if (orderPayment.getTotalDeliveryPrice() > 0) {
            serviceInvoices.add(createInvoice(context.getResources().getString(com.renvirel.provider.R.string.text_total_service_cost), orderPayment.getTotalDeliveryPrice(), currencySymbol, 0, "", 0, "", ""));
        }

        if (orderPayment.getTotalOrderPrice() > 0) {
            // The subtitle is the item count, a space and the items label, so 3 items give "3 "
            // followed by the label.
            serviceInvoices.add(createInvoice(context.getResources().getString(com.renvirel.provider.R.string.text_total_item_cost), orderPayment.getTotalOrderPrice(), currencySymbol, 0, orderPayment.getTotalItem() + " " + context.getResources().getString(com.renvirel.provider.R.string.text_items), 0, "", ""));
        }

        invoices.add(serviceInvoices);

        ArrayList<Invoice> otherInvoices = new ArrayList<>();
        // This footer title becomes the tag title of each of the three rows below.
        String footerTitle = context.getResources().getString(com.renvirel.provider.R.string.text_other_earning);

        otherInvoices.add(createInvoice(context.getResources().getString(com.renvirel.provider.R.string.text_cash_amount), orderPayment.getProviderHaveCashPayment(), currencySymbol, 0, "", 0, "", footerTitle));
        otherInvoices.add(createInvoice(context.getResources().getString(com.renvirel.provider.R.string.text_paid_order_amount), orderPayment.getProviderPaidOrderPayment(), currencySymbol, 0, "", 0, "", footerTitle));
        otherInvoices.add(createInvoice(context.getResources().getString(com.renvirel.provider.R.string.text_profit), orderPayment.getTotalProviderIncome(), currencySymbol, 0, "", 0, "", footerTitle));

        invoices.add(otherInvoices);

        return invoices;
    }
}
