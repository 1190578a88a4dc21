/*
 * Runs fingerprint registration for an authenticator key alias. start or onResume calls
 * authenticate, which chooses factor flags from the stored key state and the extensions. It then
 * either registers silently or starts an IXAFingerprintFactor whose callbacks report success,
 * failure or retry attempts. isAuthenticated, isActive and isAuthenticationComplete gate repeated
 * starts across lifecycle and visibility changes. needsKeyCleanup makes onAuthenticationError and
 * onStop remove the alias key when registration does not finish.
 */
package com.qualevik.sdk.authenticator.capture;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.AuthenticatorSdk;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.R;
import com.qualevik.sdk.authenticator.authenticator.AbstractAuthenticator;
import com.qualevik.sdk.authenticator.authenticator.FingerprintAuthenticator;
import com.qualevik.sdk.crypto.SecureKeyStore;
import com.qualevik.sdk.crypto.SecureStorageFactory;
import com.qualevik.sdk.crypto.exception.SecurityFactoryException;
import com.qualevik.sdk.device.IXAAuthenticationHandler;
import com.qualevik.sdk.device.IXAFactor;
import com.qualevik.sdk.device.IXAFingerprintCaptureFragment;
import com.qualevik.sdk.device.IXAFingerprintFactor;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;

/**
 * A DAON CaptureFragment that displays the device specific fingerprint sensor
 * UI, captures a fingerprint, creates a digital signature from a challenge, and
 * returns the result.
 * 
 * The challenge used is the bytes of the text "challenge".
 * 
 * Additional information written into the info extensions outputParams within
 * the results.
 * 
 * <b>Keys:</b>
 * <ul>
 * <li><b>info.attempts</b> - (int) the number of failed attempts made to
 * authenticate.</li>
 * </ul>
 * 
 * This fragment supports the following input extensions:
 * 
 * <ul>
 * <li>platformApiOnly (<b>boolean - optional</b>) - if enabled, this fragment will use the platform APIs for fingerprint authentication only.</li>
 * </ul>
 */
public class RegisterFingerprintFragment extends CaptureFragment {
	
	/**
	 * Set in authenticate when getKey() is non-null but the store has no fingerprint auth key.
	 * While true, a failed or stopped attempt removes the alias key.
	 */
	private boolean needsKeyCleanup;

	/**
	 * Identifier passed to the capture fragment factory to look up a custom fingerprint UI class.
	 */
	public static final String CUSTOM_FINGER_CAPTURE_FRAGMENT_ID = "custom.finger.capture.fragment";

	private boolean enableBackupAuthenticator;
	private CaptureFragment.Delay fragmentFinishDelay = CaptureFragment.Delay.DEFAULT;
	protected int attempt;
	protected boolean isAuthenticationComplete;
	protected boolean isAuthenticated;
	/**
	 * A null value means the key store has not been queried yet. isFingerprintAuthKeyPresent fills
	 * it on first use and never re-queries.
	 */
	private Boolean keyPresentCache;
	private boolean isActive;
	private boolean authenticationStarted;
	protected IXAFingerprintFactor fp;

	{
		isAuthenticated = false;
		isAuthenticationComplete = false;
		isActive = false;
		// Starts true, so the first onPause after a start does not clear isAuthenticated.
		authenticationStarted = true;
	}

