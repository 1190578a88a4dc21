/*
 * Fixed list of test notification topics offered for picking, each pairing a topic key with a
 * label.
 */
package notification.test

import com.dorravio.android.talrotia.R

object NotificationTopicRegistry {
    /**
     * Each topic string here appears once, so lookups by topic in NotificationTopicAdapter match
     * at most one entry. Entries with titleRes show that resource's text as their title instead of
     * displayName. All keys are already uppercase or digits, matching how TestNotificationSender
     * compares them.
     */
    @JvmStatic
    val topics: List<NotificationTopic> = listOf(
        NotificationTopic("DEVICE_BIND", "2FA Passcode"),
        NotificationTopic(
            topic = "APP_APPROVAL",
            displayName = "App Pending Action Approval"
        ),
        NotificationTopic(
            topic = "WEB_AUTH_LOGIN",
            displayName = "Web Auth Login"
        ),
        NotificationTopic("001", "MSG_MARKET 001"),
        NotificationTopic("002", "MSG_IPO 002"),
        NotificationTopic("101", "MSG_PRICE_ALERT 101"),
        NotificationTopic("205", "MSG_PUSH_NEWS 205"),
        NotificationTopic("105", "MSG_PUSH_NEWS_DEPRECATED 105"),
        NotificationTopic("109", "MSG_WACTHLIST_NEWS 109", titleRes = R.string.test_notification_109),
        NotificationTopic("700", "MSG_US_OPEN 700", titleRes = R.string.test_notification_700),
        NotificationTopic("701", "MSG_US_HOT_STOCK 701", titleRes = R.string.test_notification_701),
        NotificationTopic("702", "MSG_US_CHINESE_HOT_STOCK 702", titleRes = R.string.test_notification_702),
        NotificationTopic("104", "MSG_PAYABLE_DATE 104"),
        NotificationTopic("103", "MSG_EX_DATE 103"),
        NotificationTopic("Q", "MSG_EX_DATE Q"),
        NotificationTopic("PF", "MSG_EX_DATE PF"),
        NotificationTopic("FF", "MSG_EX_DATE FF"),
        NotificationTopic("X",  "MSG_EX_DATE X"),
    )
}
