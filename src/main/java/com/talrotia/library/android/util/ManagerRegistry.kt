/*
 * Holds process-wide push and intent managers; both stay null until init stores them, and the
 * private setters make init the only writer.
 */
package com.talrotia.library.android.util

import app.push.IntentManager
import app.push.PushManager

object ManagerRegistry {
    @JvmStatic
    var pushManager: PushManager? = null
        private set

    @JvmStatic
    var intentManager: IntentManager? = null
        private set

    @JvmStatic
    fun init(pushManager: PushManager, intentManager: IntentManager) {
        this.pushManager = pushManager
        this.intentManager = intentManager
    }
}
