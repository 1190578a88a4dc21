package app.market;

import static app.market.MarketQuotesTest.HK_2800;
import static app.market.MarketQuotesTest.HK_5;
import static app.market.MarketQuotesTest.HK_700;
import static app.market.MarketQuotesTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import app.market.base.MarketTabFragment;
import app.market.global.AShareFragment;
import app.market.global.QuoteHomeFragment;
import app.model2.GroupRangeInfo;
import app.warrant.distribution.WarrantDistributionFragment;
import com.dorravio.android.talrotia.MainActivity;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.ShadowAlphaBitmap;
import com.dorravio.android.talrotia.StartSteps;
import com.dorravio.android.talrotia.screen.search.CodeSearchActivity;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.CommonActivity;
import com.talrotia.library.mq.basefragments.LandActivity;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
 * Market jobs on the stand-in's data: hot sectors, interval gainers, search suggestions and the warrants of an
 * underlying. The start ends at the package-name check (StartTest), so these begin behind it: they run the start's
 * later steps and open MainActivity as Welcome does, or the screen the app's buttons open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAlphaBitmap.class)
public class SectorJobsTest {
  static final List<String> CALL_13700 = Arrays.asList("Harbour Digital Call Jun27", "港灣數碼六月購", "港湾数码六月购");
  static final List<String> PUT_14700 = Arrays.asList("Harbour Digital Put Mar27", "港灣數碼三月沽", "港湾数码三月沽");
  static final List<String> BULL_67001 = Arrays.asList("Harbour Digital Bull Sep27", "港灣數碼九月牛", "港湾数码九月牛");
  static final List<String> BEAR_68001 = Arrays.asList("Harbour Digital Bear Aug27", "港灣數碼八月熊", "港湾数码八月熊");

  private StubServer server;

  @Before
  public void start() throws Exception {
    server = StubServer.start(Path.of("stubs/server/data"));
    StartSteps.behindPackageCheckOnMarketHome();
  }

  @After
  public void stop() {
    server.stop();
  }

  private static List<String> shown(View v) {
    return v == null ? List.of() : MarketQuotesTest.texts(v, new ArrayList<>());
  }

  private static boolean showsAny(View v, List<String> names) {
    return shown(v).stream().anyMatch(names::contains);
  }

  /** Whether the texts under v name first above then. */
  private static boolean listsBefore(View v, List<String> first, List<String> then) {
    List<String> t = shown(v);
    int i = -1, j = -1;
    for (int k = t.size() - 1; k >= 0; k--) {
      if (first.contains(t.get(k))) i = k;
      if (then.contains(t.get(k))) j = k;
    }
    return i >= 0 && j > i;
  }

