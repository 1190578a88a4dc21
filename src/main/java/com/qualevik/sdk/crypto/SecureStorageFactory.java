/*
 * Builds secure storage and secure key store objects for the crypto SDK. The list-driven lookups
 * walk an ordered list of security method names, taken from the options' keyStoreOrder or the
 * built-in default. Each name is looked up in a shared map, and unknown or unavailable methods are
 * skipped. The first object a method creates without throwing is returned, and
 * SecurityFactoryException is thrown if none does. With a non-null store name, the named overloads
 * skip the list and use a NamedCryptography plus a key cipher for
 * CryptoSdk.DEFAULT_CIPHER_ALGORITHM.
 */
package com.qualevik.sdk.crypto;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.qualevik.sdk.crypto.cryptography.DefaultCryptography;
import com.qualevik.sdk.crypto.cryptography.NamedCryptography;
import com.qualevik.sdk.crypto.exception.SecurityFactoryException;
import com.qualevik.sdk.crypto.keystore2.SoftwareKeyStore;
import com.qualevik.sdk.crypto.security.HardwareKeystoreAttestedMethod;
import com.qualevik.sdk.crypto.security.HardwareKeystoreMethod;
import com.qualevik.sdk.crypto.security.HardwareOsMethod;
import com.qualevik.sdk.crypto.security.KeyCipherProvider;
import com.qualevik.sdk.crypto.security.SecurityMethod;
import com.qualevik.sdk.crypto.security.SoftwareKeystoreAttestedMethod;
import com.qualevik.sdk.crypto.security.SoftwareKeystoreMethod;
import com.qualevik.sdk.crypto.security.SoftwareNoKeystoreMethod;
import com.qualevik.sdk.crypto.security.SoftwareMethod;
import com.qualevik.sdk.crypto.security.TeeMethod;
import com.qualevik.sdk.crypto.storage.CryptoSecureStorage;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory class used to instantiate {@link SecureStorage} objects based on the current SDK
 * initialization settings.
 */
public class SecureStorageFactory {

    /**
     * Fallback priority list, used when the options give no non-empty keyStoreOrder; resolveOrder
     * returns this same list object to every caller.
     */
    private static List<String> defaultOrder = new ArrayList<>();

    /**
     * One SecurityMethod instance per name, shared by all lookups; order-list names must match
     * these keys exactly, including case, or they are logged and skipped.
     */
    private static Map<String, SecurityMethod> securityMethodsByName;

    static {

        // Insertion order is priority: the loops go first to last, so "TEE" is reached only after
        // the seven names before it are skipped or fail.
        defaultOrder.add("HardwareKeystoreAttested");

        defaultOrder.add("SoftwareKeystoreAttested");

        defaultOrder.add("HardwareOS");

        defaultOrder.add("HardwareKeystore");

        defaultOrder.add("SoftwareKeystore");

        defaultOrder.add("SoftwareNoKeystore");

        defaultOrder.add("Software");

        defaultOrder.add("TEE");

        securityMethodsByName = new HashMap<>();

        securityMethodsByName.put("HardwareKeystoreAttested", new HardwareKeystoreAttestedMethod());

        securityMethodsByName.put("SoftwareKeystoreAttested", new SoftwareKeystoreAttestedMethod());

        securityMethodsByName.put("HardwareOS", new HardwareOsMethod());

        securityMethodsByName.put("HardwareKeystore", new HardwareKeystoreMethod());

        securityMethodsByName.put("SoftwareKeystore", new SoftwareKeystoreMethod());

        securityMethodsByName.put("SoftwareNoKeystore", new SoftwareNoKeystoreMethod());

        securityMethodsByName.put("Software", new SoftwareMethod());

        securityMethodsByName.put("TEE", new TeeMethod());
    }

    /**
     * Guard for the list-driven and three-argument methods; it passes only once
     * CryptoSdk.initialize has marked the SDK initialized.
     */
    private static void ensureInitialized() throws SecurityFactoryException {
        if (!CryptoSdk.getInstance().isInitialized()) {
            throw new SecurityFactoryException("The crypto SDK has not been initialized.");
        }
    }

    /**
     * Example: keyStoreOrder "TEE, Software" yields [TEE, Software]; a missing key gives null and
     * an empty string gives an empty list, and both fall back to defaultOrder.
     */
    private static List<String> resolveOrder(Bundle options) {

        List<String> order = defaultOrder;

        if (options != null) {

            List<String> specifiedOrder = parseKeyStoreOrder(options.getString("keyStoreOrder"));

            if (specifiedOrder != null && specifiedOrder.size() > 0) {

                order = specifiedOrder;
            }
        }

        return order;
    }

    // Create Cryptography service

    public static Cryptography getCryptographyInstance() {
        // Creates a new DefaultCryptography on every call without checking SDK initialization.
        return new DefaultCryptography();
    }

    // Create Secure Key Store service

