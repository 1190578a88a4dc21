package com.dorrotro.android.client.appsdk.adaptive;

import com.dorrotro.android.client.appsdk_plus.AuthenticationData;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of an adaptive flow: the authentication data the last step produced (session, quick data,
 * profile, additional info), the status the server gave and the methods completed on the way.
 */
public class AdaptiveResult extends AuthenticationData {

    /** Which flow the result belongs to. */
    public enum AdaptiveOperation {
        AUTH,
        SIGN_UP,
        SUGGEST_REG
    }

    public final AdaptiveOperation adaptiveOperation;
    public AdaptiveStatus status;
    public final List<AdaptiveMethod> completedMethods = new ArrayList<>();
    /** The result of the registration suggested after this sign-in, when one was offered. */
    public AdaptiveResult nextResult;

    public AdaptiveResult(AdaptiveOperation adaptiveOperation) {
        this.adaptiveOperation = adaptiveOperation;
    }

    /** A result of a single authentication (a QR session): its data taken over, counted as AUTH. */
    public AdaptiveResult(AuthenticationData data) {
        this(AdaptiveOperation.AUTH);
        setAuthenticationData(data);
    }

    /** Takes over the fields of the given authentication data; null leaves the result as it is. */
    public void setAuthenticationData(AuthenticationData data) {
        if (data == null) return;
        additionalInfo = data.additionalInfo;
        sessionData = data.sessionData;
        quickData = data.quickData;
        isPlatformAuthenticator = data.isPlatformAuthenticator;
        profileData = data.profileData;
        oobRefId = data.oobRefId;
        operation = data.operation;
    }
}
