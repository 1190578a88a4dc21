/*
 * Keeps a device token string and a record of users per service in the app's SharedPreferences.
 * The user records are stored as one JSON string under a single key: a ServiceDataSet holding
 * ServiceData entries, each with a service key and a list of UserData. Every reader loads and
 * parses that string afresh through getServiceDataSet. Every writer loads it, changes the parsed
 * copy and writes the whole set back as JSON, so no parsed state is cached between calls. A
 * missing or unreadable value is treated as an empty set.
 */
package com.telletro.biometric.r2fas.uap.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 設定ユーティリティです。
 */
public final class SharedPreferencesHelper {
    /**
     * Root of the stored JSON. Gson fills the list from the field of the same name, and the list
     * may still be null after parsing, which every method here checks.
     */
    public static class ServiceDataSet {
        private List<ServiceData> serviceDataSet;

        public List<ServiceData> getServiceDataSet() {
            return serviceDataSet;
        }
        public void setServiceDataSet(List<ServiceData> serviceDataSet) {
            this.serviceDataSet = serviceDataSet;
        }

        /**
         * Private, so instances come only from this helper or from Gson's reflective construction
         * when parsing.
         */
        private ServiceDataSet() {
            super();
        }
    }

    public static class ServiceData {
        private String serviceKey;
        private List<UserData> userDataList;

        public String getServiceKey() {
            return serviceKey;
        }
        public List<UserData> getUserDataList() {
            return userDataList;
        }
        public void setServiceKey(String serviceKey) {
            this.serviceKey = serviceKey;
        }
        public void setUserDataList(List<UserData> userDataList) {
            this.userDataList = userDataList;
        }

        private ServiceData() {
            super();
        }
    }

    /**
     * One user under a service. Its serviceKey is not set when the user is added, so Gson leaves
     * it out of the stored JSON. The read methods copy it in from the enclosing ServiceData on
     * their freshly parsed copy.
     */
    public static class UserData {
        private String serviceKey;
        private String userId;
        private String userDisplayName;

        public String getServiceKey() {
            return serviceKey;
        }
        public String getUserDisplayName() {
            return userDisplayName;
        }
        public String getUserId() {
            return userId;
        }
        public void setServiceKey(String serviceKey) {
            this.serviceKey = serviceKey;
        }
        public void setUserDisplayName(String userDisplayName) {
            this.userDisplayName = userDisplayName;
        }
        public void setUserId(String userId) {
            this.userId = userId;
        }

        @Override
        public String toString() {
            return "UserData{" +
                    "serviceKey='" + serviceKey + '\'' +
                    ", userId='" + userId + '\'' +
                    ", userDisplayName='" + userDisplayName + '\'' +
                    '}';
        }
    }


