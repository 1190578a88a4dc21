/*
 * Adapts the SDK's FIDO entry points to the UAF protocol. Requests go either to an intent-based
 * client in another installed package or to an in-process client, depending on the location given
 * to the constructor. For the remote case, init picks the client package once and stores it in a
 * static field that every instance shares until resetSelectedMfac clears it. processAsync checks
 * the FidoIn, adds the caller's user name and extensions to its JSON request, wraps it in an
 * Intent and passes it to a communication client, whose callbacks complete the caller's callback.
 * checkAuthPossibleAsync builds a check-only Auth request on top of processAsync, and
 * autoSetSignature uses it to choose which app signature AppUtils uses.
 */
package com.dorrotro.android.client.appsdk.uaf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.FidoIn;
import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.IAppSDK;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultContainer;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.commlib.UafIntentCommClientAsync;
import com.dorrotro.android.client.appsdk.commlib.UafLocalCommClientAsync;
import com.dorrotro.android.client.appsdk.common.AppSdkBase;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.extension.IExtension;
import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.SelectFromDialogActivity;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;
import com.dorrotro.android.uaf.framework.agent.UafAppSdkIntent;
import com.dorrotro.android.uaf.framework.service.UafIntentProcessor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.fidoalliance.intent.api.UAFIntentType;
import org.fidoalliance.uaf.client.UAFMessage;

/**
 * Keeps no client state of its own apart from the inherited fields; the chosen remote package
 * lives in the static selectedClientPackage.
 */
public class UafAppSDKProxy extends AppSdkBase {
  public final String logTag = "UafAppSDKProxy";

  /**
   * Only records the location; nothing is contacted until init, which branches on it.
   */
  public UafAppSDKProxy(IAppSDK.ClientLocation location)  throws ClassNotFoundException {

    this.mClientLocation = location;

    if (this.mClientLocation == IAppSDK.ClientLocation.LOCAL_CLIENT) {
      Logger.i("UafAppSDKProxy", "Using Local client");
    }
  }

  /**
   * Any non-SUCCESS base result, including ALREADY_INITIALIZED, is returned unchanged before the
   * client-specific setup runs.
   */
  @Override
  public ResultType init(Context context) {
    ResultType result = super.init(context);
    if (result == ResultType.ALREADY_INITIALIZED) {
      Logger.i(logTag, "UafAppSDKProxy init: " + result);
      return result;
    }

    if (result != ResultType.SUCCESS) {
      Logger.e(logTag, "UafAppSDKProxy AppSDKBase init failed with an error: " + result.toString());
      return result;
    }

    switch (mClientLocation) {
      case REMOTE_CLIENT:
        // Double-checked under the class lock so concurrent first calls run package selection
        // once; later calls reuse the static value.
        if (selectedClientPackage == null) {
          synchronized (UafAppSDKProxy.class) {
            if (selectedClientPackage == null) {
              selectedClientPackage = selectClientPackage();
            }
          }
          // No usable client package was found, so isInitialized stays false.
          if (selectedClientPackage == null) {
            return ResultType.NOT_INSTALLED;
          }
        }
        Logger.i("ConfigReporter", "Client: " + selectedClientPackage);

        Logger.i(logTag, "Trying initialize appsdk with Intents");

        // The agent's outcome is mapped to a ResultType; isInitialized is set only on SUCCESS,
        // otherwise the mapped failure is returned.
        result = ResultType.fromOutcome(UafAppSdkIntent.instance().init(context, null, selectedClientPackage));
        if (result == ResultType.SUCCESS) {
          isInitialized = true;
        }
        break;
      case LOCAL_CLIENT:
        Logger.i(logTag, "Init done, returning SUCCESS");
        isInitialized = true;
        result = ResultType.SUCCESS;
        break;
      default:
        Logger.e(logTag, "Invalid client location parameter");
        throw new IllegalArgumentException("Invalid client location parameter");
    }
    return result;
  }

