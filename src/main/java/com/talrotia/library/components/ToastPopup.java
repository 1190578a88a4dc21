/*
 * Builds a CustomToast whose view is an inflated popup layout holding a text and an optional icon,
 * centred and shown for 2000 ms, so it queues and displays like any other CustomToast.
 */
package com.talrotia.library.components;

import android.graphics.drawable.Drawable;
import androidx.annotation.Keep;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;

public class ToastPopup extends CustomToast {
    private View popupView;
    private TransTextView textView;

    @Keep
    public ToastPopup(String text, Drawable drawable) {
        super(CommonUtils.currentActivity);
        popupView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_toast_popup, null);
        textView = (TransTextView) popupView.findViewById(R.id.text);
        ImageView imageView = (ImageView) popupView.findViewById(R.id.info);

        setView(popupView);
        setGravity(Gravity.CENTER, 0, 0);
        // 0 maps to Toast.LENGTH_SHORT, which setDuration turns into 2000 ms.
        setDuration(0L);
        textView.setText(text);
        // A null drawable sets the icon to GONE, so the layout leaves no space for it.
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Keep
    public void setTextSize(float size) {
        if (textView != null) textView.setTextSize(size);
    }
}
