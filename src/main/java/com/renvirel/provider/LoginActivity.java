package com.renvirel.provider;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import c.g.e.a.a.a0;
import c.g.e.a.a.d_2;
import c.g.e.a.a.x;
import c.g.e.a.a.y;

import com.renvirel.provider.adapter.TabPagerAdapter;
import com.renvirel.provider.fragments.LoginFragment;
import com.renvirel.provider.fragments.RegisterFragment;
import com.renvirel.provider.models.singleton.CurrentOrder;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.LocationHelper;
import com.renvirel.provider.utils.Logger;
import com.facebook.i;
import com.facebook.login.o;
import com.facebook.p;
import com.facebook.s;
import com.facebook.w;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.twitter.sdk.android.core.identity.h;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login and register screen with two tabs. Facebook, Twitter and Google results go to the login
 * tab as a social id (login2) or to the register tab as prefilled data (prefillSocialData),
 * depending on which tab is selected when the result arrives.
 */
public class LoginActivity extends BaseActivity implements LocationHelper.LocationListener {

    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    public LocationHelper authHelper;

    public com.facebook.e_2 callbackManager;
    private h twitterAuthClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setupTwitterKit();

        // Each creation of this screen drops the current order, session and preferences, so no
        // earlier account state carries into a new login.
        CurrentOrder.getInstance().clearCurrentOrder();

