/*
 * Shows the provider's vehicles fetched from the server, lets the user choose the active one, and
 * opens the add or edit screen. The vehicles list is the same instance the adapter displays.
 * Fetches clear and refill it in place and then notify the adapter. The HOME_FRAGMENT flag from
 * the intent changes two things: back asks for logout confirmation while the list is empty, and a
 * successful fetch for an approved session jumps home. A return from the add screen with RESULT_OK
 * under request code 35 reloads the list.
 */
package com.renvirel.provider;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvirel.provider.adapter.VehicleAdapter;
import com.renvirel.provider.models.datamodels.Vehicle;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.models.responsemodels.VehicleDetailResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleDetailActivity extends BaseActivity {
    public static final String TAG = VehicleDetailActivity.class.getName();

    private RecyclerView vehicleRecyclerView;
    private FloatingActionButton addVehicleButton;
    private VehicleAdapter vehicleAdapter;
    /**
     * The adapter receives this exact list, so updates must mutate it rather than replace it.
     */
    private ArrayList<Vehicle> vehicles;
    /**
     * Stays false when the intent carries no extras.
     */
    private boolean fromHomeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_vehicle_detail));
        initViews();
        initListeners();
        readIntentExtras();
        // The list must exist before setupRecyclerView hands it to the adapter and before
        // fetchVehicles fills it.
        vehicles = new ArrayList<>();
        setupRecyclerView();
        fetchVehicles();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.floatingBtnAddVehicleDetail:
                // A null vehicle is passed as the BUNDLE extra when adding a new one.
                openAddVehicle(null);
                break;
        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void initViews() {
        vehicleRecyclerView = (RecyclerView) findViewById(R.id.rcvVehicleDetail);
        addVehicleButton = (FloatingActionButton) findViewById(R.id.floatingBtnAddVehicleDetail);
    }

    protected void initListeners() {
        addVehicleButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 35:
                // 35 is the request code used by openAddVehicle. Only RESULT_OK reloads from the
                // server, so a cancelled add leaves the list as it is.
                if (resultCode == RESULT_OK) {
                    fetchVehicles();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Opened from the home screen with no vehicles, back asks to log out instead of returning.
        if (fromHomeFragment && vehicles.isEmpty()) {
            showLogoutConfirmation();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            fromHomeFragment = getIntent().getExtras().getBoolean("HOME_FRAGMENT");
        }
    }

    private void fetchVehicles() {
        AppUtils.showProgressDialog(this, false);
        JSONObject json = new JSONObject();
        try {
            // The provider id and server token from the session identify the caller on this
            // request and on selectVehicle.
            json.put("provider_id", session.getProviderId());
            json.put("server_token", session.getServerToken());
        } catch (JSONException e) {
            Logger.logError("HOME_FRAGMENT", e);
        }
        Call<VehicleDetailResponse> call = ApiClient.getClient().create(ApiInterface.class).getVehicleDetail(ApiClient.toRequestBody(json));
        call.enqueue(new Callback<VehicleDetailResponse>() {
            @Override
            public void onResponse(Call<VehicleDetailResponse> call, Response<VehicleDetailResponse> response) {
                if (apiHelper.checkResponse(response)) {
                    AppUtils.hideProgressDialog();
                    if (response.body().isSuccess()) {
                        // On success the server's list replaces the local contents in place. If
                        // the screen was opened from home and the session is approved, goHome
                        // leaves this screen.
                        vehicles.clear();
                        vehicles.addAll(response.body().getVehicleList());
                        vehicleAdapter.notifyDataSetChanged();
                        if (fromHomeFragment && session.isApproved()) {
                            goHome();
                        }
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), VehicleDetailActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<VehicleDetailResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError(TAG, t);
            }
        });
    }

    private void setupRecyclerView() {
        vehicleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        vehicleAdapter = new VehicleAdapter(this, vehicles);
        vehicleRecyclerView.setAdapter(vehicleAdapter);
        vehicleRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    /**
     * position indexes vehicles. The server is told first, and local state changes only after it
     * reports success.
     */
    public void selectVehicle(int position) {
        AppUtils.showProgressDialog(VehicleDetailActivity.this, false);
        JSONObject json = new JSONObject();
        try {
            json.put("provider_id", session.getProviderId());
            json.put("server_token", session.getServerToken());
            json.put("vehicle_id", vehicles.get(position).getId());
        } catch (JSONException e) {
            Logger.logError("HOME_FRAGMENT", e);
        }
        Call<IsSuccessResponse> call = ApiClient.getClient().create(ApiInterface.class).selectVehicle(ApiClient.toRequestBody(json));
        call.enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (apiHelper.checkResponse(response)) {
                    AppUtils.hideProgressDialog();
                    if (response.body().isSuccess()) {
                        // All flags are cleared before one is set, so exactly one vehicle ends up
                        // selected. For example, selecting position 2 of three gives false, false,
                        // true. The chosen id is also stored in the session.
                        for (Vehicle vehicle : vehicles) {
                            vehicle.setSelected(false);
                        }
                        vehicles.get(position).setSelected(true);
                        session.setSelectedVehicleId(vehicles.get(position).getId());
                        vehicleAdapter.notifyDataSetChanged();
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), VehicleDetailActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError(TAG, t);
            }
        });
    }

    public void openAddVehicle(Vehicle vehicle) {
        // Passes the vehicle to edit, or null for a new one, along with the HOME_FRAGMENT flag.
        // Request code 35 routes the result back to onActivityResult.
        Intent intent = new Intent(this, AddVehicleActivity.class);
        intent.putExtra("BUNDLE", vehicle);
        intent.putExtra("HOME_FRAGMENT", fromHomeFragment);
        startActivityForResult(intent, 35);
    }
}
