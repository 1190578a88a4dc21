package com.dorrotro.android.client.asm.sdk;

import com.dorrotro.android.client.asm.api.ResultContainer;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Outcome;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interface representing the Authenticator Matcher.<br>
 * The authenticator must implement this interface.
 */
public interface IMatcher {
    /**
     * Raw extension entry; the fields are public and can be changed freely, and data holds the
     * bytes as received.
     */
    class Extension{
        public String id;
        public boolean fail_if_unknown;
        public byte[] data;
    }
    /**
     * Matcher result
     */
    public enum RESULT
    {
        /**
         * Each Outcome appears once, so fromOutcome and fromResult are inverse for every constant.
         */
        SUCCESS(Outcome.SUCCESS),
        CANCEL(Outcome.CANCELED),
        CHANGE_AUTHENTICATOR(Outcome.CHANGE_AUTHENTICATOR),
        MISMATCH(Outcome.MISMATCH),
        KEY_DISAPPEARED_PERMANENTLY(Outcome.KEY_DISAPPEARED_PERMANENTLY),
        TIMEOUT(Outcome.USER_NOT_RESPONSIVE),
        ERRORAUTH(Outcome.FAILURE),
        USER_LOCKOUT(Outcome.USER_LOCKOUT),
        USER_NOT_ENROLLED(Outcome.USER_NOT_ENROLLED),
        FALLBACK(Outcome.FALLBACK),
        SYSTEM_CANCELED(Outcome.SYSTEM_CANCELED),
        AUTHENTICATOR_UNAVAILABLE(Outcome.AUTHENTICATOR_UNAVAILABLE);

        final Outcome mOutcome;

        RESULT(Outcome outcome){
            mOutcome = outcome;
        }

        private Outcome getmOutcome() {
            return mOutcome;
        }

        /**
         * Linear scan over the constants. A null outcome, or one not listed here, returns
         * ERRORAUTH.
         */
        public static RESULT fromOutcome(Outcome outcome){
            for(RESULT result: values()){
                if(result.getmOutcome() == outcome){
                    return result;
                }
            }

            return RESULT.ERRORAUTH;
        }

        /**
         * Returns the result's own outcome; a null argument matches nothing and gives FAILURE.
         */
        public static Outcome fromResult(RESULT result){
            for(RESULT candidate: values()){
                if(candidate == result){
                    return candidate.getmOutcome();
                }
            }

            return Outcome.FAILURE;
        }
    }

    public interface ITimeProvider {
        long getCurrentTime();
    };

    /**
     * Defaults to 10 false attempts and zero probation and lockout periods; the setters return
     * this so they can be chained.
     */
    public abstract class IAntiHammeringCallback {
        protected int mMaxFalseAttempts = 10;
        protected long mProbationPeriod = 0;
        protected long mLockoutPeriod = 0;

        public IAntiHammeringCallback setMaxFalseAttempts(int attempts) {
            mMaxFalseAttempts = attempts;
            return this;
        }

        public IAntiHammeringCallback setProbationPeriod(long period) {
            mProbationPeriod = period;
            return this;
        }

        public IAntiHammeringCallback setLockoutPeriod(long period) {
            mLockoutPeriod = period;
            return this;
        }

        /**
         * Static, so a single time provider is shared by every anti-hammering instance.
         */
        protected static ITimeProvider mTimeProvider;
        public abstract int getFailedCount();
        public abstract long getLockedState();
        public abstract boolean incrementFailedCount();
        public abstract boolean resetFailedCount();
    }

    public static class MatcherInParams {

        public MatcherInParams(String customUI,String transText,
                               byte[] finalChallenge, IAntiHammeringCallback antihammeringCallback, String AAID, Boolean hasRegistrations,
                               ActivityProxy activityProxy) {
            m_customUI = customUI;
            m_transText = transText;
            FinalChallenge = finalChallenge;
            m_antihammeringCallback = antihammeringCallback;
            m_AAID = AAID;
            mHasRegistrations = hasRegistrations;
            mActivityProxy = activityProxy;
        }

        /**
         * All fields stay null here, except mDbExtensions, which starts as an empty map.
         */
        public MatcherInParams(){};

        public MatcherInParams setKeyId(String keyId) {
            this.mKeyId = keyId;

            return this;
        }

        public MatcherInParams setAppId(String packageName) {
            this.mAppId = packageName;

            return this;
        }

        /**
         * Replaces the default empty map, and may set it to null.
         */
        public MatcherInParams setDbExtensions(Map<String, String> extension) {
            this.mDbExtensions = extension;

            return this;
        }

        public MatcherInParams setCallerId(String callerId) {
            this.mCallerId = callerId;

            return this;
        }

        /**
         * Extensions have no default; getExtensions() returns null until this is called, so
         * readers must check for null.
         */
        public MatcherInParams setExtensions(List<Extension> extensions) {
            this.mExtensions = extensions;

            return this;
        }

        /**
         * Returns the custom key authentication UI
         *
         * @return Authentication UI
         */
        public String getCustomUI() {
            return m_customUI;
        }

