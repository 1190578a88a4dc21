package com.dorrotro.android.client.utils;

import android.app.Activity;

/**
 * Makes the progress indicator the SDK shows over an activity while it works. An app may install
 * its own factory; the default shows the SDK's progress dialog.
 */
public class ProgressObserverFactory {

    private static ProgressObserverFactory instance = new ProgressObserverFactory();

    public static ProgressObserverFactory getInstance() {
        return instance;
    }

    public static void setInstance(ProgressObserverFactory factory) {
        instance = factory;
    }

    public IProgressObserver createProgressObserver(Activity activity) {
        return new ProgressObserver(activity);
    }
}
