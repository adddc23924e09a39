/*
 * Shared base for the app's screens. On create it loads the stored session, the response parser
 * and the current-order singleton, applies a default font, and registers one receiver for admin
 * approval, order status, new order and store cancel broadcasts, which it unregisters on destroy.
 * Connectivity changes reach a listener that shows or dismisses a single no-internet dialog. From
 * Lollipop on they arrive through NetworkMonitor, and on older versions through the connectivity
 * broadcast. Subclasses implement onBackClicked and must call setupToolbar after setting their
 * layout before the toolbar helpers work. The new-order dialog sits in a static field, so every
 * instance shares it.
 */
package com.renvirel.provider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.renvirel.provider.component.CustomAlertDialog;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.DeliveryRequestDialog;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.models.singleton.CurrentOrder;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.parser.ResponseParser;
import com.renvirel.provider.utils.AppInitializer;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.FontUtils;
import com.renvirel.provider.utils.LocaleHelper;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.utils.NetworkMonitor;
import com.renvirel.provider.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate, so it is still null inside attachBaseContext and before super.onCreate
     * returns.
     */
    public Preferences session;
    public ResponseParser apiHelper;
    /**
     * The toolbar views below are assigned only by setupToolbar. setRightIcon and
     * setBackIconVisible use them without a null check, while setToolbarTitle does check.
     */
    public Toolbar toolbar;
    public CustomFontTextView titleView;
    public CustomFontTextView rightTextView;
    public ImageView backIcon;
    public ImageView rightIcon;
    public CurrentOrder currentOrder;
    private ActionBar actionBar;
    private CustomAlertDialog noInternetDialog;
    /**
     * Read by ActionReceiver on the broadcast path. From Lollipop on, the same listener is also
     * handed to NetworkMonitor.
     */
    private ConnectivityListener connectivityListener;
    private OrderRefreshListener orderRefreshListener;
    private ActionReceiver actionReceiver = new ActionReceiver();
    /**
     * Static, so one dialog is shared across all BaseActivity instances, and a push can update a
     * dialog opened by another screen.
     */
    private static DeliveryRequestDialog notificationDialog;

    /**
     * Does nothing while the activity is finishing or when the session holds no server token.
     */
    private void handleNewOrderPush(Intent intent) {

        if (isFinishing() || TextUtils.isEmpty(session.getServerToken())) {
            return;
        }

        Bundle extras = intent.getBundleExtra("new_order");

        // When a dialog is already on screen, the push only updates it with the new push_data1 and
        // no second dialog is created.
        if (notificationDialog != null && notificationDialog.isShowing()) {
            notificationDialog.updatePushData(extras.getString("push_data1"));
            return;
        }

        // push_data2 is parsed as an integer, and a dialog opens only when it is above zero. For
        // example, "0" opens nothing and "2" opens a dialog.
        if (Integer.valueOf(extras.getString("push_data2")) > 0) {
            notificationDialog = new DeliveryRequestDialog(this,
                    extras.getString("push_data1"), extras.getString("push_data2"));
            notificationDialog.show();
        }
    }

    private boolean isEmailVerificationPending() {
        // Pending only when the session both requires email verification and has not yet recorded
        // it as verified.
        return session.isEmailVerificationRequired() && !session.isEmailVerified();
    }

    private boolean isPhoneVerificationPending() {
        // Pending only when SMS verification is required and the phone number is not yet verified.
        return session.isSmsVerificationRequired() && !session.isPhoneNumberVerified();
    }

    // 3 when both checks apply, 1 or 2 when only one of them does, else 0
    public int getVerificationType() {
        // For example, pending email with verified phone skips the first two branches and returns
        // 2.
        int type = 0;
        if (isEmailVerificationPending() && isPhoneVerificationPending()) {
            type = 3;
        } else if (isPhoneVerificationPending()) {
            type = 1;
        } else if (isEmailVerificationPending()) {
            type = 2;
        }
        return type;
    }

    public void setRightIcon(int drawable, View.OnClickListener listener) {
        // Needs setupToolbar first, because rightIcon is null until then.
        rightIcon.setImageDrawable(ContextCompat.getDrawable(this, drawable));
        rightIcon.setOnClickListener(listener);
    }

    protected void showNoInternetDialog(Activity activity) {
        if (isFinishing()) {
            return;
        }

        // Keeps at most one no-internet dialog. A second loss of connectivity while it shows is
        // ignored.
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            return;
        }

        // Cancel dismisses the dialog and finishes every activity in the passed activity's task
        // affinity. OK opens system settings on the passed activity with request code 4 and leaves
        // the dialog up until connectivity returns.
        noInternetDialog = new CustomAlertDialog(this, getString(R.string.text_internet),
                getString(R.string.msg_internet_enable), getString(R.string.text_cancel), getString(R.string.text_ok)) {
            @Override
            public void onLeftClick() {
                dismissNoInternetDialog();
                activity.finishAffinity();
            }

            @Override
            public void onRightClick() {
                activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 4);
            }
        };
        noInternetDialog.show();
    }

    protected void showLogoutConfirmation() {
        CustomAlertDialog dialog = new CustomAlertDialog(this, getResources().getString(R.string.text_log_out),
                getResources().getString(R.string.msg_are_you_sure), getResources().getString(R.string.text_cancel), getResources().getString(R.string.text_ok)) {
            @Override
            public void onLeftClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
                // logout only enqueues the request, so this dialog closes at once while the
                // progress dialog stays up until the reply arrives.
                logout();
                dismiss();
            }
        };
        dialog.show();
    }

    protected void setConnectivityListener(ConnectivityListener listener) {
        // Kept in a field for the pre-Lollipop broadcast path. From Lollipop on it is also given
        // to the NetworkMonitor instance.
        this.connectivityListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkMonitor.getInstance().setConnectivityListener(listener);
        }
    }

    public void setOrderRefreshListener(OrderRefreshListener listener) {
        orderRefreshListener = listener;
    }

    public void setToolbarTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so session is not set yet. The language code is read from
        // Preferences directly and the base context is wrapped so resources load in the stored
        // locale.
        super.attachBaseContext(LocaleHelper.setLocale(base, Preferences.getInstance(base).getLanguageCode()));
    }

    public void dismissNewOrderDialog() {
        if (notificationDialog != null && notificationDialog.isShowing()) {
            notificationDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next qualifying push builds a fresh
        // dialog.
        notificationDialog = null;
    }

    protected abstract void onBackClicked();

    protected void setBackIconVisible(boolean enabled) {
        backIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    protected void dismissNoInternetDialog() {
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
            // The reference is nulled only on this path. A dialog that was built but is no longer
            // showing keeps its reference, and showNoInternetDialog replaces it.
            noInternetDialog = null;
        }
    }

    public void openDocuments(boolean openHome) {
        Intent intent = new Intent(this, DocumentActivity.class);
        // HOME_FRAGMENT tells DocumentActivity which mode to open in. VehicleDetailActivity below
        // gets the same extra.
        intent.putExtra("HOME_FRAGMENT", openHome);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openMailApp() {
        // The admin email comes from the session, and the subject and body are fixed text in the
        // mailto query.
        Uri uri = Uri.parse("mailto:" + session.getAdminEmail() + "?subject=Request to Admin &body=Hello sir");
        Intent emailIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the intent to one mail app package means resolveActivity returns null when
        // that app is missing. A toast is shown then instead of startActivity failing.
        emailIntent.setPackage("com.google.android.gm");
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(emailIntent);
        } else {
            AppUtils.showToast(getResources().getString(R.string.msg_google_mail_app_not_installed), this);
        }

    }

    public void openVehicleDetails(boolean openHome) {
        Intent intent = new Intent(this, VehicleDetailActivity.class);
        intent.putExtra("HOME_FRAGMENT", openHome);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public String getAppVersionName() {
        try {
            // Returns null when the app's own package cannot be looked up, so callers must handle
            // null.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(BaseActivity.class.getName(), e);
            return null;
        }
    }

    public void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // With NEW_TASK and CLEAR_TASK, HomeActivity starts as the only activity in a new task and
        // back cannot return here. goLogin uses the same flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void goLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void setupToolbar() {
        // Requires a layout containing appToolbar, tvToolbarTitle, ivToolbarRightIcon,
        // ivToolbarBack and tvToolRightText, or the calls below throw a NullPointerException.
        toolbar = findViewById(R.id.appToolbar);
        titleView = toolbar.findViewById(R.id.tvToolbarTitle);
        rightIcon = toolbar.findViewById(R.id.ivToolbarRightIcon);
        backIcon = findViewById(R.id.ivToolbarBack);
        rightTextView = (CustomFontTextView) findViewById(R.id.tvToolRightText);
        // The right text view starts hidden, and screens show it themselves.
        rightTextView.setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is turned off so that titleView, set through setToolbarTitle, is
            // the only title shown.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // Routes the custom back icon to the subclass's onBackClicked.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
    }

    public void logout() {
        // The progress dialog is hidden inside the callback, once the response or failure arrives.
        AppUtils.showProgressDialog(this, false);
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("provider_id", session.getProviderId());
            requestObject.put("server_token", session.getServerToken());
        } catch (JSONException e) {
            // A JSON error is only logged, and the request is still sent with whatever fields were
            // added.
            Logger.logError("USER_FRAGMENT", e);
        }
        ApiClient.getClient().create(ApiInterface.class).logOut(ApiClient.toRequestBody(requestObject)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                // The body is read only after checkResponse accepts the response.
                if (apiHelper.checkResponse(response)) {
                    AppUtils.hideProgressDialog();
                    if (response.body().isSuccess()) {
                        // Clearing the session before goLogin removes the server token, so later
                        // new-order pushes are ignored.
                        session.clearSession();
                        goLogin();
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), BaseActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError(BaseActivity.class.getName(), t);
            }
        });
    }

    public void openSplash() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the MONOSPACE default typeface with the bundled font for this context.
        FontUtils.setDefaultFont(this, "MONOSPACE", "fonts/ClanPro-News.otf");
        // These singletons are set before the listener and receiver are registered, because both
        // callbacks use session, apiHelper and currentOrder.
        session = Preferences.getInstance(this);
        apiHelper = ResponseParser.getInstance();
        AppInitializer.init(this);
        apiHelper.initialize(this);
        currentOrder = CurrentOrder.getInstance();
        setConnectivityListener(new ConnectivityListener() {
            @Override
            public void onConnectivityChanged(boolean isAvailable) {
                // Losing connectivity also hides any progress dialog, so a pending request does
                // not leave the screen blocked behind it.
                if (isAvailable) {
                    dismissNoInternetDialog();
                } else {
                    showNoInternetDialog(BaseActivity.this);
                    AppUtils.hideProgressDialog();
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("edelivery.provider.ACTION_ADMIN_APPROVED");
        intentFilter.addAction("edelivery.provider.ACTION_ADMIN_DECLINE");
        intentFilter.addAction("edelivery.provider.ORDER_STATUS");
        intentFilter.addAction("edelivery.provider.NEW_ORDER");
        intentFilter.addAction("edelivery.provider.STORE_CANCELED_REQUEST");

        // From Lollipop on connectivity is watched by the monitor instead of this broadcast
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
            // The monitor is registered with this activity and given the listener that
            // setConnectivityListener just stored.
            networkMonitor.register(this);
            networkMonitor.setConnectivityListener(this.connectivityListener);
        } else {
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        // From Android 13 the receiver is registered as not exported. Older versions instead
        // require senders to hold a permission named after the app package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(actionReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver in onCreate, and dismisses the shared new-order dialog so
        // it does not outlive this screen.
        unregisterReceiver(actionReceiver);
        dismissNewOrderDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored language on each resume, so a change made on another screen takes
        // effect here.
        LocaleHelper.setLocale(this, Preferences.getInstance(this).getLanguageCode());
    }

    /**
     * Inner class, so it reads and changes the enclosing activity's session and listeners
     * directly.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            switch (action) {
                case "edelivery.provider.ACTION_ADMIN_APPROVED":
                    // Approval and decline both store the flag and then restart HomeActivity as a
                    // new task.
                    session.setApproved(true);
                    goHome();
                    break;
                case "edelivery.provider.ACTION_ADMIN_DECLINE":
                    session.setApproved(false);
                    goHome();
                    break;
                case "edelivery.provider.NEW_ORDER":
                    // New-order pushes go to handleNewOrderPush, which may show or update the
                    // shared dialog.
                    handleNewOrderPush(intent);
                    break;
                case "edelivery.provider.STORE_CANCELED_REQUEST":
                    dismissNewOrderDialog();
                    // falls through to refresh the order
                case "edelivery.provider.ORDER_STATUS": {
                    // The refresh listener is optional, and order updates are ignored on screens
                    // that never set one.
                    if (BaseActivity.this.orderRefreshListener != null) {
                        BaseActivity.this.orderRefreshListener.onOrderRefresh();
                    }
                    break;
                }
                // This action is only added to the filter below Lollipop. On newer versions
                // NetworkMonitor delivers connectivity changes instead.
                case ConnectivityManager.CONNECTIVITY_ACTION: {
                    if (BaseActivity.this.connectivityListener != null) {
                        BaseActivity.this.connectivityListener.onConnectivityChanged(AppUtils.isInternetConnected(context));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Called with true when a connection is available and false when it is lost.
     */
    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isAvailable);
    }

    /**
     * Set by screens that need to reload order data after an order status broadcast or a store
     * cancellation.
     */
    public interface OrderRefreshListener {
        void onOrderRefresh();
    }
}
