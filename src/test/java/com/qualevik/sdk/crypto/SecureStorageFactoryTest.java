package com.qualevik.sdk.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.crypto.cryptography.DefaultCryptography;
import com.qualevik.sdk.crypto.core.KeyProvider;
import com.qualevik.sdk.crypto.exception.SecurityFactoryException;
import com.qualevik.sdk.crypto.reencrypt.CryptoAppInitializer;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The crypto SDK as the authenticator SDK starts it: initialise, then secure storage and key stores
 * chosen by the key store order; and the re-encryption from the fallback key to the key store key.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureStorageFactoryTest {

    private Context context;

    @Before
    public void initialise() {
        context = RuntimeEnvironment.getApplication();
        AtomicReference<Throwable> error = new AtomicReference<>(new IllegalStateException("no callback"));
        CryptoSdk.getInstance().initialize(context, null, error::set);
        assertNull(error.get());
        assertTrue(CryptoSdk.getInstance().isInitialized());
    }

    @Test
    public void storageEncryptsAndDecrypts() throws Exception {
        SecureStorage storage = SecureStorageFactory.getStorageInstance(context);
        byte[] plain = "device token".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = storage.encrypt(plain);
        assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("device token"));
        // A new instance (another caller) reads what the first wrote.
        assertArrayEquals(plain, SecureStorageFactory.getStorageInstance(context).decrypt(encrypted));
    }

    @Test
    public void keyStoreOrderSkipsUnavailableTeeForTheNextMethod() throws Exception {
        Bundle options = new Bundle();
        options.putString("keyStoreOrder", " TEE , Software");
        SecureKeyStore keyStore = SecureStorageFactory.getKeyStoreInstance(context, options);
        assertEquals("Software", keyStore.getType());
        keyStore.createSecretKey("qsdk-test-key", options);
        assertTrue(keyStore.hasKey("qsdk-test-key"));
    }

    @Test
    public void specifiedTeeAloneGivesNoKeyStore() {
        Bundle options = new Bundle();
        options.putString("keyStoreOrder", "TEE");
        options.putBoolean("useSpecifiedKeyStore", true);
        try {
            SecureStorageFactory.getKeyStoreInstance(context, options);
            fail("TEE key store made without the external framework");
        } catch (SecurityFactoryException expected) {
            assertEquals("No secure key store implementation could be created.", expected.getMessage());
        }
    }

    @Test
    public void dataUnderTheFallbackKeyIsReencryptedOnceUnderTheKeyStoreKey() throws Exception {
        // Data written while only the fallback key could be had.
        context.getSharedPreferences("com.qualevik.sdk.crypto.reencrypt", Context.MODE_PRIVATE).edit()
                .putString("keySource", "fallback").commit();
        DefaultCryptography hashCipher = new DefaultCryptography();
        hashCipher.setDigestAlgorithm("SHA-256");
        byte[] old = hashCipher.encrypt("enrolment".getBytes(StandardCharsets.UTF_8), new KeyProvider().getFallbackKey(context));

        CryptoAppInitializer.initialize(context);
        Reencryptor reencryptor = ReencryptorFactory.getReencryptor(context);
        assertTrue(reencryptor.isReencryptRequired());
        byte[] moved = reencryptor.reencrypt(old);
        assertEquals("enrolment", new String(DecryptorFactory.getDecryptor(context).decrypt(moved), StandardCharsets.UTF_8));

        reencryptor.finalizeReencrypt();
        CryptoAppInitializer.initialize(context);
        assertFalse(ReencryptorFactory.getReencryptor(context).isReencryptRequired());
    }
}