        public byte[] getFinalChallenge() {
            return FinalChallenge;
        }

        /**
         * Returns the transaction text
         *
         * @return Transaction text
         */
        public String getTransText() { return m_transText; }

        /**
         * Returns antihammering info
         *
         * @return antihammering info
         */
        public IAntiHammeringCallback getAntiHammeringCallback() { return m_antihammeringCallback; }

        /**
         * Returns association of matcher to AAID
         *
         * @return AAID
         */
        public String getAAID() { return m_AAID; }

        public ActivityProxy getCallerActivityProxy() { return mActivityProxy; }

        public String getKeyId() { return mKeyId; }

        public String getAppId() { return mAppId; }

        public String getCallerId() { return mCallerId; }

        public Map<String, String> getDbExtensions() { return mDbExtensions; }

        public List<Extension> getExtensions() { return mExtensions; }

        protected String m_customUI, m_transText, m_AAID, mKeyId, mAppId, mCallerId;
        protected IAntiHammeringCallback m_antihammeringCallback;
        protected byte[] FinalChallenge;
        protected Boolean mHasRegistrations;
        protected ActivityProxy mActivityProxy;
        /**
         * The only collection with a non-null default.
         */
        protected Map<String, String> mDbExtensions = new HashMap<>();
        protected List<Extension> mExtensions;
    }

    /**
     * Container for input parameters for matcher settings.
     */
    public static class MatcherSettingsInParams {

        /**
         * All fields are final and set once here.
         */
        public MatcherSettingsInParams(IAntiHammeringCallback antihammeringCallback, String AAID, ActivityProxy activityProxy) {
            m_antihammeringCallback = antihammeringCallback;
            m_AAID = AAID;
            mActivityProxy = activityProxy;
        }

        /**
         * Returns antihammering info
         *
         * @return antihammering info
         */
        public IAntiHammeringCallback getAntiHammeringCallback() { return m_antihammeringCallback; }

        /**
         * Returns association of matcher to AAID
         *
         * @return AAID
         */
        public String getAAID() { return m_AAID; }

        public ActivityProxy getCallerActivityProxy() { return mActivityProxy; }

        protected final String m_AAID;
        protected final IAntiHammeringCallback m_antihammeringCallback;
        protected final ActivityProxy mActivityProxy;
    }

    /**
     * Container for output parameters for registration/authentication.
     */
    public static class MatcherOutParams {
        /**
         * The list is stored as given; UVTMatcherOutParams passes an empty list where it has no
         * extensions.
         */
        public MatcherOutParams(RESULT da, byte[] userID, List<Extension> exts){
            m_MatchResult = da;
            m_UserID = userID;
            m_Exts = exts;
        }

        /**
         * Returns match operation result
         *
         * @return RESULT
         */
        public RESULT getMatchResult() {
            return m_MatchResult;
        }

        /**
         * Returns the user ID
         *
         * @return User ID
         */
        public byte[] getUserID() {
            return m_UserID;
        }


        /**
         * Returns extensions of the matcher result
         *
         * @return List of Extension
         */
        public List<Extension> getExtensions(){ return m_Exts; }

        public MatcherOutParams(){};

        /**
         * Result only; the user ID and extensions are null.
         */
        public MatcherOutParams(RESULT da){
            m_MatchResult = da;
            m_UserID = null;
            m_Exts = null;
        }

        public Byte getAuthIndex() {
            return authIndex;
        }

        /**
         * Defaults to null.
         */
        protected Byte authIndex = null;
        protected RESULT m_MatchResult;
        protected byte[] m_UserID;
        protected List<Extension> m_Exts;
    };

    /**
     * Container for output parameters for matcher settings.
     */
    public static class MatcherSettingsOutParams {
        public MatcherSettingsOutParams(RESULT da){
            m_Result = da;
        }

        protected RESULT m_Result;
        public MatcherSettingsOutParams(){};
    };

    /**
     * Matcher registration test result
     */
    public enum EnrollState
    {
        ENROLLED,   /** Enrolled */
        NOT_ENROLLED,    /** Not enrolled */
        UNAVAILABLE    /** Matcher not available on the device */
    }

    /**
     * Synchronously tests if current user is enrolled, that is, whether have
     * key(s) at authenticator and should be able to authenticate.
     * Can be blocking.
     *
     * @return {@link EnrollState} result of the enrollment check
     */
    EnrollState isUserEnrolled();

    /**
     * Authenticators supporting authentication with several users locally on the device should
     * implement this method. For other kind of authenticators it can be dummy implementation
     * returning true
     *
     * @param userId user ID is SHA-256 or a custom hash of UserName, AAID, and application
     *               information (origin, package etc).
     * @return boolean For authenticators that can only authenticate current user
     * logging on the device, e.g. fingerprint, this call will return true for the user for whom
     * matcher is enrolled and false for all others
     * @throws AuthenticatorException in case of error, outcome is passed in AuthenticatorException
     */
    boolean isUserIDValid(byte[] userId) throws AuthenticatorException;

