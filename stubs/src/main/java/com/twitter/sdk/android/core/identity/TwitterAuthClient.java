// Stand-in for Twitter Kit's TwitterAuthClient: authorizes with the Twitter account the device holds in AccountManager, else reports an error.
package com.twitter.sdk.android.core.identity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static final String ACCOUNT_TYPE = "com.twitter.android.auth.login";

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        AccountManager manager = AccountManager.get(activity.getApplicationContext());
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        TwitterSession session = null;
        if (accounts.length > 0) {
            Account account = accounts[0];
            String id = getUserData(manager, account, "id");
            String email = getUserData(manager, account, "email");
            if (email == null && account.name.contains("@")) {
                email = account.name;
            }
            // A Twitter user id is a number; without one in the account, one is derived from its name.
            session = new TwitterSession(id != null ? Long.parseLong(id) : account.name.hashCode() & 0xffffffffL,
                    account.name, email);
        }
        final TwitterSession authorized = session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (authorized == null) {
                    callback.failure(new TwitterException("No Twitter account on this device"));
                } else {
                    callback.success(new Result<>(authorized));
                }
            }
        });
    }

    public void requestEmail(final TwitterSession session, final Callback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session.getEmail() == null) {
                    callback.failure(new TwitterException("The Twitter account shares no email"));
                } else {
                    callback.success(new Result<>(session.getEmail()));
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // authorize answers its callback directly, so no activity result belongs to this client.
    }

    private static String getUserData(AccountManager manager, Account account, String key) {
        try {
            return manager.getUserData(account, key);
        } catch (SecurityException e) {
            // Only the account's own authenticator may read its data on a device.
            return null;
        }
    }
}
