/*
 * Fills the fragment with one centred line of text from a string resource, standing in for a
 * capture screen; the view is built in code, with no layout file and no saved state.
 */
package com.qualevik.sdk.authenticator.capture;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualevik.sdk.authenticator.R;

/**
 * Shown by CaptureActivity when no capture fragment was given for the authenticator.
 */
public class NotSupportedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The text view is the fragment's whole view, so it takes the container's space.
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.daon_authenticator_not_supported);
        return text;
    }
}
