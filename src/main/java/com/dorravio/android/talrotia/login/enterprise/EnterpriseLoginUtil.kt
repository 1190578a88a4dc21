/*
 * Decides at startup whether the app runs with enterprise level-1 streaming or falls back to
 * snapshot mode. It first derives a state from the stored bound users and the temp user id. From
 * there, a chain of callbacks runs: token validation (temp users only), then level-1 login, then
 * the streaming IP request, then the TCP connection. Failures in login or streaming call
 * downgradeToLv1Snapshot, which clears what the earlier steps set. Apart from a failed lock, every
 * path ends in CheckProceedListener, which requests sidebar settings, reports the streaming flag
 * and then starts the lock countdown.
 */
package com.dorravio.android.talrotia.login.enterprise

import android.content.Context
import androidx.annotation.Keep
import app.network.ResultCallback
import com.dorravio.android.talrotia.reconnect.CustomLock
import com.dorravio.android.talrotia.sidebar.BsSideBarUtil
import com.dorravio.android.talrotia.util.DeviceInfo
import com.dorravio.android.request.login.enterprise.EnterpriseLoginAPIImpl
import com.dorravio.android.request.login.enterprise.model.BsValidateTokenResponse
import com.dorravio.android.request.login.enterprise.model.EnterpriseLoginTokenResponse
import com.dorravio.android.request.login.ip_request.StreamingIPAPIImpl
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.android.util.TalroTiaUserUtil
import com.talrotia.library.android.util.UUIDUtil
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.utilities.ThreadUtil
import logging.Logger2
import app.chart.QuoteNetwork
import app.qualevik.BindedSecuritiesHelper
import app.streaming.tcp.StreamConnection
import app.session.UserDataStore

@Keep
object EnterpriseLoginUtil {

    /**
     * startChecking takes this lock before sending any request. Its countdown starts only after
     * onProceed has run, so a second check begun in the meantime fails tryLock and returns
     * silently.
     */
    private val lv1LoginLock = CustomLock(3000L, false)

    /**
     * isBind is true exactly when the state was DaonUserRegistered. isLevel1Streaming is true only
     * when StreamingIpCallback reached onSuccess.
     */
    fun interface CheckProceedListener {
        fun onCheckProceed(isBind: Boolean, isLevel1Streaming: Boolean);
    }

    /**
     *  This method has NO Checking
     */
    private fun requestLevelOneLogin(context: Context,
                                     uid: String,
                                     onSuccess: ()-> Unit,
                                     onFailed: (Throwable)-> Unit
    ){
        // The callback keeps the uid without the "|talrotia" suffix, so that is the id stored as
        // the current user.
        EnterpriseLoginAPIImpl.postEnterpriseLevel1Login(
            context, TokenLoginCallback(uid, onSuccess, onFailed), "$uid|talrotia"
        )
    }

    /**
     *  This method has NO Checking
     */
    private fun requestLevel1StreamingIP(context: Context,
                                         onSuccess: ()-> Unit,
                                         onFailed: (Throwable)-> Unit
    ){
        // The current TCP connection is closed before the IP is requested. StreamingIpCallback
        // later builds a new one.
        QuoteNetwork.closeTCPConnectionForReconnect()
        StreamingIPAPIImpl.requestHKLevel1StreamingIP(context, StreamingIpCallback(context, onSuccess, onFailed))
    }

    /**
     *  This method has NO Checking
     */
    @JvmStatic
    fun downgradeToLv1Snapshot(context: Context, callback: ()-> Unit){
        // Undoes what TokenLoginCallback and StreamingIpCallback set (level-1 on, user and token,
        // enterprise streaming flag, update type 1). Because of this, any failure after a
        // successful login leaves the app as a free user.
        CommonUtils.setLevelOneLoginOn(false)
        ConfigurationUtils.setUsingEnterpriseBeforeLoginStreaming(false)
        TalroTiaUserUtil.resetToFreeUser()
        StreamConnection.setToken(null)
        SettingLibHelper.setUpdateType(-1)

        // The callback runs synchronously, after the reset, on the calling thread.
        callback()
    }

    /**
     * Only the TempUserRegistered path calls this. A null response counts as an invalid token.
     */
    private fun validateEnterpriseToken(context: Context,
                                        tempUserId: String,
                                        uuid: String,
                                        onSuccess: ()-> Unit,
                                        onFailed: (Throwable)-> Unit
    ){
        EnterpriseLoginAPIImpl.requestCheckLevel1Token(context, ValidateTokenCallback(onSuccess, onFailed),
            lang = if( SettingLibHelper.checkLan(SettingLibHelper.SC) ) "gb" else "big5",
            deviceInfo= DeviceInfo.getBasicDeviceInfo(),
            tempUserId = tempUserId,
            uuid = uuid
        )
    }