  /**
   * Reduces the FidoOut to its status for callers that only need a ResultType; the throwable
   * passes through unchanged.
   */
  public static void forwardStatus(ICompletionCallback<ResultType> callback, FidoOut fidOut, Throwable throwable) {
    callback.onComplete(fidOut.fidoStatus, throwable);
  }

  @Override
  public void checkAuthPossibleAsync(ActivityProxy fragment, String appId, String policy, final ICompletionCallback<ResultType> completionCallback) {
    // Builds a one-element UAF Auth request array with a fixed challenge and serverData. A null
    // appId becomes an empty appID, and a null policy becomes a default that accepts the UAFV1TLV
    // scheme with authentication algorithms 1 to 9. A non-null policy is inserted as raw text, so
    // it must already be a JSON object.
    final String ProcessSignRequest =
        "["
            + "{"
            + "\"header\":"
            + "{"
            + "\"upv\":"
            + "{"
            + "\"major\":1,"
            + "\"minor\":0"
            + "},"
            + "\"op\":\"Auth\","
            + "\"appID\":\"" + (appId == null ? "" : appId) + "\","
            + "\"serverData\":\"any\""
            + "},"
            + "\"challenge\":\"n_1rVKXiuEof6V9sjESwmMVmqXqEH7tWx2FWjAoZoMQ\","
            + "\"policy\":" + (policy == null
                ? "{\"accepted\":[[{\"assertionSchemes\": [\"UAFV1TLV\"], \"authenticationAlgorithms\":[1, 2, 3, 4, 5, 6, 7, 8, 9] }]]}"
                : policy)
            + "}"
            + "]";
    FidoIn fidoInput = new FidoIn();
    fidoInput.fidoRequest = ProcessSignRequest;
    // CHECK_POLICY is one of the three intent values processAsync accepts, so this request is not
    // rejected there.
    fidoInput.checkPolicyOnly = true;
    fidoInput.uafIntent = "CHECK_POLICY";
    fidoInput.setCallerActivityProxy(fragment);
    processAsync(fidoInput, (result, throwable) -> UafAppSDKProxy.forwardStatus(completionCallback, result, throwable));
  }

  /**
   * Reports true without contacting any client.
   */
  @Override
  public void hasPlatformAuthenticatorAsync(ActivityProxy fragment, ICompletionCallback<Boolean> completionCallback) {
    completionCallback.onComplete(true, null);
  }

