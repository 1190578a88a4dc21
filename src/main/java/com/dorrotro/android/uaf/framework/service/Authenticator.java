package com.dorrotro.android.uaf.framework.service;

import com.dorrotro.android.client.asm.api.uaf.json.ASMRequest;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.GetRegistrationsOut;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.JsonObjectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One authenticator that an ASM reported: its info, the token it is known by (ASM module name +
 * AAID), and the ASM requests the UAF client sends it. Also holds what the policy step chose for
 * it: the key IDs, the ASM version and the attestation type.
 */
public class Authenticator {

    public final AuthenticatorInfo info;

    /** The same object as {@link #info}, under the name the policy code uses. */
    public final AuthenticatorInfo authnrInfo;

    public final String token;

    public final String asmName;

    private List<String> mKeyIDs = new ArrayList<>();

    private Version mVersion;

    private short mAttestationType;

    public Authenticator(AuthenticatorInfo info, String token, String asmName) {
        this.info = info;
        this.authnrInfo = info;
        this.token = token;
        this.asmName = asmName;
        if (info.attestationTypes != null && !info.attestationTypes.isEmpty()) {
            mAttestationType = info.attestationTypes.get(0);
        }
        if (info.asmVersions != null && !info.asmVersions.isEmpty()) {
            mVersion = info.asmVersions.get(0);
        }
    }

    public String getId() {
        return token;
    }

    public AuthenticatorInfo getAuthnrInfo() {
        return info;
    }

    public List<String> getKeyIDs() {
        return mKeyIDs;
    }

    public void setKeyIDs(List<String> keyIDs) {
        mKeyIDs = keyIDs != null ? keyIDs : new ArrayList<>();
    }

    public Version getVersion() {
        return mVersion;
    }

    public void setVersion(Version version) {
        mVersion = version;
    }

    public short getAttestationType() {
        return mAttestationType;
    }

    public void setAttestationType(Short attestationType) {
        mAttestationType = attestationType;
    }

    /**
     * Whether the user can verify with it on this device now. The ASM reports only the
     * authenticators this device has a kernel for, and sets the enrolment bit only where the
     * matcher's three-way state is ENROLLED: a NOT_ENROLLED matcher refuses with USER_NOT_ENROLLED
     * (no kernel here has a built-in enrolment UI), an UNAVAILABLE one is not available here.
     */
    public boolean isEnabled() {
        return info.isUserEnrolled;
    }

    private ASMRequest prepare(ASMRequest request, ASMRequest.RequestType type) {
        request.requestType = type;
        request.asmVersion = mVersion != null ? mVersion : new Version((short) 1, (short) 0);
        request.authenticatorIndex = info.authenticatorIndex;
        return request;
    }

    public void registerAsync(ASMRequest request, ICompletionCallback<ASMResponse> callback) {
        AuthenticatorManager.executeAsmRequestAsync(prepare(request, ASMRequest.RequestType.Register), asmName, callback);
    }

    public void authenticateAsync(ASMRequest request, ICompletionCallback<ASMResponse> callback) {
        AuthenticatorManager.executeAsmRequestAsync(prepare(request, ASMRequest.RequestType.Authenticate), asmName, callback);
    }

    public ASMResponse deregister(ASMRequest request) {
        return AuthenticatorManager.executeAsmRequest(prepare(request, ASMRequest.RequestType.Deregister), asmName);
    }

    public void deregisterAsync(ASMRequest request, ICompletionCallback<ASMResponse> callback) {
        AuthenticatorManager.executeAsmRequestAsync(prepare(request, ASMRequest.RequestType.Deregister), asmName, callback);
    }

    private List<GetRegistrationsOut.AppRegistration> readRegistrations(ASMResponse response) {
        GetRegistrationsOut out = JsonObjectAdapter.GsonBuilder().create()
                .fromJson(response.responseData, GetRegistrationsOut.class);
        return out != null && out.appRegs != null ? out.appRegs : new ArrayList<>();
    }

    private static boolean hasKeyID(List<GetRegistrationsOut.AppRegistration> regs, String keyID) {
        for (GetRegistrationsOut.AppRegistration reg : regs) {
            if (reg.keyIDs != null && reg.keyIDs.contains(keyID)) {
                return true;
            }
        }
        return false;
    }

    public boolean isKeyIDRegistered(String keyID) {
        ASMResponse response = AuthenticatorManager.executeAsmRequest(
                prepare(new ASMRequest(), ASMRequest.RequestType.GetRegistrations), asmName);
        return hasKeyID(readRegistrations(response), keyID);
    }

    public void isKeyIDRegisteredAsync(String keyID, ICompletionCallback<Boolean> callback) {
        AuthenticatorManager.executeAsmRequestAsync(prepare(new ASMRequest(), ASMRequest.RequestType.GetRegistrations), asmName,
                (response, err) -> {
                    if (err != null) {
                        callback.onComplete(null, err);
                        return;
                    }
                    callback.onComplete(hasKeyID(readRegistrations(response), keyID), null);
                });
    }

    /** Whether the authenticator holds a key registered for the app ID. */
    public void isRegisteredAsync(String appID, ICompletionCallback<Boolean> callback) {
        AuthenticatorManager.executeAsmRequestAsync(prepare(new ASMRequest(), ASMRequest.RequestType.GetRegistrations), asmName,
                (response, err) -> {
                    if (err != null) {
                        callback.onComplete(null, err);
                        return;
                    }
                    for (GetRegistrationsOut.AppRegistration reg : readRegistrations(response)) {
                        if (appID != null && appID.equals(reg.appID) && reg.keyIDs != null && !reg.keyIDs.isEmpty()) {
                            callback.onComplete(true, null);
                            return;
                        }
                    }
                    callback.onComplete(false, null);
                });
    }
}
