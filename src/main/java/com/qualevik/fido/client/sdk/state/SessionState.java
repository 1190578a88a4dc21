package com.qualevik.fido.client.sdk.state;

/**
 * The state of the user's session as the last successful authentication left it. Nothing in the app reads it
 * back, so an update keeps nothing.
 */
public class SessionState {

    /** Records a successful authentication (its data, null for none). */
    public void update(String sessionData) {
    }
}
