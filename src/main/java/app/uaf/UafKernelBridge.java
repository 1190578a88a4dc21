/*
 * Wraps an authenticator kernel so that GetInfo is answered on the device from the kernel's own
 * info, while other commands are TLV-encoded, sent to the watch through WatchConnector and decoded
 * back into response params. The watchConnected flag is set from outside and is checked only on
 * the GetInfo path. The callback receives either a response or an error, never both.
 */
package app.uaf;

import app.watch.WatchConnector;

import android.content.Context;

import com.dorrotro.android.client.asm.authenticator.KsUafAuthenticatorKernel;
import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.sdk.AuthenticatorException;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.uaf.asmcore.AKProcessor;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder;

import java.util.Map;

public class UafKernelBridge extends KsUafAuthenticatorKernel {
    public final Context context;
    /**
     * Starts as true, so GetInfo succeeds until setWatchConnected(false) is called; forwarded
     * commands do not read this flag.
     */
    public boolean watchConnected = true;

    public UafKernelBridge(Context context, ICryptoLayer cryptoLayer, IAuthenticatorDescriptor descriptor) {
        super(cryptoLayer, descriptor);
        this.context = context;
    }

    public void setWatchConnected(boolean connected) {
        watchConnected = connected;
    }

    @Override
    public void processRequestAsync(IAuthenticatorKernel.AKRequestParams params,
                                    Map<IAuthenticatorKernel.AKDataKeys, Object> akDataParts,
                                    ICompletionCallback<IAuthenticatorKernel.AKResponseParams> onComplete) {
        // The cast throws ClassCastException if the caller passes any other AKRequestParams
        // subtype.
        final AKProcessor.UafAKRequestParams uafParams = (AKProcessor.UafAKRequestParams) params;
        // GetInfo is answered locally; every other command is forwarded to the watch
        if (uafParams.cmd == TLVCommandEncoder.CMD_GETINFO) {
            if (!watchConnected) {
                onComplete.onComplete(null, new AuthenticatorException(AuthenticatorException.StatusCode.AUTHENTICATOR_UNAVAILABLE));
                return;
            }
            byte[] payload = TLVCommandEncoder.prepareGetInfoResponse(mAkUafInfo);
            // The local reply is encoded to bytes and then decoded with a fixed command code, not
            // uafParams.cmd, so it goes through the same decode step as replies from the watch.
            onComplete.onComplete(TLVCommandEncoder.decode((short) 0x3401, payload), null);
            return;
        }

        byte[] request = TLVCommandEncoder.encode(uafParams);
        // Returns at once; onComplete is reached only through completeRequest when the connector
        // calls back.
        WatchConnector.getInstance(context).sendRequestAsync(request, (result, error) ->
                completeRequest(onComplete, uafParams, result, error));
    }

    /**
     * A non-null error wins: result is ignored and onComplete gets a null response. Otherwise
     * result is decoded with the request's own command code.
     */
    public static void completeRequest(ICompletionCallback<IAuthenticatorKernel.AKResponseParams> onComplete,
                                       AKProcessor.UafAKRequestParams params,
                                       byte[] result,
                                       Throwable error) {
        if (error != null) {
            onComplete.onComplete(null, error);
            return;
        }
        onComplete.onComplete(TLVCommandEncoder.decode(params.cmd, result), null);
    }
}
