/*
 * Entry points and shared helpers for the token login with two-factor authentication.
 * doTokenLoginSuccess checks that the user is bound and stored as a service user, then starts
 * StartLoginTask. From there the login runs either a chain of FIDO steps and server calls
 * (LoginCallback, ContinueLoginTask, ContinueLoginCallback, ContinueLogin2Task,
 * ContinueLogin2Callback) or the second-login flow in telleTroContinueSecondLogin, which nests two
 * AsyncTasks. The class holds only constants, and each stage passes the context, user id and
 * listener forward itself.
 */
package com.dorravio.android.talrotia.login.util;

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

import app.qualevik.BindedSecuritiesHelper;
import app.qualevik.DaonErrorReporter;
import logging.Logger2;
import app.serverconfig.ServerConfig;

@Keep
public class TradeLogin2FAUtil {
    /**
     * Service key value that StartLoginTask compares with the start-login reply, ignoring case, to
     * choose the second-login flow.
     */
    public static final String SECOND_LOGIN_FLOW = "secondLoginFlow";
    /**
     * Request code given to the TransactionDisplayer built in ContinueLoginTask.
     */
    public static final int ACTIVITY_REQUEST_CODE_DAON_TRANSACTION_DISPLAYER = 100;
    /**
     * Starts the first FIDO authentication for userId and the start-login reply. The LoginCallback
     * gets the current time so that ContinueLoginTask can log how long this step and its own
     * server call took.
     */
    private static void authenticate(
            Context context,
            String userId,
            StartLoginDataReceive receive,
            Map<String, String> params,
            LoginListener listener
    ) {
        long startTime = System.currentTimeMillis();
        FidoOperation.doFidoAuthenticationForLogin(
                userId,
                receive,
                new LoginCallback(startTime, context, userId, listener, params)
        );
    }

    /**
     * Public way into authenticate; StartLoginTask calls it with the single service user id from
     * the reply.
     */
    public static void startFidoAuthentication(
            Context context,
            String userId,
            StartLoginDataReceive receive,
            Map params,
            LoginListener listener
    ){


        authenticate(context, userId, receive, params, listener);
    }


    /**
     * Shared failure path for every stage. The listener is not called here but inside the reporter
     * callbacks set up in uploadDaonErrorWithLoginFail.
     */
    public static void reportLoginFailure(
            Context context,
            String userId,
            String errorSource,
            Exception exception,
            LoginListener listener
    ){
        uploadDaonErrorWithLoginFail(context, userId, errorSource, exception,listener);
    }

    /**
     * userId is looked up as a user name among the bound users. The login starts only when service
     * user data is stored, a bound record is found, and that record's user id is in the stored
     * service user id list; otherwise no task runs and the listener is not called.
     */
    public static void doTokenLoginSuccess(Context context,Map<String, String> params,String userId, LoginListener listener){
        if(SharedPreferencesHelper.getServiceUserData(context).length != 0){
            //get userId in binded userData
            String uid = null;
            SharedPreferencesHelper.UserData bindedUserData = BindedSecuritiesHelper.getBindedUsersByUsername(context, userId);
            if(bindedUserData != null){
                uid = bindedUserData.getUserId();
            }

            if(uid != null&& SharedPreferencesHelper.getServiceUserIdList(context).contains(uid)){
                // A one-element set is turned into the array of service user ids for the request,
                // and the JWT is left null.
                Set<String> userIdSet = new HashSet<String>();
                userIdSet.add(uid);
                StartLoginDataSend dataSend = new StartLoginDataSend();
                dataSend.setJwt(null);
                dataSend.setSrvUserIds(userIdSet.toArray(new String[userIdSet.size()]));
                long startTime = System.currentTimeMillis();
                // The bound user id, not the name passed in, becomes the task's userId.
                new StartLoginTask(dataSend, startTime,context,uid, listener, params).execute();
            }
        }

    }

