/*
 * Map view that takes over pinch zoom and double-tap zoom from the map's own handling. Once the
 * map is ready, getMapAsync builds a ScaleGestureDetector and a GestureDetector.
 * dispatchTouchEvent counts the pointers on every event, sends multi-finger events to the scale
 * detector instead of the map, and switches the map's scroll gestures off. Scrolling comes back 50
 * ms after the last finger lifts. Until the ready callback has run, both detectors are null and
 * every event goes straight to the MapView.
 */
package com.renvirel.provider.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

public class CustomEventMapView extends MapView {

    /**
     * Reset to 1 on ACTION_DOWN and to 0 on ACTION_UP or ACTION_CANCEL, so a lost pointer event
     * cannot carry a wrong count into the next gesture.
     */
    private int pointerCount = 0;

    /**
     * Event time of the last zoom step that was applied. It starts at 0, so the first step of a
     * pinch is not held back by the 50 ms throttle.
     */
    private long lastScaleTime = 0;
    /**
     * Span that the next zoom step is measured against. A value of -1 means the current pinch has
     * no baseline yet.
     */
    private float lastSpan = -1;
    private GoogleMap map;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    /**
     * Built with the view, so delayed tasks are posted to the thread that created the view, where
     * the map settings are changed.
     */
    private Handler handler = new Handler();

    public CustomEventMapView(Context context) {
        super(context);
    }

    public CustomEventMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEventMapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }

    // Converts the ratio between two pinch spans into a zoom level change.
    private float getZoomDelta(float newSpan, float oldSpan) {
        // Example: 310 / 200 = 1.55 gives +1 zoom level, 200 / 310 gives -1, and equal spans give
        // 0.
        return (float) (Math.log(newSpan / oldSpan) / Math.log(1.55));
    }

    private void disableScrolling() {
        // Clearing pending posts first stops a queued re-enable from turning scrolling back on in
        // the middle of a new multi-finger or double-tap gesture.
        handler.removeCallbacksAndMessages(null);

        if (map != null && map.getUiSettings().isScrollGesturesEnabled()) {
            map.getUiSettings().setScrollGesturesEnabled(false);
        }
    }

    private void enableScrolling() {
        if (map != null && !map.getUiSettings().isScrollGesturesEnabled()) {
            // The re-enable is posted only while scrolling is off, so repeated up events do not
            // queue redundant tasks.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    map.getUiSettings().setScrollGesturesEnabled(true);
                }
            }, 50);
        }
    }

    @Override
    public void getMapAsync(final OnMapReadyCallback callback) {
        super.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {


                scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {

                        // The first step of a pinch only records a baseline and does not zoom.
                        if (lastSpan < 0) {
                            lastSpan = detector.getCurrentSpan();
                        } else {


                            long eventTime = detector.getEventTime();
                            long timeDelta = eventTime - lastScaleTime;

                            // A throttled step leaves lastSpan unchanged, so the next applied zoom
                            // covers the whole change. Example: baseline 200 at 0 ms, 250 at 30 ms
                            // is skipped, 300 at 60 ms zooms by log(1.5)/log(1.55), about 0.93
                            // levels.
                            if (timeDelta < 50) {
                                return false;
                            }

                            lastScaleTime = detector.getEventTime();
                            googleMap.animateCamera(CameraUpdateFactory.zoomBy(getZoomDelta(detector.getCurrentSpan(), lastSpan)), 50, null);

                            lastSpan = detector.getCurrentSpan();
                        }
                        return false;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // Resetting here and in onScaleEnd keeps one pinch's last span from
                        // becoming the next pinch's baseline.
                        lastSpan = -1;
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        lastSpan = -1;
                    }
                });

                gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        // Clears any pending delayed task before the double-tap animation starts.
                        // This runs for the down, each move and the up of the second tap; the
                        // zoom starts once, on the up.
                        disableScrolling();
                        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                            googleMap.animateCamera(CameraUpdateFactory.zoomIn(), 400, null);
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return false;
                    }
                });

                // The map is stored before the caller's callback runs, so scroll toggling works by
                // the time the caller receives the map.
                map = googleMap;

                callback.onMapReady(googleMap);
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (gestureDetector != null) {
            // Every event is fed to the gesture detector, including the multi-finger ones routed
            // away from the map. Its return value plays no part in routing.
            gestureDetector.onTouchEvent(ev);
        }


        // Example: a first finger gives 1, a second gives 2, and events then go to the scale
        // detector with scrolling off. Lifting one finger gives 1, and the final lift or a cancel
        // gives 0.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerCount = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount++;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pointerCount = 0;
                break;
        }


        // With exactly one pointer neither branch runs. After one of two fingers lifts, scrolling
        // stays off until the last finger lifts.
        if (pointerCount > 1) {
            disableScrolling();
        } else if (pointerCount < 1) {
            enableScrolling();
        }

        // Multi-touch gestures are handled by the scale detector instead of the map
        if (pointerCount > 1 && scaleDetector != null) {
            return scaleDetector.onTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
