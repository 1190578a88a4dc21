package app.market;

import com.dorravio.android.talrotia.StartSteps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.chart.AppInitializer;
import app.market.global.QuoteHomeFragment;
import com.dorravio.android.request.ApiRepositories;
import com.dorravio.android.talrotia.MainActivity;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.ShadowAlphaBitmap;
import com.dorravio.android.talrotia.Welcome;
import com.dorravio.android.talrotia.screen.search.CodeSearchActivity;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

/**
 * Market jobs 7-12 as a user reaches them from the main screen. The start ends at the package-name check
 * (StartTest), so these begin behind it: they do the start's later steps and open MainActivity as Welcome does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAlphaBitmap.class)
public class QuoteJobsTest {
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
    server.stop();
  }

  static void idle(long ms) throws InterruptedException {
    long end = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < end) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
  }

  static List<String> texts(View v, List<String> out) {
    if (v.getVisibility() != View.VISIBLE) return out;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
    return out;
  }

  private org.robolectric.android.controller.ActivityController<MainActivity> controller;

  private MainActivity launch() throws Exception {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    idle(2000);
    return controller.get();
  }

  private QuoteHomeFragment home(MainActivity main) {
    return (QuoteHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
  }

  private static View byText(View v, String text) {
    if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View f = byText(((ViewGroup) v).getChildAt(i), text);
        if (f != null) return f;
      }
    }
    return null;
  }

  /** Clicks the view or the first clickable parent, as a finger on its text does. */
  private static void tap(View v) {
    while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
    v.performClick();
  }

  /**
   * Jobs 9 and 8: on the Quote tab the search key opens the code search; confirming with nothing keyed is refused;
   * the user keys 7 0 0 and confirms; back on the (restarted) main screen the quote page shows the stock the
   * stand-in serves.
   */
  @Test
  public void searchedCodeIsQuoted() throws Exception {
    MainActivity main = launch();
    QuoteHomeFragment home = home(main);
    home.getView().findViewById(R.id.quote).performClick();
    idle(1500);
    home.getView().findViewById(R.id.search).performClick();
    android.content.Intent asked = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
    controller.pause().stop();
    CodeSearchActivity search = Robolectric.buildActivity(CodeSearchActivity.class, asked).setup().get();
    idle(500);
    search.findViewById(R.id.keyboard_search).performClick(); // nothing keyed yet: refused
    idle(200);
    assertFalse(search.isFinishing());
    for (int key : new int[] {R.id.keyboard_7, R.id.keyboard_0, R.id.keyboard_0}) search.findViewById(key).performClick();
    idle(1500);
    search.findViewById(R.id.keyboard_search).performClick();
    idle(200);
    org.robolectric.shadows.ShadowActivity s = org.robolectric.Shadows.shadowOf(search);
    assertEquals("700", s.getResultIntent().getStringExtra("code"));
    assertTrue(search.isFinishing());
    controller.restart();
    home.onActivityResult(123, s.getResultCode(), s.getResultIntent());
    controller.resume();
    idle(3000);
    List<String> t = texts(main.getWindow().getDecorView(), new ArrayList<>());
    assertTrue(t.toString(), t.contains("700") && (t.contains("港湾数码控股") || t.contains("港灣數碼控股") || t.contains("Harbour Digital Holdings")));
  }

  /** Job 12: the Market tab's Dividends entry opens the dividend calendar listing what the stand-in holds. */
  @Test
  public void marketDividendsListTheServedDividends() throws Exception {
    MainActivity main = launch();
    home(main).getView().findViewById(R.id.market).performClick();
    idle(1000);
    tap(byText(main.getWindow().getDecorView(), "Dividends"));
    idle(300);
    android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
    assertEquals(994, next.getIntExtra("activity_type", 0));
    android.app.Activity page = Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity.class, next).setup().get();
    idle(2500);
    List<String> t = texts(page.getWindow().getDecorView(), new ArrayList<>());
    assertTrue(t.toString(), t.contains("Dividend Calendar") && t.contains("Jade Mountain Distillery")
        && t.contains("Cash dividend CNY 1.50 per 10 shares"));
  }
}