        // Only looks up the tab layout and view pager here; both must be bound before onConnected
        // calls setupTabs.
        isOrderPending();
        initListeners();
        session.clearSession();
        session.clearPreferences();
        // The tabs are built only after this helper reports onConnected to this activity.
        authHelper = new LocationHelper(this);
        authHelper.setLocationListener(this);
        callbackManager = com.facebook.e_2.a_2.a();
        twitterAuthClient = new h();
    }

    @Override
    protected void onStart() {
        super.onStart();
        authHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        authHelper.onStop();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.b_2 connectionResult) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // If this runs again, setupTabs reuses the existing adapter and only re-reads the fragment
        // references.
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

    protected void isOrderPending() {
        tabLayout = (TabLayout) findViewById(R.id.loginTabsLayout);
        viewPager = (ViewPager) findViewById(R.id.loginViewpager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 21 is the request code signOutGoogle passes to startActivityForResult, so this branch
        // handles the Google sign-in result.
        if (requestCode == 21) {
            handleNewOrderPush(data);
        }

        // The Facebook callback manager and the Twitter client get every result, not only those
        // with code 21.
        callbackManager.a(requestCode, resultCode, data);
        twitterAuthClient.a(requestCode, resultCode, data);

    }

    /**
     * Registers the callback before asking for public_profile and email, so the result passed
     * through onActivityResult finds it.
     */
    public void isAwaitingApproval() {
        com.facebook.login.m.b().a();
        com.facebook.login.m.b().a(callbackManager, new com.facebook.g_2<o>() {

            @Override
            public void a(i error) {
                Logger.log("FB_RESULT", error.getMessage());

            }

            @Override
            public void onSuccess(o loginResult) {
                // The tab selected when the result arrives decides between login and register.
                if(isLoginTabSelected()){
                    loginFragment.login2(loginResult.a().i());
                }else{
                    loginWithFacebookProfile(loginResult);
                }
            }

            @Override
            public void b() {
                Logger.log("FB_RESULT", "failed");
            }
        });

        com.facebook.login.m.b().a(this, Arrays.asList("public_profile", "email"));
    }

    public void signOutGoogle() {
        // The sign-in intent starts only inside this callback, after the first call completes,
        // whatever its status.
        c.d.a.a.a.a.a_2.f.b(authHelper.googleApiClient).a(new com.google.android.gms.common.api.m<Status>() {
            @Override
            public void a(Status status) {
                Logger.log("REVOKE_ACCESS_GOOGLE", status.toString());

                Intent signInIntent = c.d.a.a.a.a.a_2.f.a(authHelper.googleApiClient);
                startActivityForResult(signInIntent, 21);
            }
        });
    }

    public void loginWithTwitter() {
        x.h().e().a();
        // A second request on the same client, using the authorized result, supplies the string
        // passed as prefillSocialData's first argument. That is the slot the Facebook path fills
        // with the email.
        twitterAuthClient.a(this, new d_2<a0>() {
            @Override
            public void a(final c.g.e.a.a.m<a0> result) {
                Logger.log("TWITTER_LOGIN", "success");
                // The dialog is shown only between the two callbacks; both outcomes of the inner
                // request hide it.
                AppUtils.showProgressDialog(LoginActivity.this, false);
                twitterAuthClient.a(result.a, new d_2<String>() {
                    @Override
                    public void a(c.g.e.a.a.m<String> result1) {
                        AppUtils.hideProgressDialog();
                        if(isLoginTabSelected()){
                            // result.a.c() is the id used for both login and register.
                            loginFragment.login2(String.valueOf(result.a.c()));
                        }else {
                            registerFragment.prefillSocialData(result1.a, String.valueOf(result.a.c()), result.a.d(), "", null);
                        }

                    }

                    @Override
                    public void a(y exception) {
                        AppUtils.hideProgressDialog();
                        Logger.logException("TWITTER_LOGIN", exception);
                    }
                });
            }

            @Override
            public void a(y exception) {
                Logger.logException("TWITTER_LOGIN", exception);
            }
        });
    }

    /**
     * Runs at the start of onCreate, before twitterAuthClient is created at the end of it. The key
     * and secret come from string resources.
     */
    private void setupTwitterKit() {
        c.g.e.a.a.v.b_2 builder = new c.g.e.a.a.v.b_2(this);
        builder.a(new c.g.e.a.a.e_2(Log.DEBUG));
        builder.a(new c.g.e.a.a.s(getResources().getString(R.string.TWITTER_CONSUMER_KEY), getResources().getString(R.string.TWITTER_CONSUMER_SECRET)));
        builder.a(false);
        c.g.e.a.a.p.b(builder.a());
    }

    private void setupTabs(ViewPager viewPager) {
        // The adapter is built only once. Position 0 is login and 1 is register;
        // isLoginTabSelected, the casts below and the field reads after this block all rely on
        // that order.
        if (pagerAdapter == null) {

            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            pagerAdapter.addFragment(new LoginFragment(), getString(R.string.text_login));
            pagerAdapter.addFragment(new RegisterFragment(), getString(R.string.text_register));

            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            tabLayout.a(new TabLayout.d_2() {
                @Override
                public void a(TabLayout.g_2 tab) {

                }

                @Override
                public void b(TabLayout.g_2 tab) {

                }

                @Override
                public void c(TabLayout.g_2 tab) {
                    int position = tab.c();
                    switch (position) {
                        case 0:
                            ((LoginFragment) pagerAdapter.c(position)).clearErrors();
                            break;
                        case 1:
                            ((RegisterFragment) pagerAdapter.c(position)).clearFieldErrors();
                            break;
                    }
                }
            });

        }

        // Reassigned on every call from positions 0 and 1.
        loginFragment = (LoginFragment) pagerAdapter.c(0);
        registerFragment = (RegisterFragment) pagerAdapter.c(1);

    }

    private boolean isLoginTabSelected() {
        return tabLayout.getSelectedTabPosition() == 0;
    }

    private void loginWithFacebookProfile(o loginResult) {
        p request = p.a(loginResult.a(), new p.g_2() {

            @Override
            public void a(JSONObject jsonObject, s response) {
                try {
                    // getString throws JSONException when the response has no email; the form is
                    // then left unfilled and only a log entry is written. The other values come
                    // from w.g(), not from this response.
                    registerFragment.prefillSocialData(jsonObject.getString("email"),
                            w.g().b(), w.g().a(), w.g().c(),
                            com.facebook.internal.m.a(w.g().b(), 250, 250));
                } catch (JSONException e) {
                    Logger.logException("REGISTER_FRAGMENT", e);
                }
            }
        });

        Bundle parameters = new Bundle();
        // Fields requested from the Graph API for this profile request.
        parameters.putString("fields", "id,name,email,picture");
        request.a(parameters);
        request.b();
    }

    private void handleNewOrderPush(Intent data) {

        com.google.android.gms.auth.api.signin.b_2 result = c.d.a.a.a.a.a_2.f.a(data);
        Status status = result.getStatus();
        status.getStatus();
        status.toString();
        Status status2 = result.getStatus();
        status2.getStatus();
        String statusCode = "" + status2.c();

        // On the register tab, the display name is split on spaces. "Ann Lee" gives first "Ann"
        // and last "Lee"; a single word goes to the first name with an empty last name. Only the
        // first two pieces are used.
        if (result.b()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.a();
            if (isLoginTabSelected()) {
                loginFragment.login2(acct.getId());
            } else {
                String firstName = "";
                String lastName = "";
                if (acct != null) {
                    if (acct.o().contains(" ")) {
                        String[] names = acct.o().split(" ");
                        firstName = names[0];
                        lastName = names[1];
                    } else {
                        firstName = acct.o();
                    }
                    registerFragment.prefillSocialData(acct.p(), acct.getId(), firstName, lastName, acct.t());
                }
            }

        } else {
            // A failed Google result is only logged; the user sees no message.
            Logger.log("GOOGLE_RESULT", "failed");
        }
    }
}
