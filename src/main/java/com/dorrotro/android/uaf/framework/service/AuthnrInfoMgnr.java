package com.dorrotro.android.uaf.framework.service;

import com.google.gson.Gson;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.ASMRequest;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.GetInfoOut;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.JsonObjectAdapter;
import com.dorrotro.android.client.utils.Logger;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches the GetInfo authenticator lists per ASM module name. A single timestamp covers all
 * entries, and anything older than 2000 ms counts as stale.
 */
public class AuthnrInfoMgnr
{
    public final ConcurrentHashMap authenticatorInfos = new ConcurrentHashMap<String, ArrayList<AuthenticatorInfo> >();
    /**
     * Set at construction, so the first 2000 ms count as fresh even before anything is cached.
     */
    public long lastRefreshTime;

    public AuthnrInfoMgnr() {
        lastRefreshTime = System.currentTimeMillis();
    }



    /**
     * @param asmModuleName find authenticators which are supported by this ASM.
     * @return a list of authenticators which are discovered from given ASM.
     */
    public ArrayList<AuthenticatorInfo> getAuthenticatorsInfo(String asmModuleName)
    {
        try
        {
            // For example, with lastRefreshTime 10,000 and now 11,500, the age is 1,500 < 2,000,
            // so a cached entry is returned directly.
            if (authenticatorInfos.containsKey(asmModuleName) && System.currentTimeMillis() - lastRefreshTime < 2000) {
                return (ArrayList<AuthenticatorInfo>)authenticatorInfos.get(asmModuleName);
            }
            else if (System.currentTimeMillis() - lastRefreshTime >= 2000) {
                Set<String> keys = ((ConcurrentHashMap)authenticatorInfos).keySet();
                for (String asm : keys)
                {
                    // An AsmException here jumps to the catch block, skipping the remaining ASMs
                    // and leaving lastRefreshTime unchanged. The next call therefore tries again.
                    fetchInfo(asm);
                }
                lastRefreshTime = System.currentTimeMillis();
            }

            // A module not yet cached is fetched regardless of freshness.
            if (!authenticatorInfos.containsKey(asmModuleName)) {
                fetchInfo(asmModuleName);
            }
        }
        catch(AsmException exp) {
            Logger.w("AuthnrInfoMgnr", "getAuthenticatorsInfo failed", exp);
        }

        // Returns null when nothing was ever cached for this module. A failed or empty fetch keeps
        // any older entry.
        return (ArrayList<AuthenticatorInfo>)authenticatorInfos.get(asmModuleName);
    }

    /**
     * Blocking GetInfo at ASM version 1.0. Throws the AsmException from executeAsmRequest. A null
     * or empty list is logged and does not replace the existing entry.
     */
    public final void fetchInfo(String asmModuleName)
    {
        ASMRequest asmRequest = new ASMRequest();
        asmRequest.requestType = ASMRequest.RequestType.GetInfo;
        asmRequest.asmVersion = new Version((short)1, (short)0);

        ASMResponse asmResponse = AuthenticatorManager.executeAsmRequest(asmRequest, asmModuleName);
        final Gson gson = JsonObjectAdapter.GsonBuilder().create();
        GetInfoOut getInfoOutput = gson.fromJson(asmResponse.responseData, GetInfoOut.class);

        ArrayList<AuthenticatorInfo> authenticatorList = (ArrayList<AuthenticatorInfo>)getInfoOutput.Authenticators;
        if(authenticatorList != null && !authenticatorList.isEmpty()) {
            authenticatorInfos.put(asmModuleName, authenticatorList);
        } else {
            Logger.e("AuthnrInfoMgnr", "getAuthenticatorsInfo failed to getInfo ");
        }
    }

    /**
     * Asynchronously get the list of authenticator metadata for a given ASM.
     * If cached metadata is fresh (< 2s old), the callback is invoked immediately from cache.
     * If the cache is stale (>= 2s old), a refresh is triggered for all known ASMs before
     * the callback is invoked.
     * If the cache is fresh but holds no entry for the requested moduleName, a single
     * metadata fetch is started and the callback is invoked with the result.
     *
     * @param moduleName name of the ASM module to query
     * @param callback receives the authenticator info list (null if none is cached)
     */
    public void getAuthenticatorsInfoAsync(String moduleName, ICompletionCallback<ArrayList<AuthenticatorInfo>> callback)
    {
        try
        {
            if (authenticatorInfos.containsKey(moduleName) && System.currentTimeMillis() - lastRefreshTime < 2000)
            {
                // Cache hit and fresh - invoke callback immediately
                callback.onComplete((ArrayList<AuthenticatorInfo>)authenticatorInfos.get(moduleName), null);
            }
            else if (System.currentTimeMillis() - lastRefreshTime < 2000)
            {
                // Cache fresh but moduleName not present - fetch for this module only
                if (!authenticatorInfos.containsKey(moduleName))
                {
                    // The caller receives the cached value after the fetch, with a null error even
                    // if the fetch failed.
                    fetchInfoAsync(moduleName, (r, err) -> completeWithFetchedInfo(callback, moduleName, r, err));
                }
                else
                {
                    callback.onComplete((ArrayList<AuthenticatorInfo>)authenticatorInfos.get(moduleName), null);
                }
            }
            else
            {
                // Cache stale - refresh all known ASM modules and then invoke callback
                ArrayList<String> keys = new ArrayList<>(((ConcurrentHashMap)authenticatorInfos).keySet());
                // The callback is invoked from refreshThenComplete once all refreshes have
                // finished.
                refreshAllFrom(keys, 0, () -> refreshThenComplete(moduleName, callback));
                return;
            }
        }
        catch (Exception exp)
        {
            Logger.w("AuthnrInfoMgnr", "getAuthenticatorsInfoAsync failed", exp);
            // Falls back to whatever is cached, possibly null, and still reports no error.
            callback.onComplete((ArrayList<AuthenticatorInfo>)authenticatorInfos.get(moduleName), null);
        }
    }

