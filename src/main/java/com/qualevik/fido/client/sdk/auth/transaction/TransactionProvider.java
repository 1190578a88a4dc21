package com.qualevik.fido.client.sdk.auth.transaction;

import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;

/**
 * Chooses the transaction of an authentication request that is shown to the user and signed.
 */
public interface TransactionProvider {

	/**
	 * @param request the authentication request.
	 * @return the transaction to show, or null when the request carries none.
	 */
	Transaction getTransaction(UafProtocolMessageBase request);
}
