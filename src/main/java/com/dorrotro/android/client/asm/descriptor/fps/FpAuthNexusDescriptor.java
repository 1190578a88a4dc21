/*
 * Extends FpAuthDescriptor for Nexus models only, replacing the AAID under NNL_KS_UAF and the
 * description resource.
 */
package com.dorrotro.android.client.asm.descriptor.fps;

import android.content.Context;
import android.os.Build;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.utils.Outcome;

import app.res.StringResourceIds;

public class FpAuthNexusDescriptor extends FpAuthDescriptor {
    public FpAuthNexusDescriptor(Context context) {
        super(context);

        // Construction fails with AsmException on other models. The check runs after super has
        // built the AAID list, which the next line needs in order to find NNL_KS_UAF.
        if (!Build.MODEL.startsWith("Nexus"))
        {
            throw new AsmException(Outcome.FAILURE, "Not a Nexus device");
        }

        mAAIDInfoList.get("NNL_KS_UAF").aaid = "4e4e#4012";
    }

    @Override
    public int getDescription() {
        return StringResourceIds.nnl_asm_native_fps_nexus_description;
    }
}
