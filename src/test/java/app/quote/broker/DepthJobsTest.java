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
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.CommonActivity;
import java.nio.file.Files;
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

  private final List<org.robolectric.android.controller.ActivityController<CommonActivity>> pages = new ArrayList<>();

  private CommonActivity open(Intent intent) {
    pages.add(Robolectric.buildActivity(CommonActivity.class, intent).setup());
    return pages.get(pages.size() - 1).get();
  }

  @After
  public void stop() {
    try {
      // the user leaves the pages: they drop their feed subscriptions
      for (org.robolectric.android.controller.ActivityController<CommonActivity> c : pages) c.pause().stop().destroy();
      logOut(server);
    } finally {
      server.stop();
    }
  }

  /** The user logs out (the Login/Logout item's question, then its right button): the rights go back to the defaults. */
  public static void logOut(StubServer server) {
    try {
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
      // a fresh start keeps no VerifyUser answer (rights, and the feed token this test's stand-in issued)
      System.clearProperty("stub.user.modules");
      forgetVerifiedRights();
    }
  }

  /**
   * The app keeps the VerifyUser answer (and so the quote rights) until its token expires; clearing the cache as
   * Settings' clear-cache does makes the next login ask again.
   */
  public static void forgetVerifiedRights() {
    try {
      kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
          (scope, done) -> com.talrotia.library.android.util.UMSVerifyUserUtil.INSTANCE.clear(done));
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  public static void logIn() {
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
    String t = v instanceof TextView ? ((TextView) v).getText().toString() : v instanceof TransTextView ? ((TransTextView) v).getText() : "";
    if (v.getId() == id && t != null && !t.trim().isEmpty() && v.isShown()) out.add(t.trim());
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
    CommonActivity page = open(intent);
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
    assertTrue(server.feedCommands().toString(), server.feedCommands().stream().anyMatch(c -> c.matches("-1,\\d+,\\d+,2,.*HSI\\.2612.*,.*120.*")));
    // HSI.2612 of futures.csv: bid 17235 and ask 17237, one point a level
    assertEquals(bids.toString(), "17235", bids.get(0));
    assertEquals("17226", bids.get(9));
    assertEquals("17237", asks.get(0));
    assertEquals("17246", asks.get(9));
  }

  /** Futures streaming without the depth right (module 7100 alone): the page keeps three tabs, the third the record. */
  @Test
  public void futuresWithoutTheDepthRightHaveNoDepthTab() throws Exception {
    System.setProperty("stub.user.modules", "7100");
    forgetVerifiedRights();
    logIn();
    assertTrue(ConfigurationUtils.isFutureSsRight() && !ConfigurationUtils.isFutureDepthRight());
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 11);
    CommonActivity page = open(intent);
    TabLayout tabs = page.findViewById(R.id.tab_layout);
    assertEquals(3, tabs.getTabCount());
    assertEquals(page.getString(R.string.com_talrotia_future_record),
        ((TextView) tabs.getTabAt(2).getCustomView().findViewById(android.R.id.text1)).getText().toString());
  }

  /**
   * Opens the HK stock's quote page as a list row does (the tapped code, then CommonActivity type 1), logged in with
   * HK streaming with level 2 (module 7093), and waits until the list with this id shows `count` non-blank rows
   * with texts of the views with id `cell`.
   */
  private List<String> quotePageRows(String code, int listId, int cell, int count) {
    // the user's rights now include HK streaming with level 2 (module 7093), asked afresh at the login
    System.setProperty("stub.user.modules", "7093");
    forgetVerifiedRights();
    logIn();
    assertTrue(ConfigurationUtils.isHkQuoteStreamingLevel2());
    com.dorravio.android.talrotia.screen.quote.QuoteUtils.InitQuoteData(List.of(code), code);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 1);
    CommonActivity page = open(intent);
    List<String> rows = new ArrayList<>();
    LoginSteps.INSTANCE.idleUntil(20, () -> {
      layout(page);
      rows.clear();
      View list = page.findViewById(listId);
      if (list != null) texts(list, cell, rows);
      return rows.size() >= count;
    });
    return rows;
  }

  /**
   * Broker queue: on an HK stock's quote page the bid and ask queues list the brokers at the best prices pushed
   * over the feed (stocks.csv bid_brokers / ask_brokers), each by its code and name (the broker list, static list 5).
   */
  @Test
  public void hkQuotePageShowsTheBrokerQueueWithNames() throws Exception {
    List<String> bid = quotePageRows("700", R.id.quote_broker_queuebid, R.id.text1, 3);
    assertTrue(server.feedCommands().stream().anyMatch(c -> c.matches("-1,\\d+,\\d+,2,700,.*83.*")));
    // names in the app's language (brokers.csv)
    boolean tc = com.talrotia.library.external.utils.SettingLibHelper.checkLan(0);
    boolean sc = com.talrotia.library.external.utils.SettingLibHelper.checkLan(1);
    assertEquals(tc ? List.of("1234 燈籠證券", "5012 山頂經紀", "6996 海濱市場")
        : sc ? List.of("1234 灯笼证券", "5012 山顶经纪", "6996 海滨市场")
        : List.of("1234 Lantern Securities", "5012 Peak Brokerage", "6996 Harbourfront Markets"), bid);
  }

  /**
   * Level 2 depth: the same page lists ten bid levels, each priced a spread below the one before (HK spread table,
   * 0.2 between 200 and 500) from the best bid, with its volume.
   */
  @Test
  public void hkQuotePageShowsTenBidLevels() throws Exception {
    List<String> prices = quotePageRows("700", R.id.bid_list, R.id.price, 10);
    assertEquals(prices.toString(), 10, prices.size());
    assertEquals("322.600", prices.get(0));
    assertEquals("320.800", prices.get(9));
  }

  /**
   * A streaming user's quote page follows the feed: when the stand-in's price of the stock changes (stocks.csv, which
   * it reads again at its next push), the page shows the pushed last price and change, and the day's high it moves.
   */
  @Test
  public void hkQuotePageFollowsThePushedLastPrice() throws Exception {
    quotePageRows("700", R.id.bid_list, R.id.price, 10);
    View page = pages.get(0).get().getWindow().getDecorView();
    assertTrue(server.feedCommands().stream().anyMatch(c -> c.matches("-1,\\d+,\\d+,2,700,(.*\\|)?34(\\|.*)?")));
    Path stocks = Path.of("stubs/server/data/stocks.csv");
    String served = Files.readString(stocks);
    try {
      // 00700's last from 322.80 to 325.00, on a previous close of 318.40
      Files.writeString(stocks, served.replaceFirst("(?m)^(00700,(?:[^,]*,){11})322\\.80,", "$1325.00,"));
      assertTrue(LoginSteps.INSTANCE.idleUntil(20, () -> texts(page, R.id.nominal, new ArrayList<>()).contains("325.000")));
      assertEquals(List.of("+6.600"), texts(page, R.id.change, new ArrayList<>()));
      assertEquals(List.of("(+2.07%)"), texts(page, R.id.changepre, new ArrayList<>()));
      // a trade above the day's high of 324.60: the page's high follows it
      assertEquals(List.of("325.000"), texts(page, R.id.high, new ArrayList<>()));
    } finally {
      Files.writeString(stocks, served);
    }
  }

  /**
   * On the dark theme (a streaming user with level 2, futures streaming and depth): the futures depth tab's
   * best bid and ask (in the fixed bid and ask colours: the red was #C62828, 2.97 on the list), the HK quote page's queue
   * level numbers (white on the theme's buy colour, which was #66BB6A: 2.36) and the trade pages' row at the last price
   * (black on the theme's highlight, which was #1E3A5F: 1.83) read at contrast 3 or more.
   */
  @Test
  public void depthQueueAndTopFiveReadOnTheDarkTheme() throws Exception {
    com.dorravio.android.talrotia.setting.level_two.SettingHelper.changeThemeFromSetting(
        com.dorravio.android.talrotia.setting.level_two.SettingHelper.DARK);
    try {
      System.setProperty("stub.user.modules", "7093,7100,7150");
      forgetVerifiedRights();
      logIn();
      CommonActivity futures = open(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 11));
      // the depth tab once the quote tab lists the contracts
      assertTrue(LoginSteps.INSTANCE.idleUntil(20, () -> {
        layout(futures);
        return texts(futures.findViewById(R.id.future_listview), R.id.nominal, new ArrayList<>()).size() >= 4;
      }));
      ((TabLayout) futures.findViewById(R.id.tab_layout)).getTabAt(2).select();
      assertTrue(LoginSteps.INSTANCE.idleUntil(20, () -> {
        layout(futures);
        return texts(futures.findViewById(R.id.future_listview), R.id.ask, new ArrayList<>()).size() >= 10;
      }));
      app.market.QuoteJobsTest.assertReads(futures.findViewById(R.id.future_listview), true);
      com.dorravio.android.talrotia.screen.quote.QuoteUtils.InitQuoteData(List.of("700"), "700");
      CommonActivity quote = open(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 1));
      assertTrue(LoginSteps.INSTANCE.idleUntil(20, () -> {
        layout(quote);
        return texts(quote.findViewById(R.id.bid_list), R.id.line_num, new ArrayList<>()).size() == 10;
      }));
      app.market.QuoteJobsTest.assertReads(quote.findViewById(R.id.bid_list), true);
      quote.findViewById(R.id.trans_list_ll).performClick();
      CommonActivity trades = open(org.robolectric.Shadows.shadowOf(quote).getNextStartedActivity());
      List<View> top = new ArrayList<>();
      assertTrue(LoginSteps.INSTANCE.idleUntil(20, () -> {
        layout(trades);
        top.clear();
        for (View v : app.market.MarketQuotesTest.all(trades.getWindow().getDecorView(), new ArrayList<>())) {
          if (v.getId() == R.id.remark_change && v.isShown() && v.getBackground() instanceof android.graphics.drawable.ColorDrawable
              && ((android.graphics.drawable.ColorDrawable) v.getBackground()).getAlpha() == 255) top.add(v);
        }
        return !top.isEmpty();
      }));
      assertEquals("322.800", ((TransTextView) top.get(0)).getText());
      app.market.QuoteJobsTest.assertReads((View) top.get(0).getParent(), true);
    } finally {
      com.dorravio.android.talrotia.setting.level_two.SettingHelper.changeThemeFromSetting(
          com.dorravio.android.talrotia.setting.level_two.SettingHelper.WHITE);
    }
  }

  /**
   * The broker list (static list 5: code, names, region, member codes) keeps each language's names in stroke order
   * of their first differing character (assets/ChineseStroke.csv), not in code point order, and finds a group by any
   * member's code.
   */
  @Test
  public void brokerNamesSortByStrokeCount() {
    try {
      app.cache.BrokerCache.getInstance().formatData("5", "5", "6996,Harbourfront Markets,海濱市場,海滨市场,HK,6996"
          + "|8888,Golden Bauhinia Securities,金紫荊證券,金紫荆证券,HK,8888 8889|2110,Kowloon Capital,九龍資本,九龙资本,HK,2110");
      List<String> tc = new ArrayList<>();
      for (app.futures.cache.BrokerNameData b : app.cache.BrokerCache.getBrokerNameList("tc")) tc.add(b.getName());
      // 九 2 strokes, 金 8, 海 10 (海 comes before 金 in code point order)
      assertEquals(List.of("九龍資本", "金紫荊證券", "海濱市場"), tc);
      assertEquals("Golden Bauhinia Securities", app.cache.BrokerCache.getBrokerStruct("8889", false).getEngName());
    } finally {
      app.cache.BrokerCache.clear();
    }
  }
}
