/*
 * Runs the app's startup gate in a fixed order: location permission, then internet, then Play
 * Services, then a request for app settings from the server. After that it shows an optional
 * update dialog, or goes to home or login depending on whether a server token is stored. Each
 * blocked step has its own way back in. A permission answer returns through
 * onRequestPermissionsResult, and a return from another screen arrives through onActivityResult.
 * Losing connectivity registers a listener whose callback reruns the check. permissionDialog is
 * the one piece of state shared between the permission handlers and the dialog's buttons.
 */
package com.renvirel.provider;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvirel.provider.component.CustomAlertDialog;
import com.renvirel.provider.models.responsemodels.AppSettingDetailResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends BaseActivity implements BaseActivity.ConnectivityListener {
    /**
     * Holds the location rationale dialog while it is shown. dismissPermissionDialog sets it back
     * to null.
     */
    private CustomAlertDialog permissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so these two calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        // Every startup path begins here. The later steps are reached only through the callbacks
        // that follow.
        checkLocationPermission();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onBackClicked() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers empty result arrays, and that case is skipped
        // here.
        if (grantResults.length > 0) {
            switch (requestCode) {
                // 2 is the request code used by checkLocationPermission and by the retry button.
                case 2:
                    handlePermissionResult(grantResults);
                    break;
                default:
                    break;
            }
        }
    }

    private void handlePermissionResult(int[] grantResults) {
        // The entries belong to ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION, in the order
        // requested; either one granted lets startup continue.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            checkInternetAndPlayServices();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashScreenActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    && ActivityCompat.shouldShowRequestPermissionRationale(SplashScreenActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionDialog();
            } else {
                dismissPermissionDialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returning with request code 4 (settings) or 12 (Play Services' error dialog) reruns
            // the connectivity and Play Services checks.
            case 4:
            case 12:
                checkInternetAndPlayServices();
                break;
        }
    }

    private boolean isUpdateAvailable(String latestVersionCode) {
        // Compares the installed versionCode with the server's value parsed as an int. For
        // example, installed 14 and latest "15" gives true, while "14" gives false. If the package
        // is not found, the error is logged and the method returns false.
        try {
            int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            return currentVersionCode < Integer.valueOf(latestVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(SplashScreenActivity.class.getName(), e);
        }
        return false;
    }

    private void checkInternetAndPlayServices() {
        // While offline, this shows the no-internet dialog and registers this activity as the
        // connectivity listener, so onConnectivityChanged runs this check again. Once online, the
        // dialog is closed and settings are fetched only if Play Services passes.
        if (!AppUtils.isInternetConnected(this)) {
            showNoInternetDialog(this);
            setConnectivityListener(this);
        } else {
            dismissNoInternetDialog();
            if (checkPlayServices())
                fetchAppSettings();
        }
    }

    private void checkLocationPermission() {
        // Permission is requested only when neither location permission is held. Holding either
        // one goes straight to the connectivity check. Request code 2 routes the answer to
        // handlePermissionResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    2);
        } else {
            checkInternetAndPlayServices();
        }
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            // Clearing the reference lets showPermissionDialog's guard build a new dialog the next
            // time it is needed.
            permissionDialog = null;
        }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int statusCode = googleAPI.isGooglePlayServicesAvailable(this);
        // Both failure paths return false, so settings are not fetched. A resolvable error shows
        // Google's dialog with request code 12. Any other error closes the screen.
        if (statusCode != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(statusCode)) {
                googleAPI.getErrorDialog(this, statusCode, 12).show();
            } else {
                Logger.log("Google Paly Service", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void fetchAppSettings() {
        JSONObject json = new JSONObject();
        try {
            // The request body carries a fixed type value of 8 and the device type. A
            // JSONException is only logged, and the request is still sent with whatever was put.
            json.put("type", 8);
            json.put("device_type", "android");
        } catch (JSONException e) {
            Logger.logError("SPLASH_SCREEN_ACTIVITY", e);
        }
        Call<AppSettingDetailResponse> call = ApiClient.getClient().create(ApiInterface.class).getAppSettingDetail(ApiClient.toRequestBody(json));
        call.enqueue(new Callback<AppSettingDetailResponse>() {
            @Override
            public void onResponse(Call<AppSettingDetailResponse> call, Response<AppSettingDetailResponse> response) {
                // The flow continues only when parseAppSettings accepts the response. The update
                // dialog appears only when the server asks for it and its version code is newer
                // than the installed one. Otherwise the app navigates on.
                if (apiHelper.parseAppSettings(response)) {
                    if (response.body().isOpenUpdateDialog() && isUpdateAvailable(response.body().getVersionCode())) {
                        showUpdateDialog(response.body().isForceUpdate());
                    } else {
                        navigateToNextScreen();
                    }
                }
            }

            @Override
            public void onFailure(Call<AppSettingDetailResponse> call, Throwable t) {
                // A failed request is only logged, and no further step is started from here.
                Logger.logError("SPLASH_SCREEN_ACTIVITY", t);
            }
        });
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        checkInternetAndPlayServices();
    }

    private void navigateToNextScreen() {
        // A non-empty stored server token counts as a signed-in session and leads home. Otherwise
        // the login screen opens.
        if (!TextUtils.isEmpty(session.getServerToken())) {
            goHome();
        } else {
            goLogin();
        }
    }

    void showUpdateDialog(final boolean forceUpdate) {
        // For a forced update the left button reads exit and closes the task. Otherwise it reads
        // later and continues to the next screen.
        String leftButtonText = forceUpdate ? getResources().getString(R.string.text_exit) : getResources().getString(R.string.text_later);
        CustomAlertDialog dialog = new CustomAlertDialog(this, getResources().getString(R.string.text_update_app),
                getResources().getString(R.string.msg_new_app_update_available), leftButtonText, getResources().getString(R.string.text_update)) {
            @Override
            public void onLeftClick() {
                dismiss();
                if (forceUpdate) {
                    finishAffinity();
                } else {
                    navigateToNextScreen();
                }
            }

            @Override
            public void onRightClick() {
                final String appPackageName = getPackageName();
                try {
                    // Tries the Play Store app's market URI first. If no activity can handle it,
                    // ActivityNotFoundException falls back to the web page for the same package.
                    // Either way the task is then closed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException ex) {
                    Logger.logError(SplashScreenActivity.class.getName(), ex);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                dismiss();
                finishAffinity();
            }
        };
        // The settings callback arrives asynchronously, so the dialog is not shown once the
        // activity is finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showPermissionDialog() {
        // Prevents a second rationale dialog if a permission result arrives while one is already
        // open.
        if (permissionDialog != null && permissionDialog.isShowing())
            return;
        permissionDialog = new CustomAlertDialog(this, getResources().getString(R.string.text_attention),
                getResources().getString(R.string.msg_reason_for_permission_location), getString(R.string.text_i_am_sure),
                getString(R.string.text_re_try)) {
            @Override
            public void onLeftClick() {
                // The left button confirms the refusal, closes the dialog and exits the whole
                // task.
                dismissPermissionDialog();
                finishAffinity();
            }

            @Override
            public void onRightClick() {
                // Retry asks for both permissions again with request code 2, so the answer loops
                // back through handlePermissionResult.
                ActivityCompat.requestPermissions(SplashScreenActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                dismissPermissionDialog();
            }
        };
        if (!isFinishing()) {
            permissionDialog.show();
        }
    }
}
