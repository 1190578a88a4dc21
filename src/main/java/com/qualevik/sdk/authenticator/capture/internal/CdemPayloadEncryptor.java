/*
 * Encrypts a capture payload under the CDEM1 scheme and writes the results into an output Bundle.
 * Each call builds parameters from a per-instance counter, eight fresh random bytes, an RSA public
 * key read from the input's dek entry and an IV from ados.iv. It then stores the scheme id with
 * the Base64 IV, ciphertext and wrapped session key.
 */
package com.qualevik.sdk.authenticator.capture.internal;

import android.os.Bundle;
import android.util.Base64;

import com.qualevik.sdk.crypto.ados.Encryptor;
import com.qualevik.sdk.crypto.ados.EncryptorFactory;
import com.qualevik.sdk.crypto.ados.PkEncryptionParams;
import com.qualevik.sdk.crypto.ados.SessionKeyEncryptionResult;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

public class CdemPayloadEncryptor implements PayloadEncryptor {
	
	/**
	 * Incremented on every encrypt call, so successive calls on one instance pass 0, 1, 2 and so
	 * on; each new instance starts at 0.
	 */
	private int counter;
	
	public CdemPayloadEncryptor() {
		counter = 0;
	}

	@Override
	public void encrypt(byte[] payload, Bundle input, Bundle output) throws Exception {
		Encryptor encryptor = EncryptorFactory.getEncryptor("CDEM1");
		PkEncryptionParams encryptionParams = new PkEncryptionParams(counter++, randomBytes(8), loadPublicKey(input));
		encryptionParams.setIv(input.getByteArray("ados.iv"));
		encryptor.init(encryptionParams);
		
		SessionKeyEncryptionResult capture = (SessionKeyEncryptionResult)encryptor.encrypt(payload);
		output.putString("capture.schemeId", "CDEM1");
		
	    // URL-safe Base64 with no line breaks, the same for all three values.
	    output.putString("capture.iv", Base64.encodeToString(capture.getIv(), Base64.NO_WRAP | Base64.URL_SAFE));
	    output.putString("capture.data", Base64.encodeToString(capture.getEncryptedData(), Base64.NO_WRAP | Base64.URL_SAFE));
	    output.putString("capture.cdek", Base64.encodeToString(capture.getWrappedSessionKey(), Base64.NO_WRAP | Base64.URL_SAFE));
	}
	
	private byte[] randomBytes(int howMany) throws GeneralSecurityException {
		byte[] bytes = new byte[howMany];
		SecureRandom random = java.security.SecureRandom.getInstance("SHA1PRNG");
		random.nextBytes(bytes);
		return bytes;
	}

	/**
	 * The dek entry must hold an X.509-encoded RSA public key; malformed bytes make generatePublic
	 * throw, which fails encrypt.
	 */
	private PublicKey loadPublicKey(Bundle input) throws Exception {
		byte[] bytes = input.getByteArray("dek");
		KeyFactory factory = KeyFactory.getInstance("RSA");
		return factory.generatePublic(new X509EncodedKeySpec(bytes));
	}

}
