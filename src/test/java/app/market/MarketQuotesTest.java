package app.market;

import com.dorravio.android.talrotia.StartSteps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.widget.TextViewCompat;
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
  static final List<String> US_ORCH = Arrays.asList("Orchard Devices Inc", "果園設備", "果园设备");
  private static final List<String> SH_600100 = Arrays.asList("Jade Mountain Distillery", "玉山酒業", "玉山酒业");
  static final List<String> HK_5 = Arrays.asList("Pearl River Bank", "珠江銀行", "珠江银行");
  static final List<String> HK_2800 = Arrays.asList("Victoria Tracker Fund", "維港盈富基金", "维港盈富基金");
  /** The H share of 600100 (ashare.csv). */
  private static final List<String> H_6100 = Arrays.asList("Jade Mountain Distillery (H)", "玉山酒業(H股)", "玉山酒业(H股)");

  private StubServer server;

  @Before
  public void start() throws Exception {
    server = StubServer.start(Path.of("stubs/server/data"));
    StartSteps.behindPackageCheckOnMarketHome();
  }

  @After
  public void stop() {
    for (org.robolectric.android.controller.ActivityController<?> c : OPENED) c.pause();
    OPENED.clear();
    server.stop();
  }

  /** The screens the web page and market analysis tests open: paused after each, which stops their refresh timers polling a later test's server. */
  private static final List<org.robolectric.android.controller.ActivityController<?>> OPENED = new ArrayList<>();

  private static <T extends Activity> T opened(org.robolectric.android.controller.ActivityController<T> c) {
    OPENED.add(c);
    return c.get();
  }

  /** The main screen on its Market tab (SectorJobsTest.marketTab, paused after the test). */
  private static MainActivity marketTab() throws InterruptedException {
    MainActivity main = opened(Robolectric.buildActivity(MainActivity.class).setup());
    assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof app.market.global.QuoteHomeFragment));
    ((app.market.global.QuoteHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).getView()
        .findViewById(R.id.market).performClick();
    return main;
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

  /** The default tab (MERGER_QUOTE) is the market home; opening its HK stock rankings lists the served stocks. */
  @Test
  public void homeShowsServedHkStocks() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertTrue(idleUntil(() -> main.findViewById(R.id.layout_stock) != null));
    main.findViewById(R.id.layout_stock).performClick();
    assertTrue(shown(main).toString(), showsAny(main, HK_700));
  }

  /** The market tabs; choosing US and opening its NASDAQ board shows the served US stocks. */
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

  /** The HK market page's index strip shows the served Hang Seng Index; tapping it opens the index detail (CommonActivity 7). */
  @Test
  public void hkIndexStripShowsServedIndex() throws Exception {
    MainActivity main = SectorJobsTest.marketTab();
    assertTrue(idleUntil(() -> main.findViewById(R.id.index_ll_index) != null));
    View strip = main.findViewById(R.id.index_ll_index);
    assertTrue(texts(strip, new ArrayList<>()).toString(), idleUntil(() -> texts(strip, new ArrayList<>()).contains("17244.18")));
    ((ViewGroup) strip.findViewById(R.id.gridview)).getChildAt(0).performClick();
    Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
    assertTrue(next.getIntExtra("activity_type", 0) == 7);
    // the section's "more" opens the index list (CommonActivity 6), which lists the served index
    main.findViewById(R.id.img_index_more).performClick();
    Intent more = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
    assertEquals(6, more.getIntExtra("activity_type", 0));
    CommonActivity list = opened(Robolectric.buildActivity(CommonActivity.class, more).setup());
    assertTrue(shown(list).toString(), showsAny(list, List.of("Hang Seng Index", "恒生指數", "恒生指数")));
    // the first row is the whole market (HSIS.AOI); the Hang Seng row shows its price and opens its quote
    assertTrue(shown(list).toString(), idleUntil(() -> shown(list).contains("17244.18")));
    assertSideBySide(rowWith(list.findViewById(R.id.list), "17244.18"), R.id.name, R.id.nominal, R.id.change, R.id.change_per, R.id.high_low);
    QuoteJobsTest.tap(byText(list.getWindow().getDecorView(), "17244.18"));
    assertEquals(7, org.robolectric.Shadows.shadowOf(list).getNextStartedActivity().getIntExtra("activity_type", 0));
  }

  /** The HK market page's index strip holds a tile for each of its indexes (the Hang Seng Index alone), and each opens its index. */
  @Test
  public void hkIndexStripTilesEachOpenTheirIndex() throws Exception {
    MainActivity main = SectorJobsTest.marketTab();
    assertTrue(idleUntil(() -> main.findViewById(R.id.index_ll_index) != null));
    ViewGroup grid = main.findViewById(R.id.index_ll_index).findViewById(R.id.gridview);
    assertTrue(idleUntil(() -> grid.getChildCount() > 0));
    for (int i = 0; i < grid.getChildCount(); i++) {
      grid.getChildAt(i).performClick();
      assertEquals(7, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getIntExtra("activity_type", 0));
    }
  }

  /**
   * The HK market page's turnover bars, worked out from the served warrants and CBBCs: warrants and CBBCs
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
    // the legend of the CBBC bar names its two types
    assertEquals(List.of("Bull"), texts(main.findViewById(R.id.bull_view), new ArrayList<>()));
    assertEquals(List.of("Bear"), texts(main.findViewById(R.id.bear_view), new ArrayList<>()));
  }

  /** The same bar's right label reads the rest of the market's share, 99.0% beside the warrants' and CBBCs' 1.0%. */
  @Test
  public void hkTurnoverBarShowsTheMainMarketsShare() throws Exception {
    MainActivity main = SectorJobsTest.marketTab();
    assertTrue(idleUntil(() -> main.findViewById(R.id.MTViewRatieTxt) != null));
    TransTextView market = main.findViewById(R.id.MTViewRatieTxt);
    assertTrue(String.valueOf(market.getText()), idleUntil(() -> "99.0%".equals(market.getText())));
  }

  /**
   * The Stock Connect tab lists the southbound HK stocks the stand-in ranks first by turnover. On a phone's width
   * (1080) the market tabs' titles shrink to fit their tabs where they are wider, so "Stock Connect" is not cut.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xxhdpi")
  public void stockConnectTabListsSouthboundStocks() throws Exception {
    MainActivity main = SectorJobsTest.marketTab();
    assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class) != null));
    MarketTabFragment tabs = find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class);
    ViewGroup row = (ViewGroup) tabs.tabStrip.getChildAt(0);
    for (int i = 0; i < row.getChildCount(); i++) {
      TextView t = (TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(0);
      assertEquals(t.getText().toString(), TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM, TextViewCompat.getAutoSizeTextType(t));
      assertTrue(t.getText().toString(), t.getPaint().measureText(t.getText().toString()) <= t.getWidth());
    }
    try {
      ((View) byText(tabs.tabStrip, "Stock Connect").getParent()).performClick();
      assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), app.market.global.MarketConnectFragment.class) != null));
      Fragment connect = find(main.getSupportFragmentManager().getFragments(), app.market.global.MarketConnectFragment.class);
      assertTrue(shown(main).toString(), idleUntil(() -> connect.getView() != null
          && texts(connect.getView(), new ArrayList<>()).stream().anyMatch(HK_700::contains)));
      // a section's title has its arrow and "more" keys beside it; its rows lay their figures side by side
      View section = (View) connect.getView().findViewById(R.id.ll_connect_sh).getParent();
      assertSideBySide(section, R.id.iv_connect_sh, R.id.title, R.id.iv_connect_sh_more);
      assertSideBySide(rowWith(section.findViewById(R.id.list_sh), "00700"), R.id.name, R.id.code, R.id.nominal, R.id.change, R.id.change_per, R.id.high_low);
    } finally {
      ((View) byText(tabs.tabStrip, "HK").getParent()).performClick(); // the tab chosen is kept for the next visit
      ShadowLooper.idleMainLooper();
    }
  }

  /** The Global tab's forex list shows the served bid, ask, high and low of its currency pairs. */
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

  /** The market tabs of the market home, on the tab titled title (not on a game server: LoginUtil.isGameServer shows HK and US alone). */
  private static MarketTabFragment marketTabs(MainActivity main, String title) throws Exception {
    assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class) != null));
    MarketTabFragment tabs = find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class);
    ((View) byText(tabs.tabStrip, title).getParent()).performClick();
    return tabs;
  }

  /** Back to the HK tab: the market tab chosen is kept for the next visit (MarketTabFragment.selectedIndex). */
  private static void backToHk(MarketTabFragment tabs) {
    ((View) byText(tabs.tabStrip, "HK").getParent()).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** Idles the main looper with its clock moving on, so the sections' 200 ms expand / collapse animations end. */
  private static void animate() {
    ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
  }

  /**
   * The SH/SZ tab's index section (AShareIndexSection) shows the served A-share indexes (ashare.csv);
   * tapping one opens the index detail (CommonActivity 7) on it, which shows its served quote.
   */
  @Test
  public void aShareTabShowsServedIndices() throws Exception {
    MainActivity main = SectorJobsTest.marketTab();
    MarketTabFragment tabs = marketTabs(main, "SH/SZ");
    try {
      assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), app.market.global.AShareFragment.class) != null));
      View index = find(main.getSupportFragmentManager().getFragments(), app.market.global.AShareFragment.class).getView().findViewById(R.id.layout_index_menu);
      // SSE Composite 3371.45 (prev 3350.12), SZSE Component 10748.91 (prev 10685.30)
      assertTrue(texts(index, new ArrayList<>()).toString(), idleUntil(() -> texts(index, new ArrayList<>()).containsAll(
          List.of("SSE Composite", "3371.45", "+21.33", "(+0.64%)", "SZSE Component", "10748.91", "+63.61"))));
      ((ViewGroup) index.findViewById(R.id.gridview)).getChildAt(1).performClick();
      Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
      assertTrue(next.getIntExtra("activity_type", 0) == 7);
      CommonActivity detail = Robolectric.buildActivity(CommonActivity.class, next).setup().get();
      TextView last = detail.findViewById(R.id.nominal_value);
      assertTrue(String.valueOf(last.getText()), idleUntil(() -> last.getText().toString().replace(",", "").startsWith("10748.91")));
      // its A+H shortcut lists 06100 beside 600100 with the A share's premium (served as field 107:
      // 1,630.66 x 1.0856 over 1,405.00) under the "A/H premium" label
      index.findViewById(R.id.ahLL).performClick();
      CommonActivity ah = opened(Robolectric.buildActivity(CommonActivity.class, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup());
      assertTrue(texts(ah.findViewById(R.id.list), new ArrayList<>()).toString(), idleUntil(() -> texts(ah.findViewById(R.id.list), new ArrayList<>())
          .containsAll(List.of("06100", "A/H premium", "+25.996%"))));
    } finally {
      backToHk(tabs);
    }
  }

  /**
   * The SH/SZ tab's Shanghai industry section (IndustryBreadthView): the advance/decline bar counts the
   * served SH shares (fh_aShrMarketAnalysis.php field 160: 600100 rose, none stayed, fell or went untraded), the
   * leading rising industry shows its leading share; no SH industry fell, so the falling row shows its no-data view.
   */
  @Test
  public void aShareBreadthBarCountsServedShares() throws Exception {
    MainActivity main = SectorJobsTest.marketTab();
    MarketTabFragment tabs = marketTabs(main, "SH/SZ");
    try {
      assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), app.market.global.AShareFragment.class) != null));
      View sh = find(main.getSupportFragmentManager().getFragments(), app.market.global.AShareFragment.class).getView().findViewById(R.id.sh_industry_ll);
      assertTrue(texts(sh, new ArrayList<>()).toString(), idleUntil(() -> texts(sh, new ArrayList<>()).containsAll(
          List.of("Up", "1", "Unchanged", "0", "Down", "No trade", "CONS", "+0.66%")) && texts(sh, new ArrayList<>()).stream().anyMatch(SH_600100::contains)));
      assertTrue("1".contentEquals(((TextView) sh.findViewById(R.id.up_value)).getText())
          && "0".contentEquals(((TextView) sh.findViewById(R.id.down_value)).getText()));
      assertTrue(sh.findViewById(R.id.down_nodata).getVisibility() == View.VISIBLE && sh.findViewById(R.id.down_ll).getVisibility() == View.GONE);
    } finally {
      backToHk(tabs);
    }
  }

  /**
   * The SH/SZ tab's Shanghai Top 20 (AShareRankView), opened by tapping its collapsed header, lists the served
   * gainers (600100); the Top Losers tab asks only for falling shares, and none fell, so it shows its no-data view.
   */
  @Test
  public void aShareTop20ListsServedGainers() throws Exception {
    MainActivity main = SectorJobsTest.marketTab();
    MarketTabFragment tabs = marketTabs(main, "SH/SZ");
    assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), app.market.global.AShareFragment.class) != null));
    View page = find(main.getSupportFragmentManager().getFragments(), app.market.global.AShareFragment.class).getView();
    View top20 = page.findViewById(R.id.sh_top20_ll);
    page.findViewById(R.id.sh_top20_layout).performClick();
    try {
      animate();
      assertTrue(texts(top20, new ArrayList<>()).toString(), idleUntil(() -> texts(top20, new ArrayList<>()).contains("1630.66")
          && texts(top20, new ArrayList<>()).stream().anyMatch(SH_600100::contains)));
      ((View) byText(top20, "Top Losers")).performClick();
      assertTrue(idleUntil(() -> top20.findViewById(R.id.nodata).getVisibility() == View.VISIBLE));
    } finally {
      app.market.rank.AShareRankView.hkSortIndex = 0; // the tab chosen is kept for the next visit
      page.findViewById(R.id.sh_top20_layout).performClick(); // and so is the section's expanded state
      animate();
      backToHk(tabs);
    }
  }

  /**
   * The Stock Connect tab's A+H premium (PremiumListAdapter), opened by tapping its collapsed header: the
   * served H share (06100, HKD 1,405.00) beside its A share (600100, CNY 1,630.66) and the A share's premium at the
   * served CNY/HKD rate (mkt_exchange.php RMB 1.0856): 1,630.66 x 1.0856 = HKD 1,770.24, +25.996% over the H share.
   */
  @Test
  public void stockConnectAhPremiumFromServedQuotes() throws Exception {
    MainActivity main = SectorJobsTest.marketTab();
    MarketTabFragment tabs = marketTabs(main, "Stock Connect");
    View header = null;
    try {
      assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), app.market.global.MarketConnectFragment.class) != null));
      View connect = find(main.getSupportFragmentManager().getFragments(), app.market.global.MarketConnectFragment.class).getView();
      ((android.widget.ListView) connect.findViewById(R.id.my_listview)).setSelection(5); // scrolled down to the last section
      assertTrue(idleUntil(() -> byText(connect, "A+H Premium") != null));
      header = (View) byText(connect, "A+H Premium").getParent();
      header.performClick();
      animate();
      View section = (View) header.getParent();
      assertTrue(texts(section, new ArrayList<>()).toString(), idleUntil(() -> texts(section, new ArrayList<>()).containsAll(
          List.of("06100", "1405.00", "1630.66", "+25.996%")) && texts(section, new ArrayList<>()).stream().anyMatch(H_6100::contains)));
      // the H share's figures and the A share's lie side by side in one row
      assertSideBySide(rowWith(section.findViewById(R.id.list_sh), "06100"), R.id.hk_code, R.id.hk_nominal, R.id.hk_chg, R.id.dtdc_code, R.id.dtdc_nominal, R.id.dtdc_chg);
    } finally {
      if (header != null) header.performClick(); // the section's expanded state is kept for the next visit
      animate();
      backToHk(tabs);
    }
  }

  /** Logged out, the HK market page shows the put/call ratio banner: the banner page on the stand-in's web host. */
  @Test
  public void hkMarketBannerLoadsTheBannerPage() throws Exception {
    MainActivity main = marketTab();
    assertTrue(idleUntil(() -> main.findViewById(R.id.bs_banner_ad_hk_market_putcall_ratio) != null));
    android.webkit.WebView banner = main.findViewById(R.id.bs_banner_ad_hk_market_putcall_ratio);
    assertEquals("https://wc.brokerage.example/webapp/baobaobanner/market_hk_hsi_putcall_ratio",
        org.robolectric.Shadows.shadowOf(banner).getLastLoadedUrl());
  }

  /** Logged in, the HK market page hides the banner and loads no banner page. */
  @Test
  public void hkMarketBannerHiddenAfterLogin() throws Exception {
    try {
      app.quote.broker.DepthJobsTest.logIn();
      MainActivity main = marketTab();
      assertTrue(idleUntil(() -> main.findViewById(R.id.bs_banner_ad_hk_market_putcall_ratio) != null));
      android.webkit.WebView banner = main.findViewById(R.id.bs_banner_ad_hk_market_putcall_ratio);
      assertEquals(View.GONE, banner.getVisibility());
      assertEquals(null, org.robolectric.Shadows.shadowOf(banner).getLastLoadedUrl());
    } finally {
      app.quote.broker.DepthJobsTest.logOut(server);
    }
  }

  /** The Global tab opens on its index page: the stand-in's page in the app's language, theme and up colour. */
  @Test
  public void globalTabLoadsTheIndexPage() throws Exception {
    MainActivity main = marketTab();
    assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class) != null));
    MarketTabFragment tabs = find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class);
    try {
      ((View) byText(tabs.tabStrip, "Global").getParent()).performClick();
      assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), app.market.global.GlobalMarketFragment.class) != null));
      android.webkit.WebView page = find(main.getSupportFragmentManager().getFragments(), app.market.global.GlobalMarketFragment.class)
          .getView().findViewById(R.id.webview);
      assertTrue(idleUntil(() -> org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl() != null));
      // the app's language (tc), its light theme and green for rises (the default colours)
      assertEquals("http://mcontent.quoteapi.example/content/examplebrokerapp/tc/indexes_main.php?upcolor=green&theme=light",
          org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
    } finally {
      ((View) byText(tabs.tabStrip, "HK").getParent()).performClick();
      ShadowLooper.idleMainLooper();
    }
  }

  /**
   * Market analysis: the HK market page's Market Analysis part opens the analysis (CommonActivity 100). Its pie
   * shows the market's net flow of the day (HSIS.AOI fields 455/456, its HK stocks' flows added up: 00700 +1,220.77M,
   * 00005 +138.50M, 02800 +260.48M); its Turnover tab lists the market a day, the trade date from turnoverToday.php
   * (8,483.57M, warrants 38.27M, CBBCs 46.77M) above the days before (turnoverHist.php).
   */
  @Test
  public void marketAnalysisShowsTheMarketsFlowAndTurnover() throws Exception {
    MainActivity main = marketTab();
    assertTrue(idleUntil(() -> main.findViewById(R.id.netflow_ll) != null));
    main.findViewById(R.id.netflow_ll).performClick();
    Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
    assertEquals(100, next.getIntExtra("activity_type", 0));
    CommonActivity a = opened(Robolectric.buildActivity(CommonActivity.class, next).setup());
    View pie = find(a.getSupportFragmentManager().getFragments(), quote.trans2.TransPieFragment.class).getView();
    String flow = com.talrotia.library.android.util.StringUtil.format2KBMIncludeLan(1619742426.0, 2, true);
    assertTrue(texts(pie, new ArrayList<>()).toString(), idleUntil(() -> ((TransTextView) pie.findViewById(R.id.pie1).findViewById(R.id.net_flow)).getText().equals(flow)));
    a.findViewById(R.id.btn2).performClick();
    View tab = find(a.getSupportFragmentManager().getFragments(), app.turnover2.TurnoverFragment.class).getView();
    assertTrue(texts(tab, new ArrayList<>()).toString(), idleUntil(() -> texts(tab, new ArrayList<>()).contains("2026-12-14")));
    List<String> t = texts(tab, new ArrayList<>());
    int today = t.indexOf("2026-12-14");
    assertEquals(List.of(com.talrotia.library.android.util.StringUtil.formatToKBM(8483568000d, 3, false),
        com.talrotia.library.android.util.StringUtil.formatToKBM(38270000d, 3, false), "(0.451%)",
        com.talrotia.library.android.util.StringUtil.formatToKBM(46770000d, 3, false), "(0.551%)"), t.subList(today + 1, today + 6));
    assertTrue(t.toString(), t.indexOf("2026-12-11") > today);
    // of the 40 days served, the table keeps the latest 20
    assertEquals(20, ((android.widget.ListView) tab.findViewById(R.id.listview)).getAdapter().getCount());
    // a day reads as one line
    assertOneLine(a, ((android.widget.ListView) tab.findViewById(R.id.listview)).getChildAt(0), R.id.date, R.id.mt_total,
        R.id.warrant_total, R.id.warrant_per, R.id.cbbc_total, R.id.cbbc_per);
  }

  /** Web page: the Market Analysis part's short selling entry opens the analysis on its Short Selling page, which loads the stand-in's short-selling page. */
  @Test
  public void shortSellingEntryLoadsTheShortSellingPage() throws Exception {
    MainActivity main = marketTab();
    assertTrue(idleUntil(() -> main.findViewById(R.id.short_sell_ll) != null));
    main.findViewById(R.id.short_sell_ll).performClick();
    Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
    CommonActivity a = opened(Robolectric.buildActivity(CommonActivity.class, next).setup());
    androidx.viewpager.widget.ViewPager pager = a.findViewById(R.id.pager);
    assertEquals(2, pager.getCurrentItem());
    android.webkit.WebView page = find(a.getSupportFragmentManager().getFragments(), app.shortsell.ShortSellWebFragment.class)
        .getView().findViewById(R.id.mywebview);
    assertTrue(idleUntil(() -> org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl() != null));
    assertEquals("http://mcontent.quoteapi.example/content/mobile/compinfo/tc/ci_act_sell.php?style=big",
        org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
  }

  /** An index tapped in an index strip (CommonActivity 7) shows the index's served quote and constituents. */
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
    assertEquals(List.of("Name", "Code", "Last", "Chg", "Chg%", "High/Low"), titles(a.getWindow().getDecorView()));
  }

  /** The index detail (CommonActivity 7) pages through five indexes, as an index list of five hands them over. */
  @Test
  public void indexDetailPagesThroughFiveIndexes() throws Exception {
    QuoteDataUtils.initIndexData(new ArrayList<>(List.of("HSIS.AOI", "HSIS.HSI", "CSI.000001", "SZSE.399001", "SZSE.399015")), "HSIS.AOI");
    CommonActivity a = open(7);
    androidx.viewpager.widget.ViewPager pager = a.findViewById(R.id.view_pager);
    for (int i = 1; i < 5; i++) {
      pager.setCurrentItem(i);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(4, pager.getCurrentItem());
  }

  /** HK stock rankings (market pager 18) open on the top gainers, sorted descending on the change %. */
  @Test
  public void hkRankingsListTopGainers() throws Exception {
    CommonActivity a = open(18);
    // 00700 +1.38%, 02800 +0.92%, 00005 +0.47%
    assertTrue(shown(a).toString(), idleUntil(() -> listsBefore(a, HK_700, HK_2800) && listsBefore(a, HK_2800, HK_5)));
    assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("commonSort.php")));
  }

  /**
   * Streaming form: a user with HK streaming rights (module 7093, from the login) gets the rankings as
   * HKFenmeTroFragment, whose top gainers come from a sort subscription on the TCP feed and whose rows are pushed.
   */
  @Test
  public void streamingUserGetsRankingsFromTheFeed() throws Exception {
    try {
      logInWithStreaming();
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
    } finally {
      app.quote.broker.DepthJobsTest.logOut(server);
    }
  }

  /**
   * Market > HK > More (a streaming user's grid) > Broker Transactions (CommonActivity 10). By Stock, for a stock
   * picked in its search, lists the brokers that traded it (the stand-in's BrokerServlet: 00700's trades of the day
   * bought by its bid queue, sold by its ask queue; Golden Bauhinia Securities sold the most, $1.473B), and its footer
   * reads "Updated: " and the feed's time; a broker tapped opens By Broker on the stocks that broker traded (00700, 00005).
   */
  @Test
  public void hkMoreMenuOpensBrokerTransactions() throws Exception {
    try {
      logInWithStreaming();
      MainActivity main = marketTab();
      assertTrue(idleUntil(() -> main.findViewById(R.id.layout_more) != null && main.findViewById(R.id.layout_more).isShown()));
      main.findViewById(R.id.layout_more).performClick();
      View[] item = new View[1];
      assertTrue(idleUntil(() -> {
        for (View w : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
          if (w.isShown() && byText(w, "Broker Transactions") != null) item[0] = byText(w, "Broker Transactions");
        }
        return item[0] != null;
      }));
      while (!item[0].isClickable()) item[0] = (View) item[0].getParent();
      item[0].performClick();
      Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
      assertEquals(10, next.getIntExtra("activity_type", 0));
      org.robolectric.android.controller.ActivityController<CommonActivity> c = Robolectric.buildActivity(CommonActivity.class, next).setup();
      OPENED.add(c);
      CommonActivity a = c.get();
      app.broker.BrokerStockFragment byStock = find(a.getSupportFragmentManager().getFragments(), app.broker.BrokerStockFragment.class);
      byStock.getView().findViewById(R.id.code).performClick();
      Intent search = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
      c.pause();
      org.robolectric.Shadows.shadowOf(a).receiveResult(search, 10000, new Intent().putExtra("code", "700"));
      c.resume();
      android.widget.ListView list = byStock.getView().findViewById(R.id.list);
      String turnover = "$" + com.talrotia.library.android.util.StringUtil.formatToKBM(1473259741d, 3);
      assertTrue(rows(list).toString(), idleUntil(() -> rows(list).containsAll(List.of("Golden Bauhinia Securities", turnover))));
      TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
      assertTrue(footer.getText().toString(), footer.getText().toString().matches("Updated: .*\\nData for reference only\\."));
      // the first broker of the first section (turnover)
      list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
      app.broker.BrokerListFragment byBroker = find(a.getSupportFragmentManager().getFragments(), app.broker.BrokerListFragment.class);
      android.widget.ListView stocks = byBroker.getView().findViewById(R.id.list);
      assertTrue(rows(stocks).toString(), idleUntil(() -> rows(stocks).stream().anyMatch(t -> t.startsWith("00700  ") && HK_700.contains(t.substring(7)))
          && rows(stocks).stream().anyMatch(t -> t.startsWith("00005  "))));
    } finally {
      app.quote.broker.DepthJobsTest.logOut(server);
    }
  }

  /**
   * By Stock's first broker tapped while the broker names (108 list 5) are not in, as after a new trade
   * day drops them, opens By Broker on the stocks that broker traded, named. By Broker waited for the list and loaded
   * at once too: the second load emptied the rows whose names the first one was matching (IndexOutOfBoundsException
   * in BrokerListFragment.getName, about two taps in three; three are tried).
   */
  @Test
  public void brokerTappedBeforeTheBrokerNamesListsItsStocksNamed() throws Exception {
    app.broker.BrokerCodeFormatter.defaultCode = "5";
    for (int i = 0; i < 3; i++) {
      CommonActivity a = opened(Robolectric.buildActivity(CommonActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
          .putExtra("activity_type", 10)).setup());
      android.widget.ListView brokers = find(a.getSupportFragmentManager().getFragments(), app.broker.BrokerStockFragment.class).getView().findViewById(R.id.list);
      assertTrue(rows(brokers).toString(), idleUntil(() -> rows(brokers).contains("Peak Brokerage")));
      com.talrotia.library.android.util.Bmp108Loader.removeCachedCodes(List.of("5"));
      brokers.performItemClick(brokers.getAdapter().getView(1, null, brokers), 1, 0);
      android.widget.ListView stocks = find(a.getSupportFragmentManager().getFragments(), app.broker.BrokerListFragment.class).getView().findViewById(R.id.list);
      assertTrue(rows(stocks).toString(), idleUntil(() -> rows(stocks).stream().anyMatch(t -> t.startsWith("00005  ") && HK_5.contains(t.substring(7)))));
    }
  }

  /**
   * By Broker's refresh tapped again once a reload's rows are in and before their names: the
   * second reload emptied the rows, and the first one's names answer then named rows by position on the emptied
   * list (IndexOutOfBoundsException in BrokerListFragment.getName). The page stays up with its rows named.
   */
  @Test
  public void brokerRefreshedAgainBeforeTheNamesKeepsItsRowsNamed() throws Exception {
    app.broker.BrokerCodeFormatter.defaultCode = "5";
    CommonActivity a = opened(Robolectric.buildActivity(CommonActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
        .putExtra("activity_type", 10)).setup());
    android.widget.ListView brokers = find(a.getSupportFragmentManager().getFragments(), app.broker.BrokerStockFragment.class).getView().findViewById(R.id.list);
    assertTrue(rows(brokers).toString(), idleUntil(() -> rows(brokers).contains("Peak Brokerage")));
    brokers.performItemClick(brokers.getAdapter().getView(1, null, brokers), 1, 0);
    android.widget.ListView stocks = find(a.getSupportFragmentManager().getFragments(), app.broker.BrokerListFragment.class).getView().findViewById(R.id.list);
    BooleanSupplier named = () -> rows(stocks).stream().anyMatch(t -> t.startsWith("00005  ") && HK_5.contains(t.substring(7)));
    assertTrue(rows(stocks).toString(), idleUntil(named));
    a.findViewById(R.id.refresh).performClick();
    // task by task until the reload's first row is in and its name is not (asked for), then the refresh again at once
    BooleanSupplier unnamed = () -> {
      View row = stocks.getAdapter().getView(1, null, stocks);
      String name = ((TransTextView) row.findViewById(R.id.name)).getText();
      return row.findViewById(R.id.nodata).getVisibility() != View.VISIBLE && (name == null || name.isEmpty());
    };
    ShadowLooper looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
    for (int i = 0; i < 4000 && !unnamed.getAsBoolean(); i++) {
      if (looper.isIdle()) Thread.sleep(5);
      else looper.runOneTask();
    }
    assertTrue(unnamed.getAsBoolean());
    a.findViewById(R.id.refresh).performClick();
    assertTrue(rows(stocks).toString(), idleUntil(named));
  }

  /**
   * Logs DEMO01 in with HK streaming rights (module 7093, asked afresh at the login), so the screens take their
   * streaming (TCP) form; the caller logs out with DepthJobsTest.logOut(server), which also drops the rights.
   */
  static void logInWithStreaming() {
    System.setProperty("stub.user.modules", "7093");
    app.quote.broker.DepthJobsTest.forgetVerifiedRights();
    app.quote.broker.DepthJobsTest.logIn();
    assertTrue(com.talrotia.library.android.util.ConfigurationUtils.isHkQuoteTypeSs());
  }

  /**
   * Streaming form: for a streaming user the HK industries (market pager 16) are IndustryUpFragment, whose
   * rising industries come from a sort subscription on the feed (field 153 descending, 153>=0) and whose rows and
   * leading stocks' names are pushed.
   */
  @Test
  public void streamingUserGetsIndustriesFromTheFeed() throws Exception {
    try {
      logInWithStreaming();
      CommonActivity a = open(16);
      industry.IndustryUpFragment page = find(a.getSupportFragmentManager().getFragments(), industry.IndustryUpFragment.class);
      assertTrue(page != null);
      android.widget.ListView list = page.getView().findViewById(R.id.industry_up);
      // TECH (00700 +1.38%) leads, then FIN (00005 +0.47%); 02800 (ETF +0.92%) is its industry's lead
      assertTrue(rows(list).toString(), idleUntil(() -> rows(list).stream().anyMatch(HK_700::contains) && rows(list).stream().anyMatch(HK_5::contains)));
      List<String> t = rows(list);
      assertTrue(t.toString(), t.indexOf("+1.38%") >= 0 && t.indexOf("+1.38%") < t.indexOf("+0.47%"));
      assertTrue(server.feedCommands().toString(), server.feedCommands().stream().anyMatch(c -> c.matches("-1,6,\\d+,2,153,7,D,0,1000,,153>=0,")));
    } finally {
      app.quote.broker.DepthJobsTest.logOut(server);
    }
  }

  /**
   * A streaming user's HK market page sorts its industries on the feed too; its rising grid shows the
   * rising industries (TECH +1.38%), and its falling grid, with no industry falling, shows its no-data view.
   */
  @Test
  public void streamingUserHkPageShowsRisingIndustriesAsRising() throws Exception {
    try {
      logInWithStreaming();
      MainActivity main = marketTab();
      assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), app.market.global.HkMarketFragment.class) != null));
      View page = find(main.getSupportFragmentManager().getFragments(), app.market.global.HkMarketFragment.class).getView();
      View up = page.findViewById(R.id.gridview_industry_up), down = page.findViewById(R.id.gridview_industry_down);
      assertTrue(texts(up, new ArrayList<>()) + " / " + texts(down, new ArrayList<>()), idleUntil(() -> texts(up, new ArrayList<>()).contains("+1.38%")));
      assertTrue(page.findViewById(R.id.industry_down_nodata).getVisibility() == View.VISIBLE);
    } finally {
      app.quote.broker.DepthJobsTest.logOut(server);
    }
  }

  /**
   * Streaming form: for a streaming user the ETF list (market pager 14) is SectorQuoteFragment, which sorts
   * on the feed (category 4) and shows the fund's pushed quote.
   */
  @Test
  public void streamingUserGetsEtfsFromTheFeed() throws Exception {
    try {
      logInWithStreaming();
      CommonActivity a = open(14);
      app.sector.SectorQuoteFragment page = find(a.getSupportFragmentManager().getFragments(), app.sector.SectorQuoteFragment.class);
      assertTrue(page != null);
      android.widget.ListView list = page.getView().findViewById(R.id.list);
      assertTrue(rows(list).toString(), idleUntil(() -> rows(list).contains("17.520")));
      assertTrue(server.feedCommands().toString(), server.feedCommands().stream().anyMatch(c -> c.matches("-1,6,\\d+,2,235,4,D,0,500,,,")));
    } finally {
      app.quote.broker.DepthJobsTest.logOut(server);
    }
  }

  /**
   * Streaming form: for a streaming user the index page (CommonActivity 7) sorts the index's constituents on
   * the feed (the index code as category) and shows their pushed quotes, without the fund that is no member.
   */
  @Test
  public void streamingUserGetsConstituentsFromTheFeed() throws Exception {
    try {
      logInWithStreaming();
      QuoteDataUtils.initIndexData(new ArrayList<>(List.of("HSIS.HSI")), "HSIS.HSI");
      CommonActivity a = open(7);
      android.widget.ListView list = a.findViewById(R.id.list);
      assertTrue(rows(list).toString(), idleUntil(() -> rows(list).contains("322.800") && rows(list).contains("64.550")));
      org.junit.Assert.assertFalse(rows(list).contains("17.520"));
      assertTrue(server.feedCommands().toString(), server.feedCommands().stream().anyMatch(c -> c.matches("-1,3,\\d+,2,\\d+,HSIS.HSI,[AD],0,1000,.*")));
    } finally {
      app.quote.broker.DepthJobsTest.logOut(server);
    }
  }

  /** The ranking tabs each sort their own way: Top Volume puts the fund (the most traded) above 00700. */
  @Test
  public void rankingTabsResortTheList() throws Exception {
    CommonActivity a = open(18);
    assertTrue(showsAny(a, HK_700));
    // the header's titles (the warrant, CBBC and US rankings show the same header)
    assertEquals(List.of("Name", "Code", "Last", "Chg", "Chg%", "High/Low"), titles(a.findViewById(R.id.field_ll)));
    ((View) byText(a.findViewById(R.id.id_tab), "Top Volume").getParent()).performClick();
    assertTrue(idleUntil(() -> listsBefore(a, HK_2800, HK_700)));
  }

  /**
   * Top Turnover ranks on the day's turnover (235): 00700 above 00005 above the fund. That is also the file's order,
   * so Turnover Rate (96, the volume on the issued shares) shows the field is served: the fund (1.59%) above 00700
   * (0.19%) above 00005 (0.11%).
   */
  @Test
  public void turnoverTabsRankOnTheTurnoverAndItsRate() throws Exception {
    CommonActivity a = open(18);
    assertTrue(showsAny(a, HK_700));
    ((View) byText(a.findViewById(R.id.id_tab), "Top Turnover").getParent()).performClick();
    assertTrue(idleUntil(() -> listsBefore(a, HK_700, HK_5) && listsBefore(a, HK_5, HK_2800)));
    ((View) byText(a.findViewById(R.id.id_tab), "Turnover Rate").getParent()).performClick();
    assertTrue(idleUntil(() -> listsBefore(a, HK_2800, HK_700) && listsBefore(a, HK_700, HK_5)));
  }

  /** The Short Selling tab ranks on the day's short-selling turnover: 00005 (the most shorted) above 00700. */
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
  static List<String> rows(android.widget.ListView list) {
    List<String> out = new ArrayList<>();
    if (list.getAdapter() == null) return out;
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (list.getAdapter().getItemViewType(i) >= 0) texts(list.getAdapter().getView(i, null, list), out);
    }
    return out;
  }

  /** Lays the screen out at 1080x1920; where v then lies on it. */
  static int[] laidOutAt(Activity a, View v) {
    View d = a.getWindow().getDecorView();
    d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    d.layout(0, 0, 1080, 1920);
    int[] at = new int[2];
    v.getLocationInWindow(at);
    return at;
  }

  /** Laid out at 1080x1920, whether v lies wholly on the screen, above 0 high. */
  static boolean onScreen(Activity a, View v) {
    int top = laidOutAt(a, v)[1];
    return v.getHeight() > 0 && top >= 0 && top + v.getHeight() <= 1920;
  }

  /**
   * Laid out at 1080x1920, whether the list, above 0 high, shows one of its rows (not a header or footer) with texts
   * wholly on the screen. (A row of the app's drawn text views alone is 0 high here: Robolectric's legacy fonts have no
   * line height.)
   */
  static boolean showsARow(Activity a, android.widget.AbsListView list) {
    laidOutAt(a, list);
    int[] at = new int[2];
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      row.getLocationInWindow(at);
      if (list.getAdapter().getItemViewType(list.getFirstVisiblePosition() + i) >= 0 && list.getHeight() > 0 && at[1] >= 0
          && at[1] + row.getHeight() <= 1920 && !texts(row, new ArrayList<>()).isEmpty()) return true;
    }
    return false;
  }

  /**
   * Laid out at 1080x1920, fails unless these views of a shown list row read as one line, left to right: each
   * shown and wider than 0, wholly within the row's height, level with the first one (their heights overlap or touch:
   * in the default graphics mode texts measure 0 px high), and starting at or right of the end of the one before.
   */
  static void assertOneLine(Activity a, View row, int... ids) {
    laidOutAt(a, row);
    int top = -1, bottom = 0, end = 0;
    for (int id : ids) {
      View cell = row.findViewById(id);
      assertTrue(a.getResources().getResourceEntryName(id) + " shown: " + cell, cell != null && cell.isShown() && cell.getWidth() > 0);
      android.graphics.Rect at = new android.graphics.Rect(0, 0, cell.getWidth(), cell.getHeight());
      ((ViewGroup) row).offsetDescendantRectToMyCoords(cell, at);
      String name = a.getResources().getResourceEntryName(id) + " " + at.toShortString() + " in " + row.getWidth() + "x" + row.getHeight();
      assertTrue(name + " within the row's height", at.top >= 0 && at.bottom <= row.getHeight());
      assertTrue(name + " right of the one before", at.left >= end);
      if (top < 0) {
        top = at.top;
        bottom = at.bottom;
      }
      assertTrue(name + " in the line", at.top <= bottom && at.bottom >= top);
      end = at.right;
    }
  }

  /** The titles of the sortable header's columns under v, as they are drawn (left to right). */
  static List<String> titles(View v) {
    List<String> out = new ArrayList<>();
    for (View t : all(v, new ArrayList<>())) {
      if (t instanceof com.talrotia.library.components.TitleArrowTextView && t.isShown()) out.add(((com.talrotia.library.components.TitleArrowTextView) t).getText());
    }
    return out;
  }

  /** The first row of the list (as its adapter binds it) that shows this text. */
  static View rowWith(android.widget.AbsListView list, String text) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (list.getAdapter().getItemViewType(i) < 0) continue;
      View row = list.getAdapter().getView(i, null, list);
      if (texts(row, new ArrayList<>()).contains(text)) return row;
    }
    throw new AssertionError(text + " not in " + rows((android.widget.ListView) list));
  }

  /**
   * Laid out 1080 px wide, these views of a list row lie side by side in this order from the left, each above
   * 0 wide, on one line (their middles level) and inside the screen.
   */
  static void assertSideBySide(View row, int... ids) {
    row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    row.layout(0, 0, 1080, row.getMeasuredHeight());
    android.graphics.Rect first = null, last = null;
    for (int id : ids) {
      View v = row.findViewById(id);
      android.graphics.Rect at = new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight());
      ((ViewGroup) row).offsetDescendantRectToMyCoords(v, at);
      String where = v.getResources().getResourceEntryName(id) + " at " + at.toShortString() + " after " + last;
      assertTrue(where, at.width() > 0 && at.right <= 1080 && (last == null || at.left >= last.right)
          && (first == null || Math.abs(at.centerY() - first.centerY()) <= 2));
      if (first == null) first = at;
      last = at;
    }
  }

  /** Whether the pager's current page lists a name of first above a name of then (also rows scrolled out of sight). */
  private static boolean listsBefore(Activity a, List<String> first, List<String> then) {
    androidx.viewpager.widget.ViewPager pager = a.findViewById(R.id.viewpage);
    Fragment page = ((MyFragmentPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    List<String> t = page.getView() == null ? List.of() : rows(page.getView().findViewById(R.id.list));
    int i = firstIndex(t, first), j = firstIndex(t, then);
    return i >= 0 && j > i;
  }

  private static int firstIndex(List<String> texts, List<String> names) {
    for (int i = 0; i < texts.size(); i++) if (names.contains(texts.get(i))) return i;
    return -1;
  }

  public static List<View> all(View v, List<View> out) {
    out.add(v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
    }
    return out;
  }

  /** SH/SZ rankings (market pager 33) list the served A shares. */
  @Test
  public void shSzRankingsListServedShares() throws Exception {
    CommonActivity a = open(33);
    assertTrue(shown(a).toString(), showsAny(a, SH_600100));
    // a row lays its figures side by side in the columns of the rankings' titles
    assertSideBySide(rowWith(a.findViewById(R.id.list), "600100"), R.id.name, R.id.code, R.id.nominal, R.id.change, R.id.change_per, R.id.high_low);
  }

  /** Warrant rankings (market pager 19, the HK market page's warrant "more") open on the top gainers: the rising call, not the falling put. */
  @Test
  public void warrantRankingsListRisingWarrants() throws Exception {
    CommonActivity a = open(19);
    assertTrue(shown(a).toString(), showsAny(a, SectorJobsTest.CALL_13700));
    org.junit.Assert.assertFalse(shown(a).stream().anyMatch(SectorJobsTest.PUT_14700::contains));
  }

  /** CBBC rankings (market pager 20, the HK market page's CBBC "more") open on the top gainers: the rising bull, not the falling bear. */
  @Test
  public void cbbcRankingsListRisingCbbcs() throws Exception {
    CommonActivity a = open(20);
    assertTrue(shown(a).toString(), showsAny(a, SectorJobsTest.BULL_67001));
    org.junit.Assert.assertFalse(shown(a).stream().anyMatch(SectorJobsTest.BEAR_68001::contains));
  }

  /** US rankings (market pager 60, NASDAQ) list the served US stocks. */
  @Test
  public void usRankingsListServedStocks() throws Exception {
    CommonActivity a = open(60);
    assertTrue(shown(a).toString(), showsAny(a, US_ORCH));
    assertSideBySide(rowWith(a.findViewById(R.id.list), "ORCH"), R.id.name, R.id.code, R.id.nominal, R.id.change, R.id.change_per, R.id.high_low);
  }

  /** The warrant filters: tapping a filter opens the filter pop on that filter's choices (issuer, then last trading day). */
  @Test
  public void warrantFiltersOpenOnTheirChoices() throws Exception {
    com.talrotia.library.android.util.StockViewHelper.currentChartCode = "00700";
    CommonActivity a = open(52);
    assertTrue(showsAny(a, HK_700));
    // the fixed column's title; a warrant's price (field4) lies under the Nominal title (header2)
    android.widget.ListView warrants = a.findViewById(R.id.list);
    assertTrue(idleUntil(() -> laidOutAt(a, warrants)[1] > 0 && warrants.getChildCount() > 0));
    assertEquals("Code/Name", ((com.talrotia.library.components.TitleArrowTextView) a.findViewById(R.id.header1)).getText());
    View nominal = a.findViewById(R.id.header2), price = warrants.getChildAt(0).findViewById(R.id.field4);
    int[] title = laidOutAt(a, nominal), cell = laidOutAt(a, price);
    assertTrue(cell[0] + price.getWidth() / 2 > title[0] && cell[0] + price.getWidth() / 2 < title[0] + nominal.getWidth());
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

  /** Tapping an HK industry (FIN, below TECH) opens its page (CommonActivity 21) on that industry's stocks. */
  @Test
  public void hkIndustryRowOpensThatIndustry() throws Exception {
    CommonActivity a = open(16);
    android.widget.ListView list = a.findViewById(R.id.industry_up);
    assertTrue(rows(list).toString(), idleUntil(() -> rows(list).stream().anyMatch(HK_5::contains)));
    // the rising industries are named from list 77
    assertTrue(shown(a).toString(), idleUntil(() -> shown(a).containsAll(List.of("TECH", "FIN"))));
    assertTrue(showsARow(a, list));
    // a row reads as one line, the industry and its change % under the header's change % half, its leading stock beside
    assertOneLine(a, list.getChildAt(0), R.id.stock_name, R.id.stock_percent, R.id.lead_name, R.id.lead_percent);
    int fin = 0; // the FIN row, led by 00005
    while (texts(list.getAdapter().getView(fin, null, list), new ArrayList<>()).stream().noneMatch(HK_5::contains)) fin++;
    assertTrue(fin > 0);
    try {
      list.performItemClick(null, fin, fin);
      CommonActivity page = Robolectric.buildActivity(CommonActivity.class, org.robolectric.Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
      android.widget.ListView stocks = page.findViewById(R.id.list);
      assertTrue(rows(stocks).toString(), idleUntil(() -> rows(stocks).stream().anyMatch(HK_5::contains)));
      assertTrue(showsARow(page, stocks));
      assertEquals(List.of("Name", "Code", "Last", "Chg", "Chg%", "High/Low"), titles(page.findViewById(R.id.field_ll)));
      // the industry list (list 77's names) stands on FIN
      assertTrue(shown(page).toString(), idleUntil(() -> shown(page).contains("FIN")));
      org.junit.Assert.assertFalse(rows(stocks).toString(), rows(stocks).stream().anyMatch(HK_700::contains));
    } finally {
      com.talrotia.library.android.util.StockViewHelper.selectedCode = "";
      com.talrotia.library.android.util.StockViewHelper.sortOrder = "";
    }
  }

  /** Tapping the remark under the HK industries opens nothing and leaves the list up. */
  @Test
  public void hkIndustryRemarkTapStaysOnTheList() throws Exception {
    CommonActivity a = open(16);
    android.widget.ListView list = a.findViewById(R.id.industry_up);
    assertTrue(rows(list).toString(), idleUntil(() -> rows(list).stream().anyMatch(HK_5::contains)));
    list.performItemClick(null, list.getCount() - 1, 0);
    assertEquals(null, org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
  }

  /** A-share industries (market pager 31): the SH industries with their leading shares' served names. */
  @Test
  public void aShareIndustriesShowLeadingShares() throws Exception {
    CommonActivity a = open(31);
    assertTrue(shown(a).toString(), showsAny(a, SH_600100));
    assertTrue(showsARow(a, a.findViewById(R.id.industry_up)));
  }

  /** A header title sorts the list on its column, highest first; tapping it again turns the order. */
  @Test
  public void etfHeaderTapsToggleTheSortOrder() throws Exception {
    CommonActivity a = open(14);
    assertTrue(showsAny(a, HK_2800));
    // the fund category's funds only, no stock
    org.junit.Assert.assertFalse(shown(a).toString(), shown(a).stream().anyMatch(t -> HK_700.contains(t) || HK_5.contains(t)));
    androidx.viewpager.widget.ViewPager pager = a.findViewById(R.id.viewpage);
    app.sector.SectorEtfFragment page = (app.sector.SectorEtfFragment) ((MyFragmentPageAdapter) pager.getAdapter()).getItem(0);
    assertEquals(List.of("Name", "Code", "Last", "Chg", "Chg%", "High/Low"), titles(page.getView().findViewById(R.id.field_ll)));
    View header = page.getView().findViewById(R.id.changePer);
    // the list opens on turnover; the change % title asks for the list by change % (36), highest first, then lowest
    header.performClick();
    assertTrue(page.sortField + page.sortOrder, "36".equals(page.sortField) && "D".equals(page.sortOrder));
    header.performClick();
    assertTrue(page.sortField + page.sortOrder, "36".equals(page.sortField) && "A".equals(page.sortOrder));
    assertTrue(showsAny(a, HK_2800));
    // the fund's row opens its quote page, which takes the ETF quote (quoteETF.php) as the start-up's ETF list names it
    assertTrue(idleUntil(() -> app.futures.cache.MarketDataCache.isETF("2800")));
    android.widget.ListView list = page.getView().findViewById(R.id.list);
    assertSideBySide(rowWith(list, "02800"), R.id.name, R.id.code, R.id.nominal, R.id.change, R.id.change_per, R.id.high_low);
    list.getAdapter().getView(0, null, list).performClick();
    Intent quote = org.robolectric.Shadows.shadowOf(com.talrotia.library.android.util.CommonUtils.currentActivity).getNextStartedActivityForResult().intent;
    opened(Robolectric.buildActivity(CommonActivity.class, quote).setup());
    assertTrue(server.requests().toString(), idleUntil(() -> server.requests().stream().anyMatch(q -> q.contains("/examplefirm/quoteETF.php"))));
  }

  /**
   * The ETF, hot sector, HK and US index constituent and northbound lists: laid out at 1080x1920, each caption of the
   * header stands over its figure in the first stock row shown (the cell's middle within the caption), as the rows run
   * name, code, last, change, change %, high/low. The headers put Code before Name and had no High/Low: the name lay
   * under "Code", the last under "Name".
   */
  @Test
  public void listHeadersStandOverTheirFigures() throws Exception {
    QuoteDataUtils.initIndexData(new ArrayList<>(List.of("HSIS.HSI")), "HSIS.HSI");
    for (int type : new int[] {14, 17, 7, 65, 40}) {
      CommonActivity a = opened(Robolectric.buildActivity(CommonActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
          .putExtra("activity_type", type)).setup());
      View[] row = new View[1];
      assertTrue(type + ": " + shown(a), idleUntil(() -> {
        laidOutAt(a, a.getWindow().getDecorView());
        for (View v : all(a.getWindow().getDecorView(), new ArrayList<>())) {
          if (row[0] == null && v.getId() == R.id.high_low && v.isShown() && !(v instanceof com.talrotia.library.components.TitleArrowTextView)) row[0] = (View) v.getParent();
        }
        return row[0] != null;
      }));
      int[][] columns = {{R.id.name, R.id.name}, {R.id.code, R.id.code}, {R.id.nominal, R.id.nominal}, {R.id.change, R.id.change},
          {R.id.changePer, R.id.change_per}, {R.id.high_low, R.id.high_low}};
      int[] caption = new int[2], cell = new int[2];
      for (int[] c : columns) {
        View title = null, figure = row[0].findViewById(c[1]);
        for (View v : all(a.getWindow().getDecorView(), new ArrayList<>())) {
          v.getLocationInWindow(caption); // the pager's next page lies beyond the screen
          if (title == null && v.getId() == c[0] && v.isShown() && v instanceof com.talrotia.library.components.TitleArrowTextView && caption[0] < 1080) title = v;
        }
        String name = a.getResources().getResourceEntryName(c[1]);
        assertTrue(type + ": no caption over " + name, title != null);
        title.getLocationInWindow(caption);
        figure.getLocationInWindow(cell);
        int middle = cell[0] + figure.getWidth() / 2;
        assertTrue(type + ": " + name + " at " + middle + ", its caption " + caption[0] + ".." + (caption[0] + title.getWidth()),
            middle >= caption[0] && middle < caption[0] + title.getWidth());
      }
    }
  }

  /** The US market page (the market tabs' US tab) of a market home; back on HK when done (the tab chosen is kept). */
  private static void onUsTab(java.util.function.Consumer<View> job) throws Exception {
    MainActivity main = SectorJobsTest.marketTab();
    assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class) != null));
    MarketTabFragment tabs = find(main.getSupportFragmentManager().getFragments(), MarketTabFragment.class);
    try {
      ((View) byText(tabs.tabStrip, "US").getParent()).performClick();
      assertTrue(idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), app.market.global.USMarketFragment.class) != null));
      job.accept(find(main.getSupportFragmentManager().getFragments(), app.market.global.USMarketFragment.class).getView());
    } finally {
      ((View) byText(tabs.tabStrip, "HK").getParent()).performClick();
      ShadowLooper.idleMainLooper();
    }
  }

  /** The US page's index part is a web page: the stand-in's index bar (content host, framing language, theme, up colour). */
  @Test
  public void usTabIndexPartLoadsTheIndexBarPage() throws Exception {
    onUsTab(us -> {
      android.webkit.WebView web = us.findViewById(R.id.us_index_web);
      org.robolectric.shadows.ShadowWebView page = org.robolectric.Shadows.shadowOf(web);
      try {
        assertTrue(idleUntil(() -> page.getLastLoadedUrl() != null));
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      String url = page.getLastLoadedUrl();
      assertTrue(url, url.matches("http://mcontent\\.quoteapi\\.example/content/examplebrokerapp/(tc|sc)/index_bar_expand\\.php\\?.*")
          && url.matches(".*[?&]theme=(light)?(&.*|$)") && url.matches(".*[?&]upcolor=(red|green)(&.*|$)"));
    });
  }

  /**
   * The US page's industries: the one served industry (TECH: ORCH +1.35%, NWSF +0.48%, mean +0.92%) rises,
   * named from the US industry list (static list 90), led by ORCH; no industry falls. Tapping it opens the
   * industry's page (CommonActivity 64) on it: its stocks, and its advances (2) from us_industryADUI.php; a tap on
   * an empty slot opens nothing.
   */
  @Test
  public void usTabIndustriesOpenTheIndustryPage() throws Exception {
    onUsTab(us -> {
      android.widget.GridView up = us.findViewById(R.id.gridview_industry_up);
      try {
        assertTrue(texts(up, new ArrayList<>()).toString(), idleUntil(() ->
            texts(up, new ArrayList<>()).containsAll(List.of("TECH", "+0.92%", "Orchard Devices Inc", "+1.35%"))));
        assertTrue(us.findViewById(R.id.industry_down_nodata).getVisibility() == View.VISIBLE);
        // a tile names its industry above the industry's leading stock
        assertTrue(up.getChildAt(0).findViewById(R.id.value1).getTop() < up.getChildAt(0).findViewById(R.id.value3).getTop());
        // the grid keeps three slots; tapping an empty one opens nothing
        up.getChildAt(1).performClick();
        assertTrue(org.robolectric.Shadows.shadowOf((Activity) us.getContext()).getNextStartedActivity() == null);
        up.getChildAt(0).performClick();
        Intent next = org.robolectric.Shadows.shadowOf((Activity) us.getContext()).getNextStartedActivity();
        assertTrue(next.getIntExtra("activity_type", 0) == 64);
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, next).setup().get();
        android.widget.ListView list = page.findViewById(R.id.list);
        assertTrue(rows(list).toString(), idleUntil(() -> rows(list).stream().anyMatch(US_ORCH::contains) && rows(list).contains("NWSF")));
        assertTrue(showsARow(page, list));
        assertTrue(idleUntil(() -> "2".equals(((TransTextView) page.findViewById(R.id.up_bar)).getText())));
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    });
  }

  /** US industries (market pager 66, the US page's industries "more"): rising, TECH led by ORCH; falling: none. */
  @Test
  public void usIndustriesListRisersAndNoFallers() throws Exception {
    CommonActivity a = open(66);
    assertTrue(shown(a).toString(), idleUntil(() -> shown(a).containsAll(List.of("+0.92%", "Orchard Devices Inc"))));
    assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("us_tradeStatus.php")));
    assertTrue(showsARow(a, a.findViewById(R.id.industry_up)));
    ((View) byText(a.findViewById(R.id.id_tab), "Top Falling").getParent()).performClick();
    assertTrue(idleUntil(() -> {
      for (View v : all(a.getWindow().getDecorView(), new ArrayList<>())) {
        if (v.getId() == R.id.industry_up_nodata && v.isShown()) return true;
      }
      return false;
    }));
  }

  /** US index constituents (market pager 65) list the served US stocks. */
  @Test
  public void usConstituentsListServedStocks() throws Exception {
    CommonActivity a = open(65);
    assertTrue(shown(a).toString(), showsAny(a, US_ORCH));
    androidx.viewpager.widget.ViewPager pager = a.findViewById(R.id.viewpage);
    assertEquals(List.of("Name", "Code", "Last", "Chg", "Chg%", "High/Low"), titles(((MyFragmentPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()));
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
