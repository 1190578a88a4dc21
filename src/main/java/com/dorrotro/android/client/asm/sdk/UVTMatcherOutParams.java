package com.dorrotro.android.client.asm.sdk;

import java.util.List;

/**
 * Container for output parameters for Presence ASM registration/authentication.
 */
public class UVTMatcherOutParams extends IMatcher.MatcherOutParams {
    /**
     * In PresenceMatcher, uvt is non-null only when the result is SUCCESS.
     */
    public UVTMatcherOutParams(IMatcher.RESULT da, byte[] userID, List<IMatcher.Extension> exts, byte[] uvt){
        super(da, userID, exts);
        this.uvt = uvt;
    }

    /**
     * Leaves the result, user ID, extensions and uvt all null.
     */
    public UVTMatcherOutParams(){};

    /**
     * Returns UVT created by Presence ASM right after a successful transaction completion
     *
     * @return UVT
     */
    public byte[] getUVT() {
        return uvt;
    }

    public byte[] uvt;
}
