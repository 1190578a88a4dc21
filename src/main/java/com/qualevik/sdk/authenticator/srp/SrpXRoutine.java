/*
 * Computes the SRP private value x as H(s | H(I ':' P)), using the digest supplied by the client
 * session or verifier generator.
 */
package com.qualevik.sdk.authenticator.srp;

import android.util.Log;

import com.nimbusds.srp6.BigIntegerUtils;
import com.nimbusds.srp6.XRoutine;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SrpXRoutine implements XRoutine {

	public BigInteger computeX(MessageDigest digest, byte[] s, byte[] I,
			byte[] P) {

	    byte[] input = new byte[I.length + P.length + 1];
	    System.arraycopy(I, 0, input, 0, I.length);
	    input[I.length] = ':';
	    System.arraycopy(P, 0, input, I.length + 1, P.length);
	   
		// digest() resets the MessageDigest, so the outer hash starts clean with the salt.
		byte[] innerHash = digest.digest(input);
        digest.update(s);
        digest.update(innerHash);
        
        BigInteger x = BigIntegerUtils.bigIntegerFromBytes(digest.digest());
        
        Log.d("DAON", "XRoutine: I: " + new String(I));
        
		return x;
	}
}
