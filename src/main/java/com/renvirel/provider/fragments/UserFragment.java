/*
 * Builds the provider's account menu and shows the app version beneath it. Each tapped row
 * position is mapped to a screen launch with a slide-in transition, or to an activity action.
 * Positions are hard-wired in the click switch, so they have to follow the row order of
 * UserMenuAdapter. Logout goes through a confirmation prompt, and at most one prompt is open at a
 * time.
 */
package com.renvirel.provider.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.BankDetailActivity;
import com.renvirel.provider.HelpActivity;
import com.renvirel.provider.PaymentActivity;
import com.renvirel.provider.ProfileActivity;
import com.renvirel.provider.R;
import com.renvirel.provider.ReferralShareActivity;
import com.renvirel.provider.SettingActivity;
import com.renvirel.provider.adapter.UserMenuAdapter;
import com.renvirel.provider.component.CustomAlertDialog;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.interfaces.OnItemClickListener;
import com.renvirel.provider.interfaces.RecyclerItemTouchListener;
import com.renvirel.provider.utils.Logger;

public class UserFragment extends HomeBaseFragment
{
    private RecyclerView menuRecycler;
    private CustomFontTextView versionText;
    /**
     * Kept so that a second tap on the logout row while the prompt is open does not stack another
     * prompt.
     */
    private CustomAlertDialog logoutDialog;

    @Override public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        // Uses the activity field inherited from HomeBaseFragment to set the toolbar title when
        // the fragment is created.
        activity.setToolbarTitle (
                activity.getResources ().getString (R.string.text_user));
    }

    @Nullable @Override public View onCreateView (LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate (R.layout.fragment_user, container, false);
        menuRecycler = (RecyclerView) view.findViewById (R.id.rcvUserMenu);
        versionText = (CustomFontTextView) view.findViewById (R.id.tvAppVersion);
        return view;
    }

    @Override public void onActivityCreated (@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated (savedInstanceState);
        setupMenu ();
        showAppVersion ();
    }

    /**
     * Opens bank details with a slide from the right. overridePendingTransition has to follow
     * startActivity to apply to that launch, and the other open methods below follow the same
     * pattern.
     */
    private void openBankDetails ()
    {
        startActivity (new Intent (activity, BankDetailActivity.class));
        activity.overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openHelp ()
    {
        startActivity (new Intent (activity, HelpActivity.class));
        activity.overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openPayment ()
    {
        startActivity (new Intent (activity, PaymentActivity.class));
        activity.overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openProfile ()
    {
        startActivity (new Intent (activity, ProfileActivity.class));
        activity.overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openReferral ()
    {
        startActivity (new Intent (activity, ReferralShareActivity.class));
        activity.overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openSettings ()
    {
        startActivity (new Intent (activity, SettingActivity.class));
        activity.overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void setupMenu ()
    {
        // The adapter is built from the activity alone, so UserMenuAdapter fixes the row order,
        // and the positions in the switch below must match it.
        UserMenuAdapter adapter = new UserMenuAdapter (activity);
        menuRecycler.setLayoutManager (new LinearLayoutManager (activity));
        menuRecycler.setAdapter (adapter);

        menuRecycler.addOnItemTouchListener (new RecyclerItemTouchListener (activity, menuRecycler,
                new OnItemClickListener ()
        {
            @Override public void onItemClick(View view, int position)
            {
                Logger.log("POSITION", position+"");
                // Positions 0 to 8 map to profile, bank details, documents, referral, settings,
                // payment, vehicle details, help and logout; any other position does nothing.
                switch (position)
                {
                    case 0:
                        openProfile ();
                        break;
                    case 1:
                        openBankDetails ();
                        break;
                    case 2:
                        activity.openDocuments (false);
                        break;
                    case 3:
                        openReferral ();
                        break;
                    case 4:
                        openSettings ();
                        break;
                    case 5:
                        openPayment ();
                        break;
                    case 6:
                        activity.openVehicleDetails (false);
                        break;
                    case 7:
                        openHelp ();
                        break;
                    case 8:
                        confirmLogout ();
                        break;
                }
            }

            @Override public void onItemLongClick(View view, int position)
            {

            }
        }));
    }

    /**
     * Shows a cancel/OK logout prompt unless one is already showing. OK logs out through the
     * activity and then closes the prompt, while cancel only closes it.
     */
    private void confirmLogout ()
    {
        if (logoutDialog != null && logoutDialog.isShowing ()) return;

        logoutDialog = new CustomAlertDialog (activity, activity.getResources ()
                .getString (R.string.text_log_out), activity.getResources ()
                .getString (R.string.msg_are_you_sure),
                activity.getResources ()
                        .getString (R.string.text_cancel),
                activity.getResources ()
                        .getString (R.string.text_ok))
        {
            @Override public void onLeftClick ()
            {
                dismiss ();
            }

            @Override public void onRightClick ()
            {
                activity.logout ();
                dismiss ();
            }
        };
        logoutDialog.show ();
    }

    private void showAppVersion ()
    {
        // This local versionText shadows the field, which is why the next line uses
        // this.versionText. The text is the version label, a space and the app's version name.
        String versionText = activity.getResources ()
                .getString(R.string.text_app_version) + " " + activity
                .getAppVersionName();
        this.versionText.setText (versionText);
    }

    @Override public void onClick (View view)
    {

    }
}
