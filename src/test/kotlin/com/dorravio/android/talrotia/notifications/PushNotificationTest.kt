package com.dorravio.android.talrotia.notifications

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.dorravio.android.talrotia.BlankActivity
import com.dorravio.android.talrotia.BsApplication
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.ShadowAlphaBitmap
import com.dorravio.android.talrotia.StartSteps
import com.dorravio.android.talrotia.Welcome
import com.dorravio.android.talrotia.fa.DeviceBindingTest
import com.dorravio.android.talrotia.fa.FAActivity
import com.google.firebase.messaging.RemoteMessage
import com.qualevik.fido.client.sdk.init.FidoStartSteps
import com.talrotia.library.android.ModuleManager
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.mq.basefragments.CommonActivity
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import login2.LoginSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URI
import java.nio.file.Path
import java.time.Duration

/**
 * Push: a price alert fires at the stand-in server, Firebase (a stand-in: the test hands the message to the
 * app's own messaging service) delivers the push, the app posts a notification; a tap goes through
 * NotificationTrampolineActivity to the launcher; the notification centre (account messages, CommonActivity type
 * 9993 as More > account messages opens it; begun behind the start's package check) lists the fired alert.
 */
@RunWith(RobolectricTestRunner::class)
// Retrofit answers on the main thread, as on a device (DeviceBindingTest.ShadowRetrofitPlatform)
@Config(shadows = [ShadowAlphaBitmap::class, DeviceBindingTest.ShadowRetrofitPlatform::class], instrumentedPackages = ["retrofit2"])
class PushNotificationTest {

