package app.market;

import com.dorravio.android.talrotia.StartSteps;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.chart.AppInitializer;
import app.market.base.MarketTabFragment;
import app.market.global.QuoteDataUtils;
import com.dorravio.android.request.ApiRepositories;
import com.dorravio.android.talrotia.MainActivity;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.ShadowAlphaBitmap;
import com.dorravio.android.talrotia.Welcome;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.CommonActivity;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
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
 * The market screens with the stand-in server serving their quotes (stubs/server/data/stocks.csv). The start
 * ends at the package-name check (StartTest), so these begin behind it: they run the start's steps that follow
 * that check and open MainActivity as Welcome does, or CommonActivity with the "activity_type" the app's
 * buttons pass to StockViewHelper.startCommonAct.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAlphaBitmap.class)
public class MarketQuotesTest {

  /** 00700 and ORCH in stocks.csv, in each of the names the app may show (English, TC, SC). */
  static final List<String> HK_700 = Arrays.asList("Harbour Digital Holdings", "港灣數碼控股", "港湾数码控股");
  private static final List<String> US_ORCH = Arrays.asList("Orchard Devices Inc", "果園設備", "果园设备");
  private static final List<String> SH_600100 = Arrays.asList("Jade Mountain Distillery", "玉山酒業", "玉山酒业");
  static final List<String> HK_5 = Arrays.asList("Pearl River Bank", "珠江銀行", "珠江银行");
  static final List<String> HK_2800 = Arrays.asList("Victoria Tracker Fund", "維港盈富基金", "维港盈富基金");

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

