package app.res;

import com.dorravio.android.talrotia.R;

/**
 * The layouts the authenticator screens use, by the names they use.
 */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int nnl_asm_native_fps_activity_main = R.layout.nnl_asm_native_fps_activity_main;
}