    private fun idleUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return done()
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        // an article's page shows its content in a WebView
        is WebView -> listOfNotNull(shadowOf(v).lastLoadDataWithBaseURL?.data)
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun pushedAlertIsPostedOpensTheAppAndIsListedInTheNotificationCentre() {
        val server = StubServer.start(Path.of("stubs/server/data"))
        // the app is closed when the push comes: no screen of an earlier test stands as its current one
        val current = CommonUtils.currentActivity
        CommonUtils.currentActivity = null
        try {
            // the server side: an alert on 00700 at a last price already reached fires at once
            val c = URI("http://api.broker.example/MessageManager/MobilePriceAlertServlet").toURL().openConnection() as HttpURLConnection
            c.requestMethod = "POST"
            c.doOutput = true
            c.outputStream.use { it.write("pid=P1&uid=DEMO01&code=00700&alerttype=34&value=1".toByteArray()) }
            assertTrue(c.inputStream.bufferedReader().readText().contains("\"resultCode\":\"0\""))

            val app = RuntimeEnvironment.getApplication()
            val service = Robolectric.buildService(BSFirebaseMessagingService::class.java).create().get()
            service.onMessageReceived(
                RemoteMessage.Builder("app@fcm.example")
                    .addData("title", "Price alert")
                    .addData("body", "00700 reached the alert price")
                    .build()
            )
            val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            assertEquals(1, posted.size)
            assertEquals("Price alert", posted[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            assertEquals("00700 reached the alert price", posted[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString())

            // the tap: the trampoline takes the push (type BS) and keeps it for the start to open, then closes
            val tap = shadowOf(posted[0].contentIntent).savedIntent
            val trampoline = Robolectric.buildActivity(NotificationTrampolineActivity::class.java, tap).setup().get()
            assertEquals("BS", CommonUtils.pushTypeId)
            assertEquals("00700 reached the alert price", Welcome.pendingIntent!!.getStringExtra("message"))
            assertTrue(trampoline.isFinishing)

            val centre = Robolectric.buildActivity(
                CommonActivity::class.java, Intent(app, CommonActivity::class.java).putExtra("activity_type", 9993)
            ).setup().get()
            assertTrue(idleUntil { texts(centre.window.decorView).any { it.startsWith("00700 reached") } })
            assertTrue(server.requests().any { it.contains("/pushhistory/account") })
        } finally {
            CommonUtils.currentActivity = current
            server.stop()
        }
    }

    /**
     * A news push tapped while no screen of the app is open: the trampoline starts the launcher with the push's
     * extras; the start ends at the package check, and from behind it (StartSteps, then MainActivity as the start
     * opens it) the app goes on to the pushed article, whose page loads its served content.
     */
    @Test
    fun newsPushTappedWithTheAppClosedStartsTheLauncherWhichGoesOnToTheArticle() {
        val server = StubServer.start(Path.of("stubs/server/data"))
        val current = CommonUtils.currentActivity
        CommonUtils.currentActivity = null
        val app = RuntimeEnvironment.getApplication()
        // the user has allowed notifications, so the start does not wait on the permission dialog
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        try {
            Robolectric.buildService(BSFirebaseMessagingService::class.java).create().get().onMessageReceived(
                RemoteMessage.Builder("app@fcm.example").addData("typeId", "105").addData("refId", "N1001")
                    .addData("lang", "en").addData("body", "Harbour Digital raises full-year guidance").build()
            )
            val tap = shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single().contentIntent).savedIntent
            val trampoline = Robolectric.buildActivity(NotificationTrampolineActivity::class.java, tap).setup().get()
            val launch = shadowOf(trampoline).nextStartedActivity
            assertEquals(Welcome::class.java.name, launch.component!!.className)
            assertEquals("N1001", launch.getStringExtra("refId"))

            val welcome = Robolectric.buildActivity(Welcome::class.java, launch).setup().get()
            assertTrue(idleUntil { shadowOf(welcome).nextStartedActivity?.component?.className == BlankActivity::class.java.name })
            StartSteps.behindPackageCheckOnMarketHome()
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val next = shadowOf(main).nextStartedActivity
            assertEquals(0, next.getIntExtra("activity_type", -1))
            val article = Robolectric.buildActivity(CommonActivity::class.java, next).setup().get()
            assertTrue(server.requests().toString(), idleUntil { texts(article.window.decorView).any { it.contains("cloud revenue grew 24 percent") } })
        } finally {
            CommonUtils.currentActivity = current
            ModuleManager.curMenuId = ModuleManager.MERGER_QUOTE
            LoginSteps.backOnMainRoute()
            server.stop()
        }
    }

    /**
     * A push while the app is in front: MainActivity, opened behind the package check as the start opens it, starts
     * the FIDO SDK, whose end (behind the licence check) registers the app's receiver; a message without a typeId
     * becomes the in-app broadcast, which the receiver shows as a pop-up; a push for the bound user (a notification
     * with its srvUserId) asks to approve that user's web login.
     */
    @Test
    fun pushInFrontIsShownInTheAppAndOneForTheBoundUserAsksToApproveItsLogin() {
        val server = StubServer.start(Path.of("stubs/server/data"))
        val current = CommonUtils.currentActivity
        val app = RuntimeEnvironment.getApplication() as BsApplication
        var main: ActivityController<MainActivity>? = null
        var binding: FAActivity? = null
        try {
            StartSteps.behindPackageCheckOnMarketHome()
            // the start's providers (on a device before the application): ProcessLifecycleOwner follows the screens
            Robolectric.setupContentProvider(InitializationProvider::class.java)
            main = Robolectric.buildActivity(MainActivity::class.java).setup()
            FidoStartSteps.afterLicenceCheck { app.getReceiver() != null }
            val service = Robolectric.buildService(BSFirebaseMessagingService::class.java).create().get()
            service.onMessageReceived(
                RemoteMessage.Builder("app@fcm.example").addData("title", "Account").addData("body", "Your deposit has arrived").build()
            )
            assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null })
            assertEquals("Your deposit has arrived", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
            assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())

            binding = DeviceBindingTest.bindThisDevice("demo01", "demo1234")
            val bound = SharedPreferencesHelper.getServiceUserData(binding)[0]
            service.onMessageReceived(
                RemoteMessage.Builder("app@fcm.example").addData("gcm.n.e", "1").addData("gcm.n.title", "Login")
                    .addData("gcm.n.body", "Web login").addData("srvUserId", bound.userId).build()
            )
            assertTrue(idleUntil { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString() == "Approve the web login for DEMO01?" })
        } finally {
            // the app leaves the front again (ProcessLifecycleOwner stops after its delay)
            main?.pause()?.stop()
            binding?.let { InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(it); callActivityOnStop(it) } }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            app.unregisterReceiver()
            FidoStartSteps.undo()
            SharedPreferencesHelper.removeAllServiceUserData(app)
            CommonUtils.currentActivity = current
            ModuleManager.curMenuId = ModuleManager.MERGER_QUOTE
            LoginSteps.backOnMainRoute()
            server.stop()
        }
    }

    /**
     * More alerts fired than one page of the notification centre holds (20): the user scrolls to the list's end,
     * the next page loads, and the list keeps the first page's rows with the new one after them.
     */
    @Test
    fun notificationCentreLoadsTheNextPageBelowTheFirst() {
        val server = StubServer.start(Path.of("stubs/server/data"))
        try {
            // 21 alerts on 00700 at prices already reached: each fires at once
            for (value in 1..21) {
                val c = URI("http://api.broker.example/MessageManager/MobilePriceAlertServlet").toURL().openConnection() as HttpURLConnection
                c.requestMethod = "POST"
                c.doOutput = true
                c.outputStream.use { it.write("pid=P1&uid=DEMO01&code=00700&alerttype=34&value=$value".toByteArray()) }
                assertTrue(c.inputStream.bufferedReader().readText().contains("\"resultCode\":\"0\""))
            }
            val app = RuntimeEnvironment.getApplication()
            val centre = Robolectric.buildActivity(
                CommonActivity::class.java, Intent(app, CommonActivity::class.java).putExtra("activity_type", 9993)
            ).setup().get()
            val list = centre.findViewById<android.widget.ListView>(R.id.notification_news)
            fun rows() = (0 until list.count).mapNotNull { (list.getItemAtPosition(it) as? app.news7.NewsItem)?.content }
            assertTrue(idleUntil { rows().size == 20 })
            // the user scrolls to the end of the list, where the footer row shows
            list.setSelection(list.count - 1)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(list).onScrollListener.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            // the next page is asked for and listed
            assertTrue(idleUntil { server.requests().count { it.contains("/pushhistory/account") } == 2 && rows().size != 20 })
            assertEquals((1..21).map { "(alert $it)" }, rows().map { it.substring(it.lastIndexOf("(")) })
        } finally {
            server.stop()
        }
    }
}
