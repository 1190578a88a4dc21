package res;

import com.dorravio.android.talrotia.R;

/**
 * The style resources the authenticator screens use, by the names they use.
 */
public final class Style {

    private Style() {
    }

    public static final int NNLMessageDialogTheme = R.style.NNLMessageDialogTheme;
}
