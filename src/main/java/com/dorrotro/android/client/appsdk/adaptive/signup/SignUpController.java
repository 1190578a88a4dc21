/*
 * Drives a multi-step sign-up: it turns the option map into per-field enabled and required flags,
 * validates the submitted form, and then chains method registrations through asynchronous
 * callbacks. From onSignUpProcessed the chain runs FIDO (passkey or security key) when offered,
 * then e-mail OTP, then SMS OTP, then Photo ID, each step moving on or falling back through
 * registerByMethod. State shared by all steps: signUpResult (its message is the user ID, its
 * session grows after each registration), formValues, and the single pendingPromise, which is
 * resolved on success or rejected with CANCELED. ConnectionRouteSwitchingUtils errors and mapped
 * SDK errors go back to the form through SignUpCallback.getSignUpData.
 */
package com.dorrotro.android.client.appsdk.adaptive.signup;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveCore;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveResult;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveStatus;
import com.dorrotro.android.client.appsdk.adaptive.MethodUIFactory;
import com.dorrotro.android.client.appsdk.adaptive.R;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.AuthenticationData;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.appsdk_plus.UserDataCache;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Promise;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import signup.SignUpCallback;
import signup.SignUpProcessorFactory;

/**
 *  Controller for the SignUp flow. Validates the sign-up form and runs the registration
 *  of the configured methods (FIDO, Email OTP, SMS OTP, Photo ID).
 * **/
public class SignUpController {
    /**
     * Settled at most once. resolvePromise and onCancel null the field before settling it, and
     * enable installs a fresh one.
     */
    public Promise pendingPromise;
    /**
     * The account entry produced by the sign-up step. registerByMethod reads its message as the
     * active user ID. Its session is passed to every later SDK call and extended with returned
     * session data, so it must be set before any registerByMethod call.
     */
    public SignUpFormData.SignUpFormEntry signUpResult;
    /**
     * A private copy of the caller's options. It supplies the four field modes plus "fido" and
     * "photoID", and is also passed to the SDK and back to the form callback.
     */
    public final HashMap options;

    /**
     * Set by the ActivityProxy overload of onSignUpFormSubmitted. The verify methods read entries
     * keyed by SignUpLabel names, so it must be set before they run.
     */
    public Map formValues;

    public final AppSdkPlusConfig sdkConfig;

    /**
     * Each field option is matched case-insensitively. "Required" enables the label and marks it
     * required, while "optional" enables it with required false. Any other value, or a missing
     * key, leaves that label untouched. The flags live on the enum constants, so this constructor
     * does not clear state those constants already hold.
     */
    public SignUpController(AppSdkPlusConfig sdkConfig, HashMap<String, String> options) {
        this.pendingPromise =  new Promise();
        this.options = new HashMap(options);
        this.sdkConfig = sdkConfig;
        SignUpProcessorFactory.getInstance().createSignUpProcessor(new HashMap(this.options));
        if (this.options.containsKey("fullName")) {
            String value = (String) this.options.get("fullName");
            if (value.equalsIgnoreCase("optional") || value.equalsIgnoreCase("required"))
            {
                SignUpLabel.setEnabledFor(SignUpLabel.FULL_NAME, true);
                SignUpLabel.setRequiredFor(SignUpLabel.FULL_NAME, value.equalsIgnoreCase("required"));
            }
        }
        if (this.options.containsKey("userName")) {
            final String value = (String)this.options.get("userName");
            if (value.equalsIgnoreCase("optional") || value.equalsIgnoreCase("required")) {
                SignUpLabel.setEnabledFor(SignUpLabel.USER_NAME, true);
                SignUpLabel.setRequiredFor(SignUpLabel.USER_NAME, value.equalsIgnoreCase("required"));
            }
        }
        if (this.options.containsKey("emailAddress")) {
            final String value = (String)this.options.get("emailAddress");
            if (value.equalsIgnoreCase("optional") || value.equalsIgnoreCase("required")) {
                SignUpLabel.setEnabledFor(SignUpLabel.EMAIL_ADDRESS, true);
                SignUpLabel.setRequiredFor(SignUpLabel.EMAIL_ADDRESS, value.equalsIgnoreCase("required"));
            }
        }
        if (this.options.containsKey("phoneNumber")) {
            final String value = (String)this.options.get("phoneNumber");
            if (value.equalsIgnoreCase("optional") || value.equalsIgnoreCase("required")) {
                SignUpLabel.setEnabledFor(SignUpLabel.PHONE_NUMBER, true);
                SignUpLabel.setRequiredFor(SignUpLabel.PHONE_NUMBER, value.equalsIgnoreCase("required"));
            }
        }
    }

