/*
 * Wraps one process-wide FIDO UAF client SDK instance behind static methods that turn server
 * payloads into UAF requests and turn SDK results into outgoing payloads. init must finish
 * successfully first, because every public method other than init checks readiness and otherwise
 * fails with code 9999. Flows come in pairs: a "do" method runs register or authenticate and fills
 * a send object with the UAF response, and a matching post method passes the server's response
 * message and code back through notifyUafResult, failing unless the code is 1200. Login chains
 * three calls: doFidoAuthenticationForLogin, then doFidoAuthenticationForLogin2, which reports the
 * first result and runs a second authentication that can display a transaction, then
 * doFidoPostAuthenticationForLogin. Authenticator and account choices are made in code rather than
 * by the user: the first single-authenticator group with a fixed AAID is chosen, and so is the
 * first account whose user name equals userId, ignoring case.
 */
package com.telletro.biometric.r2fas.uap;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.BackupAuthenticatorInfo;
import com.qualevik.fido.client.sdk.core.FidoSdkFactory;
import com.qualevik.fido.client.sdk.core.IChooseAccountCallback;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IDisplayTransactionCallback;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.core.IUafDiscoverCallback;
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.model.AccountInfo;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.DiscoveryData;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;
import com.qualevik.fido.client.sdk.ui.TransactionDisplayer;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataSend;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLoginDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLoginDataSend;
import com.telletro.biometric.r2fas.uap.authservice.ContinueQuickLoginDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueQuickLoginDataSend;
import com.telletro.biometric.r2fas.uap.authservice.ContinueRegistrationDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueRegistrationDataSend;
import com.telletro.biometric.r2fas.uap.authservice.StartLoginDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.StartQuickLoginDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.StartRegistrationDataReceive;

import logging.Logger;

public final class FidoOperation {
    /**
     * 1200 is the FIDO UAF "OK" status code; any other server code makes a post step or the second
     * login step report failure with that code.
     */
    private static final int UAF_STATUS_CODE_OK = 1200;

    /**
     * Null until init runs; readiness means non-null and isInitialised() true, and init assigns it
     * under the class lock while the other methods read it without locking.
     */
    private static IFidoSdk _fidoSdk;

    /**
     * init fido sdk.
     */
    public static void init(Context context, final FidoOperationCallback<Void> callback) {
        // Fast path: if an earlier init already completed, success is reported at once without
        // taking the lock.
        if (_fidoSdk != null && _fidoSdk.isInitialised()) {
            // fido sdk is shared singleton
            callback.operationDone(null);
            return;
        }

        // Re-checks inside the class lock, because another thread may have completed
        // initialisation between the first check and acquiring the lock.
        synchronized (FidoOperation.class) {
            if (_fidoSdk != null && _fidoSdk.isInitialised()) {
                // fido sdk is shared singleton
                callback.operationDone(null);
            } else {
                // Replaces any previous instance, including one that exists but is not yet
                // initialised, with a fresh one from the factory.
                _fidoSdk = FidoSdkFactory.getFidoSdk(context);
                Bundle flags = new Bundle();
                // embedded only
                flags.putString("com.qualevik.sdk.supportNativeAuthenticators", "EMBEDDED_ONLY");
                // Both option values are strings, and both are passed in the single bundle given
                // to initialise.
                flags.putString("com.qualevik.sdk.ignoreNativeClients", "true");
                // Initialisation is asynchronous: init can return before either method below runs,
                // so callers must wait for operationDone before calling the other methods, which
                // test isInitialised.
                _fidoSdk.initialise(flags, new IUafInitialiseCallback() {
                    @Override
                    public void onUafInitialiseComplete() {
                        callback.operationDone(null);
                    }

                    @Override
                    public void onUafInitialiseFailed(int error, String message) {
                        // The SDK's error code and message pass through unchanged in the
                        // exception.
                        callback.operationException(new FidoOperationException(error, message));
                    }
                });
            }
        }
    }

    /**
     * Readiness check that each public operation runs first; on false the operation reports
     * FidoOperationException(9999, "fido sdk not ready") and never touches the SDK.
     */
    private static boolean isFidoSdkReady() {
        return _fidoSdk != null && _fidoSdk.isInitialised();
    }

