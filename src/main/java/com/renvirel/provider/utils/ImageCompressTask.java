/*
 * Runs off the main thread. A bounds-only decode picks a power-of-two sample size, and a second
 * decode loads the reduced bitmap. The EXIF orientation is applied by rotating the pixels, and the
 * result is written to the image folder from ImageFileHelper. Only the first path given to execute
 * is used, and the listener must be set before the task finishes to receive the result.
 */
package com.renvirel.provider.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales the image at the given path down to at most MAX_SIDE pixels a side, keeps its upright
 * orientation and saves it as a new JPEG, then hands the new path to the listener on the main
 * thread. If the image cannot be read or written, the listener gets the original path.
 */
public class ImageCompressTask extends AsyncTask<String, Void, String> {
    /**
     * Sampling only halves, so the result can end well under this: a 2600 px side gives 1300 at 2,
     * which is still too long, so it ends at 650 with a sample size of 4.
     */
    private static final int MAX_SIDE = 1280;
    private final Context context;
    private ImageCopyListener imageCopyListener;

    public ImageCompressTask(Context context) {
        // Keeps only the application context, so the running task holds no activity.
        this.context = context.getApplicationContext();
    }

    public void setImageCopyListener(ImageCopyListener imageCopyListener) {
        this.imageCopyListener = imageCopyListener;
    }

    @Override
    protected String doInBackground(String... paths) {
        String path = paths[0];
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            // Halves until the long side fits. For 4000x3000, 4000 is too long, 2000 at 2 is too
            // long, and 1000 at 4 fits, so the sample size is 4. A failed bounds decode leaves
            // negative sizes and a sample size of 1.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            // Fresh options, so inJustDecodeBounds is off and the pixels are really decoded.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return path;
            }
            // Decoded pixels ignore the EXIF tag, and the JPEG written below carries none, so the
            // rotation is baked into the pixels here.
            int degrees = getRotation(path);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            File file = new File(ImageFileHelper.getImageDirectory(context), "IMG_C_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream output = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
            }
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            Logger.logError("ImageCompressTask", e);
            return path;
        }
    }

    private static int getRotation(String path) throws IOException {
        // Flipped and transposed orientations fall to the default and are not rotated.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (imageCopyListener != null) {
            imageCopyListener.onImageCopied(path);
        }
    }

    public interface ImageCopyListener {
        void onImageCopied(String path);
    }
}
