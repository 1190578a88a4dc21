package app.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import app.cache.FutureDataCache;
import app.chart.AppInitializer;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.google.android.material.tabs.TabLayout;
import com.talrotia.library.components.FutureClickView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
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

  /** In the record tab's picker, a future with no months in the cache (here MHI) shows an empty month list. */
  @Test
  public void recordPickerTakesAFutureWithoutMonths() throws Exception {
    rows(R.id.future_listview, 4);
    List<String> mhi = FutureDataCache.getDataMap().remove("MHI");
    try {
      tab(2);
      rows(R.id.list, 6);
      page.findViewById(R.id.future_spinner).performClick();
      Dialog picker = ShadowDialog.getLatestDialog();
      ((ListView) picker.findViewById(R.id.future_list)).performItemClick(null, 1, 1);
      assertEquals(0, ((ListView) picker.findViewById(R.id.montgh_list)).getCount());
    } finally {
      FutureDataCache.getDataMap().put("MHI", mhi);
    }
  }

  /** A quote row's chart remark given a longer text takes that text's width at the next frame. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void chartRemarkGrowsWithALongerText() throws Exception {
    rows(R.id.future_listview, 4);
    FutureClickView remark = ((ListView) page.findViewById(R.id.future_listview)).getChildAt(1).findViewById(R.id.chart_remark);
    int before = remark.getWidth();
    remark.setText(remark.text + remark.text);
    rows(R.id.future_listview, 4);
    assertTrue(before + " -> " + remark.getWidth(), remark.getWidth() > before && remark.getWidth() == remark.width);
  }

  /** A quote row's chart remark cleared with setText(null) lets the page draw. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void clearedChartRemarkDraws() throws Exception {
    rows(R.id.future_listview, 4);
    ((FutureClickView) ((ListView) page.findViewById(R.id.future_listview)).getChildAt(1).findViewById(R.id.chart_remark)).setText(null);
    rows(R.id.future_listview, 4);
    page.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
  }

  /**
   * The quote tab's texts (contract, month, prices, highs and lows, the quote time) read on their rows,
   * WCAG contrast 3 or more, on the light theme the app starts with and on the dark one (Settings > Theme > Dark);
   * the tab strip shows the three tabs' titles, and they read too.
   */
  @Test
  public void quoteTabReadsOnTheLightAndTheDarkTheme() throws Exception {
    try {
      for (boolean dark : new boolean[] {false, true}) {
        if (dark) {
          SettingHelper.changeThemeFromSetting(SettingHelper.DARK);
          Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 11);
          page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        }
        rows(R.id.future_listview, 4);
        List<String> unread = new ArrayList<>();
        unread(page.findViewById(R.id.future_listview), unread);
        unread(page.findViewById(R.id.tab_layout), unread);
        assertTrue("dark " + dark + ": " + unread, unread.isEmpty());
        // each tab shows its title (the tab item's text view, which the tab strip fills from the tab's text)
        TabLayout tabs = page.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
          TextView title = (TextView) tabs.getTabAt(i).getCustomView();
          if (title.isShown() && title.getWidth() > 0) titles.add(title.getText().toString());
        }
        assertEquals(List.of(page.getString(R.string.com_talrotia_future_quote_title), page.getString(R.string.com_talrotia_future_watchlist_title),
            page.getString(R.string.com_talrotia_future_record)), titles);
      }
    } finally {
      SettingHelper.changeThemeFromSetting(SettingHelper.WHITE);
    }
  }

  /** The shown texts under v (TextViews, TransTextViews by their paint) with contrast under 3 on the first colour behind them. */
  private static void unread(View v, List<String> out) throws ReflectiveOperationException {
    if (!v.isShown()) return;
    String text = v instanceof TextView ? ((TextView) v).getText().toString() : v instanceof TransTextView ? ((TransTextView) v).getText() : "";
    if (!text.trim().isEmpty()) {
      int colour;
      if (v instanceof TextView) {
        colour = ((TextView) v).getCurrentTextColor();
      } else {
        java.lang.reflect.Field paint = TransTextView.class.getDeclaredField("paint");
        paint.setAccessible(true);
        colour = ((android.graphics.Paint) paint.get(v)).getColor();
      }
      View behind = v;
      while (!(behind.getBackground() instanceof ColorDrawable) || ((ColorDrawable) behind.getBackground()).getAlpha() < 255) {
        behind = (View) behind.getParent();
      }
      int bg = ((ColorDrawable) behind.getBackground()).getColor();
      if (contrast(colour, bg) < 3) out.add(String.format("%s #%08X on #%08X", text, colour, bg));
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) unread(((ViewGroup) v).getChildAt(i), out);
  }

  /** WCAG contrast ratio of two opaque colours: (lighter + 0.05) / (darker + 0.05) of their relative luminance (as QuoteJobsTest). */
  private static double contrast(int a, int b) {
    double la = luminance(a), lb = luminance(b);
    return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
  }

  private static double luminance(int c) {
    double[] weight = {0.2126, 0.7152, 0.0722};
    double l = 0;
    for (int i = 0; i < 3; i++) {
      double s = ((c >> (16 - 8 * i)) & 0xFF) / 255.0;
      l += weight[i] * (s <= 0.03928 ? s / 12.92 : Math.pow((s + 0.055) / 1.055, 2.4));
    }
    return l;
  }
}
