/*
 * Copies five R.string ids into constants of the same names, so authenticator code can refer to
 * them from this package; each value equals its R.string field.
 */
package kgres;

import com.dorravio.android.talrotia.R;

/**
 * The string resources the authenticator screens use, by the names they use.
 */
public final class StringIds {

    private StringIds() {
    }

    public static final int nnl_asmsdk_uaf_auth_default_prompt = R.string.nnl_asmsdk_uaf_auth_default_prompt;
    public static final int nnl_asmsdk_uaf_reg_default_prompt = R.string.nnl_asmsdk_uaf_reg_default_prompt;
    public static final int nnl_asmsdk_uaf_trans_default_prompt = R.string.nnl_asmsdk_uaf_trans_default_prompt;
    public static final int nnl_kg_description = R.string.nnl_kg_description;
    public static final int nnl_kg_title = R.string.nnl_kg_title;
}
