package codec;

/**
 * Hex text for byte arrays: two lower-case digits a byte, in order (the form the cipher classes
 * store and compare, e.g. the package seed).
 */
public final class HexConverter {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexConverter() {
    }

    public static String byteArrayToHexString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    public static byte[] hexStringToByteArray(String hex) {
        int length = hex.length();
        if (length % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + length);
        }
        byte[] out = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            int high = Character.digit(hex.charAt(i), 16);
            int low = Character.digit(hex.charAt(i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex digit at " + i + ": " + hex);
            }
            out[i / 2] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
