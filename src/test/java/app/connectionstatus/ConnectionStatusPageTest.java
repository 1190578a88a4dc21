package app.connectionstatus;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The connection status page as Settings opens it (ConnectionStatusFragment.newInstance(false)): under Settings' own
 * title, without a title bar of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStatusPageTest {

    /** Recreated by the system (a rotation), the page still shows no title bar of its own. */
    @Test
    public void thePageOpenedWithoutItsTitleBarKeepsItHiddenWhenRecreated() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ConnectionStatusFragment.newInstance(false)).commitNow();
        host.recreate();
        View page = host.get().getSupportFragmentManager().findFragmentById(android.R.id.content).requireView();
        assertEquals(View.GONE, page.findViewById(R.id.layout_title).getVisibility());
        host.pause().stop().destroy();
    }
}
