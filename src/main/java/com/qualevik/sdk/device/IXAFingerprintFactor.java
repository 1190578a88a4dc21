package com.qualevik.sdk.device;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qualevik.sdk.device.authenticator.AuthenticationListener;
import com.qualevik.sdk.device.authenticator.Authenticator;
import com.qualevik.sdk.device.authenticator.AuthenticatorFactory;
import com.qualevik.sdk.device.util.DeviceInfo;

/**
 * IXAFingerprintFactor extends {@link IXAFactor} and shows a fingerprint capture
 * fragment, either as a dialog or within a view container, during
 * {@link IXAFactor#authenticate(IXAAuthenticationHandler)}.
 *
 */
public class IXAFingerprintFactor extends IXAFactor {

	/**
	 * Static, so each authenticate() call redirects all fragment callbacks to the most recent
	 * handler.
	 */
	private static Handler callbackHandler;
	private IXAFingerprintCaptureFragment captureFragment;
	private int fragmentContainerId = 0;
	private Bundle textArguments = new Bundle();

	/**
	 * Returns the vendor name of the fingerprint authenticator.
	 * @param context Application Context
	 * @return String vendor name, or "NA" if no authenticator is available
	 */
	public static String getVendor(Context context) {
		// Options 0. The result does not depend on the options this factor was built with.
		Authenticator authenticator = AuthenticatorFactory.create(context, 0);
		if(authenticator != null) {
			return authenticator.getProviderName();
		}
		return "NA";
	}

	/**
	 * Returns true if a fingerprint is enrolled on the device.
	 * @param context Application Context
	 * @return boolean 'true' if a fingerprint is enrolled, 'false' if it is not.
	 */
	public static boolean hasRegisteredFinger(Context context) {
		Authenticator authenticator = AuthenticatorFactory.create(context, 0);
		return authenticator != null && authenticator.hasEnrolled();
	}

	/**
	 * Returns true if fingerprint authentication is supported
	 * @param context Application Context
	 * @return boolean 'true' if fingerprint authentication is supported, 'false' if fingerprint authentication is not supported
	 */
	public static boolean isSupported(Context context, int options) {
		Authenticator authenticator = AuthenticatorFactory.create(context, options);
		return authenticator != null && authenticator.isAvailable();
	}

	/**
	 * Delivered as message 2 and ignored until authenticate() has set callbackHandler.
	 */
	public static void notifyAuthenticateAttempt(int attempt) {
		if (callbackHandler != null) {
			Message message = callbackHandler.obtainMessage(2, attempt);
			if (message != null) {
				message.sendToTarget();
			}
		}
	}

	/**
	 * Delivered as message 1. Code 0 continues the base authentication; any other code is reported
	 * as a failure.
	 */
	public static void notifyAuthenticateComplete(int error) {
		if (callbackHandler != null) {
			Message message = callbackHandler.obtainMessage(1, error);
			if (message != null) {
				message.sendToTarget();
			}
		}
	}

	/**
	 * Constructor; on devices whose vendor is not "samsung" option 4 is added.
	 *
	 * @param context Activity context.
	 * @param subject Subject identifier
	 * @param facets Facets string
	 * @throws Exception on failure
	 */
	public IXAFingerprintFactor(Activity context, String subject, String facets) throws Exception {
		// The vendor is looked up again by the delegated constructor. ORing 4 twice gives the same
		// options.
		this(context, subject, facets, isSamsungDevice(context) ? 0 : 4);
	}

	/**
	 * Constructor; on devices whose vendor is not "samsung" option 4 is added.
	 *
	 * @param context Activity context.
	 * @param subject Subject identifier
	 * @param facets Facets string
	 * @param options Integer value of options to tailor the factor operation
         * @param args Bundle arguments passed to the base factor
	 * @throws Exception on failure
	 */
    public IXAFingerprintFactor(Activity context, String subject, String facets, int options, Bundle args) throws Exception {
        super(context, subject, facets, isSamsungDevice(context) ? options : (options | 4), args);
        setCaptureFragment(new IXAFingerprintCaptureFragment());
    }