	/**
	 * Every failure path ends in captureFailed. Success ends either in
	 * completeCaptureAndRegisterKeys (silent registration) or in the factor callback.
	 */
	protected void authenticate() {

		// A device with no enrolled finger fails with 1001 before any key store access.
		if (!IXAFingerprintFactor.hasRegisteredFinger(getContext())) {
			captureFailed(1001, getString(R.string.error_no_prints), 0L);
			return;
		}

		// An UnrecoverableKeyException leaves needsKeyCleanup unchanged and processing continues.
		// Any other exception fails the capture with code 2.
		try {
			needsKeyCleanup = getKey() != null && !isFingerprintAuthKeyPresent();
    	} catch (UnrecoverableKeyException e) {
			Log.w("DAON", "Canary key corrupted. Continue processing.");
			// Decide to continue if the canary key is invalidated
		} catch (Exception e) {
			captureFailed(2, "", 0L);

            return;
        }
        
       	String key = getKey();

		try {
			int flags;
			// The base flags are 26 without an existing key and 24 with one, and the extensions OR
			// in more bits. For example, with a key, platformApiOnly true and other defaults, the
			// value is 24|0x20|0x40 = 120.
			if (key == null) {
				flags = 26;
			} else {
				flags = 24;
			}
			
			if (getBooleanExtension("platformApiOnly", false)) {
				flags |= 0x20;
			}
			
			// enrollment.invalidate defaults to true, so 0x40 is set unless the extension is
			// explicitly false.
			if (getBooleanExtension("enrollment.invalidate", true)) {
				flags |= 0x40;
			}
			
			if (enableBackupAuthenticator) {
				flags |= 0x80;
			}
			
			// Silent registration builds an IXAFactor with no UI and completes at once. On an
			// unrecoverable key it regenerates the alias and retries once. A second failure falls
			// to the outer catch blocks.
			if (isSilentRegistration()) {
				flags |= 4;
				try {
					new IXAFactor(getActivity(), FingerprintAuthenticator.getAuthKeyAlias(getContext()), null, flags, null);
				} catch (UnrecoverableKeyException e) {
					FingerprintAuthenticator.generateAuthKeyAlias(getContext());
					new IXAFactor(getActivity(), FingerprintAuthenticator.getAuthKeyAlias(getContext()), null, flags, null);
				}
				
				completeCaptureAndRegisterKeys(0);

			} else {			
				try {
					// Same regenerate-and-retry as the silent path. However, when no key exists,
					// an invalidated key is reported to the user as 1002 instead.
					fp = new IXAFingerprintFactor(getActivity(), FingerprintAuthenticator.getAuthKeyAlias(getContext()), null, flags, null);
				} catch (UnrecoverableKeyException e) {
					//Key has been invalidated
					if (getKey() == null) {
						//Need to inform the user of invalidation
						captureFailed(1002, getString(R.string.error_device_lock_disabled), 0L);
						return;

					} else {
						//New replacement key needs to be registered
						FingerprintAuthenticator.generateAuthKeyAlias(getContext());
						fp = new IXAFingerprintFactor(getActivity(), FingerprintAuthenticator.getAuthKeyAlias(getContext()), null, flags, null);
					}
				}

				// Installs any custom capture UI before authenticate starts. Its exceptions reach
				// the outer catch and produce code 2.
				setCustomCaptureFragment(fp);

				if (isManaged()) {
					fp.setFragmentContainerId(R.id.fragment);
				} 

				// A fixed challenge encoded with the platform default charset.
				byte[] challenge = "challenge".getBytes();
				fp.setChallenge(challenge);
				fp.authenticate(new IXAAuthenticationHandler() {

					@Override
					public void onAuthenticationComplete(byte[] signedChallenge) {
						// Set before completion, so onStop no longer removes the key for this
						// attempt.
						isAuthenticationComplete = true;
						onAuthenticationResult(new FingerAuthenticationResult(0));
						completeCaptureAndRegisterKeys(0, 0, getFragmentFinishDelay());
					}
					
					@Override
					public void onAuthenticationFailed(int errorCode) {
						// onAuthenticationResult may remove the key through onAuthenticationError
						// before the failure is reported with its code and message.
						onAuthenticationResult(new FingerAuthenticationResult(errorCode));
						notifyVerificationAttemptFailed(true, errorCode);
						captureFailed(errorCode, getStatusMessage(errorCode), getFragmentFinishDelay());

					}	

					@Override
					public void onAuthenticationAttempt(int num) {
						// Records the factor's attempt count and reports a non-final failure. This
						// path increments globalAuthAttempts.
						attempt = num;
						notifyVerificationAttemptFailed();
					}	
				});
			}

		} catch (IllegalStateException i) {
			captureFailed(1002, getString(R.string.error_device_lock_disabled), 0L);
		} catch (InvalidAlgorithmParameterException ia) {
			captureFailed(1002, getString(R.string.error_device_lock_disabled), 0L);
		} catch (Exception e) {
			Log.e("DAON", "Finger authenticate exception: " + e.getMessage(), e);
			captureFailed(2, "", 0L);
			return;
		}
	}

