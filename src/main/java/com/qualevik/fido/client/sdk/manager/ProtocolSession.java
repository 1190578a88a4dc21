/*
 * Per-exchange state of a UAF protocol flow: the request messages with a cursor into them, the
 * caller's origin, app ID and final challenge, and the authenticator operations with their results
 * and a cursor into those.
 */
package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;

import java.util.List;

public abstract class ProtocolSession<T extends ProtocolHandler, U extends UafProtocolMessageBase>
{
    public U[] messages;                                    // Protocol messages
    public int messageIndex;                                // Current message index
    public String origin;
    public String clientName;
    public int index;                                       // Index of the session in its flow
    public String appId;
    public String finalChallenge;

    public List<AuthenticatorResults<T>> results;                 // Operation results
    public List<AuthenticatorOperations> operations;        // Operations to be performed by the authenticators
    public int currentIndex;                                // Current operation index
    public boolean completed;
    public int count;
    public boolean aborted;

    /**
     * Appends the other session's operations and results, so both lists must be non-null.
     * currentIndex becomes the new size, e.g. 2 + 3 operations give 5, one past the last entry, so
     * currentOperation needs the index moved back first.
     */
    public void merge(ProtocolSession<T, U> session){
        operations.addAll(session.operations);
        currentIndex = operations.size();
        results.addAll(session.results);
    }

    public U currentMessage() {
        return messages[messageIndex];
    }

    /** The request message the session answers. */
    public U getRequest() {
        return currentMessage();
    }

    public AuthenticatorOperations currentOperation() {
        return operations.get(currentIndex);
    }

    public ProtocolSession() { }

    /**
     * Copy constructor
     */
    public ProtocolSession(ProtocolSession<T,U> source) {
        // Only the message and request fields are copied, and the messages array is shared.
        // Operations, results and the flow counters stay null, zero or false.
        this.messages = source.messages;
        this.messageIndex = source.messageIndex;
        this.origin = source.origin;
        this.clientName = source.clientName;
        this.appId = source.appId;
        this.finalChallenge = source.finalChallenge;
    }
}
