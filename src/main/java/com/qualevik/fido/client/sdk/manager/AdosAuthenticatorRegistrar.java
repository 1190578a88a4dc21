/*
 * Turns each supported ADoS factor into a registered authenticator. One AdosAuthenticatorManager
 * is created and put in AsmRegistry only if the factory reports any factor. Each factor's
 * authenticator is then modelled and, if its AAID is licensed, wrapped into an entry that the
 * manager holds and AsmRouter routes. formatAaid builds the AAID from the factor and the version
 * code.
 */
package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.logging.Logger;
import com.qualevik.fido.client.sdk.router.AsmRouter;
import com.qualevik.sdk.authenticator.AdosAuthenticator;
import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.AuthenticatorFactory;

import java.text.MessageFormat;
import java.util.List;

public class AdosAuthenticatorRegistrar extends AuthenticatorRegistrar {
    @Override
    public void addAuthenticators() {
        Logger.logDebug("Add ADoS Embedded Authenticators to Registry");
        AdosAuthenticatorManager manager = null;

        List<Authenticator.Factor> factors = AuthenticatorFactory.getSupportedAdosAuthenticators();
        // With an empty factor list no manager is created or registered.
        if(factors.size() > 0) {
            manager = new AdosAuthenticatorManager();
            // Registered before any entry is added, so it stays in the registry even if no factor
            // turns out to be licensed.
            AsmRegistry.getInstance().register(manager);

            for(Authenticator.Factor factor : factors) {
                Logger.logDebug("Wrap ADoS embedded SDK ADoS authenticator with factor: " + factor);
                AdosAuthenticator adosAuthenticator = AuthenticatorFactory.getAdosAuthenticator(factor);
                addAuthenticator(factor, adosAuthenticator, manager);
            }
        }
    }

    private void addAuthenticator(Authenticator.Factor factor, AdosAuthenticator adosAuthenticator, AsmDescriptor manager) {
        com.qualevik.fido.client.sdk.model.Authenticator authenticator = createAuthenticator(adosAuthenticator, factor);

        // An unlicensed AAID is only logged; it reaches neither the manager nor the router.
        if(SdkContext.getInstance().getLicenseManager().isLicensed(authenticator.getAaid())) {
            Logger.logDebug("Add ADoS embedded authenticator with AAID " + authenticator.getAaid() + " to the registry");
            AdosAuthenticatorWrapper wrapper = new AdosAuthenticatorWrapper(authenticator, adosAuthenticator);
            AuthenticatorEntry entry = new AuthenticatorEntry(manager, wrapper);
            manager.addAuthenticator(entry);
            AsmRouter.getInstance().register(entry);
        } else {
            Logger.logWarn("Embedded authenticator with AAID " + authenticator.getAaid() + " is NOT licensed.");
        }
    }

    @Override
    public String formatAaid(Authenticator authenticator, Authenticator.Factor factor) {
        String authenticatorCode;

        switch( factor ) {
            case FACE:
                authenticatorCode = "82";
                break;

            case VOICE:
                authenticatorCode = "84";
                break;

            case PASSCODE:
                authenticatorCode = "83";
                break;

            default:
                // Only FACE, VOICE and PASSCODE have a code; any other factor stops formatting.
                throw new RuntimeException("Unexpected internal ADoS authenticator factor: " + factor);
        }

        // The version code is written as uppercase hex padded to at least two digits, e.g. FACE
        // with version code 10 gives D409#820A.
        return MessageFormat.format("{0}#{1}{2}", "D409", authenticatorCode, String.format("%02X", authenticator.getVersionCode()));
    }
}