	/**
	 * A new EC key store instance is obtained on every call. Its exceptions propagate to the
	 * caller.
	 */
	protected SecureKeyStore getAuthKeyStore() throws SecurityFactoryException {
		Bundle properties = new Bundle();
		properties.putString("key.property.algorithm", "EC");
		return SecureStorageFactory.getKeyStoreInstance(getContext(), properties);
	}
	
	public CaptureFragment.Delay getFragmentFinishDelay() {
		return fragmentFinishDelay;
	}

	protected String getStatusMessage(int code) {

		String msg = null;

		// getString needs an attached fragment, so a detached fragment returns null instead of a
		// message.
		if (getActivity() == null || !isAdded()) {
			return null;
		}
		
		// Handles framework fingerprint errors and SDK codes 1001 to 1010. Code 1010 deliberately
		// yields an empty message. -1 and any unknown code get the default error.
		switch (code) {

		case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
			msg = getString(R.string.error_hw_unavailable);
			break;
		case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
			msg = getString(R.string.error_timeout);
			break;
		case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
			msg = getString(R.string.error_cancel);
			break;
		case 1002:
			msg = getString(R.string.error_device_lock_disabled);
			break;
		case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
			msg = getString(R.string.error_lockout);
			break;
		case 1001:
			msg = getString(R.string.error_no_prints);
			break;
		case 1003:
			msg = getString(R.string.error_no_private_key);
			break;
		case 1004:
			msg = getString(R.string.error_no_challenge);
			break;
		case 1005:
			msg = getString(R.string.error_no_keys);
			break;
		case 1006:
			msg = getString(R.string.error_sign);
			break;
		case 1007:
			msg = getString(R.string.error_keys_invalidated);
			break;
		case 1008:
			msg = getString(R.string.error_user_not_authenticated);
			break;
		case 1009:
			msg = getString(R.string.error_permission_denied);
			break;
		case 1010:
			msg = "";
			break;
		case -1:
		default:
			msg = getString(R.string.error_default);
			break;
		}

		return msg;
	}

	public boolean isEnableBackupAuthenticator() {
		return enableBackupAuthenticator;
	}
	
	protected boolean isFingerprintAuthKeyPresent() throws Exception {
		if (keyPresentCache == null) {
			// Exceptions from the key store propagate; authenticate treats them as code 2
			// failures.
			keyPresentCache = getAuthKeyStore().hasKey(FingerprintAuthenticator.getAuthKeyAlias(getContext()));
		}

		return keyPresentCache;
	}
	
	public boolean isSilentRegistration() {
		// Either flag name enables silent mode, but only when a key already exists.
		return (getBooleanExtension("silent.registration", false)
				|| getBooleanExtension("silent", false)) && getKey() != null;
	}

	protected void notifyVerificationAttemptFailed() {
		notifyVerificationAttemptFailed(false, 0);
	}

	/*
	 * Performs cleanup of the key if the authentication fails or is aborted.
	 */
	protected void onAuthenticationError() {
		if (needsKeyCleanup) {
			try {
				getAuthKeyStore().removeKey(FingerprintAuthenticator.getAuthKeyAlias(getContext()));

			} catch (KeyStoreException e) {
				// This can happen if the key has been invalidated by the OS.
				Log.w("DAON", "Failed to remove " + FingerprintAuthenticator.getAuthKeyAlias(getContext())
						+ " probably because it has been invalidated by the OS");
			} catch (Exception e) {
				Log.e("DAON", "Failed to remove " + FingerprintAuthenticator.getAuthKeyAlias(getContext()) + ".", e);
			}
		}
	}

