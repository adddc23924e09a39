/*
 * Lists the user's vehicles with a name, a model, an image and a radio button. The radio is
 * checked for the vehicle whose id matches the selected id in Preferences. Tapping the radio asks
 * the activity to select the vehicle, but only if it is approved and has an admin vehicle id;
 * otherwise the radio is unchecked and a toast explains why. Tapping anywhere else on the row
 * hands that vehicle to the activity's openAddVehicle.
 */
package com.renvirel.provider.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.renvirel.provider.R;
import com.renvirel.provider.VehicleDetailActivity;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.ImageLoader;
import com.renvirel.provider.utils.ImageRequest;
import com.renvirel.provider.utils.Preferences;
import com.renvirel.provider.models.datamodels.Vehicle;

import com.bumptech.glide.Glide;

import java.util.List;

public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleHolder> {

    private List<Vehicle> vehicles;

    private VehicleDetailActivity activity;

    public VehicleAdapter(VehicleDetailActivity activity, List<Vehicle> vehicles) {
        this.activity = activity;
        this.vehicles = vehicles;
    }

    @Override
    public void onBindViewHolder(final VehicleHolder holder, final int position) {
        holder.vehicleName.setText(vehicles.get(position).getVehicleName());
        holder.vehicleModel.setText(vehicles.get(position).getVehicleModel());
        // The checked state is worked out again on every bind from the stored selection. It does
        // not depend on the radio's earlier state, because the row may be recycled.
        holder.selectRadio.setChecked(TextUtils.equals(vehicles.get(position).getId(), Preferences.getInstance(activity).getSelectedVehicleId()));
        // The listeners are set on every bind and replace the ones from the row's earlier
        // position.
        holder.selectRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions are required. An approved vehicle with an empty admin vehicle id
                // is still refused.
                if (vehicles.get(position).getApproved() && !TextUtils.isEmpty(vehicles.get(position).getAdminVehicleId())) {
                    // The adapter only passes on the position. Storing the selection and
                    // refreshing the list are left to the activity.
                    activity.selectVehicle(position);
                } else {
                    // A click has already checked the radio button, so a refused selection
                    // unchecks it here.
                    holder.selectRadio.setChecked(false);
                    AppUtils.showToast(activity.getResources().getString(R.string.msg_vehicle_not_approved), activity);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the whole row passes that vehicle to the activity.
                activity.openAddVehicle(vehicles.get(position));
            }
        });
        // The image loads only when the vehicle has detail entries. It uses the first entry's
        // image path after the stored base URL. Otherwise a recycled row drops its earlier load and
        // shows the placeholder again.
        if (!vehicles.get(position).getVehicleDetail().isEmpty()) {
            ImageRequest<Drawable> request = ImageLoader.with(activity).load(Preferences.getInstance(activity).getImageBaseUrl() + vehicles.get(position).getVehicleDetail().get(0).getImageUrl());
            request.centerCrop();
            request.placeholder(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.placeholder, null));
            request.error(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.placeholder, null));
            request.into(holder.vehicleImage);
        } else {
            // Glide's clear cancels a pending request for this view, so an earlier load cannot
            // later replace the placeholder.
            Glide.with(activity).clear(holder.vehicleImage);
            holder.vehicleImage.setImageResource(R.drawable.placeholder);
        }
    }


    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    @Override
    public VehicleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle, parent, false);
        return new VehicleHolder(view);
    }

    protected class VehicleHolder extends RecyclerView.ViewHolder {

        ImageView vehicleImage;

        RadioButton selectRadio;

        CustomFontTextView vehicleModel, vehicleName;

        public VehicleHolder(View itemView) {
            super(itemView);
            vehicleImage = (ImageView) itemView.findViewById(R.id.ivVehicle);
            selectRadio = (RadioButton) itemView.findViewById(R.id.rbSelectVehicle);
            vehicleModel = (CustomFontTextView) itemView.findViewById(R.id.tvVehicleModel);
            vehicleName = (CustomFontTextView) itemView.findViewById(R.id.tvVehicleName);
        }
    }
}
