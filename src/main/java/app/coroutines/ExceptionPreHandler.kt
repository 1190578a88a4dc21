package app.coroutines

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Passes coroutine exceptions to the thread's uncaught exception pre-handler,
 * looked up reflectively, on API levels 26 and 27.
 */
class ExceptionPreHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    // Holds this instance until the lookup has run, then the found method or null
    @Volatile
    private var _preHandler: Any? = this
    private fun findPreHandlerMethod(): Method? {
        // The instance itself marks "not looked up yet", because null is a valid cached result
        // meaning the method was not found.
        _preHandler.let { if (it !== this) return it as Method? }
        val method = try {
            // Only a public static method is accepted, since it is invoked with a null receiver.
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler").takeIf {
                Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers)
            }
        } catch (t: Throwable) {
            null
        }
        _preHandler = method // Cached for subsequent calls.
        return method
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // On other API levels the exception is not passed anywhere.
        if (Build.VERSION.SDK_INT in 26..27) findPreHandlerMethod()
            ?.invoke(null)
            ?.let { it as? Thread.UncaughtExceptionHandler }
            ?.uncaughtException(Thread.currentThread(), exception)
    }
}
