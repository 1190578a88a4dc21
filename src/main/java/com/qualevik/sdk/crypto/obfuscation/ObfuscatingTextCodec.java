/*
 * Encodes a string into a stream and reads it back. The output is the three version bytes, a
 * random count byte and that many random bytes, then the key-XORed text written one bit at a time.
 * Each bit becomes one byte whose low bit is the data bit and whose upper seven bits are random;
 * that byte rotated right by the bit's position gives how many random filler bytes follow it.
 * writeBit and readBit must rotate identically, or decode skips the wrong filler. initRandom has
 * to be called before encode.
 */
package com.qualevik.sdk.crypto.obfuscation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

public class ObfuscatingTextCodec extends AbstractTextCodec {
    protected final String version = "1.0";

    private SecureRandom random;

    public ObfuscatingTextCodec() {}

    /**
     * randomBytes dereferences this field, which the constructor leaves null. Repeated calls keep
     * the first generator.
     */
    public void initRandom() throws Exception {
        if (random == null)
            random = new SecureRandom();
    }

    /**
     * XORs the input with the key.
     * @param  input The input byte array
     * @return The resulting byte array
     */
    protected byte[] applyKey(byte[] input) {
        // Both sides are read as signed big-endian integers. toByteArray returns the minimal form,
        // so leading zero bytes of the result are dropped and the output can be shorter than the
        // input.
        return getKeyInteger().xor(new BigInteger(input)).toByteArray();
    }

    /**
     * Returns the byte array representing the key to apply on the content.
     * Override this if you want to come up with your own key.
     * @return Byte array representing the key to apply on the content.
     */
    protected byte[] getKeyBytes() {
        // Placeholder key bytes
        return new byte[] {
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00
        };
    }

    /**
     * At the end of the stream, read returns -1, which is cast to 0xFF. A short stream therefore
     * fails the comparison rather than raising an IOException.
     */
    private void checkVersion(InputStream bis) throws  CodecException{
        byte[] storedVersion = new byte[3]; //"X.Y"
        try {
            for (int ii = 0; ii < storedVersion.length; ii++) {
                storedVersion[ii] = (byte) bis.read();
            }
        } catch (IOException e) {
            throw new CodecException("There was a error reading from the file.  Message: " + e.getMessage(), e);
        }
        if (!Arrays.equals(version.getBytes(), storedVersion)) {
            throw new CodecException("The version marked in the file and the version in the code are not consistent.");
        }
    }

    public void encode(String data, OutputStream os) throws CodecException {
        if ((data == null) || (data.length() == 0)) throw new IllegalArgumentException("Cannot encode null data");
        if (os == null) throw new IllegalArgumentException("Cannot encode to null output stream");
        OutputStream bos = os;
        try {

            for (int ii = 0; ii < version.length(); ii++) {
                bos.write((byte)version.charAt(ii));
            }

            //Add in a random value for the number of garbage bytes that will be written
            int numBytes = 0xff & randomBytes(1)[0];
            bos.write((byte)numBytes);
            writeRandomBytes(bos, numBytes);

            // Both getBytes here and new String in decode use the platform default charset.
            byte[] bytes = applyKey(data.getBytes());
            for (int ii = 0; ii < bytes.length; ii++) {
                writeByte(bos, bytes[ii]);
            }
        } catch (CodecException ce) {
            throw ce;
        } catch (Exception e) {
            throw new CodecException("Failed to encode clear text. Message: " +
                    e.getMessage(), e);
        } finally {
            try {
                bos.flush();
                bos.close();
            } catch (IOException e) {
            }
        }
    }

    protected BigInteger getKeyInteger() {
        return new BigInteger(getKeyBytes());
    }

    /**
     * Bits are assembled least significant first, and each bit's position is also the rotation
     * count passed to readBit.
     */
    private byte readByte(InputStream bis) throws IOException {
        int b = 0;
        for (int ii = 0; ii < Byte.SIZE; ii++) {
            b |= ((readBit(bis, ii) & 0xff) << ii);
        }
        return (byte)b;
    }

    private void writeByte(OutputStream bos, byte inputByte) throws IOException, CodecException {
        // Assigning the byte to an int sign-extends it, but only the 8 low bits are emitted. For
        // example, 0x81 writes the bits 1,0,0,0,0,0,0,1.
        int b = inputByte;
        for (int ii = 0; ii < Byte.SIZE; ii++) {
            writeBit(bos, (b & 0x01), ii);
            b = (b >> 1);
        }
    }

    /**
     * Used only to skip filler bytes, and bytes past the end of the stream raise no error.
     */
    private byte[] readBytes(InputStream is, int numBytes) throws IOException{
        byte[] data = new byte[numBytes];
        for (int ii = 0; ii < numBytes; ii++) {
            data[ii] = (byte) is.read();
        }
        return data;
    }

    private void writeRandomBytes(OutputStream os, int numBytes) throws IOException, CodecException {
        byte[] data = randomBytes(numBytes);
        for (int ii = 0; ii < data.length; ii++) {
            os.write(data[ii]);
        }
    }

    private byte[] randomBytes(int numBytes) {
        byte[] data = new byte[numBytes];
        random.nextBytes(data);
        return data;
    }

    public String decode(InputStream bais) throws CodecException {
        if (bais == null) throw new IllegalArgumentException("Cannot decode null inputstream");
        // The number of keyed bytes read is fixed by the key length, not taken from the stream.
        byte[] newArray = new byte[getKeyBytes().length];
        byte[] decodedData;
        InputStream bis = bais;
        try {
            checkVersion(bis);

            //Handle the random number to skip
            int numBytes = 0xff & bis.read();
            readBytes(bis, numBytes);

            for (int ii = 0; ii < newArray.length; ii++) {
                newArray[ii] = readByte(bis);
            }

            // Applying the same key a second time reverses the XOR done in encode.
            decodedData = applyKey(newArray);

        } catch (CodecException ce) {
            throw ce;
        } catch (Exception e) {
            throw new CodecException("Failed to decode obfuscated data. Message: " +
                    e.getMessage(), e);
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
            }
        }

        return new String(decodedData);
    }

    // The low bit of the byte read is the data bit; the byte rotated right numBytes times gives the garbage length
    private int readBit(InputStream bis, int numBytes) throws IOException {
        int read = bis.read();
        int bit = read & 0x01;
        int remaining = read & 0xff;
        // For example, reading 0x06 at position 1 rotates to 0x03, so the data bit is 0 and 3
        // filler bytes are skipped.
        for (int ii = 0; ii < numBytes; ii++) {
            remaining = (int) (((remaining >> 1)) | ((remaining & 0x01) << 7));
        }
        readBytes(bis, 0xff & (remaining));
        return bit;
    }

    private void writeBit(OutputStream bos, int bit, int numBytes) throws IOException, CodecException {
        byte[] random = randomBytes(1);
        // The data bit goes in bit 0, and the random byte shifted left fills bits 1 to 7.
        int remaining = (int) (((bit & 0x01) | (random[0] << 1)) & 0xff);

        bos.write(remaining & 0xff);
        for (int ii = 0; ii < numBytes; ii++) {
            remaining = (int) (((remaining >> 1)) | ((remaining & 0x01) << 7));
        }

        // This writes up to 255 filler bytes per data bit.
        writeRandomBytes(bos, 0xff & remaining);
    }
}
