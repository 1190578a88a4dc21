package com.qualevik.fido.client.sdk.operation;

import com.qualevik.fido.client.sdk.model.OperationHeader;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;

/**
 * The state of one UAF client operation (registration or authentication): the request messages
 * received, the one chosen, and the values computed for it. The SDK extensions read it.
 */
public class OperationRequest {

	/** The UAF messages of the request, one for each protocol version offered. */
	public UafProtocolMessageBase[] requests;
	/** Index in {@link #requests} of the message processed. */
	public int preferredIndex;
	/** Facet ID / application ID the operation runs for. */
	public String appId;
	/** Base64url final challenge built from the app ID and the server challenge. */
	public String finalChallenge;
	/** Index of the protocol session this state belongs to. */
	public int sessionId;

	public UafProtocolMessageBase getPreferredRequest() {
		return requests == null ? null : requests[preferredIndex];
	}

	public UafProtocolMessageBase getRequest() {
		return getPreferredRequest();
	}

	public OperationHeader getHeader() {
		UafProtocolMessageBase request = getRequest();
		return request == null ? null : request.header;
	}
}
