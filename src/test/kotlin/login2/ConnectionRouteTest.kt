package login2

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorravio.android.request.DomainReplaceUtil
import com.dorravio.android.request.server.ConnectionRoute
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.bs_data.BsQuabetecStockDataUtil
import com.dorravio.android.talrotia.domain_switching.ConnectionRouteSwitchingUtils
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import com.talrotia.library.mq.bs.BSWebAPI
import kotlinx.coroutines.runBlocking
import login2.LoginSteps.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Connection route: the user picks a backup route in the login pop's route list; the app switches its
 * domains to that route, whose hosts (the stand-in's urlConfig answer for the route) its requests then go to, and the
 * pop opened again shows the choice.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectionRouteTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(Path.of("stubs/server/data"))
    }

    /** The route is process state the app keeps: the next test starts on the main route, as a fresh start does. */
    @After
    fun restoreRoute() {
        LoginSteps.backOnMainRoute()
        server.stop()
    }

    private fun routeText(activity: FragmentActivity) =
        LoginSteps.openLoginPop(activity).findViewById<TextView>(R.id.tv_spinner_user_connection_preference)!!.text.toString()

    @Test
    fun backupRoutePickedInTheLoginPopTakesTheRequestsToItsHostsAndIsShownWhenThePopReopens() {
        LoginSteps.initRoutes()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pop = LoginSteps.openLoginPop(activity)
        pop.findViewById<View>(R.id.layout_spinner_user_connection_preference)!!.performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() !== pop && ShadowDialog.getLatestDialog().isShowing })
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        val backup2 = UserConnectionPreference.availableRoutes.indexOf(UserConnectionPreference.Backup2)
        val before = server.requests().size
        list.findViewHolderForAdapterPosition(backup2)!!.itemView.performClick()

        val backupName = activity.getString(R.string.connection_route_backup_2)
        assertTrue(idleUntil {
            pop.findViewById<TextView>(R.id.tv_spinner_user_connection_preference)!!.text.toString() == backupName
        })
        assertEquals(ConnectionRoute.Backup2, ConnectionRouteSwitchingUtils.currentConnectedRoute)
        // the switch asks the route for the web host (GetDomain) at the route's own brokerage domain
        assertTrue(idleUntil { server.requests().drop(before).any { it.contains("mobile.portal-backup2.example/app.web/GetMobileServerList") } })
        // a quote page's address goes to the route's quote host
        assertEquals("http://quotese.api-backup.example/content/examplefirm/quoteStk.php",
            DomainReplaceUtil.getReplacedUrl("http://quotese.quoteapi.example/content/examplefirm/quoteStk.php"))

        LoginOrLogoutInterface.dismiss()
        assertEquals(backupName, routeText(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()))
    }

    @Test
    fun onABackupRouteNoRequestReachesTheMainWebHost() {
        LoginSteps.initRoutes()
        val before = server.requests().size
        val ready = AtomicBoolean()
        runBlocking {
            ConnectionRouteSwitchingUtils.setUserConnectionPreference(RuntimeEnvironment.getApplication(), UserConnectionPreference.Backup3) { ready.set(true) }
        }
        assertTrue(idleUntil { ready.get() })
        // the margin list, as its page loads it, goes to the new route's brokerage host from the first change
        BsQuabetecStockDataUtil.initData(RuntimeEnvironment.getApplication())
        assertTrue(idleUntil { server.requests().drop(before).any { it.contains("mobile.portal-backup3.example/bsmart.web/GetQuabetecStockList") } })
        // a web API call as the start makes (Welcome): it goes to the host the route's GetDomain answered
        BSWebAPI.requestWebSetting(RuntimeEnvironment.getApplication(), {}, {})
        assertTrue(idleUntil { server.requests().drop(before).any { it.contains("www.portal-backup3.example/api/settings/all") } })
        assertEquals(listOf<String>(), server.requests().drop(before).filter { it.contains("www.brokerage.example") })
    }
}
