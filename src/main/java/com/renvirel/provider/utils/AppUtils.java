/*
 * The only shared state is two static fields: the one progress dialog tracked for all screens, and
 * a title font loaded once and cached. showProgressDialog first dismisses any earlier dialog
 * through hideProgressDialog, so a new dialog replaces the old one and an extra hide does nothing.
 * Error toasts look up a string resource by name at run time from the server's code, falling back
 * to a generic error text followed by the number.
 */
package com.renvirel.provider.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvirel.provider.R;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Static helpers shared by the screens: the progress dialog, toasts and server error messages,
 * the keyboard, connectivity and small text and number checks.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";
    /**
     * Only the latest dialog is tracked; showing a new one dismisses and forgets the previous one
     * first.
     */
    private static Dialog progressDialog;
    private static Typeface titleTypeface;

    /** Shows one modal progress dialog at a time. */
    public static void showProgressDialog(Context context, boolean cancelable) {
        // A finishing activity cannot show a window, so the call returns without touching the
        // currently tracked dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        hideProgressDialog();
        progressDialog = new Dialog(context);
        // The content is a bare spinner; the transparent window background set below leaves only
        // the spinner visible.
        progressDialog.setContentView(new ProgressBar(context));
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        progressDialog.setCancelable(cancelable);
        // Touches outside never dismiss it, even when cancelable is true; in that case only the
        // back key cancels it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /** Safe to call when no dialog is showing or its screen is gone. */
    public static void hideProgressDialog() {
        // dismiss can throw when the window is no longer attached; the exception is logged and not
        // propagated.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (RuntimeException e) {
            Logger.logError(TAG, e);
        }
        // Cleared even when dismiss failed, so the next show starts from nothing.
        progressDialog = null;
    }

    public static void showToast(String message, Context context) {
        // A null context, or a null or empty message, is ignored without a toast.
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows the localized text of a server error code (string error_code_N). */
    public static void showErrorToast(int errorCode, Context context) {
        if (context == null) {
            return;
        }
        // Looks the resource up by name, e.g. code 5 looks for error_code_5; getIdentifier returns
        // 0 when no such string exists.
        int id = context.getResources().getIdentifier("error_code_" + errorCode, "string", context.getPackageName());
        showToast(id != 0 ? context.getString(id) : context.getString(R.string.text_error) + " " + errorCode, context);
    }

    /** Shows a failed HTTP status. */
    public static void showHttpError(int httpCode, Context context) {
        if (context != null) {
            showToast(context.getString(R.string.text_error) + " " + httpCode, context);
        }
    }

    public static void hideKeyboard(Activity activity) {
        // Falls back to the decor view when nothing has focus, so a window token is still
        // available to hide the keyboard.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Gives a heading the title font. */
    public static void applyTextStyle(Context context, TextView textView) {
        try {
            // Cached after the first successful load; if loading throws, the field stays null and
            // each later call tries again.
            if (titleTypeface == null) {
                titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ClanPro-Medium.otf");
            }
            textView.setTypeface(titleTypeface);
        } catch (RuntimeException e) {
            Logger.logError(TAG, e);
        }
    }

    /** The day of the month with its English ordinal suffix, e.g. 1st, 2nd, 11th, 23rd. */
    public static String getDayWithSuffix(int day) {
        // Endings 11, 12 and 13 take "th" even though their last digit is 1 to 3, so this is
        // checked before the switch: 12 gives "12th", 113 gives "113th".
        if (day % 100 >= 11 && day % 100 <= 13) {
            return day + "th";
        }
        // Otherwise the last digit picks the suffix: 21 gives "21st", 22 gives "22nd", 30 gives
        // "30th".
        switch (day % 10) {
            case 1:
                return day + "st";
            case 2:
                return day + "nd";
            case 3:
                return day + "rd";
            default:
                return day + "th";
        }
    }

    /** Minutes as hours and minutes, e.g. 75 gives "1:15". */
    public static String formatDuration(double minutes) {
        // Rounds to whole minutes first, so 59.5 becomes 60 and gives "1:00".
        long total = Math.round(minutes);
        // Hours are not capped at 24: 1500 minutes gives "25:00".
        return String.format(Locale.getDefault(), "%d:%02d", total / 60, total % 60);
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Spanned fromHtml(String html) {
        // From API 24 the one-argument form is deprecated, so the legacy mode flag is passed
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly; nothing is drawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a ColorDrawable, report -1; the floor of 1
        // keeps createBitmap from rejecting a zero or negative size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable is stretched to fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean hasAnyPrefix(String number, String... prefixes) {
        // A null number never matches, and passing no prefixes also gives false.
        if (number == null) {
            return false;
        }
        for (String prefix : prefixes) {
            if (number.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** True for null or blank text. */
    public static boolean isEmpty(String value) {
        // Whitespace-only text counts as empty, unlike TextUtils.isEmpty.
        return value == null || value.trim().length() == 0;
    }

    /** A number above zero, in a form Double.valueOf accepts. */
    public static boolean isValidAmount(String amount) {
        try {
            // Double.valueOf accepts forms such as "1e3" and " 5 " as well as "NaN"; NaN, infinity
            // and zero are rejected below, so "0" gives false and "0.01" true, while null or
            // unparsable text ends in the catch.
            double value = Double.valueOf(amount);
            return !Double.isNaN(value) && !Double.isInfinite(value) && value > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The bitmap as Base64 JPEG text. */
    public static String convertBitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 90 keeps no alpha channel; NO_WRAP keeps the Base64 text on a single
        // line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
