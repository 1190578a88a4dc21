/*
 * Base for ASM operations: it holds the AuthenticatorOperations given to setOperation and reads
 * that object's manager and AAIDs. It has empty handleResponse and cancelAuthenticationUI bodies
 * and finds a manager's entry by AAID.
 */
package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.Logger;

public abstract class AbstractOperation implements ResponseHandler {

    private AuthenticatorOperations operation;
    public AbstractOperation(){}

    public AuthenticatorOperations getOperation(){
        return operation;
    }

    /**
     * Needs setOperation first, because operation starts null.
     */
    public AsmDescriptor getManager(){
        return operation.getManager();
    }

    public String[] getAaids(){
        return operation.getAaids();
    }

    @Override
    public void handleResponse(int type, String asmResponse, ResponseCallback callback){}

    @Override
    public void cancelAuthenticationUI() {

    }

    /**
     * Scans the manager's entries in order and compares each AAID, so aaid must be non-null. With
     * no match it logs and throws an unchecked RuntimeException, not UafProcessingException.
     */
    public AuthenticatorEntry findAuthenticator(AuthenticatorOperations operations, String aaid) throws UafProcessingException{
        for(AuthenticatorEntry authenticator : operations.getManager().getAuthenticators()){
            if(aaid.equals(authenticator.getWrapper().getModel().getAaid())){
                return authenticator;
            }
        }

        String msg = "AAID: "+ aaid + " is not managed by authenticator manager with ID: "+operations.getManager().getName();
        Logger.logError(msg);
        throw new RuntimeException(msg);
    }

    public void setOperation(AuthenticatorOperations operation) throws UafProcessingException {
        this.operation = operation;
    }
}
