/*
 * Static integrity checks on the device and the app. isRooted combines a Superuser.apk file check,
 * test-keys build tags and whether an su process can be started. isDebugSigned compares the
 * subjects of the app's signing certificates with the standard Android debug subject, and
 * isAdbEnabled reads the ADB setting. Each check returns a boolean and changes no state.
 */
package com.qualevik.sdk.device.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings.Secure;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class SecurityChecks {

    /**
     * Compared with equals, so only an exact subject match counts; the issuer and key are not
     * checked.
     */
    private static final X500Principal androidDebugPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");

    public static boolean isRooted() {
        // Superuser.apk
        boolean isRooted = (new File("/system/app/Superuser.apk")).exists();

        // "test-keys"
        if (!isRooted) {
            // Build.TAGS containing test-keys marks a build signed with test keys rather than
            // release keys.
            String buildTags = Build.TAGS;
            if (buildTags != null && buildTags.contains("test-keys")) {
                isRooted = true;
            }
        }

        // The checks stop at the first hit, so starting su is attempted only when the file and tag
        // checks found nothing.
        if (!isRooted) {
            if (hasSuBinary()) {
                isRooted = true;
            }
        }

        return isRooted;
    }

    public static boolean hasSuBinary() {
        try {
            // Any successful exec counts as su being present, and the process is destroyed at once
            // without its output being read. An IOException, as when no su binary exists, yields
            // false.
            Process process = Runtime.getRuntime().exec("su");
            process.destroy();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
	
    public static boolean isDebugSigned(Context context) {
        boolean isDebugSigned = false;

        try {
            // GET_SIGNATURES returns the signing certificates as Signature objects, each holding
            // encoded X.509 bytes.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

            loop:
            for (Signature signature : signatures) {
                InputStream input = new ByteArrayInputStream(signature.toByteArray());
                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(input);
                // Each certificate overwrites the result, and the loop breaks on the first match,
                // so a later mismatch cannot clear it.
                isDebugSigned = cert.getSubjectX500Principal().equals(androidDebugPrincipal);

                if (isDebugSigned) {
                    break loop;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not much we can do
        } catch (CertificateException e) {
            // not much we can do
        }

        // A missing package or an unparsable certificate leaves the result false, since any
        // earlier true would already have ended the loop.
        return isDebugSigned;
    }

    public static boolean isAdbEnabled(Context context) {
        // A missing setting defaults to 0, and only the exact value 1 counts as enabled.
        int adbEnabled = Secure.getInt(context.getContentResolver(), Secure.ADB_ENABLED, 0);
        return adbEnabled == 1;
    }
}