    /**
     * Runs SDK discovery and hands back the available authenticators; a null list becomes an empty
     * array, so the success path never delivers null.
     */
    public static void listAvailableAuthenticator(final FidoOperationCallback<Authenticator[]> callback) {
        if (!isFidoSdkReady()) {
            // 9999 is also used when the SDK reports a null Error, so only the message tells these
            // two failures apart.
            callback.operationException(new FidoOperationException(9999, "fido sdk not ready"));
            return;
        }

        _fidoSdk.discover(new IUafDiscoverCallback() {
            @Override
            public void onUafDiscoverComplete(DiscoveryData discoveryData) {
                // Example: discovery that returns null for available authenticators yields
                // operationDone with an array of length 0.
                if (discoveryData.getAvailableAuthenticators() == null) {
                    callback.operationDone(new Authenticator[0]);
                } else {
                    callback.operationDone(discoveryData.getAvailableAuthenticators());
                }
            }

            @Override
            public void onUafDiscoverFailed(int error, String message) {
                callback.operationException(new FidoOperationException(error, message));
            }
        });
    }

    /**
     * Registration step: copies the server user id and both challenge href fields from the start
     * response into a send object, then registers with the silent request message. On success the
     * UAF response is added to that object and it goes to the caller; the server's reply is then
     * handled by doFidoPostRegistration.
     */
    public static void doFidoRegistration(
            StartRegistrationDataReceive dataReceive,
            final FidoOperationCallback<ContinueRegistrationDataSend> completeCallback) {

        if (!isFidoSdkReady()) {
            completeCallback.operationException(new FidoOperationException(9999, "fido sdk not ready"));
            return;
        }

        // Created before register so the anonymous callback can capture it as final and only add
        // the response field when the SDK finishes.
        final ContinueRegistrationDataSend continueRegistrationDataSend = new ContinueRegistrationDataSend();
        continueRegistrationDataSend.setSrvUserId(dataReceive.getSrvUserId());
        continueRegistrationDataSend.setRegChalHref(dataReceive.getRegChalHref());
        continueRegistrationDataSend.setRegChalHrefSil(dataReceive.getRegChalHrefSil());

        _fidoSdk.register(dataReceive.getFidoRegReqMsgSil(), new IUafRegistrationExCallback() {
            @Override
            public void onUafRegistrationComplete(String uafResponse) {
                continueRegistrationDataSend.setFidoRegRespMsgSil(uafResponse);
                completeCallback.operationDone(continueRegistrationDataSend);
            }

            @Override
            public void onUafRegistrationFailed(com.qualevik.fido.client.sdk.core.Error error) {
                // A null Error still produces a failure, with code 9999 and an empty message, so
                // the caller gets an exception on this path either way.
                if (error != null) {
                    completeCallback.operationException(new FidoOperationException(error.getCode(), error.getMessage()));
                } else {
                    completeCallback.operationException(new FidoOperationException(9999, ""));
                }
            }

            @Override
            public void chooseAuthenticator(Authenticator[][] authenticatorsGroup, IChooseAuthenticatorCallback chooseAuthenticatorCallback) {
                // The SDK asks the app to pick an authenticator; a null group list fails the
                // choice immediately.
                if (authenticatorsGroup == null) {
                    chooseAuthenticatorCallback.onChooseAuthenticatorFailed("no authenticator available for choosing");
                    return;
                }
                // Logs each candidate AAID as authenticator[group][position] before choosing.
                Logger.i("do fido registration (silent) choose authenticator:");
                for (int index = 0; index < authenticatorsGroup.length; index++) {
                    for (int innerIndex = 0; innerIndex < authenticatorsGroup[index].length; innerIndex++) {
                        Logger.i("authenticator[%d][%d] > %s", index, innerIndex, authenticatorsGroup[index][innerIndex].getAaid());
                    }
                }
                // Picks the first group that has exactly one non-null authenticator whose AAID
                // equals the fixed string, ignoring case. Example: groups [[X],[M]], where M has
                // the fixed AAID, choose the second group; [[X, M]] matches nothing, because
                // groups of two are skipped even when they contain M.
                for (Authenticator[] authenticators1 : authenticatorsGroup) {
                    if (authenticators1 == null
                            || authenticators1.length != 1
                            || authenticators1[0] == null
                            || !"D409#0602".equalsIgnoreCase(authenticators1[0].getAaid())) {
                        continue;
                    }
                    chooseAuthenticatorCallback.onChooseAuthenticatorComplete(authenticators1);
                    return;
                }
                // Reached when no group qualifies, including when the outer array is empty.
                chooseAuthenticatorCallback.onChooseAuthenticatorFailed("no matching authenticator for choosing");
            }

            @Override
            public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators pagedUIAuthenticators) {

            }

            @Override
            public void onServerData(String data, IServerDataAuthenticateCallback iServerDataAuthenticateCallback) {

            }
        });
    }

    /**
     * Post-registration step: reports the server's response message and code to the SDK, then
     * fails with the server's code and message unless the code is 1200.
     */
    public static void doFidoPostRegistration(
            ContinueRegistrationDataReceive dataReceive,
            FidoOperationCallback<Void> completeCallback) {

        if (!isFidoSdkReady()) {
            completeCallback.operationException(new FidoOperationException(9999, "fido sdk not ready"));
            return;
        }

        // notifyUafResult runs before the success test, so the SDK learns the outcome whether the
        // server accepted or rejected it; shortValue narrows the Integer code, and 1200 fits in a
        // short.
        _fidoSdk.notifyUafResult(dataReceive.getFidoRegRespMsgSil(), dataReceive.getFidoRespCodeSil().shortValue());
        // Comparing the Integer with the int constant unboxes it, so this is a numeric comparison
        // and not a reference check.
        if (dataReceive.getFidoRespCodeSil() != UAF_STATUS_CODE_OK) {
            completeCallback.operationException(new FidoOperationException(dataReceive.getFidoRespCodeSil().intValue(), dataReceive.getFidoRespMsgSil()));
            return;
        }

        completeCallback.operationDone(null);
    }

    /**
     * First login step: puts the JWT, the given userId and the silent auth request href into a
     * send object, authenticates with the silent request message, and returns the object with the
     * UAF response filled in. The same userId drives account selection below.
     */
    public static void doFidoAuthenticationForLogin(
            final String userId,
            StartLoginDataReceive dataReceive,
            final FidoOperationCallback<ContinueLoginDataSend> completeCallback) {

        if (!isFidoSdkReady()) {
            completeCallback.operationException(new FidoOperationException(9999, "fido sdk not ready"));
            return;
        }

        final ContinueLoginDataSend continueLoginDataSend = new ContinueLoginDataSend();
        continueLoginDataSend.setJwt(dataReceive.getJwt());
        // The user id comes from the parameter, not from the server data.
        continueLoginDataSend.setSrvUserId(userId);
        continueLoginDataSend.setAuthReqHrefSil(dataReceive.getAuthReqHrefSil());

        _fidoSdk.authenticate(dataReceive.getFidoAuthReqMsgSil(), new AuthenticationCallback() {
            @Override
            public void onChooseBackupAuthenticator(BackupAuthenticatorInfo backupAuthenticatorInfo) {

            }

            @Override
            public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators pagedUIAuthenticators) {

            }

            @Override
            public void chooseAuthenticator(Authenticator[][] authenticatorsGroup, IChooseAuthenticatorCallback chooseAuthenticatorCallback) {
                if (authenticatorsGroup == null) {
                    chooseAuthenticatorCallback.onChooseAuthenticatorFailed("no authenticator available for choosing");
                    return;
                }
                Logger.i("do fido authentication (silent) choose authenticator:");
                for (int index = 0; index < authenticatorsGroup.length; index++) {
                    for (int innerIndex = 0; innerIndex < authenticatorsGroup[index].length; innerIndex++) {
                        Logger.i("authenticator[%d][%d] > %s", index, innerIndex, authenticatorsGroup[index][innerIndex].getAaid());
                    }
                }
                // Same rule as in registration: the first single-authenticator group with the
                // fixed AAID, ignoring case, is chosen, and any other group is skipped.
                for (Authenticator[] authenticators : authenticatorsGroup) {
                    if (authenticators == null
                            || authenticators.length != 1
                            || authenticators[0] == null
                            || !"D409#0602".equalsIgnoreCase(authenticators[0].getAaid())) {
                        continue;
                    }
                    chooseAuthenticatorCallback.onChooseAuthenticatorComplete(authenticators);
                    return;
                }
                chooseAuthenticatorCallback.onChooseAuthenticatorFailed("no matching authenticator for choosing");
            }

            @Override
            public void chooseAccount(AccountInfo[] accountInfo, IChooseAccountCallback chooseAccountCallback) {
                // Null account lists fail at once; otherwise the first account with a non-null
                // user name equal to userId, ignoring case, is chosen. Example: userId "alice"
                // matches an account named "Alice", and accounts whose name is null are passed
                // over.
                if (accountInfo == null) {
                    chooseAccountCallback.onChooseAccountFailed("no account available for choosing");
                    return;
                }
                Logger.i("do fido authentication (silent) choose account:");
                for (int index = 0; index < accountInfo.length; index++) {
                    Logger.i("accountInfo[%d] > %s", index, accountInfo[index].getUserName());
                }
                for (AccountInfo info : accountInfo) {
                    if (info.getUserName() != null
                            && info.getUserName().equalsIgnoreCase(userId)) {
                        chooseAccountCallback.onChooseAccountComplete(info);
                        return;
                    }
                }
                // Reached when no account matches, including when the array is empty.
                chooseAccountCallback.onChooseAccountFailed("no matching account for choosing");
            }

            @Override
            public void displayTransaction(Transaction transaction, IDisplayTransactionCallback iDisplayTransactionCallback) {

            }

            @Override
            public void onServerData(String data, IServerDataAuthenticateCallback iServerDataAuthenticateCallback) {

            }

            @Override
            public void onUafAuthenticationComplete(String uafResponse) {
                // The UAF response goes into the silent response field of the object built before
                // authenticate.
                continueLoginDataSend.setFidoAuthRespMsgSil(uafResponse);
                completeCallback.operationDone(continueLoginDataSend);
            }

            @Override
            public void onUafAuthenticationFailed(com.qualevik.fido.client.sdk.core.Error error) {
                if (error != null) {
                    // Only this flow logs the SDK error before reporting it.
                    Logger.w("Error[%d] : %s", error.getCode(), error.getMessage());
                    completeCallback.operationException(new FidoOperationException(error.getCode(), error.getMessage()));
                } else {
                    completeCallback.operationException(new FidoOperationException(9999, ""));
                }
            }
        });
    }

    /**
     * Post-login step: same pattern as doFidoPostRegistration, but it reads the auth response,
     * code and message fields that have no Sil suffix, which belong to the second login step.
     */
    public static void doFidoPostAuthenticationForLogin(
            ContinueLogin2DataReceive dataReceive,
            FidoOperationCallback<Void> completeCallback) {

        if (!isFidoSdkReady()) {
            completeCallback.operationException(new FidoOperationException(9999, "fido sdk not ready"));
            return;
        }

        _fidoSdk.notifyUafResult(dataReceive.getFidoAuthRespMsg(), dataReceive.getFidoRespCode().shortValue());
        // Only 1200 counts as success; any other code becomes the exception code, with the
        // server's message.
        if (dataReceive.getFidoRespCode() != UAF_STATUS_CODE_OK) {
            completeCallback.operationException(new FidoOperationException(dataReceive.getFidoRespCode().intValue(), dataReceive.getFidoRespMsg()));
            return;
        }

        completeCallback.operationDone(null);
    }

    /**
     * Second login step: first reports the outcome of the silent authentication to the SDK and
     * stops with the server's code and message unless it is 1200. Only then does it run a second
     * authenticate with the new request message, choosing a different fixed AAID and sending
     * transaction display to the supplied TransactionDisplayer.
     */
    public static void doFidoAuthenticationForLogin2(
            final String userId,
            ContinueLoginDataReceive dataReceive,
            final TransactionDisplayer transactionDisplayer,
            final FidoOperationCallback<ContinueLogin2DataSend> completeCallback) {

        if (!isFidoSdkReady()) {
            completeCallback.operationException(new FidoOperationException(9999, "fido sdk not ready"));
            return;
        }

        // This must come before the second authenticate: the first result reaches the SDK even
        // when the server rejected it, and no second authentication starts after a rejection.
        _fidoSdk.notifyUafResult(dataReceive.getFidoAuthRespMsgSil(), dataReceive.getFidoRespCodeSil().shortValue());
        if (dataReceive.getFidoRespCodeSil() != UAF_STATUS_CODE_OK) {
            completeCallback.operationException(new FidoOperationException(dataReceive.getFidoRespCodeSil().intValue(), dataReceive.getFidoRespMsgSil()));
            return;
        }

        // Only the auth request href is carried forward; this object gets no JWT and no user id.
        final ContinueLogin2DataSend continueLogin2DataSend = new ContinueLogin2DataSend();
        continueLogin2DataSend.setAuthReqHref(dataReceive.getAuthReqHref());

        _fidoSdk.authenticate(dataReceive.getFidoAuthReqMsg(), new AuthenticationCallback() {
            @Override
            public void onUafAuthenticationComplete(String uafResponse) {
                continueLogin2DataSend.setFidoAuthRespMsg(uafResponse);
                completeCallback.operationDone(continueLogin2DataSend);
            }

            @Override
            public void onUafAuthenticationFailed(com.qualevik.fido.client.sdk.core.Error error) {
                if (error != null) {
                    completeCallback.operationException(new FidoOperationException(error.getCode(), error.getMessage()));
                } else {
                    completeCallback.operationException(new FidoOperationException(9999, ""));
                }
            }

            @Override
            public void onChooseBackupAuthenticator(BackupAuthenticatorInfo backupAuthenticatorInfo) {

            }

            @Override
            public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators pagedUIAuthenticators) {

            }

            @Override
            public void chooseAuthenticator(Authenticator[][] authenticatorsGroup, IChooseAuthenticatorCallback chooseAuthenticatorCallback) {
                // This selector differs from the other three only in the AAID string it accepts;
                // its log text also omits "(silent)".
                if (authenticatorsGroup == null) {
                    chooseAuthenticatorCallback.onChooseAuthenticatorFailed("no authenticator available for choosing");
                    return;
                }
                Logger.i("do fido authentication choose authenticator:");
                for (int index = 0; index < authenticatorsGroup.length; index++) {
                    for (int innerIndex = 0; innerIndex < authenticatorsGroup[index].length; innerIndex++) {
                        Logger.i("authenticator[%d][%d] > %s", index, innerIndex, authenticatorsGroup[index][innerIndex].getAaid());
                    }
                }
                for (Authenticator[] authenticators : authenticatorsGroup) {
                    if (authenticators == null
                            || authenticators.length != 1
                            || authenticators[0] == null
                            || !"D409#0102".equalsIgnoreCase(authenticators[0].getAaid())) {
                        continue;
                    }
                    chooseAuthenticatorCallback.onChooseAuthenticatorComplete(authenticators);
                    return;
                }
                chooseAuthenticatorCallback.onChooseAuthenticatorFailed("no matching authenticator for choosing");
            }

            @Override
            public void chooseAccount(AccountInfo[] accountInfo, IChooseAccountCallback chooseAccountCallback) {
                if (accountInfo == null) {
                    chooseAccountCallback.onChooseAccountFailed("no account available for choosing");
                    return;
                }
                Logger.i("do fido authentication choose account:");
                for (int index = 0; index < accountInfo.length; index++) {
                    Logger.i("accountInfo[%d] > %s", index, accountInfo[index].getUserName());
                }
                // Account choice uses the same userId rule as the first login step, so both
                // authentications settle on the same account name.
                for (AccountInfo info : accountInfo) {
                    if (info.getUserName() != null
                            && info.getUserName().equalsIgnoreCase(userId)) {
                        chooseAccountCallback.onChooseAccountComplete(info);
                        return;
                    }
                }
                chooseAccountCallback.onChooseAccountFailed("no matching account for choosing");
            }

            @Override
            public void displayTransaction(Transaction transaction, IDisplayTransactionCallback iDisplayTransactionCallback) {
                // The SDK's callback object is passed to the displayer unchanged, so the displayer
                // answers the SDK directly.
                transactionDisplayer.displayTransaction(transaction, iDisplayTransactionCallback);
            }

            @Override
            public void onServerData(String data, IServerDataAuthenticateCallback iServerDataAuthenticateCallback) {

            }
        });
    }

    /**
     * Quick login: a single authentication that carries the JWT, the given userId and the auth
     * request href without the Sil suffix. It selects the same fixed AAID as registration and the
     * first login step, and returns the send object with the UAF response set.
     */
    public static void doFidoAuthenticationForQuickLogin(
            final String userId,
            StartQuickLoginDataReceive dataReceive,
            final FidoOperationCallback<ContinueQuickLoginDataSend> completeCallback) {

        if (!isFidoSdkReady()) {
            completeCallback.operationException(new FidoOperationException(9999, "fido sdk not ready"));
            return;
        }

        final ContinueQuickLoginDataSend continueQuickLoginDataSend = new ContinueQuickLoginDataSend();
        continueQuickLoginDataSend.setJwt(dataReceive.getJwt());
        // The user id comes from the parameter and is also what chooseAccount matches against.
        continueQuickLoginDataSend.setSrvUserId(userId);
        continueQuickLoginDataSend.setAuthReqHref(dataReceive.getAuthReqHref());

        _fidoSdk.authenticate(dataReceive.getFidoAuthReqMsg(), new AuthenticationCallback() {
            @Override
            public void onUafAuthenticationComplete(String uafResponse) {
                // The response goes into the field without the Sil suffix, unlike the first login
                // step.
                continueQuickLoginDataSend.setFidoAuthRespMsg(uafResponse);
                completeCallback.operationDone(continueQuickLoginDataSend);
            }

            @Override
            public void onUafAuthenticationFailed(com.qualevik.fido.client.sdk.core.Error error) {
                if (error != null) {
                    completeCallback.operationException(new FidoOperationException(error.getCode(), error.getMessage()));
                } else {
                    completeCallback.operationException(new FidoOperationException(9999, ""));
                }
            }

            @Override
            public void onChooseBackupAuthenticator(BackupAuthenticatorInfo backupAuthenticatorInfo) {

            }

            @Override
            public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators pagedUIAuthenticators) {

            }

            @Override
            public void chooseAuthenticator(Authenticator[][] authenticatorsGroup, IChooseAuthenticatorCallback chooseAuthenticatorCallback) {
                if (authenticatorsGroup == null) {
                    chooseAuthenticatorCallback.onChooseAuthenticatorFailed("no authenticator available for choosing");
                    return;
                }
                Logger.i("do fido authentication (silent) choose authenticator:");
                for (int index = 0; index < authenticatorsGroup.length; index++) {
                    for (int innerIndex = 0; innerIndex < authenticatorsGroup[index].length; innerIndex++) {
                        Logger.i("authenticator[%d][%d] > %s", index, innerIndex, authenticatorsGroup[index][innerIndex].getAaid());
                    }
                }
                // The first group holding exactly one authenticator with the fixed AAID, ignoring
                // case, is chosen; if none qualifies, the choice fails.
                for (Authenticator[] authenticators : authenticatorsGroup) {
                    if (authenticators == null
                            || authenticators.length != 1
                            || authenticators[0] == null
                            || !"D409#0602".equalsIgnoreCase(authenticators[0].getAaid())) {
                        continue;
                    }
                    chooseAuthenticatorCallback.onChooseAuthenticatorComplete(authenticators);
                    return;
                }
                chooseAuthenticatorCallback.onChooseAuthenticatorFailed("no matching authenticator for choosing");
            }

            @Override
            public void chooseAccount(AccountInfo[] accountInfo, IChooseAccountCallback chooseAccountCallback) {
                if (accountInfo == null) {
                    chooseAccountCallback.onChooseAccountFailed("no account available for choosing");
                    return;
                }
                Logger.i("do fido authentication (silent) choose account:");
                for (int index = 0; index < accountInfo.length; index++) {
                    Logger.i("accountInfo[%d] > %s", index, accountInfo[index].getUserName());
                }
                // Example: accounts named "bob" and "ALICE" with userId "alice" choose the second,
                // because the comparison ignores case.
                for (AccountInfo info : accountInfo) {
                    if (info.getUserName() != null
                            && info.getUserName().equalsIgnoreCase(userId)) {
                        chooseAccountCallback.onChooseAccountComplete(info);
                        return;
                    }
                }
                chooseAccountCallback.onChooseAccountFailed("no matching account for choosing");
            }

            @Override
            public void displayTransaction(Transaction transaction, IDisplayTransactionCallback iDisplayTransactionCallback) {

            }

            @Override
            public void onServerData(String data, IServerDataAuthenticateCallback iServerDataAuthenticateCallback) {

            }
        });
    }

    /**
     * Post-quick-login step: reports the server's response and code to the SDK before testing the
     * code, then fails with the server's code and message unless the code is 1200.
     */
    public static void doFidoPostAuthenticationForQuickLogin(
            ContinueQuickLoginDataReceive dataReceive,
            FidoOperationCallback<Void> completeCallback) {

        if (!isFidoSdkReady()) {
            completeCallback.operationException(new FidoOperationException(9999, "fido sdk not ready"));
            return;
        }

        _fidoSdk.notifyUafResult(dataReceive.getFidoAuthRespMsg(), dataReceive.getFidoRespCode().shortValue());
        // The unboxed comparison treats 1200 as the only success; for any other code the caller
        // receives that code and the server's message.
        if (dataReceive.getFidoRespCode() != UAF_STATUS_CODE_OK) {
            completeCallback.operationException(new FidoOperationException(dataReceive.getFidoRespCode().intValue(), dataReceive.getFidoRespMsg()));
            return;
        }

        completeCallback.operationDone(null);
    }
}
