/*
 * Decides whether a caller may act for an App ID and reports the resulting facetID, or an error,
 * through a completion callback. validateCaller takes the facetID from a supplied HTTPS origin
 * (after browser and permission checks), from the calling package, or from an allowed browser's
 * referrer, and then hands it to checkFacetId. checkFacetId settles simple cases at once.
 * Otherwise it selects a SharedPreferences file for the App ID and forces a download of the
 * trusted-facets list from the App ID URL. handleTrustedFacetsResponse follows authorised HTTPS
 * redirects and stores the accepted ids and an expiry there, and isCachedFacet then matches the
 * facetID against that store, with one more fetch tried while the stored expiry is past. The
 * public suffix set is loaded once and shared by all instances under the class lock.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garletra.android.framework.service.Mfac;
import com.garletra.uaf.ver0100.types.TrustedFacets;
import com.garletra.uaf.ver0100.types.UafException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.CryptoProviderHelper;
import com.dorrotro.android.client.utils.HttpClient;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.StrictTypeAdapter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Validates the facetID of a caller against the App ID.
 *
 * This implementation:
 * - retrieves and caches the list of trusted facetIDs for the App ID.
 * - checks if the supplied {@code FacetID} matches any entry in the cached list.
 * - determines caller's package name and verifies if it is allowed to call via the
 * configured {@code allowedBrowsers} list.
 */

public class FacetIDsValidator
{
    /**
     * Controls various aspects
     * of facetIDs list update mechanism
     */
    public enum CacheUpdateStrategy
    {
        /** Check if the list is fresh based on {@code Expires} header.
         *  Forces update if there is no {@code Expires} header. */
        CheckDefaultPeriod,
        /** Fetches the latest list despite any {@code Expires} header. */
        ForceUpdate,
    }

    final public Context context;
    /**
     * The App ID also serves as the download URL for the trusted-facets list and, hashed, as the
     * preferences file name.
     */
    final public String appId;
    /**
     * Assigned by checkFacetId before any fetch. fetchTrustedFacets, handleTrustedFacetsResponse
     * and isCachedFacet all read it, so they need it set first.
     */
    public SharedPreferences prefs;
    /**
     * Built lazily by findPublicSuffix from the configured newline-separated list and then kept
     * for the process. An empty set turns suffix filtering off.
     */
    static public HashSet publicSuffixes;

    /** TrustedFacets JSON file parsed structure */
    public static class TrustedApps
    {
        /**
         * Array with TrustedFacets data structure elements
         */
        TrustedFacets[] trustedFacets;
        /**
         * Checks that the array is present and each element is valid
         */
        public boolean isValid()
        {
            // A missing array fails, and one invalid entry fails the whole list. An empty array
            // passes.
            if (trustedFacets == null)
                return false;

            for (TrustedFacets tf : trustedFacets)
                if (!tf.isValid())
                    return false;

            return true;
        }
    }

    /**
     * Constructs a {@link FacetIDsValidator}.
     *
     * @param appId   the App ID whose trusted facetIDs are checked.
     * @param context the {@link Context} to use.
      */
    public FacetIDsValidator(String appId, Context context)
    {
        this.context = context;
        this.appId = appId;
    }

    /**
     * Passes the resolved facetID on, or reports APP_NOT_FOUND if there is none
     */
    public static void resolveFacetId(ICompletionCallback onComplete, String facetID, Throwable e)
    {
        // The throwable is not forwarded. Any call without a facetID becomes APP_NOT_FOUND, and a
        // facetID is passed on even if an error came with it.
        if (facetID != null)
            onComplete.onComplete(facetID, null);
        else
            onComplete.onComplete(null, new UafException(Outcome.APP_NOT_FOUND, "Failed to retrieve facetID"));
    }

    /**
     * Checks whether given URL is a valid https URL
     */
    public static boolean isHttpsUrl (String url)
    {
        try {
            // Null, or text that java.net.URL cannot parse (such as an apk-key-hash facet), yields
            // false rather than an exception.
            return ("https".equals(new URL(url).getProtocol()));
        } catch (MalformedURLException e) {
            Logger.w("FacetIDsValidator", url + " Invalid URL.");
            return false;
        }
    }