  @Override
  public void processAsync(FidoIn fidoIn, final ICompletionCallback<FidoOut> completionCallback) {
    // The current Tabulator is captured so the response callbacks, which may run later, can
    // restore it before ending the timer.
    final Tabulator tabulator = Tabulator.getInstance();
    Tabulator.getInstance().startTimer(logTag + ":uafProxy.process");
    try {
      // Runs inside the try so an AppSDKException reaches the callback as a throwable instead of
      // propagating.
      assertState();

      // Each early exit ends the timer before returning, keeping start and end calls paired.
      if (fidoIn.sharedPasskeyEnabled) {
        // UAF does not support passkey
        completionCallback.onComplete(newFidoOut(ResultType.NO_MATCH), null);
        Tabulator.getInstance().endTimer(logTag + ":uafProxy.process");
        return;
      }

      if (fidoIn.uafIntent == null) {
        completionCallback.onComplete(newFidoOut(ResultType.PROTOCOL_ERROR), null);
        Tabulator.getInstance().endTimer(logTag + ":uafProxy.process");
        return;
      }

      // Only DISCOVER, UAF_OPERATION and CHECK_POLICY pass; any other non-null value completes
      // with FAILURE before a client is created.
      if (!((fidoIn.uafIntent.equals(UAFIntentType.DISCOVER.toString())) ||
          (fidoIn.uafIntent.equals(UAFIntentType.UAF_OPERATION.toString())) ||
          (fidoIn.uafIntent.equals(UAFIntentType.CHECK_POLICY.toString())))) {
        completionCallback.onComplete(newFidoOut(ResultType.FAILURE), null);
        Tabulator.getInstance().endTimer(logTag + ":uafProxy.process");
        return;
      }
      Gson g = new GsonBuilder().create();

      Intent intent = new Intent();
      intent.putExtra("UAFIntentType", fidoIn.uafIntent);

      UAFMessage uafMessage = new UAFMessage();
      // The request JSON is rewritten before wrapping; a null fidoRequest leaves
      // uafProtocolMessage null.
      uafMessage.uafProtocolMessage = augmentMessage(fidoIn);
      intent.putExtra("message", g.toJson(uafMessage));

      Map<String, String> channelBindings = fidoIn.channelBindings;
      if (channelBindings != null) {
        intent.putExtra("channelBindings", g.toJson(channelBindings));
      }

      // The presence of the extra, not its empty value, carries the remote flag.
      if (fidoIn.remote) {
        intent.putExtra("remote", "");
      }


      // A null client means the location had no usable client, which is reported as NOT_INSTALLED.
      final ICommunicationClient client = createCommClient(fidoIn);

      if (client == null) {
        Tabulator.getInstance().endTimer(logTag + ":uafProxy.process");
        completionCallback.onComplete(newFidoOut(ResultType.NOT_INSTALLED), null);
        return;
      }

      // The result is cast to FidoOut. Each of the three callbacks restores the captured Tabulator
      // and ends the timer before completing the caller's callback.
      client.sendRequest("MFAC:NNL", null, intent, new ICommunicationClientResponse() {
        @Override
        public void onResponse(String requestId, Object result) {
          Tabulator.setInstance(tabulator);
          FidoOut fidoOut = (FidoOut) result;
          // Only the in-process client is reported as a platform authenticator; the subsystem and
          // quick-support flag are set on every response.
          fidoOut.isPlatformAuthenticator = mClientLocation == IAppSDK.ClientLocation.LOCAL_CLIENT;
          fidoOut.subSystem = AppSDKException.SubSystem.UAF;
          fidoOut.isQuickSupported = true;
          fidoIn.finishActivity();
          Tabulator.getInstance().endTimer(logTag + ":uafProxy.process");
          completionCallback.onComplete(fidoOut, null);
        }

        // Errors and removed requests complete with a null FidoOut and a FAILURE AppSDKException.
        public void onError(String message) {
          Tabulator.setInstance(tabulator);
          Tabulator.getInstance().endTimer(logTag + ":uafProxy.process");
          completionCallback.onComplete(null, new AppSDKException(ResultType.FAILURE, message));
        }

        public void onRemoveRequest() {
          Tabulator.setInstance(tabulator);
          Tabulator.getInstance().endTimer(logTag + ":uafProxy.process");
          completionCallback.onComplete(null, new AppSDKException(ResultType.FAILURE, "Client communication Request removed"));
        }
      });
    } catch (AppSDKException e) {
      Tabulator.getInstance().endTimer(logTag + ":uafProxy.process");
      completionCallback.onComplete(null, e);
    }
  }

  @Override
  public ProtocolType getProtocolType() {
    return ProtocolType.UAF;
  }

