/*
 * One process-wide instance registers itself once with ConnectivityManager. Both network events
 * re-check connectivity through AppUtils. They post the answer to whichever listener is set at the
 * moment the post runs.
 */
package com.renvirel.provider.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.renvirel.provider.BaseActivity;

/**
 * Watches the network from Android 5 on and tells the current screen's listener, on the main
 * thread, when connectivity comes or goes.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    private static NetworkMonitor instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private BaseActivity.ConnectivityListener connectivityListener;

    /**
     * Lazy and synchronized, so concurrent first calls share one instance.
     */
    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /** Registers the callback once, with the application context. */
    public void register(Context context) {
        // A set context marks registration as done, so later calls are ignored even if the manager
        // was missing the first time.
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            manager.registerNetworkCallback(new NetworkRequest.Builder().build(), this);
        }
    }

    public void setConnectivityListener(BaseActivity.ConnectivityListener listener) {
        connectivityListener = listener;
    }

    @Override
    public void onAvailable(Network network) {
        notifyListener();
    }

    @Override
    public void onLost(Network network) {
        // If one network is lost while another is up, the result is still connected, because the
        // state is re-read rather than taken from the event.
        notifyListener();
    }

    private void notifyListener() {
        // Network callbacks arrive off the main thread, so the listener is reached through the
        // main handler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectivityListener != null) {
                    connectivityListener.onConnectivityChanged(AppUtils.isInternetConnected(context));
                }
            }
        });
    }
}
