package app.state;

import android.os.Parcelable;

/**
 * Saves and restores state as a {@link Parcelable}.
 */
public interface StateHolder {

    /**
     * Return Parcelable instance representing saved state
     */
    public Parcelable saveState();

    /**
     * Restore from a Parcelable produced by {@link #saveState()}
     */
    public void restoreState(Parcelable buMemState);

}
