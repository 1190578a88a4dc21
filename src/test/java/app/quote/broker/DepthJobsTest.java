package app.quote.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.ShadowAlphaBitmap;
import com.dorravio.android.talrotia.StartSteps;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.google.android.material.tabs.TabLayout;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.mq.basefragments.CommonActivity;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import login2.LoginOrLogoutInterface;
import login2.LoginSteps;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

/**
 * Depth and broker queue against the stand-in: the user's quote rights come with the login (VerifyUser's
 * productid, from user.modules of stubs/server/data/user.properties) and the books over the TCP feed. The start
 * ends at the package-name check (StartTest), so these begin behind it: the start's later steps, the login from
 * the login pop, then the page opened as its menu entry opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAlphaBitmap.class)
public class DepthJobsTest {
  private StubServer server;

  @Before
  public void start() throws Exception {
    server = StubServer.start(Path.of("stubs/server/data"));
    StartSteps.behindPackageCheck();
  }

  @After
  public void stop() {
    try {
      // the user logs out (the Login/Logout item's question, then its right button): the rights go back to the defaults
      if (!LoginUtil.getSessionID().isEmpty()) {
        FragmentActivity front = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        app.core.AppFacade.setCurActivity(front);
        LoginOrLogoutInterface.show(front);
        LoginSteps.INSTANCE.idleUntil(20, () -> LoginOrLogoutInterface.Logout.isLogoutDialogShowing());
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
          if (d.isShowing() && d.findViewById(R.id.btn_right) != null) d.findViewById(R.id.btn_right).performClick();
        }
        LoginSteps.INSTANCE.idleUntil(20, () -> server.requests().stream().anyMatch(r -> r.contains("/UserLogout")));
        LoginSteps.INSTANCE.letEnterpriseLockExpire();
      }
    } finally {
      System.clearProperty("stub.user.modules");
      server.stop();
    }
  }

  private static void logIn() {
    LoginSteps.INSTANCE.logIn(Robolectric.buildActivity(FragmentActivity.class).setup().get(), LoginSteps.USER, LoginSteps.PASSWORD);
  }

  /** Lays the page out as a frame would, so lists bind their rows. */
  private static void layout(Activity page) {
    View d = page.getWindow().getDecorView();
    d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    d.layout(0, 0, 1080, 1920);
  }

  /** The non-empty texts of the views with this id under v. */
  private static List<String> texts(View v, int id, List<String> out) {
    if (v.getId() == id && v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), id, out);
    }
    return out;
  }

  /**
   * Futures depth: the user's futures streaming and depth rights give the futures page (CommonActivity type 11) its
   * depth tab, whose front month shows ten bid and ask levels of the contract pushed over the feed.
   */
  @Test
  public void futuresDepthTabShowsTenLevels() throws Exception {
    logIn();
    assertTrue(ConfigurationUtils.isFutureSsRight() && ConfigurationUtils.isFutureDepthRight());
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 11);
    CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    TabLayout tabs = page.findViewById(R.id.tab_layout);
    assertEquals(4, tabs.getTabCount());
    tabs.getTabAt(2).select();
    List<String> bids = new ArrayList<>();
    List<String> asks = new ArrayList<>();
    LoginSteps.INSTANCE.idleUntil(20, () -> {
      layout(page);
      View list = page.findViewById(R.id.future_listview);
      bids.clear();
      asks.clear();
      if (list != null && ((ViewGroup) list).getChildCount() > 0) {
        // the front month's row: its day page's ten levels
        app.futures.FutureDepthAdapter.DepthHolder day = ((app.futures.FutureDepthAdapter.WatchlistHolder) ((ViewGroup) list).getChildAt(0).getTag()).depthHolder1;
        for (int i = 0; i < 10; i++) {
          if (day.bidPriceViews[i].getText().length() > 0) bids.add(day.bidPriceViews[i].getText().toString());
          if (day.askPriceViews[i].getText().length() > 0) asks.add(day.askPriceViews[i].getText().toString());
        }
      }
      return bids.size() >= 10 && asks.size() >= 10;
    });
    assertTrue(server.feedCommands().stream().anyMatch(c -> c.matches("-1,\\d+,\\d+,2,.*HSI\\.2612.*,.*120.*")));
    // HSI.2612 of futures.csv: bid 17235 and ask 17237, one point a level
    assertEquals(bids.toString(), "17235", bids.get(0));
    assertEquals("17226", bids.get(9));
    assertEquals("17237", asks.get(0));
    assertEquals("17246", asks.get(9));
  }
}
