/*
 * Lets the provider view, add, delete and choose a default payment card through the server, using
 * a dialog form whose card details are tokenized by Stripe before upload. onActivityCreated fills
 * cards from the server, and CardAdapter shows that same list, so every change edits the list in
 * place and then notifies the adapter. Adding a card runs through the add button,
 * showAddCardDialog, validateCardInput and submitCard, and ends in addCreditCard once Stripe
 * returns a token. defaultCard is recomputed after each load, add, delete or selection, and
 * proceedWithDefaultCard hands it to the activity. Each server call shows a progress dialog and
 * sends the session's server token and provider id.
 */
package com.renvirel.provider.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.renvirel.provider.R;
import com.renvirel.provider.adapter.CardAdapter;
import com.renvirel.provider.component.CustomAlertDialog;
import com.renvirel.provider.component.CustomFontEditTextView;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.models.datamodels.Card;
import com.renvirel.provider.models.responsemodels.CardsResponse;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardsFragment extends PaymentBaseFragment
{
    /**
     * Tag passed to Logger for every error this fragment logs.
     */
    public static final String TAG = CreditCardsFragment.class.getName ();
    /**
     * Backing list for the card rows. The CardAdapter built in setupAdapter holds this same
     * object, so the fragment changes it in place (clear, add, remove) and notifies the adapter
     * instead of replacing it.
     */
    public ArrayList<Card> cards;
    private RecyclerView cardsRecycler;
    /**
     * Inputs of the add-card dialog. They are rebound to the views of each new dialog in
     * showAddCardDialog and stay null until the first dialog is shown.
     */
    private CustomFontEditTextView cardNumberField, cvvField,
            monthField, yearField;
    private CustomFontTextView addCardButton;
    /**
     * First card in cards whose default flag is set, or null when no card is flagged; recomputed
     * by updateDefaultCard after each change to the list.
     */
    private Card defaultCard;
    private CardAdapter cardsAdapter;
    /**
     * Brand name last derived from the number field while typing. It is sent with the new card
     * once Stripe returns a token.
     */
    private String detectedCardType;
    /**
     * Current add-card dialog, null until the add button is first tapped.
     */
    private Dialog addCardDialog;

    @Nullable @Override public View onCreateView (LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate (R.layout.fragment_stripe, container,
                false);
        // Only the recycler and the add button are bound here; the dialog fields are bound later,
        // when a dialog is built.
        cardsRecycler = (RecyclerView) view.findViewById (R.id.rcvStripCards);
        addCardButton = (CustomFontTextView) view.findViewById (R.id.tvAddCard);
        return view;
    }

    @Override public void onActivityCreated (@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated (savedInstanceState);
        // The list is created before loadCards, so the reply callback and setupAdapter always find
        // a non-null list. A recreated view starts again from an empty list.
        cards = new ArrayList<> ();
        // The fragment handles the click itself, and onClick routes tvAddCard to
        // showAddCardDialog.
        addCardButton.setOnClickListener(this);
        loadCards ();
    }

    /**
     * Maps the leading digits of a card number to a brand name by testing Stripe's prefix tables
     * in a fixed order and returning the first match. Empty input, or text that matches no table,
     * yields "Unknown". The text is tested as typed, dashes included, because the number field
     * watcher passes it straight in.
     */
    private String detectCardType (String cardNo)
    {
        String cardType = "Unknown";
        if (!AppUtils.isEmpty (cardNo))
        {
            if (AppUtils.hasAnyPrefix (cardNo, com.stripe.android.model.Card.PREFIXES_AMERICAN_EXPRESS))
            {
                cardType = "American Express";
            } else if (AppUtils.hasAnyPrefix (cardNo, com.stripe.android.model.Card.PREFIXES_DISCOVER))
            {
                cardType = "Discover";
            } else if (AppUtils.hasAnyPrefix (cardNo, com.stripe.android.model.Card.PREFIXES_JCB))
            {
                cardType = "JCB";
            } else if (AppUtils.hasAnyPrefix (cardNo, com.stripe.android.model.Card.PREFIXES_DINERS_CLUB))
            {
                cardType = "Diners Club";
            } else if (AppUtils.hasAnyPrefix (cardNo, com.stripe.android.model.Card.PREFIXES_VISA))
            {
                cardType = "Visa";
            } else if (AppUtils.hasAnyPrefix (cardNo, com.stripe.android.model.Card.PREFIXES_MASTERCARD))
            {
                cardType = "MasterCard";
            }
        }

        return cardType;
    }

    /**
     * Registers a Stripe-tokenized card with the server. On a successful reply the returned card
     * is appended to cards, the list and defaultCard are refreshed, and the add dialog is closed.
     * An unsuccessful reply shows the server's error code as a toast and leaves the dialog open so
     * the input can be corrected.
     */
    private void addCreditCard (String paymentToken, String cardLast4,
            String cardType, String paymentId)
    {
        AppUtils.showProgressDialog (activity, false);
        JSONObject jsonObject = new JSONObject ();
        try
        {
            jsonObject.put ("server_token",
                    activity.session.getServerToken ());
            jsonObject.put ("user_id",
                    activity.session.getProviderId ());
            jsonObject.put ("payment_token", paymentToken);

            jsonObject.put ("last_four", cardLast4);
            jsonObject.put ("card_type", cardType);

            jsonObject.put ("payment_id", paymentId);

            // The value 8 is sent as "type" in every request this fragment makes.
            jsonObject.put ("type", 8);
        } catch (JSONException e)
        {
            // A JSONException is only logged; the request below is still sent with the fields
            // added so far.
            Logger.logError (TAG, e);
        }

        ApiClient.getClient ()
                .create(ApiInterface.class)
                .getAddCreditCard (ApiClient.toRequestBody(jsonObject))
                .enqueue(new Callback<CardsResponse> ()
                {
                    @Override public void onResponse(
                            Call<CardsResponse> call,
                            Response<CardsResponse> response)
                    {
                        // A reply is acted on only when apiHelper.checkResponse accepts it, and
                        // the progress dialog is hidden inside that branch.
                        if (activity.apiHelper.checkResponse(response))
                        {
                            AppUtils.hideProgressDialog ();
                            if (response.body ().isSuccess ())
                            {
                                cards.add (response.body ().getCard ());
                                setupAdapter ();
                                updateDefaultCard ();
                                dismissAddCardDialog ();
                            } else
                            {
                                AppUtils.showErrorToast (response.body ()
                                        .getErrorCode (), activity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CardsResponse> call,
                            Throwable t)
                    {
                        AppUtils.hideProgressDialog ();
                        Logger.logError (TAG, t);
                    }
                });
    }

    /**
     * Deletes the card at index on the server after confirmDeleteCard. The callback reads and
     * removes by this index, so index must still point at the same card in cards when the reply
     * arrives.
     */
    private void deleteCard (final int index)
    {
        AppUtils.showProgressDialog (activity, false);
        JSONObject jsonObject = new JSONObject ();
        try
        {
            jsonObject.put ("server_token",
                    activity.session.getServerToken ());
            jsonObject.put ("user_id",
                    activity.session.getProviderId ());
            jsonObject.put ("card_id", cards.get (index).getId ());
            jsonObject.put ("type", 8);
        } catch (JSONException e)
        {
            Logger.logError (TAG, e);
        }

        ApiClient.getClient ()
                .create(ApiInterface.class)
                .deleteCreditCard (ApiClient.toRequestBody(jsonObject))
                .enqueue(new Callback<IsSuccessResponse> ()
                {
                    @Override public void onResponse(
                            Call<IsSuccessResponse> call,
                            Response<IsSuccessResponse> response)
                    {
                        if (activity.apiHelper.checkResponse(response))
                        {
                            AppUtils.hideProgressDialog ();
                            if (response.body ().isSuccess ())
                            {
                                // Removing the default card leaves no default. When cards remain,
                                // the first one is made default through selectCard, which
                                // recomputes defaultCard itself: deleting A from [A (default), B]
                                // leaves [B] and sends B's id. With no cards left,
                                // updateDefaultCard sets defaultCard to null.
                                if (cards.get (index).isIsDefault ())
                                {
                                    cards.remove (index);
                                    if (!cards.isEmpty ())
                                    {
                                        selectCard (0);
                                    } else
                                    {
                                        updateDefaultCard ();
                                    }
                                } else
                                {
                                    // Deleting a non-default card does not change which card is
                                    // default, but defaultCard is still recomputed from the
                                    // shortened list.
                                    cards.remove (index);
                                    updateDefaultCard ();
                                }
                                // One notify covers both branches because the adapter reads the
                                // same cards list.
                                cardsAdapter.notifyDataSetChanged ();
                            } else
                            {
                                AppUtils.showErrorToast (response.body ()
                                        .getErrorCode (), activity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<IsSuccessResponse> call,
                            Throwable t)
                    {
                        AppUtils.hideProgressDialog ();
                        Logger.logError (TAG, t);
                    }
                });
    }

    /**
     * Closes the add dialog if it exists and is showing; otherwise does nothing.
     */
    private void dismissAddCardDialog ()
    {
        if (addCardDialog != null && addCardDialog.isShowing ())
        {
            addCardDialog.dismiss ();
        }
    }

    /**
     * Fetches all saved cards and replaces the contents of cards with them, then recomputes
     * defaultCard and creates or refreshes the adapter.
     */
    private void loadCards ()
    {
        AppUtils.showProgressDialog (activity, false);
        JSONObject jsonObject = new JSONObject ();
        try
        {
            jsonObject.put ("server_token", activity.session.getServerToken ());
            jsonObject.put ("user_id", activity.session.getProviderId ());
            jsonObject.put ("type", 8);
        } catch (JSONException e)
        {
            Logger.logError(TAG, e);
        }

        ApiClient.getClient ()
                .create(ApiInterface.class)
                .getAllCreditCards (ApiClient.toRequestBody(jsonObject))
                .enqueue(new Callback<CardsResponse> ()
                {
                    @Override public void onResponse(
                            Call<CardsResponse> call,
                            Response<CardsResponse> response)
                    {
                        if (activity.apiHelper.checkResponse(response))
                        {
                            AppUtils.hideProgressDialog ();
                            if (response.body ().isSuccess ())
                            {
                                // Calling clear and then addAll keeps the list object the adapter
                                // already holds.
                                cards.clear ();
                                cards.addAll (response.body ().getCards ());
                                updateDefaultCard ();
                                setupAdapter ();
                            } else
                            {
                                AppUtils.showErrorToast (response.body ()
                                        .getErrorCode (), activity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CardsResponse> call,
                            Throwable t)
                    {
                        AppUtils.hideProgressDialog ();
                        Logger.logError(TAG, t);
                    }
                });
    }

    /**
     * Builds a Stripe card from the four dialog fields and, if Stripe's checks pass, requests a
     * token with the selected gateway's key; the token then goes to addCreditCard. Month and year
     * go through Integer.parseInt, and the only caller runs this after validateCardInput has
     * confirmed that every field is filled.
     */
    private void submitCard() {

        AppUtils.showProgressDialog(activity, false);

        com.stripe.android.model.Card card =  new com.stripe.android.model.Card(cardNumberField.getText().toString(), Integer.parseInt(monthField.getText().toString())
                , Integer.parseInt(yearField.getText().toString()), cvvField.getText().toString());

        if (card.validateCard()) {
            // The selected gateway's payment key id is the key Stripe tokenizes against.
            String key = activity.selectedGateway.getPaymentKeyId();
            Logger.log("STRIPE_KEY", key);

            // createToken reports back asynchronously. onSuccess hands over to addCreditCard,
            // which shows the progress dialog again and hides it when its own reply arrives.
            new com.stripe.android.Stripe().createToken(card, key, new com.stripe.android.TokenCallback() {
                @Override
                public void onSuccess(com.stripe.android.model.Token token) {
                    // The token's getId() value goes out as the payment token and getCard().getLast4() as the last
                    // four digits, together with the type detected while typing.
                    addCreditCard(token.getId(), token.getCard().getLast4(), detectedCardType, activity
                            .selectedGateway.getId());
                }
                @Override
                public void onError(@NonNull Exception error) {
                    // Stripe's error message is shown as is, and the dialog stays open for another
                    // attempt.
                    AppUtils.showToast(error.getMessage(), activity);
                    AppUtils.hideProgressDialog();
                }

            });
        } else {

            // When validateCard() is false, the first of validateNumber(), validateExpiryDate() and
            // validateCVC() that fails picks the message. If all three pass, the generic invalid-card message is shown.
            int text;

            if (!card.validateNumber()) {
                text = R.string.msg_number_invalid;
            } else if (!card.validateExpiryDate()) {
                text = R.string.msg_invalid_month_or_year;
            } else if (!card.validateCVC()) {
                text = R.string.msg_cvc_invalid;
            } else {
                text = R.string.msg_card_invalid;
            }

            AppUtils.showToast(getString(text), activity);
            AppUtils.hideProgressDialog();
        }
    }

    /**
     * The layout manager, adapter and divider are created on the first call only, and later calls
     * just notify, so dividers are not stacked. The adapter receives this fragment and the shared
     * cards list.
     */
    private void setupAdapter ()
    {
        if (cardsAdapter != null)
        {
            cardsAdapter.notifyDataSetChanged ();
        } else
        {
            cardsRecycler.setLayoutManager (new LinearLayoutManager (activity));
            cardsAdapter = new CardAdapter (this, cards);
            cardsRecycler.setAdapter (cardsAdapter);
            cardsRecycler.addItemDecoration (new DividerItemDecoration (activity,
                    DividerItemDecoration.VERTICAL));
        }
    }

    /**
     * Checks the dialog fields in a fixed order (number, year, month, CVV, then a month above 12)
     * and stops at the first problem, focusing that field and showing its message. Returns true
     * only when no problem was found; for example, an empty year and an empty CVV report only the
     * year.
     */
    private boolean validateCardInput ()
    {
        String month = monthField.getText ().toString ();
        String errorMessage = null;
        EditText requiredField = null;

        if (cardNumberField.getText ().toString ().isEmpty ())
        {
            errorMessage = getString (R.string.msg_enter_card_number);
            requiredField = cardNumberField;
        } else if (yearField.getText ().toString ().isEmpty ())
        {
            errorMessage = getString (R.string.msg_enter_year);
            requiredField = yearField;
        } else if (month.isEmpty ())
        {
            errorMessage = getString (R.string.msg_enter_month);
            requiredField = monthField;
        } else if (cvvField.getText ().toString ().isEmpty ())
        {
            errorMessage = getString (R.string.msg_enter_cvv);
            requiredField = cvvField;
        } else if (Integer.valueOf (month) > 12)
        {
            errorMessage = getString (R.string.msg_enter_valid_month);
            requiredField = monthField;
        }

        if (errorMessage != null)
        {
            requiredField.requestFocus ();
            AppUtils.showToast (errorMessage, activity);
        }

        return errorMessage == null;
    }

    /**
     * Builds a fresh dialog on each tap unless one is already showing, so the field references and
     * text watchers always belong to the visible dialog.
     */
    private void showAddCardDialog ()
    {
        if (addCardDialog != null && addCardDialog.isShowing ())
         return;

        addCardDialog = new Dialog (activity);
        addCardDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        addCardDialog.setContentView (R.layout.dialog_add_credit_card);

        addCardDialog.findViewById (R.id.btnDialogAlertRight)
                .setOnClickListener (new View.OnClickListener ()
                {
                    @Override public void onClick (View view)
                    {
                        // The parsing in submitCard is reached only after validateCardInput
                        // passes.
                        if (validateCardInput ()) submitCard();
                    }
                });

        addCardDialog.findViewById (R.id.btnDialogAlertLeft)
                .setOnClickListener (new View.OnClickListener ()
                {
                    @Override public void onClick (View view)
                    {
                        addCardDialog.dismiss ();
                    }
                });

        cardNumberField = (CustomFontEditTextView) addCardDialog.findViewById (R.id.etCreditCardNumber);
        cvvField = (CustomFontEditTextView) addCardDialog.findViewById (R.id.etCvv);
        yearField = (CustomFontEditTextView) addCardDialog.findViewById (R.id.etYear);
        monthField = (CustomFontEditTextView) addCardDialog.findViewById (R.id.etMonth);
        // Watchers are attached after all four fields are bound, because they read these fields
        // and move focus between them.
        addTextWatchers ();

        Window window = addCardDialog.getWindow ();
        WindowManager.LayoutParams layoutParams = window.getAttributes ();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes (layoutParams);

        // Back presses and outside taps do not close the dialog; it closes through the left button
        // or after a card is added.
        addCardDialog.setCancelable (false);
        addCardDialog.show ();

    }

    // Card number typed as groups of four digits separated by dashes
    private static final Pattern CARD_NUMBER_PATTERN = Pattern.compile (
            "([0-9]{0,4})|" +
                    "([0-9]{4}-)+|" +
                    "([0-9]{4}-[0-9]{0,4})+");

    /**
     * Adds the watchers that move focus from number to month to year to CVV, and that keep the
     * card number grouped as four digits followed by a dash.
     */
    private void addTextWatchers ()
    {
        cardNumberField.addTextChangedListener (new TextWatcher ()
        {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count,
                    int after)
            {

            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before,
                    int count)
            {

                // The brand is re-detected on every change, so detectedCardType follows the
                // current number text.
                detectedCardType = detectCardType (s.toString ());
                // Nineteen characters is a full 16-digit number in four dash-separated groups,
                // such as 1234-5678-9012-3456, so focus moves on to the month.
                if (cardNumberField.getText ().toString ().length () == 19)
                {
                    monthField.requestFocus ();
                }
            }

            @Override public void afterTextChanged (Editable s)
            {
                // Text that does not fit CARD_NUMBER_PATTERN, such as 12345 typed without a dash,
                // is rebuilt from its digits alone, so 12345 becomes 1234-5. Text that already
                // fits, such as 1234 or 1234-56, is left as typed.
                if (s.length () > 0 && !CARD_NUMBER_PATTERN.matcher (s)
                        .matches ())
                {
                    String input = stripNonDigits (s.toString ());
                    String formatted = formatWithDashes (input);
                    // The listener is removed while the field is rewritten so that setText does
                    // not call this watcher again; the cursor is then placed at the end of the new
                    // text.
                    cardNumberField.removeTextChangedListener (this);
                    cardNumberField.setText (formatted);
                    cardNumberField.setSelection (formatted.length ());
                    cardNumberField.addTextChangedListener (this);
                }
            }

            // Appends a dash after every fourth digit, including the last group, so 12345678
            // becomes 1234-5678- and 123 stays 123.
            private String formatWithDashes (CharSequence input)
            {
                String output = "";
                int dashIndex = 0;
                for (int i = 0; i < input.length (); i++)
                {
                    output += input.charAt (i);
                    dashIndex++;
                    if (dashIndex == 4)
                    {
                        output += "-";
                        dashIndex = 0;
                    }
                }

                return output;
            }

            // Keeps only the digits 0 to 9.
            private String stripNonDigits (CharSequence input)
            {
                return input.toString ().replaceAll ("[^0-9]", "");
            }
        });

        yearField.addTextChangedListener (new TextWatcher ()
        {
            @Override public void onTextChanged (CharSequence arg0, int arg1,
                    int arg2, int arg3)
            {
                // Once two year digits are entered, focus moves to the CVV field.
                if (yearField.getText ().toString ().length () == 2)
                {
                    cvvField.requestFocus ();
                }
            }

            @Override
            public void beforeTextChanged (CharSequence arg0, int arg1,
                    int arg2, int arg3)
            {
            }

            @Override public void afterTextChanged (Editable arg0)
            {
            }
        });

        monthField.addTextChangedListener (new TextWatcher ()
        {
            @Override public void onTextChanged (CharSequence arg0, int arg1,
                    int arg2, int arg3)
            {
                // Once two month digits are entered, focus moves to the year field.
                if (monthField.getText ().toString ().length () == 2)
                {
                    yearField.requestFocus ();
                }
            }

            @Override
            public void beforeTextChanged (CharSequence arg0, int arg1,
                    int arg2, int arg3)
            {
            }

            @Override public void afterTextChanged (Editable arg0)
            {
            }
        });
    }

    /**
     * Sets defaultCard to the first flagged card, or to null when no card is flagged or the list
     * is empty.
     */
    private void updateDefaultCard ()
    {
        defaultCard = null;
        for (Card card : cards)
        {
            if (card.isIsDefault ())
            {
                defaultCard = card;
                break;
            }
        }
    }

    /**
     * Only the add-card button is handled; clicks from any other view are ignored.
     */
    @Override public void onClick (View view)
    {
        switch (view.getId ())
        {
            case R.id.tvAddCard:
                showAddCardDialog ();
                break;
        }
    }

    /**
     * Asks for confirmation. The right button closes the prompt and deletes the card at position;
     * the left button only closes it.
     */
    public void confirmDeleteCard (final int position)
    {
        new CustomAlertDialog (activity, activity.getResources ()
                .getString (R.string.text_delete_card), activity.getResources ()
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
                dismiss ();
                deleteCard (position);
            }
        }.show ();
    }

    /**
     * Makes the card at index the default on the server. On success every local flag is cleared
     * and the chosen card takes the flag from the reply, so at most one card is flagged locally;
     * defaultCard and the list are then refreshed.
     */
    public void selectCard (final int index)
    {
        AppUtils.showProgressDialog (activity, false);
        JSONObject jsonObject = new JSONObject ();
        try
        {
            jsonObject.put ("server_token", activity.session.getServerToken ());
            jsonObject.put ("user_id", activity.session.getProviderId ());
            jsonObject.put ("type", 8);
            jsonObject.put ("card_id", cards.get (index).getId ());
        } catch (JSONException e)
        {
            Logger.logError(TAG, e);
        }

        ApiClient.getClient ()
                .create(ApiInterface.class)
                .selectCreditCard (ApiClient.toRequestBody(jsonObject))
                .enqueue(new Callback<CardsResponse> ()
                {
                    @Override public void onResponse(
                            Call<CardsResponse> call,
                            Response<CardsResponse> response)
                    {
                        if (activity.apiHelper.checkResponse(response))
                        {
                            AppUtils.hideProgressDialog ();
                            if (response.body ().isSuccess ())
                            {
                                for (Card card : cards)
                                {
                                    card.setIsDefault (false);
                                }

                                cards.get (index)
                                        .setIsDefault (response.body ()
                                                .getCard ()
                                                .isIsDefault ());
                                updateDefaultCard ();
                                cardsAdapter.notifyDataSetChanged ();
                            } else
                            {
                                AppUtils.showErrorToast (response.body ()
                                        .getErrorCode (), activity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CardsResponse> call,
                            Throwable t)
                    {
                        AppUtils.hideProgressDialog ();
                        Logger.logError(TAG, t);
                    }
                });
    }

    /**
     * Starts a wallet top-up through the activity with the default card's id and the selected
     * gateway's id. Without a default card it only shows a toast asking the user to add a card
     * first.
     */
    public void proceedWithDefaultCard ()
    {
        if (defaultCard != null)
        {
            activity.addWalletAmount (defaultCard.getId (),
                    activity.selectedGateway.getId ());
        } else
        {
            AppUtils.showToast (activity.getResources ()
                    .getString (R.string.msg_plz_add_card_first), activity);
        }
    }
}
