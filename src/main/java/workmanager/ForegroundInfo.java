/*
 * Holds the notification id, foreground service type and Notification that
 * ForegroundUpdater.setForegroundAsync receives for a task running in the foreground. All three
 * fields are final and set only in the constructor. Equality, hashing and toString all use the
 * same three fields.
 */
package workmanager;

import android.app.Notification;

import androidx.annotation.NonNull;

/**
 * A container for the notification related information used when running in the foreground.
 */
public final class ForegroundInfo {

    private final int mNotificationId;
    private final int mForegroundServiceType;
    @NonNull
    private final Notification mNotification;

    public ForegroundInfo(
            int notificationId,
            @NonNull Notification notification,
            int foregroundServiceType
    ) {
        mNotificationId = notificationId;
        mNotification = notification;
        mForegroundServiceType = foregroundServiceType;
    }

    @NonNull
    public Notification getNotification() {
        return mNotification;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public int getForegroundServiceType() {
        return mForegroundServiceType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class is final, so comparing getClass gives the same result here as an instanceof
        // check.
        if (o == null || getClass() != o.getClass()) return false;

        ForegroundInfo that = (ForegroundInfo) o;

        if (mNotificationId != that.mNotificationId) return false;
        if (mForegroundServiceType != that.mForegroundServiceType) return false;
        // Ints are compared first and the Notification last, through its own equals.
        return mNotification.equals(that.mNotification);
    }

    @Override
    public int hashCode() {
        // Folds the fields equals compares with multiplier 31; id 1 and type 0 give 31*1+0 = 31,
        // then 31*31 plus the notification hash.
        int result = mNotificationId;
        result = 31 * result + mForegroundServiceType;
        result = 31 * result + mNotification.hashCode();
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        return "ForegroundInfo{" +
                "mNotificationId=" + mNotificationId +
                ", mForegroundServiceType=" + mForegroundServiceType +
                ", mNotification=" + mNotification +
                '}';
    }
}
