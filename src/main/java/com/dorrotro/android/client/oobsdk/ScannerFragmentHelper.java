/*
 * Returns the scanner fragment to show. It first tries to create the HMS scanner class by name,
 * and if that class is missing or can't be built it falls back to the bundled ScanQRFragment.
 */
package com.dorrotro.android.client.oobsdk;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.dorrotro.android.client.oobsdk.vision.ScanQRFragment;
import com.dorrotro.android.client.utils.Logger;

/**
 * Picks the QR scanner screen: the HMS scanner when the app ships it, else the bundled one.
 */
public final class ScannerFragmentHelper {

    private static final String HMS_SCANNER = "com.dorrotro.android.client.appsdk.hmsscan.ScanQRFragment";

    private ScannerFragmentHelper() {
    }

    public static Fragment getScannerFragment(Activity activity, IScannerStateChangeListener listener) {
        try {
            // Needs a no-argument constructor, and the result must be a Fragment; otherwise the
            // cast fails and the bundled scanner is used.
            return (Fragment) Class.forName(HMS_SCANNER).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            Logger.d("ScannerFragmentHelper", "HMS scanner not available, using the bundled scanner");
        }
        return new ScanQRFragment();
    }
}
