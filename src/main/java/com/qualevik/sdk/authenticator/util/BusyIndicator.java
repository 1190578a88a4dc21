/*
 * Shows one busy dialog at a time, held in a static field shared across activities, with an
 * optional message and spinner. setBusy with busy true replaces any open dialog. With busy false,
 * or when the user cancels, the dialog is dismissed and the field cleared, so isBusy reports
 * false.
 */
package com.qualevik.sdk.authenticator.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualevik.sdk.authenticator.common.R;

public class BusyIndicator {

	/**
	 * Non-null exactly while a dialog shown here is considered open; isBusy reads only this field.
	 */
	private static BusyDialog busyDialog;

	public static boolean isBusy() {
		return (busyDialog != null);
	}

	public static void setBusy(Activity activity, String message) {
		setBusy(activity, true, message, true, false);
	}

	public static void setNotBusy(Activity activity) {
		setBusy(activity, false, null, true, false);
	}

	public static void setBusy(Activity activity, boolean busy, String message, boolean showProgressBar, boolean cancelable) {
		try {

			if (busy) {

				// Dismissed first so an earlier dialog is not left on screen after its reference
				// is overwritten.
				if (busyDialog != null) {
					busyDialog.dismiss();
				}

				busyDialog = new BusyDialog(activity);
				if (!showProgressBar) {
					busyDialog.hideProgress();
				}
				if (message != null) {
					busyDialog.setMessage(message);
				}
				busyDialog.setCancelable(cancelable);
				// Clearing the field here keeps isBusy accurate when the user cancels a cancelable
				// dialog.
				busyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (busyDialog != null) {
							busyDialog.dismiss();
							busyDialog = null;
						}
					}
				});
				busyDialog.show();

			} else {

				if (busyDialog != null) {
					busyDialog.dismiss();
					busyDialog = null;
				}

			}
		} catch (Exception ex) {
			// If anything went wrong with the dialog, forget it so the application is not affected.
			busyDialog = null;
		}
	}

	private static class BusyDialog extends Dialog {

		TextView messageView = null;
		ProgressBar progressBar;

		public BusyDialog(Context context) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.busy);
			// A transparent decor background leaves only the layout's own views visible.
			getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
			messageView = findViewById(R.id.message);
			progressBar = findViewById(R.id.progress);
		}

		public void hideProgress() {
			progressBar.setVisibility(View.GONE);
		}

		public void setMessage(CharSequence message) {
			messageView.setText(message);
		}
	}
}
