/*
 * Builds Handlers for a Looper, asynchronous ones if requested, and creates the main-thread
 * dispatcher around an asynchronous main-looper Handler.
 */
package app.coroutines

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainDispatcherLoader {

    @JvmStatic
    fun asHandler(looper: Looper, async: Boolean): Handler = when {
        async -> when {
            // On API 28 and above, createAsync is called through reflection, so any failure here
            // throws rather than falling back.
            Build.VERSION.SDK_INT >= 28 -> Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            ).invoke(null, looper) as Handler
            else -> {
                try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType,
                    ).newInstance(looper, null, true)
                } catch (ignore: NoSuchMethodException) {
                    // Without the hidden constructor the handler is an ordinary synchronous one.
                    Handler(looper)
                }
            }
        }
        else -> Handler(looper)
    }


    // Null when the main looper dispatcher could not be created
    @JvmField
    val mainDispatcher: MainDispatcher? = kotlin.runCatching {
        // Any exception while building the handler or dispatcher leaves mainDispatcher null.
        HandlerMainDispatcher(asHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

}