  private static View byText(View v, String text) {
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
    if (v instanceof com.talrotia.library.components.TransTextView && text.equals(((com.talrotia.library.components.TransTextView) v).getText())
        && v.isShown()) return v;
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

  /** The market tab of the market home, on its HK page. */
  static MainActivity marketTab() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof QuoteHomeFragment));
    ((QuoteHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).getView()
        .findViewById(R.id.market).performClick();
    return main;
  }

  /** The screen the last tap started (CommonActivity with its activity_type). */
  private static Activity next(Activity from, int activityType) {
    Intent next = Shadows.shadowOf(from).getNextStartedActivity();
    assertEquals(activityType, next.getIntExtra("activity_type", 0));
    return Robolectric.buildActivity(CommonActivity.class, next).setup().get();
  }

  /**
   * Hot sectors (list 81: the stand-in's HK stocks by industry): the HK market page shows each sector with its
   * most traded stock; tapping a sector opens the sector lists (CommonActivity 17) with that sector's stocks.
   */
  @Test
  public void hotSectorsShowAndOpenTheirStocks() throws Exception {
    MainActivity main = marketTab();
    assertTrue(shown(main.findViewById(R.id.hotsector_vp)).toString(),
        idleUntil(() -> shown(main.findViewById(R.id.hotsector_vp)).contains("TECH") && showsAny(main.findViewById(R.id.hotsector_vp), HK_700)));
    tap(byText(main.findViewById(R.id.hotsector_vp), "TECH"));
    Activity sectors = next(main, 17);
    View root = sectors.getWindow().getDecorView();
    assertTrue(shown(root).toString(), idleUntil(() -> showsAny(root, HK_700) && showsAny(root, HK_5) && shown(root).contains("FIN")));
    // below the list, the quotes' remark; the header's titles
    assertTrue(MarketQuotesTest.onScreen(sectors, sectors.findViewById(R.id.remark_view)));
    assertEquals(List.of("Name", "Code", "Last", "Chg", "Chg%", "High/Low"), MarketQuotesTest.titles(sectors.findViewById(R.id.field_ll)));
  }

  /**
   * Hot sector lists (CommonActivity 17, HotSectorPullFragment): a pull to refresh while the network is down ends its
   * spinner when the quote request fails.
   */
  @Test
  public void hotSectorPullEndsWhenTheQuoteRequestFails() throws Exception {
    MainActivity main = marketTab();
    assertTrue(idleUntil(() -> shown(main.findViewById(R.id.hotsector_vp)).contains("TECH")));
    tap(byText(main.findViewById(R.id.hotsector_vp), "TECH"));
    Activity sectors = next(main, 17);
    View root = sectors.getWindow().getDecorView();
    assertTrue(shown(root).toString(), idleUntil(() -> showsAny(root, HK_700)));
    androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = sectors.findViewById(R.id.refresh_layout);
    java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    server.stop();
    try {
      // what a finished pull does: the spinner shows and the listener runs
      swipe.setRefreshing(true);
      ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
      assertTrue(idleUntil(() -> !swipe.isRefreshing()));
    } finally {
      server = StubServer.start(Path.of("stubs/server/data"));
    }
  }

  /**
   * The SH/SZ tab's Shanghai industry row (CONS, led by 600100) opens that industry's page (CommonActivity 35), which
   * lists the industry's SH shares (commonSort.php reqID 15), not the HK stocks. Laid out at 1080x1920, the
   * row's name and code lie under their header captions, which read on the page, the remark does not run into its
   * date, and the industry chooser lists the SH industries (list 78).
   */
  @Test
  public void aShareIndustryPageListsItsOwnShares() throws Exception {
    List<String> sh600100 = Arrays.asList("Jade Mountain Distillery", "玉山酒業", "玉山酒业");
    MainActivity main = marketTab();
    assertTrue(idleUntil(() -> MarketQuotesTest.find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class) != null));
    MarketTabFragment tabs = MarketQuotesTest.find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class);
    ((View) MarketQuotesTest.byText(tabs.tabStrip, "SH/SZ").getParent()).performClick();
    try {
      assertTrue(idleUntil(() -> MarketQuotesTest.find(main.getSupportFragmentManager().getFragments(), AShareFragment.class) != null));
      View sh = MarketQuotesTest.find(main.getSupportFragmentManager().getFragments(), AShareFragment.class).getView().findViewById(R.id.sh_industry_ll);
      assertTrue(shown(sh).toString(), idleUntil(() -> showsAny(sh, sh600100)));
      tap(sh.findViewById(R.id.up_ll));
      Activity page = next(main, 35);
      View list = page.findViewById(R.id.list);
      assertTrue(shown(list).toString(), idleUntil(() -> showsAny(list, sh600100)));
      assertFalse(shown(list).toString(), showsAny(list, HK_700) || showsAny(list, HK_5));
      View header = page.findViewById(R.id.field_ll), row = ((ViewGroup) list).getChildAt(0);
      MarketQuotesTest.laidOutAt(page, list);
      int[] cell = new int[2], caption = new int[2];
      for (int id : new int[] {R.id.name, R.id.code}) {
        row.findViewById(id).getLocationInWindow(cell);
        header.findViewById(id).getLocationInWindow(caption);
        int middle = cell[0] + row.findViewById(id).getWidth() / 2;
        assertTrue(page.getResources().getResourceEntryName(id) + " at " + middle + ", its caption from " + caption[0],
            middle >= caption[0] && middle < caption[0] + header.findViewById(id).getWidth());
      }
      QuoteJobsTest.assertReads(header, false);
      View root = page.getWindow().getDecorView();
      assertTrue(shown(root).toString(), idleUntil(() -> shown(root).stream().anyMatch(t -> t.matches(".*\\d{4}-\\d\\d-\\d\\d.*"))));
      assertTrue(shown(root).toString(), shown(root).stream().anyMatch(t -> t.matches(".*\\D \\d{4}-\\d\\d-\\d\\d.*")));
      com.talrotia.library.components.CustomSpinner chooser = page.findViewById(R.id.spinner);
      tap(chooser);
      assertTrue(chooser.popupWindow.isShowing() && chooser.listView.getAdapter().getCount() > 0);
      assertEquals(List.of("CONS"), shown(chooser.listView.getAdapter().getView(0, null, chooser.listView)));
    } finally {
      ((View) MarketQuotesTest.byText(tabs.tabStrip, "HK").getParent()).performClick(); // the tab chosen is kept for the next visit
      ShadowLooper.idleMainLooper();
      StockViewHelper.selectedCode = "";
      StockViewHelper.sortOrder = "";
    }
  }

  /**
   * The SH/SZ tab's Shanghai breadth bars draw at the widths the code gives them, in the ratio of
   * their counts. Two more SH shares listed (stocks.csv), one up and one down: SH counts 2 up, 1 down, and laid out at
   * 1080x1920 the up bar is twice the down bar (950 and 475 px; side by side in equal shares they drew 880 and 381).
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xxhdpi")
  public void aShareBreadthBarsFollowTheirCounts() throws Exception {
    Path stocks = Path.of("stubs/server/data/stocks.csv");
    String served = java.nio.file.Files.readString(stocks);
    server.stop();
    java.nio.file.Files.writeString(stocks, served
        + "SH.600200,SH,1,Pudong Textiles,浦東紡織,浦东纺织,CNY,100,20.00,20.10,20.60,19.90,20.50,100000,2050000,20.49,20.50,,,10.2,1.1,CONS\n"
        + "SH.600300,SH,1,Huangpu Steel,黃浦鋼鐵,黄浦钢铁,CNY,100,30.00,29.90,30.10,29.30,29.40,80000,2352000,29.39,29.40,,,8.4,2.0,CONS\n");
    MarketTabFragment tabs = null;
    try {
      server = StubServer.start(Path.of("stubs/server/data"));
      MainActivity main = marketTab();
      assertTrue(idleUntil(() -> MarketQuotesTest.find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class) != null));
      tabs = MarketQuotesTest.find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class);
      ((View) MarketQuotesTest.byText(tabs.tabStrip, "SH/SZ").getParent()).performClick();
      assertTrue(idleUntil(() -> MarketQuotesTest.find(main.getSupportFragmentManager().getFragments(), AShareFragment.class) != null));
      View sh = MarketQuotesTest.find(main.getSupportFragmentManager().getFragments(), AShareFragment.class).getView().findViewById(R.id.sh_industry_ll);
      View up = sh.findViewById(R.id.up_bar), down = sh.findViewById(R.id.down_bar);
      assertTrue(shown(sh).toString(), idleUntil(() -> "2".contentEquals(((TextView) sh.findViewById(R.id.up_value)).getText())
          && "1".contentEquals(((TextView) sh.findViewById(R.id.down_value)).getText()) && up.getLayoutParams().width > 1));
      MarketQuotesTest.laidOutAt(main, sh);
      assertTrue(up.getWidth() + " px up, " + down.getWidth() + " px down", down.getWidth() > 1 && Math.abs(up.getWidth() - 2 * down.getWidth()) <= 1);
    } finally {
      java.nio.file.Files.writeString(stocks, served);
      if (tabs != null) ((View) MarketQuotesTest.byText(tabs.tabStrip, "HK").getParent()).performClick();
      ShadowLooper.idleMainLooper();
    }
  }

  /**
   * The HK tab's market analysis part shows the market's short selling of the day (shortsell.csv added up: HKD 534.9M,
   * 6.31% of the market's turnover) beside its capital flow, and each breadth bar's caption beside it; the turnover
   * bars fill their shares, the two sides of each bar in colours of their own.
   */
  @Test
  public void hkTabShowsTheMarketsShortSellingAndFilledBars() throws Exception {
    MainActivity main = marketTab();
    String shortSell = StringUtil.format2KBMIncludeLan(534900000.0, 2);
    assertTrue(idleUntil(() -> main.findViewById(R.id.short_sell_trv) != null
        && shortSell.equals(((TransTextView) main.findViewById(R.id.short_sell_trv)).getText())
        && !((TransTextView) main.findViewById(R.id.HSICallRatieTxt)).getText().isEmpty()
        && java.util.stream.IntStream.of(R.id.warrCBBCTurView, R.id.MTView, R.id.HSICallView, R.id.HSIPutView).allMatch(id -> main.findViewById(id).getWidth() > 0)));
    assertTrue(((TransTextView) main.findViewById(R.id.short_sell_ratio)).getText().contains("6.31%"));
    assertTrue(shown(main.findViewById(R.id.netflow_ll)).toString(), shown(main.findViewById(R.id.netflow_ll)).contains("Capital Flow"));
    View part = main.findViewById(R.id.shortsell_ll);
    assertTrue(shown(part).toString(), shown(part).containsAll(List.of("Up", "Unchanged", "Down", "No trade")));
    MarketQuotesTest.assertOneLine(main, part, R.id.up_tv, R.id.up_bar, R.id.up_value);
    MarketQuotesTest.assertOneLine(main, part, R.id.no_trv_tv, R.id.no_trv_bar, R.id.no_trv_value);
    for (int[] bar : new int[][] {{R.id.warrCBBCTurView, R.id.MTView}, {R.id.HSICallView, R.id.HSIPutView}}) {
      View one = main.findViewById(bar[0]), other = main.findViewById(bar[1]);
      int a = fill(one), b = fill(other);
      String name = one.getResources().getResourceEntryName(bar[0]) + " #" + Integer.toHexString(a) + " " + one.getWidth() + " px, "
          + other.getResources().getResourceEntryName(bar[1]) + " #" + Integer.toHexString(b) + " " + other.getWidth() + " px";
      assertTrue(name, one.getWidth() > 0 && other.getWidth() > 0 && Color.alpha(a) == 255 && Color.alpha(b) == 255 && a != b);
    }
    QuoteJobsTest.assertReads(main.findViewById(R.id.warCbbc_ll), false);
  }

  /** The colour a view is filled with (its background's), 0 for none. */
  private static int fill(View v) {
    return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
  }

  /**
   * Hot sectors, streaming form: for a streaming user the hot sector lists (CommonActivity 17, the HK market page's
   * hot sector "more") are HotSectorTimerFragment, which subscribes the sectors' stocks on the feed and shows their
   * pushed quotes.
   */
  @Test
  public void streamingUserGetsHotSectorQuotesFromTheFeed() throws Exception {
    try {
      MarketQuotesTest.logInWithStreaming();
      CommonActivity sectors = Robolectric.buildActivity(CommonActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
          .putExtra("activity_type", 17)).setup().get();
      assertTrue(MarketQuotesTest.find(sectors.getSupportFragmentManager().getFragments(), app.market.hotsector.HotSectorTimerFragment.class) != null);
      View root = sectors.getWindow().getDecorView();
      assertTrue(shown(root).toString(), idleUntil(() -> shown(root).containsAll(List.of("322.800", "64.550"))));
      assertTrue(server.feedCommands().toString(), server.feedCommands().stream().anyMatch(c -> c.matches("-1,\\d+,\\d+,2,.*\\b0*700\\b.*")));
    } finally {
      app.quote.broker.DepthJobsTest.logOut(server);
    }
  }

  /**
   * Interval gainers (the HK market menu, CommonActivity 39): the list is sorted on the 5-minute change, highest first.
   * Laid out at 1080x1920 (xxhdpi), a row is a row's height and its figures scroll with no bar over them.
   */
  @Test
  @Config(qualifiers = "xxhdpi")
  public void intervalGainersListByFiveMinuteChange() throws Exception {
    MainActivity main = marketTab();
    assertTrue(idleUntil(() -> byText(main.getWindow().getDecorView(), "Interval Gainers") != null));
    tap(byText(main.getWindow().getDecorView(), "Interval Gainers"));
    Activity gainers = next(main, 39);
    // 5 min (minute bars of bars.csv): 00700 +0.17%, 00005 +0.05%, 02800 -0.06%
    assertTrue(shown(gainers.findViewById(R.id.list)).toString(),
        idleUntil(() -> listsBefore(gainers.findViewById(R.id.list), HK_700, HK_5) && listsBefore(gainers.findViewById(R.id.list), HK_5, HK_2800)));
    View row = MarketQuotesTest.rowWith(gainers.findViewById(R.id.list), "322.800");
    MarketQuotesTest.assertSideBySide(row, R.id.stock_ll, R.id.field2, R.id.field3);
    assertTrue(row.getHeight() + " px", row.getHeight() >= 40 * 3 && !row.findViewById(R.id.scroll_field).isHorizontalScrollBarEnabled());
  }

  /**
   * Choosing another interval sorts again on that interval's change: over 15 minutes 00005 leads and 00700 is last. The
   * choices read: the chosen one in white, the others in #333333, on their band (they were on the page's
   * #F5F5F5 or #121212, on which one of the two did not read).
   */
  @Test
  public void anotherIntervalResortsTheList() throws Exception {
    Activity gainers = Robolectric.buildActivity(CommonActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 39)).setup().get();
    assertTrue(idleUntil(() -> listsBefore(gainers.findViewById(R.id.list), HK_700, HK_5)));
    try {
      tap(byText(gainers.findViewById(R.id.btn_ll), "15 min"));
      // 15 min: 00005 +0.23%, 02800 +0.23% (0.229), 00700 +0.17%
      assertTrue(shown(gainers.findViewById(R.id.list)).toString(), idleUntil(() ->
          listsBefore(gainers.findViewById(R.id.list), HK_5, HK_2800) && listsBefore(gainers.findViewById(R.id.list), HK_2800, HK_700)));
      QuoteJobsTest.assertReads(gainers.findViewById(R.id.btn_ll), false);
    } finally {
      tap(byText(gainers.findViewById(R.id.btn_ll), "5 min")); // the interval chosen is kept for the next visit
      ShadowLooper.idleMainLooper();
    }
  }

  /**
   * Code search (opened for a result, as the quote page opens it): a name part with no stock gets no suggestions;
   * typing the start of a name suggests the stock, and picking it hands its code back to the quote page.
   */
  @Test
  public void searchSuggestsStocksAndPickingOneQuotesIt() throws Exception {
    Intent asked = new Intent(RuntimeEnvironment.getApplication(), CodeSearchActivity.class).putExtra("isFromQuoteOrRefresh", true);
    CodeSearchActivity search = Robolectric.buildActivity(CodeSearchActivity.class, asked).setup().get();
    ListView list = search.findViewById(R.id.popup_listview);
    android.widget.EditText edit = search.findViewById(R.id.popup_edit);
    edit.setText("Zzz");
    assertTrue(idleUntil(() -> server.requests().stream().anyMatch(r -> r.contains("AutoComplete"))));
    QuoteJobsTest.idle(1500); // a moment for the answer
    assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
    edit.setText("Harb");
    assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && showsAny(list, HK_700)));
    list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
    ShadowLooper.idleMainLooper();
    assertEquals("700", Shadows.shadowOf(search).getResultIntent().getStringExtra("code"));
    assertTrue(search.isFinishing());
  }

  /**
   * Warrants (CommonActivity 52 from a stock's quote page): the underlying's call and put warrants are listed. Its
   * title bar's Warrants and CBBCs read (white on the page's #F5F5F5 before the bar took the home's navy).
   */
  @Test
  public void warrantsOfTheUnderlyingAreListed() throws Exception {
    String before = StockViewHelper.currentChartCode;
    StockViewHelper.currentChartCode = "00700";
    try {
      Activity a = Robolectric.buildActivity(CommonActivity.class,
          new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 52)).setup().get();
      View root = a.getWindow().getDecorView();
      assertTrue(shown(root).toString(), idleUntil(() -> showsAny(root, CALL_13700) && showsAny(root, PUT_14700)));
      QuoteJobsTest.assertReads(a.findViewById(R.id.title_ly), false);
    } finally {
      StockViewHelper.currentChartCode = before;
    }
  }

  /** Starts the screen as a device does, with the orientation its manifest entry asks for (Robolectric leaves it unset). */
  private static <T extends Activity> T asManifestOrients(Class<T> type, Intent intent) throws Exception {
    org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent);
    c.get().setRequestedOrientation(c.get().getPackageManager()
        .getActivityInfo(new android.content.ComponentName(c.get(), type), 0).screenOrientation);
    return c.setup().get();
  }

  /**
   * The warrant list's turn-to-landscape icon (CommonActivity 52 is portrait) opens LandActivity 52, which lists the
   * same served warrants in its landscape form (the icon back to portrait instead of the one to landscape).
   */
  @Test
  public void landscapeIconOpensTheWarrantsInLandscape() throws Exception {
    String before = StockViewHelper.currentChartCode;
    StockViewHelper.currentChartCode = "00700";
    try {
      Activity a = asManifestOrients(CommonActivity.class,
          new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 52));
      assertTrue(idleUntil(() -> showsAny(a.getWindow().getDecorView(), CALL_13700)));
      View icon = a.findViewById(R.id.vertical_icon);
      assertTrue(icon.isShown());
      icon.performClick();
      Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(LandActivity.class.getName(), next.getComponent().getClassName());
      assertEquals(52, next.getIntExtra("activity_type", 0));
      Activity land = asManifestOrients(LandActivity.class, next);
      View root = land.getWindow().getDecorView();
      assertTrue(shown(root).toString(), idleUntil(() -> showsAny(root, CALL_13700) && showsAny(root, PUT_14700)));
      assertTrue(land.findViewById(R.id.horizontal_icon).isShown());
      assertFalse(land.findViewById(R.id.vertical_icon).isShown());
    } finally {
      StockViewHelper.currentChartCode = before;
      StockViewHelper.toLandscape = false;
      StockViewHelper.isSplitMode = false;
    }
  }

  /** A pending jump to the second (distribution) tab opens the landscape warrants, which have only the list page. */
  @Test
  public void landscapeWarrantsOpenWithAPendingJumpToTheSecondTab() throws Exception {
    String before = StockViewHelper.currentChartCode;
    StockViewHelper.currentChartCode = "00700";
    CommonUtils.jumpPosition = 1;
    try {
      Activity land = asManifestOrients(LandActivity.class,
          new Intent(RuntimeEnvironment.getApplication(), LandActivity.class).putExtra("activity_type", 52));
      View root = land.getWindow().getDecorView();
      assertTrue(shown(root).toString(), idleUntil(() -> showsAny(root, CALL_13700)));
    } finally {
      StockViewHelper.currentChartCode = before;
      CommonUtils.jumpPosition = -1;
    }
  }

  /** An underlying with no warrants shows the list's no-data view instead of rows. */
  @Test
  public void underlyingWithoutWarrantsShowsNoData() throws Exception {
    String before = StockViewHelper.currentChartCode;
    StockViewHelper.currentChartCode = "00005";
    try {
      Activity a = Robolectric.buildActivity(CommonActivity.class,
          new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 52)).setup().get();
      View root = a.getWindow().getDecorView();
      assertTrue(shown(root).toString(), idleUntil(() -> showsAny(root, HK_5) && a.findViewById(R.id.nodata) != null && a.findViewById(R.id.nodata).isShown()));
      assertFalse(showsAny(root, CALL_13700));
    } finally {
      StockViewHelper.currentChartCode = before;
    }
  }

  /** The CBBC distribution page (CommonActivity 52, its CBBC tab) of an underlying. */
  private static CommonActivity distribution(String underlying) throws Exception {
    StockViewHelper.currentChartCode = underlying;
    CommonActivity a = Robolectric.buildActivity(CommonActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 52)).setup().get();
    QuoteJobsTest.idle(200); // a tap comes after the pager's set-up (a page change within 50 ms of it is undone)
    a.findViewById(R.id.tab_cbbc).performClick();
    assertTrue(idleUntil(() -> MarketQuotesTest.find(a.getSupportFragmentManager().getFragments(), WarrantDistributionFragment.class) != null
        && MarketQuotesTest.find(a.getSupportFragmentManager().getFragments(), WarrantDistributionFragment.class).getView() != null));
    return a;
  }

  private static View distributionPage(CommonActivity a) {
    return MarketQuotesTest.find(a.getSupportFragmentManager().getFragments(), WarrantDistributionFragment.class).getView();
  }

  /**
   * CBBC distribution: the underlying's served CBBCs grouped by call level (bears, then bulls); tapping the bulls'
   * range opens the CBBCs of that range (CommonActivity 53): the bull, not the bear.
   */
  @Test
  public void cbbcDistributionOpensTheCbbcsOfARange() throws Exception {
    String before = StockViewHelper.currentChartCode;
    try {
      CommonActivity a = distribution("00700");
      View page = distributionPage(a);
      ListView ranges = page.findViewById(R.id.listview);
      assertTrue(shown(page).toString(), idleUntil(() -> ranges.getAdapter() != null && ranges.getAdapter().getCount() >= 2 && ranges.getChildCount() >= 2));
      int bull = -1;
      for (int i = 0; i < ranges.getAdapter().getCount(); i++) {
        Object item = ranges.getAdapter().getItem(i);
        if (item instanceof GroupRangeInfo && ((GroupRangeInfo) item).isBull() && ranges.getChildAt(i).getTag() != null) bull = i;
      }
      assertTrue(shown(page).toString(), bull >= 0);
      // a range reads as one line: the range, its bar and the quantity outstanding
      MarketQuotesTest.assertOneLine(a, ranges.getChildAt(bull), R.id.min, R.id.max, R.id.outstanding_bar, R.id.outstanding_txt);
      ranges.performItemClick(ranges.getChildAt(bull), bull, ranges.getAdapter().getItemId(bull));
      Activity range = next(a, 53);
      View root = range.getWindow().getDecorView();
      assertTrue(shown(root).toString(), idleUntil(() -> showsAny(root, BULL_67001)));
      assertFalse(showsAny(root, BEAR_68001));
    } finally {
      StockViewHelper.currentChartCode = before;
    }
  }

  /** An underlying with no CBBCs shows the distribution's no-data view. */
  @Test
  public void underlyingWithoutCbbcsShowsNoDistribution() throws Exception {
    String before = StockViewHelper.currentChartCode;
    try {
      View page = distributionPage(distribution("00005"));
      assertTrue(shown(page).toString(), idleUntil(() -> showsAny(page, HK_5) && page.findViewById(R.id.nodata).isShown()));
    } finally {
      StockViewHelper.currentChartCode = before;
    }
  }
}
