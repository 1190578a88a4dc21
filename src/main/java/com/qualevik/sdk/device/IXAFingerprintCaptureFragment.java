/*
 * Shows the fingerprint capture UI as a dialog or as an embedded view, drives an Authenticator,
 * and reports each outcome through the static notify methods of IXAFingerprintFactor. onCreate
 * reads the options from the arguments, builds the authenticator and registers this fragment as
 * its listener. onStart then starts authentication, and when DeviceInfo.isAPIVersionM() holds it
 * first asks for the fingerprint permission and carries on in onRequestPermissionsResult. Listener
 * callbacks post icon and text changes to a main-looper handler, then dismiss with a result code,
 * where 0 means success. Pausing or cancelling stops the authenticator and clears
 * isAuthenticating.
 */
package com.qualevik.sdk.device;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevik.sdk.device.authenticator.AuthenticationListener;
import com.qualevik.sdk.device.authenticator.Authenticator;
import com.qualevik.sdk.device.authenticator.AuthenticatorFactory;
import com.qualevik.sdk.device.util.DeviceInfo;

import java.security.Signature;

public class IXAFingerprintCaptureFragment extends DialogFragment implements AuthenticationListener {

	/**
	 * Bundle key for the integer option flags. They are passed to AuthenticatorFactory.create, and
	 * bit 0x80 shows the password button.
	 */
	public static final String ARGUMENT_OPTIONS = "ixa.options";
	/**
	 * Bundle key for a boolean that picks the dialog layout and makes onPause also dismiss the
	 * fragment.
	 */
	public static final String ARGUMENT_DIALOG_FRAGMENT = "ixa.dialog.fragment";

	private Authenticator authenticator = null;
	/**
	 * Built on the main looper, so view updates and delayed dismissals posted from listener
	 * callbacks run on the main thread.
	 */
	private Handler handler;
	private ImageView iconView;
	private TextView infoText;
	/**
	 * Read only in onAuthenticatorCreated, so setMaxAttempts takes effect only if it is called
	 * before onCreate.
	 */
	private int maxAttempts = 0;
	/**
	 * Set once authenticate2 has been called and cleared by stopAuthentication. The factor checks
	 * it to ignore a second authenticate call.
	 */
	private boolean isAuthenticating = false;
	private boolean isDialogFragment = false;
	/**
	 * Handed to authenticate2 in startCapture. It must be set before onStart to be used.
	 */
	private Signature sv = null;

	public IXAFingerprintCaptureFragment() {
		this.handler = new Handler(Looper.getMainLooper());
	}

	public boolean isAuthenticating() {
		return isAuthenticating;
	}

	/**
	 * Stops the authenticator. The dismiss() here only removes the fragment and sends no
	 * completion code to the factor.
	 */
	public void cancel(boolean dismiss) {
		stopAuthentication();
		if (dismiss) {
			dismiss();
		}
	}

	public void setSignature(Signature signature)
	{
		sv = signature;
	}

	/**
	 * Reports the code before removing the fragment. In container mode, where getShowsDialog() is
	 * false, the fragment stays in place after reporting.
	 */
	protected void dismiss(int code) {
		IXAFingerprintFactor.notifyAuthenticateComplete(code);
		if (getShowsDialog()) {
			dismiss();
		}
	}

	@Override
	public void onAuthenticationError(int errorCode, CharSequence errString) {
		setIcon(R.drawable.ic_fingerprint_error);
		setInformation(errString);
		// Without an activity no dismissal happens and no code is reported.
		if (getActivity() == null) {
			return;
		}
		// A cancellation dismisses at once, as does any error when no info view exists. Other
		// errors stay on screen for 1.6 seconds before dismissing.
		if (infoText != null && errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
			dismissDelayed(errorCode, 1600);
		} else {
			dismiss(errorCode);
		}
	}

	@Override
	public void onAuthenticationFailed(int attempt) {
		// The error icon and failure text revert after one second. The attempt count goes to the
		// factor and capture goes on.
		setIconTemporarily(R.drawable.ic_fingerprint_error, 1000);
		setInformationTemporarily(R.string.fingerprint_failed, 1000);
		IXAFingerprintFactor.notifyAuthenticateAttempt(attempt);
	}

