// Stand-in for the device's "AndroidKeyStore" (a device: the real key store lives in the phone's secure hardware).
// An in-memory key store plus an AES key generator that files each key under the alias of the KeyGenParameterSpec
// it is given, so the app's own keystore code (KeystoreCipherHelper, BiometricLoginManager) runs on the JVM.
// Installed for every test JVM by InstallKeyStore (a surefire listener, see pom.xml). User authentication is not
// enforced: Robolectric's biometric prompt stands in for the sensor.
package stubkeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {
  static final Map<String, Key> KEYS = Collections.synchronizedMap(new LinkedHashMap<>());
  static final Map<String, Certificate> CERTS = Collections.synchronizedMap(new LinkedHashMap<>());

  public AndroidKeyStoreProvider() {
    super("AndroidKeyStore", "1.0", "in-memory stand-in for the device key store");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", AesGenerator.class.getName());
    put("KeyPairGenerator.EC", EcGenerator.class.getName());
    put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
  }

  public static final class Store extends KeyStoreSpi {
    @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
      Key k = KEYS.get(alias);
      return k instanceof SecretKey ? new KeyStore.SecretKeyEntry((SecretKey) k) : null;
    }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return CERTS.get(alias); }
    @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
    // Like the device's store: key bytes in an unknown protected encoding are refused.
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
      throw new KeyStoreException("key encoding is unknown");
    }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) { CERTS.put(alias, cert); }
    @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); CERTS.remove(alias); }
    @Override public Enumeration<String> engineAliases() {
      java.util.Set<String> all = new java.util.LinkedHashSet<>(KEYS.keySet());
      all.addAll(CERTS.keySet());
      return Collections.enumeration(all);
    }
    @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias) || CERTS.containsKey(alias); }
    @Override public int engineSize() { return KEYS.size() + CERTS.size(); }
    @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return CERTS.containsKey(alias); }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    @Override public void engineStore(OutputStream stream, char[] password) {}
    @Override public void engineLoad(InputStream stream, char[] password) {}
  }

  /** AES keys under the alias of the spec; the spec is Android's KeyGenParameterSpec, read by its getter. */
  public static final class AesGenerator extends KeyGeneratorSpi {
    private String alias;
    private int size = 256;

    @Override protected void engineInit(SecureRandom random) {}
    @Override protected void engineInit(int keysize, SecureRandom random) { size = keysize; }
    @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
      try {
        alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
        int s = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
        if (s > 0) size = s;
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException("not a KeyGenParameterSpec: " + params, e);
      }
    }
    @Override protected SecretKey engineGenerateKey() {
      try {
        KeyGenerator g = KeyGenerator.getInstance("AES", "SunJCE");
        g.init(size);
        SecretKey key = g.generateKey();
        if (alias != null) KEYS.put(alias, key);
        return key;
      } catch (java.security.GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** The public key of a key pair made here, standing where the device puts the key's certificate. */
  public static final class PublicKeyCertificate extends Certificate {
    private final java.security.PublicKey publicKey;
    PublicKeyCertificate(java.security.PublicKey publicKey) { super("X.509"); this.publicKey = publicKey; }
    @Override public byte[] getEncoded() { return publicKey.getEncoded(); }
    /** It carries no signature of an issuer: it stands as certified by its own key, and by no other. */
    @Override public void verify(java.security.PublicKey key) throws java.security.SignatureException {
      if (!java.util.Arrays.equals(key.getEncoded(), publicKey.getEncoded())) {
        throw new java.security.SignatureException("not certified by this key");
      }
    }
    @Override public void verify(java.security.PublicKey key, String sigProvider) throws java.security.SignatureException { verify(key); }
    @Override public String toString() { return "stand-in certificate of " + publicKey.getAlgorithm() + " key"; }
    @Override public java.security.PublicKey getPublicKey() { return publicKey; }
  }

  /** Key pairs under the alias of the KeyGenParameterSpec: the private key as the key entry, the public key as its certificate. */
  abstract static class PairGenerator extends java.security.KeyPairGeneratorSpi {
    private final String algorithm;
    private String alias;
    private AlgorithmParameterSpec keySpec;

    PairGenerator(String algorithm) { this.algorithm = algorithm; }

    @Override public void initialize(int keysize, SecureRandom random) {}
    @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
      try {
        alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
        keySpec = (AlgorithmParameterSpec) params.getClass().getMethod("getAlgorithmParameterSpec").invoke(params);
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException("not a KeyGenParameterSpec: " + params, e);
      }
    }
    @Override public java.security.KeyPair generateKeyPair() {
      try {
        java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance(algorithm);
        if (keySpec != null) g.initialize(keySpec); else g.initialize("EC".equals(algorithm) ? 256 : 2048);
        java.security.KeyPair pair = g.generateKeyPair();
        if (alias != null) {
          KEYS.put(alias, pair.getPrivate());
          CERTS.put(alias, new PublicKeyCertificate(pair.getPublic()));
        }
        return pair;
      } catch (java.security.GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public static final class EcGenerator extends PairGenerator { public EcGenerator() { super("EC"); } }
  public static final class RsaGenerator extends PairGenerator { public RsaGenerator() { super("RSA"); } }
}
