/*
 * Produces SRP-6a payloads from parameters carried as fragment extensions. With isVerifier true it
 * derives the verifier v from salt, identity and passcode. Otherwise it runs client steps 1 and 2
 * against the server's public value B to get A and M1, and keeps that session. verify then runs
 * step 3 on M2 from the capture bundle, so it must follow a client createPayload on the same
 * instance; with no session it returns true. Payloads are JSON of SRPPasscodeData with Base64
 * fields, deflated.
 */
package com.qualevik.sdk.authenticator.srp;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.qualevik.sdk.ados.authenticator.model.SRPPasscodeData;
import com.qualevik.sdk.authenticator.capture.CaptureFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nimbusds.srp6.BigIntegerUtils;
import com.nimbusds.srp6.SRP6ClientCredentials;
import com.nimbusds.srp6.SRP6ClientSession;
import com.nimbusds.srp6.SRP6CryptoParams;
import com.nimbusds.srp6.SRP6Exception;
import com.nimbusds.srp6.SRP6VerifierGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.zip.Deflater;

public class SrpProcessor implements Processor {

    /**
     * Built lazily by getGson with HTML escaping off, so Base64 '=' padding is not written as a
     * unicode escape.
     */
    private Gson gson;

    /**
     * Set by createClientPayload and consumed by verify. It is null until a client payload is
     * built, and each new client payload replaces it.
     */
    private SRP6ClientSession session;

    @Override
    public byte[] createPayload(String passcode, CaptureFragment fragment, boolean isVerifier) {
        return isVerifier ? createVerifierPayload(passcode, fragment) : createClientPayload(passcode, fragment);
    }

    @Override
    public boolean verify(CaptureFragment fragment, Bundle capture) {

        if (session != null) {

            BigInteger m2 = null;

            if (capture != null) {
                String m2Str = capture.getString("M2", null);
                if (m2Str == null) {
                    Log.e("DAON", "M2 mutual authentication value missing");
                    return false;
                }
                // M2 arrives Base64-encoded and is read as an unsigned big-endian integer.
                m2 = BigIntegerUtils.bigIntegerFromBytes(Base64.decode(m2Str, Base64.DEFAULT));
            }

            try {
                session.step3(m2);
            } catch (SRP6Exception e) {
                // Both failure kinds return false; only the log message tells bad credentials
                // apart from other SRP errors.
                if (e.getCauseType() == SRP6Exception.CauseType.BAD_CREDENTIALS) {
                    Log.e("DAON", "Bad credentials on validating M2", e);
                    return false;
                } else {
                    Log.e("DAON", "Unexpected SRP6 Exception on validating M2", e);
                    return false;
                }
            }
        }
        return true;
    }

    private byte[] createClientPayload(String passcode, CaptureFragment fragment) {

        SrpValues params = readClientParams(fragment);

        SRP6CryptoParams config = new SRP6CryptoParams(params.modulus, params.generator, params.hashAlgorithm);

        this.session = new SRP6ClientSession();

        // Uses the same x routine as createVerifierPayload, so the x behind M1 matches the x
        // behind the stored verifier.
        session.setXRoutine(new SrpXRoutine());

        //Run step 1
        session.step1(params.userId, passcode);

        SRP6ClientCredentials cred = null;
        //Run step 2
        try {
            cred = session.step2(config,
                    params.salt,
                    params.serverPublicValue);
        } catch (SRP6Exception ex) {
            // The checked SRP6Exception from step 2 is rethrown unchecked, since createPayload
            // declares no exceptions.
            throw new RuntimeException("Failed to create client SRP credentials.", ex);
        }

        return packPasscodeData(null, cred.M1, cred.A);
    }

    private byte[] createVerifierPayload(String passcode, CaptureFragment fragment) {

        SrpValues params = readParams(fragment);

        SRP6CryptoParams config = new SRP6CryptoParams(params.modulus, params.generator, params.hashAlgorithm);

        SRP6VerifierGenerator gen = new SRP6VerifierGenerator(config);
        gen.setXRoutine(new SrpXRoutine());

        BigInteger v = gen.generateVerifier(params.salt, params.userId, passcode);

        Log.d("DAON", "XRoutine: verifier inputs prepared");
        Log.d("DAON", "SRP: V generated");

        return packPasscodeData(v, null, null);
    }