	@Override
	public void onAuthenticationInfo(int errorCode, CharSequence errString) {
		// A null message falls back to the int overload, which treats errorCode as a string
		// resource id.
		if (errString != null)
			setInformation(errString);
		else
			setInformation(errorCode);
	}

	@Override
	public void onAuthenticationSucceeded() {
		setIcon(R.drawable.ic_fingerprint_success);
		setInformation(R.string.fingerprint_recognized);
		// When this fragment draws its own UI, the success state stays visible for 1.3 seconds. An
		// authenticator with its own dialog dismisses at once.
		if (infoText != null && !authenticator.usesDialog()) {
			dismissDelayed(0, 1300);
		} else {
			dismiss(0);
		}
	}

	protected void onAuthenticatorCreated(Authenticator authenticator) {
		// A null authenticator reports code 1 immediately.
		if (authenticator == null) {
			dismiss(1);
			return;
		}
		// The frameless transparent style replaces the one set earlier in onCreate, so the
		// authenticator's own dialog is the only visible UI.
		if (authenticator.usesDialog()) {
			setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Transparent);
		}
		authenticator.setLockoutThreshold(maxAttempts);
		authenticator.setListener(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		stopAuthentication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is not retained across configuration changes, so it and its authenticator
		// are rebuilt.
		setRetainInstance(false);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog);
		// Back press and outside touches do not cancel. Capture ends only through the buttons or
		// the listener callbacks.
		setCancelable(false);

