package com.renvirel.provider.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image files in the app's cache folder, which the FileProvider shares under the package name.
 */
public class ImageFileHelper {
    private final Context context;

    public ImageFileHelper(Context context) {
        this.context = context;
    }

    /** An empty JPEG file for the camera to write to. */
    public File createImageFile() {
        try {
            return File.createTempFile("IMG_", ".jpg", getImageDirectory(context));
        } catch (IOException e) {
            Logger.logError("ImageFileHelper", e);
            return new File(getImageDirectory(context), "IMG_" + System.currentTimeMillis() + ".jpg");
        }
    }

    static File getImageDirectory(Context context) {
        File directory = new File(context.getCacheDir(), "images");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /** A local file holding the Uri's image: the file itself, or a copy of a content Uri. */
    public static File getFileFromUri(Context context, ContentResolver contentResolver, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = new File(getImageDirectory(context), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (InputStream input = contentResolver.openInputStream(uri);
             OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while (input != null && (read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            Logger.logError("ImageFileHelper", e);
        }
        return file;
    }
}
