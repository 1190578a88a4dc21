/*
 * Shares one Volley request queue across callers, and addToQueue hands each request to it.
 */
package network.request

import com.talrotia.library.android.util.CommonUtils
import com.android.volley.Request
import com.android.volley.toolbox.Volley

object RequestQueueManager {

    /**
     * Created on first use, reading CommonUtils.context at that moment.
     */
    private val queue by lazy { createQueue() }

    @JvmStatic @Synchronized fun <T> addToQueue(request: Request<T>) {
            getQueue().add(request)
    }

    @JvmName("getRequestQueue") private fun getQueue() = queue

    private fun createQueue() =
            Volley.newRequestQueue(CommonUtils.context)
}