   /**
    * Builds the preferences file name as the lowercase hex SHA-1 hash of the App ID
    */
    public final String getPrefsFileName()
    {
        GeneralSecurityException exception;
        try {
            MessageDigest digest = CryptoProviderHelper.getMessageDigestInstance("SHA-1");
            // UTF-8 bytes are hashed, so the same App ID always maps to the same file and each App
            // ID gets its own cache.
            digest.update(appId.getBytes(Charsets.utf8Charset));
            byte[] hash = digest.digest();
            final String hex = "0123456789abcdef";
            StringBuilder str = new StringBuilder();
            for (byte b : hash) {
                int i = 0;
                do {
                    // Each byte yields two characters. The pass with i == 0 takes the high nibble,
                    // the pass with i == 1 takes the low one, and the i++ == 0 test ends the loop
                    // after the second pass. For byte 0xA3 (value -93), b>>>4 sign-extends to
                    // 0x0FFFFFFA, and the mask gives 'a'; 0x03 then gives '3'. The 20-byte hash
                    // makes 40 characters.
                    char c = hex.charAt(0x0f & (i != 0 ? b : b>>>4));
                    str.append(c);
                } while (i++==0);

            }
            String fileName = str.toString();
            Logger.i("FacetIDsValidator", "Preferences file name:" + fileName);
            return fileName;
        } catch (NoSuchAlgorithmException e) {
            exception = e;
        } catch (NoSuchProviderException e) {
            exception = e;
        }

        // Without a SHA-1 provider the caller receives null instead of a name.
        Logger.w("FacetIDsValidator", "Failed to generate preference file name", exception);
        return null;
    }

    /**
     * Returns the public suffix of the host of the specified URL, as found in the configured public suffix list.
     *
     * @param url
     * @return "" if the public suffix list is empty, null if there was no match, otherwise the match
     */
    public final String findPublicSuffix(String url)
    {
        HashSet publicSuffixList;
        // The lock guards only the loading and the read of the shared set. The lookup below works
        // on the local reference.
        synchronized (FacetIDsValidator.class) {
            if (publicSuffixes == null) {
                publicSuffixes = new HashSet();
                // An empty configured string leaves the set empty, which the next check turns into
                // the "" result.
                String listStr = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.publicSuffixList).getAsString();
                if (!listStr.isEmpty()) {
                    String[] ls = listStr.split("\n");
                    publicSuffixes.addAll(Arrays.asList(ls));
                }
            }
            publicSuffixList = publicSuffixes;
        }
        // "" differs from null: every host ends with "", so handleTrustedFacetsResponse then keeps
        // every HTTPS id.
        if (publicSuffixList.isEmpty())
            return "";

