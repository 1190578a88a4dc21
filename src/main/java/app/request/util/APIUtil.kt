/*
 * Wraps Retrofit calls so that callers receive only the response body through ResponseCallback,
 * and builds request parameter strings. defaultEnqueue forwards the result straight away.
 * snackBarEnqueue also starts a five-second CountDownTimer on the main thread and reports timeouts
 * and failures to one shared SnackBarEnqueueActionListener, which must be registered through
 * setSnackBarEnqueueActionListener to receive any notice. formatParams joins parameters with a
 * pipe and can pass the result through EncryptedTextCodec, while scramble maps characters through
 * a fixed table.
 */
package app.request.util

import android.os.CountDownTimer
import app.crypto3.EncryptedTextCodec
import com.dorravio.android.request.ResponseCallback
import com.dorravio.android.request.RetrofitProvider
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object APIUtil {
    private val plainTextMediaType: MediaType? by lazy(::createPlainTextMediaType)

    private fun nullToEmpty(s: String?): CharSequence = s.orEmpty()

    private fun createPlainTextMediaType(): MediaType? = "text/plain; charset=utf-8".toMediaTypeOrNull()

    /**
     * Receives notices from every snackBarEnqueue call: onFailed for transport failures and
     * onCountDownTimeout when no reply came within five seconds.
     */
    interface SnackBarEnqueueActionListener {

        fun onFailed(t: Throwable)

        fun onCountDownTimeout()

    }

    /**
     * Only one listener is kept, and each set call replaces the previous one. While it is null,
     * snackBarEnqueue still runs but notifies nobody.
     */
    private var snackBarListener: SnackBarEnqueueActionListener? = null

    @JvmStatic
    fun setSnackBarEnqueueActionListener(snackBarEnqueueActionListener: SnackBarEnqueueActionListener) {
        snackBarListener = snackBarEnqueueActionListener
    }

    @JvmStatic
    fun setTradeDomain(tradeURL: String) {
        // Any exception from the provider is logged and swallowed, so callers never see a failed
        // domain change.
        runCatching { RetrofitProvider.initTradeRetrofit(tradeURL) }
            .onFailure { Logger.w(it, "setTradeURL failed") }
    }

    // Same JVM signature as the extensions below, hence the JVM names.
    @JvmName("defaultEnqueueCall")
    fun <T> defaultEnqueue(call: Call<T>, e: ResponseCallback<T>?) = call.defaultEnqueue(e)

    @JvmName("snackBarEnqueueCall")
    fun <T> snackBarEnqueue(call: Call<T>, e: ResponseCallback<T>?) = call.snackBarEnqueue(e)

    /**
     * Retrofit reports HTTP error statuses through onResponse with a null body, so the callback
     * then receives null rather than onFailure.
     */
    fun <T> Call<T>.defaultEnqueue(e: ResponseCallback<T>?) {
       this.enqueue(object : Callback<T> {
            override fun onFailure(call: Call<T>, t: Throwable) {
                e?.onFailure(t)
            }

            override fun onResponse(call: Call<T>, response: Response<T>) {
                e?.onResponse(response.body())
            }
        })
    }

    @SuppressWarnings("kotlin:S4144")
    fun formatParams(tag: String, paramList: List<String?>, isEncrypt: Boolean = false): String {
        // Null entries become empty strings, so ["a", null, "b"] yields "a||b".
        var param = paramList.joinToString(separator = "|") { nullToEmpty(it) }

        Logger.tag("OkHttpClient").d("formatParams %s b4 %s", tag, param)
        if (isEncrypt) {
            // If encoding throws or returns null, the unencrypted joined string is returned
            // instead.
            param = runCatching { EncryptedTextCodec.getInstance().encode(param) }.getOrNull() ?: param
            Logger.tag("OkHttpClient").d("formatParams %s encrypted %s", tag, param)
        }
        return param
    }

    fun scramble(theInput: String): String {
        // a string to scramble letter+digit
        val theFrom = "=0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
        // each char should be translated to the one you put at the corresponding position here
        val theTo = ")ijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRST0123456789UVWXYZabcdefgh"

        var theResult = StringBuilder()
        for (i in theInput.indices) {
            // Positions in theFrom and theTo are paired one to one, so a character is replaced by
            // whatever sits at its index in theTo.
            val theIndex = theFrom.indexOf(theInput[i])
            if (theIndex < 0) {
                // if char has no mapping: append it without translation
                theResult.append(theInput[i])
            } else {
                // else: append the translated char
                theResult.append(theTo[theIndex])
            }
        }
        return theResult.toString()
    }

    fun <T> Call<T>.snackBarEnqueue(e: ResponseCallback<T>?) {
        val path = this.request().url.toUrl().path
        // Runs on the main dispatcher because CountDownTimer posts its callbacks to the Looper of
        // the thread that creates it.
        MainScope().launch {
            // The timer runs five seconds in total with a tick each second, so a slow request logs
            // about five ticks before onFinish fires.
            val countDownTimer: CountDownTimer = object : CountDownTimer(5000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    Logger.i("snackBarEnqueue request ticking %s ", path)
                }

                override fun onFinish() {
                    // The timeout only notifies the listener; the request itself keeps running,
                    // and its callback can still arrive later.
                    snackBarListener?.onCountDownTimeout()
                    this.cancel()
                }
            }.apply {
                start()
            }

            withContext(Dispatchers.IO) {
                this@snackBarEnqueue.enqueue(object : Callback<T> {
                    override fun onFailure(call: Call<T>, t: Throwable) {
                        // Stopping the timer first keeps a request that has already finished from
                        // also raising a timeout notice.
                        countDownTimer.cancel()
                        snackBarListener?.onFailed(t)
                        e?.onFailure(t)
                    }

                    // HTTP error statuses land here too, so they stop the timer without ever
                    // reaching the listener's onFailed.
                    override fun onResponse(call: Call<T>, response: Response<T>) {
                        countDownTimer.cancel()
                        e?.onResponse(response.body())
                    }
                })
            }
        }
    }
}
