package com.qualevik.fido.client.sdk.core.context;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import com.qualevik.fido.client.sdk.components.AsmManager;
import com.qualevik.fido.client.sdk.components.DiscoveryManager;
import com.qualevik.fido.client.sdk.components.ServiceRegistry;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.init.License;
import com.qualevik.fido.client.sdk.init.LicenseManager;
import com.qualevik.fido.client.sdk.init.LicenseValidator;
import com.qualevik.fido.client.sdk.keys.KeyRecordStore;
import com.qualevik.fido.client.sdk.model.Version;
import com.qualevik.fido.client.sdk.settings.ClientConfig;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;

/**
 * The SDK's shared state: the application context, whether initialisation has completed, and
 * what initialisation set up (parameters, key store, managers, versions, licence).
 */
public final class SdkContext {

    private static final SdkContext INSTANCE = new SdkContext();

    /** The vendor name the client gives in its discovery data. */
    private static final String CLIENT_VENDOR = "Qualevik";

    private Context context;
    private volatile boolean initialised;
    private KeyRecordStore keyRecordStore;
    private Bundle parameters = new Bundle();
    private CaptureFragmentFactory captureFragmentFactory;
    private ServiceRegistry serviceRegistry;
    private ClientConfig clientConfig;
    private AsmManager asmManager;
    private DiscoveryManager discoveryManager;
    private Version[] supportedVersions;
    private Version version;
    private String uniqueAppId;
    private LicenseValidator licenseValidator;
    private final IFidoSdk.AuthenticatorChoiceUI authenticatorChoiceUI = IFidoSdk.AuthenticatorChoiceUI.Standard;

    private SdkContext() {
    }

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The registered keys of this app; opened on first use. */
    public synchronized KeyRecordStore getKeyRecordStore() {
        if (keyRecordStore == null) {
            keyRecordStore = new KeyRecordStore(context);
        }
        return keyRecordStore;
    }

    public KeyRecordStore getKeyRepository() {
        return getKeyRecordStore();
    }

    /** The key store initialisation opens; replaces the one opened on first use. */
    public synchronized void setKeyStoreManager(KeyRecordStore keyStore) {
        this.keyRecordStore = keyStore;
    }

    public boolean isInitialised() {
        return initialised;
    }

    public void setInitialised(boolean initialised) {
        this.initialised = initialised;
    }

    /** The bundle the app passed to initialise (SDK properties such as com.qualevik.sdk.license). */
    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** The capture fragments the app gave to initialise; null for the SDK's own. */
    public CaptureFragmentFactory getCaptureFragmentFactory() {
        return captureFragmentFactory;
    }

    public void setCaptureFragmentFactory(CaptureFragmentFactory captureFragmentFactory) {
        this.captureFragmentFactory = captureFragmentFactory;
    }

    public ServiceRegistry getServiceRegistry() {
        return serviceRegistry;
    }

    public void setServiceRegistry(ServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }

    /** The Play services client for SafetyNet; null until a connect was asked for. */
    public GoogleApiClient getApiClient() {
        return serviceRegistry == null ? null : serviceRegistry.getApiClient();
    }

    public boolean isApiClientConnected() {
        return serviceRegistry != null && serviceRegistry.isConnected();
    }

    public void connectApiClient(GoogleApiClient.ConnectionCallbacks callbacks,
                                 GoogleApiClient.OnConnectionFailedListener failedListener) {
        serviceRegistry.connect(callbacks, failedListener);
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    public void setClientConfig(ClientConfig clientConfig) {
        this.clientConfig = clientConfig;
    }

    public AsmManager getAsmManager() {
        return asmManager;
    }

    public void setAsmManager(AsmManager asmManager) {
        this.asmManager = asmManager;
    }

    public DiscoveryManager getDiscoveryManager() {
        return discoveryManager;
    }

    public void setDiscoveryManager(DiscoveryManager discoveryManager) {
        this.discoveryManager = discoveryManager;
    }

    /** The UAF protocol versions the client speaks, most preferred first. */
    public Version[] getSupportedUafVersions() {
        return supportedVersions;
    }

    public void setSupportedVersions(Version[] supportedVersions) {
        this.supportedVersions = supportedVersions;
    }

    /** The client's own version. */
    public Version getClientVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public String getClientVendor() {
        return CLIENT_VENDOR;
    }

    /** The ID made once for this app install and kept in its preferences. */
    public String getAppId() {
        return uniqueAppId;
    }

    public void setUniqueAppId(String uniqueAppId) {
        this.uniqueAppId = uniqueAppId;
    }

    /** Set only once the licence has been found valid. */
    public void setLicenseValidator(LicenseValidator licenseValidator) {
        this.licenseValidator = licenseValidator;
    }

    /** The validated licence; null before a licence has been validated. */
    public License getLicense() {
        return licenseValidator == null ? null : licenseValidator.getLicense();
    }

    /** What the validated licence allows; with no validated licence nothing is licensed. */
    public LicenseManager getLicenseManager() {
        return new LicenseManager(getLicense());
    }

    public IFidoSdk.AuthenticatorChoiceUI getAuthenticatorChoiceUI() {
        return authenticatorChoiceUI;
    }

    // used by com.qualevik.fido.client.sdk.reg
    private final com.qualevik.fido.client.sdk.filter.AuthenticatorFilter authenticatorFilter =
            new com.qualevik.fido.client.sdk.filter.AuthenticatorFilter();

    /** Works out the authenticator sets a request's policy allows. */
    public com.qualevik.fido.client.sdk.filter.AuthenticatorFilter getAuthenticatorFilter() {
        return authenticatorFilter;
    }
}