    /**
     * Default implementation of asynchronous authentication method.
     * By default, calls synchronous version in separate thread.
     * If authenticator UI requires asynchronous handling,
     * i.e. matcher may have asynchronous headless cases, like blinking
     * fingerprint sensor in background, may overwrite.
     *
     * @param params params for authentication call.
     * @param callback callback implementation.
     */
    default void authenticateAsync(MatcherInParams params,  ICompletionCallback<MatcherOutParams> callback){
        // The default starts a new thread per call. An implementer must override either this or
        // authenticate(), because the two defaults call each other and would otherwise recurse
        // without end.
        new Thread(() -> authenticateSync(params, callback)).start();
    }

    /**
     * Default implementation of synchronous authentication method.
     * Passes the result of {@link #authenticate(MatcherInParams)} to the callback.
     *
     * @param params params for authentication call.
     * @param callback callback implementation.
     */
    default void authenticateSync(MatcherInParams params,  ICompletionCallback callback){
        // The error argument is always null here; any failure must be carried in the returned
        // params.
        callback.onComplete(authenticate(params), null);
    }

    /**
     * Synchronous authentication method, optional.
     * If authenticator sync implementation is used, as some timeout may be needed
     * (for example for obtaining result of call from external devices)
     * AuthenticateAsync must be overwritten.
     *
     * @param params params for authentication call.
     * @return authentication result
     */
    @Deprecated
    default MatcherOutParams authenticate(MatcherInParams params){
        // Bridges to authenticateAsync and returns only the data part, so any error passed to the
        // callback is dropped.
        final ResultContainer<MatcherOutParams> result = new ResultContainer<>();
        authenticateAsync(params, result::set);
        return result.get().data;
    };

    /**
     * Default implementation of asynchronous registration method.
     * By default, calls synchronous registration in a separate thread.
     * If authenticator UI requires asynchronous handling,
     * i.e. matcher may have asynchronous headless cases, like blinking
     * fingerprint sensor in background, may overwrite.
     *
     * @param params params for registration call.
     * @param callback callback implementation
     */
    default void registerAsync(MatcherInParams params, ICompletionCallback<MatcherOutParams> callback){
        // Same rule as authentication: override either this or register(), because the defaults
        // call each other.
        new Thread(() -> registerSync(params, callback)).start();
    }

    /**
     * Default implementation of synchronous registration method.
     * Passes the result of {@link #register(MatcherInParams)} to the callback.
     *
     * @param params params for registration call.
     * @param callback callback implementation
     */
    default void registerSync(MatcherInParams params, ICompletionCallback callback){
        callback.onComplete(register(params), null);
    }

    /**
     * Synchronous registration method, optional.
     * If authenticator implements synchronous method as some timeout may be needed
     * (for example for obtaining result of call from external devices)
     */
    @Deprecated
    default MatcherOutParams register(MatcherInParams params){
        // Returns only the data part of the async result; an error passed to the callback is lost.
        final ResultContainer<MatcherOutParams> result = new ResultContainer<>();
        registerAsync(params, result::set);
        return result.get().data;
    };

    /**
     * Authenticator management operations, optional.
     */
    MatcherSettingsOutParams settings(MatcherSettingsInParams params);

    /**
     * Container for holding matcher-defined parameters classes -
     * only those classes that authenticators use should be populated in constructor
     * authenticators, that will only have auth, may implement that only with 2 classes
     */
    public static class MatcherDefinedParamsClassList {
        public MatcherDefinedParamsClassList(Class<? extends MatcherInParams> inParamsClass,
                                              Class<? extends MatcherOutParams> outParamsClass,
                                              Class<? extends MatcherSettingsInParams> settingsInParamsClass,
                                              Class<? extends MatcherSettingsOutParams> settingsOutParamsClass) {
            // Only in and out classes are required; settings classes may be null, for example when
            // a matcher has no settings.
            if (inParamsClass == null || outParamsClass == null) {
                // InvalidParameterException is a RuntimeException, so callers are not forced to
                // catch it.
                throw new InvalidParameterException("MatcherInParams and MatcherOutParams are mandatory");
            }
            this.inParamsClass = inParamsClass;
            this.outParamsClass = outParamsClass;
            this.settingsInParamsClass = settingsInParamsClass;
            this.settingsOutParamsClass = settingsOutParamsClass;
        }

        public Class<? extends MatcherInParams> getMatcherInParamsClass() {
            return inParamsClass;
        }

        /**
         * May return null when no settings class was given.
         */
        public Class<? extends MatcherSettingsInParams> getMatcherManageInParamsClass() {
            return settingsInParamsClass;
        }

        public final Class<? extends MatcherInParams> inParamsClass;
        public final Class<? extends MatcherOutParams> outParamsClass;
        public final Class<? extends MatcherSettingsInParams> settingsInParamsClass;
        public final Class<? extends MatcherSettingsOutParams> settingsOutParamsClass;
    }

    /**
     * Returns class to be used for matcher-defined params
     */
    MatcherDefinedParamsClassList getMatcherDefinedParamsClassList();

    /*
     * Called when current UI job needs to be cancelled
     */
    default void cancel(){};
}
