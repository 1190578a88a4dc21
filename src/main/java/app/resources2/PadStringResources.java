package app.resources2;

import com.dorravio.android.talrotia.R;

/**
 * The string resources of the PIN pad screen, by the names the authenticator code uses.
 */
public final class PadStringResources {

    private PadStringResources() {
    }

    public static final int nnl_asm_pin_hint = R.string.nnl_asm_pin_hint;
}
