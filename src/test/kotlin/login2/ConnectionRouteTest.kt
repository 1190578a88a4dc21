package login2

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorravio.android.request.server.ConnectionRoute
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.domain_switching.ConnectionRouteSwitchingUtils
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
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

/**
 * Job 5, connection route: the user picks a backup route in the login pop's route list; the app switches its
 * domains to that route, and the pop opened again shows the choice.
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
        runBlocking {
            ConnectionRouteSwitchingUtils.setUserConnectionPreference(RuntimeEnvironment.getApplication(), UserConnectionPreference.Main)
        }
        idleUntil { ConnectionRouteSwitchingUtils.currentConnectedRoute == ConnectionRoute.Main }
        server.stop()
    }

    private fun routeText(activity: FragmentActivity) =
        LoginSteps.openLoginPop(activity).findViewById<TextView>(R.id.tv_spinner_user_connection_preference)!!.text.toString()

    @Test
    fun backupRoutePickedInTheLoginPopIsUsedAndShownWhenThePopReopens() {
        LoginSteps.initRoutes()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pop = LoginSteps.openLoginPop(activity)
        pop.findViewById<View>(R.id.layout_spinner_user_connection_preference)!!.performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() !== pop && ShadowDialog.getLatestDialog().isShowing })
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        val backup1 = UserConnectionPreference.availableRoutes.indexOf(UserConnectionPreference.Backup1)
        list.findViewHolderForAdapterPosition(backup1)!!.itemView.performClick()

        val backupName = activity.getString(R.string.connection_route_backup_1)
        assertTrue(idleUntil {
            pop.findViewById<TextView>(R.id.tv_spinner_user_connection_preference)!!.text.toString() == backupName
        })
        assertEquals(ConnectionRoute.Backup1, ConnectionRouteSwitchingUtils.currentConnectedRoute)

        LoginOrLogoutInterface.dismiss()
        assertEquals(backupName, routeText(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()))
    }
}
