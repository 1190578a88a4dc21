/*
 * Wraps the NotificationChannel constructor, passing id, label and importance through unchanged.
 */
package app.notifications;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
    public static NotificationChannel createChannel(String itemId, CharSequence itemLabel, int importance) {
        return new NotificationChannel(itemId, itemLabel, importance);
    }
}
