/*
 * Base for earning-screen fragments: onCreate caches the host, cast to EarningActivity, in a
 * protected field, and subclasses must implement onClick.
 */
package com.renvirel.provider.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvirel.provider.EarningActivity;

abstract public class EarningBaseFragment extends Fragment implements View.OnClickListener {
    protected EarningActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (EarningActivity) getActivity();
    }
}
