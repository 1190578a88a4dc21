package com.qualevik.fido.client.sdk.adapter;

import com.qualevik.fido.client.sdk.authenticator.AbortHandler;
import com.qualevik.fido.client.sdk.authenticator.AuthenticatorOperation;
import com.qualevik.fido.client.sdk.authenticator.RegistrationState;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.discovery.AuthenticatorStore;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.AuthenticatorInfo;
import com.qualevik.fido.client.sdk.operation.AuthenticatorHolder;
import com.qualevik.fido.client.sdk.reg.ManagerRegistration;

import java.util.ArrayList;
import java.util.List;

/**
 * The authenticators of a chosen set that are reached the same way, in the set's order. A
 * registration or authentication runs one selection after another.
 */
public class AuthenticatorSelection implements AuthenticatorOperation {

    /** Whether the operation shows a transaction to sign. */
    public enum OperationType {
        NonTransactionOperation,
        TransactionOperation
    }

    private final OperationType type;
    private final List<AuthenticatorHolder> holders = new ArrayList<AuthenticatorHolder>();

    public AuthenticatorSelection(OperationType type) {
        this.type = type;
    }

    /**
     * Splits an authenticator set into selections: consecutive authenticators with the same
     * status share one selection.
     *
     * @throws UafProcessingException when an authenticator is not in the authenticator store.
     */
    public static List<AuthenticatorSelection> fromAuthenticators(Authenticator[] authenticators, OperationType type) {
        List<AuthenticatorSelection> selections = new ArrayList<AuthenticatorSelection>();
        AuthenticatorSelection current = null;
        for (Authenticator authenticator : authenticators) {
            AuthenticatorHolder holder = AuthenticatorStore.getInstance().getEntry(authenticator);
            if (holder == null) {
                throw new UafProcessingException(Error.UNEXPECTED_ERROR);
            }
            if (current == null || current.getStatus() != holder.getBinding().getStatus()) {
                current = new AuthenticatorSelection(type);
                selections.add(current);
            }
            current.add(holder);
        }
        return selections;
    }

    public void add(AuthenticatorHolder holder) {
        holders.add(holder);
    }

    public OperationType getType() {
        return type;
    }

    /** The operation on this selection's authenticators. */
    public AuthenticatorOperation getOperation() {
        return this;
    }

    public String[] getAaids() {
        String[] aaids = new String[holders.size()];
        for (int i = 0; i < aaids.length; i++) {
            aaids[i] = holders.get(i).getBinding().getAuthenticatorInfo().getAaid();
        }
        return aaids;
    }

    /**
     * The AAID that shows the transaction of a transaction operation: the first authenticator
     * with a transaction display, else the first one; null when there is no transaction.
     */
    public String getTransactionAaid() {
        if (type != OperationType.TransactionOperation || holders.isEmpty()) {
            return null;
        }
        for (AuthenticatorHolder holder : holders) {
            if (holder.getBinding().getAuthenticatorInfo().getTcDisplay() != 0) {
                return holder.getBinding().getAuthenticatorInfo().getAaid();
            }
        }
        return holders.get(0).getBinding().getAuthenticatorInfo().getAaid();
    }

    /** The authenticators' indexes (their AAIDs) in selection order. */
    public String[] getAuthenticatorIndexes() {
        return getAaids();
    }

    @Override
    public AuthenticatorInfo.AuthenticatorStatus getStatus() {
        return holders.isEmpty() ? null : holders.get(0).getBinding().getStatus();
    }

    @Override
    public AuthenticatorHolder[] getBindings() {
        return holders.toArray(new AuthenticatorHolder[holders.size()]);
    }

    /**
     * The selection's authenticators share one manager kind; the manager runs the registration.
     */
    @Override
    public void register(AuthenticatorSelection selection, RegistrationState state, SelectionListener listener) {
        Object manager = holders.isEmpty() ? null : holders.get(0).getManager();
        if (manager instanceof AuthenticatorOperation) {
            ((AuthenticatorOperation) manager).register(selection, state, listener);
        } else if (!new ManagerRegistration(selection, state, listener).start()) {
            SdkLogger.error("No authenticator manager registers " + this);
            listener.onRegistrationFailed(Error.UNEXPECTED_ERROR);
        }
    }

    @Override
    public void cancelAuthenticationUI() {
        for (AuthenticatorHolder holder : holders) {
            if (holder.getManager() != null) {
                holder.getManager().cancelAuthenticationUI();
            }
        }
    }

    /**
     * Aborts on each authenticator whose manager can undo its part, one after another; the
     * callback gets the first error, or null.
     */
    @Override
    public void abort(final int errorCode, final String errorMessage, final AbortCallback callback) {
        abortFrom(0, errorCode, errorMessage, null, callback);
    }

    private void abortFrom(final int index, final int errorCode, final String errorMessage, final Error first, final AbortCallback callback) {
        if (index >= holders.size()) {
            callback.onAbortComplete(first);
            return;
        }
        Object manager = holders.get(index).getManager();
        if (!(manager instanceof AbortHandler)) {
            abortFrom(index + 1, errorCode, errorMessage, first, callback);
            return;
        }
        ((AbortHandler) manager).abort(errorCode, errorMessage, new AbortCallback() {
            @Override
            public void onAbortComplete(Error error) {
                abortFrom(index + 1, errorCode, errorMessage, first != null ? first : error, callback);
            }
        });
    }

    @Override
    public String toString() {
        return "AuthenticatorSelection" + java.util.Arrays.toString(getAaids()) + " " + getStatus();
    }
}
