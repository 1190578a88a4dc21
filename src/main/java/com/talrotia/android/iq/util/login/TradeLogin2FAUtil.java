/*
 * Entry points for the token and two-factor login flow, plus shared failure reporting.
 * doTokenLoginSuccess checks locally stored service user data and starts StartLoginTask. That task
 * routes either to authenticateLogin for the FIDO chain or to telleTroContinueSecondLogin for the
 * second-login flow. Results travel through listener callbacks rather than return values, and step
 * failures end in reportLoginFailure, which uploads an error report before calling one listener
 * method.
 */
package com.talrotia.android.iq.util.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.telletro.biometric.r2fas.uap.DaonError;
import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueSecondLoginIn2Data;
import com.telletro.biometric.r2fas.uap.authservice.ContinueSecondLoginInData;
import com.telletro.biometric.r2fas.uap.authservice.ContinueSecondLoginOutData;
import com.telletro.biometric.r2fas.uap.authservice.StartLoginDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.StartLoginDataSend;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import logging.LogHelper;

import config.ServerConfig;

import twofa.BindedUserHelper;
import twofa.DaonErrorHelper;

@Keep
public class TradeLogin2FAUtil {

    /**
     * onLoginContinue receives the bound user's display name, possibly null, in the parameter
     * named method, along with the caller's params.
     */
    public interface LoginListener {

        public void onLoginFailed(String errMsg);
        public void on2FALoginFailed(String errMsg);
        public void onLoginContinue(String method, Map<String, String> params);
    }

    /**
     * Result of telleTroContinueSecondLogin; error gets a label naming the failed server call, and
     * its exception can be null.
     */
    public interface LoginResultCallback {

        public void success();
        public void error(String errorMessage, Exception e);
    }

    /**
     * Compared without regard to case against the startLogin reply's service key to choose the
     * second-login flow.
     */
    public static final String SECOND_LOGIN_FLOW = "secondLoginFlow";

    /**
     * Request code given to the TransactionDisplayer created in ContinueLoginTask.
     */
    public static final int ACTIVITY_REQUEST_CODE_DAON_TRANSACTION_DISPLAYER = 100;


    /**
     * Starts the FIDO authentication of a login.
     * @param context The context to use.
     * @param listener Callback for the operation result.
     *
     */
    static void authenticateLogin (Context context, String userName, StartLoginDataReceive dataReceive, Map params, LoginListener listener) {
        // The raw Map is passed on to authenticate, whose parameter is typed Map<String, String>.
        authenticate(context, userName, dataReceive, params, listener);
    }

    private static void authenticate (Context context, String userName, StartLoginDataReceive dataReceive, final Map<String, String> params, LoginListener listener) {
        // Start of the FIDO chain; ContinueLoginTask logs its continueLogin duration from this
        // value.
        long startTimeStamp = System.currentTimeMillis();
        FidoOperation.doFidoAuthenticationForLogin(userName, dataReceive, new ContinueLoginCallback(startTimeStamp, context, userName, listener, params));
    }

    /**
     * This method can be used to report login failure.
     * @param context The context to use.
     * @param methodName The method that failed.
     * @param e The exception.
     * @param listener Callback for the operation result.
     */
    static void reportLoginFailure (Context context, String userName, String methodName, Exception e, LoginListener listener) {
        // The listener is called only after DaonErrorHelper responds to the error upload.
        uploadDaonErrorWithLoginFail(context, userName, methodName, e, listener);
    }

