package registration;

import com.dorrotro.android.client.appsdk.adaptive.AdaptiveCore;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveJob;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveResult;
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.ArrayList;
import java.util.List;

public class AuthMethodProcessor {

    public final AppSdkPlusConfig config;

    public AdaptiveMethod selectedMethod = null;

    public AuthMethodProcessor(AppSdkPlusConfig config) {
        this.config = config;
    }

    /**
     * Starts a registration job first, then fetches methods; the job is processed only after the
     * fetch returns, with one method.
     */
    public void processAsync(ActivityProxy activityProxy, SessionData sessionData, String methodType, ICompletionCallback<AdaptiveResult> callback) {
        AdaptiveCore core = new AdaptiveCore(activityProxy.getApplicationContext(), config);
        AdaptiveJob job = core.startRegister(sessionData);
        core.getMethodsAsync(sessionData, null, (methods, throwable) -> onMethodsReceived(methodType, job, activityProxy, callback, methods, throwable));
    }

    /**
     * Picks the first method whose type matches methodType. If none matches, or methods is null
     * after a failed fetch, a bare method of that type with null data is used, so processing
     * always runs. selectedMethod is cleared at the start of each call, so a value from an
     * earlier call is never reused.
     */
    public final void onMethodsReceived(String methodType, AdaptiveJob job, ActivityProxy activityProxy, ICompletionCallback<AdaptiveResult> callback, List<AdaptiveMethod> methods, Throwable throwable) {
        selectedMethod = null;
        if (methods != null) {
            for (AdaptiveMethod method : methods) {
                if (method.checkMethodType(methodType)) {
                    selectedMethod = method;
                    break;
                }
            }
        }

        if (selectedMethod == null) {
            selectedMethod = new AdaptiveMethod(methodType, null);
        }

        List<AdaptiveMethod> targetMethods = new ArrayList<>();
        targetMethods.add(selectedMethod);

        job.processMethodAsync(activityProxy, targetMethods, null, callback);
    }
}
