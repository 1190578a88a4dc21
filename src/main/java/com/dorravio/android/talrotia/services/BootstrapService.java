package com.dorravio.android.talrotia.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by KeepService: takes the same foreground id (1) and stops at once, so KeepService stays
 * in the foreground while the notification of that id goes away with this service.
 */
public class BootstrapService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(1, new Notification());
        stopSelf();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
