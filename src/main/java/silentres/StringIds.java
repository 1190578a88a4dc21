package silentres;

import com.dorravio.android.talrotia.R;

/**
 * The string resources the authenticator screens use, by the names they use.
 */
public final class StringIds {

    private StringIds() {
    }

    public static final int nnl_asm_silent_description = R.string.nnl_asm_silent_description;
    public static final int nnl_asm_silent_title = R.string.nnl_asm_silent_title;
}