    private fun getTempUserId(): String? {
        return UserDataStore.getTempUserId()
    }

    private fun getLastLoginUserId(): String? {
        return UserDataStore.getLastLoginUserId()
    }

    /**
     * Matches a bound user whose display name equals the last login id, ignoring case.
     */
    private fun getBindedUsername( context: Context ): String? {
        val username
                = BindedSecuritiesHelper.getBindedUsers(context)
            .firstOrNull{ user -> user.userDisplayName.equals(getLastLoginUserId(), true) }?.userDisplayName
        // The stored last-login id is removed when nothing matched or the matched name is empty.
        // If nothing matched, the last bound user is used instead, which may itself be null. An
        // empty matched name is returned as is, and getState then treats it as absent.
        if ((username?.isEmpty() != false)) {
            UserDataStore.removeLastLoginUserId()
        }
        return username?: get2FABindedUsername(context)
    }

    private fun get2FABindedUsername( context: Context ): String? {
        return BindedSecuritiesHelper.getBindedUsers(context).lastOrNull()?.userDisplayName
    }

    /**
     * A bound user takes priority over a temp id. For example, bound user "abc" with temp id "t1"
     * gives DaonUserRegistered("abc"). With neither, the state is NotRegistered.
     */
    private fun getState( context: Context ): CheckingState {
        val bindedUsername = getBindedUsername(context)
        if ( !bindedUsername.isNullOrEmpty() ){
            return CheckingState.Registered.DaonUserRegistered( bindedUsername )
        }

        val tempUserId = getTempUserId()
        if ( !tempUserId.isNullOrEmpty() ){
            return CheckingState.Registered.TempUserRegistered( tempUserId )
        }

        return CheckingState.NotRegistered
    }

    /**
     * onProceed receives only the streaming flag. isBind is used only for the sidebar settings
     * request.
     */
    @JvmStatic
    fun startChecking(context: Context, onProceed: (Boolean)-> Unit){
        Logger2.i("startChecking" )

        val listener = CheckProceedListener { isBind: Boolean, isLevel1Streaming: Boolean ->
            BsSideBarUtil.requestSideBarSettings(context, isBind, isAppStart = true){
                onProceed(isLevel1Streaming)
                ThreadUtil.launchInUIThread {
                    lv1LoginLock.startCountDown();
                }
            }
        }
        // The state is computed before the lock is tried. As a result, getBindedUsername may
        // already have removed the last-login id even when tryLock then fails.
        val enterpriseState: CheckingState = getState(context)

        runCatching {
            // Because runCatching is inline, this return exits startChecking directly. Neither
            // onFailure nor the listener runs.
            if ( !lv1LoginLock.tryLock() ){
                Logger2.w( Exception("lv1LoginLock"),"startChecking failed" );
                return
            }

            when( enterpriseState ){
                is CheckingState.NotRegistered -> {
                    Logger2.i("startChecking is EnterpriseCheckingState.NotRegistered" )
                    // With no stored user, the app resets to snapshot mode and proceeds with
                    // (false, false).
                    downgradeToLv1Snapshot( context, callback = { listener.onCheckProceed(false, false) } )
                }
                is CheckingState.Registered.TempUserRegistered -> {
                    Logger2.i("startChecking is EnterpriseCheckingState.Registered.TempUserRegistered" )
                    // An invalid or failed validation proceeds with (false, false) without a
                    // downgrade. A failed login downgrades first.
                    validateEnterpriseToken(
                        context,
                        tempUserId = enterpriseState.uid,
                        uuid = UUIDUtil.getUUID( context ),
                        onSuccess = {
                            requestLevelOneLogin(
                                context,
                                uid = enterpriseState.formattedUid,
                                onSuccess = {
                                    requestLevel1StreamingIP(
                                        context,
                                        onSuccess = { listener.onCheckProceed( false, true ); },
                                        onFailed = { listener.onCheckProceed( false, false ) }
                                    )
                                },
                                onFailed = {
                                    downgradeToLv1Snapshot( context, callback = { listener.onCheckProceed( false, false ) } )
                                }
                            )
                        },
                        onFailed = { listener.onCheckProceed(false, false) }
                    )
                }
                is CheckingState.Registered.DaonUserRegistered -> {
                    Logger2.i("startChecking is EnterpriseCheckingState.Registered.DaonUserRegistered" )
                    // A bound user skips token validation. isBind stays true in every outcome of
                    // this branch.
                    requestLevelOneLogin(
                        context,
                        uid = enterpriseState.formattedUid,
                        onSuccess = {
                            requestLevel1StreamingIP(context, onSuccess = { listener.onCheckProceed(true, true); }, onFailed = { listener.onCheckProceed( true, false ) })
                        },
                        onFailed = {
                            downgradeToLv1Snapshot( context, callback = { listener.onCheckProceed( true, false ) } )
                        }
                    )
                }
            }
        }.onFailure {
            Logger2.i("startChecking error: ${it.message}" )
            // Only exceptions thrown synchronously while starting the requests reach this point. A
            // LockFailedException produces no callback. Any other exception still proceeds, with
            // streaming off.
            if (it !is CustomLock.CustomLockException.LockFailedException) {
                listener.onCheckProceed( enterpriseState is CheckingState.Registered.DaonUserRegistered, false )
            }
        }
    }

