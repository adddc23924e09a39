/*
 * Signs a provider in or up on a two-tab pager, with Facebook, Twitter and Google as social
 * sources. onCreate wipes the current order, the session and stored preferences, and starts a
 * LocationHelper whose Google API client is also used for Google sign-in. The tabs, and with them
 * the fragment fields, are built only once that client reports onConnected. onActivityResult feeds
 * every result to the Facebook and Twitter clients, which is what makes their callbacks run. Each
 * provider's success is routed by the tab selected at that moment.
 */
package com.renvirel.provider;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;

import com.renvirel.provider.adapter.TabPagerAdapter;
import com.renvirel.provider.fragments.LoginFragment;
import com.renvirel.provider.fragments.RegisterFragment;
import com.renvirel.provider.models.singleton.CurrentOrder;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.LocationHelper;
import com.renvirel.provider.utils.Logger;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login and register screen with two tabs. Facebook, Twitter and Google results go to the login
 * tab as a social id (login) or to the register tab as prefilled data (prefillSocialData),
 * depending on which tab is selected when the result arrives.
 */
public class LoginActivity extends BaseActivity implements LocationHelper.LocationListener {

    /**
     * Assigned at the end of setupTabs, so both stay null until the Google API client has
     * connected; every sign-in callback dereferences them.
     */
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Connected in onStart and disconnected in onStop; its googleApiClient also serves
     * loginWithGoogle, so Google sign-in needs that connection.
     */
    public LocationHelper locationHelper;

    /**
     * Only receives results through onActivityResult, so the FacebookCallback registered in
     * loginWithFacebook runs only for results passed on there.
     */
    public com.facebook.CallbackManager callbackManager;
    private TwitterAuthClient twitterAuthClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Twitter is initialized here, before the TwitterAuthClient is created at the end of
        // onCreate.
        setupTwitterKit();

        CurrentOrder.getInstance().clearCurrentOrder();

        initViews();
        initListeners();
        // Every creation, including a recreation, starts with no stored session or preferences.
        session.clearSession();
        session.clearPreferences();
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationListener(this);
        callbackManager = com.facebook.CallbackManager.Factory.create();
        twitterAuthClient = new TwitterAuthClient();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A successful connect leads to onConnected, which is where the tabs are built.
        locationHelper.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationHelper.disconnect();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // onConnected can fire again after each onStart reconnect; setupTabs builds the adapter
        // only the first time and otherwise just refreshes the fragment fields.
        setupTabs(viewPager);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    protected void onBackClicked() {

    }

    @Override
    public void onClick(View view) {

    }

    protected void initListeners() {
    }

