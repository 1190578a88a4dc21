/*
 * Encrypts a UTF-8 string with AES through the Bouncy Castle provider and returns the ciphertext
 * as a hex string, which it also logs. encrypt calls initialize first, so the provider named "BC"
 * is registered before the cipher lookup. initialize uses a static flag to skip registration once
 * the flag has been set.
 */
package app.crypto2;

import java.nio.charset.StandardCharsets;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import codec.HexConverter;
import logging.Logger;

public class AesCrypto {

    public static boolean initialized;

    public static String encrypt(String secret, String clear){
        initialize();
        String base64String = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            // The key bytes come from the platform default charset, and their count must be a
            // valid AES key size (16, 24 or 32). Any other length makes init throw, and the call
            // then ends in IllegalStateException.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret.getBytes(), "AES"));
            byte[] encryptedBytes = cipher.doFinal(clear.getBytes(StandardCharsets.UTF_8));
            base64String = HexConverter.byteArrayToHexString(encryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("AES encryption failed", e);
        }
        Logger.d("result: %s", base64String);
        return base64String;
    }

    public static void initialize(){
        if (initialized)
            return;
        Security.addProvider(new BouncyCastleProvider());
        initialized = true;
    }
}
