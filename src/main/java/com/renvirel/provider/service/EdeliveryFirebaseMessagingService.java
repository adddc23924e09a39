package com.renvirel.provider.service;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.renvirel.provider.utils.Preferences;

import java.util.Map;

/**
 * Receives the server's pushes. The token is stored as the device token that login and register
 * send. A data message names its broadcast under "type" (NEW_ORDER, ACTION_ADMIN_APPROVED,
 * ACTION_ADMIN_DECLINE, ORDER_STATUS or STORE_CANCELED_REQUEST), which BaseActivity and
 * ActiveDeliveryFragment receive. A new order carries push_data1, the PushDataResponse JSON, and
 * push_data2, the seconds left to answer.
 */
public class EdeliveryFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Preferences.getInstance(this).setDeviceToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Intent intent = new Intent("edelivery.provider." + data.get("type"));
        if ("NEW_ORDER".equals(data.get("type"))) {
            Bundle newOrder = new Bundle();
            newOrder.putString("push_data1", data.get("push_data1"));
            newOrder.putString("push_data2", data.get("push_data2"));
            intent.putExtra("new_order", newOrder);
        }
        sendBroadcast(intent);
    }
}