    /**
     * Runs the second-login flow as two chained AsyncTasks: continueSecondLogin finds the pending
     * operation for the stored user, then continueSecondLogin2 sends its id. The listener then
     * gets success, or an error with the name of the failing call. The method returns at once,
     * without calling the listener, if the user id, service key or display name is empty.
     */
    public static void telleTroContinueSecondLogin(final SharedPreferencesHelper.UserData userData, final ContinueResultListener listener) {
        if (TextUtils.isEmpty(userData.getUserId()) || TextUtils.isEmpty(userData.getServiceKey())
                || TextUtils.isEmpty(userData.getUserDisplayName())) {
            return;
        }

        Logger2.i("2FA userData = %s",userData.toString());

        // Timer for the first server call; the inner task takes its own timer.
        final long startTime2 = System.currentTimeMillis();
        AsyncTask<Void, Void, ContinueSecondLoginOutData> continueSecondLoginAsyncTask = new AsyncTask<Void, Void, ContinueSecondLoginOutData>() {
            public Exception exception;

            @Override
            public ContinueSecondLoginOutData doInBackground(Void... voids) {
                ContinueSecondLoginOutData dataReceived = null;
                try {
                    ContinueSecondLoginInData dataSent = new ContinueSecondLoginInData();
                    String[] serviceKey = new String[1];
                    // Each field is sent as a one-element array, and the stored display name is
                    // used both as the sub-app user id and as the display name.
                    serviceKey[0] = TextUtils.isEmpty(userData.getServiceKey()) ? "" : userData.getServiceKey();

                    String[] subAppUserId = new String[1];
                    subAppUserId[0] = TextUtils.isEmpty(userData.getUserDisplayName()) ? "" : userData.getUserDisplayName();

                    String[] userDisplayName = new String[1];
                    userDisplayName[0] = TextUtils.isEmpty(userData.getUserDisplayName()) ? "" : userData.getUserDisplayName();

                    String[] userId = new String[1];
                    userId[0] = !TextUtils.isEmpty(userData.getUserId()) ? userData.getUserId() : "";

                    //set serviceKey
                    dataSent.setServiceKey(serviceKey);
                    //set subAppUserId
                    dataSent.setSubAppUserId(subAppUserId);
                    //set userDisplayName
                    dataSent.setUserDisplayName(userDisplayName);
                    //set userId
                    dataSent.setUserId(userId);

                    dataReceived = AuthServiceClient.continueSecondLogin(ServerConfig.getServer2FA(), dataSent);
                } catch (AuthServiceException | IOException e) {
                    exception = e;
                }
                return dataReceived;
            }

            @SuppressLint("StaticFieldLeak")
            @Override
            public void onPostExecute(ContinueSecondLoginOutData dataReceived) {
                Logger2.i("[%s ms] 2FA continueSecondLogin", (System.currentTimeMillis() - startTime2));
                if (dataReceived != null) {
                    Logger2.d("2FA continueSecondLogin, dataReceive = %s", dataReceived.toString());
                }
                // A caught exception is reported as is; a null result without one is reported as
                // "no login pending".
                if (exception != null) {
                    listener.error("AuthServiceClient.continueSecondLogin()", exception);
                    return;
                }
                if (dataReceived == null) {
                    listener.error("AuthServiceClient.continueSecondLogin()", new Exception(AuxiliaryUtil.getString( R.string.error_msg_text_no_login_pending_for_auth)));
                    return;
                }

                // A reply with no ids means no operation is pending for this user and is reported
                // with the same message as a null reply.
                if (dataReceived.getId() == null || dataReceived.getId().length == 0) {
                    listener.error("AuthServiceClient.continueSecondLogin()", new Exception(AuxiliaryUtil.getString( R.string.error_msg_text_no_login_pending_for_auth)));
                }else {
                    if (exception != null) {
                        listener.error("AuthServiceClient.continueSecondLogin()", exception);
                        return;
                    }
                    // -1 marks no match and is sent as a null operation id. The id of the first
                    // entry whose service key and subscriber application user id match the stored
                    // user is taken.
                    long id = -1;
                    for (int i = 0; i < dataReceived.getId().length; i++) {
                        // Example: with service keys {A, B} and subscriber ids {x, y}, a stored
                        // user with key B and display name y yields the id at index 1.
                        if (userData.getServiceKey().equals(dataReceived.getServiceKey()[i]) && userData.getUserDisplayName().equals(dataReceived.getSubscriberApplicationUserId()[i])) {
                            id = dataReceived.getId()[i];
                            break;
                        }
                    }
                    final long startTime3 = System.currentTimeMillis();
                    // Copied into a final local because id is reassigned in the loop, and the
                    // inner anonymous task can only read a final value.
                    final long finalId = id;
                    AsyncTask<Void, Void, ContinueLogin2DataReceive> login2DataReceiveAsyncTask = new AsyncTask<Void, Void, ContinueLogin2DataReceive>() {
                        public Exception exception;

                        @Override
                        public ContinueLogin2DataReceive doInBackground(Void... voids) {
                            ContinueLogin2DataReceive dataReceive = null;
                            try {
                                ContinueSecondLoginIn2Data continueLogin2DataInSecond = new ContinueSecondLoginIn2Data();
                                continueLogin2DataInSecond.setOperationId(finalId == -1 ? null : finalId);
                                dataReceive = AuthServiceClient.continueSecondLogin2(ServerConfig.getServer2FA(), continueLogin2DataInSecond);
                            } catch (AuthServiceException | IOException e) {
                                exception = e;
                            }
                            return dataReceive;
                        }

                        @Override
                        public void onPostExecute(ContinueLogin2DataReceive dataReceive) {
                            Logger2.i("[%s ms] 2FA continueSecondLogin2", (System.currentTimeMillis() - startTime3));
                            if (dataReceive != null) {
                                Logger2.d("2FA ContinueSecondLoginIn2 result : %s", dataReceive.getResult());
                            }
                            // The result value is only logged, and any non-null reply without an
                            // exception counts as success. A null reply without an exception
                            // passes a null exception to the listener.
                            if (exception != null || dataReceive == null) {
                                listener.error("AuthServiceClient.continueSecondLogin2()", exception);
                            } else {
                                listener.success();
                            }
                        }
                    };
                    // Started from onPostExecute, so the second request goes out only after the
                    // first reply has been checked.
                    login2DataReceiveAsyncTask.execute();
                }

            }

        };

        continueSecondLoginAsyncTask.execute();
    }

