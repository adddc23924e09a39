/*
 * Inflates the PayPal payment layout and adds no behaviour of its own. The click handler it
 * overrides is empty, and onActivityCreated only calls the PaymentBaseFragment implementation.
 */
package com.renvirel.provider.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;

/**
 * PayPal payment fragment support
 */
public class PayPalFragment extends PaymentBaseFragment {

    /**
     * Left empty, so clicks routed here have no effect.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pay_pal, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
