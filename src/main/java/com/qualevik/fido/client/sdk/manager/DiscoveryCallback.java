package com.qualevik.fido.client.sdk.manager;

/**
 * Told when a discovery task has asked every app of its kind.
 */
public interface DiscoveryCallback {

    /**
     * @param type    the task's type.
     * @param message null on success, else what failed.
     * @param error   null on success, else the cause.
     */
    void onDiscovered(int type, String message, Throwable error);
}