  /**
   * Picks the signing signature AppUtils uses, in three passes. First come priority signatures, in
   * the caller's order, that match an app signature and have registrations. Then comes any app
   * signature with registrations, and last the default or the first app signature.
   * checkRegistrationForSignature sets each signature before testing it, so an early return leaves
   * the matching one set.
   */
  @SuppressLint("PackageManagerGetSignatures")
  @Override
  public void autoSetSignature(ActivityProxy fragment, String appId, String defaultSignature, String[] prioritySignatures) {

    String packageName = fragment.getApplicationContext().getPackageName();
    PackageInfo packageInfo;
    try {
      packageInfo = fragment.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    } catch (PackageManager.NameNotFoundException e) {
      Logger.e(logTag, "Failed to get signature for " + packageName, e);
      return;
    }
    Signature[] signatures = packageInfo.signatures;

    if (prioritySignatures != null) {
      // First check if priority registrations
      for (String signature : prioritySignatures) {

        for (Signature curSignature : signatures) {
          // A priority string matching none of the app's signatures is skipped.
          if ((curSignature.equals(new Signature(signature))) && checkRegistrationForSignature(fragment, appId, curSignature)) {
            Logger.i(logTag, "Priority signature has registrations. Using facet ID: " + AppUtils.computeUafFacetId(fragment.getApplicationContext(), null));
            return;
          }
        }
      }
    }
    // Then check for non priority registrations
    for (Signature curSignature : signatures) {
      // Example: with signatures A and B where only B has registrations, A is set and fails, then
      // B is set and passes, leaving B set.
      if (checkRegistrationForSignature(fragment, appId, curSignature)) {
        Logger.i(logTag, "Nonpriority signature has registrations. Using facet ID: " + AppUtils.computeUafFacetId(fragment.getApplicationContext(), null));
        return;
      }
    }
    // If no registrations anywhere, use default or first
    if (defaultSignature != null) {
      // Default signature passed in as a param
      AppUtils.setSignature(defaultSignature);
      Logger.i(logTag, "No registrations found. Using default facet ID: " + AppUtils.computeUafFacetId(fragment.getApplicationContext(), null));
    } else {
      // Just use the first signature
      AppUtils.setSignature(signatures[0]);
      // Reached when no signature passes and there is no default; this replaces whichever
      // signature the checks left set.
      Logger.i(logTag, "No registrations found. Using first facet ID: " + AppUtils.computeUafFacetId(fragment.getApplicationContext(), null));
    }
  }

  /**
   * Status-only result for early exits, tagged with the UAF subsystem as the response path is.
   */
  public FidoOut newFidoOut(ResultType fidoStatus) {
    FidoOut fidoOut = new FidoOut();
    fidoOut.subSystem = AppSDKException.SubSystem.UAF;
    return fidoOut.setStatus(fidoStatus);
  }

  /**
   * Parses the request as a JSON array of objects and edits each one in place. An existing
   * username is replaced with userName if non-empty, else with userDisplayName if non-empty, else
   * kept; objects without one get none. Example: [{"username":"x","header":{}}] with userName bob
   * and one extension becomes username bob, with a header exts array holding that extension.
   */
  public String augmentMessage(FidoIn fidoIn) {
    String uafMsg = fidoIn.fidoRequest;
    if (uafMsg == null) {
      return null;
    }

    JsonArray jsonMsg = JsonParser.parseString(uafMsg).getAsJsonArray();
    for (JsonElement je : jsonMsg) {
      JsonObject addedUserName = je.getAsJsonObject();
      if (addedUserName.has("username")) {
        if (fidoIn.userName != null && !(fidoIn.userName.isEmpty())) {
          addedUserName.addProperty("username", fidoIn.userName);
        } else if (fidoIn.userDisplayName != null && !(fidoIn.userDisplayName.isEmpty())) {
          addedUserName.addProperty("username", fidoIn.userDisplayName);
        }
      }
      if (je.getAsJsonObject().has("header")) {
        JsonObject header = je.getAsJsonObject().get("header").getAsJsonObject();
        IExtensionList extensionList = fidoIn.extensions;
        if (extensionList != null && extensionList.getExtensions() != null) {
          // A missing exts array is created first so the caller's extensions are appended after
          // any already present.
          if (header.get("exts") == null) {
            JsonArray exts = new JsonArray();
            header.add("exts", exts);
          }
          Gson gson = new Gson();
          Type listOfExtensionObject = new TypeToken<ArrayList<IExtension>>() {
          }.getType();
          // The explicit ArrayList<IExtension> type tells Gson how to serialize the list into a
          // JSON array.
          JsonArray jsonExts = gson.toJsonTree(extensionList.getExtensions(), listOfExtensionObject).getAsJsonArray();
          JsonArray ja = header.get("exts").getAsJsonArray();
          ja.addAll(jsonExts);
        }
      }
    }

    // The array is re-serialized even when nothing changed, so the output is Gson's compact form
    // of the input.
    uafMsg = jsonMsg.toString();

    return uafMsg;
  }

