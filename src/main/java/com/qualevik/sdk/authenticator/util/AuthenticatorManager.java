/*
 * Builds a shared registry of authenticators keyed by factor, doing the work on a background
 * thread. The thread walks every Factor in declaration order. It constructs built-in
 * authenticators directly and loads the others by a class name read from an asset file. For each
 * dynamic authenticator it waits for that authenticator's own initialize callback before moving
 * on. A second walk over all factors does the same for ADOS authenticators. Only when both walks
 * end are the pending maps published and InitCallback.onSuccess called, and currentFactor is the
 * cursor both walks share.
 */
package com.qualevik.sdk.authenticator.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.qualevik.sdk.authenticator.AdosAuthenticator;
import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.DefaultCaptureFragmentFactory;
import com.qualevik.sdk.authenticator.DynamicAuthenticator;
import com.qualevik.sdk.authenticator.authenticator.FingerprintAuthenticator;
import com.qualevik.sdk.authenticator.authenticator.OtpAuthenticator;
import com.qualevik.sdk.authenticator.authenticator.PasscodeAuthenticator;
import com.qualevik.sdk.authenticator.authenticator.PatternAuthenticator;
import com.qualevik.sdk.authenticator.authenticator.SilentAuthenticator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class AuthenticatorManager {

    /**
     * Published map of standard authenticators; null until a run finishes and again while a new
     * run is in progress.
     */
    private Map<Authenticator.Factor, Authenticator> authenticators;
    /**
     * Filled during a run and swapped into authenticators only when the ADOS walk ends, then set
     * to null.
     */
    private Map<Authenticator.Factor, Authenticator> pendingAuthenticators;
    /**
     * Same lifecycle as authenticators, for ADOS authenticators; both maps are published at the
     * same moment.
     */
    private Map<Authenticator.Factor, AdosAuthenticator> adosAuthenticators;
    private Map<Authenticator.Factor, AdosAuthenticator> pendingAdosAuthenticators;
    /**
     * Cursor through Factor in declaration order, rewound to the first constant before each walk.
     */
    private Authenticator.Factor currentFactor;
    /**
     * Volatile because initialize reads it on the caller's thread while the worker thread clears
     * it on finish or error.
     */
    private volatile boolean initializing = false;
    private CaptureFragmentFactory captureFactory;

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static AuthenticatorManager instance = new AuthenticatorManager();

    private AuthenticatorManager() {
    }

    public static AuthenticatorManager getInstance() {
        return instance;
    }

    /**
     * Returns null for a null factor, before any run completes, during a run, or when that factor
     * failed to build or is unsupported.
     */
    public Authenticator getAuthenticator(Authenticator.Factor factor) {
        Authenticator authenticator = null;
        if (factor != null) {
            if (authenticators != null) {
                authenticator = authenticators.get(factor);
            }
        }
        return authenticator;
    }

    /**
     * Same null cases as getAuthenticator, applied to the ADOS map.
     */
    public AdosAuthenticator getAdosAuthenticator(Authenticator.Factor factor) {
        AdosAuthenticator authenticator = null;
        if (factor != null) {
            if (adosAuthenticators != null) {
                authenticator = adosAuthenticators.get(factor);
            }
        }
        return authenticator;
    }

    /**
     * While a run is active, further calls return at once and their callback is never invoked.
     * Otherwise the published maps are cleared and the work moves to a new thread, so this returns
     * before any authenticator is built.
     */
    public void initialize(final Context context, final Bundle parameters, CaptureFragmentFactory factory, final InitCallback callback) {
        if (!initializing) {
            initializing = true;
            authenticators = null;
            adosAuthenticators = null;
            pendingAuthenticators = new HashMap<>();
            pendingAdosAuthenticators = new HashMap<>();
            currentFactor = Authenticator.Factor.values()[0];
            captureFactory = (factory != null) ? factory : new DefaultCaptureFragmentFactory();
            final Thread initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    initializeAuthenticators(context, parameters, callback);
                }
            });
            initThread.start();
        }
    }

    /**
     * Handles the factor at currentFactor and continues through onStandardAuthenticatorReady. A
     * dynamic authenticator is stored only after its own initialize reports success; on failure
     * null is passed on, so that factor is skipped but the chain goes on.
     */
    private void initializeAuthenticators(final Context context, final Bundle parameters, final InitCallback callback) {
        try {
            final Authenticator authenticator = createAuthenticator(context, parameters, currentFactor);
            if ((authenticator != null) && (authenticator instanceof DynamicAuthenticator)) {
                ((DynamicAuthenticator)authenticator).initialize(context, parameters, captureFactory, new DynamicAuthenticator.InitializeCallback() {
                    @Override
                    public void onAuthenticatorInitSuccess() {
                        onStandardAuthenticatorReady(authenticator, context, parameters, callback);
                    }

                    @Override
                    public void onAuthenticatorInitFailure(Throwable exception) {
                        onStandardAuthenticatorReady(null, context, parameters, callback);
                    }
                });
            } else {
                onStandardAuthenticatorReady(authenticator, context, parameters, callback);
            }
        } catch (Throwable ex) {
            // Reached by any Throwable that createAuthenticator does not catch. The flag is
            // cleared so initialize can run again, and the pending maps are never published.
            initializing = false;
            callback.onError(ex);
        }
    }

    /**
     * next() returning null marks the end of Factor; the cursor is then rewound so the ADOS walk
     * also starts at the first factor.
     */
    private void onStandardAuthenticatorReady(Authenticator authenticator, Context context, Bundle parameters, InitCallback callback) {
        if (authenticator != null) {
            pendingAuthenticators.put(currentFactor, authenticator);
        }
        currentFactor = currentFactor.next();
        if (currentFactor != null) {
            initializeAuthenticators(context, parameters, callback);
        } else {
            currentFactor = Authenticator.Factor.values()[0];
            initializeAdos(context, parameters, callback);
        }
    }

    /**
     * Returns null in several cases: when construction throws an Exception (logged), when no class
     * is registered for a dynamic factor, or when isSupported is false. The caller cannot tell
     * these cases apart.
     */
    private Authenticator createAuthenticator(Context context, Bundle parameters, Authenticator.Factor factor) {
        Authenticator authenticator = null;
        try {
            switch (factor) {
                case PASSCODE:
                    authenticator = new PasscodeAuthenticator(context, captureFactory);
                    break;
                case PATTERN:
                    authenticator = new PatternAuthenticator(context, captureFactory);
                    break;
                case SILENT:
                    authenticator = new SilentAuthenticator(context, captureFactory);
                    break;
                case OTP:
                    authenticator = new OtpAuthenticator(context, captureFactory);
                    break;
                case FINGERPRINT:
                    authenticator = new FingerprintAuthenticator(context, captureFactory, parameters);
                    break;
                // These factors have no built-in class and are loaded by name from an asset.
                case FACE:
                case VOICE:
                case EYE:
                case HAND:
                    authenticator = createDynamicAuthenticator(context, parameters, factor, Authenticator.Type.STANDARD);
                    break;
            }
        } catch (Exception ex) {
            Log.w("DAON", "Failed to create " + factor.toString() + " authenticator.", ex);
        }
        return ((authenticator != null) && (authenticator.isSupported())) ? authenticator : null;
    }

    /**
     * Returns null when no asset names a class. Class.forName and newInstance need the class
     * present with an accessible no-argument constructor, and their exceptions propagate.
     */
    private static DynamicAuthenticator createDynamicAuthenticator(Context context, Bundle parameters, Authenticator.Factor factor, Authenticator.Type type) throws Exception {
        DynamicAuthenticator dynamicAuthenticator = null;
        String className = loadDynamicClassName(context, parameters, factor, type);
        if (className != null) {
            Object instance = Class.forName(className).newInstance();
            if (instance instanceof Authenticator) {
                if (instance instanceof DynamicAuthenticator) {
                    dynamicAuthenticator = (DynamicAuthenticator) instance;
                } else {
                    throw new RuntimeException("The " + factor.toString() + " authenticator does not implement the DynamicAuthenticator interface.");
                }
            } else {
                throw new RuntimeException("The " + factor.toString() + " authenticator does not implement the Authenticator interface.");
            }
        }
        return dynamicAuthenticator;
    }

    /**
     * Uses the same loader with type ADOS and additionally requires the AdosAuthenticator
     * interface.
     */
    private static AdosAuthenticator createAdosAuthenticator(Context context, Bundle parameters, Authenticator.Factor factor) throws Exception {
        AdosAuthenticator adosAuthenticator = null;
        DynamicAuthenticator dynamicAuthenticator = createDynamicAuthenticator(context, parameters, factor, Authenticator.Type.ADOS);
        if (dynamicAuthenticator != null) {
            if (dynamicAuthenticator instanceof AdosAuthenticator) {
                adosAuthenticator = (AdosAuthenticator) dynamicAuthenticator;
            } else {
                throw new RuntimeException("The " + factor.toString() + " authenticator does not implement the AdosAuthenticator interface.");
            }
        }
        return adosAuthenticator;
    }

    /**
     * Builds the asset name and scans the top level of the assets folder for a case-insensitive
     * match; the first match wins and its trimmed content is the class name. Example: if the enums
     * print their constant names, type ADOS, factor FACE and version 2 give
     * AuthenticatorFactor__ADOS_FACE_2.clz. With type STANDARD and no version the name is
     * AuthenticatorFactor__FACE.clz.
     */
    private static String loadDynamicClassName(Context context, Bundle parameters, Authenticator.Factor factor, Authenticator.Type type) throws IOException {
        final String version = getVersion(parameters, factor, type);
        final StringBuilder fileName = new StringBuilder();
        fileName.append("AuthenticatorFactor__");
        // Only non-standard types get a prefix, so standard names keep the shorter form.
        if (type != Authenticator.Type.STANDARD) {
            fileName.append(type.toString()).append("_");
        }
        fileName.append(factor.toString());
        if (version != null) {
            fileName.append("_").append(version);
        }
        fileName.append(".clz");
        for (String resource : context.getAssets().list("")) {
            if (fileName.toString().equalsIgnoreCase(resource)) {
                return readStream(context.getAssets().open(resource)).trim();
            }
        }
        // A missing asset is not an error; callers treat the null as the factor being unavailable.
        Log.w("DAON", factor.toString() + " factor dynamic authenticator is not registered.");
        return null;
    }

    /**
     * The key takes the form "com.qualevik.sdk.<name>[.ados].version", for example
     * "com.qualevik.sdk.finger.ados.version". With no parameters, or no such key, the name carries no
     * version suffix.
     */
    private static String getVersion(Bundle parameters, Authenticator.Factor factor, Authenticator.Type type) {
        String version = null;
        if (parameters != null) {
            final StringBuilder key = new StringBuilder();
            key.append("com.qualevik.sdk.").append(factorName(factor));
            if (type == Authenticator.Type.ADOS) {
                key.append(".ados");
            }
            key.append(".version");
            version = parameters.getString(key.toString(), null);
        }
        return version;
    }

    /**
     * Lowercase key segment used by getVersion; factors without a case, such as HAND, get null.
     */
    private static String factorName(Authenticator.Factor factor) {
        switch (factor) {
            case SILENT:
                return "silent";
            case PASSCODE:
                return "passcode";
            case PATTERN:
                return "pattern";
            case FINGERPRINT:
                return "finger";
            case OTP:
                return "otp";
            case FACE:
                return "face";
            case VOICE:
                return "voice";
            case EYE:
                return "eye";
            default:
                return null;
        }
    }

    /**
     * Joins all lines with no separator and decodes with the platform default charset. The reader
     * and the stream are closed even when reading fails.
     */
    private static String readStream(InputStream stream) throws IOException {
        final StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
            stream.close();
        }
        return builder.toString();
    }

    /**
     * Mirrors initializeAuthenticators for the ADOS walk: a failed init passes null, so that
     * factor is left out.
     */
    private void initializeAdos(final Context context, final Bundle parameters, final InitCallback callback) {
        try {
            final AdosAuthenticator authenticator = tryCreateAdosAuthenticator(context, parameters, currentFactor);
            if (authenticator != null) {
                authenticator.initialize(context, parameters, captureFactory, new DynamicAuthenticator.InitializeCallback() {
                    @Override
                    public void onAuthenticatorInitSuccess() {
                        onAdosAuthenticatorReady(authenticator, context, parameters, callback);
                    }

                    @Override
                    public void onAuthenticatorInitFailure(Throwable exception) {
                        onAdosAuthenticatorReady(null, context, parameters, callback);
                    }
                });
            } else {
                onAdosAuthenticatorReady(authenticator, context, parameters, callback);
            }
        } catch (Throwable ex) {
            // Only Throwables that tryCreateAdosAuthenticator does not catch reach here. The
            // standard authenticators already built are then never published.
            initializing = false;
            callback.onError(ex);
        }
    }

    /**
     * After the last factor both pending maps are published before onSuccess, so both getters
     * return their results inside that callback.
     */
    private void onAdosAuthenticatorReady(AdosAuthenticator authenticator, Context context, Bundle parameters, InitCallback callback) {
        if (authenticator != null) {
            pendingAdosAuthenticators.put(currentFactor, authenticator);
        }
        currentFactor = currentFactor.next();
        if (currentFactor != null) {
            initializeAdos(context, parameters, callback);
        } else {
            initializing = false;
            adosAuthenticators = pendingAdosAuthenticators;
            authenticators = pendingAuthenticators;
            pendingAdosAuthenticators = null;
            pendingAuthenticators = null;
            callback.onSuccess();
        }
    }

    /**
     * Logs and swallows any Exception from loading. It also returns null when the authenticator
     * reports it is not supported.
     */
    private AdosAuthenticator tryCreateAdosAuthenticator(Context context, Bundle parameters, Authenticator.Factor factor) {
        AdosAuthenticator adosAuthenticator = null;
        try {
            adosAuthenticator = createAdosAuthenticator(context, parameters, factor);
        } catch (Exception ex) {
            Log.w("DAON", "Failed to create " + factor.toString() + " ADoS authenticator.", ex);
        }
        return (adosAuthenticator != null) && (adosAuthenticator.isSupported()) ? adosAuthenticator : null;
    }

    /**
     * onSuccess follows publication of both maps, and onError receives the Throwable that ended
     * the run. Either may run on the worker thread or on whichever thread an authenticator's init
     * callback uses.
     */
    public interface InitCallback {
        void onSuccess();
        void onError(Throwable error);
    }
}
