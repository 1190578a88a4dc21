package app.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import app.chart.AppInitializer;
import com.dorravio.android.talrotia.R;
import com.google.android.material.tabs.TabLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.CommonActivity;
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
 * The futures page (CommonActivity type 11, which the market menu's futures entry opens) against the stand-in's index
 * futures (stubs/server/data/futures.csv). Behind the start's package check: the test does the start's steps after it
 * (AppInitializer) and opens the page itself. Without the futures streaming right (a sign-in module) the page has three
 * tabs: quote, watchlist and the 15-minute record; the depth tab comes only with that right and the TCP feed.
 */
// a screen tall enough for every contract row: the list's smooth scroll to its selected row re-posts itself each
// frame until a layout shows that row, so on a short screen an idle that runs every due frame need not end
@Config(qualifiers = "w540dp-h1920dp")
@RunWith(RobolectricTestRunner.class)
public class FuturesScreensTest {
  private StubServer server;
  private CommonActivity page;

  @Before
  public void open() throws Exception {
    server = StubServer.start(Path.of("stubs/server/data"));
    AppInitializer.initSetting(RuntimeEnvironment.getApplication());
    AppInitializer.initDataCaches(RuntimeEnvironment.getApplication());
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 11);
    page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
  }

  @After
  public void stop() {
    server.stop();
  }

  /** The prices the list's rows show, once it shows `count` of them; the page is laid out as a frame would. */
  private List<String> rows(int id, int count) throws InterruptedException {
    List<String> out = new ArrayList<>();
    for (int i = 0; i < 300; i++) {
      Thread.sleep(50);
      // a bounded number of tasks between layouts: the list's smooth scroll to its selected row re-posts itself each
      // frame until a layout shows the row, so an idle that runs every due frame first may not end
      ShadowLooper main = shadowOf(Looper.getMainLooper());
      for (int t = 0; t < 200 && !main.isIdle(); t++) main.runOneTask();
      View d = page.getWindow().getDecorView();
      d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      d.layout(0, 0, 1080, 1920);
      out.clear();
      ListView list = page.findViewById(id);
      for (int k = 0; list != null && k < list.getChildCount(); k++) {
        View cell = list.getChildAt(k).findViewById(R.id.nominal);
        if (cell == null) cell = list.getChildAt(k).findViewById(R.id.last);
        if (cell instanceof TransTextView && ((TransTextView) cell).getText().length() > 0) out.add(((TransTextView) cell).getText().toString());
      }
      if (out.size() >= count) break;
    }
    return out;
  }

  private void tab(int position) {
    ((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(position).select();
  }

  /** Quote tab: HSI's four contract months with their last prices, the front month's mini chart labelled with its index. */
  @Test
  public void quoteTabListsTheContractMonths() throws Exception {
    assertEquals(List.of("17236", "17219", "17183", "17108"), rows(R.id.future_listview, 4));
    ListView list = page.findViewById(R.id.future_listview);
    assertEquals("+128", ((TransTextView) list.getChildAt(0).findViewById(R.id.chg)).getText());
    assertEquals("HSI", ((TransTextView) list.getChildAt(0).findViewById(R.id.index_text)).getText());
    assertTrue(server.requests().stream().anyMatch(r -> r.contains("/servlet/FutServlet -> 200")));
  }

  /** Watchlist tab: the watchlist a first start seeds (HSI1, HSI2, HHI1, HHI2) shows the two HSI months the data has. */
  @Test
  public void watchlistTabShowsTheSeededContracts() throws Exception {
    rows(R.id.future_listview, 4);
    tab(1);
    assertEquals(List.of("17236", "17219"), rows(R.id.future_listview, 2));
  }

  /** Record tab: the front month's day in 15-minute rows, its index's minute bars moved by the contract's premium. */
  @Test
  public void recordTabShowsTheDayInQuarterHours() throws Exception {
    rows(R.id.future_listview, 4);
    tab(2);
    // The day before and today (futureDaily.php), then the quarter hours newest first: 10:15, 10:00, 09:45, 09:30.
    assertEquals(List.of("17108", "17236", "17236", "17234", "17162", "17141"), rows(R.id.list, 6));
  }
}
