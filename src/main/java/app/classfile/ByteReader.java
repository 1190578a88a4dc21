/*
 * Reads unsigned big-endian 16-bit values from a byte array.
 */
package app.classfile;

public class ByteReader {
    /**
     * Masking each byte with 255 stops sign extension: bytes 0x01 0xFF give 511.
     */
    public static int readU16bit(byte[] rawData, int offset) {
        int extracted = ((rawData[offset] & 255) << 8) | (rawData[offset + 1] & 255);
        return extracted & 65535;
    }
}
