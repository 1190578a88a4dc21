/*
 * Routes JSON-encoded ASM requests to registered AuthenticatorCore objects and answers with JSON
 * responses. processAsync parses the request with strict Gson and hands it to dispatchRequest. For
 * GetInfo, dispatchRequest walks the authenticators through collectSupportedAuthenticators. For
 * every other request type it first validates the authenticator index and the ASM version, then
 * forwards the request to that authenticator. Every completion from dispatchRequest passes through
 * onRequestComplete, which restores the Tabulator and serializes either the result or the error.
 * process wraps processAsync with a ResultContainer.
 */
package com.dorrotro.android.uaf.asm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.ResultContainer;
import com.dorrotro.android.client.asm.api.uaf.IUafAsmApi;
import com.dorrotro.android.client.asm.api.uaf.json.ASMRequest;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateIn;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.DeregisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.api.uaf.json.GetInfoOut;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.asm.authenticator.KsLabel;
import com.dorrotro.android.client.asm.core.uaf.AuthenticatorCore;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ConformanceTest;
import com.dorrotro.android.client.utils.ExceptionEncoder;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.StrictTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ASM implements IUafAsmApi {

    private static final String TAG = "ASM";

    public final Context context;

    /**
     * Position in this list is the authenticatorIndex that requests carry, and dispatchRequest
     * checks that index against the list's size.
     */
    public final ArrayList<AuthenticatorCore> authenticators = new ArrayList<>();

    public final Gson gson = StrictTypeAdapter.GsonBuilder().create();

    public ASM(Context context) {

        // Only the application context is kept, so the ASM holds no reference to the caller's own
        // context.
        this.context = context.getApplicationContext();

        ConformanceTest.init(context);
    }


    public void addAuthenticator(AuthenticatorCore authenticator) {

        authenticators.add(authenticator);
    }


    // Walks the authenticators one by one, asynchronously checking key store support before adding each to the result
    public final void collectSupportedAuthenticators(int index, final GetInfoOut getInfoOut, final ASMResponse asmResponse, final ICompletionCallback<ASMResponse> callback) {

        // The walk stops once index passes the last authenticator. The gathered getInfoOut then
        // becomes the response data with SUCCESS. With no authenticators added, this happens on
        // the first call.
        if (index >= authenticators.size()) {
            asmResponse.responseData = (JsonObject) gson.toJsonTree(getInfoOut);
            asmResponse.setOutcome(Outcome.SUCCESS);
            callback.onComplete(asmResponse, null);
            return;
        }

        try {

            // The reported index is the position in authenticators, not in the output list. For
            // example, if authenticator 0 is unsupported and 1 is supported, the single output
            // entry carries index 1, which is the value dispatchRequest later uses.
            final short foundIndex = (short)index;

            // The index is set on the object returned by shallowCopy rather than directly on the
            // result of getInfo.
            final AuthenticatorInfo authInfo = authenticators.get(index).getInfo().shallowCopy();

            KsLabel.byName(authInfo.ksLabel).isSupportedAsync(context, (isSupported, throwable) -> {

                if (throwable != null) {
                    // A disconnected authenticator is skipped and the walk continues. Any other
                    // error ends the walk with a null response, and the remaining authenticators
                    // are not checked.
                    if (throwable instanceof AsmException && ((AsmException)throwable).error().equals(Outcome.AUTHENTICATOR_DISCONNECTED)) {
                        Logger.w(TAG, "Authenticator is disconnected, skip adding into the list", throwable);
                        collectSupportedAuthenticators(index + 1, getInfoOut, asmResponse, callback);
                        return;
                    }

                    callback.onComplete(null, (Exception) throwable);
                    return;
                }

                if (isSupported) {
                    authInfo.authenticatorIndex = foundIndex;
                    getInfoOut.Authenticators.add(authInfo);
                }

                collectSupportedAuthenticators(index + 1, getInfoOut, asmResponse, callback);
            });
        }
        catch (AsmException e) {
            // This applies the same skip rule when the lookup or the support check throws
            // synchronously instead of reporting through the callback.
            if (e.error().equals(Outcome.AUTHENTICATOR_DISCONNECTED)) {
                Logger.w(TAG, "Authenticator is disconnected, skip adding into the list", e);
                collectSupportedAuthenticators(index + 1, getInfoOut, asmResponse, callback);
                return;
            }

            callback.onComplete(null, e);
        }
    }

    public final void dispatchRequest(ASMRequest asmRequest,
                                 ActivityProxy activityProxy,
                                 String originPackage,
                                 final ICompletionCallback<ASMResponse> callback) {

        if (asmRequest.requestType == ASMRequest.RequestType.GetInfo) {

            Logger.d(TAG, context.getApplicationContext().getPackageName() + ". " + asmRequest.requestType);

            GetInfoOut getInfoOut = new GetInfoOut();

            // GetInfo is handled before the index and version checks, so it uses neither field.
            collectSupportedAuthenticators(0, getInfoOut, new ASMResponse(), callback);
            return;
        }

        // With two authenticators, only indices 0 and 1 pass. An index of 2 or -1 fails with
        // FAILURE.
        if (asmRequest.authenticatorIndex < 0 || asmRequest.authenticatorIndex >= authenticators.size()) {
            callback.onComplete(null, new AsmException(Outcome.FAILURE, "Invalid authenticator index"));
            return;
        }

        final AuthenticatorCore authenticator = authenticators.get(asmRequest.authenticatorIndex);

        Version version = asmRequest.asmVersion;

        // A missing version is rejected as NOT_SUPPORTED, just like one the authenticator lacks.
        // In that case the message shows the version as "null".
        if (version == null || !authenticator.hasAsmVersion(version)) {
            callback.onComplete(null, new AsmException(Outcome.NOT_SUPPORTED, String.format("ASM Version %s is not supported.", asmRequest.asmVersion)));
            return;
        }

        switch (asmRequest.requestType) {

            case Register:
                // gson.fromJson runs synchronously inside processAsync's try, so a
                // JsonSyntaxException from malformed args lands in that catch.
                RegisterIn registerIn = gson.fromJson(asmRequest.args, RegisterIn.class);
                authenticator.registerAsync(registerIn, asmRequest.exts, activityProxy, originPackage, callback);
                break;

            case Authenticate:
                AuthenticateIn authenticateIn = gson.fromJson(asmRequest.args, AuthenticateIn.class);
                authenticator.authenticateAsync(authenticateIn, asmRequest.exts, activityProxy, originPackage, callback);
                break;

            case Deregister:
                DeregisterIn deregisterIn = gson.fromJson(asmRequest.args, DeregisterIn.class);
                // Deregister, GetRegistrations and OpenSettings return their response directly and
                // complete the callback at once. Register and Authenticate instead hand the
                // callback to the authenticator.
                ASMResponse asmResponse = authenticator.deregister(deregisterIn, asmRequest.exts, originPackage);
                callback.onComplete(asmResponse, null);
                break;

            case GetRegistrations:
                callback.onComplete(authenticator.getRegistrations(originPackage), null);
                break;

            case OpenSettings:
                callback.onComplete(authenticator.openSettings(activityProxy), null);
                break;

            default:
                callback.onComplete(null, new AsmException(Outcome.FAILURE, "Unknown command"));
        }
    }

    public final void onRequestComplete(ASMResponse response,
                                   ICompletionCallback<String> callback,
                                   Tabulator tabulator,
                                   ASMResponse result,
                                   Throwable error) {

        // Reinstates the Tabulator captured in processAsync before anything else runs in this
        // completion.
        Tabulator.setInstance(tabulator); //restore tabulator instance

        // On error, the outcome comes from the AsmException, or is FAILURE for any other
        // exception. The exception's own extensions and an encoded copy of the exception are
        // appended. The caller then gets the serialized response with a null error, so it always
        // receives JSON.
        if (error != null) {
            if (error instanceof AsmException) {
                response.setOutcome(((AsmException) error).error());
            } else {
                response.setOutcome(Outcome.FAILURE);
            }

            Exception ex = (Exception) error;

            if (response.exts == null) {
                response.exts = new ArrayList<>();
            }


            if (ex instanceof AsmException) {
                AsmException asmEx = (AsmException) ex;

                if (asmEx.getExtensions() != null) {
                    response.exts.addAll(asmEx.getExtensions());
                }
            }

            response.exts.add(ExceptionEncoder.createExceptionExtension(ex));

            callback.onComplete(gson.toJson(response), null);
            return;
        }

        // On success, the authenticator's response is serialized as is.
        callback.onComplete(gson.toJson(result), error);
    }

    @Override
    public String process(String jsonRequest, ActivityProxy activityProxy, String originPackage) {

        ResultContainer<String> result = new ResultContainer<>();

        // result::set serves as the completion callback, and the data of the container's value is
        // returned as the JSON string.
        processAsync(jsonRequest, activityProxy, originPackage, result::set);

        return result.get().data;
    }

    @Override
    public void processAsync(String jsonRequest,
                             ActivityProxy activityProxy,
                             String originPackage,
                             final ICompletionCallback<String> callback) {

        // Both values are created before parsing, so the completion lambda and the catch block
        // share the same response object and Tabulator.
        final Tabulator tabulator = Tabulator.getInstance();
        final ASMResponse asmResponse = new ASMResponse();

        try {
            ASMRequest asmRequest = gson.fromJson(jsonRequest, ASMRequest.class);

            dispatchRequest(asmRequest, activityProxy, originPackage, (result, error) -> ASM.this.onRequestComplete(asmResponse, callback, tabulator, result, error));
        }
        catch (JsonSyntaxException | AsmException e) {

            Logger.e(TAG, "Failure while processing ASM request", e);

            // FAILURE is the default, replaced by the AsmException's own outcome when there is
            // one.
            asmResponse.setOutcome(Outcome.FAILURE);

            if (e instanceof AsmException) {
                asmResponse.setOutcome(((AsmException) e).error());
            }

            if (asmResponse.exts == null) {
                asmResponse.exts = new ArrayList<>();
            }

            if (e instanceof AsmException) {
                AsmException asmEx = (AsmException) e;

                if (asmEx.getExtensions() != null) {
                    asmResponse.exts.addAll(asmEx.getExtensions());
                }
            }

            asmResponse.exts.add(ExceptionEncoder.createExceptionExtension(e));

            List<Extension> exts = asmResponse.exts;
            if (exts != null && exts.isEmpty()) {
                asmResponse.exts = null;
            }

            // Parse and dispatch failures are also reported as a serialized response with a null
            // error, matching onRequestComplete.
            callback.onComplete(gson.toJson(asmResponse), null);
        }
    }
}
