package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import app.market.global.QuoteHomeFragment;
import app.tormetor.CashInOutTest;
import com.dorravio.android.talrotia.MainActivity;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.ShadowAlphaBitmap;
import com.dorravio.android.talrotia.StartSteps;
import com.dorravio.android.talrotia.fa.DeviceBindingTest;
import com.talrotia.library.mq.basefragments.CommonActivity;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import login2.LoginSteps;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

/**
 * The watchlist editor, price alerts and news lists, with the stand-in server serving them. The start ends at the
 * package-name check (StartTest), so these begin behind it: they do the start's later steps and open MainActivity as
 * Welcome does, or CommonActivity with the "activity_type" the app's buttons and menus pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAlphaBitmap.class, DeviceBindingTest.ShadowRetrofitPlatform.class}, instrumentedPackages = "retrofit2")
public class WatchAlertNewsTest {
  private StubServer server;

  @Before
  public void start() throws Exception {
    server = StubServer.start(Path.of("stubs/server/data"));
    StartSteps.behindPackageCheck();
    // a fresh start's menu: the market home (the menu last chosen is a static of the running app)
    com.talrotia.library.android.ModuleManager.curMenuId = com.talrotia.library.android.ModuleManager.MERGER_QUOTE;
  }

  @After
  public void stop() {
    CashInOutTest.Companion.logOut();
    com.talrotia.library.android.ModuleManager.curMenuId = com.talrotia.library.android.ModuleManager.MERGER_QUOTE;
    server.stop();
  }

  private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      ShadowLooper.idleMainLooper();
      if (done.getAsBoolean()) return true;
      Thread.sleep(50);
    }
    return false;
  }

  private static List<String> shown(View v) {
    return MarketQuotesTest.texts(v, new ArrayList<>());
  }

  /** The window (a pop over the activity) holding a view with this id. */
  private static View window(int id) {
    View found = null;
    for (View w : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
      if (w.isShown() && w.findViewById(id) != null) found = w;
    }
    return found;
  }

  private static CommonActivity next(Activity from, int activityType) {
    Intent next = Shadows.shadowOf(from).getNextStartedActivity();
    assertEquals(activityType, next.getIntExtra("activity_type", 0));
    return Robolectric.buildActivity(CommonActivity.class, next).setup().get();
  }

  /**
   * Job 7: on the home's watchlist page the Edit key opens the watchlist editor; the user taps "add stock", keys an
   * unknown code (9: refused, nothing added), clears it, keys 5 and confirms: the row shows the stock and the list
   * is kept in the app's settings. Security types (list 8) come from the stand-in at the start.
   */
  @Test
  public void watchlistAddShowsTheRow() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof QuoteHomeFragment));
    QuoteHomeFragment home = (QuoteHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    home.getView().findViewById(R.id.watchList).performClick();
    QuoteJobsTest.idle(500);
    home.editView.performClick();
    CommonActivity editor = next(main, 27);
    QuoteJobsTest.idle(500);
    editor.findViewById(R.id.bottom_ll).performClick();
    View pop = window(R.id.code_edittext);
    pop.findViewById(R.id.keyboard_9).performClick();
    pop.findViewById(R.id.keyboard_search).performClick();
    QuoteJobsTest.idle(300);
    String refused = editor.getString(R.string.com_talrotia_hk_code_error);
    assertTrue(shown(pop).toString(), shown(pop).contains(refused));
    assertFalse(shown(editor.getWindow().getDecorView()).contains("00009"));
    pop.findViewById(R.id.keyboard_back).performClick();
    pop.findViewById(R.id.keyboard_5).performClick();
    pop.findViewById(R.id.keyboard_search).performClick();
    assertTrue(idleUntil(() -> shown(editor.getWindow().getDecorView()).contains("00005")));
    String kept = RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", 0).getString("hkWatchlist", "");
    assertEquals("5", kept);
  }

  /**
   * Job 11: the logged-in user opens Price Alert (CommonActivity 9992, as the More menu does; no alerts yet), the
   * Monitoring tab's Edit, then Add: keys 5, Next, and Add with no value (refused: a value is asked for), then a bid
   * of 60 and Add. The stand-in stores it and the list it answers shows the alert.
   */
  @Test
  public void priceAlertIsSetAndListed() throws Exception {
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    LoginSteps.INSTANCE.logIn(host, LoginSteps.USER, LoginSteps.PASSWORD);
    Intent open = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 9992);
    CommonActivity page = Robolectric.buildActivity(CommonActivity.class, open).setup().get();
    assertTrue(idleUntil(() -> server.requests().stream().anyMatch(r -> r.contains("SearchMessageServlet"))));
    QuoteJobsTest.idle(500);
    androidx.viewpager.widget.ViewPager tabs = page.findViewById(R.id.viewpage);
    tabs.setCurrentItem(1);
    QuoteJobsTest.idle(300);
    page.findViewById(R.id.edit).performClick();
    page.findViewById(R.id.add_alert).performClick();
    View pop = window(R.id.keyboard_search);
    pop.findViewById(R.id.keyboard_5).performClick();
    pop.findViewById(R.id.keyboard_search).performClick();
    pop.findViewById(R.id.add).performClick();
    assertTrue(shown(pop).contains(page.getString(R.string.com_talrotia_price_valid_value)));
    pop.findViewById(R.id.keyboard_6).performClick();
    pop.findViewById(R.id.keyboard_0).performClick();
    pop.findViewById(R.id.add).performClick();
    View list = page.findViewById(R.id.edit_content);
    assertTrue(shown(list).toString(), idleUntil(() -> shown(list).contains("00005") && shown(list).contains("60.000")));
  }

  /**
   * Job 10: the bar's News item opens the news screen on its category list (latest), which lists the stand-in's
   * headlines; tapping one opens the detail page (CommonActivity 0), whose page loads that item's served content.
   */
  @Test
  public void newsItemOpensItsContent() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    QuoteJobsTest.idle(1000);
    main.findViewById(R.id.navigation_item_news).performClick();
    String headline = "Harbour Digital raises full-year guidance";
    // a row reads the item's topic, then its headline
    boolean listed = idleUntilNewsParsed(() -> main.findViewById(R.id.news_talrotia_list) != null
        && shown(main.findViewById(R.id.news_talrotia_list)).stream().anyMatch(t -> t.endsWith(headline)));
    assertTrue(shown(main.getWindow().getDecorView()) + " " + server.requests(), listed);
    android.widget.ListView list = main.findViewById(R.id.news_talrotia_list);
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (shown(row).stream().anyMatch(t -> t.endsWith(headline))) {
        int position = list.getFirstVisiblePosition() + i;
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
      }
    }
    CommonActivity detail = next(main, 0);
    assertTrue(server.requests().toString(), idleUntil(() -> shows(detail.getWindow().getDecorView(), "cloud revenue grew 24 percent")));
  }

  /** Whether a web page under v was loaded with this text. */
  private static boolean shows(View v, String text) {
    if (v instanceof android.webkit.WebView) {
      org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL loaded = Shadows.shadowOf((android.webkit.WebView) v).getLastLoadDataWithBaseURL();
      return loaded != null && loaded.data.contains(text);
    }
    if (v instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
        if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
      }
    }
    return false;
  }

  /**
   * Runs the main looper task by task until done. The news list parses each answer on a thread of its own, sets
   * the rows into its adapter there and then tells the main thread (the app's design, as in its other news lists);
   * while that thread runs, no main-thread task runs, so no layout sees the rows before the list is told of them.
   */
  static boolean idleUntilNewsParsed(BooleanSupplier done) throws InterruptedException {
    ShadowLooper looper = Shadows.shadowOf(android.os.Looper.getMainLooper());
    for (int i = 0; i < 400; i++) {
      while (!looper.isIdle()) {
        looper.runOneTask();
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith("app.news4."))) {
          Thread.sleep(5);
        }
      }
      if (done.getAsBoolean()) return true;
      Thread.sleep(25);
    }
    return false;
  }
}
