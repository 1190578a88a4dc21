/*
 * Holds integer resource identifiers for colors used by ripples, secondary text and call or
 * notification styling, as compile-time constants.
 */
package resources;

public final class ColorIds {
    public static final int androidx_core_ripple_material_light = 2131099678;
    public static final int androidx_core_secondary_text_default_material_light = 2131099679;
    public static final int call_notification_answer_color = 2131099721;
    public static final int call_notification_decline_color = 2131099722;
    public static final int notification_action_color_filter = 2131100931;
    public static final int notification_icon_bg_color = 2131100932;
}