  static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      ShadowLooper.idleMainLooper();
      if (done.getAsBoolean()) return true;
      Thread.sleep(50);
    }
    return false;
  }

  /** The texts shown under v (TextViews and the app's drawn TransTextViews). */
  static List<String> texts(View v, List<String> out) {
    if (v.getVisibility() != View.VISIBLE) return out;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
    if (v instanceof TransTextView && ((TransTextView) v).getText() != null) out.add(((TransTextView) v).getText());
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
    return out;
  }

  private static List<String> shown(Activity a) {
    return texts(a.getWindow().getDecorView(), new ArrayList<>());
  }

  private static boolean showsAny(Activity a, List<String> names) throws InterruptedException {
    return idleUntil(() -> shown(a).stream().anyMatch(names::contains));
  }

  private static CommonActivity open(int activityType) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
        .putExtra("activity_type", activityType);
    return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
  }

  /** Job 1: the default tab (MERGER_QUOTE) is the market home; opening its HK stock rankings lists the served stocks. */
  @Test
  public void homeShowsServedHkStocks() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertTrue(idleUntil(() -> main.findViewById(R.id.layout_stock) != null));
    main.findViewById(R.id.layout_stock).performClick();
    assertTrue(shown(main).toString(), showsAny(main, HK_700));
  }

  /** Job 2: the market tabs; choosing US and opening its NASDAQ board shows the served US stocks. */
  @Test
  public void marketTabsSwitchToUs() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class) != null));
    MarketTabFragment tabs = find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class);
    ((View) byText(tabs.tabStrip, "US").getParent()).performClick();
    assertTrue(idleUntil(() -> main.findViewById(R.id.ll_NASDAQ) != null));
    main.findViewById(R.id.ll_NASDAQ).performClick();
    assertTrue(shown(main).toString(), showsAny(main, US_ORCH));
    // the market tab chosen is kept for the next visit (MarketTabFragment.selectedIndex): back to HK
    ((View) byText(tabs.tabStrip, "HK").getParent()).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** Job 2: the HK market page's index strip shows the served Hang Seng Index; tapping it opens the index detail (CommonActivity 7). */
  @Test
  public void hkIndexStripShowsServedIndex() throws Exception {
    MainActivity main = SectorJobsTest.marketTab();
    assertTrue(idleUntil(() -> main.findViewById(R.id.index_ll_index) != null));
    View strip = main.findViewById(R.id.index_ll_index);
    assertTrue(texts(strip, new ArrayList<>()).toString(), idleUntil(() -> texts(strip, new ArrayList<>()).contains("17244.18")));
    ((ViewGroup) strip.findViewById(R.id.gridview)).getChildAt(0).performClick();
    Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
    assertTrue(next.getIntExtra("activity_type", 0) == 7);
  }

  /**
   * Job 2: the HK market page's turnover bars, worked out from the served warrants and CBBCs: warrants and CBBCs
   * traded 85.04M of the market's 8,483.57M (1.0%); HSI calls / puts traded 18.6M / 6.2M (75% / 25%); the HSI
   * CBBCs' equivalent shares outstanding (bull 4,000, bear 2,000) split 67% / 33%.
   */
  @Test
  public void hkTurnoverBarsShowServedShares() throws Exception {
    MainActivity main = SectorJobsTest.marketTab();
    assertTrue(idleUntil(() -> main.findViewById(R.id.bull_ratie_txt) != null));
    TransTextView warrants = main.findViewById(R.id.warrCBBCTurViewRatieTxt);
    TransTextView call = main.findViewById(R.id.HSICallRatieTxt), put = main.findViewById(R.id.HSIPutRatieTxt);
    TransTextView bull = main.findViewById(R.id.bull_ratie_txt), bear = main.findViewById(R.id.bear_ratie_txt);
    assertTrue(List.of(warrants.getText(), call.getText(), put.getText(), bull.getText(), bear.getText()).toString(), idleUntil(() ->
        String.valueOf(warrants.getText()).startsWith("1.0% (") && "75%".equals(call.getText()) && "25%".equals(put.getText())
            && "67%".equals(bull.getText()) && "33%".equals(bear.getText())));
  }

  /** Job 2: the Stock Connect tab lists the southbound HK stocks the stand-in ranks first by turnover. */
  @Test
  public void stockConnectTabListsSouthboundStocks() throws Exception {
    MainActivity main = SectorJobsTest.marketTab();
    assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class) != null));
    MarketTabFragment tabs = find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class);
    try {
      ((View) byText(tabs.tabStrip, "Stock Connect").getParent()).performClick();
      assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), app.market.global.MarketConnectFragment.class) != null));
      Fragment connect = find(main.getSupportFragmentManager().getFragments(), app.market.global.MarketConnectFragment.class);
      assertTrue(shown(main).toString(), idleUntil(() -> connect.getView() != null
          && texts(connect.getView(), new ArrayList<>()).stream().anyMatch(HK_700::contains)));
    } finally {
      ((View) byText(tabs.tabStrip, "HK").getParent()).performClick(); // the tab chosen is kept for the next visit
      ShadowLooper.idleMainLooper();
    }
  }

  /** Job 2: the Global tab's forex list shows the served bid, ask, high and low of its currency pairs. */
  @Test
  public void globalTabForexShowsServedRates() throws Exception {
    MainActivity main = SectorJobsTest.marketTab();
    assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class) != null));
    MarketTabFragment tabs = find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class);
    try {
      ((View) byText(tabs.tabStrip, "Global").getParent()).performClick();
      assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), app.market.global.GlobalMarketFragment.class) != null));
      View global = find(main.getSupportFragmentManager().getFragments(), app.market.global.GlobalMarketFragment.class).getView();
      global.findViewById(R.id.forex_ll).performClick();
      View list = global.findViewById(R.id.listview);
      // USD/HKD: bid 7.8029, ask 7.8033, high 7.8064, low 7.7988 (forex.csv)
      assertTrue(texts(list, new ArrayList<>()).toString(), idleUntil(() -> texts(list, new ArrayList<>()).containsAll(List.of("7.8029", "7.8033", "7.8064", "7.7988"))));
    } finally {
      app.market.global.GlobalMarketFragment.currentTab = 0; // the page chosen is kept for the next visit
      ((View) byText(tabs.tabStrip, "HK").getParent()).performClick();
      ShadowLooper.idleMainLooper();
    }
  }

  /** Job 3: an index tapped in an index strip (CommonActivity 7) shows the index's served quote and constituents. */
  @Test
  public void indexDetailShowsServedQuote() throws Exception {
    QuoteDataUtils.initIndexData(new ArrayList<>(List.of("HSIS.HSI")), "HSIS.HSI");
    CommonActivity a = open(7);
    TextView last = a.findViewById(R.id.nominal_value);
    assertTrue(idleUntil(() -> last.getText().toString().replace(",", "").startsWith("17244.18")));
    // below it the index's served constituents (00700, 00005), without the fund that is no member
    android.widget.ListView list = a.findViewById(R.id.list);
    assertTrue(rows(list).toString(), idleUntil(() -> rows(list).stream().anyMatch(HK_700::contains) && rows(list).stream().anyMatch(HK_5::contains)));
    org.junit.Assert.assertFalse(rows(list).stream().anyMatch(HK_2800::contains));
  }

  /** Job 4: HK stock rankings (market pager 18) open on the top gainers, sorted descending on the change %. */
  @Test
  public void hkRankingsListTopGainers() throws Exception {
    CommonActivity a = open(18);
    assertTrue(shown(a).toString(), showsAny(a, HK_700));
    assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("commonSort.php")));
  }

  /**
   * Job 4, streaming form: a user with HK streaming rights (module 7093, from the login) gets the rankings as
   * HKFenmeTroFragment, whose top gainers come from a sort subscription on the TCP feed and whose rows are pushed.
   */
  @Test
  public void streamingUserGetsRankingsFromTheFeed() throws Exception {
    System.setProperty("stub.user.modules", "7093");
    try {
      app.quote.broker.DepthJobsTest.forgetVerifiedRights();
      app.quote.broker.DepthJobsTest.logIn();
      CommonActivity a = open(18);
      app.market.rank.HKFenmeTroFragment page = find(a.getSupportFragmentManager().getFragments(), app.market.rank.HKFenmeTroFragment.class);
      assertTrue(page != null);
      android.widget.ListView list = page.getView().findViewById(R.id.list);
      // the pushed rows (their codes and last prices; the rankings subscribe no name fields), highest change first:
      // 00700 +1.38%, 02800 +0.92%, 00005 +0.47%
      assertTrue(rows(list).toString(), idleUntil(() -> rows(list).containsAll(List.of("00700", "322.800", "02800", "00005"))));
      List<String> t = rows(list);
      assertTrue(t.toString(), t.indexOf("00700") < t.indexOf("02800") && t.indexOf("02800") < t.indexOf("00005"));
      // the sort subscription: list 6 of category 1 (HK stocks) on the change % (36), descending, gainers only
      assertTrue(server.feedCommands().toString(), server.feedCommands().stream().anyMatch(c -> c.matches("-1,6,\\d+,2,36,1,D,0,20,,36>0,")));
      org.junit.Assert.assertFalse(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("commonSort.php")));
    } finally {
      app.quote.broker.DepthJobsTest.logOut(server);
    }
  }

  /** The ranking tabs each sort their own way: Top Volume puts the fund (the most traded) above 00700. */
  @Test
  public void rankingTabsResortTheList() throws Exception {
    CommonActivity a = open(18);
    assertTrue(showsAny(a, HK_700));
    ((View) byText(a.findViewById(R.id.id_tab), "Top Volume").getParent()).performClick();
    assertTrue(idleUntil(() -> listsBefore(a, HK_2800, HK_700)));
  }

  /** Job 4: the Short Selling tab ranks on the day's short-selling turnover: 00005 (the most shorted) above 00700. */
  @Test
  public void shortSellingTabRanksTheMostShorted() throws Exception {
    CommonActivity a = open(18);
    assertTrue(showsAny(a, HK_700));
    ((View) byText(a.findViewById(R.id.id_tab), "Short Selling").getParent()).performClick();
    assertTrue(idleUntil(() -> listsBefore(a, HK_5, HK_700) && listsBefore(a, HK_700, HK_2800)));
  }

  /** Top Losers asks only for falling stocks; all served stocks rose, so the page shows its no-data view. */
  @Test
  public void rankingLosersTabWithNoFallersShowsNoData() throws Exception {
    CommonActivity a = open(18);
    assertTrue(showsAny(a, HK_700));
    ((View) byText(a.findViewById(R.id.id_tab), "Top Losers").getParent()).performClick();
    assertTrue(idleUntil(() -> {
      for (View v : all(a.getWindow().getDecorView(), new ArrayList<>())) {
        if (v.getId() == R.id.nodata && v.isShown()) return true;
      }
      return false;
    }));
  }

  /** The texts of all rows of a list, also those scrolled out of sight. */
  private static List<String> rows(android.widget.ListView list) {
    List<String> out = new ArrayList<>();
    if (list.getAdapter() == null) return out;
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (list.getAdapter().getItemViewType(i) >= 0) texts(list.getAdapter().getView(i, null, list), out);
    }
    return out;
  }

  /** Whether the pager's current page shows a name of first above a name of then. */
  private static boolean listsBefore(Activity a, List<String> first, List<String> then) {
    androidx.viewpager.widget.ViewPager pager = a.findViewById(R.id.viewpage);
    Fragment page = ((MyFragmentPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    List<String> t = page.getView() == null ? List.of() : texts(page.getView(), new ArrayList<>());
    int i = firstIndex(t, first), j = firstIndex(t, then);
    return i >= 0 && j > i;
  }

  private static int firstIndex(List<String> texts, List<String> names) {
    for (int i = 0; i < texts.size(); i++) if (names.contains(texts.get(i))) return i;
    return -1;
  }

  static List<View> all(View v, List<View> out) {
    out.add(v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
    }
    return out;
  }

  /** Job 4: SH/SZ rankings (market pager 33) list the served A shares. */
  @Test
  public void shSzRankingsListServedShares() throws Exception {
    CommonActivity a = open(33);
    assertTrue(shown(a).toString(), showsAny(a, SH_600100));
  }

  /** Job 4: warrant rankings (market pager 19, the HK market page's warrant "more") open on the top gainers: the rising call, not the falling put. */
  @Test
  public void warrantRankingsListRisingWarrants() throws Exception {
    CommonActivity a = open(19);
    assertTrue(shown(a).toString(), showsAny(a, SectorJobsTest.CALL_13700));
    org.junit.Assert.assertFalse(shown(a).stream().anyMatch(SectorJobsTest.PUT_14700::contains));
  }

  /** Job 4: CBBC rankings (market pager 20, the HK market page's CBBC "more") open on the top gainers: the rising bull, not the falling bear. */
  @Test
  public void cbbcRankingsListRisingCbbcs() throws Exception {
    CommonActivity a = open(20);
    assertTrue(shown(a).toString(), showsAny(a, SectorJobsTest.BULL_67001));
    org.junit.Assert.assertFalse(shown(a).stream().anyMatch(SectorJobsTest.BEAR_68001::contains));
  }

  /** Job 4: US rankings (market pager 60, NASDAQ) list the served US stocks. */
  @Test
  public void usRankingsListServedStocks() throws Exception {
    CommonActivity a = open(60);
    assertTrue(shown(a).toString(), showsAny(a, US_ORCH));
  }

  /** Job 6: warrants/CBBC from a stock's quote page (its bottom bar sets the stock, CommonActivity 52) show the underlying's served quote. */
  @Test
  public void warrantsShowTheServedUnderlying() throws Exception {
    com.talrotia.library.android.util.StockViewHelper.currentChartCode = "00700";
    CommonActivity a = open(52);
    assertTrue(shown(a).toString(), showsAny(a, HK_700));
  }

  /** The warrant filters: tapping a filter opens the filter pop on that filter's choices (issuer, then last trading day). */
  @Test
  public void warrantFiltersOpenOnTheirChoices() throws Exception {
    com.talrotia.library.android.util.StockViewHelper.currentChartCode = "00700";
    CommonActivity a = open(52);
    assertTrue(showsAny(a, HK_700));
    a.findViewById(R.id.issuer).performClick();
    ShadowLooper.idleMainLooper();
    View content = null;
    for (View w : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
      if (w.findViewById(R.id.issuer_labels) != null) content = w;
    }
    assertTrue("the filter pop is showing", content != null);
    assertTrue(content.findViewById(R.id.issuer_labels).getVisibility() == View.VISIBLE
        && content.findViewById(R.id.type_labels).getVisibility() == View.GONE);
    a.findViewById(R.id.last_tr_day).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(content.findViewById(R.id.last_labels).getVisibility() == View.VISIBLE
        && content.findViewById(R.id.issuer_labels).getVisibility() == View.GONE);
  }

  /** Job 5: HK industries (market pager 16): the rising industries with their leading stocks' served names. */
  @Test
  public void hkIndustriesShowLeadingStocks() throws Exception {
    CommonActivity a = open(16);
    assertTrue(shown(a).toString(), showsAny(a, HK_700));
  }

  /** Job 5: tapping an HK industry (FIN, below TECH) opens its page (CommonActivity 21) on that industry's stocks. */
  @Test
  public void hkIndustryRowOpensThatIndustry() throws Exception {
    CommonActivity a = open(16);
    android.widget.ListView list = a.findViewById(R.id.industry_up);
    assertTrue(rows(list).toString(), idleUntil(() -> rows(list).stream().anyMatch(HK_5::contains)));
    int fin = 0; // the FIN row, led by 00005
    while (texts(list.getAdapter().getView(fin, null, list), new ArrayList<>()).stream().noneMatch(HK_5::contains)) fin++;
    assertTrue(fin > 0);
    try {
      list.performItemClick(null, fin, fin);
      CommonActivity page = Robolectric.buildActivity(CommonActivity.class, org.robolectric.Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
      android.widget.ListView stocks = page.findViewById(R.id.list);
      assertTrue(rows(stocks).toString(), idleUntil(() -> rows(stocks).stream().anyMatch(HK_5::contains)));
      org.junit.Assert.assertFalse(rows(stocks).toString(), rows(stocks).stream().anyMatch(HK_700::contains));
    } finally {
      com.talrotia.library.android.util.StockViewHelper.selectedCode = "";
      com.talrotia.library.android.util.StockViewHelper.sortOrder = "";
    }
  }

  /** Job 5: A-share industries (market pager 31): the SH industries with their leading shares' served names. */
  @Test
  public void aShareIndustriesShowLeadingShares() throws Exception {
    CommonActivity a = open(31);
    assertTrue(shown(a).toString(), showsAny(a, SH_600100));
  }

  /** Job 5: the ETF list (market pager 14) shows the served fund. */
  @Test
  public void etfListShowsServedFund() throws Exception {
    CommonActivity a = open(14);
    assertTrue(shown(a).toString(), showsAny(a, HK_2800));
  }

  /** A header title sorts the list on its column, highest first; tapping it again turns the order. */
  @Test
  public void etfHeaderTapsToggleTheSortOrder() throws Exception {
    CommonActivity a = open(14);
    assertTrue(showsAny(a, HK_2800));
    androidx.viewpager.widget.ViewPager pager = a.findViewById(R.id.viewpage);
    View header = ((MyFragmentPageAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.changePer);
    // the list opens on turnover (00700, 00005, 02800); by change %: 00700 +1.38%, 02800 +0.92%, 00005 +0.47%
    header.performClick();
    assertTrue(idleUntil(() -> listsBefore(a, HK_2800, HK_5)));
    header.performClick();
    assertTrue(idleUntil(() -> listsBefore(a, HK_5, HK_2800) && listsBefore(a, HK_2800, HK_700)));
  }

  /** Job 3/8: US index constituents (market pager 65) list the served US stocks. */
  @Test
  public void usConstituentsListServedStocks() throws Exception {
    CommonActivity a = open(65);
    assertTrue(shown(a).toString(), showsAny(a, US_ORCH));
  }

  static <T> T find(List<Fragment> fragments, Class<T> type) {
    for (Fragment f : fragments) {
      if (type.isInstance(f)) return type.cast(f);
      if (f.isAdded()) {
        T t = find(f.getChildFragmentManager().getFragments(), type);
        if (t != null) return t;
      }
    }
    return null;
  }

  static View byText(View v, String text) {
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
    if (v instanceof TransTextView && text.equals(((TransTextView) v).getText())) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View f = byText(((ViewGroup) v).getChildAt(i), text);
        if (f != null) return f;
      }
    }
    return null;
  }
}