    protected void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.loginTabsLayout);
        viewPager = (ViewPager) findViewById(R.id.loginViewpager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 21 is the request code loginWithGoogle passes to startActivityForResult, so this branch
        // handles the Google sign-in result.
        if (requestCode == 21) {
            handleGoogleSignInResult(data);
        }

        // Both calls run for every result, the Google one included, so the Facebook and Twitter
        // clients receive the results of their own login screens.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);

    }

    public void loginWithFacebook() {
        // Logging out first drops any earlier Facebook session before the new login starts.
        com.facebook.login.LoginManager.getInstance().logOut();
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new com.facebook.FacebookCallback<LoginResult>() {

            @Override
            public void onError(FacebookException error) {
                Logger.log("FB_RESULT", error.getMessage());

            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The route is chosen when the result arrives: login gets only the Facebook user
                // id, register gets a Graph request for the profile.
                if(isLoginTabSelected()){
                    loginFragment.login(loginResult.getAccessToken().getUserId());
                }else{
                    loginWithFacebookProfile(loginResult);
                }
            }

            @Override
            public void onCancel() {
                Logger.log("FB_RESULT", "failed");
            }
        });

        // The email permission is requested because loginWithFacebookProfile reads "email" from
        // the Graph response.
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    public void loginWithGoogle() {
        // The sign-in intent starts only inside this callback, so it always runs after the
        // previous grant has been revoked, whatever the revoke status.
        com.google.android.gms.auth.api.Auth.GoogleSignInApi.revokeAccess(locationHelper.googleApiClient).setResultCallback(new com.google.android.gms.common.api.ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                Logger.log("REVOKE_ACCESS_GOOGLE", status.toString());

                Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(locationHelper.googleApiClient);
                startActivityForResult(signInIntent, 21);
            }
        });
    }

    public void loginWithTwitter() {
        // Clearing the active session makes authorize start a fresh Twitter login.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(final com.twitter.sdk.android.core.Result<TwitterSession> result) {
                Logger.log("TWITTER_LOGIN", "success");
                // The dialog spans the email request and is hidden on both of its outcomes; a
                // failed authorize never shows it.
                AppUtils.showProgressDialog(LoginActivity.this, false);
                twitterAuthClient.requestEmail(result.data, new Callback<String>() {
                    @Override
                    public void success(com.twitter.sdk.android.core.Result<String> emailResult) {
                        AppUtils.hideProgressDialog();
                        if(isLoginTabSelected()){
                            // result.data.getUserId() is the id used for both login and register.
                            loginFragment.login(String.valueOf(result.data.getUserId()));
                        }else {
                            // The Twitter user name fills the first-name slot; last name is empty
                            // and no photo is passed.
                            registerFragment.prefillSocialData(emailResult.data, String.valueOf(result.data.getUserId()), result.data.getUserName(), "", null);
                        }

                    }

                    @Override
                    public void failure(TwitterException exception) {
                        AppUtils.hideProgressDialog();
                        Logger.logError("TWITTER_LOGIN", exception);
                    }
                });
            }

            @Override
            public void failure(TwitterException exception) {
                Logger.logError("TWITTER_LOGIN", exception);
            }
        });
    }

    private void setupTwitterKit() {
        // Consumer key and secret come from string resources; the logger is set to DEBUG while
        // debug mode stays off.
        com.twitter.sdk.android.core.TwitterConfig.Builder builder = new com.twitter.sdk.android.core.TwitterConfig.Builder(this);
        builder.logger(new com.twitter.sdk.android.core.DefaultLogger(Log.DEBUG));
        builder.twitterAuthConfig(new com.twitter.sdk.android.core.TwitterAuthConfig(getResources().getString(R.string.TWITTER_CONSUMER_KEY), getResources().getString(R.string.TWITTER_CONSUMER_SECRET)));
        builder.debug(false);
        com.twitter.sdk.android.core.Twitter.initialize(builder.build());
    }

    private void setupTabs(ViewPager viewPager) {
        // Runs once per activity instance; later calls skip straight to refreshing the fragment
        // fields.
        if (pagerAdapter == null) {

            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            // After a recreation the FragmentManager has restored both pages under the pager's
            // tags, and the pager shows those, so the adapter has to hold them and not new ones.
            Fragment restoredLogin = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
            Fragment restoredRegister = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":1");
            // Login at index 0 and register at index 1 must match the pager tags read above, the
            // casts at the end of this method and isLoginTabSelected.
            pagerAdapter.addFragment(restoredLogin != null ? restoredLogin : new LoginFragment(), getString(R.string.text_login));
            pagerAdapter.addFragment(restoredRegister != null ? restoredRegister : new RegisterFragment(), getString(R.string.text_register));

            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position = tab.getPosition();
                    // Switching tabs clears the validation errors shown on the page being switched
                    // to.
                    switch (position) {
                        case 0:
                            ((LoginFragment) pagerAdapter.getItem(position)).clearError();
                            break;
                        case 1:
                            ((RegisterFragment) pagerAdapter.getItem(position)).clearErrors();
                            break;
                    }
                }
            });

        }

        // Read back from the adapter so the fields point at the restored fragments after a
        // recreation.
        loginFragment = (LoginFragment) pagerAdapter.getItem(0);
        registerFragment = (RegisterFragment) pagerAdapter.getItem(1);

    }

    private boolean isLoginTabSelected() {
        // getSelectedTabPosition gives -1 when no tab is selected, which counts as not the login
        // tab and sends results to register.
        return tabLayout.getSelectedTabPosition() == 0;
    }

    private void loginWithFacebookProfile(LoginResult loginResult) {
        // The callback fills the register form only, since this path runs just when the register
        // tab is selected.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                try {
                    // getString throws JSONException when the response has no email; the form is
                    // then left unfilled and only a log entry is written. The other values come
                    // from Profile.getCurrentProfile(), not from this response.
                    registerFragment.prefillSocialData(jsonObject.getString("email"),
                            Profile.getCurrentProfile().getId(), Profile.getCurrentProfile().getFirstName(), Profile.getCurrentProfile().getLastName(),
                            com.facebook.internal.ImageRequest.getProfilePictureUri(Profile.getCurrentProfile().getId(), 250, 250));
                } catch (JSONException e) {
                    Logger.logError("REGISTER_FRAGMENT", e);
                }
            }
        });

        Bundle parameters = new Bundle();
        // Without an explicit fields list the Graph me request would not include email.
        parameters.putString("fields", "id,name,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void handleGoogleSignInResult(Intent data) {

        // A failed or cancelled sign-in only writes a log entry and leaves both tabs unchanged.
        com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            if (isLoginTabSelected()) {
                // Login uses the Google account id as the social id.
                loginFragment.login(acct.getId());
            } else {
                String firstName = "";
                String lastName = "";
                if (acct != null) {
                    // Split on single spaces; "First Middle Last" gives firstName "First" and
                    // lastName "Middle", and a name with no space becomes firstName with lastName
                    // left empty.
                    if (acct.getDisplayName().contains(" ")) {
                        String[] names = acct.getDisplayName().split(" ");
                        firstName = names[0];
                        lastName = names[1];
                    } else {
                        firstName = acct.getDisplayName();
                    }
                    registerFragment.prefillSocialData(acct.getEmail(), acct.getId(), firstName, lastName, acct.getPhotoUrl());
                }
            }

        } else {
            Logger.log("GOOGLE_RESULT", "failed");
        }
    }
}
