package com.dorrotro.android.client.utils;

import java.util.ArrayList;

/**
 * Implementations come from UserSelectionUIFactory and report the outcome as an Integer through
 * the completion callback.
 */
public abstract class UserSelectionUI {

    /**
     * Opens the user selection UI asynchronously and reports the outcome through the callback.
     *
     * @param iActivity proxy of the hosting activity
     * @param users entries to choose from
     * @param alwaysOpen flag passed on to the UI
     * @param onOptionSelectedCallback the callback to call with the outcome
     */
    abstract public void openUIAsync(ActivityProxy iActivity, ArrayList<String> users, boolean alwaysOpen,
                                      ICompletionCallback<Integer> onOptionSelectedCallback);
}
