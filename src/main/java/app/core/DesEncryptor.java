/*
 * Encrypts strings with Triple-DES through one shared Cipher created in a static block.
 * encryptString pads the input with spaces to a multiple of 8 bytes and encrypts it with the class
 * key. It then maps the cipher bytes one-to-one to characters via ISO-8859-1 and URL-encodes them
 * as UTF-8. Errors are printed to standard error and give a null result, including when the static
 * block could not create the cipher.
 */
package app.core;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides Triple-DES encryption of input strings
 *
 */
public class DesEncryptor {

    private static byte[] keyBytes = "REPLACE_WITH_24BYTE_KEY_".getBytes();


    private static Cipher cipher = null;

    private static Key key = null;

    static {
        try {
            // The NoPadding transformation only accepts input whose length is a multiple of the
            // 8-byte block, which padToBlockSize supplies.
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        } catch (NoSuchPaddingException e) {
            System.err.println("No such padding method");
            System.err.println(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            System.err.println("No such algorithm");
            System.err.println(e.getMessage());
        }

    }

    /**
     * the input string needs to be padded on the right so that its length can be divided by 8
     */
    private static String padToBlockSize(String inputString) {
        StringBuffer padBuffer = new StringBuffer();
        if (inputString == null)
            return null;
        padBuffer.append(inputString);
        int byteLength = inputString.getBytes().length;
        // Example: 13 bytes gives 13 % 8 = 5, so 3 spaces are added to reach 16; a length already
        // divisible by 8 adds none. Lengths use the default charset, the same one getEncryptedData
        // uses for getBytes.
        int length = (byteLength % 8 != 0) ? (8 - (byteLength % 8)) : 0;
        for (int i = 0; i < length; i++)
            padBuffer.append(" ");
        return padBuffer.toString();
    }

    public static String encryptString(String inputString) {
        try {
            byte[] encryptedBytes = getEncryptedData(inputString, keyBytes);

            // ISO-8859-1 maps each byte to exactly one char, so no cipher byte is lost before URL
            // encoding.
            String encryptedString = new String(encryptedBytes, "ISO-8859-1");
            return URLEncoder.encode(encryptedString, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return null;
    }

    /**
     * Synchronized because the shared cipher and key fields are re-initialised on every call;
     * concurrent calls would otherwise mix state. A null input makes padToBlockSize return null
     * and getBytes throw, which encryptString catches.
     */
    public static synchronized byte[] getEncryptedData(String inputString, byte[] keyBytes) {
        try {
            key = new SecretKeySpec(keyBytes, "DESede");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            String paddedString = padToBlockSize(inputString);

            byte[] inputBytes = paddedString.getBytes();
            return cipher.doFinal(inputBytes);

        } catch (InvalidKeyException e) {
            System.err.println("Error in performing password encryption");
            System.err.println("Invalid key is given to Cipher.init");
            System.err.println(e.getMessage());
        } catch (BadPaddingException e) {
            e.printStackTrace(System.err);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace(System.err);
        }
        return null;
    }


}
