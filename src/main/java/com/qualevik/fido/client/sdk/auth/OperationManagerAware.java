package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.manager.AsmDescriptor;

/**
 * An operation that needs the manager that started it.
 */
public interface OperationManagerAware {

    void setManager(AsmDescriptor manager);
}
