package com.qualevik.fido.client.sdk.ados;

import android.os.Bundle;
import android.util.Base64;

import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.crypto.DigestCalculator;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.operation.OperationRequest;
import com.qualevik.fido.client.sdk.services.ExtensionManager;
import com.qualevik.fido.client.sdk.services.ExtensionProvider;
import com.qualevik.fido.client.sdk.services.ServiceException;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.sdk.crypto.cert.CertificateValidator;
import com.qualevik.sdk.crypto.cert.ICertificateValidator;

/**
 * Extension provider that, when the request carries a DEC chain extension, validates the chain and
 * then stores the chain, the DEK id and the key extracted from the chain in preferences.
 */
public class AdosDekHandler implements ExtensionProvider {

    /**
     * The extension service.
     */
    private ExtensionManager service = ServiceLocator.getService();

    /**
     * The certificate validator.
     */
    private ICertificateValidator certificateValidator = new CertificateValidator();

    /**
     * Validates and stores the data encryption certificate chain and key, if supplied.
     * @param request operation request.
     * @return response bundle.
     */
    @Override
    public Bundle provide(OperationRequest request) {

        //IMPORTANT: Make sure the certificate validator has the correct ID parameter name.
        if (certificateValidator != null) {
            // A new validator is built on every call so the certificate ID parameter name is
            // always set, replacing the one created with the field.
            CertificateValidator validator = new CertificateValidator();
            validator.setCertIdParamName("com.qualevik.sdk.ados.decId");
            certificateValidator = validator;
        }

        //Get the data encryption chain.
        String decChain = service.getExtensionValue("com.qualevik.sdk.ados.decChain", null);

        // Without a DEC chain nothing is written, and any values saved by an earlier call stay as
        // they were.
        if (decChain != null) {

            //Validate the DEC chain.
            validateChain(decChain);

            //Save the dec chain to the application preferences.
            AdosPreferences.saveDecChain(decChain);

            //Save the dek id to the application preferences.
            AdosPreferences.saveDekId(service.getExtensionValue("com.qualevik.sdk.ados.dekId", null));

            // Validation runs first, so a rejected chain stores nothing. A failure here happens
            // after the chain and DEK id were saved, and those two values remain stored.
            try {

                //Save the DEK to the application preferences.
                AdosPreferences.saveDek(DigestCalculator.extractKey(decChain).getEncoded());

            } catch (Exception e) {
                String msg = "Failed to get DEK from DEC chain. " + e.getMessage();
                SdkLogger.error(msg);
                throw new ServiceException(msg, e);
            }

        }

        // No response bundle is produced. The outcome is only the stored preferences or a thrown
        // ServiceException.
        return null;
    }

    /**
     * Validate the supplied DEC chain.
     * @param dec DEC chain string.
     */
    private void validateChain(String dec) {
        try {

            //Convert the DEC chain into byte array.
            byte[][] decChain = DigestCalculator.decodeChain(dec);

            //Get the ADoS root certificate from the SDK parameters.
            byte[][] rootCert = getRootCertificate();
            // With no root certificate parameter the chain is still decoded, but it is not
            // verified; only a warning is logged.
            if (rootCert != null) {

                //Validate the certificate chain.
                certificateValidator.validateCertificateChain(decChain, rootCert, SdkContext.getInstance().getParameters());

            } else {
                SdkLogger.warn("No ADoS root certificate supplied.");
            }

        } catch (Exception e) {
            // Decode errors, including bad Base64 in the root parameter, also end up here as a
            // ServiceException, which stops process() before anything is saved.
            String msg = "Failed to validate data encryption certificate. " + e.getMessage();
            SdkLogger.error(msg);
            throw new ServiceException(msg, e);
        }
    }

    /**
     * Get the root certificate from the SDK parameters.
     * @return The byte array of the root certificate.
     */
    private byte[][] getRootCertificate() {

        // Null when the parameter is absent. Otherwise a chain of exactly one element holding the
        // decoded root.
        byte[][] root = null;

        String cert64 = SdkContext.getInstance().getParameters().getString("com.qualevik.sdk.ados.rootCert", null);
        if (cert64 != null) {
            root = new byte[1][];
            root[0] = Base64.decode(cert64, Base64.DEFAULT);
        }

        return root;
    }

}
