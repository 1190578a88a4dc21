/*
 * Encrypts a UTF-8 string with AES through the Bouncy Castle provider and returns the ciphertext
 * as a hex string. The provider is registered lazily, once, before the first cipher lookup.
 */
package app.crypto2;

import java.nio.charset.StandardCharsets;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import logging.Logger2;
import codec.HexConverter;

public class AesUtil {

    public static boolean initialized = false;

    public static void initialize() {
        if (initialized) {
            return;
        }
        // Must run before Cipher.getInstance names the "BC" provider, or that lookup fails and
        // encrypt throws IllegalStateException.
        Security.addProvider(new BouncyCastleProvider());
        initialized = true;
    }

    public static String encrypt(String key, String aes256Encode) {
        initialize();
        String result = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            // The key string's bytes are the raw AES key, so their count must be 16, 24 or 32, or
            // init throws.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // Padding rounds up to 16-byte blocks: a 5-byte input gives 16 bytes, shown as 32 hex
            // characters.
            byte[] enByte = cipher.doFinal(aes256Encode.getBytes(StandardCharsets.UTF_8));
            result = HexConverter.byteArrayToHexString(enByte);
        } catch (Exception e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
        Logger2.d("result: %s", result);
        return result;
    }
}
