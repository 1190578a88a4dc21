package res;

import com.dorravio.android.talrotia.R;

/**
 * The drawable resources the authenticator screens use, by the names they use.
 */
public final class IconIds {

    private IconIds() {
    }

    public static final int nnl_asm_presence_icon = R.drawable.nnl_asm_presence_icon;
}
