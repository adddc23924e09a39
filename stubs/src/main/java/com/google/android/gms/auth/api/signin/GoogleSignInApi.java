// Stand-in for Google Play services' GoogleSignInApi: signs in with the Google account the device holds in AccountManager.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    static final String EXTRA_ID = "googleSignInId";
    static final String EXTRA_NAME = "googleSignInName";
    static final String EXTRA_EMAIL = "googleSignInEmail";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL)), new Status(0));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        // No access is kept between sign-ins, so there is nothing to revoke.
        return new PendingResult<>(new Status(0));
    }
}
