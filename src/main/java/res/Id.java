package res;

import com.dorravio.android.talrotia.R;

/**
 * The id resources the authenticator screens use, by the names they use.
 */
public final class Id {

    private Id() {
    }

    public static final int tvMsg = R.id.tvMsg;
}
