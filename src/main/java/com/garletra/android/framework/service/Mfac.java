package com.garletra.android.framework.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorravio.android.talrotia.R;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Outcome;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The process-wide UAF client (FIDO client) state: the application context it runs in and its
 * configuration (AppSDKConfig, from the "mfac_config" resource).
 */
public final class Mfac {

    private static final Mfac sInstance = new Mfac();

    private Context mContext;

    private boolean mEnabled = true;

    private Mfac() {
    }

    public static Mfac Instance() {
        return sInstance;
    }

    /** Binds the client to the application; the first context given decides the configuration. */
    public synchronized void init(Context context) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public synchronized Context getContext() {
        return mContext;
    }

    public AppSDKConfig getConfig() {
        return AppSDKConfig.getInstance(getContext());
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * The end-user licence agreement prompt before a registration: a plain dialog on the current
     * screen, answered before the registration goes on. Called off the main thread, which waits
     * for the answer.
     *
     * @throws AsmException (CANCELED) when the user declines, or no screen is there to ask on
     */
    public void showEulaDialog() {
        final Activity activity = AuxiliaryUtil.getCurActivity();
        if (activity == null || activity.isFinishing()) {
            throw new AsmException(Outcome.CANCELED, "No screen to show the agreement on");
        }
        final AtomicBoolean accepted = new AtomicBoolean(false);
        final CountDownLatch answered = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(activity)
                .setTitle(R.string.fido_eula_title)
                .setMessage(R.string.fido_eula_text)
                .setCancelable(false)
                .setPositiveButton(R.string.fido_eula_accept, (dialog, which) -> accepted.set(true))
                .setNegativeButton(R.string.fido_eula_decline, null)
                .setOnDismissListener(dialog -> answered.countDown())
                .show());
        try {
            answered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!accepted.get()) {
            throw new AsmException(Outcome.CANCELED, "End-user licence agreement declined");
        }
    }
}