	/**
	 * Constructor; on devices whose vendor is not "samsung" option 4 is added.
	 *
	 * @param context Activity context.
	 * @param subject Subject identifier
	 * @param facets Facets string
	 * @param options Integer value of options to tailor the factor operation
	 * @throws Exception on failure
	 */
	public IXAFingerprintFactor(Activity context, String subject, String facets, int options) throws Exception {
        super(context, subject, facets, isSamsungDevice(context) ? options : (options | 4));
        setCaptureFragment(new IXAFingerprintCaptureFragment());
    }

	/**
	 * Set the fingerprint capture Dialog fragment for this IXAFactor instance. Using this method you can
	 * provide your own fingerprint capture UI.
	 *
	 * @param dialog IXAFingerprintCaptureFragment
	 */
	public void setCaptureFragment(IXAFingerprintCaptureFragment dialog) {
		captureFragment = dialog;

		// if in container mode
		if (fragmentContainerId != 0) {
			captureFragment.setShowsDialog(false);
		}
	}

        /**
         * Set the description to display on the fingerprint dialog
         *
         * @param description String to display below the title
         */
        public void setDescription(String description) {
            if (description != null) {
                textArguments.putString("description", description);
            }
        }

	/**
	 * Set the view container in which to render the fingerprint capture fragment.
	 *
	 * @param id int Viewgroup ID to display the fingerprint capture fragment
	 */
	public void setFragmentContainerId(int id) {
		fragmentContainerId = id;
		// Needs a capture fragment to be set; the constructors always set one.
		captureFragment.setShowsDialog(false);
	}

	/**
	 * Set the maximumn number of failed fingerprint scan attempts
	 *
	 * @param maxAttempts int Maximum number of failed attempts
	 */
	public void setMaxAttempts(int maxAttempts) {
		// Takes effect only if called before the fragment's onCreate. A later setCaptureFragment
		// drops this value.
		if (captureFragment != null) {
			captureFragment.setMaxAttempts(maxAttempts);
		}
	}

        /**
         * Set the sub title to display on the fingerprint dialog
         *
         * @param subTitle String to display below the title
         */
        public void setSubTitle(String subTitle) {
            if (subTitle != null) {
                textArguments.putString("subtitle", subTitle);
            }
        }

        /**
         * Set the title to display on the fingerprint dialog
         *
         * @param title String to display as the title
         */
        public void setTitle(String title) {
            if (title != null) {
                textArguments.putString("title", title);
            }
        }

	@Override
	public synchronized void authenticate(IXAAuthenticationHandler handler) {
		if (captureFragment != null) {
			// A second call while a scan runs is ignored and keeps the existing callback handler.
			if (captureFragment.isAuthenticating()) {
				return;
			}
		}
		// Handler(Callback) binds to the calling thread's looper, so this must be called on a
		// looper thread.
		callbackHandler = new Handler(new AuthenticationCallback2(handler));
		if (!hasKeys()) {
			// Code 1005 when no keys exist. No capture UI is shown.
			IXAFingerprintFactor.notifyAuthenticateComplete(1005);
		} else {
			onCapture(AuthenticatorFactory.create(context, getOptions()));
		}
	}

	public synchronized void cancel(boolean fallback) {
		if (captureFragment != null) {
			captureFragment.cancel(fallback);
		}
	}

	@Override
	public boolean isSupported() {
		return isSupported(context, 0);
	}

