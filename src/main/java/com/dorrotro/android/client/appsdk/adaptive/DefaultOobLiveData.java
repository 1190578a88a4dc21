/*
 * Shows the screens for an out-of-band method: a QR-code dialog when the operation starts, a blank
 * undimmed dialog when the OOB message arrives, and a toast when the operation completes. Each
 * step runs in the current activity through ActivityProxy.executeInActivityAsync, and the caller's
 * completion callback is completed after proxy.onResultAsync reports back. The dialog field holds
 * the dialog on screen and is shared by these steps: it is replaced when a new dialog is reported
 * and dismissed by onFinish or by activity destruction. Cancelling that dialog finishes the method
 * UI.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import adaptive.viewbinding.OobDialogBinding;

import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.ToastMessage;
import com.dorrotro.android.client.utils.ViewWrapper;

public class DefaultOobLiveData implements IOobLiveData, DialogInterface.OnCancelListener, ActivityProxy.ActivityLifeCycleListener {

    /**
     * The method UI that is finished when the user cancels a dialog.
     */
    public final IMethodUI methodUI;
    /**
     * Holds the dialog last reported through onResultAsync; it stays set when onFinish finds that
     * it is not showing.
     */
    public AlertDialog dialog;
    public final ActivityProxy proxy;


    public DefaultOobLiveData(ActivityProxy proxy, IMethodUI methodUI) {
        this.proxy = proxy;
        this.methodUI = methodUI;
        // Registers with the proxy so that onActivityDestroy runs when the hosting activity is
        // destroyed.
        proxy.setListener(this);
    }

    /**
     * Completion handler for finishAsync after a cancel; it ignores the result and the error and
     * only logs a warning.
     */
    public static void logCancel(Void result, Throwable t) {
        Logger.w("DefaultOobLiveData", "OOb method UI gets canceled");
    }

    @Override
    public void onOobReceivedAsync(String text, ICompletionCallback<Void> completionCallback) {
        // Dismisses the QR dialog, if it is still showing, before the replacement dialog is shown.
        onFinish();
        try {
            proxy.executeInActivityAsync((activity) -> showDialog(completionCallback, activity));
        } catch (IllegalStateException e) {
            Logger.e("DefaultOobLiveData", "Failed to show onOobReceived dialog", e);
            completionCallback.onComplete(null, e);
        }
    }

    @Override
    public void onOperationStartedAsync(OobInformation oobInformation, IMethodUI.OperationType operationType, ICompletionCallback<Void> completionCallback) {

        // A dialog that is already held counts as shown, so the callback completes at once and no
        // second dialog is created.
        if (dialog != null) {
            completionCallback.onComplete(null, null);
            return;
        }
        try {
            proxy.executeInActivityAsync((activity) -> showQrDialog(oobInformation, completionCallback, activity));
        } catch (IllegalStateException e) {
            Logger.e("DefaultOobLiveData", "Failed to show onOperationStartedAsync dialog", e);
            completionCallback.onComplete(null, e);
        }
    }

    @Override
    public void onActivityDestroy(AppCompatActivity activity) {
        onFinish();
    }

    /**
     * Reached by the back key and, through dialog.cancel, by the QR dialog's cancel button; either
     * way it ends the method UI.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        methodUI.finishAsync(null, DefaultOobLiveData::logCancel);
    }

    public final void cancelDialog(View view) {
        if (dialog != null) dialog.cancel();
    }

    /**
     * Completes with a null result and a null error, whatever onResultAsync passed in.
     */
    public static void completeCallback(ICompletionCallback completionCallback, Object result, Throwable throwable) {
        completionCallback.onComplete(null, null);
    }

    /**
     * The dialog is stored only once the proxy reports back, and any error passed in is not
     * forwarded to the callback.
     */
    public final void onDialogResult(AlertDialog createdDialog, ICompletionCallback<Void> completionCallback, Object result, Throwable throwable) {
        //We need the original dialog to dismiss it when we need to cancel it
        dialog = createdDialog;
        completionCallback.onComplete(null, null);
    }

    public final void onQrDialogResult(AlertDialog createdDialog, ICompletionCallback<Void> completionCallback, Object result, Throwable throwable) {
        //We need the original dialog to dismiss it when we need to cancel it
        dialog = createdDialog;
        completionCallback.onComplete(null, null);
    }

    @Override
    public void onFinish() {
        // Only a dialog that is showing is dismissed and cleared. Dismissing does not fire the
        // cancel listener, so the method UI is not finished from here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

    }

    @Override
    public void onOperationCompletedAsync(ResultType result, String text, ICompletionCallback<Void> completionCallback) {

        // A null text means there is nothing to display, so the callback completes straight away
        // without a toast.
        if (text == null) {
            completionCallback.onComplete(null, null);
            return;
        }
        try {
            proxy.executeInActivityAsync((activity -> showToast(text, completionCallback, activity)));
        } catch (IllegalStateException e) {
            Logger.e("DefaultOobLiveData", "Failed to show ToastMessage (async)", e);
            completionCallback.onComplete(null, e);
        }
    }

    public final void showToast(String text, ICompletionCallback<Void> completionCallback, Activity activity) {
        ToastMessage.show(activity, text);
        proxy.onResultAsync(null, (result, error) -> completeCallback(completionCallback, result, error));
    }

    /**
     * The dialog has no view of its own. Setting the dim amount to zero leaves the activity behind
     * it undimmed, and touches outside cannot cancel it while the back key still can.
     */
    public final void showDialog(ICompletionCallback<Void> completionCallback, Activity activity) {
        AlertDialog createdDialog = new AlertDialog.Builder(activity)
                .setOnCancelListener(this)
                .create();
        createdDialog.setCanceledOnTouchOutside(false);
        Window window = createdDialog.getWindow();
        if (window != null) {
            window.setDimAmount(0);
        }
        createdDialog.show();
        proxy.onResultAsync(createdDialog, (result, error) -> onDialogResult(createdDialog, completionCallback, result, error));
    }

    public final void showQrDialog(OobInformation oobInformation, ICompletionCallback<Void> completionCallback, Activity activity) {
        Bitmap qrImage = oobInformation.getQrImage();

        // The bitmap from oobInformation goes into the inflated layout, whose cancel button routes
        // through cancelDialog to onCancel.
        OobDialogBinding oobDialogBinding = OobDialogBinding.inflate(LayoutInflater.from(activity));
        ViewWrapper viewWrapper = new ViewWrapper(oobDialogBinding.getRoot());
        viewWrapper.onShow();
        oobDialogBinding.qrImage.setImageBitmap(qrImage);
        oobDialogBinding.cancelButton.setOnClickListener(this::cancelDialog);
        AlertDialog createdDialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog)
                .setView(oobDialogBinding.getRoot())
                .setOnCancelListener(this)
                .create();
        createdDialog.setCanceledOnTouchOutside(false);
        createdDialog.show();

        final Window window = createdDialog.getWindow();
        // Makes the window background transparent so that only the inflated layout is visible
        // around the QR code.
        if (window != null) window.setBackgroundDrawableResource(android.R.color.transparent);
        proxy.onResultAsync(createdDialog, (result, error) -> onQrDialogResult(createdDialog, completionCallback, result, error));
    }
}
