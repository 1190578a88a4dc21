/*
 * Parallel arrays: the entries at one index in serviceKey, subAppUserId, userDisplayName and
 * userId describe the same user. Setters store the given array, null included. Getters return that
 * same array object, so changing an element through it changes this request.
 */
package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Request of contSecondLogin: one entry per bound user, each field an array.
 */
public class ContinueSecondLoginInData {
    /**
     * Nothing here checks that the four arrays have the same length; whoever fills them keeps
     * index i pointing at one user in each.
     */
    private String[] serviceKey;
    private String[] subAppUserId;
    private String[] userDisplayName;
    private String[] userId;

    public String[] getServiceKey() {
        return serviceKey;
    }

    public void setServiceKey(String[] serviceKey) {
        this.serviceKey = serviceKey;
    }

    public String[] getSubAppUserId() {
        return subAppUserId;
    }

    public void setSubAppUserId(String[] subAppUserId) {
        this.subAppUserId = subAppUserId;
    }

    public String[] getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String[] userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public String[] getUserId() {
        return userId;
    }

    public void setUserId(String[] userId) {
        this.userId = userId;
    }
}
