/*
 * Provides static helpers that encrypt and decrypt strings through the storage from
 * SecureStorageFactory, with Base64 text on the outside. It also builds random passwords with set
 * counts of uppercase letters, digits and special characters. Those required characters go into
 * random free slots, and every slot left over gets a lowercase letter.
 */
package com.qualevik.sdk.device;

import android.content.Context;
import android.util.Base64;

import com.qualevik.sdk.crypto.SecureStorageFactory;

import java.security.SecureRandom;
import java.util.Random;

public class IXATools {

    /**
     * Retries random positions until it finds one still holding the zero char, which marks an
     * empty slot. This ends because the required counts together never exceed the length.
     */
    private static int nextUnusedIndex(Random rand, int range, char[] arrayPassword) {
        int index;
        do {
            index = rand.nextInt(range);
        } while (arrayPassword[index] != 0);
        return index;
    }

    /**
     * Decrypt input string.
     * @param applicationContext Context
     * @param encoded Base64 encoded input
     * @return String Output
     * @throws Exception
     */
    public static String decrypt(Context applicationContext, String encoded) throws Exception {
        String res = null;
        // Null or empty input returns null without touching storage.
        if (encoded != null && encoded.length() > 0) {
            // Base64.DEFAULT also accepts line-wrapped input. The bytes become a string in the
            // platform default charset, matching getBytes in encrypt.
            res = new String(SecureStorageFactory.getStorageInstance(applicationContext).decrypt(Base64.decode(encoded, Base64.DEFAULT)));
        }
        return res;
    }

    /**
     * Encrypt input string.
     * @param applicationContext Context
     * @param data Input
     * @return String Base64 encoded output
     * @throws Exception
     */
    public static String encrypt(Context applicationContext, String data) throws Exception {
        String res = null;
        // Only null returns null, so an empty string is still encrypted. NO_WRAP keeps the output
        // on one line.
        if (data != null) {
            res = Base64.encodeToString(SecureStorageFactory.getStorageInstance(applicationContext).encrypt(data.getBytes()), Base64.NO_WRAP);
        }
        return res;
    }

    /**
     * Generate random password.
     * @param minLen Minimum length
     * @param maxLen Maximum Length
     * @param nbCaps Number of uppercase characters
     * @param nbRand Number of numbers
     * @param nbSplChar Number of special characters
     * @return String Output
     */
    public static String generatePassword(final int minLen, final int maxLen, final int nbCaps, final int nbRand, final int nbSplChar) {
        if (minLen > maxLen) {
            throw new IllegalArgumentException("Min length > Max length!");
        }
        // Because the required counts fit within minLen, they fit within every possible length.
        if ((nbCaps + nbRand + nbSplChar) > minLen) {
            throw new IllegalArgumentException(
                    "Min length should be atleast sum of (CAPS, DIGITS, SPL CHARS) length!");
        }

        SecureRandom rnd = new SecureRandom();
        // Picks the length uniformly from minLen to maxLen inclusive. For example, 8 and 12 give
        // nextInt(5) + 8, which is 8 to 12.
        int len = rnd.nextInt(maxLen - minLen + 1) + minLen;
        char[] arrayPassword = new char[len];
        int index = -1;

        final char[] caps = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        for (int i = 0; i < nbCaps; i++) {
            index = nextUnusedIndex(rnd, len, arrayPassword);
            arrayPassword[index] = caps[rnd.nextInt(caps.length)];
        }
        final char[] small = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        final char[] digits = "0123456789".toCharArray();
        for (int i = 0; i < nbRand; i++) {
            index = nextUnusedIndex(rnd, len, arrayPassword);
            arrayPassword[index] = digits[rnd.nextInt(digits.length)];
        }
        final char[] splChars = "!@#$%^&*_=+-/".toCharArray();
        for (int i = 0; i < nbSplChar; i++) {
            index = nextUnusedIndex(rnd, len, arrayPassword);
            arrayPassword[index] = splChars[rnd.nextInt(splChars.length)];
        }
        // Fills the empty slots with lowercase letters. For example, length 10 with counts 2, 2
        // and 1 gives exactly 5 lowercase letters, since no required character overwrites another.
        for (int i = 0; i < len; i++) {
            if (arrayPassword[i] == 0) {
                arrayPassword[i] = small[rnd.nextInt(small.length)];
            }
        }
        return new String(arrayPassword);
    }

    /**
     * Works like the two-argument encrypt, but with the storage instance chosen by alias.
     */
    @Deprecated
    public static String encrypt(Context applicationContext, String data, String alias) throws Exception {
        String res = null;
        if (data != null) {
            res = Base64.encodeToString(SecureStorageFactory.getStorageInstance(applicationContext, alias).encrypt(data.getBytes()), Base64.NO_WRAP);
        }
        return res;
    }

    /**
     * Works like the two-argument decrypt, but with the storage instance chosen by alias.
     */
    @Deprecated
    public static String decrypt(Context applicationContext, String encoded, String alias) throws Exception {
        String res = null;
        if (encoded != null && encoded.length() > 0) {
            res = new String(SecureStorageFactory.getStorageInstance(applicationContext, alias).decrypt(Base64.decode(encoded, Base64.DEFAULT)));
        }
        return res;
    }
}