    /**
     * Each non-null value becomes Base64 of its byte form. Gson drops null fields by default, so a
     * verifier payload serializes only v and a client payload only m1 and a.
     */
    private byte[] packPasscodeData(BigInteger v, BigInteger m1, BigInteger a) {

        SRPPasscodeData data = new SRPPasscodeData();
        data.v = encodeValue(v);
        data.m1 = encodeValue(m1);
        data.a = encodeValue(a);

        return deflate(getGson().toJson(data).getBytes());
    }

    private String encodeValue (BigInteger value) {

        if (value == null) {
            return null;
        }

        // NO_WRAP keeps each value on one line with no trailing newline inside the JSON string.
        return Base64.encodeToString(BigIntegerUtils.bigIntegerToBytes(value), Base64.NO_WRAP);
    }

    /**
     * Compresses with default Deflater settings (zlib format). finish is called first, so the loop
     * drains all output in 1024-byte chunks until finished, and end releases the native
     * compressor.
     */
    private byte[] deflate(byte[] input) {

        Deflater df = new Deflater();
        df.setInput(input);

        // Sized to the input length as a first guess; the stream grows if the compressed output is
        // larger.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length);

        byte[] buff = new byte[1024];
        df.finish();

        while (!df.finished()) {
            int count = df.deflate(buff);
            baos.write(buff, 0, count);
        }
        df.end();
        try {
            baos.close();
        } catch (IOException e) {
            throw new RuntimeException("Failed to close compression output stream", e);
        }
        return baos.toByteArray();
    }

    private SrpValues readParams(CaptureFragment fragment) {
        SrpValues params = new SrpValues();

        loadParams(params, fragment);

        return params;
    }

    private SrpValues readClientParams(CaptureFragment fragment) {
        SrpValues params = new SrpValues();

        loadParams(params, fragment);

        // B is needed only on the client path; verifier creation reads just the shared parameters.
        String sB = SrpParams.getRequiredParam("B", fragment);
        params.serverPublicValue = BigIntegerUtils.bigIntegerFromBytes(Base64.decode(sB, Base64.DEFAULT));

        return params;
    }

    private void loadParams(SrpValues params, CaptureFragment fragment) {
        // Every parameter is mandatory, and a missing one stops with a RuntimeException naming it
        // before any SRP work starts.
        params.userId = SrpParams.getRequiredParam("I", fragment);

        String h = SrpParams.getRequiredParam("H", fragment);
        // An unknown code gives a null algorithm name, which is passed straight into
        // SRP6CryptoParams.
        params.hashAlgorithm = SrpParams.getDigestAlgorithm(h);

        String sg = SrpParams.getRequiredParam("g", fragment);
        // g is parsed as a decimal string, unlike s, N and B, which are Base64 byte strings.
        params.generator = new BigInteger(sg);

        String ss = SrpParams.getRequiredParam("s", fragment);
        params.salt = BigIntegerUtils.bigIntegerFromBytes(Base64.decode(ss, Base64.DEFAULT));

        String sN = SrpParams.getRequiredParam("N", fragment);
        params.modulus = BigIntegerUtils.bigIntegerFromBytes(Base64.decode(sN, Base64.DEFAULT));
    }

    private Gson getGson() {
        if (gson == null) {
            GsonBuilder gb = new GsonBuilder();
            gb.disableHtmlEscaping();
            gson = gb.create();
        }
        return gson;
    }

    /**
     * Holder for decoded parameters; serverPublicValue stays null on the verifier path.
     */
    private class SrpValues {
        public String userId;
        public BigInteger generator;
        public BigInteger modulus;
        public String hashAlgorithm;
        public BigInteger salt;
        public BigInteger serverPublicValue;
    }
}
