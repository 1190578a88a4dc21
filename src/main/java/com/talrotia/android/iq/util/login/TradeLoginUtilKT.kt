/*
 * Turns server codes and messages into display text with an appended source code, which time
 * detection may then replace. The returnShowError variants dismiss the loading dialog, show the
 * text and re-enable the login form. The object also keeps a single device-limit dialog instance.
 * Small predicates classify return codes, mapping any failure to false. Both time checks use a
 * fixed UTC+8 offset and treat 07:00 through 08:00 exactly as the window.
 */
package com.talrotia.android.iq.util.login

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import com.dorravio.android.talrotia.R
import com.talrotia.android.iq.Bs2faWebPortalActivity
import com.talrotia.android.iq.LoginFormHelper.Actions.enableWhenLoginFailed
import com.talrotia.android.iq.LoginFormHelper.Actions.runEnterpriseChecking
import com.talrotia.android.iq.trade.TradeRespUtil
import com.talrotia.library.android.util.CommonActivityLauncher
import com.talrotia.library.components.TradeMsgDialog
import com.android.volley.Response
import h8.MessageDialog
import k8.AppLog
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Keep
object TradeLoginUtilKT {

    /**
     * Holds at most one device-limit dialog; each display call dismisses the previous one before
     * creating a new one.
     */
    private var deviceBindMaxNumberDeviceReachedDialog: MessageDialog? = null

    private fun dismissDeviceBindMaxNumberDeviceReachedDialog() {
        deviceBindMaxNumberDeviceReachedDialog?.dismiss()
        deviceBindMaxNumberDeviceReachedDialog = null
    }