    /**
     * Starts a token login only when local data allows it. Stored service user data must exist,
     * userName must map to a bound user, and that user's ID must be in the service user ID list.
     * Otherwise the method returns without calling the listener.
     */
    public static void doTokenLoginSuccess(final Context context, Map<String, String> params, String userName, LoginListener listener) {

        //check if userData is empty
        SharedPreferencesHelper.UserData[] userDataList = SharedPreferencesHelper.getServiceUserData(context);
        if (userDataList.length == 0) {
            return;
        }

        SharedPreferencesHelper.UserData userData = BindedUserHelper.getBindedUsersByUsername(context, userName);
        String userId = null;
        if (userData != null) {
            userId = userData.getUserId();
        }
        if (userId == null || !SharedPreferencesHelper.getServiceUserIdList(context).contains(userId)) {
            return;
        }
        //Compose arguments
        Set<String> srvUsers = new HashSet<>();
        // The set holds a single ID, so the array sent has length one.
        srvUsers.add(userId);
        final StartLoginDataSend startLoginSend = new StartLoginDataSend();
        String jwt = null;
        // The request is sent with a null JWT, identifying the user only by the service user ID.
        startLoginSend.setJwt(jwt);
        startLoginSend.setSrvUserIds(srvUsers.toArray(new String[srvUsers.size()]));

        //Invoking startLogin asynchronously
        long startTimeStamp = System.currentTimeMillis();
        // The bound user ID, not userName, becomes the task's userId for error reports and the
        // second-login lookup.
        new StartLoginTask(startLoginSend, startTimeStamp, context, userId, listener, params).execute();
    }

