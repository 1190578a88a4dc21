/*
 * Implements SecureKeyStore over two backends: encrypted files in the app's private files
 * directory, named "<key>.private" and "<key>.public" and sealed with wrappingKey through the
 * Cryptography helper, and the platform AndroidKeyStore. Lookups try the files first and then fall
 * back to AndroidKeyStore under the same alias. On Marshmallow and later, new keys are generated
 * inside AndroidKeyStore; on earlier versions they are generated in software and written to the
 * files. The algorithm (RSA or EC), the RSA size and the EC curve are fixed at construction and
 * shared by generation, key parsing and signature choice, so a file written under one algorithm
 * does not parse under the other.
 */
package com.qualevik.sdk.crypto.keystore2;

import android.content.Context;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.qualevik.sdk.crypto.CryptoSdk;
import com.qualevik.sdk.crypto.Cryptography;
import com.qualevik.sdk.crypto.SecureKeyStore;
import com.qualevik.sdk.crypto.KeyGenParameterSpecFactory;
import com.qualevik.sdk.crypto.util.AndroidVersion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

public class SoftwareKeyStore implements SecureKeyStore {

    /**
     * These defaults apply when the constructor gets no properties. configure changes only keySize
     * for RSA and only curve for EC.
     */
    protected String algorithm = "RSA";
    protected int keySize = 2048;
    protected String curve = "secp256r1";
    /**
     * Encrypts and decrypts the key files. When it is null, file reads return null and file writes
     * are skipped.
     */
    protected Cryptography cryptography;
    protected Context context;
    /**
     * Passed to cryptography for every key file read and write, so the same key must be used to
     * write a file and to read it back.
     */
    protected SecretKey wrappingKey;
    /**
     * Returned by getType; the constructor overrides it from the keystore.property.type entry.
     */
    private String keystoreType = "Software";
    private Bundle properties;

    public SoftwareKeyStore(Context context, Cryptography cryptography, SecretKey wrappingKey, Bundle properties) throws NoSuchAlgorithmException {

        this.context = context;
        this.cryptography = cryptography;
        this.wrappingKey = wrappingKey;
        this.properties = properties;
        if (properties != null) {
            // An algorithm other than RSA or EC in properties makes configure throw
            // NoSuchAlgorithmException, so construction fails.
            configure(properties.getString("key.property.algorithm", "RSA"),
                    properties.getInt("key.property.size", 2048),
                    properties.getString("key.property.curve", "secp256r1"));
            keystoreType = properties.getString("keystore.property.type", "Software");
        }

    }

    /**
     * Looks up the private key for keyName in the files first and then in AndroidKeyStore, and
     * returns null when neither has it. Only NoSuchAlgorithmException and KeyStoreException from
     * the keystore path are swallowed; other failures, such as from load or from the cast when the
     * alias holds a secret key, reach the caller.
     */
    private PrivateKey getPrivateKey(String keyName) throws Exception {

        //A file based software keystore?
        PrivateKey privateKey = loadPrivateKey(keyName);
        if (privateKey != null) {
            return privateKey;
        }

        //Or was it the android keystore?
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            privateKey = (PrivateKey) keyStore.getKey(keyName, null);
        } catch (NoSuchAlgorithmException e) {
            //Do nothing
        } catch (KeyStoreException e) {
            //Do nothing
        }

