/*
 * Drives registration management for one session: loads the methods a user can register and those
 * already registered, and starts add and delete operations through AdaptiveCore. Every result goes
 * to a RegistrationCallback, either as a full list through setMethods or as an outcome through
 * onOperationCompleted. Policy sequences from the first successful load are kept in authSequences
 * and reused by later loads. Each asynchronous path ends by calling finishAsync on the
 * ActivityProxy it was given, and the Activity overloads only wrap the activity in a proxy before
 * delegating.
 */
package registration;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveCore;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveJob;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveResponse;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveResult;
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.IOperationResultListener;
import com.dorrotro.android.client.appsdk_plus.OperationResult;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.utils.ActivityProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrationController {
    /**
     * Extra request options passed to getMethodsAsync, deleteMethodAsync and processMethodAsync;
     * the reference is stored as given, so the caller's map is shared.
     */
    public final HashMap options;

    public SessionData session;
    public final AppSdkPlusConfig config;

    /**
     * Map from sequence key to AdaptiveResponse.AuthMethods. It stays null until a fetch returns
     * at least one sequence, so a failed or empty fetch is tried again on the next load.
     */
    public HashMap authSequences;

    /**
     * Listener whose completion and failure callbacks both do nothing; the constructor registers
     * one with OperationResultListener.
     */
    public class EmptyResultListener implements IOperationResultListener {

        @Override
        public void onComplete(OperationResultListener.ListenerOperationType operationType, IOperationResultListener.OperationData data, HashMap<String, String> options) {
        }

        @Override
        public void onFailure(OperationResultListener.ListenerOperationType operation, RuntimeException exception, HashMap<String, String> options) {
        }
    }

    public RegistrationController(SessionData session, AppSdkPlusConfig config, HashMap<String, String> options) {
        this.session = session;
        this.config = config;
        this.options = options;

        OperationResultListener.addInstance(new EmptyResultListener());
    }

    public void onDelete(Activity activity, MethodItem item, RegistrationCallback callback) {
        onDelete(ActivityProxy.createFromActivity(activity), item, callback);
    }

    public void onDelete(ActivityProxy proxy, MethodItem item, RegistrationCallback callback) {
        deleteMethod(proxy, item, callback);
    }

    public void onRefresh(Activity activity, RegistrationCallback callback) {
        onRefresh(ActivityProxy.createFromActivity(activity), callback);
    }

    public void onRefresh(ActivityProxy activityProxy, RegistrationCallback callback) {
        loadMethods(activityProxy, callback, true);
    }

    public void onAdd(Activity activity, MethodItem item, RegistrationCallback callback) {
        onAdd(ActivityProxy.createFromActivity(activity), item, callback);
    }

    public void onAdd(ActivityProxy activity, MethodItem item, RegistrationCallback callback) {
        addMethod(activity, item, callback);
    }

    /**
     * Checks the same condition as the proxy overload before creating a proxy, so no proxy is made
     * for results that are ignored.
     */
    public void onOpCompleted(Activity activity, RegistrationCallback callback, OperationResult result) {
        if (result.isSucceeded && result.type == OperationResultListener.ListenerOperationType.DELETE_REG) {
            onOpCompleted(ActivityProxy.createFromActivity(activity), callback, result);
        }
    }

    public void onOpCompleted(ActivityProxy activity, RegistrationCallback callback, OperationResult result) {
        // Only a successful DELETE_REG result triggers a refresh; every other operation type, and
        // every failed result, is ignored.
        if (result.isSucceeded && result.type == OperationResultListener.ListenerOperationType.DELETE_REG) {
            onRefresh(activity, callback);
        }
    }

    /**
     * isOnRefresh picks how a non-SDK failure is reported. True sends an empty list through
     * setMethods, so the screen shows no methods. False reports it through onOperationCompleted,
     * which is the mode add and delete use when they reload after succeeding.
     */
    public final void loadMethods(final ActivityProxy proxy, final RegistrationCallback callback, final boolean isOnRefresh) {
        Context ctx = proxy.getApplicationContext();
        final AdaptiveCore core = new AdaptiveCore(ctx, config);

        // Sequences are fetched once per controller; later loads go straight to buildMethodList
        // with the cached map.
        if (authSequences==null) {//first call
            core.getAllSequencesAsync(null, proxy, session, (response, e) -> {

                if (e != null) {
                    // An SDK exception carries its own result type, so it is reported through
                    // setMethods with that type whatever isOnRefresh is.
                    if (e instanceof com.dorrotro.android.client.appsdk.AppSDKException) {
                        com.dorrotro.android.client.appsdk.AppSDKException cex = (com.dorrotro.android.client.appsdk.AppSDKException) e;

                        com.dorrotro.android.client.utils.Logger.e("RegistrationController", "Error getting registered methods", cex);
                        callback.setMethods(new ArrayList<>(), cex.getResultType(), cex.getResultType().getErrorMessage(proxy.getApplicationContext()));

                    } else if (isOnRefresh) {
                        callback.setMethods(new ArrayList<>(), com.dorrotro.android.client.appsdk.ResultType.FAILURE, com.dorrotro.android.client.appsdk.ResultType.FAILURE.getRegErrorMessage(ctx));
                    } else {
                        callback.onOperationCompleted(com.dorrotro.android.client.appsdk.ResultType.FAILURE, com.dorrotro.android.client.appsdk.ResultType.FAILURE.getRegErrorMessage(ctx));
                    }
                    proxy.finishAsync();
                    return;
                }

                // Only a non-empty sequence map is cached. A null response or an empty map reports
                // FAILURE with an empty list and leaves authSequences null.
                if (response != null && response.authSequences != null && !response.authSequences.isEmpty()) {
                    authSequences = response.authSequences;
                    buildMethodList(proxy, core, callback, isOnRefresh);
                } else {
                    callback.setMethods(new ArrayList<>(), com.dorrotro.android.client.appsdk.ResultType.FAILURE, "No Policy found");
                    proxy.finishAsync();
                    return;
                }
            });
        }
        else {//has sequences already
            buildMethodList(proxy, core, callback, isOnRefresh);
        }
    }

    /**
     * Builds one MethodItem per method type found in any sequence, then asks the server which
     * methods are registered and fills in their identifiers. The map is rebuilt on every call, so
     * identifiers from an earlier load never carry over.
     */
    public final void buildMethodList(final ActivityProxy proxy, final AdaptiveCore core, final RegistrationCallback callback, final boolean isOnRefresh)
    {
        Context ctx = proxy.getApplicationContext();
        // Keyed by method type, so a type that appears in several sequences yields one item; put
        // keeps the method from whichever sequence the HashMap visits last.
        Map methods = new HashMap<String, MethodItem>();

        //build method list based on sequences
        for (Object value : authSequences.keySet()) {
            for (Object method : ((AdaptiveResponse.AuthMethods) authSequences.get(value)).methods) {
                AdaptiveMethod registeredMethod = (AdaptiveMethod) method;

                // The three named types, and any type MethodUIFactory cannot display, are never
                // listed.
                if (registeredMethod.type.equals("FIDO Auth") ||
                        registeredMethod.type.equals("FIDO OOB Auth") ||
                        registeredMethod.type.equals("External Auth") ||
                        !com.dorrotro.android.client.appsdk.adaptive.MethodUIFactory.getInstance().isSupported(registeredMethod.type)) {
                    continue;
                }

                MethodItem methodItem = new MethodItem();

                methodItem.method = registeredMethod;
                methodItem.instructions = com.dorrotro.android.client.appsdk.adaptive.MethodUIFactory.getInstance().getInstructions(registeredMethod.type, ctx);
                methodItem.identifiers = new ArrayList<>();
                methodItem.identifierData = new JsonObject();
                methods.put(registeredMethod.type, methodItem);
            }
        }

        // Passes the controller's options here, unlike the sequence fetch, which passes null.
        core.getMethodsAsync(session, this.options, (registeredMethods, errorCheckRegistered) -> {

            if (errorCheckRegistered != null) {
                if (errorCheckRegistered instanceof com.dorrotro.android.client.appsdk.AppSDKException) {
                    com.dorrotro.android.client.appsdk.AppSDKException cex = (com.dorrotro.android.client.appsdk.AppSDKException) errorCheckRegistered;

                    com.dorrotro.android.client.utils.Logger.e("RegistrationController", "Error getting registered methods", cex);
                    callback.setMethods(new ArrayList<>(), cex.getResultType(), cex.getResultType().getErrorMessage(proxy.getApplicationContext()));

                } else if (isOnRefresh) {
                    callback.setMethods(new ArrayList<>(), com.dorrotro.android.client.appsdk.ResultType.FAILURE, com.dorrotro.android.client.appsdk.ResultType.FAILURE.getRegErrorMessage(ctx));
                } else {
                    callback.onOperationCompleted(com.dorrotro.android.client.appsdk.ResultType.FAILURE, com.dorrotro.android.client.appsdk.ResultType.FAILURE.getRegErrorMessage(ctx));
                }
                proxy.finishAsync();
                return;
            }

            //apply registered identifiers to methods
            if (registeredMethods != null) {
                for (Object regMethod : registeredMethods) {
                    AdaptiveMethod currentMethod = (AdaptiveMethod) regMethod;
                    MethodItem activeItem = (MethodItem) methods.get(currentMethod.type);

                    // Registered methods whose type was not listed above, or whose data has no
                    // identifier, are ignored.
                    if (activeItem != null && currentMethod.data != null && currentMethod.data.has("identifier")) {
                        // remove takes the identifier out of the returned method's data, leaving
                        // only its extra fields. Example: data {"identifier":"abc","label":"x"}
                        // adds "abc" to identifiers and stores {"label":"x"} under
                        // identifierData["abc"], while data {"identifier":"abc"} adds only the
                        // identifier.
                        String regId = currentMethod.data.remove("identifier").getAsString();
                        activeItem.identifiers.add(regId);

                        if ("Digital Credential".equals(currentMethod.type)) {
                            // When several Digital Credential registrations exist, the name of the
                            // last one processed is kept.
                            activeItem.credentialName = currentMethod.name;
                        }

                        if (!currentMethod.data.isEmpty()) {
                            activeItem.identifierData.add(regId, currentMethod.data);
                        }
                    }
                }
            }

            // List order follows the HashMap's values, so it is not tied to sequence order.
            callback.setMethods(new ArrayList<>(methods.values()), ResultType.SUCCESS, null);
            proxy.finishAsync();
        });
    }

    /**
     * Sends a delete for item's method. For a Digital Credential the stored credential name is set
     * on the clone() result, so the request carries that name while item.method is not the object
     * assigned to.
     */
    public final void deleteMethod(ActivityProxy proxy, MethodItem item, RegistrationCallback callback) {
        Context ctx = proxy.getApplicationContext();

        AdaptiveMethod method = item.method.clone();
        if ("Digital Credential".equals(item.method.type) && item.credentialName != null) {
            method.name = item.credentialName;
        }

        final AdaptiveCore core = new AdaptiveCore(ctx, config);
        core.deleteMethodAsync(session, method, this.options, (unused, throwable) -> handleDeleteResult(ctx, proxy, callback, unused, throwable));
    }

    /**
     * An SDK exception whose result type is SUCCESS is handled like a success: the list is
     * reloaded and the type is reported together with its message.
     */
    public final void handleDeleteResult(Context ctx, ActivityProxy proxy, RegistrationCallback callback, AdaptiveResponse unused, Throwable throwable) {
        if (throwable != null) {

            if (throwable instanceof com.dorrotro.android.client.appsdk.AppSDKException) {
                com.dorrotro.android.client.appsdk.AppSDKException cex = (com.dorrotro.android.client.appsdk.AppSDKException) throwable;

                com.dorrotro.android.client.utils.Logger.e("RegistrationController", cex.getResultType().getMessage(ctx));

                ResultType resultType = cex.getResultType();
                String message = cex.getResultType().getErrorMessage(proxy.getApplicationContext());

                if (resultType == ResultType.SUCCESS) {
                    loadMethods(proxy, callback, false);
                }

                callback.onOperationCompleted(resultType, message);

            } else {
                callback.onOperationCompleted(com.dorrotro.android.client.appsdk.ResultType.FAILURE, com.dorrotro.android.client.appsdk.ResultType.FAILURE.getRegErrorMessage(ctx));
            }

            proxy.finishAsync();
            return;
        }

        //success
        ResultType resultType = ResultType.SUCCESS;
        // isOnRefresh false makes a failed reload report through onOperationCompleted instead of
        // replacing the list. The refreshed list arrives through setMethods from the asynchronous
        // fetch, separately from the outcome reported here.
        loadMethods(proxy, callback, false);
        callback.onOperationCompleted(resultType, null);
        proxy.finishAsync();
    }

    /**
     * Registers the item's method by starting a registration job and processing just that one
     * method with the controller's options.
     */
    public final void addMethod(ActivityProxy proxy, MethodItem itemToAdd, RegistrationCallback callback) {
        Context ctx = proxy.getApplicationContext();

        List<AdaptiveMethod> methodList = new ArrayList<>();
        AdaptiveMethod method = itemToAdd.method;
        methodList.add(method);

        AdaptiveCore core = new AdaptiveCore(ctx, config);
        AdaptiveJob job = core.startRegister(session);

        job.processMethodAsync(proxy, methodList, this.options, (result, throwable) -> handleAddResult(ctx, proxy, callback, result, throwable));
    }

    /**
     * Handles outcomes the same way as handleDeleteResult, except that an SDK failure is also
     * reported to OperationResultListener as a REG failure.
     */
    public final void handleAddResult(Context ctx, ActivityProxy proxy, RegistrationCallback callback, AdaptiveResult unused, Throwable throwable) {
        if (throwable != null) {
            if (throwable instanceof com.dorrotro.android.client.appsdk.AppSDKException) {
                com.dorrotro.android.client.appsdk.AppSDKException cex = (com.dorrotro.android.client.appsdk.AppSDKException) throwable;

                com.dorrotro.android.client.utils.Logger.e("RegistrationController", cex.getResultType().getMessage(ctx));
                OperationResultListener.getInstance(proxy.getApplicationContext()).onFailure(OperationResultListener.ListenerOperationType.REG, (RuntimeException) throwable, this.options);

                ResultType resultType = cex.getResultType();
                String message = cex.getResultType().getErrorMessage(proxy.getApplicationContext());

                if (resultType == ResultType.SUCCESS) {
                    loadMethods(proxy, callback, false);
                }

                callback.onOperationCompleted(resultType, message);

            } else {
                callback.onOperationCompleted(com.dorrotro.android.client.appsdk.ResultType.FAILURE, com.dorrotro.android.client.appsdk.ResultType.FAILURE.getRegErrorMessage(ctx));
            }

            proxy.finishAsync();
            return;
        }

        //success
        ResultType resultType = ResultType.SUCCESS;
        loadMethods(proxy, callback, false);
        callback.onOperationCompleted(resultType, null);
        proxy.finishAsync();
    }
}
