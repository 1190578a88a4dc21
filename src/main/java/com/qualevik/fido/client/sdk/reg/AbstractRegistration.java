package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.logging.Logger;
import com.qualevik.fido.client.sdk.manager.AsmDescriptor;
import com.qualevik.fido.client.sdk.manager.AuthenticatorEntry;
import com.qualevik.fido.client.sdk.manager.AuthenticatorOperations;
import com.qualevik.fido.client.sdk.manager.AuthenticatorWrapper;
import com.qualevik.fido.client.sdk.manager.ProtocolSession;
import com.qualevik.fido.client.sdk.manager.RegistrationProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of a registration a manager runs for its authenticators: the operation's AAIDs, one
 * registration record per AAID (in the same order), the protocol session and the callback the
 * results go to.
 *
 * @param <T> wrapper class of the manager's authenticators.
 */
public abstract class AbstractRegistration<T extends AuthenticatorWrapper> implements RegistrationProcessor {

    private AuthenticatorOperations operation;
    private ProtocolSession session;
    private RegistrationProcessor.RegistrationCallback callback;
    private List<RegistrationRecord<T>> records;

    /**
     * Keeps the operation, session and callback, and makes an empty record for each AAID from the
     * manager's entry for it.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void process(AuthenticatorOperations operations, ProtocolSession session,
            RegistrationProcessor.RegistrationCallback callback) {
        this.operation = operations;
        this.session = session;
        this.callback = callback;
        String[] aaids = operations.getAaids();
        records = new ArrayList<RegistrationRecord<T>>(aaids.length);
        for (String aaid : aaids) {
            RegistrationRecord<T> record = new RegistrationRecord<T>();
            record.entry = (AuthenticatorEntry<T>) operations.getManager().getAuthenticator(aaid);
            records.add(record);
        }
    }

    /** A manager's own registration gets no ASM responses; one that arrives is an error. */
    @Override
    public void handleResponse(int protocol, String asmResponse, ResponseCallback callback) {
        Logger.logError("Unexpected ASM response during registration: " + asmResponse);
        callback.onResponse(Error.UNEXPECTED_ERROR);
    }

    public AuthenticatorOperations getOperation() {
        return operation;
    }

    public ProtocolSession getSession() {
        return session;
    }

    public RegistrationProcessor.RegistrationCallback getCallback() {
        return callback;
    }

    public String[] getAaids() {
        return operation.getAaids();
    }

    public List<RegistrationRecord<T>> getRecords() {
        return records;
    }

    /** The manager whose authenticators this registration uses. */
    public AsmDescriptor getAuthenticatorManager() {
        return operation.getManager();
    }
}
