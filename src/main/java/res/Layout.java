package res;

import com.dorravio.android.talrotia.R;

/**
 * The layout resources the authenticator screens use, by the names they use.
 */
public final class Layout {

    private Layout() {
    }

    public static final int nnl_mfac_uaf_authenticator_row = R.layout.nnl_mfac_uaf_authenticator_row;
}
