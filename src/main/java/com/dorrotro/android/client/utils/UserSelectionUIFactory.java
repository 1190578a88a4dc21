package com.dorrotro.android.client.utils;

import selection.UserSelectionDialog;

/**
 * Singleton factory for the user selection UI.
 */
public abstract class UserSelectionUIFactory {
    public static UserSelectionUIFactory instance = null;

    /**
     * Get the single instance of the class
     * @return the factory; a default one creating {@link UserSelectionDialog} if none was set
     */
    public static UserSelectionUIFactory getInstance() {
        // The default factory is installed only on the first call that finds no instance. A
        // factory set earlier is kept.
        if (instance == null) {
            setInstance(new UserSelectionUIFactory() {
                @Override
                public UserSelectionUI createUserSelectionUIInstance() {
                    return new UserSelectionDialog();
                }
            });
        }
        return instance;
    }

    /**
     * Replaces the factory used by later getInstance calls. Passing null restores the default on
     * the next getInstance call.
     */
    public static void setInstance(UserSelectionUIFactory instance) {
        synchronized (UserSelectionUIFactory.class) {
            UserSelectionUIFactory.instance = instance;
        }
    }

    public abstract UserSelectionUI createUserSelectionUIInstance();

}
