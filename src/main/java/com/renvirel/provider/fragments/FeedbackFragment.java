/*
 * Lets the provider rate and review either a user or a store from within CompleteOrderActivity.
 * onActivityCreated fills the header from whichever of the activity's userDetail, order or
 * storeDetail is set. It also wires both the submit button and the keyboard Done action to
 * validateAndSubmit. That method requires a non-zero rating, then submitFeedback posts to the
 * store endpoint when storeDetail is set and to the user endpoint otherwise. A successful response
 * shows the server message and returns with onBackPressed.
 */
package com.renvirel.provider.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renvirel.provider.CompleteOrderActivity;
import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontButton;
import com.renvirel.provider.component.CustomFontEditTextView;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.ImageLoader;
import com.renvirel.provider.utils.ImageRequest;
import com.renvirel.provider.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackFragment extends Fragment implements
        TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Host activity, cast in onCreate; supplies session, requestId, the rated user, order or
     * store, and apiHelper.
     */
    private CompleteOrderActivity activity;
    private RatingBar ratingBar;
    private ImageView ratedImage;
    private CustomFontTextView ratedName;
    private CustomFontEditTextView reviewInput;
    private CustomFontButton submitButton;

    /**
     * form validate then calls Api
     */
    private void validateAndSubmit() {
        // A RatingBar reports 0 when no star is chosen, so both submit paths stop here with a
        // toast until the provider rates.
        if (ratingBar.getRating() == 0) {
            AppUtils.showToast(getResources().getString(R.string.msg_plz_give_rating), activity);
        } else {
            submitFeedback();

        }
    }

    /**
     * calls Api
     */
    private void submitFeedback() {
        // Shown before the body is built; hidden in onFailure, and in onResponse once
        // checkResponse accepts the response.
        AppUtils.showProgressDialog(activity, false);
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", activity.session.getServerToken());
            jsonObject.put("provider_id", activity.session.getProviderId());
            jsonObject.put("request_id", activity.requestId);
            Call<IsSuccessResponse> call;
            // storeDetail alone decides the target: null sends the user keys to setFeedbackUser,
            // anything else sends the store keys to setFeedbackStore. The rating is sent as the
            // bar's float, for example 4.0.
            if (activity.storeDetail == null) {
                jsonObject.put("provider_rating_to_user", ratingBar.getRating());
                jsonObject.put("provider_review_to_user", reviewInput.getText().toString());
                call = api.setFeedbackUser(ApiClient.toRequestBody(jsonObject));
            } else {
                jsonObject.put("provider_rating_to_store", ratingBar.getRating());
                jsonObject.put("provider_review_to_store", reviewInput.getText().toString());
                call = api.setFeedbackStore(ApiClient.toRequestBody(jsonObject));
            }
            // the server token is kept out of the log
            JSONObject logParams = new JSONObject(jsonObject.toString());
            logParams.remove("server_token");
            Logger.log("FEED_BACK_PARAM", logParams.toString());
            call.enqueue(new Callback<IsSuccessResponse>() {

                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (activity.apiHelper.checkResponse(response)) {
                        AppUtils.hideProgressDialog();
                        // On success the screen is left with onBackPressed; on a server error it
                        // stays open so the provider can submit again.
                        if (response.body().isSuccess()) {
                            AppUtils.showToast(response.body().getMessage(),
                                    activity);
                            activity.onBackPressed();
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(),
                                    activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call,
                                      Throwable t) {
                    AppUtils.hideProgressDialog();
                    Logger.logError(FeedbackFragment.class.getName(), t);
                }
            });
        } catch (JSONException e) {
            Logger.logError(FeedbackFragment.class.getName(), e);
        }
    }

    /**
     * binds the image and name of the user or store being rated
     */
    private void bindRatedInfo() {
        // Only userDetail set selects the user-detail branch, and only order set selects the order
        // branch. Any other combination falls to the store branch, which reads storeDetail.
        if (activity.userDetail != null && activity.order == null && activity.storeDetail == null) {
            // Each branch builds the image URL as the session's base URL plus a relative path,
            // disables the animation and uses the placeholder both while loading and on error.
            ImageRequest<Drawable> request = ImageLoader.with(this).load(activity.session.getImageBaseUrl()
                    + activity.userDetail.getUserImage());
            request.dontAnimate();
            request.placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder, null));
            request.error(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder, null));
            request.into(ratedImage);
            // The label is first and last name joined by one space.
            ratedName.setText(activity.userDetail.getUserFirstName() + " " + activity.userDetail.getUserLastName());
        } else if (activity.order != null && activity.storeDetail == null && activity.userDetail == null) {
            ImageRequest<Drawable> request = ImageLoader.with(this).load(activity.session.getImageBaseUrl()
                    + activity.order.getUserImage());
            request.dontAnimate();
            request.placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder, null));
            request.error(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder, null));
            request.into(ratedImage);
            ratedName.setText(activity.order.getUserFirstName() + " " + activity.order.getUserLastName());
        } else {
            ImageRequest<Drawable> request = ImageLoader.with(this).load(activity.session.getImageBaseUrl()
                    + activity.storeDetail.getImageUrl());
            request.dontAnimate();
            request.placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder, null));
            request.error(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder, null));
            request.into(ratedImage);
            // A store shows its single name instead of a first and last name.
            ratedName.setText(activity.storeDetail.getName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //bind user or store data
        bindRatedInfo();

        // The button and the keyboard Done action both go through validateAndSubmit, so the rating
        // check applies to each.
        submitButton.setOnClickListener(this);
        reviewInput.setOnEditorActionListener(this);
        //changing state of the rating bar
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                FeedbackFragment.this.ratingBar.setRating(rating);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmitFeedback) {
            validateAndSubmit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (CompleteOrderActivity) getActivity();
        // The toolbar title is set in onCreate, before the view exists.
        activity.setToolbarTitle(getResources().getString(R.string.text_feedback));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBarFeedback);
        ratedImage = (ImageView) view.findViewById(R.id.ivProviderImageFeedback);
        ratedName = (CustomFontTextView) view.findViewById(R.id.tvProviderNameFeedback);
        reviewInput = (CustomFontEditTextView) view.findViewById(R.id.etFeedbackReview);
        submitButton = (CustomFontButton) view.findViewById(R.id.btnSubmitFeedback);
        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done on the review field submits and consumes the event; every other action returns
        // false so the default editor handling still runs.
        switch (v.getId()) {
            case R.id.etFeedbackReview:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndSubmit();
                    return true;
                }
        }

        return false;
    }
}
