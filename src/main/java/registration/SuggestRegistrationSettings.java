package registration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's answer to the registration suggestion: "never ask again" is remembered until the
 * settings are reset.
 */
public class SuggestRegistrationSettings {

    private static final String PREFS = "nnl_suggest_registration";
    private static final String KEY_NEVER_ASK = "neverAsk";
    private static final String KEY_REMIND_LATER = "remindLater";

    private final SharedPreferences prefs;

    public SuggestRegistrationSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isNeverAskChosen() {
        return prefs.getBoolean(KEY_NEVER_ASK, false);
    }

    public void setNeverAskAgain() {
        prefs.edit().putBoolean(KEY_NEVER_ASK, true).apply();
    }

    /** Forgets every answer. */
    public void resetSettings() {
        prefs.edit().clear().apply();
    }

    /**
     * @param resetRemindLaterSinceLoginOnly true to forget only a "remind me later" given since
     *                                       the last login, keeping "never ask again"
     */
    public void resetSettings(boolean resetRemindLaterSinceLoginOnly) {
        if (resetRemindLaterSinceLoginOnly) {
            prefs.edit().remove(KEY_REMIND_LATER).apply();
        } else {
            resetSettings();
        }
    }
}