    /**
     * Opens the private preferences file (mode 0) named after the package plus _preferences; for
     * example, package a.b gives a.b_preferences.
     */
    private static SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_" + PREFERENCE_NAME, 0);
    }

    /**
     * Returns defaultValue when the key is absent, but null if reading throws, for example when
     * the key holds a value that is not a string.
     */
    private static String loadString(
            final Context context, final String key, final String defaultValue) {
        try {
            return getSharedPreferences(context).getString(key, defaultValue);
        } catch (Exception e) {
            Logger2.w(e, "loadString failed");
            return null;
        }
    }

    private static void saveString(
            final Context context, final String key, final String stringValue) {
        try {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a read made right after sees the new value.
            getSharedPreferences(context).edit().putString(key, stringValue).apply();
        } catch (Exception e) {
            Logger2.w(e, "saveString failed");
        }
    }


    /**
     * Returns null both when nothing is stored and when the JSON fails to parse. When nothing is
     * stored, loadString yields null, which convertToObject treats as blank.
     */
    private static ServiceDataSet getServiceDataSet(final Context context) {
        try {
            final String jsonString = loadString(context, PREFERENCE_KEY_SERVICE_DATA_SET, null);
            return JsonUtil.convertToObject(jsonString, ServiceDataSet.class);
        } catch (Exception e) {
            Logger2.w(e, "getServiceDataSet convert Json failed");
            return null;
        }
    }


    /**
     * Gives an empty string when no token has been saved.
     */
    public static String loadFcmDeviceToken(final Context context) {
        return loadString(context, PREFERENCE_KEY_FCM_DEVICE_TOKEN, "");
    }

    public static void saveFcmDeviceToken(final Context context, final String deviceToken) {
        saveString(context, PREFERENCE_KEY_FCM_DEVICE_TOKEN, deviceToken);
    }


    /**
     * Adds a user under serviceKey, creating the set and the service entry as needed, then saves
     * the whole set. A userId already present in that service is left as it is, keeping its old
     * display name, and nothing is saved. The same userId under another service key is added
     * separately. For example, adding (s1,u1) twice stores one entry, while (s1,u1) then (s2,u1)
     * stores two.
     */
    public static void addServiceUserData(
            final Context context,
            final String serviceKey, final String userId, final String userDisplayName) {
        ServiceDataSet serviceDataSet = getServiceDataSet(context);
        if (serviceDataSet == null) {
            serviceDataSet = new ServiceDataSet();
        }
        if (serviceDataSet.getServiceDataSet() == null) {
            serviceDataSet.setServiceDataSet(new ArrayList<ServiceData>());
        }
        ServiceData targetServiceData = null;
        for (ServiceData serviceData : serviceDataSet.getServiceDataSet()) {
            if (serviceData.getServiceKey().equals(serviceKey)) {
                targetServiceData = serviceData;
                break;
            }
        }
        if (targetServiceData == null) {
            targetServiceData = new ServiceData();
            targetServiceData.setServiceKey(serviceKey);
            targetServiceData.setUserDataList(new ArrayList<UserData>());
            serviceDataSet.getServiceDataSet().add(targetServiceData);
        }
        if (targetServiceData.getUserDataList() == null) {
            targetServiceData.setUserDataList(new ArrayList<UserData>());
        }
        for (UserData userData : targetServiceData.getUserDataList()) {
            if (userData.getUserId().equals(userId)) {
                return;     // 既に存在する場合は更新せず終了
            }
        }
        UserData userData = new UserData();
        userData.setUserId(userId);
        userData.setUserDisplayName(userDisplayName);
        targetServiceData.getUserDataList().add(userData);
        saveString(
                context,
                PREFERENCE_KEY_SERVICE_DATA_SET, JsonUtil.convertFromObject(serviceDataSet));
    }

    /**
     * Totals the users across all services and skips null lists; services s1 with 2 users and s2
     * with 1 give 3.
     */
    public static int countServiceUserData(final Context context) {
        final ServiceDataSet serviceDataSet = getServiceDataSet(context);
        if (serviceDataSet == null || serviceDataSet.getServiceDataSet() == null) {
            return 0;
        }
        int count = 0;
        for (ServiceData serviceData : serviceDataSet.getServiceDataSet()) {
            if (serviceData.getUserDataList() != null) {
                count += serviceData.getUserDataList().size();
            }
        }
        return count;
    }


    /**
     * Flattens the users of every service into one array in stored order, stamping each with its
     * service key first. It gives an empty array, never null, when nothing is stored.
     */
    public static UserData[] getServiceUserData(final Context context) {
        final ServiceDataSet serviceDataSet = getServiceDataSet(context);
        if (serviceDataSet == null || serviceDataSet.getServiceDataSet() == null) {
            return new UserData[0];
        }
        final List<UserData> allUserData = new ArrayList<>();
        for (ServiceData serviceData : serviceDataSet.getServiceDataSet()) {
            if (serviceData.getUserDataList() != null) {
                for (UserData userData : serviceData.getUserDataList()) {
                    userData.setServiceKey(serviceData.getServiceKey());
                }
                allUserData.addAll(serviceData.getUserDataList());
            }
        }
        return allUserData.toArray(new UserData[allUserData.size()]);
    }

    /**
     * 指定ユーザーIDのユーザーを検索します。
     */
    public static UserData getServiceUserDataByUserId(final Context context, final String userId) {
        final ServiceDataSet serviceDataSet = getServiceDataSet(context);
        if (serviceDataSet == null || serviceDataSet.getServiceDataSet() == null) {
            return null;
        }
        for (ServiceData serviceData : serviceDataSet.getServiceDataSet()) {
            // Only the service whose key equals this fixed string is searched, and users stored
            // under any other key are never returned here. A null user list for that service ends
            // the search with null.
            if (serviceData.getServiceKey().equals("2D99E55D-1852-4B97-8710-45EBBA88322F")) {
                if (serviceData.getUserDataList() == null) {
                    return null;
                }
                for (UserData userData : serviceData.getUserDataList()) {
                    userData.setServiceKey("2D99E55D-1852-4B97-8710-45EBBA88322F");
                }
                for (UserData userData : serviceData.getUserDataList()) {
                    // Null entries are skipped, and the first user with an equal id is returned.
                    if(userData != null && userData.getUserId().equals(userId)) {
                        return userData;
                    }
                }
            }
        }
        return null;
    }

    /**
     * ユーザーIDリストを取得します。
     */
    public static List<String> getServiceUserIdList(final Context context) {
        final ServiceDataSet serviceDataSet = getServiceDataSet(context);
        if (serviceDataSet == null || serviceDataSet.getServiceDataSet() == null) {
            return new ArrayList<>();
        }
        final List<UserData> allUserData = new ArrayList<>();
        for (ServiceData serviceData : serviceDataSet.getServiceDataSet()) {
            if (serviceData.getUserDataList() != null) {
                for (UserData userData : serviceData.getUserDataList()) {
                    userData.setServiceKey(serviceData.getServiceKey());
                }
                allUserData.addAll(serviceData.getUserDataList());
            }
        }

        // Collects ids from every service in stored order and drops null or empty ids. An id
        // stored under two services appears twice.
        List<String> userIdList = new ArrayList<>();
        for(UserData data : allUserData){
            if(!TextUtils.isEmpty(data.getUserId())){
                userIdList.add(data.getUserId());
            }
        }

        return userIdList;
    }


    /**
     * Returns the users of the first service whose key equals serviceKey, each stamped with that
     * key. An unknown key, a null list or nothing stored all give an empty array.
     */
    public static UserData[] getServiceUserData(final Context context, final String serviceKey) {
        final ServiceDataSet serviceDataSet = getServiceDataSet(context);
        if (serviceDataSet == null || serviceDataSet.getServiceDataSet() == null) {
            return new UserData[0];
        }
        for (ServiceData serviceData : serviceDataSet.getServiceDataSet()) {
            if (serviceData.getServiceKey().equals(serviceKey)) {
                if (serviceData.getUserDataList() == null) {
                    return new UserData[0];
                }
                for (UserData userData : serviceData.getUserDataList()) {
                    userData.setServiceKey(serviceKey);
                }
                return serviceData.getUserDataList().toArray(
                        new UserData[serviceData.getUserDataList().size()]);
            }
        }
        return new UserData[0];
    }

    /**
     * Removes the user with this id from every service, then saves the set even if nothing
     * matched. If nothing is stored at all, nothing is written.
     */
    public static void removeServiceUserData(final Context context, final String userId) {
        final ServiceDataSet serviceDataSet = getServiceDataSet(context);
        if (serviceDataSet == null || serviceDataSet.getServiceDataSet() == null) {
            return;
        }
        for (ServiceData serviceData : serviceDataSet.getServiceDataSet()) {
            if (serviceData.getUserDataList() == null) {
                continue;
            }
            // Iterates over a copy so that removing from the real list does not break the loop
            // with a ConcurrentModificationException.
            for (UserData userData : new ArrayList<>(serviceData.getUserDataList())) {
                if (userData.getUserId().equals(userId)) {
                    serviceData.getUserDataList().remove(userData);
                }
            }
        }
        saveString(context, PREFERENCE_KEY_SERVICE_DATA_SET, JsonUtil.convertFromObject(serviceDataSet));
    }

    /**
     * Deletes only the service data key and leaves the saved device token in place, so a later
     * read finds no set and reports no users.
     */
    public static void removeAllServiceUserData(final Context context) {
        try {
            getSharedPreferences(context).edit().remove(PREFERENCE_KEY_SERVICE_DATA_SET).apply();
        } catch (Exception e) {
            Logger2.w(e, "removeAllServiceUserData convert Json failed");
        }
    }


    /**
     * SharedPreferences保持キーです（デバイストークン）。
     */
    private static final String PREFERENCE_KEY_FCM_DEVICE_TOKEN
            = "com.telletro.biometric.r2fas.uap.fcmDeviceToken";

    /**
     * SharedPreferences保持キーです（サービス・ユーザー連携データ）。
     */
    private static final String PREFERENCE_KEY_SERVICE_DATA_SET
            = "com.telletro.biometric.r2fas.uap.serviceDataSet";

    /**
     * SharedPreferencesファイル名です。
     */
    private static final String PREFERENCE_NAME = "preferences";
}
