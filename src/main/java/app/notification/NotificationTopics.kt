/*
 * Holds the fixed list of notification topics, in list order. The keys are numeric or uppercase
 * strings, which TestNotificationHelper compares after uppercasing. Four entries carry a string
 * resource title and the rest show their display name. Several entries share a label prefix, so
 * the key is what tells them apart.
 */
package app.notification

import com.dorravio.android.talrotia.R

object NotificationTopics {
    @JvmStatic
    val topics = listOf<NotificationTopic>(
        NotificationTopic("DEVICE_BIND", "2FA Passcode"),
        NotificationTopic("APP_APPROVAL", "App Pending Action Approval"),
        NotificationTopic("WEB_AUTH_LOGIN", "Web Auth Login"),
        NotificationTopic("001", "MSG_MARKET 001"),
        NotificationTopic("002", "MSG_IPO 002"),
        NotificationTopic("101", "MSG_PRICE_ALERT 101"),
        NotificationTopic("205", "MSG_PUSH_NEWS 205"),
        NotificationTopic("105", "MSG_PUSH_NEWS_DEPRECATED 105"),
        NotificationTopic("109", "MSG_WACTHLIST_NEWS 109", R.string.test_notification_109),
        NotificationTopic("700", "MSG_US_OPEN 700", R.string.test_notification_700),
        NotificationTopic("701", "MSG_US_HOT_STOCK 701", R.string.test_notification_701),
        NotificationTopic("702", "MSG_US_CHINESE_HOT_STOCK 702", R.string.test_notification_702),
        NotificationTopic("104", "MSG_PAYABLE_DATE 104"),
        NotificationTopic("103", "MSG_EX_DATE 103"),
        NotificationTopic("Q", "MSG_EX_DATE Q"),
        NotificationTopic("PF", "MSG_EX_DATE PF"),
        NotificationTopic("FF", "MSG_EX_DATE FF"),
        NotificationTopic("X", "MSG_EX_DATE X"),
    )
}
