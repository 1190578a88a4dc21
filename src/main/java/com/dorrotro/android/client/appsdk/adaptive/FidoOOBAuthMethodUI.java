/*
 * Drives QR-code out-of-band authentication and reports each step to the app through IOobLiveData.
 * getInitDataUIAsync writes an OOB mode request into the first method's data, adding the qrType
 * and qrWebUrl values when they are given. getUpdateDataUIAsync maps each server state to a
 * liveData notification and completes the caller's callback only from liveData's own completion.
 * Decoded QR information and a device-received flag are kept on the instance, so QR decoding and
 * the device notice each happen at most once. finishAsync sets finished, and the next update is
 * reported as a cancel; setLiveData must be called before any update.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

import java.util.HashMap;
import java.util.List;

public class FidoOOBAuthMethodUI extends MethodUI {

    public static final String FIDO_OOB_METHOD_TYPE = "FIDO OOB Auth";

    public final Context context;
    public final HashMap qrParams;
    public final SessionData sessionData;

    public IOobLiveData liveData;
    /**
     * Set by finishAsync; the next update reports OP_CANCEL whatever the method's state.
     */
    public boolean finished = false;
    /**
     * Makes the device notice in the PENDING branch fire only on the first PENDING update.
     */
    public boolean deviceReceived = false;
    /**
     * Cached result of decodeQrCode, reused by later AWAITING_USER_ACTION updates.
     */
    public OobInformation oobInformation;

    public FidoOOBAuthMethodUI(Context context, HashMap<String, String> qrParams, SessionData sessionData)
    {
        this.context = context;
        this.qrParams = qrParams;
        this.sessionData = sessionData;
    }

    @Override
    public SessionData getSessionData() { return sessionData; }

    @Override
    public void finishAsync(AdaptiveMethod method, ICompletionCallback<Void> callback) {
        finished = true;
        callback.onComplete(null, null);
    }

    /**
     * No-op completions for liveData notifications whose outcome is not acted on.
     */
    private static void ignoreBitmapResult(Void result, Throwable throwable){}
    public static void ignoreDecodeResult(Void result, Throwable throwable){}
    public static void ignoreMissingQrResult(Void result, Throwable throwable){}

    @Override
    public void getInitDataUIAsync(List<AdaptiveMethod> availableMethods, ICompletionCallback<IMethodUI.OperationState> callback) {
        try {
            String imageType = null;
            String imageUrl = null;
            // Both parameters are optional; a null map or a missing key leaves the value null in
            // the request.
            if (qrParams != null) {
                if (qrParams.containsKey("qrType")) {
                    imageType = (String)qrParams.get("qrType");
                }

                if (qrParams.containsKey("qrWebUrl")) {
                    imageUrl = (String)qrParams.get("qrWebUrl");
                }
            }
            AdaptiveMethod method = availableMethods.get(0);
            OobModeRequestData oobModeRequestData = new OobModeRequestData(true, true, false, imageUrl, imageType);
            method.data = oobModeRequestData.toJSON();
            // The UI hook and the callback both receive OP_INIT.
            onUICompleted(method, IMethodUI.OperationState.OP_INIT);
            callback.onComplete(IMethodUI.OperationState.OP_INIT, null);
        } catch (Exception e) {
            // Any exception, including one from an empty method list, reaches the callback instead
            // of propagating.
            callback.onComplete(null, e);
        }
    }

    /**
     * liveData's result and error are ignored; the caller always gets a NON_FIDO exception
     * carrying resultType.
     */
    public static void completeWithFailure(final ICompletionCallback callback, final ResultType resultType, final Void result, final Throwable throwable) {
        callback.onComplete(null, new AppSDKException(resultType).setSubSystem(AppSDKException.SubSystem.NON_FIDO));
    }

    @Override
    public void getUpdateDataUIAsync(final AdaptiveMethod method, final ICompletionCallback<IMethodUI.OperationState> callback) {
        try {
            if(finished) {
                // The cancel is reported to the app first, and the caller is completed from
                // liveData's callback.
                liveData.onOperationCompletedAsync(ResultType.CANCELED, null, (Void result, Throwable throwable) -> finishAborted(method, callback, result, throwable));
                return;
            }
            switch (method.state) {
                case "AWAITING_USER_ACTION":
                    // If earlier information is cached it is shown again; otherwise the QR code is
                    // decoded first, and startOperationWithInfo notifies the app.
                    if (oobInformation != null) {
                        liveData.onOperationStartedAsync(oobInformation, IMethodUI.OperationType.AUTHENTICATION, (Void result, Throwable throwable) -> finishAwaitingAction(method, callback, result, throwable));
                    } else {
                        //see if we have to decode it then notify the caller
                        decodeQrCode(method, (OobInformation info, Throwable throwable) -> startOperationWithInfo(callback, method, info, throwable));
                    }
                    break;

                case "FAILED":
                    // The server error code is mapped to a ResultType, whose localized message is
                    // shown to the app.
                    AdaptiveStatus errorCode = AdaptiveStatus.fromErrorCode(method.errorCode);
                    ResultType resultType = AdaptiveErrorInfoHelper.adaptiveStatus2ResultType(errorCode);
                    liveData.onOperationCompletedAsync(resultType, resultType.getMessage(context), (Void result, Throwable throwable) -> completeWithFailure(callback, resultType, result, throwable));
                    break;

                case "CANCELLED":
                    // onFinish runs before the completion notice; this branch and SUCCEEDED
                    // return, completing only through liveData's callback.
                    liveData.onFinish();
                    liveData.onOperationCompletedAsync(ResultType.CANCELED, null, (Void result, Throwable throwable) -> finishCancelled(method, callback, result, throwable));
                    return;

                case "SUCCEEDED":
                    liveData.onFinish();
                    liveData.onOperationCompletedAsync(ResultType.SUCCESS, null, (Void result, Throwable throwable) -> finishSucceeded(method, callback, result, throwable));
                    return;

                case "PENDING":
                    // The first PENDING update sends additionalInfo.device as a JSON string, or
                    // null when there is no device entry; later PENDING updates just report
                    // OP_UPDATE. Missing additionalInfo throws inside the try and reaches the
                    // callback as an error.
                    if (!deviceReceived)
                    {
                        deviceReceived = true;
                        JsonElement deviceObject = method.data.getAsJsonObject("additionalInfo").get("device");
                        String oobDeviceData = (deviceObject != null) ? deviceObject.toString() : null;
                        liveData.onOobReceivedAsync(oobDeviceData, (Void result, Throwable throwable) -> finishOobReceived(method, callback, result, throwable));
                    } else {
                        onUICompleted(method, IMethodUI.OperationState.OP_UPDATE);
                        callback.onComplete(IMethodUI.OperationState.OP_UPDATE, null);
                    }
                    break;

                // Any unlisted state is reported as OP_UPDATE with no liveData notice.
                default:
                    onUICompleted(method, IMethodUI.OperationState.OP_UPDATE);
                    callback.onComplete(IMethodUI.OperationState.OP_UPDATE, null);
                    break;
            }

        } catch (Exception e) {
            callback.onComplete(null, e);
        }
    }

    public void setLiveData(IOobLiveData liveData) {
        this.liveData = liveData;
    }

    private void decodeQrCode(final AdaptiveMethod method, final ICompletionCallback<OobInformation> callback)
    {
        try {

            // The Gson tree round-trip turns method data of any type into OobModeResultData.
            OobModeResultData modeResultData = new Gson().fromJson(new Gson().toJsonTree(method.data).getAsJsonObject(), OobModeResultData.class);
            ResultType resultType = null;

            // The QR image and the raw data are both required; if either is missing, the code
            // falls through to the INVALID_QR report below.
            if (modeResultData != null && modeResultData.modeResult != null && modeResultData.modeResult.qrCode != null && modeResultData.modeResult.qrCode.qrImage != null && modeResultData.modeResult.rawData != null) {
                // Malformed Base64 makes this throw IllegalArgumentException, which the catch
                // passes to the callback.
                byte[] decodedByte = Base64.decode(modeResultData.modeResult.qrCode.qrImage, Base64.DEFAULT);
                if (decodedByte == null) {
                    resultType = ResultType.INVALID_QR;
                    // The app is told about the failure before the caller receives the exception.
                    liveData.onOperationCompletedAsync(resultType, UiConfig.getText(context, UIConfigTags.GLOBAL_LEVEL, "error_default", R.string.nnl_result_default), (Void v, Throwable error) -> ignoreDecodeResult(v,error));
                    callback.onComplete(null, new AppSDKException(resultType).setSubSystem(AppSDKException.SubSystem.NON_FIDO));
                    return;
                }
                Bitmap decodedImage = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                if (decodedImage == null) {
                    resultType = ResultType.INVALID_QR;
                    liveData.onOperationCompletedAsync(resultType, UiConfig.getText(context, UIConfigTags.GLOBAL_LEVEL, "error_default", R.string.nnl_result_default), (Void v, Throwable error) -> ignoreBitmapResult(v,error));
                    callback.onComplete(null, new AppSDKException(resultType, "Failed to create bitmap").setSubSystem(AppSDKException.SubSystem.NON_FIDO));
                    return;
                }
                // The image is scaled to 600x600 pixels without filtering and bundled with the
                // method's lifetime and the raw QR data.
                OobInformation adaptiveOobInfo = new OobInformation(Bitmap.createScaledBitmap(decodedImage, 600, 600, false), method.lifetimeMillis, modeResultData.modeResult.rawData);
                callback.onComplete(adaptiveOobInfo, null);
                return;
            }
            resultType = ResultType.INVALID_QR;
            liveData.onOperationCompletedAsync(resultType, UiConfig.getText(context, UIConfigTags.GLOBAL_LEVEL, "error_default", R.string.nnl_result_default), (Void v, Throwable error) -> ignoreMissingQrResult(v,error));
            callback.onComplete(null, new AppSDKException(resultType).setSubSystem(AppSDKException.SubSystem.NON_FIDO));


        } catch (Exception ex) {
            callback.onComplete(null, ex);
        }
    }

    /**
     * Decode failures have already been reported to the app, so only the caller is told here.
     */
    public final void startOperationWithInfo(final ICompletionCallback callback, final AdaptiveMethod method, final OobInformation info, final Throwable throwable) {
        if (throwable != null) {
            callback.onComplete(null, throwable);
            return;
        }

        // Cached before notifying, so later AWAITING_USER_ACTION updates skip decoding.
        this.oobInformation = info;
        liveData.onOperationStartedAsync(info, IMethodUI.OperationType.AUTHENTICATION, (Void v, Throwable error) -> finishStarted(method, callback, v, error));
    }

    public final void finishStarted(AdaptiveMethod method, ICompletionCallback callback, Void v, Throwable error) {
        onUICompleted(method, IMethodUI.OperationState.OP_UPDATE);
        // An error from liveData is passed on together with OP_UPDATE, whereas finishOobReceived
        // drops it.
        callback.onComplete(IMethodUI.OperationState.OP_UPDATE, error);
    }

    public final void finishAwaitingAction(AdaptiveMethod method, ICompletionCallback callback, Void v, Throwable error) {
        onUICompleted(method, IMethodUI.OperationState.OP_UPDATE);
        callback.onComplete(IMethodUI.OperationState.OP_UPDATE, error);
    }

    public final void finishOobReceived(AdaptiveMethod method, ICompletionCallback callback, Void v, Throwable error) {
        onUICompleted(method, IMethodUI.OperationState.OP_UPDATE);
        callback.onComplete(IMethodUI.OperationState.OP_UPDATE, null);
    }

    public final void finishCancelled(AdaptiveMethod method, ICompletionCallback callback, Void v, Throwable throwable) {
        onUICompleted(method, IMethodUI.OperationState.OP_CANCEL);
        callback.onComplete(IMethodUI.OperationState.OP_CANCEL, null);
    }

    public final void finishSucceeded(AdaptiveMethod method, ICompletionCallback callback, Void v, Throwable throwable) {
        onUICompleted(method, IMethodUI.OperationState.OP_SUCCESS);
        callback.onComplete(IMethodUI.OperationState.OP_SUCCESS, null);
    }

    /**
     * Used when finishAsync has run; the UI hook and the caller both receive OP_CANCEL.
     */
    public final void finishAborted(AdaptiveMethod method, ICompletionCallback callback, Void v, Throwable throwable) {
        onUICompleted(method, IMethodUI.OperationState.OP_CANCEL);
        callback.onComplete(IMethodUI.OperationState.OP_CANCEL, null);
    }

}
