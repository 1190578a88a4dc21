package com.dorrotro.android.client.appsdk_plus;

import com.dorrotro.android.client.appsdk.AppSDK2;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * The outcome of a registration, authentication or OOB operation for the app: what the server
 * added, the session, the quick-authentication data and the user's profile.
 */
public class AuthenticationData {
    public JsonObject additionalInfo;
    public SessionData sessionData;
    public String quickData;
    public boolean isPlatformAuthenticator;
    public HashMap<String, String> profileData;
    public String oobRefId;
    public AppSDK2.Operation operation;
}