    public static void telleTroContinueSecondLogin(final SharedPreferencesHelper.UserData userData, final LoginResultCallback callback) {
        // If any of the three fields is empty, no request is sent and callback is never called.
        if (!TextUtils.isEmpty(userData.getUserId()) && !TextUtils.isEmpty(userData.getServiceKey())
                && !TextUtils.isEmpty(userData.getUserDisplayName())) {
            LogHelper.d("BS_CN_Login", " 2FA userData = " + userData.toString());
            final long startTimeStamp = System.currentTimeMillis();
            // The first call sends one-element arrays built from the stored user; its UI-thread
            // result decides whether a second call, continueSecondLogin2, follows.
            new AsyncTask<Void, Void, ContinueSecondLoginOutData>(){
                private Exception e;
                @Override
                protected ContinueSecondLoginOutData doInBackground(Void... voids) {
                    try {
                        ContinueSecondLoginInData inData = new ContinueSecondLoginInData();
                        String[] serviceKeyList = {TextUtils.isEmpty(userData.getServiceKey()) ? "" : userData.getServiceKey()};
                        // The display name is also sent as the sub-app user ID, and it is compared
                        // against getSubscriberApplicationUserId below.
                        String[] subAppUserIdList = {TextUtils.isEmpty(userData.getUserDisplayName()) ? "" : userData.getUserDisplayName()};
                        String[] userDisplayNameList = {TextUtils.isEmpty(userData.getUserDisplayName()) ? "" : userData.getUserDisplayName()};
                        String[] userIdList = {TextUtils.isEmpty(userData.getUserId()) ? "" : userData.getUserId()};
                        inData.setServiceKey(serviceKeyList);
                        inData.setSubAppUserId(subAppUserIdList);
                        inData.setUserDisplayName(userDisplayNameList);
                        inData.setUserId(userIdList);
                        return AuthServiceClient.continueSecondLogin(ServerConfig.getServer2FA(), inData);
                    } catch (AuthServiceException | IOException ex) {
                        e = ex;
                    }
                    return null;
                }

                @SuppressLint("StaticFieldLeak")
                @Override
                protected void onPostExecute(ContinueSecondLoginOutData continueSecondLoginOutData) {
                    LogHelper.d("BS_CN_Login", (System.currentTimeMillis() - startTimeStamp) + " ms ");
                    if (continueSecondLoginOutData != null) {
                        LogHelper.d("BS_CN_Login", "2FA continueSecondLogin, dataReceive = " + continueSecondLoginOutData.toString());
                    }
                    // A null result is reported with the caught exception, or with the "no login
                    // pending" message when there is none.
                    if (continueSecondLoginOutData == null) {
                        callback.error("AuthServiceClient.continueSecondLogin()", e != null ? e : new Exception(AuxiliaryUtil.getString(R.string.error_msg_text_no_login_pending_for_auth)));
                    } else if (continueSecondLoginOutData.getId() != null && continueSecondLoginOutData.getId().length > 0) {
                        if (e != null) {
                            callback.error("AuthServiceClient.continueSecondLogin()", e);
                        } else {
                            // -1 means no entry matched; it is sent on as a null operation ID.
                            long operationId = -1;
                            // Takes the first index whose service key and subscriber application
                            // user ID both match the stored user; the reply arrays are read in
                            // step with getId. For example, IDs [11, 12], keys [k1, k2] and
                            // subscribers [a, b] with stored k2/b give 12.
                            for (int i = 0; i < continueSecondLoginOutData.getId().length; i++) {
                                if (userData.getServiceKey().equals(continueSecondLoginOutData.getServiceKey()[i]) && userData.getUserDisplayName().equals(continueSecondLoginOutData.getSubscriberApplicationUserId()[i])) {
                                    operationId = continueSecondLoginOutData.getId()[i];
                                    break;
                                }
                            }

                            final long operationId1 = operationId;
                            // This shadows the outer start time, so the log below measures only
                            // continueSecondLogin2.
                            long startTimeStamp = System.currentTimeMillis();
                            new AsyncTask<Void, Void, ContinueLogin2DataReceive>(){

                                // This shadows the outer task's e, so the onPostExecute below sees
                                // only this call's exception.
                                private Exception e;
                                @Override
                                protected ContinueLogin2DataReceive doInBackground(Void... voids) {
                                    try {
                                        ContinueSecondLoginIn2Data inData = new ContinueSecondLoginIn2Data();
                                        inData.setOperationId(operationId1 == -1 ? null : operationId1);
                                        return AuthServiceClient.continueSecondLogin2(ServerConfig.getServer2FA(), inData);
                                    } catch (AuthServiceException | IOException ex) {
                                        e = ex;
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(ContinueLogin2DataReceive continueLogin2DataReceive) {
                                    LogHelper.d("BS_CN_Login", (System.currentTimeMillis() - startTimeStamp) + " ms, " + " 2FA continueSecondLogin2");
                                    if (continueLogin2DataReceive != null) {
                                        LogHelper.i("BS_CN_Login", "ContinueSecondLoginIn2 result : " + continueLogin2DataReceive.getResult());
                                    }
                                    // The result value is only logged; any non-null reply without
                                    // an exception counts as success.
                                    if (e != null || continueLogin2DataReceive == null) {
                                        callback.error("AuthServiceClient.continueSecondLogin2()", e );
                                    } else {
                                        callback.success();
                                    }
                                }
                            }.execute();

                        }
                    } else {
                        // A null or empty ID array means no pending operation to confirm, so the
                        // flow succeeds without a second call.
                        callback.success();
                    }
                }
            }.execute();
        }
    }




    /**
     * Report Daon Error
    */
    private static void uploadDaonErrorWithLoginFail(final Context context, String userName, String methodName, Exception exception, final LoginListener listener) {
        // The error upload runs first, and its callback chooses which listener method gets the
        // message.
        DaonErrorHelper.sendDaonError(context ,new DaonErrorHelper.SendCallback() {
            @Override
            public void onResponse(DaonError daonError, boolean is2FA) {
                String errorMsg = "";
                // The server's pop-up message takes priority; otherwise the generic failure text
                // is joined with a message derived from the login exception.
                if (daonError != null && !TextUtils.isEmpty(daonError.getPopUpMsg())) {
                    errorMsg = daonError.getPopUpMsg();
                } else {
                    errorMsg = context.getString(R.string.fa_login_fail) + DaonErrorHelper.getErrorStringByException(exception);
                }
                // The is2FA flag from the upload response chooses between the two failure methods.
                if (is2FA) {
                    listener.on2FALoginFailed(errorMsg);
                } else {
                    listener.onLoginFailed(errorMsg);
                }
            }

            @Override
            public void onError(Exception e) {
                // If the upload itself fails, the message is built from the original login
                // exception, not from e, and always goes to onLoginFailed.
                listener.onLoginFailed(context.getString(R.string.fa_login_fail) + DaonErrorHelper.getErrorStringByException(exception));
            }
        }, userName, methodName, exception);
     }

}
