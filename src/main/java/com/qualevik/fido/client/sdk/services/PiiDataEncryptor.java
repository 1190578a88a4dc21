/*
 * Encrypts the data of selected authenticator extensions under an RSA public key taken from a
 * parameter bundle. init must run first: it parses the key, fetches the "CDEM1" encryptor and sets
 * its iv. encryptExtensions then encrypts each matching extension's data in place and returns a
 * bundle holding the iv and wrapped session key that the encryptor reported.
 */
package com.qualevik.fido.client.sdk.services;

import android.os.Bundle;
import android.util.Base64;

import com.qualevik.fido.client.sdk.exception.NoDekException;
import com.qualevik.fido.client.sdk.model.Extension;
import com.qualevik.sdk.crypto.ados.Encryptor;
import com.qualevik.sdk.crypto.ados.EncryptorFactory;
import com.qualevik.sdk.crypto.ados.PkEncryptionParams;
import com.qualevik.sdk.crypto.ados.SessionKeyEncryptionResult;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class PiiDataEncryptor {

    private Encryptor encryptor;
    private Bundle storedParams;

    private PublicKey parseDekKey(Bundle params) throws Exception {

        // The "dek" bytes must be an X.509 SubjectPublicKeyInfo encoding of an RSA key; if the
        // entry is absent, NoDekException is raised, and a malformed encoding makes generatePublic
        // throw.
        byte[] dekData = params.getByteArray("dek");
        if (dekData == null) {
            throw new NoDekException("No DEK provided in input parameters to PIIDataEncryptor");
        }
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(new X509EncodedKeySpec(dekData));

    }

    public void init(Bundle params) throws Exception {

        if (params == null) {
            throw new NullPointerException("Null params send to PIIDataEncryptor");
        }

        storedParams = params;

        PublicKey dek = parseDekKey(params);
        encryptor = EncryptorFactory.getEncryptor("CDEM1");
        PkEncryptionParams encryptParams = new PkEncryptionParams(dek);

        // A missing "iv" entry yields null, which is passed to setIv unchanged.
        byte[] bytes = params.getByteArray("iv");
        encryptParams.setIv(bytes);

        encryptor.init(encryptParams);

    }

    public Bundle encryptExtensions(List<Extension> authExtensions, String[] extsToEncode) throws Exception {

        if (storedParams == null) {
            throw new IllegalStateException("PIIDataEncryptor not initalised");
        }

        Bundle encryptedResult = new Bundle();

        // Loop over extensions
        SessionKeyEncryptionResult lastResult = null;
        // With null inputs, an empty id list, or no matching extension that has data, the returned
        // bundle is empty.
        if (authExtensions != null && extsToEncode != null && extsToEncode.length != 0) {
            for (Extension authExtension : authExtensions) {
                if (matchesAnyId(authExtension, extsToEncode) && authExtension.data != null) {

                    SessionKeyEncryptionResult result = (SessionKeyEncryptionResult) encryptor.encrypt(authExtension.data.getBytes());
                    // The plaintext in each Extension is overwritten with URL-safe Base64
                    // ciphertext without line breaks, so the caller's list objects are changed.
                    authExtension.data = Base64.encodeToString(result.getEncryptedData(), Base64.URL_SAFE | Base64.NO_WRAP);

                    lastResult = result;
                }
            }

            // Only the last encryption's iv and wrapped key go into the result; with several
            // matches, the values from earlier encryptions are not stored.
            if (lastResult !=null) {
                encryptedResult.putByteArray("iv", lastResult.getIv());
                encryptedResult.putByteArray("edek", lastResult.getWrappedSessionKey());
            }
        }

        return encryptedResult;

    }

    private boolean matchesAnyId(Extension authExtension, String[] ids) {

        if (authExtension == null || ids == null) {
            return false;
        }

        for (String id : ids) {
            // Ids match only by exact, case-sensitive equality.
            if (authExtension.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

}
