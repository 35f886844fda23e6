// Stand-in for Firebase's instance-id service base class: turns its start intents into onTokenRefresh calls on a worker thread.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    /** Action com.google.firebase.INSTANCE_ID_EVENT means the token is new or changed. */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(() -> {
            if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
                onTokenRefresh();
            }
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
