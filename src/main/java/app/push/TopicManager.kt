/*
 * Keeps Firebase topic subscriptions in line with the notice settings. Each topic code is joined
 * with a language as code_lang, so moving to another language means unsubscribing with the old
 * language and subscribing with the new one. The Firebase calls return at once, and the completion
 * callbacks only log the outcome; nothing retries a failed call.
 */
package app.push

import com.talrotia.library.external.utils.SettingLibHelper
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.messaging.messaging
import timber.log.Timber

object TopicManager {
    /**
     * if topic = 002 -> ipo
     * if topic=001 ->mkt
     * if topic= 205 → news
     * if topic= 700 -> UsNews
     * if topic= 701 -> UsNews
     * if topic= 702 -> UsNews
     */
    @JvmStatic
    fun init() {
        // With unSubscribeAll set, the IPO, market and news settings are switched off and the flag
        // is cleared, and no topic is subscribed on this run.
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
    fun subscribeToAllTopics(lang: String) {
        // Each topic is subscribed only if its setting is on, while the old 105 topic is always
        // unsubscribed for this language.
        if (SettingHelper.ipo_notice) subscribeToTopic("002", lang)
        if (SettingHelper.mkt_notice) subscribeToTopic("001", lang)
        unsubscribeFromTopic("105", lang)// migration
        if (SettingHelper.news_notice) subscribeToTopic("205", lang)
        if (SettingHelper.us_news_notice) {
            subscribeToTopic("700", lang)
            subscribeToTopic("701", lang)
            subscribeToTopic("702", lang)
        }
    }

    @JvmStatic
    fun unsubscribeFromAllTopics(lang: String) {
        // Only topics whose setting is currently on are dropped, so call this before switching
        // settings off or those topics stay subscribed.
        if (SettingHelper.ipo_notice) unsubscribeFromTopic("002", lang)
        if (SettingHelper.mkt_notice) unsubscribeFromTopic("001", lang)
        unsubscribeFromTopic("105", lang)// migration
        if (SettingHelper.news_notice) unsubscribeFromTopic("205", lang)
        if (SettingHelper.us_news_notice) {
            unsubscribeFromTopic("700", lang)
            unsubscribeFromTopic("701", lang)
            unsubscribeFromTopic("702", lang)
        }

    }

    @JvmStatic
    fun newsTopicSubscriptionMigration() {
        // Removes 105 for all three language suffixes, then subscribes 205 in the current language
        // if news is on.
        unsubscribeFromTopic("105", "tc")
        unsubscribeFromTopic("105", "sc")
        unsubscribeFromTopic("105", "eng")
        if(SettingHelper.news_notice)
            subscribeToTopic("205", SettingLibHelper.getLang())
    }

    @JvmStatic
    fun subscribeToTopic(topic: String) {
        Timber.i("subscribeToTopic $topic")
        // The outcome arrives later in onSubscribeDone; this call does not wait for it.
        Firebase.messaging.subscribeToTopic(topic)
            .addOnCompleteListener { task -> onSubscribeDone(topic, task) }
    }

    @JvmStatic
    fun unsubscribeFromTopic(topic: String) {
        Timber.i("unsubscribeFromTopic $topic")
        Firebase.messaging.unsubscribeFromTopic(topic)
            .addOnCompleteListener { task -> onUnsubscribeDone(topic, task) }
    }

    @JvmStatic
    fun subscribeToTopic(topic: String, lang: String) {
        // For example, topic 205 with lang tc gives 205_tc.
        val TOPIC = "${topic}_$lang"
        Timber.i("subscribeToTopic $TOPIC")
        Firebase.messaging.subscribeToTopic(TOPIC)
            .addOnCompleteListener { task -> onSubscribeWithLangDone(TOPIC, task) }
    }

    @JvmStatic
    fun unsubscribeFromTopic(topic: String, lang: String) {
        val TOPIC = "${topic}_$lang"
        Timber.i("unsubscribeFromTopic $TOPIC")
        Firebase.messaging.unsubscribeFromTopic(TOPIC)
            .addOnCompleteListener { task -> onUnsubscribeWithLangDone(TOPIC, task) }
    }

    /**
     * Logs the result only; the task's exception is not read.
     */
    private fun onSubscribeDone(topic: String, task: Task<Void>) {
        if (task.isSuccessful)
            Timber.i("[Success] subscribeToTopic $topic")
        else
            Timber.w("[Failed] subscribeToTopic $topic")
    }

    private fun onUnsubscribeDone(topic: String, task: Task<Void>) {
        if (task.isSuccessful)
            Timber.i("[Success] unsubscribeFromTopic $topic")
        else
            Timber.w("[Failed] unsubscribeFromTopic $topic")
    }

    private fun onSubscribeWithLangDone(TOPIC: String, task: Task<Void>) {
        if (task.isSuccessful)
            Timber.i("[Success] subscribeToTopic $TOPIC")
        else
            Timber.w("[Failed] subscribeToTopic $TOPIC")
    }

    private fun onUnsubscribeWithLangDone(TOPIC: String, task: Task<Void>) {
        if (task.isSuccessful)
            Timber.i("[Success] unsubscribeFromTopic $TOPIC")
        else
            Timber.w("[Failed] unsubscribeFromTopic $TOPIC")
    }

}
