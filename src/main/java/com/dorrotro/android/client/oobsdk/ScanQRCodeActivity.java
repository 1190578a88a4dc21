/*
 * Shows the scanner fragment full screen inside a white vertical LinearLayout built in code, with
 * an up button that closes the activity. A static field points to the latest instance. The
 * container's view id is generated and saved, so after recreation a restored fragment finds its
 * container under the same id. The tag check keeps recreation from adding a second scanner
 * fragment.
 */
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
     * Points to the most recently created instance; cleared when that instance is destroyed.
     */
    public static ScanQRCodeActivity instance;

    private static final String CONTAINER_ID_KEY = "scanContainerId";

    private int containerId;

    /**
     * Applies {@code android.R.style.Theme_Holo} before creating the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate so the theme takes effect; the Holo theme provides the
        // framework action bar used by getActionBar below.
        setTheme(android.R.style.Theme_Holo);
        super.onCreate(savedInstanceState);

        ScanQRCodeActivity.instance = this;
        Logger.i(TAG, "Created ScanQRCodeFragment ...");

        getActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        // A generated id, kept across recreation, lets the fragment transaction target this container.
        containerId = savedInstanceState != null
                ? savedInstanceState.getInt(CONTAINER_ID_KEY, View.generateViewId()) : View.generateViewId();
        linearLayout.setId(containerId);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        setContentView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Called on every create, but the result is added only when no fragment with this tag is
        // present.
        Fragment scannerFragment = ScannerFragmentHelper.getScannerFragment(this, new IScannerStateChangeListener() {
        });
        if (getSupportFragmentManager().findFragmentByTag("scanCodeFragment") == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(linearLayout.getId(), scannerFragment, "scanCodeFragment");
            // Allowing state loss avoids an exception if state was already saved, though the
            // transaction can then be lost.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CONTAINER_ID_KEY, containerId);
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if it still points here, so destroying an older instance after a
        // newer one was created keeps the newer reference.
        if (ScanQRCodeActivity.instance == this) {
            ScanQRCodeActivity.instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
