// Stand-in for Google Play services' GoogleMap: keeps the camera as set, makes markers and renders nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private CancelableCallback animationCallback;
    private Runnable animationEnd;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        cameraPosition = update.applyTo(cameraPosition);
    }

    /** The camera takes its new position at once; the callback hears of the end after durationMs. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelAnimation();
        cameraPosition = update.applyTo(cameraPosition);
        if (callback != null) {
            animationCallback = callback;
            animationEnd = new Runnable() {
                @Override
                public void run() {
                    animationCallback = null;
                    animationEnd = null;
                    callback.onFinish();
                }
            };
            handler.postDelayed(animationEnd, durationMs);
        }
    }

    /** A new camera move cancels the running animation, as on a real map. */
    private void cancelAnimation() {
        if (animationEnd != null) {
            handler.removeCallbacks(animationEnd);
            CancelableCallback callback = animationCallback;
            animationCallback = null;
            animationEnd = null;
            callback.onCancel();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }
}
