/*
 * Screen for adding a vehicle or editing an existing one, then managing that vehicle's documents
 * through the inherited document-upload machinery. onCreate builds the views, fills the year
 * spinner, and reads an optional parcelable vehicle from the intent. If one is present, the form
 * is filled and locked, and its documents are fetched. The toolbar right icon switches between
 * edit mode (check icon) and locked mode (edit icon). Tapping the check icon validates the form
 * and posts it to the update or add endpoint, depending on whether a vehicle is held. Storing the
 * vehicle returned by the first add gives getDocumentOwnerId the id it needs.
 */
package com.renvirel.provider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.renvirel.provider.component.CustomFontButton;
import com.renvirel.provider.component.CustomFontEditTextView;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.ImageFileHelper;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.models.datamodels.Vehicle;
import com.renvirel.provider.models.responsemodels.VehicleAddResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddVehicleActivity extends DocumentUploadActivity {

    public static final String TAG = AddVehicleActivity.class.getName();
    private CustomFontEditTextView vehicleNameEditText;
    private CustomFontEditTextView vehicleModelEditText;
    private CustomFontEditTextView vehiclePlateEditText;
    private Spinner yearSpinner;
    private CustomFontEditTextView vehicleColorEditText;
    /**
     * Passing years as strings, newest first; spinner positions index straight into this list,
     * which submitVehicle relies on when reading the selection.
     */
    private List<String> yearList = new ArrayList<>();

    private CustomFontButton documentSubmitButton;
    /**
     * Null while creating a new vehicle; once set, saves go to the update endpoint and its id owns
     * the documents.
     */
    private Vehicle vehicle;

    @Override
    protected void onBackClicked() {
        AppUtils.hideKeyboard(this);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK whether or not anything was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This button is only made visible by onDocumentsLoaded and simply closes the screen.
            case R.id.btnVehicleDocumentSubmit:
                onBackPressed();
                break;
            case R.id.ivToolbarRightIcon:
                // The color field's enabled state acts as the edit-mode flag for the whole form,
                // since setFieldsEnabled toggles every field together.
                if (!vehicleColorEditText.isEnabled()) {
                    setFieldsEnabled(true);
                    setRightIcon(R.drawable.ic_check_black_24dp, this);
                } else {
                    if (validateInputs()) {
                        submitVehicle();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_vehicle));
        initViews();
        setListeners();
        // The helper and the documents list must exist before populateVehicleData may call
        // fetchAllDocuments.
        cameraFileResolver = new ImageFileHelper(this);
        documents = new ArrayList<>();
        // Must run before populateVehicleData, whose year matching loops over yearList.
        setupYearSpinner();
        setupDocumentsList();
        populateVehicleData();
    }

    @Override
    protected String getDocumentOwnerId() {
        // Only valid once vehicle is set, from the intent or after a successful first add;
        // fetchAllDocuments is only called in those cases.
        return vehicle.getId();
    }

    @Override
    protected int getDocumentType() {
        return 9;
    }

    @Override
    protected String getDocumentServerToken() {
        return "";
    }

    @Override
    protected void onDocumentsLoaded() {
        // The document and mandatory tags appear only when there are documents, but the submit
        // button is shown either way.
        if (!documents.isEmpty()) {
            findViewById(R.id.tagDocument).setVisibility(View.VISIBLE);
            findViewById(R.id.tagMandatory).setVisibility(View.VISIBLE);
        }
        documentSubmitButton.setVisibility(View.VISIBLE);
    }

    protected void setListeners() {
        documentSubmitButton.setOnClickListener(this);
    }

    private void setFieldsEnabled(boolean isEnabled) {
        vehicleNameEditText.setEnabled(isEnabled);
        vehicleModelEditText.setEnabled(isEnabled);
        vehiclePlateEditText.setEnabled(isEnabled);
        vehicleColorEditText.setEnabled(isEnabled);
        yearSpinner.setEnabled(isEnabled);
        // Focus in touch mode is toggled as well, so that locked fields do not take focus when
        // touched.
        vehicleNameEditText.setFocusableInTouchMode(isEnabled);
        vehicleModelEditText.setFocusableInTouchMode(isEnabled);
        vehiclePlateEditText.setFocusableInTouchMode(isEnabled);
        vehicleColorEditText.setFocusableInTouchMode(isEnabled);

    }

    private void submitVehicle() {
        AppUtils.showProgressDialog(this, false);
        // Local object shadows the field. It is a fresh request built from the form, taking only
        // the id and upload flag from the held vehicle.
        Vehicle vehicle = new Vehicle();
        if(this.vehicle != null){
            vehicle.setVehicleId(this.vehicle.getId());
            vehicle.setIsDocumentUploaded(this.vehicle.isIsDocumentUploaded());
        }
        vehicle.setProviderId(session.getProviderId());
        vehicle.setServerToken(session.getServerToken());
        vehicle.setVehicleName(vehicleNameEditText.getText().toString());
        vehicle.setVehicleModel(vehicleModelEditText.getText().toString());
        vehicle.setVehiclePlateNo(vehiclePlateEditText.getText().toString());
        vehicle.setVehicleColor(vehicleColorEditText.getText().toString());
        // Position maps directly into yearList, so position 0 sends the current year.
        vehicle.setVehiclePassingYear(yearList.get(yearSpinner.getSelectedItemPosition()));
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // A held vehicle means it already exists on the server, so the update call is used;
        // otherwise add.
        Call<VehicleAddResponse> call = this.vehicle!=null ? apiInterface.updateVehicle(ApiClient.toRequestBody(vehicle)): apiInterface.addVehicle(ApiClient.toRequestBody(vehicle));
        call.enqueue(new Callback<VehicleAddResponse>() {
            @Override
            public void onResponse(Call<VehicleAddResponse> call, Response<VehicleAddResponse> response) {
                if (apiHelper.checkResponse(response)) {
                    AppUtils.hideProgressDialog();
                    if (response.body().isSuccess()) {
                        // Only the first successful add stores the returned vehicle and loads its
                        // documents; later saves go through update and keep the held vehicle.
                        if(AddVehicleActivity.this.vehicle == null) {
                            AddVehicleActivity.this.vehicle = response.body().getVehicle();
                            fetchAllDocuments();
                        }
                        // After any successful save the form is locked again, and the edit icon
                        // lets the user reopen it.
                        setRightIcon(R.drawable.ic_edit_white_20dp, AddVehicleActivity.this);
                        setFieldsEnabled(false);
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), AddVehicleActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<VehicleAddResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError(TAG, t);
            }
        });
    }

    protected void initViews() {
        vehicleNameEditText = findViewById(R.id.etVehicleName);
        vehicleModelEditText = findViewById(R.id.etVehicleModel);
        vehiclePlateEditText = findViewById(R.id.etVehiclePlatNumber);
        vehicleColorEditText = findViewById(R.id.etVehicleColorName);
        yearSpinner = findViewById(R.id.spinnerYear);
        documentsRecyclerView = findViewById(R.id.rcvVehicleDocument);
        documentSubmitButton = findViewById(R.id.btnVehicleDocumentSubmit);
        // Kept hidden until onDocumentsLoaded reveals it.
        documentSubmitButton.setVisibility(View.GONE);
    }

    private void populateVehicleData() {
        // Any extras at all enter this branch. If no vehicle is found under "BUNDLE", the form
        // stays editable with the check icon, acting as a new-vehicle form.
        if(getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            vehicle = bundle.getParcelable("BUNDLE");
            setFieldsEnabled(true);
            setRightIcon(R.drawable.ic_check_black_24dp, this);
            if (vehicle != null) {
                vehicleNameEditText.setText(vehicle.getVehicleName());
                vehicleModelEditText.setText(vehicle.getVehicleModel());
                vehiclePlateEditText.setText(vehicle.getVehiclePlateNo());

                // Compares year strings. If the saved year is older than the twenty listed years,
                // nothing matches and the spinner keeps its default position.
                for(int i = 0; i< yearList.size(); i++){
                    if (TextUtils.equals(yearList.get(i),String.valueOf(vehicle.getVehiclePassingYear()))){
                        yearSpinner.setSelection(i);
                    }
                }
                vehicleColorEditText.setText(vehicle.getVehicleColor());
                fetchAllDocuments();
                // Filled-in existing vehicles start locked; the user taps edit to change them.
                setRightIcon(R.drawable.ic_edit_white_20dp, this);
                setFieldsEnabled(false);
            }
        }
    }

    private void setupYearSpinner(){
        Calendar today = Calendar.getInstance();
        // Twenty entries counting back from the current year: for current year Y the list is Y,
        // Y-1, …, Y-19.
        for(int i = 0; i< 20; i++){
            yearList.add(String.valueOf(today.get(Calendar.YEAR) - i));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, yearList);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(dataAdapter);
    }

    protected boolean validateInputs() {
        String errorMsg = null;
        EditText editTextFieldToValidate = null;

        // Checks name, model, plate, then color; the first empty or whitespace-only field gets the
        // error, and later fields are not marked.
        if(TextUtils.isEmpty(vehicleNameEditText.getText().toString().trim())) {
            errorMsg = getResources().getString(R.string.msg_plz_enter_data);
            editTextFieldToValidate = vehicleNameEditText;
        } else if(TextUtils.isEmpty(vehicleModelEditText.getText().toString().trim())) {
            errorMsg = getResources().getString(R.string.msg_plz_enter_data);
            editTextFieldToValidate = vehicleModelEditText;
        } else if(TextUtils.isEmpty(vehiclePlateEditText.getText().toString().trim())) {
            errorMsg = getResources().getString(R.string.msg_plz_enter_data);
            editTextFieldToValidate = vehiclePlateEditText;
        } else if(TextUtils.isEmpty(vehicleColorEditText.getText().toString().trim())) {
            errorMsg = getResources().getString(R.string.msg_plz_enter_data);
            editTextFieldToValidate = vehicleColorEditText;
        }

        if(errorMsg != null) {
            editTextFieldToValidate.setError(errorMsg);
        }

        // True only when no field was found empty, since errorMsg stays null in that case.
        return TextUtils.isEmpty(errorMsg);
    }

}
