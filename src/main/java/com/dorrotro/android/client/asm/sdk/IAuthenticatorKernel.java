package com.dorrotro.android.client.asm.sdk;

import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.EnumSet;
import java.util.Map;

/**
 * The authenticator kernel: runs the UAF authenticator commands (GetInfo, Register, Sign,
 * Deregister, ...) that the ASM core sends it.
 */
public interface IAuthenticatorKernel {

    /** Base of the command a kernel is given. */
    class AKRequestParams {
    }

    /** Base of the answer a kernel gives. */
    class AKResponseParams {
    }

    /** Side data passed along with a command and filled in by the kernel. */
    enum AKDataKeys {
        MATCHER_IN_PARAMS,
        KSATTESTATIONCHALLENGE,
        KSATTESTATIONX509,
        AUTH_VALIDITY_DURATION,
        AUTH_FP_SILENTLY,
        RESPONSE_EXTENSIONS
    }

    /** Attachment hints with their FIDO registry bit values (ATTACHMENT_HINT_*). */
    enum AttachmentHint {
        ATTACHMENT_HINT_INTERNAL(0x0001),
        ATTACHMENT_HINT_EXTERNAL(0x0002),
        ATTACHMENT_HINT_WIRED(0x0004),
        ATTACHMENT_HINT_WIRELESS(0x0008),
        ATTACHMENT_HINT_NFC(0x0010),
        ATTACHMENT_HINT_BLUETOOTH(0x0020),
        ATTACHMENT_HINT_NETWORK(0x0040),
        ATTACHMENT_HINT_READY(0x0080),
        ATTACHMENT_HINT_WIFI_DIRECT(0x0100);

        private final long mUafValue;

        AttachmentHint(long uafValue) {
            mUafValue = uafValue;
        }

        public long getUafValue() {
            return mUafValue;
        }
    }

    EnumSet<AttachmentHint> getAttachmentHint();

    AKResponseParams processRequest(AKRequestParams request, Map<AKDataKeys, Object> akData);

    /**
     * Runs the command and completes the callback with its answer. The default runs
     * {@link #processRequest} on the calling thread.
     */
    default void processRequestAsync(AKRequestParams request, Map<AKDataKeys, Object> akData,
                                     ICompletionCallback<AKResponseParams> callback) {
        AKResponseParams response;
        try {
            response = processRequest(request, akData);
        } catch (RuntimeException e) {
            callback.onComplete(null, e);
            return;
        }
        callback.onComplete(response, null);
    }

    boolean requiresKeyHandleForDereg();

    boolean postProcess();

    IAKDigestMethod getDigestMethod();
}
