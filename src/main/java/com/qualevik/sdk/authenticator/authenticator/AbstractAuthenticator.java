/*
 * Provides the shared register, authenticate, lock and key-store logic that concrete
 * authenticators build on. Each public entry point stores its callback as an Android Handler in a
 * static map under a new numeric id, then either starts the capture activity or returns a capture
 * fragment, passing that id in the arguments. The capture UI later calls the static notify methods
 * with the id; they post messages that AuthenticatorMessageHandler relays to the callback on the
 * Handler's looper thread. Lock state, sign timeout and persisted extensions live in StorageUtils
 * storage keyed by getID(), and key material lives in SecureKeyStore instances chosen by key store
 * type.
 */
package com.qualevik.sdk.authenticator.authenticator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.capture.CaptureActivity;
import com.qualevik.sdk.authenticator.capture.CaptureFragment;
import com.qualevik.sdk.authenticator.common.R;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.exception.FragmentInitializationException;
import com.qualevik.sdk.authenticator.util.EventHandler;
import com.qualevik.sdk.crypto.CryptoSdk;
import com.qualevik.sdk.crypto.Reencryptor;
import com.qualevik.sdk.crypto.ReencryptorFactory;
import com.qualevik.sdk.crypto.SecureKeyStore;
import com.qualevik.sdk.crypto.SecureStorageFactory;
import com.qualevik.sdk.crypto.exception.SecurityFactoryException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Subclasses supply isEnrolled, getEncryptedFilenames and the default fragment classes. Because
 * initialize calls getID, getFactor, getType and getEncryptedFilenames, those overrides must work
 * during construction, before subclass fields are assigned.
 */
public abstract class AbstractAuthenticator implements Authenticator {

    /**
     * Storage name of the persisted extensions bundle, which is removed at the start of every
     * register and authenticate request and read back by getExtensions, sign and
     * getAttestationData.
     */
    static public final String EXTENSIONS = "extensions";

    /**
     * Static and shared by all instances, so a notify call from any capture UI reaches the
     * callback of whichever authenticator created that id.
     */
    private static Map<String, Handler> handlers = null;
    /**
     * Counter shared by all instances, so handler ids are process-wide unique: the first
     * setCallback yields "1", the next "2", and so on.
     */
    private static final AtomicLong handlerCounter = new AtomicLong(0);
    /**
     * Id of the most recent callback on this instance; each new request replaces it, so only the
     * latest request's id is put into capture arguments.
     */
    private String handlerId = null;
    private Context context;
    private Class captureActivity;
    private Class enrollFragment;
    private Class authenticateFragment;

    static {
        // The map keeps at most 20 handlers; the 21st registration evicts the least recently used
        // one, and any later notify for the evicted id finds no handler and is silently dropped.
        handlers = createLruMap(20);
    }