  /**
   * Returns null for a failed local setup or a location neither case matches; processAsync reports
   * that as NOT_INSTALLED.
   */
  public final ICommunicationClient createCommClient(FidoIn fidoIn) {
    ICommunicationClient commClient = null;
    switch (mClientLocation) {
      case REMOTE_CLIENT:
        commClient = new UafIntentCommClientAsync(mContext, fidoIn.getCallerActivityProxy());
        break;

      case LOCAL_CLIENT:
        // If reflective creation of UafIntentProcessor throws, the error is logged and no client
        // is created.
        try {
          // Instantiate the local processor to make sure the local UAF client is usable
          UafIntentProcessor.class.newInstance();
          commClient = new UafLocalCommClientAsync(mContext, fidoIn.getCallerActivityProxy());
        } catch (IllegalAccessException | InstantiationException e) {
          Logger.e(logTag, "Error instantiating uaf local client", e);
        }
        break;
    }
    return commClient;
  }

  /**
   * Shared by every instance and thread; init sets it for the remote client and reuses it on later
   * calls.
   */
  public static String selectedClientPackage;

  /**
   * Clearing it makes the next remote init run selectClientPackage again.
   */
  public static void resetSelectedMfac() {
    selectedClientPackage = null;
  }

  /**
   * Lists installed client packages, drops any the package manager cannot resolve, and keeps each
   * label at the same index as its package.
   */
  public final String selectClientPackage() {
    UafIntentCommClientAsync client = new UafIntentCommClientAsync(mContext, null);
    String[] packages = client.getServiceModuleList(null);

    ArrayList<String> pkgList = new ArrayList<String>(Arrays.asList(packages));
    ArrayList<String> labelsList = new ArrayList<>();

    PackageManager pkgManager = mContext.getPackageManager();

    Iterator<String> iterator = pkgList.iterator();
    while (iterator.hasNext()) {
      String pkg = null;
      try {
        pkg = iterator.next();
        ApplicationInfo applicationInfo = pkgManager.getApplicationInfo(pkg, 0);
        if (applicationInfo == null) {
          iterator.remove();
        } else {
          labelsList.add((String) pkgManager.getApplicationLabel(applicationInfo));
        }
      } catch (PackageManager.NameNotFoundException e) {
        iterator.remove();
        Logger.e(logTag, "No application with " + pkg + " found", e);
      }
    }

    String selectedPackage = null;
    // An empty list gives null, which init turns into NOT_INSTALLED; a single package is used
    // directly.
    if (!pkgList.isEmpty()) {
      if (pkgList.size() == 1) {
        selectedPackage = pkgList.get(0);
      } else {
        Intent intent = new Intent(mContext, SelectFromDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putStringArrayListExtra("DIALOGLIST", labelsList);
        intent.putExtra("DIALOGTITLEID", UiConfig.getText(mContext, UIConfigTags.LEVELS_SELECT_FIDO_CLIENT_VIEW, "select_fido_client_title", R.string.nnl_appsdk_select_fido_client));
        // With two or more packages, the first remaining one is returned.
        selectedPackage = pkgList.get(0);
      }
    }
    return selectedPackage;
  }


  /**
   * Leaves the given signature set in AppUtils whatever the result. Runs a policy check with the
   * default policy, then returns true only if the status stored in the container is SUCCESS.
   */
  public final boolean checkRegistrationForSignature(ActivityProxy fragment, String appId, Signature signature) {
    // Check if authentication is possible for this appid with the given signature
    AppUtils.setSignature(signature);
    ResultContainer<ResultType> resultContainer = new ResultContainer<>();
    checkAuthPossibleAsync(fragment, appId, null, resultContainer::set);
    return ResultType.SUCCESS.equals(resultContainer.get().data);
  }


}
