/*
 * Encrypts and decrypts text with Triple DES (DESede) in ECB mode with PKCS5 padding, carrying
 * ciphertext as hex strings. Both methods pad the key through padKey, build a DESede key from its
 * bytes and run one doFinal, so internalEncode's hex output decodes back to the message with the
 * same key. Subclasses supply getSecretKey, while both methods take the key as a parameter.
 */
package crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import codec.HexConverter;

public abstract class TripleDesCipher {

	public abstract String getSecretKey();

	// Right-pads the key with '0' up to the 24 characters a DESede key needs
	public static String padKey(String keyStr) {
		StringBuilder builder = new StringBuilder(keyStr);
		// A key of 24 or more characters comes back unchanged: "abc" gains 21 zeros, while a
		// 30-character key keeps all 30.
		while (builder.length() < 24)
			builder.append("0");
		return builder.toString();
	}

	public String internalDecode(String keyStr, String msgStr) throws Exception {
		keyStr = padKey(keyStr);
		// getBytes() uses the platform default charset, and DESedeKeySpec reads only the first 24
		// bytes of the result.
		DESedeKeySpec key = new DESedeKeySpec(keyStr.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		SecretKey secretKey = keyFactory.generateSecret(key);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		// msgStr must be hex for whole 8-byte blocks; doFinal strips the PKCS5 padding and throws
		// when the key is wrong or the padding is malformed.
		byte[] plainsig = cipher.doFinal(HexConverter.hexStringToByteArray(msgStr));
		return new String(plainsig, StandardCharsets.UTF_8);
	}

	public String internalEncode(String keyStr, String msgStr) throws Exception {
		keyStr = padKey(keyStr);
		DESedeKeySpec key = new DESedeKeySpec(keyStr.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		SecretKey secretKey = keyFactory.generateSecret(key);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		byte[] cipherText = cipher.doFinal(msgStr.getBytes(StandardCharsets.UTF_8));
		return HexConverter.byteArrayToHexString(cipherText);
	}
}