		int options = 0;
		if (getArguments() != null) {
			isDialogFragment = getArguments().getBoolean(ARGUMENT_DIALOG_FRAGMENT);
			options = getArguments().getInt(ARGUMENT_OPTIONS);
		}
		onCreateAuthenticator(options);
	}

	protected void onCreateAuthenticator(int options) {
		authenticator = AuthenticatorFactory.create(getActivity(), options);
		onAuthenticatorCreated(authenticator);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Returns no view when the authenticator is null or uses its own dialog. infoText and
		// iconView then stay null, and every text and icon update is skipped.
		if (authenticator != null && !authenticator.usesDialog()) {
			if (getDialog() != null) {
				getDialog().setTitle(getString(R.string.fingerprint_title));
			}
			View rootView = inflater.inflate(
					isDialogFragment ? R.layout.daon_fingerprint_dialog_container : R.layout.daon_fingerprint_container, container,
					false);
			infoText = rootView.findViewById(R.id.fingerprint_info);
			iconView = rootView.findViewById(R.id.fingerprint_icon);

			Button cancelButton = rootView.findViewById(R.id.cancel_button);
			if (cancelButton != null) {
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stops the authenticator without dismissing and without reporting a code
						// from here.
						stopAuthentication();
					}
				});
			}

			Button passwordButton = rootView.findViewById(R.id.password_button);
			if (passwordButton != null) {
				passwordButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reports code 1010 and removes the dialog.
						dismiss(1010);
					}
				});
                if (getArguments() != null) {
                    // Bit 0x80 decides visibility. For example, options 0x84 shows the button and
                    // 0x04 hides it. With no arguments the layout's own visibility is kept.
                    if ((getArguments().getInt(ARGUMENT_OPTIONS) & 0x80) != 0) {
                        passwordButton.setVisibility(View.VISIBLE);
                    } else {
                        passwordButton.setVisibility(View.GONE);
                    }
                }
			}

			return rootView;
		}
		return null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A pause during capture stops it, and it dismisses only when isDialogFragment is true.
		if (isAuthenticating) {
			cancel(isDialogFragment);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 522 is the request code used in startAuthentication.
		if (requestCode == 522) {
			if (allPermissionsGranted(grantResults)) {
				// The checks run in order: lock screen enabled (else 1002), then a finger enrolled
				// (else 1001), then capture. A denied permission gives 1009.
				if (!IXAFactor.isLockScreenEnabled(getActivity())) {
					dismiss(1002);
					return;
				}

				if (authenticator != null && !authenticator.hasEnrolled()) {
					dismiss(1001);
					return;
				}
				startCapture();
			} else {
				dismiss(1009);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		}
	}

	/**
	 * Yes removes the fragment without reporting anything, and No reports 1001.
	 */
	protected void onShowRegisterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.fingerprint_not_registered);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (getShowsDialog()) {
					dismiss();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss(1001);
			}
		});
		builder.create().show();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so after a pause has cancelled capture, returning to the screen
		// begins it again.
		startAuthentication();
	}

	protected void setIcon(int resId) {
		if (iconView != null) {
			postIcon(resId);
		}
	}

	protected void setInformation(final CharSequence text) {
		if (infoText != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					infoText.setText(text);
				}
			});
		}
	}

	public void setMaxAttempts(int maxAttempts) {
		this.maxAttempts = maxAttempts;
	}

	/**
	 * Yes dismisses this fragment and calls startAuthentication again, and No reports 1001.
	 */
	protected void showNoServiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.fingerprint_no_service);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (getShowsDialog()) {
					dismiss();
				}
				dialog.dismiss();
				startAuthentication();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss(1001);
			}
		});
		builder.create().show();
	}

	private boolean allPermissionsGranted(int[] grantResults) {
		// An empty result array counts as denied.
		if (grantResults.length < 1) {
			return false;
		}

		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED)
				return false;
		}

		return true;
	}

	/**
	 * The result code is captured when the delay is posted and reported when it fires.
	 */
	private void dismissDelayed(final int result, long millis) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismiss(result);
			}
		}, millis);
	}

	private void postIcon(final int resId) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				iconView.setImageResource(resId);
			}
		});
	}

	private void postInformation(final int resId) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				infoText.setText(resId);
			}
		});
	}

	private void startAuthentication() {
		// In the permission branch, the enrollment and lock checks wait for the callback.
		// Otherwise enrollment is checked here, and any exception from hasEnrolled shows the
		// no-service dialog.
		if (DeviceInfo.isAPIVersionM()) {
			requestPermissions(new String[] { "android.permission.USE_FINGERPRINT" },
					522);
		} else {
			if (authenticator != null) {
				try {
					if (authenticator.hasEnrolled()) {
						startCapture();
					} else {
						onShowRegisterDialog();
					}
				} catch (Exception e) {
					showNoServiceDialog();
				}
			}
		}
	}

	private void stopAuthentication() {
		if (authenticator != null) {
			authenticator.cancel();
		}
		// Cleared even without an authenticator, so a later authenticate call from the factor is
		// not ignored.
		isAuthenticating = false;
	}

	private void setIconTemporarily(final int resId, long delay) {
		if (iconView != null) {
			postIcon(resId);
			// Posted on the view, so after the delay the default icon replaces the error icon. For
			// example, a delay of 1000 shows the error for about one second.
			iconView.postDelayed(new Runnable() {

				@Override
				public void run() {
					iconView.setImageResource(R.drawable.ic_fp_40px);
				}
			}, delay);
		}
	}

	private void setInformationTemporarily(final int resId, final long delay) {
		if (infoText != null) {
			postInformation(resId);
			// Uses the shared resetInfoRunnable so that setInformation(int) can cancel a pending
			// reset.
			infoText.postDelayed(resetInfoRunnable, delay);
		}
	}

	/**
	 * Restores the default instruction text. It is a single instance so removeCallbacks can find
	 * it.
	 */
	private Runnable resetInfoRunnable = new Runnable() {

		@Override
		public void run() {
			infoText.setText(R.string.fingerprint_info);
		}
	};

	protected void setInformation(final int resId) {
		if (infoText != null) {
			// Drops any pending reset so a newer message is not overwritten by the default text. A
			// view that is not attached has no handler and skips this step.
			if (infoText.getHandler() != null) {
				infoText.getHandler().removeCallbacks(resetInfoRunnable);
			}
			postInformation(resId);
		}
	}

	private void startCapture() {
		// Resets the icon and text before each start, so a restart after a failure begins from the
		// default state.
		setIcon(R.drawable.ic_fp_40px);
		setInformation(R.string.fingerprint_info);
		if (authenticator != null) {
			// Passes no text arguments. isAuthenticating is set only after authenticate2 returns.
			authenticator.authenticate2(sv, null);
			isAuthenticating = true;
		}
	}
}
