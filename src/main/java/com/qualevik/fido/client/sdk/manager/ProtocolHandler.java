package com.qualevik.fido.client.sdk.manager;

/**
 * The part of a protocol message a manager handles for its authenticators (registration or
 * authentication): it receives the ASM/client responses, can cancel its UI and can undo what it
 * did.
 */
public interface ProtocolHandler extends ResponseHandler {
}
