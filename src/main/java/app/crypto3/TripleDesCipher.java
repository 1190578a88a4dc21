/*
 * Encrypts UTF-8 text to a hex string and decrypts it back with DESede in ECB mode and PKCS5
 * padding, keyed by a string padded with '0' to 24 characters. Each call builds its own key and
 * cipher, so the two directions share no state, and subclasses supply their key through
 * getSecretKey.
 */
package app.crypto3;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import codec.HexConverter;

public abstract class TripleDesCipher
{
  public abstract String getSecretKey();

  // Pads the key with '0' up to the 24 bytes DESede needs
  private static String padKey(String key)
  {
    StringBuilder builder = new StringBuilder(key);
    // Counts characters, not bytes, and never shortens the key: a 5-character key gains 19 '0's,
    // while a 30-character key passes unchanged and DESedeKeySpec reads only its first 24 bytes.
    while (builder.length() < 24) {
      builder.append("0");
    }
    return builder.toString();
  }

  protected String internalDecode(String key, String encryptedHex) throws Exception
  {
    DESedeKeySpec spec = new DESedeKeySpec(padKey(key).getBytes());
    SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(spec);
    Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, secretKey);
    // doFinal throws if the decoded bytes are not a whole number of 8-byte blocks or the padding
    // fails to check, as after decrypting with a different key.
    byte[] decrypted = cipher.doFinal(HexConverter.hexStringToByteArray(encryptedHex));
    return new String(decrypted, StandardCharsets.UTF_8);
  }

  public String internalEncode(String key, String plainText) throws Exception
  {
    DESedeKeySpec spec = new DESedeKeySpec(padKey(key).getBytes());
    SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(spec);
    Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
    byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
    return HexConverter.byteArrayToHexString(encrypted);
  }
}
