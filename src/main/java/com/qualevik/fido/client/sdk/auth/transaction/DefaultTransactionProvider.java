/*
 * Picks the transaction to show from an authentication request, preferring a text/plain one.
 */
package com.qualevik.fido.client.sdk.auth.transaction;

import com.qualevik.fido.client.sdk.model.AuthenticationRequest;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;

/**
 * Shows the plain text transaction when the request offers one, else its first transaction.
 */
public class DefaultTransactionProvider implements TransactionProvider {

	private static final String TEXT_PLAIN = "text/plain";

	@Override
	public Transaction getTransaction(UafProtocolMessageBase request) {
		// The request must be an AuthenticationRequest; any other message type fails this cast.
		Transaction[] transactions = ((AuthenticationRequest) request).transaction;
		if (transactions == null || transactions.length == 0) {
			return null;
		}
		// The first text/plain transaction wins: [image/png, text/plain] returns the second, while
		// [image/png] alone falls through to the first.
		for (Transaction transaction : transactions) {
			if (TEXT_PLAIN.equals(transaction.getContentType())) {
				return transaction;
			}
		}
		return transactions[0];
	}
}
