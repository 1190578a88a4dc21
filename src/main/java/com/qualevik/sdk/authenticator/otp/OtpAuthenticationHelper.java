/*
 * Enrols and authenticates an offline one-time-code factor. register draws a 32-byte random seed,
 * stores it encrypted through the secure storage under DATA in the authenticator's enrolment
 * storage, and returns the plain seed Base64-encoded. authenticate needs an earlier register for
 * the same id: it reads and decrypts that seed and passes it with the current time step to
 * generate, the only place the code is derived.
 */
package com.qualevik.sdk.authenticator.otp;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.qualevik.sdk.authenticator.data.Storage;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.crypto.SecureStorageFactory;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Offline OTP: registration makes a random seed, keeps it encrypted as "daon.otp.data" in the
 * authenticator's enrolment storage and hands it out in "otp.seed" for the server; authentication
 * gives a time-based code (HMAC-SHA256 over the 30-second time step, and over the scanned
 * transaction code when there is one, dynamically truncated to 6 digits) in "otp".
 */
public class OtpAuthenticationHelper {

    static final String DATA = "daon.otp.data";
    /**
     * Length of one time step; calls within the same 30-second window counted from the epoch give
     * the same code.
     */
    static final long TIME_STEP_MS = 30000L;
    /**
     * Width of the code; generate pads to this width but reduces modulo a fixed 1000000, so the
     * two agree only while this is 6.
     */
    static final int DIGITS = 6;

    public Bundle register(Context context, String authenticatorId, Bundle extensions) throws Exception {
        byte[] seed = new byte[32];
        new SecureRandom().nextBytes(seed);
        byte[] encrypted = SecureStorageFactory.getStorageInstance(context).encrypt(seed);
        // NO_WRAP keeps the Base64 text on one line, with no newline characters.
        StorageUtils.getEnrolmentStorage(context, authenticatorId).write(DATA, Base64.encodeToString(encrypted, Base64.NO_WRAP));
        Bundle output = new Bundle();
        output.putString("otp.seed", Base64.encodeToString(seed, Base64.NO_WRAP));
        return output;
    }

    public Bundle authenticate(Context context, String authenticatorId, Bundle extensions, String transactionCode) throws Exception {
        Storage storage = StorageUtils.getEnrolmentStorage(context, authenticatorId);
        String stored = storage.read(DATA);
        // No stored seed means register was never run for this authenticator id.
        if (stored == null) {
            throw new IllegalStateException("The OTP authenticator is not enrolled.");
        }
        byte[] seed = SecureStorageFactory.getStorageInstance(context).decrypt(Base64.decode(stored, Base64.NO_WRAP));
        Bundle output = new Bundle();
        // Integer division gives the step number; for example 95000 ms since the epoch gives step
        // 3.
        output.putString("otp", generate(seed, System.currentTimeMillis() / TIME_STEP_MS, transactionCode));
        return output;
    }

    static String generate(byte[] seed, long timeStep, String transactionCode) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(seed, "HmacSHA256"));
        // ByteBuffer is big-endian by default, so the step goes in as 8 bytes, most significant
        // first; step 3 becomes seven zero bytes then 3.
        mac.update(ByteBuffer.allocate(8).putLong(timeStep).array());
        if (transactionCode != null) {
            // The transaction code's UTF-8 bytes follow the step in the same MAC, so the same step
            // with no code or with different codes gives different results.
            mac.update(transactionCode.getBytes(StandardCharsets.UTF_8));
        }
        byte[] hash = mac.doFinal();
        // The low 4 bits of the last byte pick an offset from 0 to 15; the 32-byte SHA-256 output
        // always leaves room for the 4 bytes read from there.
        int offset = hash[hash.length - 1] & 0x0f;
        // Four bytes from the offset form a big-endian int; masking the first with 0x7f clears the
        // sign bit, so the value is never negative.
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        // Keeping the last six decimal digits and zero-padding gives a fixed width; for example
        // 1234 becomes "001234".
        return String.format("%0" + DIGITS + "d", binary % 1000000);
    }
}
