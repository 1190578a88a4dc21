/*
 * Logs each lifecycle transition of the owner it is attached to, writing the callback name through
 * Logger2.i after the default observer behavior has run. It logs only once registered with a
 * Lifecycle, and because it is open, subclasses can override individual callbacks.
 */
package app.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import logging.Logger2

open class LifecycleLogger : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        Logger2.i("onCreate")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        Logger2.i("onDestroy")
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        Logger2.i("onPause")
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        Logger2.i("onResume")
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Logger2.i("onStart")
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Logger2.i("onStop")
    }
}
