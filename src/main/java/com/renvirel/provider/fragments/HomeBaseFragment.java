/*
 * Base for home-screen fragments: onCreate caches the host, cast to HomeActivity, in a protected
 * field, and subclasses must implement onClick.
 */
package com.renvirel.provider.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvirel.provider.HomeActivity;

abstract public class HomeBaseFragment extends Fragment implements View.OnClickListener {

    protected HomeActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (HomeActivity) getActivity();
    }
}
