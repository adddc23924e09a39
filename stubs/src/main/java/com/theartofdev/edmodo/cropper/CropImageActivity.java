// Stand-in for Android-Image-Cropper's CropImageActivity: loads the picked image, crops it to the window on "Crop" and returns the cropped file's Uri, or an error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // The image is decoded at full size and as stored, while the library's activity
            // samples large images down and turns them by their EXIF orientation.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            finishWithError(e);
            return;
        }
        if (bitmap == null) {
            finishWithError(new IOException("Not an image: " + source));
            return;
        }

        cropImageView = new CropImageView(this);
        cropImageView.setImageBitmap(bitmap);
        CropImageView.Guidelines guidelines =
                (CropImageView.Guidelines) getIntent().getSerializableExtra(CropImage.EXTRA_GUIDELINES);
        if (guidelines != null) {
            cropImageView.setGuidelines(guidelines);
        }
        // Crop is the only action here; the library's activity also offers rotating and flipping
        // from its menu.
        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropAndFinish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(cropButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /** Writes the cropped image to a JPEG file in the cache and returns its Uri. */
    private void cropAndFinish() {
        try {
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
            finish();
        } catch (IOException e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Exception error) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, error));
        finish();
    }
}
