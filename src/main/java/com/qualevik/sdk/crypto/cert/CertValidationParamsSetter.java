/*
 * Configures revocation checking on PKIX builder parameters from an options Bundle, and limits how
 * often it runs with a last-check timestamp kept in the app's default SharedPreferences.
 * setCertValidationParameters reads the mode (None, CRL or OCSP) and asks
 * isRevocationCheckRequired whether the configured number of days has passed; that check also
 * saves the current time when it answers yes. The CRL and OCSP modes turn revocation on and set
 * process-wide system and security properties, and every other outcome explicitly turns it off.
 * setContext must be called before any path that reads or writes the timestamp.
 */
package com.qualevik.sdk.crypto.cert;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.security.Security;
import java.security.cert.PKIXBuilderParameters;
import java.util.Date;

public class CertValidationParamsSetter implements ICertValidationParamsSetter {

    /**
     * Source of the default SharedPreferences. It stays null until setContext is called, and only
     * the timestamp methods use it.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    protected void disableRevocation(PKIXBuilderParameters params) {

        Log.d("DAON", "Disable revocation checking.");
        params.setRevocationEnabled(false);

    }

    protected void enableCrlCheck(PKIXBuilderParameters params) {

        enableRevocation(params);
        Log.d("DAON", "Enable CRL checking.");
        // These are JVM-wide properties, not fields of params, so they affect every later PKIX
        // validation in the process. Each mode sets both properties so that switching from OCSP to
        // CRL undoes the earlier setting.
        System.setProperty("com.sun.security.enableCRLDP", "true");
        Security.setProperty("ocsp.enable", "false");

    }

    protected void enableOcspCheck(PKIXBuilderParameters params) {

        enableRevocation(params);
        Log.d("DAON", "Enable OCSP checking.");
        System.setProperty("com.sun.security.enableCRLDP", "false");
        Security.setProperty("ocsp.enable", "true");

    }

    protected void enableRevocation(PKIXBuilderParameters params) {

        Log.d("DAON", "Enable revocation checking.");
        params.setRevocationEnabled(true);

    }

    protected Date getRevocationCheckTime() throws Exception {

        Date date = null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The value -1 means no check time has been stored yet; this returns null, which forces a
        // check.
        long milliseconds = prefs.getLong("revocation.check.time", -1);
        if (milliseconds != -1) {
            date = new Date(milliseconds);
        }

        return date;

    }

    protected boolean isRevocationCheckRequired(Bundle bundle) throws Exception {

        boolean required = true;
        int frequency = 30;

        int bundle_frequency = bundle.getInt("com.qualevik.sdk.revocation.check.frequency", 30);
        // A negative bundle value falls back to 30 days. Zero is accepted, and then only a
        // non-positive elapsed time skips the check.
        if (bundle_frequency < 0) {
            Log.w("DAON", "Invalid revocation check frequency value: " + bundle_frequency + ". Reverting to default of " + frequency);
        } else {
            frequency = bundle_frequency;
        }

        Date lastCheckTime = getRevocationCheckTime();
        if (lastCheckTime != null) {
            // Example: a frequency of 7 gives a window of 604,800,000 ms; a last check 3 days ago
            // (259,200,000 ms) falls inside it, so no check is required. The L suffix keeps the
            // multiplication in long arithmetic.
            long diff = new Date().getTime() - lastCheckTime.getTime();
            // Frequency is in days
            if (diff <= (frequency * 86400000L)) {
                required = false;
            }
        }
        //If required then save the current timestamp
        if (required) {
            // Because the time is saved here, calling this method twice in a row with a 30-day
            // frequency returns true and then false.
            setRevocationCheckTime();
        }

        return required;

    }

    @Override
    public void setCertValidationParameters(PKIXBuilderParameters pkixParams, Bundle bundle) throws Exception {

        //Don't do any revocation checking by default
        boolean revocationEnabled = false;

        if (bundle != null) {
            // When the key is missing or the value is "None", revocationEnabled stays false and
            // the stored timestamp is not touched.
            String revocationCheck = bundle.getString("com.qualevik.sdk.revocation.check", null);
            if (revocationCheck != null && !revocationCheck.equals("None")) {
                // The interval is checked before the mode is matched, and a true result has
                // already saved the current time.
                if (isRevocationCheckRequired(bundle)) {
                    if (revocationCheck.equals("CRL")) {
                        enableCrlCheck(pkixParams);
                        revocationEnabled = true;
                    } else if (revocationCheck.equals("OCSP")) {
                        enableOcspCheck(pkixParams);
                        revocationEnabled = true;
                    } else {
                        Log.w("DAON", "Unrecognised revocation check value: " + revocationCheck);
                        revocationEnabled = false;
                    }
                } else {
                    //Revocation was checked recently
                    revocationEnabled = false;
                }
            }
        }

        //If not enabled then explicitly disable
        if (!revocationEnabled) {
            disableRevocation(pkixParams);
        }

    }

    protected void setRevocationCheckTime() throws Exception {

        Date date = new Date();
        Log.d("DAON", "Set revocation check time: " + date.toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("revocation.check.time", date.getTime());
        // commit writes synchronously, and its boolean result is not read.
        editor.commit();

    }

}
