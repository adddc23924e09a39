// Stand-in for Google Play services' sign-in screen: answers at once with the Google account the device holds in AccountManager, or a cancel.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED, new Intent());
        } else {
            // A Google account's name is its email address.
            Account account = accounts[0];
            String id = getUserData(manager, account, "id");
            String name = getUserData(manager, account, "name");
            setResult(RESULT_OK, new Intent()
                    .putExtra(GoogleSignInApi.EXTRA_ID, id != null ? id : account.name)
                    .putExtra(GoogleSignInApi.EXTRA_NAME, name != null ? name : account.name)
                    .putExtra(GoogleSignInApi.EXTRA_EMAIL, account.name));
        }
        finish();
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
