package com.talrotia.library.components;

import android.view.View;

/**
 * A toast that the app draws itself (CustomToast and ToastPopup); setters return the toast so calls
 * can be chained.
 */
public interface IToast {
    IToast setGravity(int gravity, int xOffset, int yOffset);

    IToast setDuration(long duration);

    IToast setView(View view);

    View getView();

    IToast setText(String message);

    void show();
}
