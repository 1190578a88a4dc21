/*
 * Robolectric tests that host MoreItemFragment in a bare FragmentActivity, lay its RecyclerView
 * out by hand, tap the first row and read the Intent the activity was asked to start. Each test
 * first sets the static CommonUtils.currentActivity. The second test also switches the static
 * CommonUtils.loginOn and sets it back to false in a finally block, so tests that follow start
 * logged out.
 */
package menu

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorravio.android.talrotia.R
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.mq.basefragments.CommonActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A "More" sub-list (complaints, 1017): its rows, and the page a tapped row opens. */
@RunWith(RobolectricTestRunner::class)
class MoreItemFragmentTest {

    @Test
    fun complaintListOpensLiveChatPage() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        CommonUtils.currentActivity = activity
        val fragment = MoreItemFragment.newInstance(1017)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition(0) would return null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)

        assertEquals(4, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Live Chat", row.findViewById<TextView>(R.id.tv_title).text.toString())

        row.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CommonActivity::class.java.name, started.component!!.className)
        // In both tests the expected type is the list id with a 1 appended: 1017 gives 10171, and
        // 10024 gives 100241.
        assertEquals(10171, started.getIntExtra("activity_type", 0))
        // The title reaches the page through the static StockViewHelper.commonActTitle, not
        // through the Intent.
        assertEquals("Live Chat", StockViewHelper.commonActTitle)
    }

    @Test
    fun feeRowBuiltLoggedOutOpensItsPageAfterALogin() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        CommonUtils.currentActivity = activity
        CommonUtils.loginOn = false
        val fragment = MoreItemFragment.newInstance(10024)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Fees and Charges", row.findViewById<TextView>(R.id.tv_title).text.toString())

        // the user logs in while the list built logged out stays on screen
        CommonUtils.loginOn = true
        // loginOn is true only while the click runs, so the row was built logged out but tapped
        // logged in; the expected 100241 requires the click path to read the login state at tap
        // time.
        try {
            row.performClick()
        } finally {
            CommonUtils.loginOn = false
        }

        assertEquals(100241, shadowOf(activity).nextStartedActivity.getIntExtra("activity_type", 0))
    }
}
