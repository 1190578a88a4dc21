package com.dorrotro.android.client.appsdk;

/**
 * The operations sent to the FIDO server in the "operation" field of a REST request. The
 * OOB operations are named after {@link AppSDK2.Operation} (INIT_OOB_AUTH for OOB_AUTH, ...);
 * REGISTRATION and AUTHENTICATION, and the adaptive engine's operations (INIT_ADAPTIVE ...
 * DELETE_METHODS, as the adaptive requests name them), are the adaptive sign-in requests.
 */
public enum OperationType {
    REG,
    AUTH,
    INIT_REG,
    FINISH_REG,
    INIT_AUTH,
    FINISH_AUTH,
    DELETE_REG,
    START_OOB_REG,
    START_OOB_AUTH,
    INIT_OOB_REG,
    INIT_OOB_AUTH,
    FINISH_OOB_REG,
    FINISH_OOB_AUTH,
    CANCEL_OOB_REG,
    CANCEL_OOB_AUTH,
    STATUS_OOB_REG,
    STATUS_OOB_AUTH,
    CANCEL_STATUS_OOB_REG,
    CANCEL_STATUS_OOB_AUTH,
    REGISTRATION,
    AUTHENTICATION,
    INIT_ADAPTIVE(true),
    INIT_VERIFY(true),
    VERIFY(true),
    CANCEL_VERIFY(true),
    INIT_ADAPTIVE_REG(true),
    INIT_SETUP(true),
    SETUP(true),
    CANCEL_SETUP(true),
    LIST_METHODS(true),
    DELETE_METHODS(true);

    private final boolean adaptive;

    OperationType() {
        this(false);
    }

    OperationType(boolean adaptive) {
        this.adaptive = adaptive;
    }

    /**
     * The operation of the given name (letter case ignored).
     *
     * @throws IllegalArgumentException for a name that is no operation
     */
    public static OperationType getByName(String name) {
        for (OperationType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown operation " + name);
    }

    /**
     * Whether this is an adaptive sign-in request, which is posted as it is, without options or
     * session data.
     */
    public boolean isAdaptive() {
        return adaptive || this == REGISTRATION || this == AUTHENTICATION;
    }
}