    public static SecureKeyStore getKeyStoreInstance(Context context, Bundle options) throws SecurityFactoryException {

        ensureInitialized();

        SecureKeyStore secureKeyStore = null;

        for (String securityMethodName : resolveOrder(options)) {

            SecurityMethod method = securityMethodsByName.get(securityMethodName);

            if (method == null) {

                Log.w("DAON", "Ignoring unrecognized security method: " + securityMethodName);

                continue;
            }

            // With useSpecifiedKeyStore true, the isAvailable check is skipped, so each known
            // method is attempted and only an exception moves the loop on.
            if (!useSpecifiedKeyStore(options) && !method.isAvailable()) {

                Log.w("DAON", "Ignoring unavailable security method: " + securityMethodName);

                continue;
            }

            // The first method whose createKeyStore returns without throwing ends the loop; if it
            // returned null, the check below still throws.
            try {

                secureKeyStore = method.createKeyStore(context, options);

                break;
            }
            catch (Exception e) {

                // A failure is logged and the next name is tried, so one failing method does not
                // stop the fallback chain.
                Log.e("DAON", "Failed to get secure storage implementation for security method: " + securityMethodName + ". Try next method if possible.", e);
            }
        }

        // Reached when every name was unknown, unavailable or failed, or when the method that
        // ended the loop returned null.
        if (secureKeyStore == null) {

            throw new SecurityFactoryException("No secure key store implementation could be created.");
        }

        return secureKeyStore;
    }

    // Create Secure Storage service

    public static SecureStorage getStorageInstance(Context context) throws SecurityFactoryException {
        // An empty Bundle has neither keyStoreOrder nor useSpecifiedKeyStore, so this uses
        // defaultOrder with availability checks.
        return getStorageInstance(context, new Bundle());
    }

    public static Cryptography getCryptographyInstance(String name) {
        return new NamedCryptography(name);
    }

    public static SecureStorage getStorageInstance(Context context, String storeName) throws SecurityFactoryException {

        // A null name falls back to the list-driven lookup with empty options.
        if (storeName == null) {

            return getStorageInstance(context, new Bundle());
        }

        // Skips the security-method list; the key cipher is requested for
        // DEFAULT_CIPHER_ALGORITHM, not for the algorithm set through the initialize options.
        return new CryptoSecureStorage(context, new NamedCryptography(storeName), KeyCipherProvider.getKeyCipher(context, CryptoSdk.DEFAULT_CIPHER_ALGORITHM));
    }

    private static boolean useSpecifiedKeyStore(Bundle options) {

        boolean specifiedKeyStore = false;

        if (options != null) {

            specifiedKeyStore = options.getBoolean("useSpecifiedKeyStore", false);
        }

        return specifiedKeyStore;
    }

    /**
     * Splits on commas and trims each name: " TEE ,Software" gives [TEE, Software], while "a,,b"
     * keeps an empty name that the loops later skip as unrecognized.
     */
    private static List<String> parseKeyStoreOrder(String keyStoreOrderString) {

        if (keyStoreOrderString == null) {

            return null;
        }

        List<String> parsed = new ArrayList<>();

        if (keyStoreOrderString.length() > 0) {

            String[] keyStores = keyStoreOrderString.split(",");

            for (String keyStore : keyStores) {

                parsed.add(keyStore.trim());
            }
        }

        return parsed;
    }

    public static SecureStorage getStorageInstance(Context context, Bundle options) throws SecurityFactoryException {

        ensureInitialized();

        SecureStorage secureStorage = null;

        for (String securityMethodName : resolveOrder(options)) {

            SecurityMethod method = securityMethodsByName.get(securityMethodName);

            if (method == null) {

                Log.w("DAON", "Ignoring unrecognized security method: " + securityMethodName);

                continue;
            }

            if (!useSpecifiedKeyStore(options) && !method.isAvailable()) {

                Log.w("DAON", "Ignoring unavailable security method: " + securityMethodName);

                continue;
            }

            try {

                secureStorage = method.createStorage(context, options);

                break;
            }
            catch (Exception e) {

                Log.e("DAON", "Failed to get secure storage implementation for security method: " + securityMethodName + ". Try next method if possible.", e);
            }
        }

        if (secureStorage == null) {

            throw new SecurityFactoryException("No secure storage implementation could be created.");
        }

        return secureStorage;
    }

    public static SecureKeyStore getKeyStoreInstance(Context context, String storeName, Bundle options) throws SecurityFactoryException, NoSuchAlgorithmException {

        ensureInitialized();

        if (storeName == null) {

            return getKeyStoreInstance(context, options);
        }

        // The options go to the SoftwareKeyStore unchanged; named stores never consult the
        // security-method list or its availability checks.
        return new SoftwareKeyStore(context, new NamedCryptography(storeName), KeyCipherProvider.getKeyCipher(context, CryptoSdk.DEFAULT_CIPHER_ALGORITHM), options);
    }

    public static SecureStorage getStorageInstance(Context context, String storeName, Bundle options) throws SecurityFactoryException {

        ensureInitialized();

        if (storeName == null) {

            return getStorageInstance(context, options);
        }

        // Unlike the key store variant, the options are not passed on when a store name is given.
        return new CryptoSecureStorage(context, new NamedCryptography(storeName), KeyCipherProvider.getKeyCipher(context, CryptoSdk.DEFAULT_CIPHER_ALGORITHM));
    }
}