	protected void onCapture(Authenticator authenticator) {
		try {
			// With bit 0x100 on API P, the fragment is bypassed and the authenticator reports
			// directly. The enrollment check is skipped.
			if (DeviceInfo.isAPIVersionP() && (getOptions() & 0x100) != 0) {
				signature = keystore.getSignature(getKeyName());
				if (authenticator != null) {
					authenticator.setListener(new AuthenticationListener() {

						@Override
						public void onAuthenticationError(int code, CharSequence error) {
							IXAFingerprintFactor.notifyAuthenticateComplete(code);
						}

						@Override
						public void onAuthenticationFailed(int attempt) {
							IXAFingerprintFactor.notifyAuthenticateAttempt(attempt);
						}

						@Override
						public void onAuthenticationInfo(int code, CharSequence message) {

						}

						@Override
						public void onAuthenticationSucceeded() {
							IXAFingerprintFactor.notifyAuthenticateComplete(0);
						}
					});
					// Only this path passes the title, subtitle and description. The fragment
					// passes null.
					authenticator.authenticate2(signature, textArguments);
				} else {
					IXAFingerprintFactor.notifyAuthenticateComplete(1007);
				}
				return;
			} else if (authenticator.hasEnrolled()) {
				// Option bit 8 requests a signature for the fragment path. Otherwise the field
				// keeps its previous value.
				if ((getOptions() & 8) != 0) {
					signature = keystore.getSignature(getKeyName());
				}
				if (fragmentContainerId == 0) {
					showDialog();
				} else {
					showFragment();
				}
			} else {
				// With bit 0x40, the stored key is removed when no finger is enrolled.
				if ((getOptions() & 0x40) != 0) {
					if (keystore.hasKey(getKeyName())) {
						keystore.removeKey(getKeyName());
					}
				}
				IXAFingerprintFactor.notifyAuthenticateComplete(1001);
			}
		} catch (Exception e) {
			IXAFingerprintFactor.notifyAuthenticateComplete(1007);
		}
	}

	private static boolean isSamsungDevice(Context context) {
		final String vendor = getVendor(context);
		// Exact, case-sensitive match. "NA" from a missing authenticator counts as not samsung.
		return "samsung".equals(vendor);
	}

	private void handleCapture(IXAAuthenticationHandler handler, int code) {
		if (code == 0) {
			super.authenticate(handler);
		} else {
			handler.onAuthenticationFailed(code);
		}
	}

	private void showDialog() {
		Activity activity = (Activity) context;
		// Removing any fragment under the same tag first prevents two capture dialogs from
		// stacking.
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		Fragment prev = activity.getFragmentManager().findFragmentByTag(
				"ixa.dialog.fingerprint");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.commit();

		// Create and show the dialog.
		if (captureFragment != null) {
			Bundle bundle = new Bundle();
			bundle.putInt(IXAFingerprintCaptureFragment.ARGUMENT_OPTIONS, getOptions());
			bundle.putBoolean(IXAFingerprintCaptureFragment.ARGUMENT_DIALOG_FRAGMENT, true);
			captureFragment.setSignature(signature);
			captureFragment.setArguments(bundle);
			captureFragment.show(activity.getFragmentManager(), "ixa.dialog.fingerprint");
		}
	}

	private void showFragment() {
		Activity activity = (Activity) context;

		if (captureFragment != null) {
			captureFragment.setSignature(signature);
			FragmentManager fm = activity.getFragmentManager();
			Bundle bundle = new Bundle();
			bundle.putInt(IXAFingerprintCaptureFragment.ARGUMENT_OPTIONS, getOptions());
			// Dialog flag is left unset, so the fragment inflates its container layout.
			captureFragment.setArguments(bundle);
			fm.beginTransaction().replace(fragmentContainerId, captureFragment).commit();
		}
	}

	class AuthenticationCallback2 implements Handler.Callback {

		IXAAuthenticationHandler handler;

		public AuthenticationCallback2(IXAAuthenticationHandler handler) {
			this.handler = handler;
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Unknown message codes return false and are left to the handler's default handling.
			switch (msg.what) {
			case 1:
				handleCapture(handler, (Integer) msg.obj);
				return true;
			case 2:
				handler.onAuthenticationAttempt((Integer) msg.obj);
				return true;
			}
			return false;
		}
	}
}
