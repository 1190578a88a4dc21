/*
 * Declares an empty fragment whose companion object holds one integer constant.
 */
package com.dorrotro.android.client.oobsdk.vision

import androidx.fragment.app.Fragment

class ScanQRFragment : Fragment() {

    companion object {
        const val o = 0
    }
}
