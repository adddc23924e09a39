// Stand-in for Android-Image-Cropper's CropImageView: shows an image with its crop window (the image less a tenth on each side) and crops to it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

public class CropImageView extends View {

    /**
     * Lacks the library's ON_TOUCH value, which shows the lines only while the window is being
     * touched.
     */
    public enum Guidelines {
        OFF, ON
    }

    public static class CropResult {

        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cropRect = new Rect();
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.OFF;

    public CropImageView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * The window set here never changes afterwards: this view handles no touch, while the
     * library's lets the user drag and resize it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        int padX = bitmap.getWidth() / 10;
        int padY = bitmap.getHeight() / 10;
        cropRect.set(padX, padY, bitmap.getWidth() - padX, bitmap.getHeight() - padY);
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public Bitmap getCroppedImage() {
        // With no image set this throws, where the library's view returns null.
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        // The whole image, scaled to fit and centred.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float left = (getWidth() - bitmap.getWidth() * scale) / 2f;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2f;
        RectF image = new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, image, paint);
        RectF window = new RectF(left + cropRect.left * scale, top + cropRect.top * scale,
                left + cropRect.right * scale, top + cropRect.bottom * scale);

        // The part outside the crop window is dimmed.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(119, 0, 0, 0));
        canvas.drawRect(image.left, image.top, image.right, window.top, paint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3f);
        canvas.drawRect(window, paint);
        if (guidelines == Guidelines.ON) {
            paint.setStrokeWidth(1f);
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3f;
                float y = window.top + window.height() * i / 3f;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
    }
}
