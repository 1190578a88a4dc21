/*
 * Derives dkLen bytes into dk from a keyed Mac and a salt. Each output block starts from the salt
 * plus a block counter, chains c Mac calls, and XORs every intermediate result together. The Mac
 * must already be initialized with its key, and dk must hold at least dkLen bytes.
 */
package app.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;

public class Pbkdf2 {
    public static void pbkdf2(Mac mac, byte[] salt, int c, byte[] dk, int dkLen)
            throws GeneralSecurityException {
        int hLen = mac.getMacLength();

        // The size check uses floating point, so the product cannot overflow int.
        if (dkLen > (Math.pow(2, 32)-1) * hLen) {
            throw new GeneralSecurityException("Requested key length too long");
        }

        byte[] U = new byte[hLen];
        byte[] T = new byte[hLen];
        byte[] block1 = new byte[salt.length + 4];

        // For example, dkLen 40 and hLen 32 give l = 2 blocks, and r = 40 - 32 = 8 bytes are taken
        // from the last block.
        int l = (int)Math.ceil((double) dkLen / hLen);
        int r = dkLen - (l - 1) * hLen;

        System.arraycopy(salt, 0, block1, 0, salt.length);

        for (int i = 1; i <= l; i++) {
            // block index appended to the salt as a big-endian 32-bit integer
            block1[salt.length +0] = (byte)((i >> 24) & 0xff);
            block1[salt.length +1] = (byte)((i >> 16) & 0xff);
            block1[salt.length +2] = (byte)((i >> 8) & 0xff);
            block1[salt.length +3] = (byte)(i & 0xff);

            mac.update(block1);
            // doFinal also resets the Mac, so the next update starts a fresh computation under the
            // same key.
            mac.doFinal(U, 0);
            System.arraycopy(U, 0, T, 0, hLen);

            // With c of 1 or less this loop is skipped, and T is just the first Mac output.
            for (int j = 1; j < c; j++) {
                mac.update(U);
                mac.doFinal(U, 0);
                for (int k = 0; k < hLen; k++) {
                    T[k] ^= U[k];
                }
            }

            // Full blocks copy hLen bytes, while the last block copies only r bytes, so nothing is
            // written past dkLen.
            System.arraycopy(T, 0, dk, (i - 1) * hLen, (i == l ? r : hLen));
        }
    }
}