    @JvmStatic
    fun displayDeviceBindMaxNumberDeviceReachedDialog(context: Context, message: String?) {
        dismissDeviceBindMaxNumberDeviceReachedDialog()

        deviceBindMaxNumberDeviceReachedDialog = h8.MessageDialog.createTwinButtonMessageDialog(context) {
            setTitle(R.string.auth_bind_max_device_reached_title)
            setMessage(message)
            setButtonLeft(R.string.got_it)
            // The right button opens Bs2faWebPortalActivity, and runCatching swallows a failure to
            // start it. The left button only gets a label.
            setButtonRight(R.string.inquiry) {
                runCatching {
                    val intent = Intent(context, Bs2faWebPortalActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }.apply {
            show()
        }
    }

    @JvmStatic
    fun displayErrorMessage(errorMessage: String?) {
        CommonActivityLauncher.showErrorMsg(
            errorMessage
        )
    }

    @JvmStatic
    fun displayErrorMessage(errorMessage: String?, confirmListener: TradeMsgDialog.ConfirmListener? = null) {
        CommonActivityLauncher.showErrorMsg(
            errorMessage,
            confirmListener
        )
    }

    @JvmStatic
    fun displayErrorMessageByTimeDetection(context: Context, errorMessage: String?) {
        displayErrorMessage(
            getErrorMessageByTimeDetection(
                context,
                errorMessage
            )
        )
    }

    @JvmStatic
    fun displayErrorMessageWithErrorMapping(
        context: Context,
        map: Map<String, String?>?,
        defaultErrorMessage: String,
        errorOwnCode: String
    ) {
        // Maps the server map to a message and appends errorOwnCode, then applies time detection
        // before display.
        displayErrorMessage(
            getErrorMessageByTimeDetection(
                context,
                getDisplayErrorMessageFromHashMap(
                    context,
                    map,
                    defaultErrorMessage,
                    errorOwnCode
                )
            )
        )
    }

    @JvmStatic
    fun getDisplayErrorMessage(
        context: Context,
        errorCode: String?,
        errorMessage: String?,
        defaultErrorMessage: String,
        errorOwnCode: String
    ): String {
        // Checks run in this order. With no error code, the given message is used, or the default
        // if it is empty. Codes RTN00100 and RTN00102 always use the local invalid-credentials
        // string. A code found in TradeRespUtil's map uses its mapped text. Otherwise a non-empty
        // server message is kept. errorOwnCode is always appended.
        var message = errorMessage
        if (errorCode == null || errorCode.isEmpty()) {
            if (message == null || message.isEmpty()) {
                message = defaultErrorMessage
            }
        } else {
            if (errorCode == "RTN00100" || errorCode == "RTN00102") {
                message = context.getString(R.string.error_message_pwd_auth_invalid_username_or_password)
            } else if (TradeRespUtil.respStringMap.containsKey(errorCode)) {
                message = TradeRespUtil.getRespString(context, errorCode)
            } else if (message == null || message.isEmpty()) {
                // With an empty message, a non-RTN code is URL-decoded and used as the text, e.g.
                // "a%20b" becomes "a b"; a decode failure falls back to the default. An RTN code
                // missing from the map, e.g. RTN00999, gives the default.
                message = if (!errorCode.startsWith("RTN")) {
                    runCatching {
                        URLDecoder.decode(errorCode, "UTF-8")
                    }.getOrNull() ?: defaultErrorMessage
                } else {
                    defaultErrorMessage
                }
            }
        }
        return message + errorOwnCode
    }

    @JvmStatic
    fun getDisplayErrorMessageFromHashMap(
        context: Context,
        map: Map<String, String?>?,
        defaultErrorMessage: String,
        errorOwnCode: String
    ): String {
        // A null map yields the default plus errorOwnCode. Otherwise the errorCode and
        // errorMessage entries are read from the map.
        return map?.run {
            getDisplayErrorMessage(
                context,
                get("errorCode"),
                get("errorMessage"),
                defaultErrorMessage,
                errorOwnCode
            )
        }
            ?: defaultErrorMessage + errorOwnCode
    }

    @JvmStatic
    fun getErrorMessageByTimeDetection(context: Context, errorMessage: String?): String {

        // Messages that already contain invalid-credential or wrong-password text are returned
        // untouched, so the time window never hides them.
        if (errorMessage?.contains(context.getString(R.string.error_message_pwd_auth_invalid_username_or_password)) == true) {
            return errorMessage
        }

        if (errorMessage?.contains(context.getString(R.string.bs_wrong_pwd)) == true) {
            return errorMessage
        }

        // If anything throws, the input is returned, and a null input becomes an empty string.
        return runCatching {

            val date = Date()
            AppLog.d("getErrorMessageByTimeDetection", "date -> ${timeDetectionSDF.format(date)}")

            // Hour and minute are read in a fixed UTC+8 zone, not the device zone. For example,
            // 07:45 or 08:00 there returns the login_fail_time string, while 08:01 keeps the
            // input.
            val dateTime = DateTime().toDateTime(DateTimeZone.forOffsetHours(8))
            if (dateTime.hourOfDay == 7 || (dateTime.hourOfDay == 8 && dateTime.minuteOfHour == 0)) {
                context.getString(R.string.login_fail_time)
            } else
                errorMessage

        }.getOrNull() ?: errorMessage ?: ""

    }

    /**
     * Builds a Volley listener that picks network-error text for a null error and API-version text
     * otherwise, suffixed with errorCode.
     */
    @JvmStatic
    fun getOtherErrorListener(context: Context, errorCode: String) = Response.ErrorListener { t ->
        returnShowError(
            context,
            getErrorMessageByTimeDetection(
                context,
                context.getString(if (t == null) R.string.com_talrotia_net_error else R.string.com_talrotia_checkapiversion_E) + errorCode
            )
        )
    }

    @JvmStatic
    fun processErrorMessageAccountOrPasswordChecking(context: Context, errorCode: String?): Boolean {
        // True when the value contains the wrong-password text anywhere, or equals RTN00100 or
        // RTN00102 ignoring case; null gives false.
        val resultBoolean = runCatching {
            errorCode?.contains(context.getString(R.string.bs_wrong_pwd)) == true ||
                    errorCode?.equals("RTN00100", true) == true || errorCode?.equals(
                "RTN00102",
                true
            ) == true
        }.getOrNull() ?: false
        return resultBoolean
    }

    @JvmStatic
    fun processErrorMessageAccountValidChecking(context: Context, errorCode: String?): Boolean {
        val resultBoolean = runCatching {
            // Case-insensitive match on RTN00103; null input gives false.
            errorCode?.equals("RTN00103", true) == true
        }.getOrNull() ?: false
        return resultBoolean
    }

    @JvmStatic
    fun processErrorMessageTimestampInvalid(context: Context, errorCode: String?): Boolean {
        // The literal is the receiver, so a null code simply compares unequal.
        val resultBoolean = runCatching {
            "RTN00110".equals(errorCode, true)
        }.getOrNull() ?: false
        return resultBoolean
    }

    @JvmStatic
    fun processErrorMessageWithTime(context: Context): Boolean {
        val resultBoolean = runCatching {
            val date = Date()
            AppLog.d("processErrorMessageWithTime", "date -> ${timeDetectionSDF.format(date)}")
            // Uses the same UTC+8 window as getErrorMessageByTimeDetection, returned as a flag
            // instead of replacement text.
            val dateTime = DateTime().toDateTime(DateTimeZone.forOffsetHours(8))
            (dateTime.hourOfDay == 7 || (dateTime.hourOfDay == 8 && dateTime.minuteOfHour == 0))
        }.getOrNull() ?: false
        return resultBoolean
    }

    @JvmStatic
    fun returnShowError(context: Context, errorMessage: String?, loginFailedFocusField: Int = 0) {
        CommonActivityLauncher.dismissLoadingDialog()
        // Null or empty text shows no dialog, but the loading dialog is still dismissed and the
        // form re-enabled.
        if (!errorMessage.isNullOrEmpty()) {
            displayErrorMessage(errorMessage)
        }
        enableWhenLoginFailed(context, loginFailedFocusField)
    }

    @JvmStatic
    fun returnShowErrorWithEnterpriseChecking(
        context: Context,
        errorMessage: String?,
        loginFailedFocusField: Int = 0
    ) {
        CommonActivityLauncher.dismissLoadingDialog()
        // Enterprise checking runs at once when there is no text; otherwise it runs only after the
        // user confirms the error dialog.
        if (errorMessage.isNullOrEmpty()) {
            runEnterpriseChecking()
        } else {
            displayErrorMessage(errorMessage) {
                runEnterpriseChecking()
            }
        }
        enableWhenLoginFailed(context, loginFailedFocusField)
    }

    /**
     * Formats the current time for the debug log lines in both time-check methods.
     */
    private val timeDetectionSDF = SimpleDateFormat("dd/MM/yy HH:mm:ss zzz", Locale.CHINA)
}
