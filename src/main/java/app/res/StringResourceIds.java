/*
 * Gathers the string resource ids the nnl_asm_native_fps screens and the default prompts use as
 * int constants, each equal to the R.string field of the same name.
 */
package app.res;

import com.dorravio.android.talrotia.R;

/**
 * The string resources the authenticator screens use, by the names they use.
 */
public final class StringResourceIds {

    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private StringResourceIds() {
    }

    public static final int nnl_asm_native_fps_bm_description = R.string.nnl_asm_native_fps_bm_description;
    public static final int nnl_asm_native_fps_bm_title = R.string.nnl_asm_native_fps_bm_title;
    public static final int nnl_asm_native_fps_cancel = R.string.nnl_asm_native_fps_cancel;
    public static final int nnl_asm_native_fps_description = R.string.nnl_asm_native_fps_description;
    public static final int nnl_asm_native_fps_nexus_description = R.string.nnl_asm_native_fps_nexus_description;
    public static final int nnl_asm_native_fps_title = R.string.nnl_asm_native_fps_title;
    /**
     * StringResourceIds and PinStringResources declare these three default prompt ids from the
     * same R fields, so either holder gives the same resource.
     */
    public static final int nnl_asmsdk_uaf_auth_default_prompt = R.string.nnl_asmsdk_uaf_auth_default_prompt;
    public static final int nnl_asmsdk_uaf_reg_default_prompt = R.string.nnl_asmsdk_uaf_reg_default_prompt;
    public static final int nnl_asmsdk_uaf_trans_default_prompt = R.string.nnl_asmsdk_uaf_trans_default_prompt;
}