    /**
     * Send a GetInfo request for moduleName, cache its result and then call back with the error, if any.
     */
    public final void fetchInfoAsync(String moduleName, ICompletionCallback<Void> callback)
    {
        ASMRequest asmRequest = new ASMRequest();
        asmRequest.requestType = ASMRequest.RequestType.GetInfo;
        asmRequest.asmVersion = new Version((short)1, (short)0);

        AuthenticatorManager.executeAsmRequestAsync(asmRequest, moduleName, (response, err) -> onInfoResponse(moduleName, callback, response, err));
    }

    /**
     * response is null when the request failed. The cache changes only for a non-empty list, and
     * err is handed through unchanged.
     */
    public final void onInfoResponse(String moduleName, ICompletionCallback<Void> callback, ASMResponse response, Throwable err) {
        if (response != null) {
            final Gson gson = JsonObjectAdapter.GsonBuilder().create();
            GetInfoOut getInfoOutput = gson.fromJson(response.responseData, GetInfoOut.class);
            ArrayList<AuthenticatorInfo> authenticatorList =
                    (ArrayList<AuthenticatorInfo>)getInfoOutput.Authenticators;
            if (authenticatorList != null && !authenticatorList.isEmpty()) {
                authenticatorInfos.put(moduleName, authenticatorList);
            }
            else {
                Logger.e("AuthnrInfoMgnr", "getAuthenticatorsInfo failed to getInfo ");
            }
        }

        callback.onComplete(null, err);
    }

    /**
     * Recursively refresh GetInfo for each ASM module and invoke onDone when finished.
     */
    public final void refreshAllFrom(ArrayList<String> keys, int index, Runnable onDone)
    {
        if (index >= keys.size())
        {
            onDone.run();
            return;
        }

        fetchInfoAsync(keys.get(index), (r, err) -> onRefreshStepDone(keys, index, onDone, r, err));
    }

    public final void onRefreshStepDone(ArrayList<String> keys, int index, Runnable onDone, Void r, Throwable err) {
        // A failed step is ignored and the next module is refreshed anyway.
        refreshAllFrom(keys, index + 1, onDone);
    }

    public final void refreshThenComplete(String moduleName, ICompletionCallback<ArrayList<AuthenticatorInfo>> callback) {
        // Reset after the whole pass, even when some fetches failed.
        lastRefreshTime = System.currentTimeMillis();
        if (!authenticatorInfos.containsKey(moduleName))
        {
            fetchInfoAsync(moduleName, (r, err) -> completeWithCachedInfo(callback, moduleName, r, err));
        }
        else
        {
            callback.onComplete((ArrayList<AuthenticatorInfo>)authenticatorInfos.get(moduleName), null);
        }
    }

    /**
     * Errors are only logged. The callback gets the current cache entry, possibly null, with a
     * null error.
     */
    public final void completeWithFetchedInfo(ICompletionCallback<ArrayList<AuthenticatorInfo>> callback, String moduleName, Void r, Throwable err) {
        if (err != null)
        {
            Logger.w("AuthnrInfoMgnr", "getAuthenticatorsInfoAsync failed", err);
        }
        callback.onComplete((ArrayList<AuthenticatorInfo>)authenticatorInfos.get(moduleName), null);
    }

    /**
     * Same outcome as completeWithFetchedInfo: the error is logged and the cached entry, possibly
     * null, is reported.
     */
    public final void completeWithCachedInfo(ICompletionCallback<ArrayList<AuthenticatorInfo>> callback, String moduleName, Void r, Throwable err) {
        if (err != null) {
            Logger.w("AuthnrInfoMgnr", "getAuthenticatorsInfoAsync failed", err);
        }
        callback.onComplete((ArrayList<AuthenticatorInfo>)authenticatorInfos.get(moduleName), null);
    }

}
