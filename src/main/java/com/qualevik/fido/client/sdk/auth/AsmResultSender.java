package com.qualevik.fido.client.sdk.auth;

import android.os.Handler;
import android.os.Message;

import com.qualevik.fido.client.sdk.core.Error;

/**
 * Process-wide singleton. It forwards what the ASM / client authenticate activities and the ASM get
 * registrations activity got back to the listener from the last setListener call, on that caller's
 * thread (like the deregistration handler).
 */
public class AsmResultSender {

    /** Told of the answer of the ASM or FIDO client. */
    public interface Listener {
        void onAsmResult(String response);

        void onAsmError(Error error);
    }

    private static final AsmResultSender INSTANCE = new AsmResultSender();

    private Handler handler;

    public static AsmResultSender getInstance() {
        return INSTANCE;
    }

    private AsmResultSender() {
    }

    /** The Handler binds to the calling thread's Looper; each call replaces the listener. */
    public void setListener(final Listener listener) {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        listener.onAsmResult((String) msg.obj);
                        return true;
                    case 1:
                        listener.onAsmError((Error) msg.obj);
                        return true;
                }
                return false;
            }
        });
    }

    public void sendResult(String response) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    public void sendError(Error error) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.obtainMessage(1, error).sendToTarget();
        }
    }
}
