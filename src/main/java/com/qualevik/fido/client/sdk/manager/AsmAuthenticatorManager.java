/*
 * Manager for the authenticators that one ASM reported in its GetInfo answer, tied to the
 * ResolveInfo used to reach that ASM by intent. It creates the ASM registration, authentication
 * and deregistration operations and keeps the raw AsmAuthenticatorInfo array for lookups.
 */
package com.qualevik.fido.client.sdk.manager;

import android.content.pm.ResolveInfo;

import com.qualevik.fido.client.sdk.auth.AsmAuthenticationOperation;
import com.qualevik.fido.client.sdk.dereg.AsmDeregistrationOperation;
import com.qualevik.fido.client.sdk.model.AsmAuthenticatorInfo;
import com.qualevik.fido.client.sdk.reg.AsmRegistrationOperation;

/**
 * Manages the authenticators reported by a single ASM reached through intents.
 */
public class AsmAuthenticatorManager extends BaseAuthenticatorManager {
    private AsmAuthenticatorInfo[] authenticatorInfos;
    private ResolveInfo resolveInfo;
    private String name;

    public AsmAuthenticatorManager(AsmAuthenticatorInfo[] authenticatorInfos, ResolveInfo resolveInfo) {
        this.authenticatorInfos = authenticatorInfos;
        this.resolveInfo = resolveInfo;
        // The name is the package and activity joined by a comma, e.g. pkg.asm,pkg.asm.Main;
        // discovery checks its AAID filter values against this string.
        this.name = resolveInfo.activityInfo.packageName + "," + resolveInfo.activityInfo.name;
    }

    /**
     * Returns the first info whose AAID equals aaid, or null when none matches. It searches the
     * raw GetInfo array, not the entries added through addAuthenticator.
     */
    public AsmAuthenticatorInfo findAuthenticatorInfo(String aaid){
        AsmAuthenticatorInfo authenticator = null;
        for( AsmAuthenticatorInfo info : authenticatorInfos){
            if(info.aaid.equals(aaid)){
                authenticator = info;
                break;
            }
        }
        return authenticator;
    }

    //ABC for authenticator-specific registration operation
    @Override
    public RegistrationProcessor createRegistrationHandler(){
        return new AsmRegistrationOperation();
    }

    //ABC for authenticator-specific authentication (sign) operation
    @Override
    public AuthenticationOperation createAuthenticationHandler(){
        return new AsmAuthenticationOperation();
    }

    @Override
    public AsmOperation createDeregistrationHandler() {
        return new AsmDeregistrationOperation();
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    @Override
    public ManagerType getType(){
        return ManagerType.AsmWithIntentInterface;
    }

    @Override
    public String getName() {
        return name;
    }
}
