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
    StartSteps.behindPackageCheckOnMarketHome();
  }

  @After
  public void stop() {
    try {
      if (app.core.AppFacade.isLoginOn()) {
        app.tormetor.CashInOutTest.Companion.logOut();
        login2.LoginSteps.INSTANCE.letEnterpriseLockExpire();
      }
    } finally {
      com.talrotia.library.android.ModuleManager.curMenuId = com.talrotia.library.android.ModuleManager.MERGER_QUOTE;
      server.stop();
    }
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
  static void tap(View v) {
    while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
    v.performClick();
  }

  /**
   * Jobs 9 and 8: on the Quote tab the search key opens the code search; confirming with nothing keyed is refused;
   * the user keys 7 0 0 and confirms; back on the (restarted) main screen the quote page shows the stock the
   * stand-in serves. The pad's keys and the hot codes lie on a 1080x1920 screen; the delete key reads.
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
    // at 1080x1920 the hot-code strip's three tabs share its width (they took their words' widths, "HKUSSH/SZ"),
    // and its HK page shows the hot codes the stand-in serves above the pad (its grid was 0 px high)
    java.util.function.Supplier<View> hotCode = () -> List.of("港湾数码控股", "港灣數碼控股", "Harbour Digital Holdings").stream()
        .map(name -> byText(search.findViewById(R.id.hot_viewpager), name)).filter(java.util.Objects::nonNull).findFirst().orElse(null);
    assertTrue(MarketQuotesTest.idleUntil(() -> laidOut(search) != null && hotCode.get() != null));
    View hot = hotCode.get();
    assertTrue(hot.getHeight() + " px at " + at(hot)[1], hot.getHeight() > 0 && at(hot)[1] + hot.getHeight() <= at(search.findViewById(R.id.keyboard_title))[1]);
    ViewGroup hotTabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.hot_tab)).getChildAt(0);
    for (int i = 0; i < 3; i++) assertEquals(360, hotTabs.getChildAt(i).getWidth());
    // the pad's delete key is drawn in a colour that reads on the pad
    android.widget.ImageView delete = search.findViewById(R.id.keyboard_back_iv);
    assertTrue(delete.getImageTintList() != null && contrast(delete.getImageTintList().getDefaultColor(), background(delete)) >= 3);
    search.findViewById(R.id.keyboard_search).performClick(); // nothing keyed yet: refused
    idle(200);
    assertFalse(search.isFinishing());
    for (int key : new int[] {R.id.keyboard_7, R.id.keyboard_0, R.id.keyboard_0}) search.findViewById(key).performClick();
    idle(1500);
    // at 1080x1920 the number pad's five rows share its third of the screen, so every key lies on it; the
    // confirm key is labelled, and the stock search shows no broker search's "no matching stock"
    laidOut(search);
    for (int key : new int[] {R.id.keyboard_1, R.id.keyboard_00, R.id.keyboard_back, R.id.keyboard_search}) {
      View k = search.findViewById(key);
      assertTrue(k.getHeight() + " px at " + at(k)[1], k.isShown() && k.getHeight() > 0 && at(k)[1] + k.getHeight() <= 1920);
    }
    assertEquals(search.getString(R.string.com_talrotia_confirm), ((TextView) search.findViewById(R.id.keyboard_search)).getText().toString());
    assertFalse(search.findViewById(R.id.resultStr_broker).isShown());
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

  /** Opens the stock's quote page as a list row does (the tapped code, then CommonActivity type 1), laid out once its price shows. */
  static com.talrotia.library.mq.basefragments.CommonActivity quotePage(String code) throws InterruptedException {
    com.dorravio.android.talrotia.screen.quote.QuoteUtils.InitQuoteData(List.of(code), code);
    android.content.Intent open = new android.content.Intent(RuntimeEnvironment.getApplication(),
        com.talrotia.library.mq.basefragments.CommonActivity.class).putExtra("activity_type", 1);
    com.talrotia.library.mq.basefragments.CommonActivity page =
        Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity.class, open).setup().get();
    assertTrue(MarketQuotesTest.idleUntil(() -> "322.800".equals(text(laidOut(page), R.id.nominal))));
    return page;
  }

  /** Lays the page out as a frame would, so lists bind their rows. */
  private static android.app.Activity laidOut(android.app.Activity page) {
    View d = page.getWindow().getDecorView();
    d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    d.layout(0, 0, 1080, 1920);
    return page;
  }

  /** The text of the first shown view with this id (TextView or the app's drawn TransTextView). */
  private static String text(android.app.Activity page, int id) {
    for (View v : MarketQuotesTest.all(page.getWindow().getDecorView(), new ArrayList<>())) {
      if (v.getId() != id || !v.isShown()) continue;
      if (v instanceof TextView) return ((TextView) v).getText().toString();
      if (v instanceof com.talrotia.library.components.TransTextView) return ((com.talrotia.library.components.TransTextView) v).getText();
    }
    return null;
  }

  /** Left, top and right of the view in its window. */
  private static int[] at(View v) {
    int[] xy = new int[2];
    v.getLocationInWindow(xy);
    return new int[] {xy[0], xy[1], xy[0] + v.getWidth()};
  }

  /** The texts of the shown views with this id under v, in order. */
  private static List<String> column(View v, int id) {
    List<String> out = new ArrayList<>();
    for (View c : MarketQuotesTest.all(v, new ArrayList<>())) {
      if (c.getId() != id || !c.isShown()) continue;
      String t = c instanceof TextView ? ((TextView) c).getText().toString()
          : c instanceof com.talrotia.library.components.TransTextView ? ((com.talrotia.library.components.TransTextView) c).getText() : "";
      if (t != null && !t.isEmpty()) out.add(t);
    }
    return out;
  }

  /**
   * The quote fields, capital flow and the buy/sell pie: the quote page's cells show the fields the stand-in
   * serves (00700 in stocks.csv), each in its own cell; then the day's net flow, the block trades' part and the pie's
   * block and retail buys and sells of the capital flow it serves (fields 88/400).
   */
  @Test
  public void quotePageShowsTheQuoteFieldsAndCapitalFlow() throws Exception {
    android.app.Activity page = quotePage("700");
    assertTrue(MarketQuotesTest.idleUntil(() -> "322.600".equals(text(page, R.id.bid))));
    assertEquals("324.600", text(page, R.id.high));
    assertEquals("317.200", text(page, R.id.low));
    assertEquals("319.000", text(page, R.id.open));
    assertEquals("322.800", text(page, R.id.ask));
    assertEquals(com.talrotia.library.android.util.StringUtil.formatToKBMVolume(18452300L, 2), text(page, R.id.volume));
    assertEquals(com.talrotia.library.android.util.StringUtil.formatToKBM(5943218000L, 2), text(page, R.id.turnover));
    assertEquals("60", text(page, R.id.value0)); // No. of trades: the day's minute bars of bars.csv
    assertEquals("18.60", text(page, R.id.value1)); // P/E (43)
    assertEquals("2.905", text(page, R.id.value3)); // DPS (44): last 322.80 x yield 0.9 %
    // laid out at 1080x1920 the panel is a grid: in one row, left to right, High's caption, its value, the Open cell
    int[] caption = at(laidOut(page).findViewById(R.id.high_text)), high = at(page.findViewById(R.id.high)), open = at(page.findViewById(R.id.open_text));
    assertTrue(caption[0] < caption[2] && caption[2] <= high[0] && high[0] < high[2] && high[2] <= open[0] && open[0] < 1080
        && caption[1] == high[1] && high[1] == open[1]);
    // 00700 in stocks.csv: turnover 5,943,218,000; last 322.80 in a day range of 317.20-324.60, so the stand-in
    // counts 0.3 + 0.4 x 5.60 / 7.40 of it bought; block trades (500,000 or more) are a fifth of each side
    double buy = 5943218000d * (0.3 + 0.4 * 5.6 / 7.4), sell = 5943218000d - buy;
    assertTrue(MarketQuotesTest.idleUntil(() -> text(page, R.id.net_flow) != null && !text(page, R.id.net_flow).isEmpty()));
    assertEquals(com.talrotia.library.android.util.StringUtil.format2KBMIncludeLan(buy - sell, 2, true), text(page, R.id.net_flow));
    assertEquals(com.talrotia.library.android.util.StringUtil.format2KBMIncludeLan((buy - sell) * 0.2, 2, true), text(page, R.id.in_flow));
    assertEquals(com.talrotia.library.android.util.StringUtil.format2KBMIncludeLan(buy * 0.2, 2), text(page, R.id.block_buy));
    assertEquals(com.talrotia.library.android.util.StringUtil.format2KBMIncludeLan(sell * 0.8, 2), text(page, R.id.private_sell));
    // the pie's keys (the squares the code fills with the slices' colours) have a size beside their figures
    for (int key : new int[] {R.id.blk_b_txt, R.id.pri_b_txt, R.id.pri_s_txt, R.id.blk_s_txt}) assertTrue(laidOut(page).findViewById(key).getWidth() > 0);
  }

  /**
   * Issues 40 and 45: on the light theme the app starts with, and again after Settings > Theme > Dark, every text the
   * quote page and the market home's HK tab (its Stocks rankings open) show reads on the first opaque background under
   * it (WCAG contrast 3 or more): a TextView in its text colour, the app's drawn texts (TransTextView and the like) in
   * their paint's; the capital flow pie's percentages in their colour on their slice's. The app drew the texts it gave
   * no colour in white, the capital flow's retail figures in the pie's pale fills, and the percentages in the theme's
   * accent, orange, green and red on the pie's reds and greens.
   */
  @Test
  public void quotePageReadsOnTheLightAndTheDarkTheme() throws Exception {
    try {
      for (boolean dark : new boolean[] {false, true}) {
        if (dark) {
          android.app.Activity settings = Robolectric.buildActivity(
              com.dorravio.android.talrotia.setting.level_two.SettingActivity.class).setup().get();
          idle(500);
          tap(settings.findViewById(R.id.setting_theme_color_layout));
          idle(500);
          tap(settings.findViewById(R.id.setting_dark_layout));
          idle(500);
        }
        assertEquals(dark, com.dorravio.android.talrotia.setting.level_two.SettingHelper.isDarkTheme());
        android.app.Activity page = quotePage("700");
        assertTrue(MarketQuotesTest.idleUntil(() -> column(laidOut(page).findViewById(R.id.trans_listview), R.id.AMS).size() == 5
            && !column(page.getWindow().getDecorView(), R.id.private_buy).isEmpty()));
        assertReads(page.getWindow().getDecorView(), dark);
        MainActivity main = SectorJobsTest.marketTab();
        assertTrue(MarketQuotesTest.idleUntil(() -> main.findViewById(R.id.layout_stock) != null));
        if (!main.findViewById(R.id.stock_ll).isShown()) main.findViewById(R.id.layout_stock).performClick(); // kept open once opened
        View hk = MarketQuotesTest.find(main.getSupportFragmentManager().getFragments(), app.market.global.HkMarketFragment.class).getView();
        assertTrue(MarketQuotesTest.idleUntil(() -> laidOut(main) != null && column(hk, R.id.code).contains("00700")
            && column(hk, R.id.value1).contains("TECH") && !column(hk, R.id.HSICallRatieTxt).isEmpty()));
        assertReads(hk, dark);
      }
    } finally {
      com.dorravio.android.talrotia.setting.level_two.SettingHelper.changeThemeFromSetting(
          com.dorravio.android.talrotia.setting.level_two.SettingHelper.WHITE);
    }
  }

  /**
   * Fails naming each shown text under root whose colour reads at a contrast under 3 on the first opaque background under
   * it, and each pie (PieChartView) whose percentage colour reads so on its slice's.
   */
  public static void assertReads(View root, boolean dark) throws ReflectiveOperationException {
    List<String> faint = new ArrayList<>();
    for (View v : MarketQuotesTest.all(root, new ArrayList<>())) {
      if (v instanceof com.talrotia.library.components.PieChartView && v.isShown()) {
        List<?> slices = (List<?>) field(v, "dataColors"), labels = (List<?>) field(v, "valueColors");
        for (int i = 0; i < labels.size(); i++) {
          if (contrast((Integer) labels.get(i), (Integer) slices.get(i)) < 3) faint.add(String.format("pie %d #%08X on #%08X", i, labels.get(i), slices.get(i)));
        }
      }
      Object text = v instanceof TextView ? ((TextView) v).getText() : field(v, "text"), paint = field(v, "paint");
      Integer colour = v instanceof TextView ? (Integer) ((TextView) v).getCurrentTextColor()
          : paint instanceof android.graphics.Paint ? (Integer) ((android.graphics.Paint) paint).getColor() : null;
      if (!v.isShown() || colour == null || !(text instanceof CharSequence) || ((CharSequence) text).length() == 0) continue;
      int under = background(v), a = colour >>> 24, drawn = 0; // the text's colour as drawn over the background
      for (int shift = 0; shift < 24; shift += 8) drawn |= (((colour >> shift) & 0xFF) * a + ((under >> shift) & 0xFF) * (255 - a)) / 255 << shift;
      if (contrast(drawn, under) < 3) {
        faint.add(String.format("%s '%s' #%06X on #%06X", v.getId() == View.NO_ID ? v.getClass().getSimpleName()
            : v.getResources().getResourceEntryName(v.getId()), text, drawn, under & 0xFFFFFF));
      }
    }
    assertTrue("dark " + dark + ": " + faint, faint.isEmpty());
  }

  /** The colour of the first opaque background of v or a parent (a colour, or a shape's fill), up to the window's. */
  static int background(View v) {
    for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
      android.graphics.drawable.Drawable d = v.getBackground() == null ? null : v.getBackground().getCurrent();
      int c = d instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) d).getColor()
          : d instanceof android.graphics.drawable.GradientDrawable && ((android.graphics.drawable.GradientDrawable) d).getColor() != null
          ? ((android.graphics.drawable.GradientDrawable) d).getColor().getDefaultColor() : 0;
      if (c >>> 24 == 0xFF) return c;
    }
    throw new AssertionError("no opaque background");
  }

  /** A field of the view's class or a superclass (the app's drawn texts keep their text and paint in fields). */
  private static Object field(View v, String name) throws ReflectiveOperationException {
    for (Class<?> c = v.getClass(); c != View.class; c = c.getSuperclass()) {
      for (java.lang.reflect.Field f : c.getDeclaredFields()) {
        if (f.getName().equals(name)) {
          f.setAccessible(true);
          return f.get(v);
        }
      }
    }
    return null;
  }

  /** WCAG contrast ratio of two opaque colours: (lighter + 0.05) / (darker + 0.05) of their relative luminance. */
  static double contrast(int a, int b) {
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

  /**
   * The quote grid's expand row, tapped, then another code looked up in the page's search: the quote page shows
   * that code's last price (00005 64.550); tapped again (collapsed), the next code's too (00700 322.800).
   */
  @Test
  public void lastPriceShowsForCodesLookedUpAfterTheExpandRow() throws Exception {
    com.dorravio.android.talrotia.screen.quote.QuoteUtils.InitQuoteData(List.of("700"), "700");
    org.robolectric.android.controller.ActivityController<com.talrotia.library.mq.basefragments.CommonActivity> c =
        Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity.class, new android.content.Intent(
            RuntimeEnvironment.getApplication(), com.talrotia.library.mq.basefragments.CommonActivity.class).putExtra("activity_type", 1)).setup();
    android.app.Activity page = c.get();
    assertTrue(MarketQuotesTest.idleUntil(() -> "322.800".equals(text(laidOut(page), R.id.nominal))));
    for (String[] next : new String[][] {{"5", "64.550"}, {"700", "322.800"}}) {
      page.findViewById(R.id.expand_ll).performClick();
      idle(500);
      tap(page.findViewById(R.id.search));
      android.content.Intent asked = org.robolectric.Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
      c.pause();
      org.robolectric.Shadows.shadowOf(page).receiveResult(asked, 10000, new android.content.Intent().putExtra("code", next[0]));
      c.resume();
      assertTrue(next[0] + ": " + text(page, R.id.nominal), MarketQuotesTest.idleUntil(() -> next[1].equals(text(laidOut(page), R.id.nominal))));
    }
  }

  /**
   * Trades: the quote page's top five lists the prices traded most (quoteTransChart.php, from the day's
   * minute trades of bars.csv: 370,858 shares at 323.050 first); tapping it opens the trade pages (CommonActivity 38)
   * on the same distribution, and their Transactions tab lists the day's trades, the last (10:29, 322.80) first.
   */
  @Test
  public void topTradesOpenTheTradePages() throws Exception {
    android.app.Activity page = quotePage("700");
    View top = page.findViewById(R.id.trans_listview);
    assertTrue(MarketQuotesTest.idleUntil(() -> column(laidOut(page).findViewById(R.id.trans_listview), R.id.AMS).size() == 5));
    assertEquals("370,858", column(top, R.id.AMS).get(0));
    assertEquals("323.050", column(top, R.id.remark_change).get(0));
    // the row lays its price, bars and volumes side by side: each volume lies inside the row, the AMS bar has a fill
    ViewGroup row = (ViewGroup) ((ViewGroup) top).getChildAt(0);
    for (int id : new int[] {R.id.AMS, R.id.Non_AMS}) {
      View volume = row.findViewById(id);
      assertTrue(volume.getHeight() > 0 && volume.getParent() == row && volume.getBottom() <= row.getHeight() && volume.getRight() <= row.getWidth());
    }
    assertTrue(row.findViewById(R.id.ams_color).getBackground() != null);
    tap(page.findViewById(R.id.trans_list_ll));
    android.content.Intent next = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
    assertEquals(38, next.getIntExtra("activity_type", 0));
    android.app.Activity trades = Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity.class, next).setup().get();
    androidx.viewpager.widget.ViewPager pager = trades.findViewById(R.id.pager);
    assertEquals(2, pager.getCurrentItem());
    assertTrue(MarketQuotesTest.idleUntil(() -> column(laidOut(trades).findViewById(R.id.pager), R.id.remark_change).contains("323.050")));
    trades.findViewById(R.id.btn2).performClick();
    assertTrue(MarketQuotesTest.idleUntil(() -> MarketQuotesTest.texts(laidOut(trades).findViewById(R.id.pager), new ArrayList<>()).contains("10:29:00")));
    // a trade reads as one line within the row's fixed height
    MarketQuotesTest.assertOneLine(trades, ((android.widget.ListView) trades.findViewById(R.id.detail_listview)).getChildAt(0),
        R.id.time, R.id.flag, R.id.volume, R.id.price, R.id.turnover);
  }

  /**
   * Back on the Quote tab while logged in with HK streaming: the tab's page is built anew and takes the broker queue
   * view it keeps (BrokerPanel) out of the page it left (adding it there failed: "The specified child already has a
   * parent", and the queue stayed away).
   */
  @Test
  public void quoteTabAfterLoginTakesItsBrokerViewBack() throws Exception {
    try {
      MarketQuotesTest.logInWithStreaming();
      View tabs = home(launch()).getView();
      for (int tab : new int[] {R.id.quote, R.id.watchList, R.id.quote}) {
        tabs.findViewById(tab).performClick();
        idle(1500);
      }
      // the HK page's broker container holds the queue (the SH/SZ page's stays empty)
      assertTrue(MarketQuotesTest.all(tabs, new ArrayList<>()).stream().anyMatch(v -> v.getId() == R.id.broker_container
          && v.isShown() && ((ViewGroup) v).getChildCount() == 1));
    } finally {
      app.quote.broker.DepthJobsTest.logOut(server);
    }
  }

  /**
   * On a game server (the login's uiCtrlType 1) the quote page has its HK page alone; the pre-IPO landing's jump to
   * the quote page's fourth tab opens it on that one page (it opened past the end: pages.get(currentTab) threw).
   */
  @Test
  public void gameServerQuotePageOpensOnItsOnePage() throws Exception {
    System.setProperty("stub.login.uiCtrlType", "1");
    try {
      app.quote.broker.DepthJobsTest.logIn();
      assertTrue(com.dorravio.android.talrotia.login.util.LoginUtil.isGameServer());
      MainActivity main = launch(); // it opens on the trade page
      // the pre-IPO landing (BSWebAPILanding): the quote page's fourth tab, then the quote menu
      com.talrotia.library.android.util.CommonUtils.jumpIndexD = 3;
      com.talrotia.library.android.util.CommonUtils.jumpPosition = 2;
      com.talrotia.library.android.ModuleManager.changeMainMenu(com.talrotia.library.android.ModuleManager.MERGER_QUOTE);
      idle(1500);
      QuoteHomeFragment home = home(main);
      // its tab strip is titled (HK first; the tabs are disabled on a game server)
      assertTrue(home.quoteFragment.getView() != null && byText(home.quoteFragment.getView(), "HK") != null);
    } finally {
      System.clearProperty("stub.login.uiCtrlType");
      app.quote.broker.DepthJobsTest.logOut(server);
    }
  }

  /** The trade pages (CommonActivity 38) of a stock, opened on the pie as the quote bottom bar's capital flow opens them. */
  private static com.talrotia.library.mq.basefragments.CommonActivity tradePages(String code) {
    com.talrotia.library.android.util.CommonUtils.jumpPosition = 0;
    com.talrotia.library.android.util.StockViewHelper.pendingTitle = code;
    android.content.Intent open = new android.content.Intent(RuntimeEnvironment.getApplication(),
        com.talrotia.library.mq.basefragments.CommonActivity.class).putExtra("activity_type", 38);
    return Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity.class, open).setup().get();
  }

  /**
   * The trade pages' pie: its second pie is the mean of the stock's last five trade days (quoteTransTurnover.php from
   * bars.csv: 00700's net flows of 8-14 Dec -737.07M, -2,113.52M, -946.55M, -1,232.53M, +1,216.28M).
   */
  @Test
  public void tradePagesPieAveragesTheLastFiveDays() throws Exception {
    com.talrotia.library.mq.basefragments.CommonActivity trades = tradePages("700");
    View average = MarketQuotesTest.find(trades.getSupportFragmentManager().getFragments(), app.quote.transpie.TransPieFragment.class)
        .getView().findViewById(R.id.pie2).findViewById(R.id.net_flow);
    String mean = com.talrotia.library.android.util.StringUtil.format2KBMIncludeLan(-762677426.44, 2, true);
    assertTrue(MarketQuotesTest.idleUntil(() -> mean.equals(((com.talrotia.library.components.TransTextView) average).getText())));
  }

  /**
   * Turnover: the trade pages (CommonActivity 38, opened as the quote page's capital flow opens them) on their
   * Turnover tab list the stock's turnover a day, newest first, with the change on the day before (quoteTransTurnover.php
   * from bars.csv: 00700 traded 18,452,300 shares on 2026-12-14 at a mid price of 320.90, 23,447,264 at 319.15 the day before).
   */
  @Test
  public void tradePagesTurnoverTabListsTheDays() throws Exception {
    com.talrotia.library.mq.basefragments.CommonActivity trades = tradePages("700");
    trades.findViewById(R.id.btn4).performClick();
    View tab = MarketQuotesTest.find(trades.getSupportFragmentManager().getFragments(), app.turnover.TurnoverFragment.class).getView();
    assertTrue(MarketQuotesTest.idleUntil(() -> laidOut(trades) != null && column(tab, R.id.turnover).size() > 1));
    double day = 18452300 * (319.0 + 322.8) / 2, before = 23447264 * (319.9 + 318.4) / 2;
    assertEquals("2026-12-14", column(tab, R.id.date).get(0));
    assertEquals(com.talrotia.library.android.util.StringUtil.formatToKBM(day, 2, false), column(tab, R.id.turnover).get(0));
    assertEquals(com.talrotia.library.android.util.StringUtil.formatToKBM(day - before, 2, true), column(tab, R.id.last_day).get(0));
    assertTrue(MarketQuotesTest.showsARow(trades, tab.findViewById(R.id.listview)));
    MarketQuotesTest.assertOneLine(trades, ((android.widget.ListView) tab.findViewById(R.id.listview)).getChildAt(0), R.id.date, R.id.turnover, R.id.last_day, R.id.avg);
  }

  /**
   * Web page: the online service (PhoneServiceDialog.startOnlineService, CommonActivity 1020, from the quote
   * page's phone pop) shows the account web view, which sends the session's token and language to the important-notice
   * page of the stand-in's web host (a post, which Robolectric's WebView does not record: PostingWebView keeps it).
   */
  @Test
  @Config(shadows = {ShadowAlphaBitmap.class, PostingWebView.class})
  public void onlineServiceOpensTheNoticePage() throws Exception {
    android.content.Intent open = new android.content.Intent(RuntimeEnvironment.getApplication(),
        com.talrotia.library.mq.basefragments.CommonActivity.class).putExtra("activity_type", 1020);
    com.talrotia.library.mq.basefragments.CommonActivity page =
        Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity.class, open).setup().get();
    idle(500);
    android.webkit.WebView web = (android.webkit.WebView) MarketQuotesTest.find(page.getSupportFragmentManager().getFragments(),
        app.accountopen.AccountOpeningFragment.class).getView();
    PostingWebView sent = org.robolectric.shadow.api.Shadow.extract(web);
    assertEquals("https://mobile.brokerage.example/portal.web/mobile/VendorPushMsgImportant.aspx", sent.postedUrl);
    // no one logged in: an empty session token; the app's language (traditional Chinese) as the web host names it
    assertEquals("token=&lang=big5", new String(sent.postedData, java.nio.charset.StandardCharsets.UTF_8));
  }

  /** A WebView that keeps what it was asked to post (Robolectric's records only the pages it loads). */
  @org.robolectric.annotation.Implements(android.webkit.WebView.class)
  public static class PostingWebView extends org.robolectric.shadows.ShadowWebView {
    public String postedUrl;
    public byte[] postedData;

    @org.robolectric.annotation.Implementation
    protected void postUrl(String url, byte[] data) {
      postedUrl = url;
      postedData = data;
    }
  }

  /** The shown pop window holding a view with this id. */
  private static View popWith(int id) {
    for (View w : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
      if (w.isShown() && w.findViewById(id) != null) return w;
    }
    return null;
  }

  /**
   * Bottom bar: More, then Add to Watchlist puts the stock in the HK watchlist; the next More offers Remove
   * instead of Add.
   */
  @Test
  public void moreAddsTheStockToTheWatchlist() throws Exception {
    android.app.Activity page = quotePage("700");
    try {
      tap(byText(page.getWindow().getDecorView(), "More"));
      View pop = popWith(R.id.item_add);
      assertTrue(texts(pop, new ArrayList<>()).contains("Add to Watchlist"));
      tap(pop.findViewById(R.id.item_add));
      assertTrue(app.watchlist3.WatchlistManager.getZenraTroCode().contains("700"));
      assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", 0).getString("hkWatchlist", "").contains("700"));
      tap(byText(page.getWindow().getDecorView(), "More"));
      pop = popWith(R.id.item_add);
      assertFalse(pop.findViewById(R.id.item_add).isShown());
      assertTrue(texts(pop, new ArrayList<>()).contains("Remove from Watchlist"));
    } finally {
      app.watchlist3.WatchlistManager.getZenraTroCode().remove("700");
    }
  }

  /**
   * Bottom bar: Trade before logging in brings up the login pop and opens no order; logged in, the page shows the
   * user's holding of the stock, and Trade opens the order ticket (CommonActivity 2001) for the stock at its served
   * last price.
   */
  @Test
  public void tradeOpensTheOrderTicketAfterLogin() throws Exception {
    com.talrotia.library.android.util.StockViewHelper.settingsArgs = null;
    String label = com.talrotia.library.android.util.StockViewHelper.placeOrderLabel;
    try {
      launch(); // the main screen under the quote page shows the login pop
      android.app.Activity page = quotePage("700");
      tap(byText(page.getWindow().getDecorView(), "Trade"));
      assertTrue(MarketQuotesTest.idleUntil(() -> login2.LoginOrLogoutInterface.Login.INSTANCE.isLoginDialogShowing()));
      assertEquals(null, org.robolectric.Shadows.shadowOf(page).getNextStartedActivity());
      login2.LoginOrLogoutInterface.Login.dismissLoginDialog();
    } finally {
      com.talrotia.library.android.util.StockViewHelper.pendingTradeLogin = false;
      com.talrotia.library.android.util.StockViewHelper.settingsArgs = null;
      com.talrotia.library.android.util.StockViewHelper.placeOrderLabel = label;
    }
    login2.LoginSteps.INSTANCE.logIn(Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get(),
        login2.LoginSteps.USER, login2.LoginSteps.PASSWORD);
    android.app.Activity page = quotePage("700");
    // the user holds 1,000 shares of 00700 (user.properties): the holding row shows them and their value at 322.80
    assertTrue(MarketQuotesTest.idleUntil(() -> "1,000".equals(text(laidOut(page), R.id.holding))));
    assertEquals(com.dorravio.android.talrotia.screen.trade.TradeUtil.getFormattedAmountMoney(322800.0), text(page, R.id.holding_value));
    tap(byText(page.getWindow().getDecorView(), "Trade"));
    android.content.Intent next = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
    assertEquals(2001, next.getIntExtra("activity_type", 0));
    android.os.Bundle order = com.talrotia.library.android.util.StockViewHelper.activityArgs;
    assertEquals("700", order.getString("STOCK_CODE"));
    assertEquals(322.8, order.getDouble("PRICE"), 0);
    // the ticket it opens shows the page's stock (it took a bundle nothing set): its code, its quote's figures,
    // and the small chart (0 px high with no stock) in the queue's place beside the quote
    com.talrotia.library.mq.basefragments.CommonActivity ticketPage = Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity.class, next).setup().get();
    assertTrue(MarketQuotesTest.idleUntil(() -> "322.800".equals(text(laidOut(ticketPage), R.id.nominal))));
    assertEquals(List.of("00700", "324.600", "317.200"), List.of(text(ticketPage, R.id.search_code), text(ticketPage, R.id.high), text(ticketPage, R.id.low)));
    trade.ticket.OrderTicketFragment2 ticket = MarketQuotesTest.find(ticketPage.getSupportFragmentManager().getFragments(), trade.ticket.PlaceOrderFragment.class).hkFragment;
    ticket.quoteRightTypeView.performClick();
    try {
      assertTrue(MarketQuotesTest.idleUntil(() -> laidOut(ticketPage).findViewById(R.id.small_chart_ly).getHeight() > 0));
    } finally {
      ticket.quoteRightTypeView.performClick();
    }
  }

  /**
   * On the ticket the user taps the price field, clears it on the pad and keys a lone "."; tapping the pad's price row
   * still opens the price list, and the price picked from it fills the field.
   */
  @Test
  public void priceRowOpensItsListWhenThePriceIsOnlyADot() throws Exception {
    launch();
    login2.LoginSteps.INSTANCE.logIn(Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get(),
        login2.LoginSteps.USER, login2.LoginSteps.PASSWORD);
    android.app.Activity page = quotePage("700");
    tap(byText(page.getWindow().getDecorView(), "Trade"));
    android.content.Intent next = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
    com.talrotia.library.mq.basefragments.CommonActivity ticketPage = Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity.class, next).setup().get();
    assertTrue(MarketQuotesTest.idleUntil(() -> "322.800".equals(text(laidOut(ticketPage), R.id.nominal))));
    trade.ticket.OrderTicketFragment2 ticket = MarketQuotesTest.find(ticketPage.getSupportFragmentManager().getFragments(), trade.ticket.PlaceOrderFragment.class).hkFragment;
    android.widget.EditText price = ticket.priceEdit;
    long now = android.os.SystemClock.uptimeMillis();
    price.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
    idle(300);
    View pad = ticket.keypad.keyboardView;
    for (int i = 0; i < 20 && price.length() > 0; i++) pad.findViewById(R.id.keyboard_back).performClick();
    pad.findViewById(R.id.keyboard_00).performClick();
    assertEquals(".", price.getText().toString());
    pad.findViewById(R.id.tableRowSpinner).performClick();
    android.app.Dialog list = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    assertTrue(list instanceof app.sort.SpinnerDialog && list.isShowing());
    android.widget.ListView rows = list.findViewById(R.id.sort_list);
    Object picked = rows.getAdapter().getItem(0);
    rows.performItemClick(null, 0, 0);
    assertEquals(picked, price.getText().toString());
  }

  /**
   * Trade on an A-share quote page (SH.600100, a CCOG product) opens the A-share ticket showing the stock's last, bid
   * and ask (stocks.csv), which its own stream brings once the ticket registers the opening stock on it.
   */
  @Test
  public void tradeOnAnAShareQuoteFillsItsTicket() throws Exception {
    launch();
    login2.LoginSteps.INSTANCE.logIn(Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get(),
        login2.LoginSteps.USER, login2.LoginSteps.PASSWORD);
    android.app.Activity page = aSharePage();
    tap(byText(page.getWindow().getDecorView(), "Trade"));
    android.content.Intent next = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
    android.app.Activity ticketPage = Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity.class, next).setup().get();
    MarketQuotesTest.idleUntil(() -> "1630.66".equals(text(laidOut(ticketPage), R.id.ask_price)));
    assertEquals(List.of("1630.66", "1630.50", "1630.66"), java.util.Arrays.asList(text(ticketPage, R.id.nominal), text(ticketPage, R.id.bid_price), text(ticketPage, R.id.ask_price)));
  }

  /** SH.600100's quote page, opened as a list opens a row's. */
  private static android.app.Activity aSharePage() {
    com.dorravio.android.talrotia.screen.quote.QuoteUtils.InitQuoteData(List.of("SH.600100"), "SH.600100");
    return Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity.class,
        new android.content.Intent(RuntimeEnvironment.getApplication(), com.talrotia.library.mq.basefragments.CommonActivity.class).putExtra("activity_type", 1)).setup().get();
  }

  /**
   * The A-share quote page (SH.600100, a CCOG product) shows its last, bid and ask (stocks.csv), which the
   * page takes from the CCOG feed it registers its own code on.
   */
  @Test
  public void aShareQuotePageShowsItsLastBidAndAsk() throws Exception {
    launch();
    android.app.Activity page = aSharePage();
    MarketQuotesTest.idleUntil(() -> "1630.66".equals(text(laidOut(page), R.id.ask)));
    assertEquals(List.of("1630.66", "1630.50", "1630.66"), java.util.Arrays.asList(text(page, R.id.nominal), text(page, R.id.bid), text(page, R.id.ask)));
  }

  /**
   * The bar's News item, then the Commentary tab: the list shows the stand-in's commentary
   * (news_commentary.php, news.csv category "commentary") and none of its other news.
   */
  @Test
  public void newsCommentaryTabListsTheCommentary() throws Exception {
    MainActivity main = launch();
    main.findViewById(R.id.navigation_item_news).performClick();
    idle(1000);
    tap(byText(main.getWindow().getDecorView(), "Commentary"));
    View d = main.getWindow().getDecorView();
    // laid out here as well: a frame a scrolling list of an earlier test left scheduled can keep the sandbox from drawing
    assertTrue(WatchAlertNewsTest.idleUntilNewsParsed(() -> {
      d.measure(View.MeasureSpec.makeMeasureSpec(d.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(d.getHeight(), View.MeasureSpec.EXACTLY));
      d.layout(0, 0, d.getWidth(), d.getHeight());
      return main.findViewById(R.id.pinnedHeaderListView1) != null
          && texts(main.findViewById(R.id.pinnedHeaderListView1), new ArrayList<>()).stream().anyMatch(t -> t.endsWith("Hang Seng closes higher on tech gains"));
    }));
    List<String> t = texts(main.findViewById(R.id.pinnedHeaderListView1), new ArrayList<>());
    assertFalse(t.toString(), t.stream().anyMatch(s -> s.endsWith("Pearl River Bank keeps dividend unchanged")));
  }

  /** The Market tab's Dividends entry opens the dividend calendar listing what the stand-in holds. */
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
  /**
   * Quote lists by market: the quote page's Quabetec item opens the HK list (CommonActivity 10051), whose rows
   * are the HK stocks of the stand-in's GetQuabetecStockList.aspx (loaded by the main screen at start) with their
   * margin ratio and quoted name and price.
   */
  @Test
  public void quotePageOpensTheQuabetecList() throws Exception {
    launch();
    android.app.Activity page = quotePage("700");
    page.findViewById(R.id.item_menu_quabetec).performClick();
    android.content.Intent next = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
    assertEquals(10051, next.getIntExtra("activity_type", 0));
    android.app.Activity list = Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity.class, next).setup().get();
    assertTrue(MarketQuotesTest.idleUntil(() -> column(laidOut(list).findViewById(R.id.list), R.id.field4).size() == 4));
    View rows = list.findViewById(R.id.list);
    int row = column(rows, R.id.code).indexOf("00700");
    assertEquals("50", column(rows, R.id.field2).get(row));
    assertTrue(List.of("港湾数码控股", "港灣數碼控股", "Harbour Digital Holdings").contains(column(rows, R.id.name).get(row)));
    assertEquals("322.800", column(rows, R.id.field4).get(row));
  }

  /**
   * An ETF: the start-up's ETF list (startup_full.php list 19, the ETFs of stocks.csv) names 02800, so its quote page
   * asks the ETF quote page (quoteETF.php) and shows its ETF DPS (436): last 17.52 x yield 3.4 % = 0.596.
   */
  @Test
  public void etfQuotePageShowsItsDps() throws Exception {
    launch();
    assertTrue(MarketQuotesTest.idleUntil(() -> app.futures.cache.MarketDataCache.isETF("2800")));
    // a first start is a start on a new trade day: startup_full.php brings the other HK start-up lists too
    assertTrue(MarketQuotesTest.idleUntil(() -> app.futures.cache.MarketDataCache.isValidSpreadTableCache()
        && app.futures.cache.MarketDataCache.isValidAhCache() && app.futures.cache.MarketDataCache.isValidSectorCache()));
    com.dorravio.android.talrotia.screen.quote.QuoteUtils.InitQuoteData(List.of("2800"), "2800");
    android.content.Intent open = new android.content.Intent(RuntimeEnvironment.getApplication(),
        com.talrotia.library.mq.basefragments.CommonActivity.class).putExtra("activity_type", 1);
    android.app.Activity page = Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity.class, open).setup().get();
    assertTrue(MarketQuotesTest.idleUntil(() -> "HKD 0.60".equals(text(laidOut(page), R.id.value3))));
    assertEquals("DPS (year)", text(page, R.id.field3));
    assertTrue(server.requests().stream().anyMatch(q -> q.contains("/examplefirm/quoteETF.php")));
  }

  /**
   * An H share with an A share (ashare.csv: 06100, SH.600100), opened as the app keys it ("6100"): the start-up's A+H
   * list (list 4) pairs it, so its quote page shows its A+H row.
   */
  @Test
  public void hShareQuotePageShowsItsAhRow() throws Exception {
    launch();
    assertTrue(MarketQuotesTest.idleUntil(() -> app.futures.cache.MarketDataCache.isValidAhCache()));
    com.dorravio.android.talrotia.screen.quote.QuoteUtils.InitQuoteData(List.of("6100"), "6100");
    android.content.Intent open = new android.content.Intent(RuntimeEnvironment.getApplication(),
        com.talrotia.library.mq.basefragments.CommonActivity.class).putExtra("activity_type", 1);
    android.app.Activity page = Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity.class, open).setup().get();
    assertTrue(MarketQuotesTest.idleUntil(() -> "1405.00".equals(text(laidOut(page), R.id.nominal))));
    assertTrue(page.findViewById(R.id.ah_ll).isShown());
    // the row shows the paired A share SH.600100 (stocks.csv), a CCOG product, with its real-time last
    boolean filled = MarketQuotesTest.idleUntil(() ->
        "SH 600100 (real-time)".equals(text(laidOut(page), R.id.ah_code)) && "1630.66".equals(text(page, R.id.ah_nominal)));
    assertTrue(text(page, R.id.ah_code) + " " + text(page, R.id.ah_nominal), filled);
  }
}
