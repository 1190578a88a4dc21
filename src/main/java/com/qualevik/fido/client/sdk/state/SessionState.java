package com.qualevik.fido.client.sdk.state;

/**
 * The state of the user's session as the last successful authentication left it.
 */
public class SessionState {

    private String sessionData;
    private long updatedAt;

    /** Records a successful authentication; the data replaces what an earlier one left (null for none). */
    public synchronized void update(String sessionData) {
        this.sessionData = sessionData;
        this.updatedAt = System.currentTimeMillis();
    }
}
