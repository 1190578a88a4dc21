/*
 * Finds the authenticators that ASM service modules report, keeps them in a map by token, sends
 * JSON-serialized ASM requests through a communication client proxy, and deregisters
 * authenticators. Each of these has a blocking form and a callback form. One shared instance, made
 * by instance(ActivityProxy), holds the proxy, the activity proxy and a communication error field;
 * the static request methods read sharedInstance directly, so instance must run before them.
 * Discovery takes each module in the proxy's "ASM" list, gets its authenticator info from
 * AuthnrInfoMgnr, applies asmFixes and UI-config overrides, and stores an Authenticator under
 * module name plus AAID. The callback forms handle one module or authenticator per step and start
 * the next index only from the previous step's callback.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garletra.android.framework.service.Mfac;
import com.garletra.uaf.ver0100.types.DeregisterAuthenticator;
import com.garletra.uaf.ver0100.types.UafException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.ASMRequest;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.DeregisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.mfac.ASMCommunicationClientRequest;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ConformanceTest;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.JsonObjectAdapter;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.UiConfig;

import app.drawable.DrawableIds;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class AuthenticatorManager
{
    /**
     * Shared timer used by the blocking request path. The callback path captures whatever
     * Tabulator.getInstance() returns at call time instead.
     */
    public static final Tabulator tabulator = Tabulator.getInstance();

    public ActivityProxy activityProxy;
    /**
     * Assigned only inside instance(); until then getInstance() returns null, and both request
     * methods dereference it.
     */
    public static AuthenticatorManager sharedInstance;

    /**
     * Maps each token (module name followed directly by AAID) to its Authenticator. Discovery puts
     * entries and replaces any with the same token; nothing in this class removes them.
     */
    public final ConcurrentHashMap authenticators = new ConcurrentHashMap<String, Authenticator>();
    public ASMCommunicationClientProxy commClientProxy;
    /**
     * Supplies per-module GetInfo results, which it caches for about 2000 ms before refetching.
     */
    public final AuthnrInfoMgnr infoManager = new AuthnrInfoMgnr();


    /**
     * Keeps the raw response for its own request, where executeAsmRequest reads it once
     * waitForResponse returns. It is also stored on the shared instance.
     */
    public static class ASMCommunicationResponse implements ICommunicationClientResponse
    {
        /**
         * Volatile so a value written by onResponse on another thread is visible to
         * executeAsmRequest after waitForResponse returns.
         */
        private volatile Object response;

        private ASMCommunicationResponse() {}

        @Override
        public void onResponse(final String sRequestID, final Object objResponse) {
            // The blocking path reads this field. The copy on the shared instance is not read
            // anywhere in this class.
            response = objResponse;
            getInstance().setCommClientResponse(objResponse);
        }

        /**
         * An error leaves response null, so executeAsmRequest then throws "failed to receive
         * response", unless commClientError is set.
         */
        public void onError(final String sError) {
            // DO NOTHING
        }

        public void onRemoveRequest() {
            // DO NOTHING
        }
    }

    public AuthenticatorManager()
    {
        try {
            // If the package lookup throws, the catch only logs, and commClientProxy stays null
            // for this instance.
            Mfac.Instance().getContext().getPackageManager()
                    .getPackageInfo(Mfac.Instance().getContext().getPackageName(), 0);

            ConcurrentHashMap<String, ICommunicationClient> commClients
                    = new ConcurrentHashMap<>();

            // LOCAL SERVICES
            commClients.put("LOCAL", new UAFLocalASMCommunicationClientAsync());
            // Intent-based services
            commClients.put("INTENT", new UAFIntentASMCommunicationClientAsync());
            // The proxy receives both transports. sendRequest, waitForResponse and
            // getServiceModuleList are all called through it.
            this.commClientProxy = new ASMCommunicationClientProxy(commClients);
        }
        catch (PackageManager.NameNotFoundException ex) {
            Logger.e("AuthenticatorManager", "Cannot find package info of Fido.", ex);
        }
    }



    // Sends the request to the ASM and blocks until its response arrives.
    public static ASMResponse executeAsmRequest(final ASMRequest asmRequest, final String serviceModuleName)
    {
        // Started before the try, so the finally ends it whether the method returns or throws.
        tabulator.startTimer("AuthenticatorManager:executeAsmRequest");
        try {
            final Gson gson = JsonObjectAdapter.GsonBuilder().create();

            // an empty extension list is not sent
            if (asmRequest.exts != null && asmRequest.exts.isEmpty())
            {
                // This changes the caller's ASMRequest in place, so after the call its exts is
                // null rather than an empty list.
                asmRequest.exts = null;
            }

            final String strAsmRequest = gson.toJson(asmRequest);
            final ASMCommunicationClientRequest req = new ASMCommunicationClientRequest();
            req.sRequest = strAsmRequest;
            req.activityProxy = sharedInstance.activityProxy;
            // A new holder for each call keeps this call's response apart from concurrent
            // requests, which each have their own holder.
            final ASMCommunicationResponse commResponse = new ASMCommunicationResponse();
            // The request type's enum name is passed as the second argument, and the returned id
            // is what waitForResponse blocks on.
            final long commClientReqId = sharedInstance.commClientProxy.sendRequest(
                    serviceModuleName,
                    asmRequest.requestType.name(),
                    req,
                    commResponse);
            // After this returns, commResponse.response holds what onResponse stored. It is null
            // if only onError ran.
            sharedInstance.commClientProxy.waitForResponse(commClientReqId);
            // A recorded error takes precedence over any stored response. The error is a field of
            // the shared instance; the response belongs to this request.
            if (sharedInstance.commClientError != null)
            {
                throw new AsmException(
                        Outcome.FAILURE,
                        "Commlib ASM SendRequest failed: " + sharedInstance.commClientError);
            }
            else if ((String)commResponse.response == null)
            {
                throw new AsmException(
                    Outcome.FAILURE,
                    "Commlib ASM SendRequest failed to receive response");
            }

           // Conformance logging runs only after both transport checks pass, so a failed send logs
           // neither the request nor the response.
           String asmRequestId = ConformanceTest.logAsmRequest(asmRequest.requestType.name(), strAsmRequest);
           ConformanceTest.logResponse(
                   asmRequestId,
                   (String)commResponse.response);
            final ASMResponse response = gson.fromJson((String)commResponse.response, ASMResponse.class);
            // Any status other than SUCCESS's UAF ASM code is mapped through fromAsmStatusCode.
            // The response's extensions are attached to the thrown AsmException.
            if (response.statusCode != Outcome.SUCCESS.getUafAsmStatusCode()) {
                Logger.e("AuthenticatorManager", "executeAsmRequest failed with error code " + Integer.valueOf(response.statusCode).toString());
                throw new AsmException(Outcome.fromAsmStatusCode(response.statusCode)).setExtensions(response.exts);
            }
            return response;
        }
        finally{
            tabulator.endTimer("AuthenticatorManager:executeAsmRequest");
        }
    }


    // Sends the request to the ASM; the callback receives the response or the error.
    public static void executeAsmRequestAsync(
            final ASMRequest asmRequest,
            final String serviceModuleName,
            final ICompletionCallback<ASMResponse> callback
    )
    {
        // This local shadows the static field. Each callback below reinstalls it with setInstance,
        // so the endTimer call reaches the tabulator that started the timer.
        Tabulator tabulator = Tabulator.getInstance();
        tabulator.startTimer("AuthenticatorManager:executeAsmRequest");

        // The request is prepared the same way as in executeAsmRequest, including nulling an empty
        // exts on the caller's object.
        final Gson gson = JsonObjectAdapter.GsonBuilder().create();
        // an empty extension list is not sent
        if (asmRequest.exts != null && asmRequest.exts.isEmpty())
        {
            asmRequest.exts = null;
        }

        final String strAsmRequest = gson.toJson(asmRequest);
        final ASMCommunicationClientRequest req = new ASMCommunicationClientRequest();
        req.sRequest = strAsmRequest;
        req.activityProxy = sharedInstance.activityProxy;
        // The returned request id is ignored and nothing blocks. The callback is invoked only from
        // onResponse, never from onError or onRemoveRequest.
        sharedInstance.commClientProxy.sendRequest(
                serviceModuleName,
                asmRequest.requestType.name(),
                req,
                new ICommunicationClientResponse() {
                    @Override
                    public void onResponse(String sRequestID, Object objResponse) {
                        Tabulator.setInstance(tabulator);
                        // The shared error is checked before objResponse, so any non-null
                        // commClientError fails this request even when a response arrived.
                        if (getCommClientError(getInstance()) != null) {
                            callback.onComplete(null, new AsmException(Outcome.FAILURE, "Commlib ASM SendRequest failed: " + getCommClientError(getInstance())));
                            return;
                        } else if ((String) objResponse == null) {
                            callback.onComplete(null, new AsmException(Outcome.FAILURE, "Commlib ASM SendRequest failed to receive response"));
                            return;
                        }
                        String asmRequestId = ConformanceTest.logAsmRequest(asmRequest.requestType.name(), strAsmRequest);
                        ConformanceTest.logResponse(asmRequestId, (String) objResponse);
                        final ASMResponse response = gson.fromJson((String) objResponse, ASMResponse.class);
                        if (response.statusCode != Outcome.SUCCESS.getUafAsmStatusCode()) {
                            Logger.e("AuthenticatorManager", "executeAsmRequest failed with error code " + Integer.valueOf(response.statusCode).toString());
                            callback.onComplete(null, new AsmException(Outcome.fromAsmStatusCode(response.statusCode)).setExtensions(response.exts));
                            return;
                        }
                        // The timer ends only on this success path; the error branches return
                        // before reaching it.
                        Tabulator.getInstance().endTimer("AuthenticatorManager:executeAsmRequest");
                        callback.onComplete(response, null);
                    }

                    @Override
                    public void onError(String sError) {
                        Tabulator.setInstance(tabulator);
                        // DO NOTHING
                    }

                    @Override
                    public void onRemoveRequest() {
                        Tabulator.setInstance(tabulator);
                        // DO NOTHING
                    }
                }
        );
    }

    /**
     * Nothing in this class resets the error. Once it is set, every later request, blocking or
     * not, fails until it is set back to null.
     */
    public void setCommClientError(String sError) {
        this.commClientError = sError;
    }
    public static String getCommClientError(AuthenticatorManager manager) {
        return manager.commClientError;
    }
    public String commClientError;

    /**
     * Written by ASMCommunicationResponse.onResponse for every blocking request, so it holds the
     * most recent response of that path.
     */
    public void setCommClientResponse(Object objResponse) {
        this.commClientResponse = objResponse;
    }
    public Object commClientResponse;

    public static AuthenticatorManager getInstance() { return sharedInstance; }

    /**
     * Synchronized so concurrent first calls create only one instance. Each call replaces
     * activityProxy, so the latest caller's proxy is used for later requests and icon decoding.
     */
    public static synchronized AuthenticatorManager instance(ActivityProxy activityProxy)
    {
        if (null == sharedInstance) {
            sharedInstance = new AuthenticatorManager();
        }
        sharedInstance.activityProxy = activityProxy;
        return sharedInstance;
    }


    public void deregisterAuthenticator(
            DeregisterAuthenticator deregisterAuthenticator,
            List<Authenticator> authenticators,
            String appId,
            List<Extension> extensions
    ) {
        // Processes the given list in order. The first AsmException ends the loop, so earlier
        // authenticators stay deregistered and later ones are never tried.
        for( Authenticator auth : authenticators) {
            try {
                // An empty aaid matches every authenticator. Otherwise the token must end with it:
                // module "asm1" and AAID "AAAA#0001" give token "asm1AAAA#0001", which matches
                // "AAAA#0001".
                if (!deregisterAuthenticator.aaid.isEmpty() && !auth.token.endsWith(deregisterAuthenticator.aaid)) {
                    continue;
                }
                // The same appID, keyID and extensions go to every matching authenticator.
                String keyID = deregisterAuthenticator.keyID;
                final DeregisterIn deregisterIn = new DeregisterIn();
                deregisterIn.appID = appId;
                deregisterIn.keyID = keyID;

                final ASMRequest asmRequest = new ASMRequest();
                final Gson gson = JsonObjectAdapter.GsonBuilder().create();
                final JsonObject jsonObject = (JsonObject) gson.toJsonTree(deregisterIn);
                asmRequest.args = jsonObject;
                asmRequest.exts = extensions;
                auth.deregister(asmRequest);
            }
            catch (final AsmException exp) {
                // Keeps the ASM outcome code and replaces the message.
                throw new UafException(exp.error(), "Deregistration failed");
            }
        }
    }

    public void deregisterAuthenticatorAsync(
            DeregisterAuthenticator deregisterAuthenticator,
            List<Authenticator> authenticators,
            String appId,
            List<Extension> extensions,
            ICompletionCallback<Void> callback) {
        // Build the filtered list first
        ArrayList<Authenticator> filtered = new ArrayList<>();
        for (Authenticator auth : authenticators) {
            // Uses the same match rule as the blocking version, applied before any request is
            // sent.
            if (deregisterAuthenticator.aaid.isEmpty() || auth.token.endsWith(deregisterAuthenticator.aaid)) {
                filtered.add(auth);
            }
        }
        deregisterAt(deregisterAuthenticator, filtered, 0, appId, extensions, callback);
    }

    // Deregisters the authenticators one after another, starting at index
    public final void deregisterAt(
            DeregisterAuthenticator deregisterAuthenticator,
            List<Authenticator> filtered,
            int index,
            String appId,
            List<Extension> extensions,
            ICompletionCallback<Void> callback) {
        // The chain ends here. An empty filtered list completes with (null, null) at once, before
        // any request.
        if (index >= filtered.size()) {
            callback.onComplete(null, null);
            return;
        }

        Authenticator auth = filtered.get(index);

        try {
            String keyID = deregisterAuthenticator.keyID;
            final DeregisterIn deregisterIn = new DeregisterIn();
            deregisterIn.appID = appId;
            deregisterIn.keyID = keyID;

            final ASMRequest asmRequest = new ASMRequest();
            final Gson gson = JsonObjectAdapter.GsonBuilder().create();
            final JsonObject jsonObject = (JsonObject) gson.toJsonTree(deregisterIn);
            asmRequest.args = jsonObject;
            asmRequest.exts = extensions;

            // The next index starts only after this authenticator succeeds. The first error
            // completes the callback and stops the chain.
            auth.deregisterAsync(asmRequest, (result, err) -> {
                if (err != null) {
                    if (err instanceof AsmException) {
                        callback.onComplete(null, new UafException(((AsmException) err).error(), "Deregistration failed"));
                    } else {
                        // Non-ASM errors become a FAILURE outcome carrying the original message.
                        callback.onComplete(null, new UafException(Outcome.FAILURE, "Deregistration failed: " + err.getMessage()));
                    }
                    return;
                }

                deregisterAt(deregisterAuthenticator, filtered, index + 1, appId, extensions, callback);
            });
        } catch (Exception ex) {
            if (ex instanceof AsmException) {
                callback.onComplete(null, new UafException(((AsmException) ex).error(), "Deregistration failed"));
            } else {
                callback.onComplete(null, new UafException(Outcome.FAILURE, "Deregistration failed: " + ex.getMessage()));
            }
        }
    }

    /**
     * Only discovery fills the map, so a token is found only after getAuthenticators or
     * getAuthenticatorsAsync has run. A missing token throws BAD_TOKEN, with the token as the
     * message.
     */
    public Authenticator getAuthenticator(String token) {
        final Authenticator auth = (Authenticator)this.authenticators.get(token);
        if (null == auth) {
            throw new AsmException(Outcome.BAD_TOKEN, token);
        }
        return auth;
    }

    /**
     * op is not used. Each call runs discovery again and returns the authenticators as plain
     * objects.
     */
    public List<Object> getAuthenticatorUIAdapters(String op) {
        final ArrayList<Object> uiAdapters = new ArrayList<>();
        uiAdapters.addAll(this.getAuthenticators());

        return uiAdapters;
    }

    public List<Authenticator> getAuthenticators() {
        final ArrayList<Authenticator> authenticators = new ArrayList<>();
        // Module names come from the proxy. Each is asked for its authenticators in array order.
        final String[] asms = commClientProxy.getServiceModuleList("ASM");
        // May be null or not a JSON object; readUserVerification returns early in both cases.
        final JsonElement asmFixes = Mfac.Instance().getConfig().get(AppSDKConfig.Key.asmFixes);

        for (String asmName : asms)
        {
            ArrayList<AuthenticatorInfo> asmAuthnrs = infoManager.getAuthenticatorsInfo(asmName);
            // A null or empty list, which the info manager returns when GetInfo fails or finds
            // nothing, skips the module.
            if (asmAuthnrs != null && !asmAuthnrs.isEmpty())
            {
                for (AuthenticatorInfo authnrMetadata : asmAuthnrs) {
                    try {
                        // No separator is used, so the token is the module name followed directly
                        // by the AAID.
                        String authenticatorToken = asmName + authnrMetadata.aaid;
                        readUserVerification(authnrMetadata, asmFixes);

                        // Looks up this AAID under "authenticatorMap" in the UI config.
                        // applyMetadata ignores a null result.
                        if (UiConfig.getJsonWrapper(Mfac.Instance().getContext()) != null) {
                            JsonElement element =
                                    UiConfig.getJsonWrapper(Mfac.Instance().getContext()).searchUp("authenticatorMap", authnrMetadata.aaid);
                            applyMetadata(authnrMetadata, element);
                        }

                        // The launcher drawable is used only when neither the ASM nor the UI
                        // config gave an icon. It is stored as a base64 PNG data URI.
                        if (authnrMetadata.icon == null)
                        {
                            Bitmap bm = BitmapFactory.decodeResource(activityProxy.getApplicationContext().getResources(), DrawableIds.nnl_asm_launcher_icon);
                            if (bm != null)
                            {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                authnrMetadata.icon = "data:image/png;base64," + android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.NO_WRAP);
                            }
                            else
                            {
                                Logger.e("AuthenticatorManager", "Failed to find authenticator icon resource");
                            }
                        }

                        Authenticator auth = new Authenticator(authnrMetadata, authenticatorToken, asmName);
                        this.authenticators.put(authenticatorToken, auth);
                        authenticators.add(auth);
                    }
                    catch (final AsmException exp) {
                        Logger.e("AuthenticatorManager", "Exception while getting authenticators", exp);
                    }
                }
            }
        }
        return authenticators;
    }

    /**
     * The same results list is passed through every step, so each module's authenticators are
     * appended in module order.
     */
    public void getAuthenticatorsAsync(final ICompletionCallback<List<Authenticator>> callback) {
        final String[] asms = commClientProxy.getServiceModuleList("ASM");
        final JsonElement asmFixes = Mfac.Instance().getConfig().get(AppSDKConfig.Key.asmFixes);
        final ArrayList<Authenticator> results = new ArrayList<>();
        loadAuthenticatorsAsync(asms, 0, asmFixes, results, callback);
    }

    /**
     * Runs once for each module's info. A non-null err or an empty list adds nothing, and the walk
     * always moves on to the next module.
     */
    public final void onAuthenticatorInfoLoaded(
            String asmName,
            JsonElement asmFixes,
            List<Authenticator> results,
            String[] asms,
            int index,
            ICompletionCallback<List<Authenticator>> callback,
            ArrayList<AuthenticatorInfo> asmAuthnrs,
            Throwable err) {
        if (err == null && asmAuthnrs != null && !asmAuthnrs.isEmpty()) {
            for (AuthenticatorInfo authnrMetadata : asmAuthnrs) {
                try {
                    String authenticatorToken = asmName + authnrMetadata.aaid;
                    readUserVerification(authnrMetadata, asmFixes);

                    if (UiConfig.getJsonWrapper(Mfac.Instance().getContext()) != null) {
                        JsonElement element = UiConfig.getJsonWrapper(Mfac.Instance().getContext()).searchUp("authenticatorMap", authnrMetadata.aaid);
                        applyMetadata(authnrMetadata, element);
                    }

                    if (authnrMetadata.icon == null) {
                        Bitmap bm = BitmapFactory.decodeResource(activityProxy.getApplicationContext().getResources(), DrawableIds.nnl_asm_launcher_icon);
                        if (bm != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            authnrMetadata.icon = "data:image/png;base64," + android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.NO_WRAP);
                        } else {
                            Logger.e("AuthenticatorManager", "Failed to find authenticator icon resource");
                        }
                    }

                    Authenticator auth = new Authenticator(authnrMetadata, authenticatorToken, asmName);
                    authenticators.put(authenticatorToken, auth);
                    results.add(auth);
                } catch (final AsmException exp) {
                    Logger.e("AuthenticatorManager", "Exception while getting authenticators", exp);
                }
            }
        }

        // Called on both success and failure, so one module cannot stop discovery.
        loadAuthenticatorsAsync(asms, index + 1, asmFixes, results, callback);
    }

    public final void loadAuthenticatorsAsync(
            final String[] asms,
            final int index,
            final JsonElement asmFixes,
            final List<Authenticator> results,
            final ICompletionCallback<List<Authenticator>> callback) {
        // Past the last module, the accumulated list is delivered. With zero modules that is an
        // empty list.
        if (index >= asms.length) {
            callback.onComplete(results, null);
            return;
        }

        final String asmName = asms[index];
        // The next module is requested only from inside this callback, so modules are queried one
        // at a time.
        infoManager.getAuthenticatorsInfoAsync(asmName, (asmAuthnrs, err) -> onAuthenticatorInfoLoaded(
                asmName,
                asmFixes,
                results,
                asms,
                index,
                callback,
                asmAuthnrs,
                err));
    }

    public final void applyMetadata(AuthenticatorInfo authnrMetadata, JsonElement metadata)
    {
        // A non-null element must be a JSON object; getAsJsonObject throws otherwise. Each key
        // that is present overrides the value from the ASM.
        if (metadata != null)
        {
            // The icon is a drawable resource name, it is replaced with a base64 PNG
            final JsonObject jsonObj = metadata.getAsJsonObject();
            if (jsonObj.has("title"))
            {
                authnrMetadata.title = jsonObj.get("title").getAsString();
            }
            if (jsonObj.has("description"))
            {
                authnrMetadata.description = jsonObj.get("description").getAsString();
            }
            if (jsonObj.has("icon"))
            {
                // The name is resolved as a drawable in the app's own package. If no such resource
                // exists, getIdentifier gives 0, and a null bitmap leaves the existing icon in
                // place.
                String icon = jsonObj.get("icon").getAsString();
                String packageName = activityProxy.getApplicationContext().getPackageName();
                int resId = activityProxy.getApplicationContext().getResources().getIdentifier(icon, "drawable", packageName);
                Bitmap bm = BitmapFactory.decodeResource(activityProxy.getApplicationContext().getResources(), resId);
                if (bm != null)
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    authnrMetadata.icon = "data:image/png;base64," + android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.NO_WRAP);
                }
                else
                {
                    Logger.e("AuthenticatorManager", "Failed to find authenticator icon resource");
                }
            }
        }
    }

    /**
     * Expects asmFixes shaped like {"AAAA#0001":{"userVerification":2}}. An authenticator with
     * that AAID gets userVerification 2; all others are left unchanged.
     */
    public static void readUserVerification(AuthenticatorInfo authn, JsonElement asmFixes)
    {
        if (asmFixes == null || !asmFixes.isJsonObject())
        {
            return;
        }

        // check if any flags need to be fixed
        final JsonObject fixesObj = asmFixes.getAsJsonObject();
        String aaidKey = authn.aaid;
        // A missing AAID entry, or one that is not an object, leaves the authenticator as
        // reported.
        if (!fixesObj.has(aaidKey) || !fixesObj.get(aaidKey).isJsonObject())
        {
            return;
        }

        // check if user verification is overridden
        final JsonObject authnrFixes = fixesObj.getAsJsonObject(aaidKey);
        if (authnrFixes != null && authnrFixes.has("userVerification"))
        {
            // getAsLong throws if the value is not numeric, and the callers catch only
            // AsmException.
            authn.userVerification = authnrFixes.get("userVerification").getAsLong();
        }
    }
}
