/*
 * Each of the six lifecycle callbacks overridden here first runs the inherited d_2 implementation
 * and then passes the tag "AppLifecycleObserver" and the callback's name to v5.d_2.i. No state is
 * kept, so the reports follow the order in which the owner delivers its events.
 */
package com.talrotia.android.iq

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.d_2

class AppLifecycleObserver : d_2 {
    override fun onCreate(owner: LifecycleOwner) {
        // super runs before the report, so the inherited behaviour is never skipped.
        super.onCreate(owner)
        v5.d_2.i("AppLifecycleObserver", "onCreate")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        v5.d_2.i("AppLifecycleObserver", "onDestroy")
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        v5.d_2.i("AppLifecycleObserver", "onPause")
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        v5.d_2.i("AppLifecycleObserver", "onResume")
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        v5.d_2.i("AppLifecycleObserver", "onStart")
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        v5.d_2.i("AppLifecycleObserver", "onStop")
    }
}
