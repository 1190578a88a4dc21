package com.qualevik.fido.client.sdk.uaf.client;

/**
 * The UAF intent types another app's FIDO client accepts (FIDO UAF Android intent API).
 */
public enum UafIntentType {
    Discover,
    CheckPolicy,
    UafOperation,
    UafOperationCompletionStatus
}
