package com.qualevik.sdk.crypto.cert;

import android.os.Bundle;

import java.security.cert.PKIXBuilderParameters;

/**
 * Sets the revocation checking of a certificate path validation from the SDK parameters.
 */
public interface ICertValidationParamsSetter {

    void setCertValidationParameters(PKIXBuilderParameters pkixParams, Bundle bundle) throws Exception;
}