    /**
     * Receives the end of a token login: either onLoginContinue with the bound display name (or
     * null) and the caller's params, or one of two failure calls chosen in
     * uploadDaonErrorWithLoginFail.
     */
    public interface LoginListener {
        void onLoginContinue(String userName, Map<String, String> params);
        void onLoginFailed(String message);
        void on2FALoginFailed(String message);
    }

    /**
     * Result of telleTroContinueSecondLogin; error carries the name of the failing server call and
     * an exception that may be null.
     */
    public interface ContinueResultListener{
        void success();
        void error(String errorSource, Exception exception);
    }

    /**
     * Sends the error, with userId and errorSource, to DaonErrorReporter and turns its answer into
     * the listener message. A non-empty pop-up message from the returned error wins. Otherwise the
     * message is the fa_login_fail string followed by DaonErrorReporter's text for the exception
     * passed in.
     */
    private static void uploadDaonErrorWithLoginFail(
            Context context,
            String userId,
            String errorSource,
            Exception exception,
            LoginListener listener
    ) {
        // A copy captured by the anonymous callback, whose onError parameter hides exception.
        final Exception exception2 = exception;
        DaonErrorReporter.sendDaonError(context, new DaonErrorReporter.DaonResponseCallback() {
            @Override
            public void onResponse(DaonError daonError,boolean is2FALogin) {
                String message;
                if (daonError != null && !TextUtils.isEmpty(daonError.getPopUpMsg())) {
                    message = daonError.getPopUpMsg();
                } else {
                    message = context.getString(R.string.fa_login_fail) + DaonErrorReporter.getErrorStringByException(
                            exception2
                    );
                }
                // The reporter's is2FALogin flag chooses which of the listener's two failure
                // methods is called.
                if(is2FALogin){
                    listener.on2FALoginFailed(message);
                }else{
                    listener.onLoginFailed(message);
                }
            }

            @Override
            public void onError(Exception exception) {
                String message = context.getString(R.string.fa_login_fail) + DaonErrorReporter.getErrorStringByException(
                        exception2
                );
                listener.onLoginFailed(message);
            }
        }, userId, errorSource, exception);
    }
}