        Logger.i("FacetIDsValidator", "TLD checking is enabled.");
        try {
            URL urlObj = new URL(url);

            String host = urlObj.getHost();
            // Starting at -1 makes the first substring the whole host. For host a.b.co.uk the loop
            // tries a.b.co.uk, b.co.uk, co.uk and uk, and returns the first listed one, which is
            // the longest match.
            int dotPos =- 1;
            do {
                host = host.substring(dotPos + 1);
                if (publicSuffixList.contains(host))
                    return host;
            } while((dotPos = host.indexOf('.')) != -1);

            // No listed suffix matched. A null here makes the caller drop all HTTPS ids.
            return null;
        } catch (MalformedURLException e) {
            Logger.e("FacetIDsValidator", "Failed to parse URL", e);
        }
        return null;
    }

    /**
     * Completion handler for one trusted-facets request. It re-enters fetchTrustedFacets on an
     * authorised redirect, fails, or writes the cache and completes with (null, null). Errors from
     * the request itself are passed on unchanged.
     */
    public final void handleTrustedFacetsResponse(ICompletionCallback onComplete,
                                             HttpClient httpClient,
                                             int redirectLevel,
                                             CacheUpdateStrategy strategy,
                                             Version version,
                                             String result,
                                             Throwable e)
    {
        StringBuilder facets = new StringBuilder();
        // A zero expiry counts as already expired: the next CheckDefaultPeriod fetch downloads
        // again, because the current time is always greater.
        long expiresTime = 0;
        boolean reverted = false;

        if (e != null) {
            onComplete.onComplete(null, e);
            return;
        } else {
            try {
                // Automatic redirects are off (see fetchTrustedFacets), so 3xx statuses arrive
                // here and are checked by hand.
                int responseCode = httpClient.getStatusCode();

                if ((responseCode >= 300 && responseCode < 400)) {
                    Logger.i("FacetIDsValidator", "HTTP response status:" + responseCode);
                    // Only the first value of the header counts, and only the exact text "true"
                    // authorises the redirect.
                    String authorized = httpClient.getHeader("FIDO-AppID-Redirect-Authorized", 0);
                    String locationStr = null;

                    // A 3xx without the authorising header, or without an HTTPS Location, falls
                    // through to the cache write with an empty id list.
                    if (authorized != null && authorized.matches("true")) {
                        locationStr = httpClient.getHeader("Location", 0);

                        if (locationStr != null && isHttpsUrl(locationStr)) {
                            /* the cached list is left as it is once the redirect is accepted */
                            reverted = true;
                            // Callers start at redirectLevel 0, so at most five redirects are
                            // followed. A 3xx received at level 5 fails with FAILURE.
                            if (redirectLevel < 5) {
                                ++redirectLevel;
                                // The nested request completes the same onComplete, so this call
                                // must return without writing the cache.
                                fetchTrustedFacets(strategy, locationStr, version, redirectLevel, onComplete);
                                return;
                            } else {
                                Logger.e("FacetIDsValidator", "Failed to get FacetIDs list - too much redirections!");
                                onComplete.onComplete(null, new UafException(Outcome.FAILURE, "Failed to get FacetIDs list"));
                                return;
                            }
                        } else {
                            Logger.e("FacetIDsValidator", "Missing or incomplete FIDO-AppID-Redirect-Authorized header");
                        }
                    } else {
                        Logger.e("FacetIDsValidator", "Missing or incomplete FIDO-AppID-Redirect-Authorized header");
                    }

                } else if (responseCode == 200) {

                    // The \A delimiter makes next() return the whole stream as one token. An empty
                    // body yields null and fails below.
                    Scanner s = new Scanner(httpClient.getResponse()).useDelimiter("\\A");
                    String trustedFacetsJson = s.hasNext() ? s.next() : null;
                    s.close();

                    if (trustedFacetsJson != null && !trustedFacetsJson.isEmpty()) {

                        Logger.i("FacetIDsValidator", "facetID file:" + trustedFacetsJson);
                        // The strict Gson instance is used so that malformed JSON raises
                        // JsonParseException, which is caught at the end of the try.
                        Gson gson = StrictTypeAdapter.GsonBuilder().create();
                        TrustedApps trustedApps = gson.fromJson(trustedFacetsJson, TrustedApps.class);
                        if (!trustedApps.isValid()) {
                            Logger.e("FacetIDsValidator", "Trusted apps structure is invalid");
                            onComplete.onComplete(null, new UafException(Outcome.FAILURE, "Trusted apps structure is invalid"));
                            return;
                        }
                        // Use the first entry with UAF version 1.0 or 1.1
                        TrustedFacets[] trustedFacetsArray = trustedApps.trustedFacets;
                        Version versionV1_0 = new Version((short) 1, (short) 0);
                        Version versionV1_1 = new Version((short) 1, (short) 1);
                        // The suffix is taken from the App ID, not from each id, so HTTPS ids are
                        // kept only when their host ends with the App ID's public suffix.
                        String appIDTLD = findPublicSuffix(appId);
                        // Only the first entry whose version is 1.0 or 1.1 is used, even if its id
                        // list is null. Later entries are ignored because of the break.
                        for (TrustedFacets f : trustedFacetsArray) {
                            if (f.version.equals(versionV1_0) || f.version.equals(versionV1_1)) {
                                List<String> ids = f.ids;
                                if (ids != null) {
                                    for (String id : ids) {
                                        if (id.startsWith("android:apk-key-hash:") || (isHttpsUrl(id) && appIDTLD != null)) {
                                            try {
                                                if (!id.startsWith("android:apk-key-hash:") && !new URL(id).getHost().endsWith(appIDTLD))
                                                    continue;

                                            } catch (MalformedURLException e1) {
                                                Logger.e("FacetIDsValidator", "Failed to parse URL", e1);
                                                continue;
                                            }
                                            // Ids are joined with a trailing comma, as in "a,b,".
                                            // isCachedFacet's split drops the empty last field.
                                            facets.append(id).append(",");
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        // A header value of "0" is handled like a missing header and leaves the
                        // expiry at zero.
                        String expiresStr = httpClient.getHeader("Expires", 0);
                        if (expiresStr != null && !expiresStr.equals("0")) {
                            /* RFC 1123 */
                            SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                            try {
                                // The format is fixed to Locale.US so the English day and month
                                // names parse on any device locale.
                                Date expiresDate = df.parse(expiresStr);
                                expiresTime = expiresDate.getTime();
                            } catch (ParseException e1) {
                                Logger.e("FacetIDsValidator", "Error while getting expires", e1);
                                /* Use 1 min as expires value */
                                expiresTime = new Date().getTime() + 60 * 1000;
                            }
                        } else {
                            Logger.w("FacetIDsValidator", "\"Expires\" header is missing. An update will be enforced for each request");
                        }
                    } else {
                        Logger.e("FacetIDsValidator", "The response is empty");
                        onComplete.onComplete(null, new UafException(Outcome.FAILURE, "The response is empty"));
                        return;
                    }
                } else {
                    // Any other status also falls through and overwrites the cache with an empty
                    // list and a zero expiry.
                    Logger.e("FacetIDsValidator", "Unexpected HTTP response status:" + responseCode);
                }
            } catch (JsonParseException e1) {
                // Parsing runs before any id is appended, so a parse error also leaves an empty
                // list to be stored.
                Logger.e("FacetIDsValidator", "Failed at parsing TrustedFacets JSON", e1);
            }
        }

        // Reached after success and after the non-fatal failures above. apply() updates the
        // in-memory values at once, so a later isCachedFacet call in this flow sees the new ids.
        if (!reverted) {
            SharedPreferences.Editor preferencesEditor = prefs.edit();
            preferencesEditor.putString("ids", facets.toString());
            preferencesEditor.putLong("expireTime", expiresTime);
            preferencesEditor.apply();
            Logger.i("FacetIDsValidator", "Updated Preferences:\n" + prefs.getAll());
            onComplete.onComplete(null, null);
        } else {
            onComplete.onComplete(null, null);
        }
    }

    /**
     * Downloads the trusted-facets list only when needed. It completes with (null, null) when the
     * cache is kept; otherwise completion is left to handleTrustedFacetsResponse, and an
     * IOException while building the request goes to onComplete.
     */
    public final void fetchTrustedFacets (final CacheUpdateStrategy strategy,
                                      String trustedFacetsUrl,
                                      final Version version,
                                      final int redirectLevel,
                                      final ICompletionCallback onComplete
                                      )
    {
        // && binds tighter than ||, so ForceUpdate always fetches, and CheckDefaultPeriod fetches
        // only once the stored expiry (default 0) has passed.
        if (strategy == CacheUpdateStrategy.ForceUpdate || strategy == CacheUpdateStrategy.CheckDefaultPeriod && new Date().getTime() > prefs.getLong("expireTime", 0))
        {
            Logger.i("FacetIDsValidator", "Need to update TrustedFacets list based on " + strategy + " policy");

            try {
                final HttpClient httpClient = HttpClient.createInstance(context)
                        .setMethod(HttpClient.HttpMethod.GET)
                        .setUrl(trustedFacetsUrl);

                // A missing config key leaves the protocol array null.
                JsonElement protocolsNode = Mfac.Instance().getConfig().get(AppSDKConfig.Key.allowedSslProtocols);
                String[] allowedProtocols = null;
                if (protocolsNode != null) {
                    allowedProtocols = new Gson().fromJson(protocolsNode, String[].class);
                }
                httpClient.setAllowedSSLProtocols(allowedProtocols);
                // Turned off so that handleTrustedFacetsResponse sees each 3xx and can require the
                // authorising header and an HTTPS Location.
                httpClient.setFollowRedirects(false);
                httpClient.addHeader("Accept", "application/fido.trusted-apps+json");

                // The client is captured so that the handler can read status, headers and body
                // after the request completes.
                httpClient.sendRequestAsync((result, e) -> handleTrustedFacetsResponse(onComplete, httpClient, redirectLevel, strategy, version, result, e));

            } catch (IOException e1) {
                Logger.e("FacetIDsValidator", "Failed to retrieve TrustedFacets list", e1);

                onComplete.onComplete(null, e1);
            }
        }
        else
        {
            Logger.i("FacetIDsValidator", "TrustedFacets list is up to date.");
            // A fresh cache completes without a request and leaves the stored ids unchanged.
            onComplete.onComplete(null, null);
        }
    }

    /**
     * An extra step is needed to check once more
     * if the retrieved list has entry matching {@code facetID}.
     */
    public final void verifyFacetAfterFetch (String facetID,
                                     ICompletionCallback onComplete,
                                     Version version,
                                     Void result,
                                     Throwable e)
    {
        // The error from the forced fetch is not examined; only the cache decides. On a miss, a
        // second CheckDefaultPeriod fetch downloads again only if the stored expiry is already
        // past, for example when the response had no Expires header.
        if (isCachedFacet(facetID))
        {
            Logger.d("FacetIDsValidator", "Facet ID trusted because it is in the list");
            onComplete.onComplete(facetID, null);
        }
        else
        {
            fetchTrustedFacets(CacheUpdateStrategy.CheckDefaultPeriod, appId, version, 0, (ICompletionCallback<Void>) (ignored, throwable1) -> finishFacetCheck(facetID, onComplete, ignored, throwable1));
        }
    }

    /**
     * Finally a check is performed to determine if the retrieved list contains {@code facetID}.
     */
    public final void finishFacetCheck (String facetID,
                                     ICompletionCallback onComplete,
                                     Void result,
                                     Throwable e)
    {
        // Last step of the chain. A miss here is final and reported as APP_NOT_FOUND, and the
        // fetch error is ignored here too.
        if (isCachedFacet(facetID))
        {
            Logger.d("FacetIDsValidator", "Facet ID trusted because it is in the list");
            onComplete.onComplete(facetID, null);
        }
        else
        {
            onComplete.onComplete(null, new UafException(Outcome.APP_NOT_FOUND, "Facet ID is not trusted"));
        }
    }

    /**
     * Runs cheap checks in order before any network use. A blank App ID trusts any facet, a
     * non-HTTPS App ID must equal the facetID exactly, and a local request is trusted. The host
     * comparison and the cached-list lookup follow.
     */
    public final void checkFacetId(String facetID,
                                   boolean useTldCheck,
                                   boolean iEditionOperation, Version version,
                                   ICompletionCallback onComplete)
    {
        Logger.d("FacetIDsValidator",  "Checking facet ID: facetID=" + facetID + " AppID=" + appId);

        if (appId == null || appId.isEmpty()) {
            Logger.d("FacetIDsValidator", "Facet ID trusted because App ID is blank");
            onComplete.onComplete(facetID, null);
            return;
        }
        if (!isHttpsUrl(appId)) {
            // facetID must be non-null here, because equals is called on it.
            if (facetID.equals(appId)) {
                Logger.d("FacetIDsValidator", "Facet ID trusted because it matches the App ID");

                onComplete.onComplete(facetID, null);
                return;
            } else {
                onComplete.onComplete(null, new UafException(Outcome.PROTOCOL_ERROR, "App ID is not HTTPS"));
                return;
            }
        }
        if (iEditionOperation) {
            Logger.d("FacetIDsValidator","Facet ID trusted because this is a local request");
            onComplete.onComplete(facetID, null);
            return;
        }

        try {
            if (useTldCheck) {
                int result = new URL(appId).getHost().compareToIgnoreCase(new URL(facetID).getHost());
                if (result == 0) {
                    Logger.d("FacetIDsValidator", "Facet ID trusted because the host matches the App ID");
                    onComplete.onComplete(facetID, null);
                    return;
                }
            }
        } catch (MalformedURLException ignored) {
            // Raised when either URL fails to parse, which includes a facetID that is not a URL
            // while useTldCheck is true.
            onComplete.onComplete(null, new UafException(Outcome.APP_NOT_FOUND, "App ID is an invalid URL"));
            return;
        }

        // prefs must be assigned here, before fetchTrustedFacets and isCachedFacet read it.
        if (Mfac.Instance().getContext() != null) {
            prefs = Mfac.Instance().getContext().getSharedPreferences(getPrefsFileName(), Context.MODE_PRIVATE);
        } else {
            prefs = context.getSharedPreferences(getPrefsFileName(), Context.MODE_PRIVATE);
        }

        // ForceUpdate ignores the stored expiry, so every check that gets this far downloads the
        // list at least once.
        fetchTrustedFacets (CacheUpdateStrategy.ForceUpdate, appId, version, 0, (ICompletionCallback<Void>) (result, ex) -> verifyFacetAfterFetch(facetID, onComplete, version, result, ex));
    }

    public final boolean isCachedFacet(String facetID)
    {
        // Reads the comma-joined ids that handleTrustedFacetsResponse stored.
        String iDs = prefs.getString("ids", null);

        /* check for matching TrustedFacets in list */
        String cachedFacets[] = null;
        String srcFacetOrigin = null;

        /* compare by scheme, host and port when the facetID is a URL */
        try {
            URL srcFacetURL = new URL(facetID);
            srcFacetOrigin = srcFacetURL.getProtocol() + "://" + srcFacetURL.getAuthority();
            Logger.d("FacetIDsValidator", "facetURL scheme+host+port: " + srcFacetOrigin);
        } catch (MalformedURLException e) {
            /* Android app facetID, not a URL */
        }

        // A missing or empty store never matches, whatever the facetID.
        if (iDs == null || iDs.isEmpty()) {
            Logger.i("FacetIDsValidator","IDS list is empty");
            return false;
        }

        cachedFacets = iDs.split(",");
        for (String facet : cachedFacets)
        {
            if (srcFacetOrigin != null) {
                try {
                    URL entryURL = new URL(facet);
                    if (srcFacetOrigin.equalsIgnoreCase(entryURL.getProtocol() + "://" + entryURL.getAuthority())) {
                        return true;
                    }
                } catch (MalformedURLException e) {
                    /* ignore */
                }
            }

            // Key-hash and other non-URL facets need an exact, case-sensitive string match.
            if (facetID.equals(facet))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Check the facetID's origin against either recent calling package or calling process Uid
     * @param callingPid pid of the caller, used for the permission check of local requests
     * @param callingUid uid of the caller, used for local requests
     * @param activityProxy proxy of the calling activity
     * @param inOrigin origin passed by the caller, or null
     * @param iEditionOperation whether this is a local request
     * @param version UAF protocol version
     * @param onComplete receives the facetID or the error
     */
    public void validateCaller(int callingPid,
                               int callingUid,
                               ActivityProxy activityProxy,
                               String inOrigin,
                               boolean iEditionOperation,
                               Version version,
                               ICompletionCallback<String> onComplete)
    {
        String facetID = null;
        boolean useTldCheck;
        if (inOrigin != null) {
            String origin = inOrigin;
            // Only HTTPS origins are accepted; anything else ends with APP_NOT_FOUND before any
            // package lookup.
            boolean isUri = isHttpsUrl(origin);
            if (!isUri) {
                onComplete.onComplete(null, new UafException(Outcome.APP_NOT_FOUND, "Origin is not HTTPS."));
                return;
            }
            /*
              The calling browser must be in the allowedBrowsers list and request
              the ACT_AS_WEB_BROWSER permission.
            */
            if (!iEditionOperation) {
                // For a remote call, the calling package's facet ID must appear in the
                // allowedBrowsers config array. A missing array or an unresolved facet ID denies
                // access.
                String packageName = activityProxy.getCallingPackage();
                String browserFacetId = AppUtils.computeUafFacetId(context, packageName);

                boolean allowedBrowser = false;
                if (browserFacetId != null)
                {
                    JsonElement browsersElement = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.allowedBrowsers);
                    if (browsersElement != null) {
                        for( JsonElement entry : browsersElement.getAsJsonArray())
                        {
                            if (browserFacetId.equals(entry.getAsString()))
                            {
                                allowedBrowser = true;
                                break;
                            }
                        }
                    }
                }

                if (!allowedBrowser)
                {
                    onComplete.onComplete(null, new UafException(Outcome.FAILURE, "Access denied: " + packageName + " is not allowed."));
                    return;
                }

                /* Verify if frontend application has the required permissions to go through */
                PackageManager packageManager = context.getPackageManager();
                boolean isAllowed = false;
                // The permission is read from the package's requested permissions, not checked as
                // granted. Without an activity isAllowed stays false and the call is denied.
                if (activityProxy.hasActivity()) {
                    String packageNameStr = activityProxy.getCallingPackage();
                    try {
                        PackageInfo packageInfoPermissions = packageManager.getPackageInfo(packageNameStr, PackageManager.GET_PERMISSIONS);
                        String[] requestedPermissions = packageInfoPermissions.requestedPermissions;
                        if (requestedPermissions != null) {
                            for (String permission : requestedPermissions) {
                                if (permission.matches("org.fidoalliance.uaf.permissions.ACT_AS_WEB_BROWSER")) {
                                    isAllowed = true;
                                    break;
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.e("FacetIDsValidator", "Failed to get requestedPermissions for " + packageNameStr, e);
                    }
                }

                if (!isAllowed) {
                    onComplete.onComplete(null, new UafException(Outcome.FAILURE, "ACT_AS_WEB_BROWSER permission denied"));
                    return;
                }
            } else {
                /* Local request: the caller needs the ACT_AS_WEB_BROWSER permission */
                if (context.checkPermission("org.fidoalliance.uaf.permissions.ACT_AS_WEB_BROWSER", callingPid, callingUid) != PackageManager.PERMISSION_GRANTED)
                {
                    onComplete.onComplete(null, new UafException(Outcome.FAILURE, "ACT_AS_WEB_BROWSER permission denied"));
                    return;
                }
            }

            // A facetID taken from an origin keeps the host comparison in checkFacetId switched
            // on.
            useTldCheck = true;
            facetID = origin;
            try {
                URI uri = new URI(origin);
                String path = uri.getPath();
                if (!path.isEmpty()) {
                    facetID = origin.substring(0, origin.indexOf('/', origin.indexOf("//") + 2));
                }
                int port = uri.getPort();
                if (port != -1 && uri.getScheme().equalsIgnoreCase("https")) {
                    if (port == 443) {
                        // Only the default HTTPS port is removed; any other port stays in the
                        // facetID.
                        facetID = facetID.split(":443")[0];
                    }
                }
                if (!facetID.endsWith("/")) {
                    facetID = facetID + "/";
                }
            } catch (URISyntaxException e) {
                // A null facetID sends the flow to the referrer fallback below.
                facetID = null;
                Logger.e("FacetIDsValidator", "Error while resolving FacetID", e);
            }


        } else {
            /* Origin is not passed, use the calling package name or the package found by the caller UID */
            String packageName = null;
            PackageManager packageManager = context.getPackageManager();

            if (iEditionOperation) {
                // For a local request the first package for the uid is taken. A null array or a
                // failed lookup leaves packageName null.
                String[] packageNames = packageManager.getPackagesForUid(callingUid);
                if (packageNames != null) {
                    String packageNameExt = packageNames[0];
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(packageNameExt, 0);
                        packageName = packageInfo.packageName;
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.e("FacetIDsValidator", "Failed to get packageName", e);
                    }
                }
            } else {
                // For a remote call the activity's calling package is used instead of the uid.
                packageName = activityProxy.getCallingPackage();
            }

            if (packageName != null) {
                // A facetID derived from a package skips the host comparison in checkFacetId.
                facetID = AppUtils.computeUafFacetId(context, packageName);
                useTldCheck = false;
            }
            else {
                /* Failed to resolve the facetID when consumer is not passing 'origin' */
                useTldCheck = true;
            }
        }

        // Fallback when no facetID was found. Results go through resolveFacetId, so any failure,
        // including one from checkFacetId, appears as APP_NOT_FOUND.
        if (facetID == null) {
            ICompletionCallback<String> onCompleteResolved = (facetId, throwable) -> FacetIDsValidator.resolveFacetId(onComplete, facetId, throwable);
            Logger.d("FacetIDsValidator", "Trying mReferrer for App Links approved browser");
            if (activityProxy.hasActivity()) {
                String possibleBrowser = activityProxy.getRefAppPackage();
                if (possibleBrowser != null) {
                    Logger.d("FacetIDsValidator", "Possible browser caller is: " + possibleBrowser);
                    String browserFacetId = AppUtils.computeUafFacetId(context, possibleBrowser);

                    // The referrer's package must also be an allowed browser before its URL is
                    // used as the origin.
                    if (browserFacetId != null)
                    {
                        boolean allowedBrowser = false;
                        JsonElement browsersElement = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.allowedBrowsers);
                        if (browsersElement != null) {
                            for( JsonElement entry : browsersElement.getAsJsonArray())
                            {
                                if (browserFacetId.equals(entry.getAsString()))
                                {
                                    allowedBrowser = true;
                                    break;
                                }
                            }
                        }

                        if (allowedBrowser)
                        {
                            String facetURL = activityProxy.getReferrer().toString();

                            /*
                             Some browsers (e.g. Huawei) report android-app://<id of browser> as the referrer
                             and pass the originating URL in an intent extra instead.
                            */
                            if (facetURL != null && facetURL.startsWith("android-app")) {
                                // For an android-app referrer the origin URL is read from an
                                // intent string extra. A missing extra leaves facetURL null and
                                // ends in APP_NOT_FOUND.
                                Intent intent = activityProxy.getIntent();
                                facetURL = intent.getStringExtra("com.huawei.browser.appfilterctrl");
                            }

                            if (facetURL != null) {
                                Logger.d("FacetIDsValidator", "facetURL from getReferrer() is: " + facetURL);
                                String browserId = null;
                                try {
                                    URL url = new URL(facetURL);
                                    browserId = url.getProtocol() + "://" + url.getAuthority();
                                    checkFacetId(browserId.toLowerCase(), true, iEditionOperation, version, onCompleteResolved);
                                    return;
                                } catch (MalformedURLException e) {
                                    /* Intent URL is not a URL */
                                }
                            }
                        }
                    }
                }
            }

            // No usable referrer was found; the null facetID becomes APP_NOT_FOUND through
            // resolveFacetId.
            onCompleteResolved.onComplete(null, null);
        } else {
            // Here the caller's own onComplete is used, so checkFacetId's errors reach it
            // unchanged.
            checkFacetId(facetID, useTldCheck, iEditionOperation, version, onComplete);
        }
    }
}
