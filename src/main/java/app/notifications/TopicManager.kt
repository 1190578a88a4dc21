/*
 * Keeps Firebase Cloud Messaging topic subscriptions in step with the notice flags in
 * SettingHelper. Language-specific topics are named topic_lang, so ("205", "tc") becomes 205_tc,
 * while the single-argument overloads use the topic name as given. Each Firebase call is
 * asynchronous. Its completion listener only logs success or failure, with no retry and no result
 * passed back to the caller.
 */
package app.notifications

import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.talrotia.library.external.utils.SettingLibHelper
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.messaging.messaging
import logging.Logger

object TopicManager {

    /**
     * The four log helpers differ only in message text. A failed task is logged as a warning and
     * otherwise ignored.
     */
    private fun logSubscribeResult(topic: String, task: Task<*>) {
        val msg = topic
        if (task.isSuccessful) {
            Logger.i("[Success] subscribeToTopic $msg")
        } else {
            Logger.w("[Failed] subscribeToTopic $msg")
        }
    }

    private fun logSubscribeLangResult(topicLang: String, task: Task<*>) {
        val msg = topicLang
        if (task.isSuccessful) {
            Logger.i("[Success] subscribeToTopic $msg")
        } else {
            Logger.w("[Failed] subscribeToTopic $msg")
        }
    }

    private fun logUnsubscribeResult(topic: String, task: Task<*>) {
        val msg = topic
        if (task.isSuccessful) {
            Logger.i("[Success] unsubscribeFromTopic $msg")
        } else {
            Logger.w("[Failed] unsubscribeFromTopic $msg")
        }
    }

    private fun logUnsubscribeLangResult(topicLang: String, task: Task<*>) {
        val msg = topicLang
        if (task.isSuccessful) {
            Logger.i("[Success] unsubscribeFromTopic $msg")
        } else {
            Logger.w("[Failed] unsubscribeFromTopic $msg")
        }
    }

    @JvmStatic
    fun init() {
        // With unSubscribeAll set, the three notice flags and unSubscribeAll itself are switched
        // off, and the method returns without calling Firebase; us_news_notice is left as it is.
        // On the next call the flag is clear, so subscriptions follow the settings again.
        if (SettingHelper.unSubscribeAll) {
            SettingHelper.changeIpoNoticeFromSetting(false)
            SettingHelper.changeMktNoticeFromSetting(false)
            SettingHelper.changeNewsNoticeFromSetting(false)
            SettingHelper.changeUnSubscribeAll(false)
            return
        }
        val lang = SettingLibHelper.getLang()
        subscribeToAllTopics(lang)
    }

    @JvmStatic
    fun newsTopicSubscriptionMigration() {
        // The 105 unsubscriptions cover tc, sc and eng whatever the current language is, while 205
        // is subscribed only for the current one.
        unsubscribeFromTopic("105", "tc")
        unsubscribeFromTopic("105", "sc")
        unsubscribeFromTopic("105", "eng")
        if (SettingHelper.news_notice) {
            val lang = SettingLibHelper.getLang()
            subscribeToTopic("205", lang)
        }
    }

    /**
     * Topics whose flag is off are left alone here, not unsubscribed. The US news flag turns on
     * three topics at once.
     */
    @JvmStatic
    fun subscribeToAllTopics(lang: String) {
        if (SettingHelper.ipo_notice) {
            subscribeToTopic("002", lang)
        }
        if (SettingHelper.mkt_notice) {
            subscribeToTopic("001", lang)
        }
        unsubscribeFromTopic("105", lang)  // the old news topic 105 is always dropped
        if (SettingHelper.news_notice) {
            subscribeToTopic("205", lang)
        }
        if (SettingHelper.us_news_notice) {
            subscribeToTopic("700", lang)
            subscribeToTopic("701", lang)
            subscribeToTopic("702", lang)
        }
    }

    @JvmStatic
    fun subscribeToTopic(topic: String) {
        Logger.i("subscribeToTopic $topic")
        Firebase.messaging.subscribeToTopic(topic).addOnCompleteListener { task ->
            logSubscribeResult(topic, task)
        }
    }

    /**
     * Only topics whose flag is currently on are unsubscribed, so this must run before a flag is
     * switched off. Once the flag is off, that topic is skipped here and stays subscribed.
     */
    @JvmStatic
    fun unsubscribeFromAllTopics(lang: String) {
        if (SettingHelper.ipo_notice) {
            unsubscribeFromTopic("002", lang)
        }
        if (SettingHelper.mkt_notice) {
            unsubscribeFromTopic("001", lang)
        }
        unsubscribeFromTopic("105", lang)  // the old news topic 105 is always dropped
        if (SettingHelper.news_notice) {
            unsubscribeFromTopic("205", lang)
        }
        if (SettingHelper.us_news_notice) {
            unsubscribeFromTopic("700", lang)
            unsubscribeFromTopic("701", lang)
            unsubscribeFromTopic("702", lang)
        }
    }

    @JvmStatic
    fun unsubscribeFromTopic(topic: String) {
        Logger.i("unsubscribeFromTopic $topic")
        Firebase.messaging.unsubscribeFromTopic(topic).addOnCompleteListener { task ->
            logUnsubscribeResult(topic, task)
        }
    }

    @JvmStatic
    fun subscribeToTopic(topic: String, lang: String) {
        val topicLang = "${topic}_${lang}"
        Logger.i("subscribeToTopic $topicLang")
        Firebase.messaging.subscribeToTopic(topicLang).addOnCompleteListener { task ->
            logSubscribeLangResult(topicLang, task)
        }
    }

    @JvmStatic
    fun unsubscribeFromTopic(topic: String, lang: String) {
        val topicLang = "${topic}_${lang}"
        Logger.i("unsubscribeFromTopic $topicLang")
        Firebase.messaging.unsubscribeFromTopic(topicLang).addOnCompleteListener { task ->
            logUnsubscribeLangResult(topicLang, task)
        }
    }
}