    private static <K, V> Map<K, V> createLruMap(final int maxEntries) {
        // Access order is true, so every get() in a notify method moves that entry to the most
        // recently used end. Initial capacity 20*10/7 = 28 with load factor 0.7 holds the 20
        // allowed entries without rehashing.
        return new LinkedHashMap<K, V>(maxEntries*10/7, 0.7f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Called after each put; returning true removes the eldest, least recently
                // accessed entry, so the size never exceeds maxEntries.
                return size() > maxEntries;
            }
        };
    }

    protected abstract Class<?> getDefaultAuthenticationFragment();

    protected abstract Class<?> getDefaultRegistrationFragment();

    /**
     * Used by initialize when the fragment factory gives no activity for this authenticator's
     * type.
     */
    protected Class<?> getDefaultActivity() {
        return CaptureActivity.class;
    }


    /**
     * Leaves context, fragments and activity null, so a subclass using this constructor must call
     * one of the initialize methods before any other method.
     */
    public AbstractAuthenticator() {
    }

    /**
     * Constructor
     *
     * @param context the Authenticator context
     */
    protected AbstractAuthenticator(Context context) {
        // Passes null fragment classes, so enrollFragment and authenticateFragment stay null and
        // only the activity falls back to CaptureActivity.
        initialize(context,null, null, null, null);
    }

    /**
     * Constructor
     * @param context the Authenticator context
     * @param fragmentFactory a capture fragment factory
     */
    protected AbstractAuthenticator(Context context, CaptureFragmentFactory fragmentFactory) {
        // fragmentFactory is dereferenced without a check, so it must be non-null.
        initialize(context, fragmentFactory, null);
    }

    /**
     * Resolves the three UI classes from the factory for this factor and type, falling back to the
     * subclass defaults for any the factory leaves null, then delegates to the five-argument
     * initialize.
     */
    protected void initialize(Context context, CaptureFragmentFactory fragmentFactory, Bundle extensions) {
        Class enrollFragment = fragmentFactory.getRegistrationFragment(getFactor(), getType());
        Class authenticateFragment = fragmentFactory.getAuthenticationFragment(getFactor(), getType());
        Class captureActivity = fragmentFactory.getActivity(getType());
        if (enrollFragment == null) {
            enrollFragment = getDefaultRegistrationFragment();
        }
        if (authenticateFragment == null) {
            authenticateFragment = getDefaultAuthenticationFragment();
        }
        if (captureActivity == null) {
            captureActivity = getDefaultActivity();
        }
        initialize(context, enrollFragment, authenticateFragment, captureActivity, extensions);
    }

    /**
     * Stores the UI classes and then runs re-encryption, so context must be set before
     * performReencrypt uses it to list and open files.
     */
    protected void initialize(Context context, Class enrollFragment, Class authenticateFragment, Class captureActivity, Bundle extensions) {
        this.context = context;
        this.enrollFragment = enrollFragment;
        // Defaults the activity when a caller passes null directly, as the two-argument
        // constructor does.
        this.captureActivity = captureActivity != null ? captureActivity : CaptureActivity.class;
        this.authenticateFragment = authenticateFragment;
        this.performReencrypt();
    }

    protected String getHandlerId() {
        return handlerId;
    }

    protected Context getContext() {
        return context;
    }

    protected Class getEnroll() {
        return enrollFragment;
    }

    protected Class getAuthenticate() {
        return authenticateFragment;
    }

    /**
     * Returns the value of the Key Store order extension.
     * @param extensions the extensions bundle
     * @return the key store order or null if there is none
     */
    protected String getKeyStoreOrderExtension(Bundle extensions) {
        // A null bundle or a missing key both yield null, which updateEnrolmentStorage receives
        // unchanged.
        if (extensions != null) {
            String name = extensions.getString("keyStoreOrder");
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    /**
     * Returns the value of the re-enroll extension.
     * @param extensions the extensions bundle
     * @return the re-enroll value or null if there is no request to re-enrol.
     */
    private String getReenrollExtension(Bundle extensions) {
        if (extensions != null) {
            String name = extensions.getString("reenroll");
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    /**
     * Returns the value of the unlock extension.
     * @param extensions the extensions bundle
     * @return the unlock code
     */
    private String getUnlockExtension(Bundle extensions) {
        if (extensions != null) {
            String name = extensions.getString("unlock");
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    /**
     * Missing keys reach updateLockParams as null strings; the sign timeout is updated only when a
     * bundle is present, since processSignTimeoutExtension is reached only inside this check.
     */
    protected void processCommonExtensions(Bundle extensions) throws Exception {
        if (extensions != null) {
            String maxUnlocks = extensions.getString("lock.max.unlocks");
            String suspendInit = extensions.getString("lock.suspend.init");
            String suspendInc = extensions.getString("lock.suspend.inc");
            StorageUtils.getDefaultStorage(context).updateLockParams(getID(), maxUnlocks, suspendInit, suspendInc);

            processSignTimeoutExtension(extensions);
        }
    }

    protected void processSignTimeoutExtension(Bundle extensions) throws Exception {

        if (extensions != null) {
            // An absent "sign.timeout" is passed to storage as null.
            String signingTimeout = extensions.getString("sign.timeout");
            StorageUtils.getDefaultStorage(context).updateSignTimeout(getID(), signingTimeout);
        }
    }

    /**
     * Must run on a thread that has a Looper, because the Handler binds to the current thread's
     * looper, and callback delivery happens on that thread.
     */
    protected void setCallback(AuthenticatorCallback callback) {
        Handler handler = new Handler(new AuthenticatorMessageHandler(this, callback));
        // Replaces the previous id without removing its handler, which stays in the map until
        // evicted or cleared by notifyDestroy.
        handlerId = new Long(handlerCounter.incrementAndGet()).toString();
        handlers.put(getHandlerId(), handler);
    }

    /**
     * Builds a managed fragment for authentication, unlike startAuthentication, which launches the
     * activity; it throws instead of calling the callback when no key is usable.
     */
    protected CaptureFragment getAuthenticationFragment(Class<?> cls, KeyInfo[] keyInfos, Bundle extensions, AuthenticatorCallback callback) throws Exception {

        List<String> keys = new ArrayList<String>();
        // Keeps only keys actually present in the store named by each KeyInfo's type; with three
        // KeyInfos of which two exist, "extra.keys" holds those two in the original order.
        for (KeyInfo keyInfo : keyInfos) {
            if (getKeyStore(keyInfo.getKeyStoreType()).hasKey(keyInfo.getKey())) {
                keys.add(keyInfo.getKey());
            }
        }

        // Code 2005 passes through the public wrapper unchanged because it is already a
        // FragmentInitializationException.
        if (keys.isEmpty()) {
            throw new FragmentInitializationException(2005, "No keys");
        }

        Bundle args = new Bundle();
        addCommonCaptureFragmentExtras(args, cls, extensions, true);
        args.putStringArray("extra.keys", keys.toArray(new String[0]));

        // cls must be a CaptureFragment subclass with an accessible no-argument constructor, or
        // newInstance or the cast throws.
        CaptureFragment fragment = (CaptureFragment) cls.newInstance();

        fragment.setArguments(args);

        return fragment;

    }

    /**
     * Same key filtering as getAuthenticationFragment, but the result goes to the capture activity
     * through an intent, and the empty case is reported through onFailed rather than thrown.
     */
    protected void startAuthentication(Class<?> cls, KeyInfo[] keyInfos, Bundle extensions, AuthenticatorCallback callback) throws Exception {

        List<String> keys = new ArrayList<String>();
        for (KeyInfo keyInfo : keyInfos) {
            if (getKeyStore(keyInfo.getKeyStoreType()).hasKey(keyInfo.getKey())) {
                keys.add(keyInfo.getKey());
            }
        }

        if (keys.isEmpty()) {
            // No activity is started in this case, so the callback's onFailed call is the only
            // outcome.
            callback.onFailed(this, 2005, "No keys");
        } else {
            Bundle args = new Bundle();
            addCommonCaptureFragmentExtras(args, cls, extensions, false);
            args.putStringArray("extra.keys", keys.toArray(new String[0]));
            // The activity receives the fragment class in "extra.fragment" and hosts it itself.
            Intent intent = createCaptureActivityIntent();
            intent.putExtras(args);
            context.startActivity(intent);
        }
    }

    /**
     * "extra.registration" marks the capture as a registration even when cls is the authentication
     * fragment, which happens when the authenticator is already enrolled.
     */
    protected CaptureFragment getRegistrationFragment(Class<?> cls, String key, Bundle extensions, AuthenticatorCallback callback) throws Exception {
        Bundle args = new Bundle();
        addCommonCaptureFragmentExtras(args, cls, extensions, true);
        args.putString("extra.key", key);
        args.putBoolean("extra.registration", true);

        CaptureFragment fragment = (CaptureFragment) cls.newInstance();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Activity counterpart of getRegistrationFragment; the extras differ only in the missing
     * "extra.managed" flag.
     */
    protected void startRegistration(Class<?> cls, String key, Bundle extensions, AuthenticatorCallback callback) throws Exception {
        Bundle args = new Bundle();
        addCommonCaptureFragmentExtras(args, cls, extensions, false);
        args.putString("extra.key", key);
        args.putBoolean("extra.registration", true);

        Intent intent = createCaptureActivityIntent();
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * The handler id placed here is how the capture UI later finds this request's callback through
     * the static notify methods.
     */
    protected void addCommonCaptureFragmentExtras(Bundle args, Class<?> cls, Bundle extensions, boolean useFragment) {
        args.putSerializable("extra.fragment", cls);
        args.putBundle("extra.extensions", extensions);
        args.putString("extra.id", getID());
        args.putString("extra.handler.id", getHandlerId());
        args.putString("extra.type", getType().toString());
        args.putString("extra.factor", getFactor().toString());
        // Only the fragment path sets "extra.managed"; the activity path leaves the key absent.
        if (useFragment) {
            args.putBoolean("extra.managed", true);
        }
    }

    protected Intent createCaptureActivityIntent() {
        Intent intent = new Intent(context, captureActivity);
        // Needed because the stored context may be an application context, and starting an
        // activity from outside an Activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public Bundle getExtensions() {
        // Reads the bundle persisted under EXTENSIONS; it is cleared at the start of each request,
        // so it reflects only what has been stored since then.
        return StorageUtils.getBundle(getContext(), EXTENSIONS);
    }

    @Override
    public void register(String key, Bundle extensions, AuthenticatorCallback callback) throws Exception {
        // Checks support before setCallback, so an unsupported authenticator throws without
        // registering a handler.
        if (!isSupported()) {
            throw new Exception("Not supported");
        }
        setCallback(callback);
        // Clears extensions from any earlier request so that sign and getAttestationData cannot
        // see stale values such as an old token.
        StorageUtils.removeBundle(getContext(), EXTENSIONS);

        //Process common extensions
        processCommonExtensions(extensions);

        //If locked fail
        if (isLocked()) {
            // Lock failures use code 7 and are reported through the callback without starting any
            // capture UI; the temporary-lock message includes the lock time from storage.
            if (StorageUtils.getDefaultStorage(context).getLockState(getID()) == Lock.TEMPORARY) {
                int locktime = StorageUtils.getDefaultStorage(context).getTempLockTime(getID());
                callback.onFailed(this, 7, context.getString(R.string.authenticator_locked_temp, locktime));
            } else {
                callback.onFailed(this, 7, context.getString(R.string.authenticator_locked));
            }
        } else if (isEnrolled()) {
            // An already enrolled authenticator registers the new key through the authentication
            // capture UI and leaves enrolment storage untouched.
            startRegistration(authenticateFragment, key, extensions, callback);
        } else { //Otherwise carry on

            //Update storage
            StorageUtils.updateEnrolmentStorage(context, getID(), getKeyStoreOrderExtension(extensions));

            //Start enrolment
            startRegistration(enrollFragment, key, extensions, callback);
        }
    }

    /**
     * Same decision sequence as register, but failures are thrown: lock states become code 7, with
     * the lock time for temporary locks, and any other exception, including "Not supported",
     * becomes code 2007 carrying the original message.
     */
    @Override
    public CaptureFragment getRegistrationFragment(String key, Bundle extensions, AuthenticatorCallback callback) throws Exception {
        try {
            if (!isSupported()) {
                throw new Exception("Not supported");
            }
            setCallback(callback);
            StorageUtils.removeBundle(getContext(), EXTENSIONS);

            //Process common extensions
            processCommonExtensions(extensions);

            //If locked fail
            if (isLocked()) {
                if (StorageUtils.getDefaultStorage(context).getLockState(getID()) == Lock.TEMPORARY) {
                    int locktime = StorageUtils.getDefaultStorage(context).getTempLockTime(getID());
                    String message = context.getString(R.string.authenticator_locked_temp, locktime);
                    throw new FragmentInitializationException(7, message, locktime);
                } else {
                    String message = context.getString(R.string.authenticator_locked);
                    throw new FragmentInitializationException(7, message);
                }
            } else if (isEnrolled()) {
                return getRegistrationFragment(authenticateFragment, key, extensions, callback);
            } else { //Otherwise carry on

                //Update storage
                StorageUtils.updateEnrolmentStorage(context, getID(), getKeyStoreOrderExtension(extensions));

                //Start enrolment
                return getRegistrationFragment(enrollFragment, key, extensions, callback);
            }
        } catch (FragmentInitializationException fie) {
            // Rethrown as is so that codes 7 and 2005 are not rewrapped as 2007.
            throw fie;
        } catch (Exception e) {
            String message = e.getMessage();
            throw new FragmentInitializationException(2007, message);
        }
    }

    /**
     * Re-enrol and unlock requests are applied before the lock check, so an unlock code in the
     * same extensions can clear a lock and let this request proceed.
     */
    @Override
    public void authenticate(KeyInfo[] keyInfos, Bundle extensions, AuthenticatorCallback callback) throws Exception {
        if (!isSupported()) {
            throw new Exception("Not supported");
        }
        setCallback(callback);
        StorageUtils.removeBundle(getContext(), EXTENSIONS);

        //Check whether re-enrolment requested
        String requestReenrollFor = getReenrollExtension(extensions);
        // The return value of reenroll is not checked, so a refused re-enrol does not stop the
        // request.
        if (requestReenrollFor != null) {
            reenroll(requestReenrollFor);
        }

        //Check whether unlock requested
        String requestUnlock = getUnlockExtension(extensions);
        // The result is ignored; whether authentication proceeds depends only on the lock state
        // read afterwards.
        if (requestUnlock != null) {
            unlock(requestUnlock);
        }
        //Process common extensions
        processCommonExtensions(extensions);

        //If locked fail
        if (isLocked()) {
            if (StorageUtils.getDefaultStorage(context).getLockState(getID()) == Lock.TEMPORARY) {
                int locktime = StorageUtils.getDefaultStorage(context).getTempLockTime(getID());
                callback.onFailed(this, 7, context.getString(R.string.authenticator_locked_temp, locktime));
            } else {
                callback.onFailed(this, 7, context.getString(R.string.authenticator_locked));
            }
        } else if (isEnrolled()) {
            // Both branches start the same key-filtered authentication and differ only in which
            // fragment class the capture activity hosts.
            startAuthentication(authenticateFragment, keyInfos, extensions, callback);
        } else { //Otherwise carry on
            startAuthentication(enrollFragment, keyInfos, extensions, callback);
        }
    }

    /**
     * Fragment form of authenticate, with the same ordering of re-enrol, unlock, common extensions
     * and lock check, and the same 2007 wrapping of unexpected exceptions as the registration
     * wrapper.
     */
    @Override
    public CaptureFragment getAuthenticationFragment(KeyInfo[] keyInfos, Bundle extensions, AuthenticatorCallback callback) throws Exception {
        try {
            if (!isSupported()) {
                throw new Exception("Not supported");
            }
            setCallback(callback);
            StorageUtils.removeBundle(getContext(), EXTENSIONS);

            //Check whether re-enrolment requested
            String requestReenrollFor = getReenrollExtension(extensions);
            if (requestReenrollFor != null) {
                reenroll(requestReenrollFor);
            }

            //Check whether unlock requested
            String requestUnlock = getUnlockExtension(extensions);
            if (requestUnlock != null) {
                unlock(requestUnlock);
            }
            //Process common extensions
            processCommonExtensions(extensions);

            //If locked fail
            if (isLocked()) {
                if (StorageUtils.getDefaultStorage(context).getLockState(getID()) == Lock.TEMPORARY) {
                    int locktime = StorageUtils.getDefaultStorage(context).getTempLockTime(getID());
                    String message = context.getString(R.string.authenticator_locked_temp, locktime);
                    throw new FragmentInitializationException(7, message, locktime);
                } else {
                    String message = context.getString(R.string.authenticator_locked);
                    throw new FragmentInitializationException(7, message);
                }
            } else if (isEnrolled()) {
                return getAuthenticationFragment(authenticateFragment, keyInfos, extensions, callback);
            } else { //Otherwise carry on
                return getAuthenticationFragment(enrollFragment, keyInfos, extensions, callback);
            }
        } catch (FragmentInitializationException fie) {
            throw fie;
        } catch (Exception e) {
            String message = e.getMessage();
            throw new FragmentInitializationException(2007, message);
        }
    }

    @Override
    public void cancel() {
        // Broadcasts the cancel event through EventHandler rather than touching any handler, so
        // every listener for "CancelAuthUI" receives it regardless of handler id.
        EventHandler.getInstance(context).send("CancelAuthUI", null);
    }

    @Override
    public boolean isLocked() {
        try {
            // Any state other than UNLOCKED, temporary or permanent, counts as locked.
            return StorageUtils.getDefaultStorage(context).getLockState(getID()) != Lock.UNLOCKED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A storage failure is treated as locked, so requests fail rather than proceed.
        return true;
    }
    @Override
    public long getLockedUntil() {
        try {
            // A storage failure yields 0.
            return StorageUtils.getDefaultStorage(context).getLockUntil(getID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Lock getLockState() {
        try {
            // A storage failure reports PERMANENT, matching isLocked returning true in that case.
            return StorageUtils.getDefaultStorage(context).getLockState(getID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Lock.PERMANENT;
    }


    @Override
    public boolean reenroll(String name) throws Exception {
        //Update storage
        return StorageUtils.getDefaultStorage(context).allowEnroll(getID(), name);
    }

    @Override
    public boolean unlock(String code) throws Exception {
        //Update storage
        return StorageUtils.getDefaultStorage(context).unlock(getID(), code);
    }

    /**
     * Below API 23 permissions are granted at install time, so they are reported as held without a
     * runtime check.
     */
    protected boolean hasPermission(String permission) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    protected String createUUID() {
        return UUID.randomUUID().toString();
    }


    protected SecureKeyStore getKeyStore(String keyStoreOrder) throws SecurityFactoryException {

        // A null store type means the "Software" store, which is why the single-argument
        // deregister, getPublicKey, isRegistered and sign pass null.
        String keyStoreOrderOrDefault = keyStoreOrder != null ? keyStoreOrder : "Software";

        Bundle extensions = new Bundle();

        extensions.putString("key.property.algorithm", "EC");
        extensions.putString("keyStoreOrder", keyStoreOrderOrDefault);

        // Asks the factory for exactly the named store with EC keys, so the same type always maps
        // to the same store for lookups and deletions.
        extensions.putBoolean("useSpecifiedKeyStore", true);

        return SecureStorageFactory.getKeyStoreInstance(context, extensions);
    }

    /**
     * Runs on every initialize. When the reencryptor reports re-encryption is required, each
     * app-private file whose name starts with getID() or exactly equals one of
     * getEncryptedFilenames() is read whole, passed through reencrypt and written back under the
     * same name.
     */
    protected void performReencrypt() {
        Reencryptor reencryptor = ReencryptorFactory.getReencryptor(context);
        if (reencryptor.isReencryptRequired()) {
            for (String file : context.fileList()) {
                // getEncryptedFilenames() is called outside the try, so it must return a non-null
                // array or the loop aborts with an exception.
                if (file.startsWith(getID()) || isEncryptedFilename(file)) {
                    try {
                        byte[] encrypted = readFile(file);
                        byte[] decrypted = reencryptor.reencrypt(encrypted);
                        writeFile(file, decrypted);
                    } catch (Exception e) {
                        Log.e("DAON", "Failed to re-encrypt file: " + file, e);
                    }
                }
            }
        }
    }

    /**
     * Decides between the enrolment and authentication fragment classes in every register and
     * authenticate path.
     */
    protected abstract boolean isEnrolled() throws Exception;
    protected abstract String[] getEncryptedFilenames();

    /**
     * Exact, case-sensitive match against the subclass list; prefix matching against getID() is
     * handled separately in performReencrypt.
     */
    private boolean isEncryptedFilename(String filename) {
        boolean result = false;
        String[] names = getEncryptedFilenames();
        for (String name : names) {
            if (filename.equals(name)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private byte[] readFile(String filename) throws Exception {
        byte[] encoded;
        FileInputStream fis = context.openFileInput(filename);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The buffer is sized by available() and filled with a single read call.
        encoded = new byte[fis.available()];
        try {
            fis.read(encoded);
        } finally {
            bos.close();
            fis.close();
        }
        return encoded;
    }

    private void writeFile(String filename, byte[] encoded) throws Exception {
        // MODE_PRIVATE replaces the existing file contents with the re-encrypted bytes.
        FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            fos.write(encoded);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Implementation of the callback mechanism to relay asynchronous requests back to the caller
     **/
    class AuthenticatorMessageHandler implements Handler.Callback {
        Authenticator authenticator;
        AuthenticatorCallback callback;

        public AuthenticatorMessageHandler(Authenticator authenticator, AuthenticatorCallback callback) {
            super();
            this.authenticator = authenticator;
            this.callback = callback;
        }

        /**
         * Message codes match the notify methods: 0 register, 1 authenticate, 2 failure with the
         * code in arg1, 3 failed verification attempt. Returning false for other codes lets the
         * Handler fall through to its own handling.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    callback.onRegisterComplete(authenticator, (String) msg.obj);
                    return true;
                case 2:
                    callback.onFailed(authenticator, msg.arg1, (String) msg.obj);
                    return true;
                case 1:
                    // The obj is the AuthenticationResponse built by notifyAuthenticateComplete;
                    // only its keys reach the callback.
                    AuthenticationResponse response = (AuthenticationResponse)msg.obj;
                    callback.onAuthenticateComplete(authenticator, response.getKeys());
                    return true;
                case 3:
                    callback.onVerificationAttemptFailed(authenticator, (Bundle)msg.obj);
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * An unknown, evicted or destroyed id drops the notification silently. Looking up an id
     * refreshes its place in the map, so it is less likely to be evicted.
     */
    public static void notifyAuthenticateComplete(String handlerId, String[] keys, Bundle outputs, long delay) {

        if (handlerId != null) {

            Handler handler = handlers.get(handlerId);

            if (handler != null) {
                Message msg = handler.obtainMessage(1, new AuthenticationResponse(keys, outputs));
                // A delay of zero or below sends the message at once; otherwise it is posted after
                // that many milliseconds, for example a delay of 500 posts it half a second later.
                if (delay < 1) {
                    msg.sendToTarget();
                } else {
                    handler.sendMessageDelayed(msg, delay);
                }
            }

        }
    }

    /**
     * The output bundle is not placed in the message; only the public key reaches
     * onRegisterComplete.
     */
    public static void notifyRegisterComplete(String handlerId, String publicKey, Bundle output, long delay) {

        if (handlerId != null) {

            Handler handler = handlers.get(handlerId);
            if (handler != null) {
                Message msg = handler.obtainMessage(0, publicKey);
                if (delay < 1) {
                    msg.sendToTarget();
                } else {
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        }
    }

    /**
     * The bundle reaches onVerificationAttemptFailed unchanged as the message obj.
     */
    public static void notifyVerificationAttemptFailed(String handlerId, Bundle public_outputs, long delay) {

        if (handlerId != null) {

            Handler handler = handlers.get(handlerId);
            if (handler != null) {
                Message msg = handler.obtainMessage(3, public_outputs);
                if (delay < 1) {
                    msg.sendToTarget();
                } else {
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        }
    }

    public static void notifyFailed(String handlerId, int code, String info, long delay) {

        if (handlerId != null) {

            Handler handler = handlers.get(handlerId);
            if (handler != null) {
                // The code is put in both arg1 and arg2; the handler reads only arg1.
                Message msg = handler.obtainMessage(2, code, code, info);
                if (delay < 1) {
                    msg.sendToTarget();
                } else {
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        }

    }

    /**
     * Removing the id makes later notifications for it no-ops; messages already queued on the
     * Handler are still delivered.
     */
    public static void notifyDestroy(String handlerId) {
        if (handlerId != null) {
            handlers.remove(handlerId);
        }
    }

    /**
     * Delete a key from the Key Store given a specific Key Store type
     *
     * @param id            the key id
     *
     * @param keyStoreType  the store to delete the key from; null means "Software"
     */
    @Override
    public boolean deregister(String id, String keyStoreType, boolean revoked) throws Exception {
        // Only the key store is touched; the revoked flag and any stored enrolment or lock data
        // are left unchanged.
        return getKeyStore(keyStoreType).removeKey(id);
    }

    /**
     * Delete a key from the Software Key Store
     *
     * @param id the key id
     */
    @Override
    public boolean deregister(String id, boolean revoked) throws Exception {
        return deregister(id, null, revoked);
    }

    /**
     * Retrieves the public key (This does not include the private key), given a specific key id and a specific Key Store type
     *
     * @param id            the key id
     *
     * @param keyStoreType  the store to search for the key; null means "Software"
     * @return the public key
     */
    @Override
    public byte[] getPublicKey(String id, String keyStoreType) throws Exception {
        // Returns the key's standard encoded form, which for the EC keys these stores create
        // matches the X.509 format reported by getPublicKeyFormat.
        return getKeyStore(keyStoreType).getPublicKey(id).getEncoded();
    }

    /**
     * Retrieves the public key (This does not include the private key), given a specific key id and using the Software Key Store
     *
     * @param id the key id
     *
     * @return the public key
     */
    @Override
    public byte[] getPublicKey(String id) throws Exception {
        return getPublicKey(id, null);
    }

    /**
     * Check whether the key is available, given a specific key id and a specific Key Store type
     *
     * @param id            the key id
     *
     * @param keyStoreType  the store to search for the key; null means "Software"
     * @return true if registered
     */
    @Override
    public boolean isRegistered(String id, String keyStoreType) {
        // Errors while opening the store or looking up the key are logged and reported as not
        // registered.
        boolean retVal = false;
        try {
            SecureKeyStore keyStore  = getKeyStore(keyStoreType);
            retVal = keyStore.hasKey(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Check whether the key is available, given a specific key id and using the Software Key Store
     *
     * @param id the key id
     *
     * @return true if registered
     */
    @Override
    public boolean isRegistered(String id) {
        return isRegistered(id, null);
    }

    /**
     * Signs the data using the specified key
     *
     * @param id the identifier used to specify the public-private key pair
     *
     * @param keyStoreType  the store to search for the key; null means "Software"
     *
     * @param data the data to sign
     *
     * @return the signature, or null when no token extension is present
     */
    @Override
    public byte[] sign(String id, String keyStoreType, byte[] data) throws Exception {
        byte[] ret = null;

        // Signing needs a token extension that is not older than the sign timeout
        String token = getExtensions().getString("token");

        // Without a token, no signing happens and null is returned rather than an exception.
        if ( token != null ){
            long incomingToken = Long.valueOf(token);

            // The token is read as milliseconds since the epoch; with a token 90,000 ms old and a
            // stored timeout of 60,000 the difference exceeds the limit and SignatureException is
            // thrown, while a difference equal to the timeout still signs.
            if ((System.currentTimeMillis() - incomingToken) > StorageUtils.getDefaultStorage(context).getSignTimeout(getID()) ) {
                throw  new SignatureException(getContext().getString(R.string.signature_time_out));
            } else {
               ret = getKeyStore(keyStoreType).sign(id, data);
            }
        }

        return ret;

    }

    /**
     * Signs the data using the specified key and the Software Key Store
     *
     * @param id the identifier used to specify the public-private key pair
     *
     * @param data the data to sign
     *
     * @return the signature, or null when no token extension is present
     */
    @Override
    public byte[] sign(String id, byte[] data) throws Exception {
        return sign(id, null, data);
    }

    @Override
    public Factor getFactor() {
        // The fragment-factory initialize queries this, so authenticators relying on this default
        // resolve fragments for UNSUPPORTED.
        return Factor.UNSUPPORTED;
    }

    @Override
    public Protection getKeyProtection() {
        // Checked in strict order, so a device supporting both external crypto and hardware OS
        // keys reports TEE.
        CryptoSdk instance = CryptoSdk.getInstance();
        if (instance.isExtCryptoSupported()) {
            return Protection.TEE;
        } else if (instance.isHardwareOsKeysSupported()) {
            return Protection.HARDWARE;
        } else {
            return Protection.SOFTWARE;
        }
    }

    @Override
    public Bitmap getIcon() {
        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.identityx);
    }

    @Override
    public Type getType() {
        return Type.STANDARD;
    }

    @Override
    public String getAlgorithm() {
        return "SHA256withECDSA";
    }

    @Override
    public String getAttestationType() {
        return "SurrogateBasic";
    }

    @Override
    public String getAttestationData() {
        String attestation = getExtensions().getString("key.attestation");
        // Returns the stored attestation unless it is missing or exactly the literal "p", in which
        // case null is returned.
        return (attestation != null && !attestation.equals("p") ? attestation : null);
    }

    @Override
    public String getPublicKeyType() {
        return "EC";
    }

    @Override
    public String getPublicKeyFormat() {
        return "X.509";
    }
}
