package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.crypto.DigestCalculator;
import com.qualevik.fido.client.sdk.model.AuthenticatorAdapter;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.tlv.TlvEncoder;
import com.qualevik.fido.client.sdk.tlv.TlvTag;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds the UAF V1 TLV authentication assertion of an embedded authenticator: the signed data
 * (TAG_UAFV1_SIGNED_DATA) the authenticator signs, then the assertion around it and its
 * signature.
 */
final class LockedAccountsState {

	/** Assertion info authentication mode: the user was verified. */
	private static final int MODE_USER_VERIFIED = 0x01;
	/** Assertion info authentication mode: the user was verified and saw the transaction. */
	private static final int MODE_TRANSACTION_SHOWN = 0x02;
	private static final int NONCE_LENGTH = 8;

	private LockedAccountsState() {
	}

	/**
	 * @param finalChallenge the operation's final challenge (base64url final challenge params).
	 * @param keyId          the authenticator's own key id (not UAF-encoded).
	 * @param transaction    the transaction shown to the user, or null.
	 * @return the TAG_UAFV1_SIGNED_DATA field.
	 */
	static byte[] buildSignedData(AuthenticatorAdapter authenticator, String finalChallenge, String keyId,
								  Transaction transaction) throws Exception {
		int algorithm = authenticator.getAuthenticatorInfo().getAuthenticationAlgorithm();
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		info.write(TlvEncoder.encodeInt(authenticator.getAuthenticator().getVersionCode()));
		info.write(transaction != null ? MODE_TRANSACTION_SHOWN : MODE_USER_VERIFIED);
		info.write(TlvEncoder.encodeInt(algorithm));

		byte[] transactionHash = transaction != null && transaction.getContent() != null
				? DigestCalculator.hash(algorithm, UafMessageUtils.decodeBase64URL(transaction.getContent()))
				: new byte[0];

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(TlvEncoder.encodeField(TlvTag.TAG_AAID.id,
				authenticator.getAuthenticatorInfo().getAaid().getBytes(StandardCharsets.UTF_8)));
		data.write(TlvEncoder.encodeField(TlvTag.TAG_ASSERTION_INFO.id, info.toByteArray()));
		data.write(TlvEncoder.encodeField(TlvTag.TAG_AUTHENTICATOR_NONCE.id, DigestCalculator.generateRandom(NONCE_LENGTH)));
		data.write(TlvEncoder.encodeField(TlvTag.TAG_FINAL_CHALLENGE.id,
				DigestCalculator.hash(algorithm, finalChallenge.getBytes(StandardCharsets.UTF_8))));
		data.write(TlvEncoder.encodeField(TlvTag.TAG_TRANSACTION_CONTENT_HASH.id, transactionHash));
		data.write(TlvEncoder.encodeField(TlvTag.TAG_KEYID.id, keyId.getBytes(StandardCharsets.UTF_8)));
		// The embedded authenticators keep no signature counter.
		data.write(TlvEncoder.encodeField(TlvTag.TAG_COUNTERS.id, new byte[4]));
		return TlvEncoder.encodeField(TlvTag.TAG_UAFV1_SIGNED_DATA.id, data.toByteArray());
	}

	/**
	 * @param signedData the TAG_UAFV1_SIGNED_DATA field that was signed.
	 * @param signature  the authenticator's signature of it.
	 * @param extensions TLV of the assertion's extensions, or null.
	 * @return the base64url TAG_UAFV1_AUTH_ASSERTION, as the UAF response carries it.
	 */
	static String buildAssertion(byte[] signedData, byte[] signature, byte[] extensions) throws Exception {
		ByteArrayOutputStream assertion = new ByteArrayOutputStream();
		assertion.write(signedData);
		assertion.write(TlvEncoder.encodeField(TlvTag.TAG_SIGNATURE.id, signature));
		if (extensions != null) {
			assertion.write(extensions);
		}
		return UafMessageUtils.encodeBase64URL(
				TlvEncoder.encodeField(TlvTag.TAG_UAFV1_AUTH_ASSERTION.id, assertion.toByteArray()));
	}
}
