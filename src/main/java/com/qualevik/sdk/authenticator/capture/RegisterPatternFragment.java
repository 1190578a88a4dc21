/*
 * Registers a touch pattern. onCreateView builds a PatternCollect from the extension parameters,
 * and start begins ENROLL capture with this fragment as the result receiver and passcode manager.
 * PatternCollect reports progress statuses to onPatternCollectResult and hands the accepted
 * pattern to store. store saves a salted scrypt hash in enrolment storage and completes or fails
 * the registration.
 */
package com.qualevik.sdk.authenticator.capture;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualevik.sdk.authenticator.R;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.pattern.IPasscodeManager;
import com.qualevik.sdk.authenticator.pattern.PatternCollect;
import com.qualevik.sdk.authenticator.pattern.PatternParameters;
import com.lambdaworks.crypto.SCrypt;

import java.security.SecureRandom;

/**
 * A DAON CaptureFragment that displays the pattern capture UI, collects a touch
 * pattern and stores a salted SCrypt hash of it for registration.
 * 
 * This class outputs no additional information into the info extensions output
 * parameters within the results.
 */
public class RegisterPatternFragment extends CaptureFragment implements IPasscodeManager, PatternCollect.PatternCollectResultReceiver {

	private PatternParameters patternParameters;
	private PatternCollect patternCollect;
	private Delay fragmentFinishDelay = Delay.DEFAULT;
	
	public RegisterPatternFragment() {
		super();

	}

	/**
	 * Uses a 64-byte random salt and scrypt with N=64, r=4, p=1 and a 32-byte output. The 96-byte
	 * stored value holds the salt in bytes 0-63 and the hash in bytes 64-95, Base64-encoded under
	 * "daon.pattern2".
	 */
	private void storePatternHash(String pattern) throws Exception {
		byte[] salt = new byte[64];
		new SecureRandom().nextBytes(salt);
		// The pattern is converted to bytes with the platform default charset, so verification
		// must encode it the same way.
		byte[] hash = SCrypt.scrypt(pattern.getBytes(), salt, 64, 4, 1, 32);

		// Stored value is the salt followed by the hash
		byte[] saltAndHash = new byte[2 * 48];
		System.arraycopy(salt, 0, saltAndHash, 0, salt.length);
		System.arraycopy(hash, 0, saltAndHash, salt.length, hash.length);
		StorageUtils.getEnrolmentStorage(getContext(), getAuthenticatorID())
				.write("daon.pattern2", Base64.encodeToString(saltAndHash, Base64.DEFAULT));

	}	

	/**
	 * Relies on patternCollect already existing; onCreateView creates it before calling this.
	 */
	protected ViewGroup createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.daon_register_pattern, container, false);
		ViewGroup patternCollectLayout = view.findViewById(R.id.layout);

		if (patternCollectLayout!=null) {
			patternCollectLayout.addView(patternCollect);
		}

		return view;

	}

	public Delay getFragmentFinishDelay() {
		return fragmentFinishDelay;
	}

	protected PatternParameters getParameters() {
		return patternParameters;
	}

	protected PatternCollect getPatternCollect() {
		return patternCollect;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The collector and its parameters must exist before createView adds the collector to the
		// layout.
		patternCollect = new PatternCollect(getContext(), null);
		Bundle bundle = getExtensions();

		PatternParameters params = new PatternParameters(bundle);
		patternParameters = params;

		ViewGroup view = createView(inflater, container, savedInstanceState);

		patternCollect.setParameters(patternParameters);
		patternCollect.setEnabled(true);
		return view;
	}

	@Override
	public void onPatternCollectResult(PatternCollect.PatternCollectResult result) {

		// Only ENROLL-mode results are handled. ENROLLED only shows the completion message, while
		// the other statuses show feedback and wait for more input.
		if (result.getMode() == PatternCollect.Mode.ENROLL) {
			switch (result.getStatus()) {
			case ENROLLED: {
				showMessage(R.string.pattern_enroll_complete, false);
				break;
			}
			case FIRST_ENROLLMENT_COMPLETE: {
				showMessage(R.string.pattern_reentry, false);
				return;
			}
			case INVALID_CONFIRMATION_ENROLLMENT: {
				showMessage(R.string.pattern_reenetry_invalid, false);
				return;
			}
			case CANCELLED: {
				showMessage(R.string.pattern_enroll_user_cancelled, false);
				return;
			}
			case INVALID_ENROLMENT_MIN_SIZE: {
				Resources r = getResources();
				String less_than_min = r.getString(R.string.pattern_enroll_less_than_min);
				// The configured minimum point count fills the placeholder in the localized
				// message.
				String replacement = new Integer(patternParameters.getMinNumberOfTouchPoints()).toString();
				showMessage(String.format(less_than_min, replacement), false);
				return;
			}
			case INVALID_ENROLMENT_MAX_SIZE: {
				Resources r = getResources();
				String more_than_max = r.getString(R.string.pattern_enroll_more_than_max);
				String replacement = new Integer(patternParameters.getMaxNumberOfTouchPoints()).toString();
				showMessage(String.format(more_than_max, replacement), false);
				return;
			}
			case INVALID_ENROLMENT_WEAK_PATTERN: {
				showMessage(R.string.pattern_enroll_weak_pattern, false);
				return;
			}
			case ERROR: {
				showMessage(R.string.pattern_enroll_failed, false);
				return;
			}
			}
		}
	}

	/**
	 * Set a delay for the time after the result is returned and the time the fragment is completed.
	 * @param delay the delay value.
	 */
	public void setFragmentFinishDelay(Delay delay) {
		fragmentFinishDelay = delay;
	}

	@Override
	public void start() {
		// Requires onCreateView to have run so that patternCollect and patternParameters are set.
		patternCollect.startCapture(PatternCollect.Mode.ENROLL, getReceiver(), patternParameters, this);	
	}

	@Override
	public void store(String pattern) {
		// A hashing or storage failure shows the failure message and fails the capture with code
		// 2002 and the exception text.
		try {
			storePatternHash(pattern);			
			completeRegistration(R.string.pattern_enroll_complete, R.string.pattern_enroll_failed, getFragmentFinishDelay());
			
		} catch (Exception e) {
			showMessage(R.string.pattern_enroll_failed, false);
			captureFailed(2002, e.getMessage(), getFragmentFinishDelay());
		}

	}

	@Override
	public boolean validate(String pattern) {
		// Registration never checks a pattern against a stored one, so this always throws.
		throw new RuntimeException("The pattern cannot be validated in the case of registration");
	}

	public PatternCollect.PatternCollectResultReceiver getReceiver() {
		return this;
	}
}
