/*
 * Holds integer resource identifiers for strings as compile-time constants.
 */
package resources;

public final class StringIds {
    /**
     * This group covers the answer, video answer, decline and hang-up actions and the incoming,
     * ongoing and screening texts of call notifications.
     */
    public static final int call_notification_answer_action = 2131755241;
    public static final int call_notification_answer_video_action = 2131755242;
    public static final int call_notification_decline_action = 2131755243;
    public static final int call_notification_hang_up_action = 2131755244;
    public static final int call_notification_incoming_text = 2131755245;
    public static final int call_notification_ongoing_text = 2131755246;
    public static final int call_notification_screening_text = 2131755247;


    /**
     * Stands apart from the call group and names the status bar's notification overflow text.
     */
    public static final int status_bar_notification_info_overflow = 2131757771;
}
