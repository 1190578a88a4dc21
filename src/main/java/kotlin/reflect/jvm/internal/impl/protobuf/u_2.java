package kotlin.reflect.jvm.internal.impl.protobuf;

/**
 * Low-level methods for checking whether byte arrays hold well-formed UTF-8.
 */
final class u_2 {
  // The helpers a, b and c pack the leading bytes of an incomplete sequence into a
  // state value, or return -1 if those bytes are already malformed.
private static int a(int byte0) {
        // -12 is (byte) 0xF4, the highest lead byte UTF-8 allows. A valid state is the
        // sign-extended lead byte, so it is never 0 or -1.
        if (byte0 > -12) {
            return -1;
        }
        return byte0;
    }

    private static int b(int byte0, int byte1) {
        if (byte0 > -12 || byte1 > -65) {
            return -1;
        }
        // Both bytes are sign-extended, so byte1's high ones cancel byte0's. For example, b(0xE1,
        // 0x80) gives 0xFFFFFFE1 ^ 0xFFFF8000 = 0x7FE1. Bits 8-15 hold ~byte1 and the top bits are
        // zero, which the resuming call reads back as "byte2 absent".
        return byte0 ^ (byte1 << 8);
    }

    private static int c(int byte0, int byte1, int byte2) {
        if (byte0 > -12 || byte1 > -65 || byte2 > -65) {
            return -1;
        }
        // Here the top byte stays 0xFF and bits 16-23 hold byte2 itself. ~(state >> 8) still
        // yields byte1 in its low byte.
        return byte0 ^ (byte1 << 8) ^ (byte2 << 16);
    }

 private static int d(byte[] bytes, int index, int limit) {
        // The lead byte is already consumed. limit - index counts the continuation bytes present,
        // which callers keep at 0, 1 or 2.
        byte byte0 = bytes[index - 1];
        switch (limit - index) {
            case 0:
                return a(byte0);
              
            case 1:
                return b(byte0, bytes[index]);
            case 2:
                return c(byte0, bytes[index], bytes[index + 1]);
            default:
                throw new AssertionError();
        }
    }

private static int e(byte[] bytes, int index, final int limit) {
        byte byte0;

        outer:
        while (true) {
            while (true) {
                if (index >= limit) {
                    break outer;
                }

                byte0 = bytes[index++];
                if (byte0 < 0) {
                    if (byte0 < -32) {
                        // A lone trailing byte below 0xE0 is returned as a state before the 0xC2
                        // check. The resuming call then rejects it if it is a continuation byte or
                        // 0xC0/0xC1.
                        if (index >= limit) {
                            return byte0;
                        }
                        if (byte0 < -62) {
                            return -1;
                        }
                        if (bytes[index++] <= -65) {
                            continue;
                        }
                        return -1;
                    }

                    if (byte0 < -16) {
                        if (index < limit - 1) {
                            byte byte1 = bytes[index++];

                            // Reject overlong forms after 0xE0 and the surrogate range
                            // U+D800..U+DFFF after 0xED.
                            if (byte1 > -65 || byte0 == -32 && byte1 < -96
                                    || byte0 == -19 && byte1 >= -96) {
                                return -1;
                            }

                            if (bytes[index++] <= -65) {
                                continue;
                            }
                            return -1;
                        }

                        return d(bytes, index, limit);
                    }

                    if (index < limit - 2) {
                        int byte1 = bytes[index++];
                        // + binds tighter than >>, so this is zero only for leads 0xF0..0xF4 with
                        // code points 0x10000..0x10FFFF. F0 90 gives 0 >> 30 = 0, F0 8F gives -1,
                        // and F4 90 gives 0x40000000 >> 30 = 1.
                        if (byte1 > -65 || (byte0 << 28) + (byte1 + 112) >> 30 != 0
                                || bytes[index++] > -65) {
                            return -1;
                        }

                        if (bytes[index++] <= -65) {
                            continue;
                        }
                        return -1;
                    }

                    return d(bytes, index, limit);
                }

            }
        }

        return 0;
    }

public static boolean isValidUtf8(byte[] bytes){
        // A null array throws NullPointerException here.
        return isValidUtf8(bytes,0,bytes.length);

    }


    public static int partialIsValidUtf8(
            int state, byte[] bytes, int index, int limit) {
        // A state of -1 stays -1: its low byte 0xFF falls into the four-byte branch and fails on
        // every path.
        if (state != 0) {
            // The previous decoding operation was incomplete (or malformed).
            // We look for a well-formed sequence consisting of bytes from
            // the previous decoding operation (stored in state) together
            // with bytes from the array slice.

            if (index >= limit) {  // No bytes? No progress.
                return state;
            }
            byte byte0 = (byte) state;
            if (byte0 < (byte) 0xE0) {
                // Two-byte form.
                if (byte0 < (byte) 0xC2 || bytes[index++] > (byte) 0xBF) {
                    return -1;
                }
            } else if (byte0 < (byte) 0xF0) {
                // Three-byte form.

                // Get byte1 from saved state or from array
                byte byte1 = (byte) ~(state >> 8);
                // A zero here means only the lead byte was saved, since continuation bytes are
                // never zero.
                if (byte1 == 0) {
                    byte1 = bytes[index++];
                    if (index >= limit) {  // Do we have enough bytes?
                        return b(byte0, byte1);
                    }
                }
                if (byte1 > (byte) 0xBF
                        // overlong? 5 most significant bits must not all be zero
                        || (byte0 == (byte) 0xE0 && byte1 < (byte) 0xA0)
                        // check for surrogate range
                        || byte0 == (byte) 0xED && byte1 >= (byte) 0xA0) {
                    return -1;
                }
                if (bytes[index++] > (byte) 0xBF) {  // Make sure byte2 is valid.
                    return -1;
                }
            } else {
                // Four-byte form.

                // Get byte1 and byte2 from saved state or from array
                byte byte1 = (byte) ~(state >> 8);
                byte byte2 = 0;
                if (byte1 == 0) {
                    byte1 = bytes[index++];
                    if (index >= limit) {  // Only byte0 and byte1 available, not enough
                        return b(byte0, byte1);
                    }
                } else {
                    byte2 = (byte) (state >> 16);
                }
                if (byte2 == 0) {
                    byte2 = bytes[index++];
                    if (index >= limit) {  // Do we have enough bytes?
                        return c(byte0, byte1, byte2);
                    }
                }
                if (byte1 > (byte) 0xBF
                        // Check for "overmax" (< 000100 000000 000000 000000 / 0x10000)
                        || (((byte0 << 28) + (byte1 + (byte) 0x70)) >> 30) != 0
                        // All four bytes must be continuation bytes
                        || byte2 > (byte) 0xBF
                        || bytes[index++] > (byte) 0xBF) {
                    return -1;
                }
            }
        }

        // Optimize for interior runs of ASCII bytes.
        return partialIsValidUtf8(bytes, index, limit);
    }

public static boolean isValidUtf8(byte[] bytes, int index, int limit) {
        return partialIsValidUtf8(bytes, index, limit) == 0;
    }

   public static int partialIsValidUtf8(byte[] bytes, int index, int limit) {
        // Optimize for interior runs of ASCII bytes.
        while (index < limit && bytes[index] >= 0) {
            index++;
        }

        // Returns 0 for a complete valid slice, including an empty one. Returns -1 when malformed,
        // or a nonzero state when the slice ends mid-sequence.
        return index >= limit ? 0 : e(bytes, index, limit);
    }

}
