package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Stand-in for Firebase's FirebaseMessagingService. The host delivers a push by starting the
 * service with an Intent whose extras are the push (see RemoteMessage for the keys);
 * onStartCommand hands it to onMessageReceived. On creation the app is attached to
 * FirebaseInstanceId, and onNewToken gets the install's token when that made it just now.
 */
public class FirebaseMessagingService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        if (FirebaseInstanceId.attach(this)) {
            onNewToken(FirebaseInstanceId.getInstance().getToken());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Builds a RemoteMessage from the intent's extras and passes it to onMessageReceived. */
    public void handleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String messageId) {
    }

    public void onSendError(String messageId, Exception exception) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
