package watchauth;

import com.dorravio.android.talrotia.R;

/**
 * The drawables of the watch authenticator, by the names it uses.
 */
public final class DrawableResources {

    private DrawableResources() {
    }

    public static final int nnl_watch_launcher_icon = R.drawable.nnl_watch_launcher_icon;
}
