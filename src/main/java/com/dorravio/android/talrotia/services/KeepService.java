/*
 * Keeps the app process in the foreground and cleans up when the task is removed. onCreate starts
 * BootstrapService and promotes itself with an empty notification under id 1, and binding returns
 * an empty binder.
 */
package com.dorravio.android.talrotia.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dorravio.android.talrotia.BsApplication;

public class KeepService extends Service {
    public LocalBinder binder = new LocalBinder();
    public class LocalBinder extends Binder{

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startService(new Intent(this, BootstrapService.class));
        startForeground(1, new Notification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app's task away ends the whole application through BsApplication.exit.
        if (getApplication() != null) {
            ((BsApplication)getApplication()).exit();
        }
    }
}
