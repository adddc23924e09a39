/*
 * Asks for one or two text inputs, with a title, message, button texts and input hints supplied by
 * the caller, and passes the result to the subclass. The left button calls onLeftAction. The right
 * button, or the Done action on the second input, calls onRightAction with both input views, so
 * the subclass reads and checks them itself. The dialog is not cancelable, so closing it is left
 * to those callbacks.
 */
package com.renvirel.provider.component;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvirel.provider.R;

public abstract class VerificationDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

    private CustomFontTextView titleText, messageText, leftButton, rightButton;
    private CustomFontEditTextView inputOne, inputTwo;
    private TextInputLayout inputLayoutOne,inputLayoutTwo;

    public VerificationDialog(Context context, String title, String message, String negativeButtonText, String positiveButtonText, String hintOne, String hintTwo, boolean showInputOne, int inputTypeOne, int inputTypeTwo) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_verification);

        messageText = (CustomFontTextView) findViewById(R.id.tvDialogAlertMessage);
        titleText = (CustomFontTextView) findViewById(R.id.tvDialogAlertTitle);
        leftButton = (CustomFontTextView) findViewById(R.id.btnDialogAlertLeft);
        rightButton = (CustomFontTextView) findViewById(R.id.btnDialogAlertRight);
        inputOne = (CustomFontEditTextView) findViewById(R.id.etDialogEditTextOne);
        inputTwo = (CustomFontEditTextView) findViewById(R.id.etDialogEditTextTwo);
        inputLayoutOne = (TextInputLayout) findViewById(R.id.dialogItlOne);
        inputLayoutTwo = (TextInputLayout) findViewById(R.id.dialogItlTwo);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        titleText.setText(title);
        messageText.setText(message);
        leftButton.setText(negativeButtonText);
        rightButton.setText(positiveButtonText);

        // The input types are applied as given, so the caller chooses the keyboard and masking for
        // each field, such as a password type.
        inputTwo.setInputType(inputTypeTwo);
        inputOne.setInputType(inputTypeOne);

        // Only the second field listens for editor actions, because it is the one whose Done key
        // submits.
        inputTwo.setOnEditorActionListener(this);

        inputLayoutOne.setHint(hintOne);
        inputLayoutTwo.setHint(hintTwo);
        // When showInputOne is false, the first field and its layout keep the visibility the
        // layout file gives them.
        if (showInputOne){
            inputOne.setVisibility(View.VISIBLE);
            inputLayoutOne.setVisibility(View.VISIBLE);
        }
        getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
        setCancelable(false);
    }

    public abstract void onLeftAction();

    /**
     * Both fields are passed even when the first one is not shown, so the subclass decides whether
     * to read it.
     */
    public abstract void onRightAction(CustomFontEditTextView inputOne, CustomFontEditTextView inputTwo);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDialogAlertLeft:
                onLeftAction();
                break;
            case R.id.btnDialogAlertRight:
                onRightAction(inputOne, inputTwo);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done on the second field is consumed. Any other action, or any other view, returns
        // false so the keyboard keeps its default behaviour.
        switch (v.getId()) {
            case R.id.etDialogEditTextTwo:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onRightAction(inputOne, inputTwo);
                    return true;
                }
        }
        return false;
    }
}
