/*
 * Non-cancelable two-button alert whose title, message and button labels come from constructor
 * strings. Taps on either button are told apart by view id and routed to the subclass's
 * onLeftClick or onRightClick. The views are public fields, so callers can restyle them after
 * construction.
 */
package com.renvirel.provider.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvirel.provider.R;

public abstract class CustomAlertDialog extends Dialog implements
		View.OnClickListener {
	public CustomFontTextView btnLeft, btnRight, tvDescription, tvTitle;

	public CustomAlertDialog(Context context, String title, String description,
			String button_left, String button_right) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom_alert);

		this.tvDescription = (CustomFontTextView) findViewById(R.id.tvDialogAlertMessage);
		this.tvTitle = (CustomFontTextView) findViewById(R.id.tvDialogAlertTitle);
		this.btnLeft = (CustomFontTextView) findViewById(R.id.btnDialogAlertLeft);
		this.btnRight = (CustomFontTextView) findViewById(R.id.btnDialogAlertRight);

		// The dialog itself listens to both buttons, which is why onClick has to switch on the
		// view id.
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		// set title
		tvTitle.setText(title);

		// set message
		tvDescription.setText(description);

		// set button text
		btnLeft.setText(button_left);
		btnRight.setText(button_right);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// With canceling off, the back key and touches outside do not close the dialog, so the
		// user has to pick one of the two buttons.
		setCancelable(false);

	}

	@Override
	public void onClick(View v) {

		// Clicks from any view other than the two buttons fall through with no action.
		switch (v.getId()) {
		case R.id.btnDialogAlertLeft:
			onLeftClick();
			break;

		case R.id.btnDialogAlertRight:
			onRightClick();
			break;
		}

	}

	public abstract void onLeftClick();

	public abstract void onRightClick();
}
