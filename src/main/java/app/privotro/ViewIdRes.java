/*
 * Copies R.id values into constants of its own, so the chart bindings can take their view ids from
 * this class; each constant holds exactly the value of the R.id field of the same name.
 */
package app.privotro;

import com.dorravio.android.talrotia.R;

/**
 * View ids the chart bindings look up.
 */
public final class ViewIdRes {
    public static final int background_bottom = R.id.background_bottom;
    public static final int background_end = R.id.background_end;
    public static final int background_start = R.id.background_start;
    public static final int background_top = R.id.background_top;
    public static final int guideline = R.id.guideline;
    public static final int keypad = R.id.keypad;
    public static final int main_view = R.id.main_view;
    public static final int setting_view = R.id.setting_view;
    public static final int view_flipper = R.id.view_flipper;

    /**
     * The private constructor keeps the class from being instantiated; only its static fields are
     * used.
     */
    private ViewIdRes() {
    }
}
