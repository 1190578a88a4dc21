/*
 * Compound view that inflates upload_box_layout into itself and then applies the XML background,
 * src and text attributes to itself and to its inner image and text views. Its only constructor is
 * the XML one, and it fills the child views before reading the attributes, because applyAttributes
 * writes into them.
 */
package com.talrotia.Rene;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorravio.android.talrotia.R;

public class UploadImageBoxLayout extends FrameLayout {

    /**
     * These positions must match the indexes used in applyAttributes: background 0, src 1, text 2.
     */
    private static final int[] ATTRS = {
            android.R.attr.background,
            android.R.attr.src,
            android.R.attr.text
    };

    private AppCompatTextView textView;
    private AppCompatImageView imageView;

    public UploadImageBoxLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        applyAttributes(context, attrs);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children are added directly under this
        // FrameLayout, and findViewById can locate them.
        inflater.inflate(R.layout.upload_box_layout, this, true);
        imageView = findViewById(com.bumptech.glide.R.id.image);
        // Each field stays null if the layout has no view with that id, which is why later calls
        // check for null.
        textView = findViewById(com.bumptech.glide.R.id.text);
    }

    private void applyAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            // background
            Drawable background = typedArray.getDrawable(0);
            // Without a background attribute, the view keeps its default background.
            if (background != null) {
                setBackground(background);
            }

            // text
            CharSequence text = typedArray.getText(2);
            if (text != null && textView != null) {
                textView.setText(text);
            }

            // src
            int imageResId = typedArray.getResourceId(1, -1);
            // A missing src gives the default -1, and the check against zero skips it.
            if (imageResId > 0 && imageView != null) {
                imageView.setImageResource(imageResId);
            }

        } finally {
            // Recycling in finally returns the TypedArray even if a getter throws.
            typedArray.recycle();
        }
    }

    public void setText(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * The int is a string resource id. The call does nothing if the text view was not found.
     */
    public void setText(int text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
