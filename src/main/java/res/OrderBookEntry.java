/*
 * Each field holds the same int as the matching R.string entry, so callers use these names; all
 * six ids belong to the presence and dialog prompts.
 */
package res;

import com.dorravio.android.talrotia.R;

/**
 * The string resources the authenticator screens use, by the names they use.
 */
public final class OrderBookEntry {

    /**
     * Private so the holder is never instantiated.
     */
    private OrderBookEntry() {
    }

    public static final int nnl_asm_presence_auth_prompt = R.string.nnl_asm_presence_auth_prompt;
    public static final int nnl_asm_presence_description = R.string.nnl_asm_presence_description;
    public static final int nnl_asm_presence_reg_prompt = R.string.nnl_asm_presence_reg_prompt;
    public static final int nnl_asm_presence_title = R.string.nnl_asm_presence_title;
    public static final int nnl_dialog_auth_title = R.string.nnl_dialog_auth_title;
    public static final int nnl_dialog_reg_title = R.string.nnl_dialog_reg_title;
}
