package res;

import com.dorravio.android.talrotia.R;

/**
 * The id resources the authenticator screens use, by the names they use.
 */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int item_description = R.id.item_description;
    public static final int item_icon = R.id.item_icon;
    public static final int item_title = R.id.item_title;
}
