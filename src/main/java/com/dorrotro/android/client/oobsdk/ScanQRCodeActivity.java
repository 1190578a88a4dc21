package com.dorrotro.android.client.oobsdk;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dorrotro.android.client.utils.Logger;

public class ScanQRCodeActivity extends FragmentActivity {

    public static final String TAG = ScanQRCodeActivity.class.getSimpleName();

    /**
     * Points to the most recently created instance; nothing here clears it.
     */
    public static ScanQRCodeActivity instance;

    /**
     * Applies {@code android.R.style.Theme_Holo} before creating the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to take effect. The Holo theme supplies the
        // action bar that getActionBar uses below.
        setTheme(android.R.style.Theme_Holo);
        super.onCreate(savedInstanceState);

        ScanQRCodeActivity.instance = this;
        Logger.i(TAG, "Created ScanQRCodeFragment ...");

        getActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        // A generated id lets the fragment transaction target this container.
        linearLayout.setId(View.generateViewId());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        setContentView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Fragment scannerFragment = ScannerFragmentHelper.getScannerFragment(this, new IScannerStateChangeListener() {
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(linearLayout.getId(), scannerFragment, "scanCodeFragment");
        // Commits even after state has been saved; in that case the added fragment may not survive
        // a restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button just closes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