    /**
     * Takes the promise out of the field before rejecting it. A later cancel or resolvePromise
     * then finds null and does nothing.
     */
    public void onCancel() {
        final Promise pendingPromise = this.pendingPromise;
        this.pendingPromise = null;

        if (pendingPromise != null) {
            pendingPromise.reject(new AppSDKException(ResultType.CANCELED));
        }
    }

    /**
     * Hands the options back together with the error and optional message, so the form can be
     * shown again. onRefresh does the same with no error.
     */
    public void onError(SignUpCallback callback, SignUpError error, String errorMessage) {
        callback.getSignUpData(options, error, errorMessage);
    }

    public void onRefresh(SignUpCallback callback)
    {
        callback.getSignUpData(options, null,null);
    }

    /**
     * Checks enabled labels in enum order (full name, user name, e-mail, phone) and reports only
     * the first problem. A required label with an empty value gets its requiredError, and a
     * non-empty value failing its format check gets its invalidError. Every enabled label needs a
     * non-null entry under its enum name, for example "PHONE_NUMBER", because isEmpty is called on
     * it.
     */
    public void onSignUpFormSubmitted(final Activity activity, SignUpCallback signUpCallback, Map<String, String> formValues)
    {
        for (SignUpLabel signUpLabel : SignUpLabel.values()) {
            if (signUpLabel.isEnable())
            {
                if (signUpLabel.isRequired() && formValues.get(signUpLabel.name()).isEmpty())
                {
                    onError(signUpCallback, signUpLabel.requiredError, null);
                    return;
                }
                else if (!formValues.get(signUpLabel.name()).isEmpty())
                {
                    String value = formValues.get(signUpLabel.name());
                    boolean isInvalid = false;
                    switch (signUpLabel)
                    {
                        // User names, and full names through the default branch, are only checked
                        // for presence, never for format.
                        case USER_NAME:
                            break;
                        case PHONE_NUMBER:
                            // Requires a plus sign and then 6 to 14 digits. "+4915112345" (10
                            // digits) passes, while "015112345" fails because it lacks the plus.
                            if (!value.matches("^\\+[0-9]{6,14}$")) isInvalid = true;
                            break;
                        case EMAIL_ADDRESS:
                            if(!value.matches("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) isInvalid = true;
                            break;
                        default:
                            break;
                    }
                    if (isInvalid)
                    {
                        onError(signUpCallback, signUpLabel.invalidError, null);
                        return;
                    }
                }
            }
        }

        // Reached only when every enabled label passed both checks.
        onSignUpFormSubmitted(ActivityProxy.createFromActivity(activity), signUpCallback, formValues);
    }

    /**
     * There are three outcomes. An empty address completes without error, skipping the step. If
     * Email OTP is unsupported, a required address fails with a localized SignUpError.OTHER
     * message and an optional one is skipped. Otherwise the OTP registration runs, and
     * handleEmailOtpResult filters its outcome before the callback sees it.
     */
    public final void verifyEmailByOtp(ActivityProxy proxy, ICompletionCallback<Void> callback)
    {
        String email = (String)this.formValues.get(SignUpLabel.EMAIL_ADDRESS.name());
        if (email.isEmpty())
        {
            callback.onComplete(null, null);
        }
        else if (!MethodUIFactory.getInstance().isSupported("Email OTP"))
        {
            if (SignUpLabel.isRequiredFor(SignUpLabel.EMAIL_ADDRESS))
            {
                String errorMessage = UiConfig.getText(proxy.getApplicationContext(),
                        UIConfigTags.LEVELS_SIGN_UP_VIEW,
                        "sign_up_email_not_supported",
                        R.string.nnl_appsdk_adaptive_email_not_supported);
                callback.onComplete(null, new ConnectionRouteSwitchingUtils(SignUpError.OTHER, errorMessage));
            }
            else
            {
                callback.onComplete(null, null);
            }
        }
        else
        {
            String methodType = "Email OTP";
            String description = "OTP Using Email";
            final String email1 = (String)this.formValues.get(SignUpLabel.EMAIL_ADDRESS.name());
            ICompletionCallback resultCallback = (ICompletionCallback<Void>) (result, exception) ->
                    handleEmailOtpResult(proxy, callback, result, exception);
            this.startOtpVerification(proxy, methodType, description, email1, resultCallback);
        }
    }

    /**
     * Unlike the e-mail step, an empty phone number starts the Photo ID step before completing the
     * callback, and so does a successful SMS OTP in onPhoneOtpResult. The unsupported case mirrors
     * verifyEmailByOtp and does not continue to Photo ID.
     */
    public final void verifyPhoneBySms(ActivityProxy proxy, SignUpCallback signUpCallback, ICompletionCallback<Void> callback)
    {
        if (((String) this.formValues.get(SignUpLabel.PHONE_NUMBER.name())).isEmpty())
        {
            registerByMethod(proxy, signUpCallback, SignUpMethod.PHOTO_ID);
            callback.onComplete(null, null);
        }
        else if (!MethodUIFactory.getInstance().isSupported("SMS OTP"))
        {
            if (SignUpLabel.isRequiredFor(SignUpLabel.PHONE_NUMBER)) {
                String errorMessage = UiConfig.getText(proxy.getApplicationContext(),
                        UIConfigTags.LEVELS_SIGN_UP_VIEW,
                        "sign_up_phone_not_supported",
                        R.string.nnl_appsdk_adaptive_phone_not_supported);
                callback.onComplete(null, new ConnectionRouteSwitchingUtils(SignUpError.OTHER, errorMessage));
            } else {
                callback.onComplete(null, null);
            }
        }
        else
        {
            String methodType = "SMS OTP";
            String description = "OTP Using SMS";
            String phoneNumber = (String)this.formValues.get(SignUpLabel.PHONE_NUMBER.name());
            ICompletionCallback resultCallback = (ICompletionCallback<Void>) (result, exception) ->
                    this.onPhoneOtpResult(proxy, callback, signUpCallback, result, exception);
            this.startOtpVerification(proxy, methodType, description, phoneNumber, resultCallback);
        }
    }

    /**
     * Makes the account's user ID active before dispatching, so later lookups such as the
     * credential cache read in onFidoCheckResult use that user. PASSKEY and SECURITY_KEY both
     * enter the FIDO availability check, which decides which kind is actually offered.
     */
    public final void registerByMethod(ActivityProxy proxy, SignUpCallback signUpCallback, SignUpMethod method) {
        String userID = this.signUpResult.message;
        AppSDKPlus.setActiveUser(userID);
        switch (method)
        {
            case PASSKEY:
            case SECURITY_KEY:
                startFidoRegistration(proxy, signUpCallback);
                break;
            case E_MAIL:
                // The e-mail completion handler starts the SMS step, so E_MAIL covers both the
                // e-mail and phone steps and finishes the activity at the end.
                ICompletionCallback emailOtpCallback = (ICompletionCallback<Void>) (result, exception) -> onEmailVerified(signUpCallback, proxy, result, exception);
                verifyEmailByOtp(proxy, emailOtpCallback);
                break;
            case SMS:
                // Used alone, the SMS step finishes the activity from onSmsVerified once the phone
                // step completes.
                ICompletionCallback smsOtpCallback = (ICompletionCallback<Void>) (result, exception) -> onSmsVerified(signUpCallback, proxy, result, exception);
                verifyPhoneBySms(proxy, signUpCallback, smsOtpCallback);
                break;
            case PHOTO_ID:
                ICompletionCallback photoIdCallback = (ICompletionCallback<Void>) (result, exception) -> onPhotoIdVerified(signUpCallback, proxy, result, exception);
                confirmPhotoId(signUpCallback, photoIdCallback);
        }
    }

    /// Registration completion handlers
    public final void onRegistrationDone(SignUpFormData.SignUpFormEntry result, Throwable exception) {
        // Stored before resolvePromise, which reads the entry's session and message.
        signUpResult = result;
        resolvePromise();
    }

    public final void onPhotoIdRegistered(ActivityProxy proxy, SignUpFormData.SignUpFormEntry result, Throwable exception) {
        // Same as onRegistrationDone, then the activity is finished after the promise is resolved.
        signUpResult = result;
        resolvePromise();
        proxy.finishAsync();
    }

    /**
     * An AppSDKException is only logged and leaves the promise pending, while any other failure
     * rejects it as CANCELED; both end the activity. On success the returned session data is
     * merged into signUpResult.session and the chain continues with the e-mail step.
     */
    public final void onFidoRegistered(ActivityProxy proxy, SignUpCallback signUpCallback, AuthenticationData result, Throwable exception) {
        if (exception != null) {
            if (exception instanceof AppSDKException) {
                Logger.e("SignUpController", "Registration failed", exception);
            } else {
                onCancel();
            }

            proxy.finishAsync();
            return;
        }

        if(result != null && result.sessionData != null)
            signUpResult.session.putAll(result.sessionData.getMap());
        registerByMethod(proxy, signUpCallback, SignUpMethod.E_MAIL);
    }

    public final void onPhotoIdFinished(ActivityProxy proxy, Void result, Throwable exception)
    {
        if (exception == null)
        {
            ICompletionCallback callback = (ICompletionCallback<SignUpFormData.SignUpFormEntry>) (entry, exception1) ->
                    onRegistrationDone(entry, exception1);
            // Always fails with a NullPointerException at this point.
            throw null;
        }
        else
        {
            // Failure handling matches onFidoRegistered: an AppSDKException is logged, anything
            // else cancels, and the activity is finished.
            if (exception instanceof AppSDKException)
                Logger.e("SignUpController", "Registration failed", exception);
            else
                onCancel();

            proxy.finishAsync();
        }
    }

    /**
     * Maps OTP failures for the phone step. An AppSDKException on a required phone yields
     * SignUpError.OTHER. The same exception on an optional phone yields INVALID_PHONE_NUMBER. On
     * success the chain moves to Photo ID and the callback completes cleanly.
     */
    public final void onPhoneOtpResult(ActivityProxy proxy, ICompletionCallback<Void> callback, SignUpCallback signUpCallback, Void result, Throwable exception) {
        if (exception != null) {
            if (exception instanceof AppSDKException) {
                AppSDKException appexception = (AppSDKException)exception;
                if(SignUpLabel.isRequiredFor(SignUpLabel.PHONE_NUMBER)) {
                    // For example, a CANCELED result on a required phone shows the "phone
                    // required" text, and any other result type shows the generic "something went
                    // wrong" text.
                    String mesage = appexception.getResultType().equals(ResultType.CANCELED) ? UiConfig.getText(proxy.getApplicationContext(),
                            UIConfigTags.LEVELS_SIGN_UP_VIEW,
                            "sign_up_phone_required",
                            R.string.nnl_appsdk_adaptive_phone_required) : UiConfig.getText(proxy.getApplicationContext(),
                            UIConfigTags.LEVELS_SIGN_UP_VIEW,
                            "sign_up_something_went_wrong",
                            R.string.nnl_appsdk_adaptive_something_went_wrong);

                    callback.onComplete(null, new ConnectionRouteSwitchingUtils(SignUpError.OTHER, mesage));
                    return;
                }
                callback.onComplete(null, new ConnectionRouteSwitchingUtils(SignUpError.INVALID_PHONE_NUMBER, "Phone Number is not valid"));
                return;
            }

            // A non-SDK failure rejects the promise yet still completes the callback without
            // error, so the caller's finish handling runs normally.
            this.onCancel();
            callback.onComplete(null, null);
            return;
        }
        this.registerByMethod(proxy, signUpCallback, SignUpMethod.PHOTO_ID);
        callback.onComplete(null, null);
    }

    /**
     * The last handler of the E_MAIL chain. It reports a ConnectionRouteSwitchingUtils error to
     * the form, cancels on any other failure, and always finishes the activity.
     */
    public final void onEmailVerificationDone(SignUpCallback signUpCallback, ActivityProxy proxy, Void o, Throwable exception) {
        if (exception != null) {
            if (exception instanceof ConnectionRouteSwitchingUtils) {
                onError(signUpCallback, ((ConnectionRouteSwitchingUtils) exception).signUpError, ((ConnectionRouteSwitchingUtils) exception).message);
            } else {
                this.onCancel();
            }
        }
        proxy.finishAsync();
    }

    /**
     * On failure it reports or cancels and ends the activity without trying SMS. On success it
     * starts the phone step, with onEmailVerificationDone as its completion.
     */
    public final void onEmailVerified(SignUpCallback signUpCallback, ActivityProxy proxy, Void o, Throwable exception) {
        if(exception != null) {
            if (exception instanceof ConnectionRouteSwitchingUtils) {
                onError(signUpCallback, ((ConnectionRouteSwitchingUtils) exception).signUpError, ((ConnectionRouteSwitchingUtils) exception).message);
            } else {
                this.onCancel();
            }
            proxy.finishAsync();
            return;
        }

        ICompletionCallback callback = (ICompletionCallback<Void>) (result, exception1) -> onEmailVerificationDone(signUpCallback, proxy, result, exception1);
        verifyPhoneBySms(proxy, signUpCallback, callback);
    }

    /**
     * Same handling as onEmailVerificationDone; the activity is finished whether or not the step
     * failed.
     */
    public final void onSmsVerified(SignUpCallback signUpCallback, ActivityProxy proxy, Void o, Throwable exception) {
        if(exception != null) {
            if (exception instanceof ConnectionRouteSwitchingUtils) {
                onError(signUpCallback, ((ConnectionRouteSwitchingUtils) exception).signUpError, ((ConnectionRouteSwitchingUtils) exception).message);
            } else {
                this.onCancel();
            }
        }
        proxy.finishAsync();
    }

    /**
     * Same handling as onEmailVerificationDone, for the completion of confirmPhotoId.
     */
    public final void onPhotoIdVerified(SignUpCallback signUpCallback, ActivityProxy proxy, Void o, Throwable exception) {
        if (exception != null) {
            if (exception instanceof ConnectionRouteSwitchingUtils) {
                onError(signUpCallback, ((ConnectionRouteSwitchingUtils) exception).signUpError, ((ConnectionRouteSwitchingUtils) exception).message);
            } else {
                this.onCancel();
            }
        }
        proxy.finishAsync();
    }

    public void onSignUpFormSubmitted(ActivityProxy proxy, SignUpCallback signUpCallback, Map<String, String> formValues)
    {
        // Stored first so the later verify steps can read the submitted values.
        this.formValues = formValues;

        ICompletionCallback callback = (ICompletionCallback<SignUpFormData.SignUpFormEntry>) (entry, exception) ->
            onSignUpProcessed(signUpCallback, proxy, entry, exception);
        // Always fails with a NullPointerException at this point.
        throw null;
    }

    /**
     * Error mapping: ALREADY_INITIALIZED becomes ACCOUNT_ALREADY_EXISTS, CONNECTION_ERROR keeps
     * its meaning, other SDK result types become OTHER with a localized message, and non-SDK
     * failures cancel the promise. Each error except the cancel goes back to the form without
     * finishing the activity.
     */
    public final void onSignUpProcessed(SignUpCallback signUpCallback, ActivityProxy proxy, SignUpFormData.SignUpFormEntry signUpFormEntry, Throwable exception)
    {
        if (exception != null) {
            Logger.e("SignUpController", "Error during sign-up", exception);

            if (exception instanceof AppSDKException) {
                AppSDKException appSdkException = (AppSDKException)exception;
                switch (appSdkException.getResultType()) {
                    case ALREADY_INITIALIZED:
                        this.onError(signUpCallback, SignUpError.ACCOUNT_ALREADY_EXISTS, null);
                        break;
                    case CONNECTION_ERROR:
                        this.onError(signUpCallback, SignUpError.CONNECTION_ERROR, null);
                        break;
                    default:
                        String errorMessage = UiConfig.getText(proxy.getApplicationContext(),
                                UIConfigTags.LEVELS_SIGN_UP_VIEW,
                                "sign_up_something_went_wrong",
                                R.string.nnl_appsdk_adaptive_something_went_wrong);
                        this.onError(signUpCallback, SignUpError.OTHER, errorMessage);
                }
            } else {
                this.onCancel();
            }
        } else {
            // The account now exists. The chain starts at PASSKEY, which routes into
            // startFidoRegistration.
            signUpResult = signUpFormEntry;
            registerByMethod(proxy, signUpCallback, SignUpMethod.PASSKEY);
        }
    }

    public final void confirmPhotoId(SignUpCallback signUpCallback, ICompletionCallback<Void> callback) {
        // Photo ID is offered only when options maps "photoID" to "true" (ignoring case) and the
        // UI factory supports "Photo ID". The UI is then asked to confirm, and the callback
        // completes at once without waiting for that answer.
        if (options.containsKey("photoID") && ((String) options.get("photoID")).equalsIgnoreCase("true") && MethodUIFactory.getInstance().isSupported("Photo ID")) {
            signUpCallback.confirmMethodRegistration(SignUpMethod.PHOTO_ID);
            callback.onComplete(null, null);
        } else {
            ICompletionCallback<SignUpFormData.SignUpFormEntry> registrationCallback = (ICompletionCallback<SignUpFormData.SignUpFormEntry>) (entry, exception) ->
                    onUserRegistered(callback, entry, exception);
            // Always fails with a NullPointerException at this point.
            throw null;
        }
    }

    /**
     * Forwards a failure unchanged to the callback. On success it stores the entry, resolves the
     * promise, then completes the callback without error.
     */
    public final void onUserRegistered(ICompletionCallback callback, SignUpFormData.SignUpFormEntry result, Throwable exception) {
        if (exception != null) {
            callback.onComplete(null, exception);
            return;
        }
        signUpResult = result;
        resolvePromise();
        callback.onComplete(null, null);
    }

    public final void startFidoRegistration(ActivityProxy proxy, SignUpCallback signUpCallback)
    {
        // A missing "fido" option counts as not "true", because equalsIgnoreCase on a null
        // argument returns false.
        String fidoOption= (String)options.get("fido");
        if (!"true".equalsIgnoreCase(fidoOption)) {
            registerByMethod(proxy, signUpCallback, SignUpMethod.E_MAIL);
        } else {
            AppSDKPlus appSDKPlus = new AppSDKPlus(this.sdkConfig, proxy.getApplicationContext());
            SessionData session = this.signUpResult.session;
            ICompletionCallback callback = (ICompletionCallback<AuthenticationData>) (Boolean, exception) ->
                    onFidoCheckResult(proxy, signUpCallback, Boolean, exception);
            // Receives the account session and the full option map. The AuthenticationData result
            // is inspected in onFidoCheckResult.
            appSDKPlus.checkRegPossibleAsync(proxy, session, this.options, callback);
        }
    }

    /**
     * Any failure falls back to the e-mail step. Otherwise the "authenticators" array picks the
     * method: a "platform" attachment selects PASSKEY and stops the scan, and "cross-platform"
     * selects SECURITY_KEY while the scan goes on. So [cross-platform, platform] ends as PASSKEY.
     * With no attachment found, method stays null and the chain falls back to e-mail.
     */
    public final void onFidoCheckResult(ActivityProxy proxy, SignUpCallback signUpCallback, AuthenticationData authData, Throwable exception) {
        if(exception != null) {
            Logger.e("SignUpController", "Fido registration was failed", exception);
            registerByMethod(proxy, signUpCallback, SignUpMethod.E_MAIL);
        }
        else {
            SignUpMethod method = null;
            boolean hasPlatform = true;
            if(authData != null && authData.additionalInfo != null && authData.additionalInfo.has("authenticators")) {
                Iterator iterator = authData.additionalInfo.getAsJsonArray("authenticators").iterator();
                while(iterator.hasNext()) {
                    JsonElement authenticator = (JsonElement) iterator.next();
                    if(authenticator.getAsJsonObject().has("authenticatorAttachment")) {
                        if("platform".equals(authenticator.getAsJsonObject().get("authenticatorAttachment").getAsString())) {
                            method = SignUpMethod.PASSKEY;
                            // The active user's cached FIDO2 credentials are checked. If any
                            // already has a "platform" attachment, hasPlatform becomes false and
                            // the passkey offer is dropped in favour of e-mail.
                            ArrayList<UserDataCache.Fido2Credential> fido2CredentialList = UserDataCache.getInstance(proxy.getApplicationContext()).getUserData(AppSDKPlus.getActiveUser()).fido2CredentialIds;
                            Iterator iter2 = fido2CredentialList.iterator();
                            while(iter2.hasNext()) {
                                UserDataCache.Fido2Credential fido2Credential = (UserDataCache.Fido2Credential) iter2.next();
                                if(fido2Credential.authenticatorAttachment.equals("platform")) {
                                    hasPlatform = false;
                                    break;
                                }
                            }

                            break;
                        }

                        if("cross-platform".equals(authenticator.getAsJsonObject().get("authenticatorAttachment").getAsString())) {
                            method = SignUpMethod.SECURITY_KEY;
                        }
                    }
                }
            }

            // Only a chosen method that passed the cache check is sent to the UI for confirmation.
            // onConfirmationResponse handles a confirmed or declined method.
            if(method != null && hasPlatform) {
                signUpCallback.confirmMethodRegistration(method);
            }
            else {
                Logger.e("SignUpController", "Fido registration was failed");
                registerByMethod(proxy, signUpCallback, SignUpMethod.E_MAIL);
            }

        }
    }

    /**
     * Runs as two async calls. First it fetches the methods already registered for the session.
     * Then onMethodsLoaded registers the requested method only if it is missing. The callback gets
     * the final outcome either way.
     */
    public final void startOtpVerification(ActivityProxy proxy, String methodType, String description, String identifier, ICompletionCallback callback)
    {
        AdaptiveCore adaptive = new AdaptiveCore(proxy.getApplicationContext(), this.sdkConfig);
        SessionData sessionData = this.signUpResult.session;
        ICompletionCallback resultCallback = (ICompletionCallback<List<AdaptiveMethod>>) (adaptiveMethodList, exception) -> onMethodsLoaded(callback, methodType, identifier, description, proxy, adaptiveMethodList, exception);
        adaptive.getMethodsAsync(sessionData, null, resultCallback);
    }

    public final void onMethodsLoaded(ICompletionCallback callback, String methodType, String identifier, String description, ActivityProxy proxy, List<AdaptiveMethod> adaptiveMethodList, Throwable exception)
    {
        if (exception != null) {
            callback.onComplete(null, exception);
            return;
        }

        // Nothing to register when the method is already present
        if (adaptiveMethodList != null) {
            for(int i = 0; i < adaptiveMethodList.size(); ++i) {
                if (((AdaptiveMethod)adaptiveMethodList.get(i)).type.equals(methodType) && (identifier == null || ((AdaptiveMethod)adaptiveMethodList.get(i)).data.get("identifier").getAsString().equals(identifier))) {
                    callback.onComplete(null, null);
                    return;
                }
            }
        }

        HashMap extras = null;
        // Only the OTP steps pass an identifier. For Photo ID, extras stays null and no
        // otpIdentifier is sent.
        if (identifier != null) {
            extras = new HashMap();
            extras.put("otpIdentifier", identifier);
        }

        ArrayList<AdaptiveMethod> selected = new ArrayList();
        selected.add(new AdaptiveMethod(methodType, description));
        AdaptiveCore adaptive = new AdaptiveCore(proxy.getApplicationContext(), this.sdkConfig);
        SessionData session = this.signUpResult.session;
        ICompletionCallback resultCallback = (ICompletionCallback<AdaptiveResult>) (result, exception1) ->
                onRegisterAdaptiveResult(callback, result, exception1);
        // Registers exactly one method, built from methodType and description, against the account
        // session.
        adaptive.startRegister(session).processMethodAsync(proxy, selected, extras, resultCallback);
    }

    public final void onRegisterAdaptiveResult(ICompletionCallback callback, AdaptiveResult result, Throwable exception) {
        if (exception != null) {
            callback.onComplete(null, exception);
        } else {
            // Merging keeps signUpResult.session current, so the next step and the resolved result
            // carry the session returned by this registration.
            if (result.sessionData != null) {
                this.signUpResult.session.putAll(result.sessionData.getMap());
            }

            callback.onComplete(null, null);
        }

    }

    /**
     * Only an AppSDKException for a required e-mail stops the chain. It is reported as
     * SignUpError.OTHER, with the generic message unless the result type is CANCELED. Any other
     * failure, or any failure on an optional e-mail, completes without error, so the chain
     * continues to the SMS step.
     */
    public static void handleEmailOtpResult(ActivityProxy proxy, ICompletionCallback<Void> callback, Void result, Throwable exception) {
        if (exception != null) {
            if(exception instanceof AppSDKException) {
                AppSDKException appexception = (AppSDKException)exception;
                if(SignUpLabel.isRequiredFor(SignUpLabel.EMAIL_ADDRESS)) {
                    String mesage = appexception.getResultType().equals(ResultType.CANCELED) ? "" : UiConfig.getText(proxy.getApplicationContext(),
                            UIConfigTags.LEVELS_SIGN_UP_VIEW,
                            "sign_up_something_went_wrong",
                            R.string.nnl_appsdk_adaptive_something_went_wrong);
                    callback.onComplete(null, new ConnectionRouteSwitchingUtils(SignUpError.OTHER, mesage));
                    return;
                }
            }
        }

        callback.onComplete(null, null);
    }

    public Promise enable() {
        // A promise that is still pending is dropped unsettled and only logged.
        if(this.pendingPromise != null)
            Logger.i("SignUpController", "Previous promise will be replaced");
        this.pendingPromise = new Promise();
        return this.pendingPromise;
    }

    public final void resolvePromise() {
        // The success result is marked SIGN_UP with SUCCESS. It carries the account session and a
        // profile whose "userName" is signUpResult.message, the same value registerByMethod uses
        // as the user ID.
        AdaptiveResult result = new AdaptiveResult(AdaptiveResult.AdaptiveOperation.SIGN_UP);
        result.status = AdaptiveStatus.SUCCESS;
        result.sessionData = signUpResult.session;
        result.profileData = new HashMap();
        result.profileData.put("userName", signUpResult.message);

        // Cleared before resolving, so a later onCancel or second resolvePromise cannot settle the
        // same promise again.
        final Promise pendingPromise = this.pendingPromise;
        this.pendingPromise = null;

        if(pendingPromise != null)
            pendingPromise.resolve(result);
    }

    public void onConfirmationResponse(ActivityProxy proxy, SignUpCallback signUpCallback, SignUpMethod method, Boolean isConfirmed)
    {
        // isConfirmed is unboxed here, so it must not be null.
        if (isConfirmed)
        {
            // A confirmed passkey or security key runs FIDO registration limited to one
            // attachment. A confirmed Photo ID runs the adaptive Photo ID registration. Any other
            // confirmed method does nothing here.
            if (method == SignUpMethod.PASSKEY || method == SignUpMethod.SECURITY_KEY)
            {
                AppSDKPlus sdk = new AppSDKPlus(this.sdkConfig, proxy.getApplicationContext());
                SessionData sessionData = this.signUpResult.session;
                HashMap data = new HashMap();
                JsonArray extensions = new JsonArray();

                // Restrict the registration to the chosen authenticator attachment
                JsonArray attachmentValue = new JsonArray();
                JsonObject filter = new JsonObject();
                JsonObject extension = new JsonObject();
                // For PASSKEY, data maps "extensions" to a JSON array string holding one object.
                // That object's "data" is the string {"authenticatorAttachment":["platform"]}, and
                // "fail_if_unknown" is false. SECURITY_KEY uses "cross-platform" instead.
                attachmentValue.add(method == SignUpMethod.PASSKEY ? "platform" : "cross-platform");
                filter.add("authenticatorAttachment", attachmentValue);
                extension.addProperty("id", "dorrotro.webauthnAuthenticatorFilter");
                extension.addProperty("data", filter.toString());
                extension.addProperty("fail_if_unknown", false);
                extensions.add(extension);

                data.put("extensions", extensions.toString());
                ICompletionCallback callback = (ICompletionCallback<AuthenticationData>) (AuthenticationData, exception) -> onFidoRegistered(proxy, signUpCallback, AuthenticationData, exception);
                sdk.registerAsync(proxy, sessionData, data, callback);
            }

            if (method == SignUpMethod.PHOTO_ID) {
                ICompletionCallback callback = (ICompletionCallback<Void>) (result, exception) -> onPhotoIdFinished(proxy, result, exception);
                // A null identifier makes any existing Photo ID method count as already
                // registered. The outcome is handled by onPhotoIdFinished.
                startOtpVerification(proxy, "Photo ID", "Using Photo ID", null, callback);
            }
        } else {
            // A declined passkey, security key, e-mail or SMS confirmation moves on to the e-mail
            // step.
            if (method == SignUpMethod.PHOTO_ID)
            {
                ICompletionCallback<SignUpFormData.SignUpFormEntry> callback = (ICompletionCallback<SignUpFormData.SignUpFormEntry>) (entry, exception) ->
                        onPhotoIdRegistered(proxy, entry, exception);
                // Always fails with a NullPointerException at this point.
                throw null;
            }
            else
                registerByMethod(proxy, signUpCallback, SignUpMethod.E_MAIL);
        }
    }

    public void onConfirmationResponse(Activity activity, SignUpCallback signUpCallback, SignUpMethod method, Boolean isConfirmed) {
        // Wraps the activity in a proxy and delegates, just as the Activity overload of
        // onSignUpFormSubmitted does.
        onConfirmationResponse(ActivityProxy.createFromActivity(activity), signUpCallback, method, isConfirmed);
    }

    /**
     * Each constant pairs the error for a missing value with the error for a failed format check.
     * FULL_NAME has no invalid error, because its value is never format-checked. The enabled and
     * required flags are mutable fields on the constants, so they are shared by every controller
     * in the process.
     */
    public enum SignUpLabel {
        FULL_NAME(SignUpError.FULL_NAME_REQUIRED, null),
        USER_NAME(SignUpError.USER_NAME_REQUIRED, SignUpError.INVALID_USERNAME),
        EMAIL_ADDRESS(SignUpError.EMAIL_ADDRESS_REQUIRED, SignUpError.INVALID_EMAIL_ADDRESS),
        PHONE_NUMBER(SignUpError.PHONE_NUMBER_REQUIRED, SignUpError.INVALID_PHONE_NUMBER);

        private boolean enabled = false;
        private boolean required = false;

        public final SignUpError requiredError;
        public final SignUpError invalidError;

        SignUpLabel(SignUpError error, SignUpError invalidError) {
            this.requiredError = error;
            this.invalidError = invalidError;
        }

        /**
         * The static accessors read and write the same fields as isEnable and isRequired, only
         * taking the label as an argument.
         */
        public static boolean isRequiredFor(SignUpLabel signUpLabel)
        {
            return signUpLabel.required;
        }

        public static void setEnabledFor(SignUpLabel signUpLabel, boolean isEnabled)
        {
            signUpLabel.enabled = isEnabled;
        }
        public static void setRequiredFor(SignUpLabel signUpLabel, boolean isRequired)
        {
            signUpLabel.required = isRequired;
        }

        public boolean isEnable() {
            return this.enabled;
        }

        public boolean isRequired()
        {
            return this.required;
        }
    }
}
