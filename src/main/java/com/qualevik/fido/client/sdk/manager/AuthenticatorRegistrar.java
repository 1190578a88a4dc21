/*
 * The registrar asks the authenticator SDK for an authenticator of each factor and registers one
 * embedded manager if any factor is available. For each authenticator it then builds the UAF
 * metadata: the AAID, version, algorithm, attestation, verification, protection and display. If
 * the licence manager accepts the AAID, one entry is added both to the manager and to the router.
 * The manager is registered before any licence is checked, so it can be left in the registry with
 * no authenticators.
 */
package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.logging.Logger;
import com.qualevik.fido.client.sdk.model.Version;
import com.qualevik.fido.client.sdk.router.AsmRouter;
import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.util.AuthenticatorManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts the authenticators of the authenticator SDK in the registry: one embedded manager holding
 * a licensed authenticator for each supported factor, each routed by its AAID.
 */
public class AuthenticatorRegistrar {

    // UAF user verification methods (FIDO registry).
    private static final long USER_VERIFY_PRESENCE = 0x01;
    private static final long USER_VERIFY_FINGERPRINT = 0x02;
    private static final long USER_VERIFY_PASSCODE = 0x04;
    private static final long USER_VERIFY_VOICEPRINT = 0x08;
    private static final long USER_VERIFY_FACEPRINT = 0x10;
    private static final long USER_VERIFY_PATTERN = 0x80;
    // UAF key and matcher protection, attachment hint, display and algorithms (FIDO registry).
    private static final int KEY_PROTECTION_SOFTWARE = 0x01;
    private static final int KEY_PROTECTION_HARDWARE = 0x02;
    private static final int KEY_PROTECTION_TEE = 0x04;
    private static final int MATCHER_PROTECTION_SOFTWARE = 0x01;
    private static final int MATCHER_PROTECTION_TEE = 0x02;
    private static final int MATCHER_PROTECTION_ON_CHIP = 0x04;
    private static final long ATTACHMENT_HINT_INTERNAL = 0x01;
    private static final int TRANSACTION_CONFIRMATION_DISPLAY_ANY = 0x01;
    private static final int ALG_SIGN_SECP256R1_ECDSA_SHA256_DER = 0x02;
    /**
     * One of these two tags is chosen in `createAuthenticator` from the attestation type string
     * the authenticator SDK reports.
     */
    private static final int TAG_ATTESTATION_BASIC_FULL = 0x3E07;
    private static final int TAG_ATTESTATION_BASIC_SURROGATE = 0x3E08;

    /**
     * The manager is registered only when the authenticator SDK supports at least one factor, like
     * the ADoS registrar does.
     */
    public void addAuthenticators() {
        Logger.logDebug("Add Embedded Authenticators to Registry");

        List<Authenticator> authenticators = new ArrayList<Authenticator>();
        // Every factor is asked for. A null answer means the SDK has no authenticator for that
        // factor, and it is skipped.
        for (Authenticator.Factor factor : Authenticator.Factor.values()) {
            Authenticator authenticator = AuthenticatorManager.getInstance().getAuthenticator(factor);
            if (authenticator != null) {
                authenticators.add(authenticator);
            }
        }
        // With no factor available, nothing is registered at all. Otherwise a single manager takes
        // every licensed authenticator.
        if (authenticators.size() > 0) {
            EmbeddedAuthenticatorManager manager = new EmbeddedAuthenticatorManager();
            AsmRegistry.getInstance().register(manager);

            for (Authenticator authenticator : authenticators) {
                Logger.logDebug("Wrap embedded SDK authenticator with factor: " + authenticator.getFactor());
                addAuthenticator(authenticator.getFactor(), authenticator, manager);
            }
        }
    }

    private void addAuthenticator(Authenticator.Factor factor, Authenticator sdkAuthenticator, AsmDescriptor manager) {
        // The metadata is built first because the licence check needs its AAID.
        com.qualevik.fido.client.sdk.model.Authenticator authenticator = createAuthenticator(sdkAuthenticator, factor);

        // Unlicensed authenticators are left out of both the manager and the router.
        if (SdkContext.getInstance().getLicenseManager().isLicensed(authenticator.getAaid())) {
            Logger.logDebug("Add embedded authenticator with AAID " + authenticator.getAaid() + " to the registry");
            // The same entry goes to the manager and to the router, so a router lookup by AAID
            // leads back to this manager through `getManager`.
            AuthenticatorEntry entry = new AuthenticatorEntry(manager, new AsmClient(authenticator, sdkAuthenticator));
            manager.addAuthenticator(entry);
            AsmRouter.getInstance().register(entry);
        } else {
            Logger.logWarn("Embedded authenticator with AAID " + authenticator.getAaid() + " is NOT licensed.");
        }
    }

