/*
 * Bridges an authenticator selection to the manager that holds its authenticators. start reads the
 * selection's holders, builds the operations and a RegistrationSession from the shared
 * RegistrationState, and hands the first operation to a BaseAuthenticatorManager with this object
 * as callback. The manager's results come back through onComplete, onError and
 * onPagedUIAuthenticatorReady, which translate them and forward them to the SelectionListener.
 * start must run first, because onComplete reads the manager it stores.
 */
package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.authenticator.AuthenticatorOperation;
import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.authenticator.RegistrationState;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.manager.AsmDescriptor;
import com.qualevik.fido.client.sdk.manager.AuthenticatorOperations;
import com.qualevik.fido.client.sdk.manager.BaseAuthenticatorManager;
import com.qualevik.fido.client.sdk.manager.RegistrationProcessor;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.operation.AuthenticatorHolder;
import com.qualevik.fido.client.sdk.ui.RegistrationPagedUIAuthenticator;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers one selection's authenticators with the manager that holds them and hands the keys
 * and assertions back to the registration as its entries.
 */
public class ManagerRegistration implements RegistrationProcessor.RegistrationCallback {

    private final AuthenticatorSelection selection;
    private final RegistrationState state;
    private final AuthenticatorOperation.SelectionListener listener;
    private AsmDescriptor manager;

    public ManagerRegistration(AuthenticatorSelection selection, RegistrationState state,
            AuthenticatorOperation.SelectionListener listener) {
        this.selection = selection;
        this.state = state;
        this.listener = listener;
    }

    /** @return false when no manager that runs registrations holds the authenticators. */
    public boolean start() {
        AuthenticatorHolder[] holders = selection.getBindings();
        // Only the first holder's manager is taken, so all holders are treated as belonging to it.
        // An empty selection gives null, which fails the instanceof test and makes start return
        // false.
        manager = holders.length == 0 ? null : holders[0].getManager();
        if (!(manager instanceof BaseAuthenticatorManager)) {
            return false;
        }
        Authenticator[] authenticators = new Authenticator[holders.length];
        for (int i = 0; i < holders.length; i++) {
            authenticators[i] = holders[i].getAuthenticatorInfo().getAuthenticator();
        }
        // Anything but TransactionOperation on the selection maps to NonTransactionOperation for
        // the manager.
        List<AuthenticatorOperations> operations = AuthenticatorOperations.of(authenticators,
                selection.getType() == AuthenticatorSelection.OperationType.TransactionOperation
                        ? AuthenticatorOperations.OperationType.TransactionOperation
                        : AuthenticatorOperations.OperationType.NonTransactionOperation);
        RegistrationSession session = new RegistrationSession(state);
        // The session carries the whole list, though only its first operation is started.
        session.operations = operations;
        ((BaseAuthenticatorManager) manager).startRegistration(operations.get(0), session, this);
        // True means the registration has started, not that it has finished; results arrive later
        // through the callbacks.
        return true;
    }

    /** Each record becomes an entry of the selection's authenticator with its AAID. */
    @Override
    public void onComplete(int index, AuthenticatorResults result) {
        List<RegistrationEntry> entries = new ArrayList<RegistrationEntry>();
        for (Object item : result.getEntries()) {
            RegistrationRecord record = (RegistrationRecord) item;
            RegistrationEntry entry = new RegistrationEntry();
            // The binding is found by the record's AAID among the selection's holders, and is null
            // when none matches.
            entry.binding = holderOf(record.entry.getWrapper().getMetadata().getAaid());
            entry.aaid = manager.getName();
            entry.keyId = record.keyId;
            entry.assertion = record.assertion;
            entries.add(entry);
        }
        // Forwards the manager's index together with the entries, in the records' order.
        listener.onAuthenticatorRegistered(index, new AuthenticatorResults<RegistrationEntry>(entries));
    }

    @Override
    public void onError(Error error) {
        listener.onRegistrationFailed(error);
    }

    @Override
    public void onPagedUIAuthenticatorReady(int index, RegistrationPagedUIAuthenticator authenticator) {
        listener.onPagedUIAuthenticator(index, authenticator);
    }

    private AuthenticatorHolder holderOf(String aaid) {
        // Linear scan in which the first holder with the AAID wins.
        for (AuthenticatorHolder holder : selection.getBindings()) {
            if (holder.getAuthenticatorInfo().getAuthenticator().getAaid().equals(aaid)) {
                return holder;
            }
        }
        SdkLogger.error("No authenticator of the selection has AAID " + aaid);
        return null;
    }
}
