package formatter;

import android.content.Context;
import android.text.TextUtils;

import com.talrotia.library.android.util.CommonUtils;

/**
 * Looks a cache entry up among the app's strings: a key that names a string resource gives that
 * string in the current language, any other key (codes, dates) is returned as it is. An all-digit key (a trade day
 * such as 20261207) is never a resource name: getIdentifier would take it for a numeric id.
 */
public class LocalizeHelper {

    public static String localize(Object owner, String key, boolean... server) {
        Context context = CommonUtils.context;
        if (context == null || key == null || key.isEmpty() || TextUtils.isDigitsOnly(key)) {
            return key;
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }
}