    /**
     * The AAID of an embedded authenticator: vendor "D409", the factor code and the version code
     * as uppercase hex of at least two digits. The codes of face, passcode and voice are those of
     * the ADoS registrar without its 0x80 bit; the app asks for "D409#0602" in its silent steps
     * and "D409#0102" in its biometric authentication step.
     */
    public String formatAaid(Authenticator authenticator, Authenticator.Factor factor) {
        // For example, `FINGERPRINT` with version code 10 gives "D409#010A". A version code of
        // 300, which is 0x12C, gives "D409#0112C", because the padding sets only a minimum width.
        String authenticatorCode;
        switch (factor) {
            case FINGERPRINT:
                authenticatorCode = "01";
                break;
            case FACE:
                authenticatorCode = "02";
                break;
            case PASSCODE:
                authenticatorCode = "03";
                break;
            case VOICE:
                authenticatorCode = "04";
                break;
            case PATTERN:
                authenticatorCode = "05";
                break;
            case SILENT:
                authenticatorCode = "06";
                break;
            case OTP:
                authenticatorCode = "07";
                break;
            default:
                // An unlisted factor throws out of `addAuthenticators`, so the authenticators
                // after it in the loop are not added. The manager is registered by then.
                throw new RuntimeException("Unexpected internal authenticator factor: " + factor);
        }
        // With string arguments `MessageFormat` only joins the parts; the hex padding comes from
        // `String.format`.
        return MessageFormat.format("{0}#{1}{2}", "D409", authenticatorCode, String.format("%02X", authenticator.getVersionCode()));
    }

    /**
     * The UAF metadata of an authenticator of the authenticator SDK.
     */
    protected com.qualevik.fido.client.sdk.model.Authenticator createAuthenticator(Authenticator sdkAuthenticator, Authenticator.Factor factor) {
        com.qualevik.fido.client.sdk.model.Authenticator authenticator = new com.qualevik.fido.client.sdk.model.Authenticator();
        authenticator.setAaid(formatAaid(sdkAuthenticator, factor));
        authenticator.setTitle(sdkAuthenticator.getName());
        authenticator.setDescription(sdkAuthenticator.getDescription());
        authenticator.setSupportedUAFVersions(new Version[]{new Version(1, 0)});
        authenticator.setAssertionScheme("UAFV1TLV");
        authenticator.setAuthenticationAlgorithm(ALG_SIGN_SECP256R1_ECDSA_SHA256_DER);
        // Only the exact string "SurrogateBasic" gives surrogate attestation. Any other value,
        // including null, gives full basic attestation.
        authenticator.setAttestationTypes(new int[]{"SurrogateBasic".equals(sdkAuthenticator.getAttestationType())
                ? TAG_ATTESTATION_BASIC_SURROGATE : TAG_ATTESTATION_BASIC_FULL});
        authenticator.setUserVerification(userVerificationOf(factor));
        authenticator.setKeyProtection(keyProtectionOf(sdkAuthenticator.getKeyProtection()));
        authenticator.setMatcherProtection(matcherProtectionOf(sdkAuthenticator.getProtection()));
        authenticator.setAttachmentHint(ATTACHMENT_HINT_INTERNAL);
        authenticator.setSecondFactorOnly(false);
        // The supported extension IDs are the keys of the SDK authenticator's extension map. With
        // no map they stay unset.
        if (sdkAuthenticator.getExtensions() != null) {
            authenticator.setSupportedExtensionIDs(sdkAuthenticator.getExtensions().keySet().toArray(new String[0]));
        }
        authenticator.setTcDisplay(TRANSACTION_CONFIRMATION_DISPLAY_ANY);
        authenticator.setTcDisplayContentType("text/plain");
        return authenticator;
    }

    /**
     * `PASSCODE` and `OTP` share the passcode method. `SILENT` and any factor not listed fall
     * through to user presence.
     */
    private static long userVerificationOf(Authenticator.Factor factor) {
        switch (factor) {
            case FINGERPRINT:
                return USER_VERIFY_FINGERPRINT;
            case FACE:
                return USER_VERIFY_FACEPRINT;
            case VOICE:
                return USER_VERIFY_VOICEPRINT;
            case PASSCODE:
            case OTP:
                return USER_VERIFY_PASSCODE;
            case PATTERN:
                return USER_VERIFY_PATTERN;
            default:
                return USER_VERIFY_PRESENCE;
        }
    }

    /**
     * `HARDWARE` gives 0x02, and `TEE` gives 0x02 | 0x04 = 0x06. Any other value, including null,
     * gives software (0x01).
     */
    private static int keyProtectionOf(Authenticator.Protection protection) {
        if (protection == Authenticator.Protection.HARDWARE) {
            return KEY_PROTECTION_HARDWARE;
        }
        return protection == Authenticator.Protection.TEE ? KEY_PROTECTION_HARDWARE | KEY_PROTECTION_TEE : KEY_PROTECTION_SOFTWARE;
    }

    /**
     * `HARDWARE` maps to on-chip matching (0x04) and `TEE` to 0x02. Any other value, including
     * null, gives software (0x01).
     */
    private static int matcherProtectionOf(Authenticator.Protection protection) {
        if (protection == Authenticator.Protection.HARDWARE) {
            return MATCHER_PROTECTION_ON_CHIP;
        }
        return protection == Authenticator.Protection.TEE ? MATCHER_PROTECTION_TEE : MATCHER_PROTECTION_SOFTWARE;
    }
}