	protected void onAuthenticationResult(FingerAuthenticationResult res) {

		// Status 0 is success. Any other status triggers key cleanup and shows the mapped message.
		if (res.getStatus() == 0) {
			showMessage(R.string.fingerprint_enroll_complete, false);
		} else {
			onAuthenticationError();
			showMessage(getStatusMessage(res.getStatus()), false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.daon_fingerprint, container, false);
	}

	@Override
	public void onPause (){
		super.onPause();
		// While authenticating, authenticationStarted always ends false. If it was already false
		// at this pause, isAuthenticated is cleared so the next onResume can authenticate again.
		if (isAuthenticated) {
			if (!authenticationStarted) {
				isAuthenticated = false;
				authenticationStarted = true;
			}
			
			authenticationStarted = false;
		}	
	}

	@Override
	public void onResume() {
		super.onResume();
		// Authenticates only when not complete, not already authenticating, managed, with an
		// active UI, and visible according to onVisible.
		if (!isAuthenticationComplete) {
			if (!isAuthenticated) {
				if (isManaged() && isFragmentUIActive() && isActive) {
					authenticate();
					authenticationStarted = true;			
					isAuthenticated = true;
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Mirrors onAuthenticationError, but is skipped once authentication has completed.
		if (needsKeyCleanup && !isAuthenticationComplete) {
			try {
				getAuthKeyStore().removeKey(FingerprintAuthenticator.getAuthKeyAlias(getContext()));
			} catch (KeyStoreException e) {
				// This can happen if the key has been invalidated by the OS.
				Log.w("DAON", "Failed to remove " + FingerprintAuthenticator.getAuthKeyAlias(getContext())
						+ " probably because it has been invalidated by the OS");
			} catch (Exception e) {
				Log.e("DAON", "Failed to remove " + FingerprintAuthenticator.getAuthKeyAlias(getContext()) + ".", e);
			}
		}
	}

	@Override
	protected void onVisible(boolean visible) {
		// Hiding cancels the running factor and clears isAuthenticated, so becoming visible and
		// resuming starts a new attempt.
		if (!visible) {	
			if (fp != null) {
				Log.d("DAON", "Cancel fingerprint");
				fp.cancel(true);
			}
			isActive = false;
			isAuthenticated = false;
		}else{
			 isActive = true;
		}
	}

	protected void setCustomCaptureFragment(IXAFingerprintFactor fp) throws Exception {

		CaptureFragmentFactory factory = AuthenticatorSdk.getInstance().getCaptureFragmentFactory();
		if (factory != null) {
			Class<?> captureFragmentClass = factory.getExtraAuthenticationFragment(Authenticator.Factor.FINGERPRINT, Authenticator.Type.STANDARD, CUSTOM_FINGER_CAPTURE_FRAGMENT_ID);
			if (captureFragmentClass != null) {
				// The configured class needs a public no-arg constructor and must implement
				// IXAFingerprintCaptureFragment. Otherwise the reflective call or the cast throws
				// to authenticate.
				fp.setCaptureFragment((IXAFingerprintCaptureFragment)captureFragmentClass.newInstance());
			}
		}
	}
	
	public void setEnableBackupAuthenticator(boolean enableBackupAuthenticator) {
		this.enableBackupAuthenticator = enableBackupAuthenticator;
	}

	/**
	 * Set a delay for the time after the result is returned and the time the fragment is completed.
	 * @param delay the delay value.
	 */
	public void setFragmentFinishDelay(CaptureFragment.Delay delay) {
		fragmentFinishDelay = delay;
	}

	@Override
	protected void start() {
		// Clears completion on every start, but authenticates only if no attempt is already
		// running.
		isAuthenticationComplete = false;
		if (!isAuthenticated) {
			isAuthenticated = true;
			authenticationStarted = true;
			authenticate();
		}
	}

	protected void notifyVerificationAttemptFailed(boolean authenticationFailedEvent, final int errorCode) {
		// Final failures carry errorCode and do not count globally. Intermediate attempts
		// increment the global counter and omit errorCode.
		if (!authenticationFailedEvent) {
			globalAuthAttempts++;
		}
		// Automatically add the attempt count
		getInfoExtensions().putInt("info.attempts", attempt);

		// Determine which keys to pass
		Bundle data = new Bundle();
		if (authenticationFailedEvent) {
			data.putInt("errorCode", errorCode);
		}
		data.putInt("attempt", attempt);
		data.putInt("globalAttempt", globalAuthAttempts);

		// Notify attempt failure
		AbstractAuthenticator.notifyVerificationAttemptFailed(getHandlerID(), data, 0L);
	}
}
