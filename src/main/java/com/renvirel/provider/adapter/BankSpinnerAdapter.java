/*
 * Spinner adapter that lists bank accounts for WithdrawalActivity, showing each account's number.
 * The closed spinner and its drop-down both use the same row layout.
 */
package com.renvirel.provider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvirel.provider.R;
import com.renvirel.provider.WithdrawalActivity;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.models.datamodels.BankDetail;

import java.util.List;

/**
 * custom spinner adapter for bank account spinner
 */
public class BankSpinnerAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private List<BankDetail> bankDetails;

    /**
     * The textViewResourceId goes only to the superclass; createItemView inflates its own layout
     * instead.
     */
    public BankSpinnerAdapter(WithdrawalActivity context, int textViewResourceId, List<BankDetail> objects) {
        super(context, textViewResourceId, objects);
        this.bankDetails = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return this.createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.createItemView(position, convertView, parent);
    }

    /**
     * Inflates a new row on every call and does not reuse convertView; it writes the account
     * number into the view with id tvBankName.
     */
    public View createItemView(int position, View convertView, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.item_spinner_bank, parent, false);
        BankDetail bankDetail = bankDetails.get(position);
        CustomFontTextView name = (CustomFontTextView) view.findViewById(R.id.tvBankName);
        name.setText(bankDetail.getAccountNumber());
        return view;
    }
}
