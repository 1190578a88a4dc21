package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.router.AsmRouter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The authenticators of a chosen set that one manager runs, in the set's order.
 */
public class AuthenticatorOperations {

    /** Whether the operation shows a transaction to sign. */
    public enum OperationType {
        NonTransactionOperation,
        TransactionOperation
    }

    private final AsmDescriptor manager;
    private final OperationType type;
    private final List<String> aaids = new ArrayList<String>();

    public AuthenticatorOperations(AsmDescriptor manager, OperationType type) {
        this.manager = manager;
        this.type = type;
    }

    /**
     * Splits an authenticator set: consecutive authenticators of the same manager share one
     * operation.
     *
     * @throws UafProcessingException when no manager is routed for an authenticator.
     */
    public static List<AuthenticatorOperations> of(Authenticator[] authenticators, OperationType type) {
        List<AuthenticatorOperations> operations = new ArrayList<AuthenticatorOperations>();
        AuthenticatorOperations current = null;
        for (Authenticator authenticator : authenticators) {
            AuthenticatorEntry entry = AsmRouter.getInstance().findAuthenticatorEntry(authenticator.getAaid());
            if (entry == null) {
                throw new UafProcessingException(Error.UNEXPECTED_ERROR);
            }
            if (current == null || current.manager != entry.getManager()) {
                current = new AuthenticatorOperations(entry.getManager(), type);
                operations.add(current);
            }
            current.aaids.add(authenticator.getAaid());
        }
        return operations;
    }

    public AsmDescriptor getManager() {
        return manager;
    }

    public OperationType getType() {
        return type;
    }

    public String[] getAaids() {
        return aaids.toArray(new String[aaids.size()]);
    }

    @Override
    public String toString() {
        return manager.getName() + " " + Arrays.toString(getAaids());
    }
}
