/*
 * Wraps Retrofit calls so their results reach a ResultCallback, and also builds pipe-joined,
 * optionally encrypted parameter strings. The plain path wraps the listener in EnqueueCallback.
 * The snack-bar path first starts a five-second SnackBarCountDownTimer on the main thread, then
 * enqueues with TimerCancelCallback, which stops that timer once any result arrives. If no result
 * comes within five seconds, the timeout reaches the single global snackBarListener, and so do
 * failures. That listener must be registered through setSnackBarEnqueueActionListener, or those
 * notifications are skipped.
 */
package app.request

import android.os.CountDownTimer
import app.network.ResultCallback
import com.dorravio.android.request.RetrofitProvider
import crypto.TextCipher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Runs for five seconds in total and ticks once a second, logging the request path on each tick.
 */
private class SnackBarCountDownTimer(private val path: String) :
    CountDownTimer(5 * 1000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        Timber.i("snackBarEnqueue request ticking %s ", path)
    }

    override fun onFinish() {
        // This runs only if TimerCancelCallback has not cancelled the timer first, which means no
        // response or failure arrived in time.
        APIUtil.snackBarListener?.onCountDownTimeout()
        super.cancel()
    }
}

/**
 * Passes response.body() straight through. For non-2xx responses Retrofit gives a null body, so
 * the listener sees null instead of a failure.
 */
class EnqueueCallback<T>(
    private val requestListener: ResultCallback<T>?,
) :
    Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        requestListener?.onResponse(response.body())
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        requestListener?.onFailure(t)
    }
}

private class TimerCancelCallback<T>(
    private val timer: CountDownTimer,
    private val requestListener: ResultCallback<T>?,
) :
    Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        // Cancelling before notifying means the timeout callback cannot fire after the result has
        // already been delivered.
        timer.cancel()
        requestListener?.onResponse(response.body())
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        timer.cancel()
        // The global listener is told about the failure before the per-request listener is.
        APIUtil.snackBarListener?.onFailed(t)
        requestListener?.onFailure(t)
    }
}

object APIUtil {
    /**
     * Parsed once, on first access. It holds null if the media-type string fails to parse.
     */
    val mediaType: MediaType? by lazy {
        createMediaType()
    }

    private fun nullToEmpty(string: String?): CharSequence {
        return string ?: ""
    }

    private fun createMediaType(): MediaType? = "text/plain; charset=utf-8".toMediaTypeOrNull()

    @JvmStatic
    fun setTradeDomain(tradeURL:String) {
        // Any exception from reinitialising Retrofit is logged and then swallowed, so the caller
        // gets no signal that it failed.
        kotlin.runCatching {
            RetrofitProvider.initTradeRetrofit(tradeURL)
        }.getOrElse {
            Timber.w(it, "setTradeURL failed")
        }
    }

    // Same JVM signature as the extensions below, hence the JVM names.
    @JvmName("defaultEnqueueCall")
    fun <T> defaultEnqueue(call: Call<T>, requestListener: ResultCallback<T>?) = call.defaultEnqueue(requestListener)

    @JvmName("snackBarEnqueueCall")
    fun <T> snackBarEnqueue(call: Call<T>, requestListener: ResultCallback<T>?) = call.snackBarEnqueue(requestListener)

    fun <T> Call<T>.defaultEnqueue(
        requestListener: ResultCallback<T>?,
    ) {
        enqueue(EnqueueCallback(requestListener))
    }

    fun formatParams(
        tag: String,
        paramList: List<String?>,
        isEncrypt: Boolean = false
    ): String {
        // Null entries become empty fields. For example, listOf("a", null, "b") gives "a||b".
        val joined = paramList.joinToString("|", transform = ::nullToEmpty)
        Timber.tag("OkHttpClient")
            .d("formatParams %s b4 %s", tag, joined)
        return if (isEncrypt) {
            // If encoding throws or returns null, the unencrypted joined string is returned
            // instead.
            val encoded = runCatching {
                TextCipher.getInstance().encode(joined)
            }.getOrNull() ?: joined
            Timber.tag("OkHttpClient")
                .d("formatParams %s encrypted %s", tag, encoded)
            encoded
        } else joined
    }

    // Substitutes each character found in the first table with the one at the same index in the second
    fun scramble(theInput: String): String {
        val outputStringBuilder = StringBuilder()
        val characterTable = "=0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
        val hkCharacterTable = ")ijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRST0123456789UVWXYZabcdefgh"

        // Characters absent from the first table are copied unchanged, so the output always has
        // the same length as the input.
        for (i in theInput.indices) {
            val digitIndex = characterTable.indexOf(theInput[i])
            if (digitIndex < 0) {
                outputStringBuilder.append(theInput[i])
            } else {
                outputStringBuilder.append(hkCharacterTable[digitIndex])
            }
        }

        return outputStringBuilder.toString()
    }

    interface SnackBarEnqueueActionListener {
        fun onCountDownTimeout()
        fun onFailed(t: Throwable)
    }

    /**
     * A single process-wide listener. Each call to the setter replaces the previous one.
     */
    internal var snackBarListener: SnackBarEnqueueActionListener? = null

    @JvmStatic
    fun setSnackBarEnqueueActionListener(snackBarEnqueueActionListener: SnackBarEnqueueActionListener) {
        snackBarListener = snackBarEnqueueActionListener
    }

    // Starts a timeout timer on the main thread, then enqueues the call on the IO dispatcher
    fun <T> Call<T>.snackBarEnqueue(requestListener: ResultCallback<T>?) {
        val call = this@snackBarEnqueue
        val path = this@snackBarEnqueue.request().url.toUrl().path
        // The timer is created on the main thread because CountDownTimer posts its callbacks
        // through a Handler tied to the creating thread's Looper. enqueue itself is already
        // asynchronous.
        MainScope().launch {
            val timer = SnackBarCountDownTimer(path).start()
            withContext(Dispatchers.IO) {
                call.enqueue(TimerCancelCallback(timer, requestListener))
            }
        }
    }
}
