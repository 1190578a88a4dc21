package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrotro.android.client.appsdk.UserContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * What the SDK remembers of each user on this device, kept up to date from the operation results:
 * the quick-authentication data of each registration (by key name: "data" for UAF, "dataFido2"
 * for FIDO2 passkeys) and the FIDO2 credentials made here. Kept in shared preferences.
 */
public class UserDataCache implements IOperationResultListener {

    private static final String PREFS = "nnl_user_data_cache";
    private static final String KEY_USERS = "users";
    private static final String KEY_LAST_USER = "lastUser";
    private static final String DEFAULT_QUICK_KEY = "data";
    private static final String FIDO2_QUICK_KEY = "dataFido2";

    /**
     * A FIDO2 credential registered by a user: "platform" (a passkey of this device) or
     * "cross-platform" (a security key or another device).
     */
    public static class Fido2Credential {
        public String authenticatorAttachment;
    }

    /**
     * The cached data of one user.
     */
    public static class UserData {
        public HashMap<String, String> quickAuthData = new HashMap<>();
        public ArrayList<Fido2Credential> fido2CredentialIds = new ArrayList<>();

        public boolean hasPasskey() {
            for (Fido2Credential credential : fido2CredentialIds) {
                if ("platform".equals(credential.authenticatorAttachment)) {
                    return true;
                }
            }
            return quickAuthData.containsKey(FIDO2_QUICK_KEY);
        }
    }

    private static volatile UserDataCache instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private UserDataCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static UserDataCache getInstance(Context context) {
        if (instance == null) {
            synchronized (UserDataCache.class) {
                if (instance == null) {
                    instance = new UserDataCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * The user's cached data; an empty one for a user not seen.
     */
    public synchronized UserData getUserData(String userName) {
        UserData data = userName == null ? null : load().get(userName);
        return data != null ? data : new UserData();
    }

    /**
     * The quick-authentication data of a user under the given key name (null: the UAF one).
     */
    public synchronized String getQuickAuthData(String userName, String keyName) {
        return getUserData(userName).quickAuthData.get(keyName != null ? keyName : DEFAULT_QUICK_KEY);
    }

    /**
     * The passkey quick-authentication data of the last user who signed in here, for a sign-in
     * that does not ask for the user name first.
     */
    public synchronized String getConditionalQuickAuthData() {
        return getQuickAuthData(prefs.getString(KEY_LAST_USER, null), FIDO2_QUICK_KEY);
    }

    @Override
    public synchronized void onComplete(OperationResultListener.ListenerOperationType operationType,
                                        OperationData operationData, HashMap<String, String> requestMap) {
        if (operationData == null) {
            return;
        }
        String userName = operationData.username != null ? operationData.username : UserContext.getActiveUser();
        if (userName == null) {
            return;
        }
        Map<String, UserData> users = load();
        UserData user = users.get(userName);
        if (user == null) {
            user = new UserData();
        }
        boolean fido2 = "FIDO2".equalsIgnoreCase(operationData.protocolFamily);
        switch (operationType) {
            case REG:
            case AUTH:
                if (operationData.quickData != null) {
                    String keyName = requestMap != null && requestMap.get("quickAuthDataKeyName") != null
                            ? requestMap.get("quickAuthDataKeyName") : (fido2 ? FIDO2_QUICK_KEY : DEFAULT_QUICK_KEY);
                    user.quickAuthData.put(keyName, operationData.quickData);
                }
                if (operationType == OperationResultListener.ListenerOperationType.REG && fido2
                        && operationData.authenticatorAttachment != null) {
                    Fido2Credential credential = new Fido2Credential();
                    credential.authenticatorAttachment = operationData.authenticatorAttachment;
                    user.fido2CredentialIds.add(credential);
                }
                users.put(userName, user);
                prefs.edit().putString(KEY_USERS, gson.toJson(users)).putString(KEY_LAST_USER, userName).apply();
                break;
            case DELETE_REG:
                String deletedKey = requestMap != null && requestMap.get("quickAuthDataKeyName") != null
                        ? requestMap.get("quickAuthDataKeyName") : (fido2 ? FIDO2_QUICK_KEY : DEFAULT_QUICK_KEY);
                user.quickAuthData.remove(deletedKey);
                if (fido2) {
                    user.fido2CredentialIds.clear();
                }
                if (user.quickAuthData.isEmpty() && user.fido2CredentialIds.isEmpty()) {
                    users.remove(userName);
                } else {
                    users.put(userName, user);
                }
                prefs.edit().putString(KEY_USERS, gson.toJson(users)).apply();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(OperationResultListener.ListenerOperationType operationType, RuntimeException rtException,
                          HashMap<String, String> requestMap) {
        // a failed operation changes nothing that is cached
    }

    private Map<String, UserData> load() {
        String json = prefs.getString(KEY_USERS, null);
        Map<String, UserData> users = json == null ? null
                : gson.fromJson(json, new TypeToken<HashMap<String, UserData>>() { }.getType());
        return users != null ? users : new HashMap<String, UserData>();
    }
}
