package codec;

/**
 * Hex text to and from bytes, two characters a byte (upper case out; either case in). Used by the
 * 3DES ciphers (crypto.TripleDesCipher) for the gateway's encrypted bodies.
 */
public final class HexConverter {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	private HexConverter() {
	}

	public static String byteArrayToHexString(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
			out[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
		}
		return new String(out);
	}

	public static byte[] hexStringToByteArray(String hex) {
		int len = hex.length();
		byte[] out = new byte[len / 2];
		for (int i = 0; i + 1 < len; i += 2) {
			out[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
		}
		return out;
	}
}
