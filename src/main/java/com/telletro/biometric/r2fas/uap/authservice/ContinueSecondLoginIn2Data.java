package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Request of contSecondLogin2: the pending operation that is approved (null when none matched).
 */
public class ContinueSecondLoginIn2Data {
    private Long operationId;

    public Long getOperationId() {
        return operationId;
    }

    public void setOperationId(Long operationId) {
        this.operationId = operationId;
    }
}
