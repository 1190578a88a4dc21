/*
 * Reads a typed Parcelable from a Bundle. On API 34 and later it uses the class-checked lookup; on
 * older releases it does an untyped lookup followed by an instance check.
 */
package app.compat;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

public final class BundleCompat {
    public static <T> T getParcelable(Bundle bundle, String key,
                                      Class<T> clazz) {
        if (Build.VERSION.SDK_INT >= 34) 
            return BundleApi34.getParcelable(bundle, key, clazz);
        // On older releases, a missing key and a value of another class both give null, because
        // isInstance is false in each case.
        Parcelable parcelable = bundle.getParcelable(key);
        return clazz.isInstance(parcelable) ? (T) parcelable : null;
    }
    static class BundleApi34 {
        static <T> T getParcelable(Bundle bundle, String key,
                                   Class<T> clazz) {
            return bundle.getParcelable(key, clazz);
        }
    }
}
