/*
 * Plain holder for three arrays of ids, service keys and subscriber application user ids, filled
 * through setters and read back through getters; nothing checks that the arrays are non-null or of
 * equal length.
 */
package com.telletro.biometric.r2fas.uap.authservice;

public final class ContinueSecondLoginOutData {
    private Long[] id;

    private String[] serviceKey;

    private String[] subscriberApplicationUserId;

    public Long[] getId() {
        return id;
    }

    public String[] getServiceKey() {
        return serviceKey;
    }

    public String[] getSubscriberApplicationUserId() {
        return subscriberApplicationUserId;
    }

    /**
     * The caller's array is stored as is, so later changes to it show through the getter.
     */
    public void setId(Long[] id) {
        this.id = id;
    }

    public void setServiceKey(String[] serviceKey) {
        this.serviceKey = serviceKey;
    }

    public void setSubscriberApplicationUserId(String[] subscriberApplicationUserId) {
        this.subscriberApplicationUserId = subscriberApplicationUserId;
    }
}
