// Stand-in for Facebook's LoginManager: logs in with the Facebook account the device holds in AccountManager, else reports a cancel.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    private static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        // Only clears the profile here, while the SDK's logOut also clears the current access
        // token.
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored, so the result reaches this callback directly rather
        // than through onActivityResult as in the SDK.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> loginCallback = callback;
        final AccountManager manager = AccountManager.get(activity.getApplicationContext());
        // The permissions are ignored and no login screen opens; the first device account of this
        // type answers the login at once.
        final Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loginCallback == null) {
                    return;
                }
                if (accounts.length == 0) {
                    loginCallback.onCancel();
                    return;
                }
                Account account = accounts[0];
                String id = getUserData(manager, account, "id");
                String name = getUserData(manager, account, "name");
                String email = getUserData(manager, account, "email");
                id = id != null ? id : account.name;
                name = name != null ? name : account.name;
                if (email == null && account.name.contains("@")) {
                    email = account.name;
                }
                int space = name.indexOf(' ');
                Profile.setCurrentProfile(new Profile(id, space < 0 ? name : name.substring(0, space),
                        space < 0 ? "" : name.substring(space + 1)));
                loginCallback.onSuccess(new LoginResult(new AccessToken(id, name, email)));
            }
        });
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
