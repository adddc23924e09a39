/*
 * Base for payment-screen fragments: onCreate caches the host, cast to PaymentActivity, in a
 * protected field, and subclasses must implement onClick.
 */
package com.renvirel.provider.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvirel.provider.PaymentActivity;

abstract public class PaymentBaseFragment extends Fragment implements View.OnClickListener {

    protected PaymentActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (PaymentActivity) getActivity();
    }
}