    /**
     * The uid is the bound display name for DaonUserRegistered and the temp user id for
     * TempUserRegistered.
     */
    private sealed interface CheckingState{
        data object NotRegistered: CheckingState

        sealed class Registered( open val uid: String ): CheckingState{
            /**
             * Example: uid "abc" gives "bsfree_abc". requestLevelOneLogin sends
             * "bsfree_abc|talrotia", and TokenLoginCallback stores "bsfree_abc" as the current user.
             */
            val formattedUid: String
                get() = "bsfree_$uid"

            data class TempUserRegistered( override val uid: String ): Registered( uid )
            data class DaonUserRegistered( override val uid: String ): Registered( uid )
        }
    }

    class ValidateTokenCallback(private val onSuccess: ()-> Unit, private val onFailed: (Throwable)-> Unit ): ResultCallback<BsValidateTokenResponse> {
        override fun onResponse(response: BsValidateTokenResponse?) {
            if ( response?.isValid == true ){
                onSuccess()
            }else{
                onFailed( Exception( "Invalid Token" ) )
            }
        }

        override fun onFailure(t: Throwable) {
            onFailed( t )
        }
    }

    class TokenLoginCallback(
        private val uid: String,
        private val onSuccess: ()-> Unit,
        private val onFailed: (Throwable)-> Unit
    ): ResultCallback<EnterpriseLoginTokenResponse> {
        override fun onResponse(response: EnterpriseLoginTokenResponse?) {
            // Runs for any response, including null. Level-1 login is switched on and the user is
            // stored even when the token is null.
            CommonUtils.setLevelOneLoginOn( true )
            val streamingToken = response?.token
            TalroTiaUserUtil.setCurrentUser(uid, streamingToken)
            StreamConnection.setToken( streamingToken )
            onSuccess();
        }

        override fun onFailure(t: Throwable) {
            onFailed( t );
        }
    }

    class StreamingIpCallback(
        private val context: Context,
        private val onSuccess: ()-> Unit,
        private val onFailed: (Throwable)-> Unit
    ): ResultCallback<String> {
        override fun onResponse(response: String?) {
            // Handling runs on a thread from ThreadUtil, so onSuccess and onFailed are invoked
            // there rather than on the thread that delivered the response.
            ThreadUtil.launchInThread {
                handleStreamingIp( response )
            }
        }

        private fun handleStreamingIp(streamingIP: String? ) {
            // For an invalid IP, the login state is reset before onFailed is called. The listener
            // then reports streaming off.
            if ( !StreamingIPAPIImpl.isValidIP(streamingIP) ){
                downgradeToLv1Snapshot(context, callback = {
                    notifyInvalidIp( onFailed )
                })

                return
            }

            //IP Streaming SUCCESS
            ConfigurationUtils.setUsingEnterpriseBeforeLoginStreaming( true );

            // This is set before the controller is initialised and the TCP connection is built.
            StreamingIPAPIImpl.HKStreamingIP = streamingIP

            QuoteNetwork.initController()
            // If the build returns false, the connection is closed and snapshot mode is restored
            // before onFailed is called.
            val isSuccess = QuoteNetwork.buildTcpConnection(0)
            if ( !isSuccess ){
                QuoteNetwork.closeTCPConnection()
                downgradeToLv1Snapshot(context, callback = {
                    notifyTcpFailure( onFailed )
                } )
                return
            }

            //Level 1 Streaming SUCCESS
            SettingLibHelper.setUpdateType(1)
            // This is the only path to onSuccess. The enterprise streaming flag and update type 1
            // remain set until a later downgrade.
            onSuccess()
        }

        /**
         * A network failure also runs the downgrade, undoing the earlier level-1 login, and then
         * passes the original throwable to onFailed.
         */
        override fun onFailure(t: Throwable) {
            downgradeToLv1Snapshot(context, callback = {
                onFailed( t )
            })
        }

        companion object{
            /**
             * Wraps the failure in a fresh Exception so the listener path receives a Throwable, as
             * for the other failures.
             */
            private fun notifyTcpFailure( onFailed: (Throwable)-> Unit ){
                onFailed( Exception("connect TCP failed") )
            }

            private fun notifyInvalidIp(onFailed: (Throwable)-> Unit ){
                onFailed( Exception("Invalid IP") )
            }
        }
    }
}
