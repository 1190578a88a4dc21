/*
 * Lists the adaptive request operations, each flagged with whether it starts a flow and whether it
 * goes to the registration server. AdaptiveCore.sendRequest reads usesRegistrationServer to pick
 * regServerURL over authServerURL, so every constant must set that flag to a non-null value.
 */
package com.dorrotro.android.client.appsdk.adaptive;

enum AdaptiveOperation {

    // Operations using authServerURL (authenticate)
    INIT_ADAPTIVE(Boolean.TRUE, Boolean.FALSE),     // #1
    /**
     * INIT_VERIFY is the only constant whose isStartOperation is null, so code that unboxes that
     * flag must check for null first.
     */
    INIT_VERIFY(null, Boolean.FALSE),               // #2
    VERIFY(Boolean.FALSE, Boolean.FALSE),           // #3
    CANCEL_VERIFY(Boolean.FALSE, Boolean.FALSE),    // #4

    // Operations using regServerURL (register = setup)
    INIT_ADAPTIVE_REG(Boolean.TRUE, Boolean.TRUE),  // #1
    INIT_SETUP(Boolean.TRUE, Boolean.TRUE),         // #2
    SETUP(Boolean.FALSE, Boolean.TRUE),             // #3
    CANCEL_SETUP(Boolean.FALSE, Boolean.TRUE),      // #4

    // Operations with registered methods
    LIST_METHODS(Boolean.TRUE, Boolean.TRUE),       // #1
    DELETE_METHODS(Boolean.TRUE, Boolean.TRUE);     // #1

    public final Boolean isStartOperation;
    public final Boolean usesRegistrationServer;

    AdaptiveOperation(Boolean isStartOperation, Boolean usesRegistrationServer) {
        this.isStartOperation = isStartOperation;
        this.usesRegistrationServer = usesRegistrationServer;
    }
}
