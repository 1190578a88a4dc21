/*
 * Supplies the default adaptive-authentication UI: which method types are supported, their display
 * titles, instructions and icons, and the IMethodUI object that drives each method. Display text
 * comes from UiConfig, looked up by a view-level list and a tag, with a string resource passed as
 * the fallback. For FIDO Auth with a policy id, the title and icon can instead come from the
 * policy object that UiConfig's JSON wrapper returns for policyMap. createMethodUI builds the same
 * five method types that isSupported accepts, and pairs most of them with a live-data object that
 * shows their screens through the ActivityProxy.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DefaultMethodUIFactory extends MethodUIFactory {

    /**
     * Activity-based entry point that wraps the activity with ActivityProxy.find and delegates to
     * the proxy overload with no SessionData.
     */
    @Deprecated
    @Override
    public IMethodUI createMethodUI(Activity activity, String methodName, HashMap<String, String> params) {
        return createMethodUI(ActivityProxy.find(activity), methodName, params, null);
    }

    @Override
    public List<List<AdaptiveMethod>> getGroups() {
        // Builds a fresh list on each call: a single group holding the Email OTP and SMS OTP
        // methods, in that order.
        List<List<AdaptiveMethod>> groupList = new ArrayList<>();
        List<AdaptiveMethod> group = new ArrayList<>();
        AdaptiveMethod item = new AdaptiveMethod("Email OTP", "OTP Using Email");
        group.add(item);
        item = new AdaptiveMethod("SMS OTP", "OTP Using SMS");
        group.add(item);
        groupList.add(group);
        return groupList;
    }

    /**
     * Only FIDO Auth with a non-null policyId consults the UiConfig JSON, and every other case
     * returns null; methodType must be non-null or equals throws a NullPointerException.
     */
    @Override
    public String getIcon(String methodType, String policyId, Context context) {
        JsonObject policyObj = null;
        if (methodType.equals("FIDO Auth") && policyId != null) {
            if (UiConfig.getJsonWrapper(context) != null) {
                JsonElement policyElement = UiConfig.getJsonWrapper(context).searchUp("policyMap", policyId);
                // Gson's getAsJsonObject throws IllegalStateException if the policy entry is not a
                // JSON object.
                if (policyElement != null)
                    policyObj = policyElement.getAsJsonObject();
            }
        }
        String value = null;
        // A policy object without an icon key leaves the result null, the same as having no policy
        // at all.
        if (policyObj != null && policyObj.has("icon")) {
            JsonElement iconElement = policyObj.get("icon");
            value = iconElement.getAsString();
        }
        return value;
    }

    /**
     * Only SMS OTP, Digital Credential and Email OTP have instructions; the FIDO types and any
     * other value throw IllegalArgumentException.
     */
    @Override
    public String getInstructions(String methodType, Context context) {

        switch (methodType) {
            case "SMS OTP":
                return UiConfig.getText(context, UIConfigTags.LEVELS_ADAPTIVE_VIEW, "register_phone_title", R.string.nnl_appsdk_adaptive_phone_instruction);
            case "Digital Credential":
                return UiConfig.getText(context, UIConfigTags.LEVELS_ADAPTIVE_VIEW, "register_digital_credential_title", R.string.nnl_appsdk_digital_credential_instruction);
            case "Email OTP":
                return UiConfig.getText(context, UIConfigTags.LEVELS_ADAPTIVE_VIEW, "register_email_title", R.string.nnl_appsdk_adaptive_email_instruction);

            default:
                throw new IllegalArgumentException("No Instructions found");
        }
    }

    /**
     * Builds the title from two parts resolved through UiConfig: an operation-specific prefix
     * pattern and a method name.
     */
    @Override
    public String getTitle(String methodType, Operation operation, Context context) {
        List<String> layoutViewLevels = UIConfigTags.LEVELS_SIGN_IN_VIEW;
        String titlePrefix = null;

        // Auth and Trans each take a prefix from the methods view. Reg takes no prefix but
        // switches the method-name lookup to the suggest-registration view, and then falls into
        // default, which only breaks. Any other operation keeps the sign-in view and has no
        // prefix.
        switch (operation) {
            case Auth:
                String tempRes = null;
                tempRes = UiConfig.getText(context, UIConfigTags.LEVELS_METHODS_VIEW, "method_sign_in_title_prefix", R.string.nnl_appsdk_adaptive_auth_title_prefix);
                titlePrefix = tempRes;
                break;

            case Trans:
                titlePrefix = UiConfig.getText(context, UIConfigTags.LEVELS_METHODS_VIEW, "method_transaction_title_prefix", R.string.nnl_appsdk_adaptive_trans_title_prefix);
                break;
            case Reg:
                layoutViewLevels = UIConfigTags.LEVELS_SUGGEST_REG_VIEW;
            default:
                break;
        }
        String methodTitle = null;

        // Method types without a case here, including unknown ones, leave methodTitle null.
        switch (methodType) {
            case "SMS OTP":
                methodTitle = UiConfig.getText(context, layoutViewLevels, "method_title_sms", R.string.nnl_appsdk_adaptive_sms);
                break;
            case "FIDO OOB Auth":
                methodTitle = UiConfig.getText(context, layoutViewLevels, "method_title_mobile_device", R.string.nnl_appsdk_adaptive_oob);
                break;
            case "FIDO Auth":
                methodTitle = UiConfig.getText(context, layoutViewLevels, "method_title_fido", R.string.nnl_appsdk_adaptive_fido_auth);
                break;
            case "Digital Credential":
                methodTitle = UiConfig.getText(context, layoutViewLevels, "method_title_digital_credential", R.string.nnl_appsdk_adaptive_digital_credential);
                break;
            case "Email OTP":
                methodTitle = UiConfig.getText(context, layoutViewLevels, "method_title_email", R.string.nnl_appsdk_adaptive_email);
                break;
            case "Email OTP|SMS OTP":
                methodTitle = UiConfig.getText(context, layoutViewLevels, "method_title_email_or_sms", R.string.nnl_appsdk_adaptive_email_sms);
                break;

        }

        // With no prefix the bare method title is returned, and that title is null for an
        // unmatched method type.
        if (titlePrefix == null || titlePrefix.isEmpty())
            return methodTitle;

        // Otherwise the prefix is a MessageFormat pattern whose {0} receives the method title, or
        // an empty string if none was found. For example, the pattern Use {0} with the title SMS
        // formats to Use SMS. Apostrophes in the prefix act as MessageFormat quote characters.
        Object[] messageParams = {methodTitle != null ? methodTitle : ""};
        MessageFormat format = new MessageFormat(titlePrefix);
        return format.format(messageParams);
    }

    /**
     * Accepts exactly the five types that createMethodUI can build; the combined Email OTP|SMS OTP
     * type, which getTitle can name, is reported as unsupported.
     */
    @Override
    public boolean isSupported(String methodType) {
        switch (methodType) {
            case "SMS OTP":
            case "FIDO OOB Auth":
            case "FIDO Auth":
            case "Digital Credential":
            case "Email OTP":
                return true;
        }
        return false;
    }

    /**
     * Each UI gets the proxy's application context, the request params and the session data, and
     * the proxy is passed to each live-data object so it can reach the current activity.
     */
    @Override
    public IMethodUI createMethodUI(ActivityProxy proxy, String methodName, HashMap<String, String> params, SessionData data) {
        Context context = proxy.getApplicationContext();
        OtpMethodUI otpMethodUI;
        switch (methodName) {
            case "SMS OTP":
            case "Email OTP":
                //Email uses the OTP processor
                otpMethodUI = new OtpMethodUI(context, params, data);
                // Both OTP channels share OtpMethodUI. The live data is built after the UI because
                // it needs a reference back to that UI, and it is then attached with setLiveData.
                otpMethodUI.setLiveData(new DefaultOtpLiveData(proxy, otpMethodUI));
                return otpMethodUI;
            case "FIDO OOB Auth":
                FidoOOBAuthMethodUI ui = new FidoOOBAuthMethodUI(context, params, data);
                ui.setLiveData(new DefaultOobLiveData(proxy, ui));
                return ui;
            // FIDO Auth receives the proxy itself rather than a context, and it is returned
            // without any live-data object.
            case "FIDO Auth":
                //NO need to set the liveData.
                return new FidoAuthMethodUI(data, proxy, params);
            case "Digital Credential":
                DigitalCredentialMethodUI credentialMethodUI = new DigitalCredentialMethodUI(context, params, data);
                credentialMethodUI.setLiveData(new DefaultDigitalCredentialLiveData(proxy, credentialMethodUI));
                return credentialMethodUI;
            // Any other name fails with an AppSDKException of type FAILURE, which matches
            // isSupported returning false.
            default:
                throw new AppSDKException(ResultType.FAILURE, "MethodType not supported");
        }
    }

    /**
     * For FIDO Auth with a policyId, a title string in the matching policy object wins. Every
     * other case, including a policy object with no title key, falls back to the three-argument
     * getTitle.
     */
    @Override
    public String getTitle(String methodType, String policyId, Operation operation, Context context) {
        JsonObject policyObj = null;
        if (methodType.equals("FIDO Auth") && policyId != null) {
            if (UiConfig.getJsonWrapper(context) != null) {
                JsonElement policyElement = UiConfig.getJsonWrapper(context).searchUp("policyMap", policyId);
                if (policyElement != null)
                    policyObj = policyElement.getAsJsonObject();
            }
        }
        String value = null;
        if (policyObj != null && policyObj.has("title")) {
            JsonElement titleElement = policyObj.get("title");
            value = titleElement.getAsString();
        } else {
            // for default values in strings.xml
            value = getTitle(methodType, operation, context);
        }
        return value;
    }

}
