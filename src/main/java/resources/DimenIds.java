/*
 * Holds integer resource identifiers for dimensions as compile-time constants, so code that reads
 * them inlines the values.
 */
package resources;

public final class DimenIds {
    /**
     * The compat entries cover button insets and padding, control corner size and the largest
     * height and width of a notification's large icon.
     */
    public static final int compat_button_inset_horizontal_material = 2131165340;
    public static final int compat_button_inset_vertical_material = 2131165341;
    public static final int compat_button_padding_horizontal_material = 2131165342;
    public static final int compat_button_padding_vertical_material = 2131165343;
    public static final int compat_control_corner_material = 2131165344;
    public static final int compat_notification_large_icon_max_height = 2131165345;
    public static final int compat_notification_large_icon_max_width = 2131165346;
    /**
     * The notification entries cover action icon and text sizes, margins, paddings, icon sizes and
     * top padding for notification layouts.
     */
    public static final int notification_action_icon_size = 2131166263;
    public static final int notification_action_text_size = 2131166264;
    public static final int notification_big_circle_margin = 2131166265;
    public static final int notification_content_margin_start = 2131166266;
    public static final int notification_large_icon_height = 2131166267;
    public static final int notification_large_icon_width = 2131166268;
    public static final int notification_main_column_padding_top = 2131166269;
    public static final int notification_media_narrow_margin = 2131166270;
    public static final int notification_right_icon_size = 2131166271;
    public static final int notification_right_side_padding_top = 2131166272;
    public static final int notification_small_icon_background_padding = 2131166273;
    public static final int notification_small_icon_size_as_large = 2131166274;
    public static final int notification_subtext_size = 2131166275;
    public static final int notification_top_pad = 2131166276;
    public static final int notification_top_pad_large_text = 2131166277;
}
