/*
 * Presents a title and two choices, camera and gallery, in a full-width dialog with no title bar,
 * and passes a tap on either choice to the subclass through its two abstract callbacks. Both
 * constructors inflate the same layout and make the dialog itself the click listener for the two
 * labels. onClick then routes each tap by view id.
 */
package com.renvirel.provider.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.renvirel.provider.R;

public abstract class ChoosePictureDialog extends Dialog implements View.OnClickListener {

    private CustomFontTextView cameraText, galleryText, titleText;

    public ChoosePictureDialog(Context context, String title, String cameraTitle, String galleryTitle) {
        super(context);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_picture);

        titleText = (CustomFontTextView) findViewById(R.id.tvPhotoDialogTitle);
        titleText.setText(title);

        cameraText = (CustomFontTextView) findViewById(R.id.tvCamera);
        galleryText = (CustomFontTextView) findViewById(R.id.tvGallery);
        cameraText.setText(cameraTitle);
        galleryText.setText(galleryTitle);

        galleryText.setOnClickListener(this);
        cameraText.setOnClickListener(this);
        getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
    }

    /**
     * Does the same setup as the four-argument constructor, except that the camera and gallery
     * labels keep whatever text the layout gives them.
     */
    public ChoosePictureDialog(Context context,String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_picture);

        titleText = (CustomFontTextView) findViewById(R.id.tvPhotoDialogTitle);
        titleText.setText(title);

        cameraText = (CustomFontTextView) findViewById(R.id.tvCamera);
        galleryText = (CustomFontTextView) findViewById(R.id.tvGallery);

        galleryText.setOnClickListener(this);
        cameraText.setOnClickListener(this);
        getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
    }

    public abstract void onCameraClick();

    public abstract void onGalleryClick();

    @Override
    public void onClick(View v) {
        // Ids other than the two labels match no case and do nothing.
        switch (v.getId()) {
            case R.id.tvCamera:
                onCameraClick();
                break;
            case R.id.tvGallery:
                onGalleryClick();
                break;
        }
    }
}
