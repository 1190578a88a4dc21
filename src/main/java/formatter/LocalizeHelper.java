package formatter;

import android.content.Context;

import com.talrotia.library.android.util.CommonUtils;

/**
 * Looks a cache entry up among the app's strings: a key that names a string resource gives that
 * string in the current language, any other key (codes, dates) is returned as it is.
 */
public class LocalizeHelper {

    public static String localize(Object owner, String key, boolean... server) {
        Context context = CommonUtils.context;
        if (context == null || key == null || key.isEmpty()) {
            return key;
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }
}
