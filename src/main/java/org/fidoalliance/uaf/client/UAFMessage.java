package org.fidoalliance.uaf.client;

/**
 * The UAF message of the FIDO UAF Android client API: the protocol message (a JSON array of
 * UAF requests or responses) and additional data.
 */
public class UAFMessage {
    public String uafProtocolMessage;
    public String additionalData;
}
