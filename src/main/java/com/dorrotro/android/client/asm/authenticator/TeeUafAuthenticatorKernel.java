/*
 * Forwards UAF authenticator commands to a remote crypto service reached through Android service
 * binding. ServiceBind binds by explicit action and package and, when called off the main thread,
 * blocks on a semaphore until onServiceConnected stores the binder proxy and releases a permit.
 * processRequest TLV-encodes the request, Base64-wraps it, passes the string to the service's
 * process call, then Base64-decodes the reply and TLV-decodes it using the request's command. A
 * connection must exist before processRequest is called, or it returns null. The context lives in
 * a static field that every new instance overwrites.
 */
package com.dorrotro.android.client.asm.authenticator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.dorrotro.android.client.asm.core.AKDigestMethod;
import com.dorrotro.android.client.asm.sdk.IAKDigestMethod;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.tee.fidocryptoservice.IFidoCryptoService;
import com.dorrotro.android.uaf.asmcore.AKProcessor;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder;

import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * An Authenticator Kernel for TEE UAF Authenticator
 */

public class TeeUafAuthenticatorKernel implements IAuthenticatorKernel {

    private static final String TAG = "TeeUafAuthenticatorKernel";

    /**
     * Static, so all instances share the application context of whichever instance was constructed
     * last.
     */
    private static Context mContext;
    private final ServiceConnection mRemoteConnection;
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected; while null, processRequest
     * refuses work and ServiceBind will bind again.
     */
    private IFidoCryptoService mRemoteService;
    /**
     * Fair semaphore with zero permits: a ServiceBind caller can only pass acquire after a
     * connection callback releases one.
     */
    private final Semaphore mSemaphore = new Semaphore(0, true);

    public TeeUafAuthenticatorKernel(Context context, IMatcher matcher) {
        mContext = context.getApplicationContext();

        mRemoteConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder boundService) {
                mRemoteService = IFidoCryptoService.Stub
                        .asInterface(boundService);
                // Wakes the thread blocked in ServiceBind's acquire, after the proxy is stored so
                // that thread sees a non-null service.
                mSemaphore.release();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mRemoteService = null;

                }
        };
    }

    public void ServiceBind() {
        Intent mIntent = new Intent("com.dorrotro.android.tee.fidocryptoservice.IFidoCryptoService");
        mIntent.setPackage("com.dorrotro.android.tee.fidocryptoservice");

        // Binding happens only while no proxy is held, so calls made after a connection return at
        // once.
        if (mRemoteService == null) {
            // Drops permits left from earlier connections so acquire waits for this bind's
            // callback rather than passing on a stale release.
            mSemaphore.drainPermits();
            mContext.bindService(mIntent, mRemoteConnection,
                    Context.BIND_AUTO_CREATE);

            // Connection callbacks are delivered on the main thread, so waiting here would block
            // the callback that releases the permit; the method returns without waiting and the
            // proxy appears later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Logger.w(TAG, "ServiceBind: the function is called on the main thread.");
                return;
            }

            try {
                // Waits with no timeout until the service connects.
                mSemaphore.acquire();
            } catch (InterruptedException e) {
                // An interrupt while waiting is rethrown unchecked with the InterruptedException
                // as its cause.
                throw new IllegalArgumentException(
                        "ServiceBind: wait for remote connection was interrupted.",
                        e);
            }
        }
    }

    @Override
    public EnumSet<AttachmentHint> getAttachmentHint() {
        return EnumSet.of(AttachmentHint.ATTACHMENT_HINT_INTERNAL);
    }

    @SuppressWarnings("unused")
    @Override
    public AKResponseParams processRequest(AKRequestParams data,
                                           Map<AKDataKeys, Object> data2Server) {
        // Any request object that is not a UafAKRequestParams fails this cast with
        // ClassCastException.
        AKProcessor.UafAKRequestParams uafrequestParams = (AKProcessor.UafAKRequestParams) data;

        if (mRemoteService == null) {
            Logger.e(TAG, "processRequest: The remote service is unavailable");
            return null;
        }

        AKResponseParams result;

        try {
            String requestString;

            byte[] bytes = TLVCommandEncoder.encode(uafrequestParams);

            // The buffer is sized exactly to the encoded bytes, so array() yields the same bytes
            // with no trailing zeros.
            ByteBuffer tlvBuffer = ByteBuffer.allocate(bytes.length);

            tlvBuffer.put(bytes);

            requestString = Base64.encodeToString(tlvBuffer.array(), Base64.DEFAULT);

            String responseString = mRemoteService.process(requestString);

            byte[] responseByteArray = Base64.decode(responseString, Base64.DEFAULT);

            // The request's command selects how the TLV response is decoded.
            result = TLVCommandEncoder.decode(uafrequestParams.cmd, responseByteArray);

        } catch (RemoteException e) {
            // Only RemoteException is caught; the caller gets null, the same as when no service is
            // bound.
            Logger.e(TAG, "Failed to process the UAF request", e);

            return null;
        }

        return result;
    }

    @Override
    public boolean requiresKeyHandleForDereg() {
        return false;
    }

    @Override
    public boolean postProcess() {
        return true;
    }

    @Override
    public IAKDigestMethod getDigestMethod() {
        // Returns a fresh digest method object on each call.
        return new AKDigestMethod();
    }
}