        return privateKey;

    }

    /**
     * Reads "<key>.private", decrypts it and wraps the raw bytes as an AES key. Any file that
     * decrypts yields a key here, including a PKCS#8 private key, which is why getSecretKey first
     * rules out names that also have a public file. Every failure returns null; a missing file
     * throws and is caught, and an empty decrypted result makes SecretKeySpec throw, which is also
     * caught.
     */
    private SecretKey getSecretKeyFromFile(String keyName) {

        SecretKey secretKey = null;

        if (keyName != null && cryptography != null) {
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                cryptography.decrypt(openInputFile(keyName, "private"), outputStream, wrappingKey);
                byte[] rawKey = outputStream.toByteArray();
                if (rawKey != null) {
                    secretKey = new SecretKeySpec(rawKey, "AES");
                }
            } catch (Exception e) {
                //Do nothing
            }
        }

        return secretKey;

    }

    /**
     * EC keys sign with SHA256withECDSA and all others with SHA256withRSA. SHA-256 matches the
     * only digest allowed when keys are generated in AndroidKeyStore.
     */
    public String getSignatureAlgorithm() {

        String signatureAlgorithm;

        if ("EC".equals(algorithm)) {
            signatureAlgorithm = "SHA256withECDSA";
        } else {
            signatureAlgorithm = "SHA256withRSA";
        }

        return signatureAlgorithm;

    }

    /**
     * Decrypts "<key>.private" and parses it as PKCS#8 with a KeyFactory for the configured
     * algorithm. It returns null on any failure, including a missing file, a file holding an AES
     * key or a key of the other algorithm, so callers treat null as "no file-based pair".
     */
    protected PrivateKey loadPrivateKey(String keyName) {

        PrivateKey privateKey = null;

        if (keyName != null && cryptography != null) {
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                cryptography.decrypt(openInputFile(keyName, "private"), outputStream, wrappingKey);
                byte[] encoded = outputStream.toByteArray();
                if (encoded != null) {
                    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encoded);
                    KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
                    privateKey = keyFactory.generatePrivate(keySpec);
                }
            } catch (Exception e) {
                //Do nothing
            }
        }

        return privateKey;

    }

    @Override
    public void createKeyPair(String keyName, Bundle properties) throws Exception {

        // An existing key of any kind under this name, whether a file or an AndroidKeyStore entry,
        // is kept, and the properties are ignored.
        if (hasKey(keyName)) {
            return;
        }

        boolean authenticationRequired = false;
        if (properties != null) {
            authenticationRequired = properties.getBoolean("key.property.authentication.required", false);
        }

        boolean invalidatedByBiometricEnrol = false;
        if (properties != null) {
            invalidatedByBiometricEnrol = properties.getBoolean("key.property.biometric.enroll.invalidate", false);
        }

        boolean useCryptoObject = false;
        if (properties != null) {
            useCryptoObject = properties.getBoolean("key.property.use.crypto.object", false);
        }

        Log.d("DAON", "Keystore: Algorithm: " + algorithm + ", Auth: " + authenticationRequired);
        if (algorithm.equals("RSA")) {
            Log.d("DAON", "Size: " + keySize);
        } else {
            Log.d("DAON", "Curve: " + curve);
        }

        if (AndroidVersion.isMarshmallowOrLater()) {
            Log.d("DAON", "Keystore: M");

            // The AndroidKeyStore provider keeps the generated pair inside the platform keystore,
            // so nothing is written to files on this path.
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm, "AndroidKeyStore");

            KeyGenParameterSpec.Builder builder;
            if (algorithm.equals("EC")) {

                // EC keys get decrypt and sign purposes and SHA-256 only. They get a 300-second
                // authentication window unless useCryptoObject is set; in that case no window is
                // set, so each use needs its own authentication.
                builder = KeyGenParameterSpecFactory.newBuilder(keyName, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_SIGN)
                        .setAlgorithmParameterSpec(new ECGenParameterSpec(curve))
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setUserAuthenticationRequired(authenticationRequired);
                if (!useCryptoObject) {
                    builder.setUserAuthenticationValidityDurationSeconds(300);
                }
                // setInvalidatedByBiometricEnrollment exists only from API 24, which is why the
                // version check is needed.
                if (AndroidVersion.isNougatOrLater()) {
                    builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrol);
                }

            } else {

                // The RSA branch always sets the 300-second window and applies neither the
                // biometric-enrolment option nor the crypto-object option. PKCS#1 paddings for
                // signing and encryption are the only ones the key will allow, and they match the
                // cipher and signature names used elsewhere in this class.
                builder = KeyGenParameterSpecFactory.newBuilder(keyName, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_SIGN)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setKeySize(keySize)
                        .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setUserAuthenticationRequired(authenticationRequired)
                        .setUserAuthenticationValidityDurationSeconds(300);

            }

            // A challenge is attached only on Nougat or later, when the SDK reports attestation
            // support and the caller supplied a challenge. getKeyAttestationData returns null
            // unless the leaf certificate carries the attestation extension.
            if (AndroidVersion.isNougatOrLater() && CryptoSdk.getInstance().isKeyAttestationSupported()) {

                Log.d("DAON", "Keystore: N and above and key attestation supported");

                byte[] attestationChallenge = null;
                if (properties != null) {
                    attestationChallenge = properties.getByteArray("key.property.attestation.challenge");
                }

                if (attestationChallenge != null) {

                    Log.d("DAON", "Keystore: N with attestation");
                    builder.setAttestationChallenge(attestationChallenge);

                }

            }

            // The returned pair is not kept because the keystore already holds it under keyName.
            keyPairGenerator.initialize(builder.build());
            keyPairGenerator.generateKeyPair();

        } else {
            // Below Marshmallow the pair is made in software with the default provider and then
            // saved through storeKeyPair.
            Log.d("DAON", "Keystore: None");
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm);
            if (algorithm.equals("EC")) {
                keyPairGenerator.initialize(new ECGenParameterSpec(curve));
            } else {
                keyPairGenerator.initialize(keySize);
            }
            storeKeyPair(keyPairGenerator.generateKeyPair(), keyName);
        }

    }

    @Override
    public void createSecretKey(String keyName, Bundle properties) throws Exception {

        if (hasKey(keyName)) {
            return;
        }

        boolean authenticationRequired = false;
        if (properties != null) {
            authenticationRequired = properties.getBoolean("key.property.authentication.required", false);
        }

        if (AndroidVersion.isMarshmallowOrLater()) {

            // The AndroidKeyStore AES key is limited to CBC mode with PKCS#7 padding. No key size
            // is set, so the provider default applies.
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(KeyGenParameterSpecFactory.newBuilder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(authenticationRequired)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();

        } else {

            // Pre-Marshmallow secret keys are 256-bit AES kept only in "<key>.private". Having no
            // public file is what marks the name as a secret key for getSecretKey.
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
            keyGenerator.init(256);
            storeSecretKey(keyGenerator.generateKey(), keyName);

        }

    }

    /**
     * Returns null instead of throwing when no private key exists. The RSA transformation uses
     * PKCS#1 v1.5 padding, the only encryption padding allowed at generation.
     */
    @Override
    public byte[] decrypt(String keyName, byte[] input) throws Exception {

        PrivateKey key = getPrivateKey(keyName);
        if (key == null) {
            return null;
        }

        String encryptAlg = "RSA/ECB/PKCS1Padding";
        if (!"RSA".equals(algorithm)) {
            encryptAlg = "DES";
        }
        Cipher cipher = Cipher.getInstance(encryptAlg);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(input);

    }

    /**
     * Encrypts with the public key, which for AndroidKeyStore pairs comes from the stored
     * certificate. Returns null when no public key is found.
     */
    @Override
    public byte[] encrypt(String keyName, byte[] input) throws Exception {

        PublicKey key = getPublicKey(keyName);
        if (key == null) {
            return null;
        }

        String encryptAlg = "RSA/ECB/PKCS1Padding";
        if (!"RSA".equals(algorithm)) {
            encryptAlg = "DES";
        }
        Cipher cipher = Cipher.getInstance(encryptAlg);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(input);

    }

    /**
     * File-based keys report the last-modified time of "<key>.private", and other keys report the
     * AndroidKeyStore creation date. Returns null when neither has the name, so rewriting a key
     * file also moves its date.
     */
    @Override
    public Date getDate(String keyName) throws Exception {

        Date date = null;

        //A file based software keystore?
        date = getFileModifiedDate(keyName, "private");
        if (date != null) {
            return date;
        }

        //Or was it the android keystore?
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            date = keyStore.getCreationDate(keyName);
        } catch (NoSuchAlgorithmException e) {
            //Do nothing
        } catch (KeyStoreException e) {
            //Do nothing
        }

        return date;

    }

    /**
     * Builds a JSON array of the AndroidKeyStore certificate chain, leaf first, with each
     * certificate DER-encoded and then Base64-encoded with DEFAULT flags, which insert line
     * breaks. Returns null before Nougat, when the alias has no chain (file-based keys included),
     * or when the leaf lacks the extension.
     */
    @Override
    public String getKeyAttestationData(String keyName) throws Exception {

        if (AndroidVersion.isNougatOrLater()) {

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Certificate[] certs = keyStore.getCertificateChain(keyName);

            if (certs != null) {

                String[] certificates = new String[certs.length];

                int idx = 0;
                for (Certificate cert: certs) {
                    // The leaf certificate must carry the key attestation extension
                    if (idx == 0 && ((X509Certificate) cert).getExtensionValue("1.3.6.1.4.1.11129.2.1.17") == null) {
                        return null;
                    }
                    byte[] encoded = cert.getEncoded();
                    String base64Encoded = new String(Base64.encode(encoded, Base64.DEFAULT));
                    certificates[idx++] = base64Encoded;
                }

                return new JSONArray(certificates).toString();

            }

        }

        return null;

    }

    /**
     * Tries the file first, parsed as X.509 SubjectPublicKeyInfo, then the public key of the
     * AndroidKeyStore certificate. Returns null when neither exists.
     */
    @Override
    public PublicKey getPublicKey(String keyName) throws Exception {

        PublicKey publicKey = null;

        //A file based software keystore?
        publicKey = loadPublicKey(keyName);
        if (publicKey != null) {
            return publicKey;
        }

        //Or was it the android keystore?
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Certificate certificate = keyStore.getCertificate(keyName);
            if (certificate != null) {
                publicKey = certificate.getPublicKey();
            }
        } catch (NoSuchAlgorithmException e) {
            //Do nothing
        } catch (KeyStoreException e) {
            //Do nothing
        }

        return publicKey;

    }

    @Override
    public SecretKey getSecretKey(String keyName) throws Exception {

        // A name with a ".public" file belongs to a key pair, so null is returned without looking
        // further, not even in AndroidKeyStore. Only after that is "<key>.private" tried as a raw
        // AES key.
        SecretKey secretKey = null;

        //A file based software keystore?
        if (getFileModifiedDate(keyName, "public") != null) {
            return null;
        }
        secretKey = getSecretKeyFromFile(keyName);
        if (secretKey != null) {
            return secretKey;
        }

        //Or was it the android keystore?
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            secretKey = (SecretKey) keyStore.getKey(keyName, null);
        } catch (NoSuchAlgorithmException e) {
            //Do nothing
        } catch (KeyStoreException e) {
            //Do nothing
        }

        return secretKey;

    }

    /**
     * Returns a Signature already set up for signing, so the caller only needs update and sign.
     * Returns null when no private key exists.
     */
    @Override
    public Signature getSignature(String keyName) throws Exception {

        PrivateKey key = getPrivateKey(keyName);
        if (key == null) {
            return null;
        }

        Signature signature = Signature.getInstance(getSignatureAlgorithm());
        signature.initSign(key, new SecureRandom());

        return signature;

    }

    @Override
    public String getType() {

        return keystoreType;

    }

    /**
     * Returns true when the name resolves to a file-based pair, to any "<key>.private" that
     * decrypts, or to an AndroidKeyStore alias whose key can be retrieved. Exceptions other than
     * the two caught ones, such as an unrecoverable key, reach the caller.
     */
    @Override
    public boolean hasKey(String keyName) throws Exception {

        //A file based software keystore?
        PrivateKey privateKey = loadPrivateKey(keyName);
        if (privateKey != null) {
            return true;
        }

        //A file based software keystore?
        SecretKey secretKey = getSecretKeyFromFile(keyName);
        if (secretKey != null) {
            return true;
        }

        //Or was it the android keystore?
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (alias.equals(keyName)) {

                    //Ensure the key is retrievable
                    Key key = keyStore.getKey(keyName, null);
                    if (key != null) {
                        return true;
                    }

                }
            }
        } catch (NoSuchAlgorithmException e) {
            //Do nothing
        } catch (KeyStoreException e) {
            //Do nothing
        }

        return false;

    }

    /**
     * Returns false before Marshmallow or when no private key exists. Otherwise KeyInfo from the
     * AndroidKeyStore KeyFactory reports whether the key sits in secure hardware.
     */
    @Override
    public boolean isStoredInHardware(String keyName) throws Exception {

        if (AndroidVersion.isMarshmallowOrLater()) {
            Key key = getPrivateKey(keyName);
            if (key == null) {
                return false;
            }
            KeyFactory factory = KeyFactory.getInstance(key.getAlgorithm(), "AndroidKeyStore");
            KeyInfo info = factory.getKeySpec(key, KeyInfo.class);
            return info.isInsideSecureHardware();
        } else {
            return false;
        }

    }

    @Override
    public boolean removeKey(String keyName) throws Exception {

        // When the private file existed, the result is whether the public file could also be
        // deleted, and AndroidKeyStore is not touched. Otherwise the keystore entry is deleted,
        // and true is returned as long as no exception occurs.
        if (context.deleteFile(keyName + "." + "private")) {
            return context.deleteFile(keyName + "." + "public");
        } else {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                keyStore.deleteEntry(keyName);
                return true;
            } catch (NoSuchAlgorithmException e) {
                //Do nothing
            } catch (KeyStoreException e) {
                //Do nothing
            }
        }

        return false;

    }

    @Override
    public byte[] sign(String keyName, byte[] data) throws Exception {

        // Returns null instead of throwing when no private key exists. A fresh SecureRandom is
        // supplied for each signature.
        PrivateKey privateKey = getPrivateKey(keyName);
        if (privateKey == null) {
            return null;
        }

        Signature signature = Signature.getInstance(getSignatureAlgorithm());
        signature.initSign(privateKey, new SecureRandom());
        signature.update(data);

        return signature.sign();

    }

    @Override
    public boolean verify(String keyName, byte[] data, byte[] signature) throws Exception {

        // A missing public key returns false, the same result as a signature that does not verify.
        PublicKey publicKey = getPublicKey(keyName);
        if (publicKey == null) {
            return false;
        }

        Signature verifier = Signature.getInstance(getSignatureAlgorithm());
        verifier.initVerify(publicKey);
        verifier.update(data);

        return verifier.verify(signature);

    }

    /**
     * Only RSA and EC are accepted. The parameter that does not apply keeps its default, so EC
     * ignores keySize and RSA ignores curve.
     */
    private void configure(String algorithm, int keySize, String curve) throws NoSuchAlgorithmException {

        if ("RSA".equals(algorithm)) {
            this.algorithm = algorithm;
            this.keySize = keySize;
        } else if ("EC".equals(algorithm)) {
            this.algorithm = algorithm;
            this.curve = curve;
        } else {
            throw new NoSuchAlgorithmException("Algorithm not supported: " + algorithm);
        }

    }

    /**
     * getFilesDir is the directory that openFileInput and openFileOutput use, so this sees the
     * same key files. Returns null when the file does not exist.
     */
    private Date getFileModifiedDate(String keyName, String extension) {

        Date date = null;

        File file = new File(context.getFilesDir(), keyName + "." + extension);
        if (file.exists()) {
            long mills = file.lastModified();
            date = new Date(mills);
        }

        return date;

    }

    /**
     * Throws FileNotFoundException when the file is missing; the load methods catch it and return
     * null.
     */
    protected FileInputStream openInputFile(String keyName, String type) throws Exception {

        String filename = keyName + "." + type;

        return context.openFileInput(filename);

    }

    /**
     * Works like loadPrivateKey but reads "<key>.public" and parses it as X.509; every failure
     * returns null.
     */
    protected PublicKey loadPublicKey(String keyName) {

        PublicKey publicKey = null;

        if (keyName != null && cryptography != null) {
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                cryptography.decrypt(openInputFile(keyName, "public"), outputStream, wrappingKey);
                byte[] encoded = outputStream.toByteArray();
                if (encoded != null) {
                    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);
                    KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
                    publicKey = keyFactory.generatePublic(keySpec);
                }
            } catch (Exception e) {
                //Do nothing
            }
        }

        return publicKey;

    }

    /**
     * Writes the public key first and then the private key, each encrypted with wrappingKey.
     * Nothing is written when cryptography is null, so the generated pair is not kept.
     */
    private void storeKeyPair(KeyPair keyPair, String keyName) throws Exception {

        if (cryptography != null) {

            //Encrypt and store keys
            PrivateKey privateKey = keyPair.getPrivate();
            PublicKey publicKey = keyPair.getPublic();

            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKey.getEncoded());
            FileOutputStream fos = openOutputFile(keyName, "public");
            cryptography.encrypt(new ByteArrayInputStream(x509EncodedKeySpec.getEncoded()), fos, wrappingKey);

            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(privateKey.getEncoded());
            fos = openOutputFile(keyName, "private");
            cryptography.encrypt(new ByteArrayInputStream(pkcs8EncodedKeySpec.getEncoded()), fos, wrappingKey);

        }

    }

    private void storeSecretKey(SecretKey secretKey, String keyName) throws Exception {

        if (cryptography != null) {

            //Encrypt and store key
            SecretKeySpec spec = new SecretKeySpec(secretKey.getEncoded(), "AES");
            FileOutputStream fos = openOutputFile(keyName, "private");
            cryptography.encrypt(new ByteArrayInputStream(spec.getEncoded()), fos, wrappingKey);

        }

    }

    /**
     * MODE_PRIVATE makes the file readable only by this app and replaces any existing file with
     * the same name.
     */
    protected FileOutputStream openOutputFile(String keyName, String type) throws Exception {

        String filename = keyName + "." + type;

        return context.openFileOutput(filename, Context.MODE_PRIVATE);

    }

}
