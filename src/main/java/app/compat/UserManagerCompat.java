/*
 * Reports whether the current user is unlocked. Before API 24 it always answers true, since those
 * releases have no locked-user state.
 */
package app.compat;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

public class UserManagerCompat {
    public static boolean isUserUnlocked(Context context) {
        if (Build.VERSION.SDK_INT >= 24)
            return UserManagerApi24.isUserUnlocked2(context);
        return true;
    }
    static class UserManagerApi24 {
        static boolean isUserUnlocked2(Context context) {
            return context.getSystemService(UserManager.class)
                    .isUserUnlocked();
        }
    }
}
