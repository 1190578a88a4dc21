/*
 * Keeps the push and intent managers in static fields; both stay null until init sets them.
 */
package app.chart

import app.push.IntentManager
import app.push.PushManager

object PushRegistry {
    @JvmStatic
    var pushManager: PushManager? = null
    @JvmStatic
    var intentManager: IntentManager? = null

    @JvmStatic
    fun init(pushManager: PushManager, intentManager: IntentManager) {
        this.pushManager = pushManager
        this.intentManager = intentManager
    }
}
