// Stand-in for Facebook's ImageRequest: the Facebook stand-in keeps no profile pictures.
package com.facebook.internal;

import android.net.Uri;

public class ImageRequest {

    public static Uri getProfilePictureUri(String userId, int width, int height) {
        // Device accounts carry no picture, so there is none to point at.
        return null;
    }
}
