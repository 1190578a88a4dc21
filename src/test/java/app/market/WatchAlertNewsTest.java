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
    StartSteps.behindPackageCheckOnMarketHome();
  }

  @After
  public void stop() {
    CashInOutTest.Companion.logOut();
    alert.AlertManager.monitorCount = -1;
    // the news screen opens on its first tab again (it keeps the tab a user left while its view stands)
    com.talrotia.library.android.util.NewsCommentary.savedTabCount = -1;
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
   * On the home's watchlist page the Edit key opens the watchlist editor; the user taps "add stock", keys an
   * unknown code (9: refused, nothing added), clears it, keys 5 and confirms: the row shows the stock with its served
   * name and the list is kept in the app's settings. Security types (list 8) come from the stand-in at the start.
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
    // the row's name is the one the stand-in serves for the code (stockName.php)
    assertTrue(shown(editor.getWindow().getDecorView()).toString(),
        idleUntil(() -> shown(editor.getWindow().getDecorView()).stream().anyMatch(MarketQuotesTest.HK_5::contains)));
    String kept = RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", 0).getString("hkWatchlist", "");
    assertEquals("5", kept);
  }

  /**
   * Add to portfolio: logged in, the home's HK watchlist page (streamed) has Portfolio 1 to 5 beside the
   * watchlist. The user picks Portfolio 1, Edit, then "add stock": keys 5, Next, 400 shares and Save with no average
   * price (refused: the price is asked for), then 60 and Save. The stand-in keeps the holding, and back on the
   * page Portfolio 1 lists the stock under its served name and the profit at the served price. The top
   * bar's tabs keep their titles on one line, and the pad's keys lie on a 1080x1920 screen. The pad's close,
   * back and delete keys read on it.
   */
  @Test
  public void stockIsAddedToAPortfolio() throws Exception {
    logIn();
    org.robolectric.android.controller.ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = shell.get();
    assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof QuoteHomeFragment));
    QuoteHomeFragment home = (QuoteHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    home.getView().findViewById(R.id.watchList).performClick();
    QuoteJobsTest.idle(500);
    // beside Edit, the mode key and the three icons a 1080 px bar leaves the tabs 600 px; the English
    // titles take 477 px at 16sp, so the tabs pad them 6dp a side (at 10dp "Quote" wrapped). Robolectric's default
    // fonts measure no real widths, so this reads the room each tab takes besides its title.
    for (int id : new int[] {R.id.watchList, R.id.market, R.id.quote}) {
      View tabView = home.getView().findViewById(id);
      assertTrue(tabView.getWidth() + " px", tabView.getWidth() - tabView.findViewById(R.id.tab_title).getWidth() <= 12 * main.getResources().getDisplayMetrics().density);
    }
    int tab = app.watchlist3.WatchlistManager.hkSelectedTab, mode = app.watchlist4.WatchListEditFragment.listMode;
    int group = app.watchlist4.WatchListEditFragment.portfolioGroup;
    try {
      ((View) MarketQuotesTest.byText(home.getView(), "Portfolio 1").getParent()).performClick();
      QuoteJobsTest.idle(500);
      home.editView.performClick();
      shell.pause();
      CommonActivity editor = next(main, 27);
      QuoteJobsTest.idle(500);
      editor.findViewById(R.id.bottom_ll).performClick();
      View pop = window(R.id.holdingshares);
      pop.findViewById(R.id.keyboard_5).performClick();
      pop.findViewById(R.id.keyboard_search).performClick();
      // at 1080x1920 the pad that now shows (for the shares) has its five rows share the keypad's third of
      // the screen's short side, so every key lies on the screen and inside the keypad (which clips what overflows it)
      pop.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      pop.layout(0, 0, 1080, 1920);
      View keypad = pop.findViewById(R.id.keypad);
      for (int key : new int[] {R.id.keyboard_1, R.id.keyboard_00, R.id.keyboard_back, R.id.keyboard_search}) {
        View k = pop.findViewById(key);
        int y = 0, padY = 0; // tops on the pop, which is not attached to a window here
        for (View v = k; v != pop; v = (View) v.getParent()) y += v.getTop();
        for (View v = keypad; v != pop; v = (View) v.getParent()) padY += v.getTop();
        assertTrue(k.getHeight() + " px at " + y, k.isShown() && k.getHeight() > 0 && y + k.getHeight() <= Math.min(1920, padY + keypad.getHeight()));
      }
      // the close key shows its cross (it was a blank grey square), the back key its arrow (a blank white
      // square) and the delete key its shape, each in a colour that reads on the pad
      for (View key : new View[] {pop.findViewById(R.id.close_pad), pop.findViewById(R.id.back)}) {
        assertTrue(key.isShown() && key.getWidth() > 0 && key.getBackgroundTintList() != null
            && QuoteJobsTest.contrast(key.getBackgroundTintList().getDefaultColor(), QuoteJobsTest.background((View) key.getParent())) >= 3);
      }
      android.widget.ImageView delete = (android.widget.ImageView) ((android.view.ViewGroup) pop.findViewById(R.id.keyboard_back)).getChildAt(0);
      assertTrue(delete.getImageTintList() != null && QuoteJobsTest.contrast(delete.getImageTintList().getDefaultColor(), QuoteJobsTest.background(delete)) >= 3);
      for (int key : new int[] {R.id.keyboard_4, R.id.keyboard_0, R.id.keyboard_0}) pop.findViewById(key).performClick();
      pop.findViewById(R.id.save).performClick();
      assertTrue(shown(pop).toString(), shown(pop).contains(editor.getString(R.string.com_talrotia_avg_empty)));
      pop.findViewById(R.id.keyboard_6).performClick();
      pop.findViewById(R.id.keyboard_0).performClick();
      pop.findViewById(R.id.save).performClick();
      assertTrue(server.requests().toString(), idleUntil(() -> server.requests().stream().anyMatch(r -> r.contains("AddPortfolioMember -> 200"))));
      QuoteJobsTest.idle(500);
      editor.finish();
      shell.resume();
      // 400 x 64.55 = 25,820 against a cost of 24,000
      assertTrue(shown(home.getView()).toString(), idleUntil(() -> shown(home.getView()).containsAll(List.of("00005", "+1820.00(+7.58%)"))
          && shown(home.getView()).stream().anyMatch(MarketQuotesTest.HK_5::contains)));
    } finally {
      // the app's statics as they were: the watchlist tab, the editor's mode, an empty portfolio 1
      app.watchlist3.WatchlistManager.hkSelectedTab = tab;
      app.watchlist4.WatchListEditFragment.listMode = mode;
      app.watchlist4.WatchListEditFragment.portfolioGroup = group;
      app.watchlist3.WatchlistManager.getPorCodes(1).clear();
      app.watchlist3.WatchlistManager.getPorMap(1).clear();
    }
  }

  /** The home's watchlist page (MainWatchlistFragment) on its tab with this title, as the user opens it. */
  private static app.watchlist3.MainWatchlistFragment watchlistTab(MainActivity main, String title) throws Exception {
    assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof QuoteHomeFragment));
    QuoteHomeFragment home = (QuoteHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    home.getView().findViewById(R.id.watchList).performClick();
    QuoteJobsTest.idle(500);
    app.watchlist3.MainWatchlistFragment page = MarketQuotesTest.find(main.getSupportFragmentManager().getFragments(),
        app.watchlist3.MainWatchlistFragment.class);
    ((View) MarketQuotesTest.byText(page.tabStrip, title).getParent()).performClick();
    QuoteJobsTest.idle(500);
    return page;
  }

  /** The stored watchlist of a market (0 HK, 1 A shares, 3 US), once the start's data thread has read the stored ones. */
  private static void store(int market, String... codes) throws InterruptedException {
    for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith("com.talrotia.library.utilities.ThreadUtil")); i++) {
      Thread.sleep(20);
    }
    app.watchlist3.WatchlistManager.editWatchList(new ArrayList<>(List.of(codes)), market);
  }

  /** A user not logged in (delayed quotes, polled pages) starts the app with these codes stored on this market's watchlist. */
  private static org.robolectric.android.controller.ActivityController<MainActivity> startWith(int market, String... codes) throws Exception {
    com.talrotia.library.android.util.ConfigurationUtils.resetToDefaultRight();
    store(market, codes);
    com.talrotia.library.android.ModuleManager.basesLists.clear(); // a fresh start: no screen an earlier test left
    return Robolectric.buildActivity(MainActivity.class).setup();
  }

  /**
   * The user goes back to the HK tab (the app keeps the tab for the next visit) and leaves the app; the market's
   * watchlist is emptied again.
   */
  private static void leave(org.robolectric.android.controller.ActivityController<MainActivity> shell, int market) throws Exception {
    app.watchlist3.MainWatchlistFragment page = MarketQuotesTest.find(shell.get().getSupportFragmentManager().getFragments(),
        app.watchlist3.MainWatchlistFragment.class);
    if (page != null && page.tabStrip != null) ((View) MarketQuotesTest.byText(page.tabStrip, "HK Stocks").getParent()).performClick();
    // and to the home's Quote page, where the app opens the next time (the home keeps its page)
    shell.get().findViewById(R.id.quote).performClick();
    QuoteJobsTest.idle(300);
    shell.pause(); // its pages stop polling before the lists are emptied
    com.talrotia.library.android.ModuleManager.basesLists.clear(); // the next start builds its own screens
    app.watchlist3.WatchlistManager.editWatchList(new ArrayList<>(), market);
    app.watchlist3.WatchlistManager.setCurPos(0);
  }

  /** The shown page of the watchlist pager. */
  private static View currentPage(app.watchlist3.MainWatchlistFragment page) {
    androidx.viewpager.widget.ViewPager pager = page.getView().findViewById(R.id.viewpage);
    return page.pageFragments.get(pager.getCurrentItem()).getView();
  }

  /**
   * US group: with ORCH in the stored US watchlist, the user opens the home's watchlist page and its US tab
   * (delayed US quotes: polled over HTTP, wl_usStockCollapse.php); the row shows the stock's served name, last
   * price and change.
   */
  @Test
  public void usWatchlistShowsServedRow() throws Exception {
    org.robolectric.android.controller.ActivityController<MainActivity> shell = startWith(3, "ORCH");
    try {
      MainActivity main = shell.get();
      app.watchlist3.MainWatchlistFragment page = watchlistTab(main, "US Stocks");
      assertTrue(shown(currentPage(page)).toString(), idleUntil(() -> shown(currentPage(page)).containsAll(List.of("190.740", "+2.540", "(+1.35%)"))
          && shown(currentPage(page)).stream().anyMatch(MarketQuotesTest.US_ORCH::contains)));
      assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("/wl_usStockCollapse.php")));
      // the row lays its figures side by side in the columns of the watchlist's titles
      MarketQuotesTest.assertSideBySide(MarketQuotesTest.rowWith(currentPage(page).findViewById(R.id.pinnedHeaderListView1), "190.740"),
          R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.change_per);
    } finally {
      leave(shell, 3);
    }
  }

  /**
   * US code: on the home's US watchlist tab the user opens the editor, "add stock", types ORCH and searches: the code
   * is taken (the US codes the stand-in serves at the start, us_stock_mapping.php), the row shows it and the US
   * watchlist keeps the stock's ms code.
   */
  @Test
  public void usCodeIsAddedToTheUsWatchlist() throws Exception {
    org.robolectric.android.controller.ActivityController<MainActivity> shell = startWith(3);
    try {
      MainActivity main = shell.get();
      watchlistTab(main, "US Stocks");
      ((QuoteHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).editView.performClick();
      CommonActivity editor = next(main, 27);
      QuoteJobsTest.idle(500);
      editor.findViewById(R.id.bottom_ll).performClick();
      android.widget.EditText code = window(R.id.code_edittext).findViewById(R.id.code_edittext);
      code.setText("ORCH");
      code.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
      assertTrue(shown(editor.getWindow().getDecorView()).toString(), idleUntil(() -> shown(editor.getWindow().getDecorView()).contains("ORCH")));
      assertEquals("US.ORCH", RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", 0).getString("usWatchlist", ""));
    } finally {
      leave(shell, 3);
    }
  }

  /**
   * A-share group: with 600100 and 000100 in the stored A-share watchlist (in that order), the A Shares tab
   * lists both with their served changes; the user taps the change % title, and the list asks the order once over
   * HTTP (commonSort of its own codes): 000100 (+1.39%) comes above 600100 (+0.66%).
   */
  @Test
  public void aShareWatchlistSortsOnce() throws Exception {
    org.robolectric.android.controller.ActivityController<MainActivity> shell = startWith(1, "SH.600100", "SZ.000100");
    try {
      MainActivity main = shell.get();
      app.watchlist3.MainWatchlistFragment page = watchlistTab(main, "A Shares");
      assertTrue(shown(currentPage(page)).toString(), idleUntil(() -> shown(currentPage(page)).containsAll(List.of("600100", "(+0.66%)", "000100", "(+1.39%)"))));
      List<String> before = shown(currentPage(page));
      assertTrue(before.toString(), before.indexOf("600100") < before.indexOf("000100"));
      currentPage(page).findViewById(R.id.changePer).performClick();
      assertTrue(shown(currentPage(page)).toString(), idleUntil(() -> shown(currentPage(page)).indexOf("000100") >= 0
          && shown(currentPage(page)).indexOf("000100") < shown(currentPage(page)).indexOf("600100")));
      assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("/commonSort.php")));
    } finally {
      leave(shell, 1);
      app.watchlist3.WatchlistManager.usSortField = "myOrder"; // the A-share page keeps its sort there
      app.watchlist3.WatchlistManager.usSortOrder = "D";
    }
  }

  /**
   * A-share sort kept: with 000100 and 600100 stored, the user taps the A Shares tab's change % title twice (the
   * second tap sorts ascending: 600100 (+0.66%) above 000100), goes to the HK tab (the A-share page's view is dropped)
   * and back: the list is sorted ascending again.
   */
  @Test
  public void aShareWatchlistKeepsItsSortOrder() throws Exception {
    org.robolectric.android.controller.ActivityController<MainActivity> shell = startWith(1, "SZ.000100", "SH.600100");
    try {
      app.watchlist3.MainWatchlistFragment page = watchlistTab(shell.get(), "A Shares");
      assertTrue(shown(currentPage(page)).toString(), idleUntil(() -> shown(currentPage(page)).containsAll(List.of("600100", "000100"))));
      currentPage(page).findViewById(R.id.changePer).performClick();
      QuoteJobsTest.idle(500);
      currentPage(page).findViewById(R.id.changePer).performClick();
      assertTrue(shown(currentPage(page)).toString(), idleUntil(() -> shown(currentPage(page)).indexOf("000100") > shown(currentPage(page)).indexOf("600100")
          && shown(currentPage(page)).indexOf("600100") >= 0));
      ((View) MarketQuotesTest.byText(page.tabStrip, "HK Stocks").getParent()).performClick();
      QuoteJobsTest.idle(500);
      ((View) MarketQuotesTest.byText(page.tabStrip, "A Shares").getParent()).performClick();
      boolean ascending = idleUntil(() -> shown(currentPage(page)).indexOf("000100") > shown(currentPage(page)).indexOf("600100")
          && shown(currentPage(page)).indexOf("600100") >= 0);
      assertTrue(shown(currentPage(page)).toString(), ascending);
    } finally {
      leave(shell, 1);
      app.watchlist3.WatchlistManager.usSortField = "myOrder"; // the A-share page keeps its sort there
      app.watchlist3.WatchlistManager.usSortOrder = "D";
    }
  }

  /** The editor's row of this stock code, as the list binds it. */
  private static View editorRow(CommonActivity editor, String code) {
    android.widget.ListView list = editor.findViewById(R.id.draglist);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (code.equals(list.getAdapter().getItem(i))) return list.getAdapter().getView(i, null, list);
    }
    return null;
  }

  /**
   * Edit: with 5, 700 and 2800 on the HK watchlist, the user opens the editor from the home's watchlist page
   * (Edit), adds 700 again (refused: already listed), pins 2800 to the top and deletes 5 (its delete mark, then
   * Delete), and goes back: the page lists 02800 above 00700 with their served prices, and no 00005.
   */
  @Test
  public void watchlistEditRemovesAndReorders() throws Exception {
    org.robolectric.android.controller.ActivityController<MainActivity> shell = startWith(0, "5", "700", "2800");
    try {
      MainActivity main = shell.get();
      app.watchlist3.MainWatchlistFragment page = watchlistTab(main, "HK Stocks");
      android.widget.ListView listed = currentPage(page).findViewById(R.id.pinnedHeaderListView1);
      assertTrue(MarketQuotesTest.rows(listed).toString(), idleUntil(() -> MarketQuotesTest.rows(listed).containsAll(List.of("64.550", "322.800"))));
      QuoteHomeFragment home = (QuoteHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
      home.editView.performClick();
      shell.pause();
      Intent next = Shadows.shadowOf(main).getNextStartedActivity();
      assertEquals(27, next.getIntExtra("activity_type", 0));
      org.robolectric.android.controller.ActivityController<CommonActivity> edit = Robolectric.buildActivity(CommonActivity.class, next).setup();
      CommonActivity editor = edit.get();
      QuoteJobsTest.idle(300);
      editor.findViewById(R.id.bottom_ll).performClick();
      View pop = window(R.id.code_edittext);
      for (int key : new int[] {R.id.keyboard_7, R.id.keyboard_0, R.id.keyboard_0, R.id.keyboard_search}) pop.findViewById(key).performClick();
      QuoteJobsTest.idle(300);
      assertTrue(shown(pop).toString(), shown(pop).stream().anyMatch(t -> t.endsWith(editor.getString(R.string.com_talrotia_code_exist))));
      pop.findViewById(R.id.keyboard_back).performClick();
      // an editor row shows its delete mark, the stock, and its pin and drag keys side by side
      MarketQuotesTest.assertSideBySide(editorRow(editor, "2800"), R.id.check_del, R.id.codename_ll, R.id.pin_top, R.id.drag_handle);
      editorRow(editor, "2800").findViewById(R.id.pin_top).performClick();
      editorRow(editor, "5").findViewById(R.id.check_del).performClick();
      editorRow(editor, "5").findViewById(R.id.click_remove).performClick();
      edit.pause().stop().destroy();
      shell.resume();
      android.widget.ListView rows = currentPage(page).findViewById(R.id.pinnedHeaderListView1);
      assertTrue(MarketQuotesTest.rows(rows).toString(), idleUntil(() -> MarketQuotesTest.rows(rows).indexOf("02800") >= 0
          && MarketQuotesTest.rows(rows).indexOf("02800") < MarketQuotesTest.rows(rows).indexOf("00700")
          && MarketQuotesTest.rows(rows).contains("17.520") && !MarketQuotesTest.rows(rows).contains("00005")));
      assertEquals(List.of("2800", "700"), app.watchlist3.WatchlistManager.getZenraTroCode());
    } finally {
      leave(shell, 0);
    }
  }

  /**
   * On the HK watchlist (5 and 700) the user long-presses 00005's row; while its edit pop is open the list
   * binds that row view to 00700 (as a refresh that reorders the rows does). Delete removes 5, the pressed stock (it
   * removed 700, the one the row showed by then).
   */
  @Test
  public void watchlistDeleteActsOnThePressedRow() throws Exception {
    org.robolectric.android.controller.ActivityController<MainActivity> shell = startWith(0, "5", "700");
    try {
      android.widget.ListView list = currentPage(watchlistTab(shell.get(), "HK Stocks")).findViewById(R.id.pinnedHeaderListView1);
      assertTrue(MarketQuotesTest.rows(list).toString(), idleUntil(() -> MarketQuotesTest.rows(list).containsAll(List.of("64.550", "322.800"))));
      View row = MarketQuotesTest.rowWith(list, "00005");
      row.findViewById(R.id.item).performLongClick();
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        if (list.getAdapter().getItemViewType(i) >= 0 && shown(list.getAdapter().getView(i, null, list)).contains("00700")) list.getAdapter().getView(i, row, list);
      }
      window(R.id.btn_del).findViewById(R.id.btn_del).performClick();
      QuoteJobsTest.idle(300);
      assertEquals(List.of("700"), app.watchlist3.WatchlistManager.getZenraTroCode());
    } finally {
      leave(shell, 0);
    }
  }

  /**
   * View modes and index bar: on the home's HK watchlist (00005 stored) the index bar shows the served Hang
   * Seng Index; the mode key turns the list into its expanded rows, then into the grid, which shows the stock. Its tile
   * reads (the tiles of a rise or fall were filled #2E7D32 / #C62828, under the change in the theme's text
   * colour and the last price in the same green or red).
   */
  @Test
  public void watchlistGridAndIndexBar() throws Exception {
    org.robolectric.android.controller.ActivityController<MainActivity> shell = startWith(0, "5");
    int mode = app.watchlist3.WatchlistManager.hkMode;
    try {
      MainActivity main = shell.get();
      app.watchlist3.MainWatchlistFragment page = watchlistTab(main, "HK Stocks");
      // the index bar (IndexPanel) with the served Hang Seng Index first, named in the app's language
      assertTrue(shown(page.getView()).toString(), idleUntil(() -> page.getView().findViewById(R.id.index_panel) != null
          && shown(page.getView().findViewById(R.id.index_panel)).containsAll(List.of("Hang Seng Index", "17244.18", "+123.63 (+0.72%)"))));
      assertEquals("Hang Seng Index", shown(page.getView().findViewById(R.id.index_panel)).get(0));
      QuoteHomeFragment home = (QuoteHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
      home.modeView.performClick();
      home.modeView.performClick();
      assertEquals(0, app.watchlist3.WatchlistManager.hkMode);
      View grid = currentPage(page).findViewById(R.id.stickyGridHeadersGridView1);
      assertTrue(idleUntil(() -> grid.getVisibility() == View.VISIBLE && shown(grid).containsAll(List.of("00005", "64.550"))));
      // laid out at 1080x1920, the section's header reads across the grid's row, and the stock's cell lies below it
      MarketQuotesTest.laidOutAt(main, grid);
      View remark = grid.findViewById(R.id.remark), header = (View) remark.getParent(), cell = grid.findViewById(R.id.gridview_item_layout);
      int[] headerAt = new int[2], cellAt = new int[2];
      header.getLocationInWindow(headerAt);
      cell.getLocationInWindow(cellAt);
      assertTrue(remark.getWidth() + " px wide, cell at " + cellAt[1], remark.getWidth() > 1080 / 2 && cellAt[1] >= headerAt[1] + header.getHeight());
      assertEquals(View.GONE, currentPage(page).findViewById(R.id.pinnedHeaderListView1).getVisibility());
      QuoteJobsTest.assertReads(grid, false);
    } finally {
      leave(shell, 0);
      app.watchlist3.WatchlistManager.hkMode = mode;
      app.watchlist3.WatchlistManager.writeViewMode();
    }
  }

  /**
   * The logged-in user opens Price Alert (CommonActivity 9992, as the More menu does; no alerts yet), the
   * Monitoring tab's Edit, then Add: keys 5, Next (the pop shows the stock's served name), and Add with no value
   * (refused: a value is asked for), then a bid of 60 and Add. The stand-in stores it and the list it answers shows
   * the alert.
   */
  @Test
  public void priceAlertIsSetAndListed() throws Exception {
    logIn();
    CommonActivity page = openAlerts(1);
    page.findViewById(R.id.edit).performClick();
    page.findViewById(R.id.add_alert).performClick();
    View pop = window(R.id.keyboard_search);
    pop.findViewById(R.id.keyboard_5).performClick();
    pop.findViewById(R.id.keyboard_search).performClick();
    // the code's served name (stockName.php)
    assertTrue(shown(pop).toString(), idleUntil(() -> shown(pop).stream().anyMatch(MarketQuotesTest.HK_5::contains)));
    pop.findViewById(R.id.add).performClick();
    assertTrue(shown(pop).contains(page.getString(R.string.com_talrotia_price_valid_value)));
    pop.findViewById(R.id.keyboard_6).performClick();
    pop.findViewById(R.id.keyboard_0).performClick();
    pop.findViewById(R.id.add).performClick();
    View list = page.findViewById(R.id.edit_content);
    assertTrue(shown(list).toString(), idleUntil(() -> shown(list).contains("00005") && shown(list).contains("60.000")));
  }

  /**
   * Price alerts from the quote page: for a user with HK streaming rights (module 7093) the page's bottom bar has Alert; it
   * opens the alert form on the stock; Add with nothing keyed is refused, then a bid of 300 and Add: Price Alert
   * lists the alert the stand-in stored for the stock.
   */
  @Test
  public void quotePageAlertSetsAnAlertForTheStock() throws Exception {
    try {
      MarketQuotesTest.logInWithStreaming();
      CommonActivity page = QuoteJobsTest.quotePage("700");
      View alert = MarketQuotesTest.byText(page.getWindow().getDecorView(), page.getString(R.string.com_talrotia_bottom_menu_alert_short));
      while (!alert.isClickable()) alert = (View) alert.getParent();
      alert.performClick();
      View pop = window(R.id.add_price);
      assertTrue(pop != null && pop.findViewById(R.id.add_price).isShown());
      pop.findViewById(R.id.add).performClick();
      assertTrue(shown(pop).contains(page.getString(R.string.com_talrotia_price_valid_value)));
      pop.findViewById(R.id.bid).requestFocus();
      for (int key : new int[] {R.id.keyboard_3, R.id.keyboard_0, R.id.keyboard_0}) pop.findViewById(key).performClick();
      pop.findViewById(R.id.add).performClick();
      assertTrue(idleUntil(() -> server.requests().stream().anyMatch(r -> r.contains("MobilePriceAlertServlet"))));
      CommonActivity alerts = openAlerts(1);
      assertTrue(shown(alerts.findViewById(R.id.main_content)).toString(),
          idleUntil(() -> shown(alerts.findViewById(R.id.main_content)).containsAll(List.of("00700", "300.000"))));
    } finally {
      app.quote.broker.DepthJobsTest.logOut(server);
    }
  }

  private static void logIn() {
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    LoginSteps.INSTANCE.logIn(host, LoginSteps.USER, LoginSteps.PASSWORD);
  }

  /** Price Alert (CommonActivity 9992, as the More menu opens it) once it has the stand-in's list, on this tab. */
  private CommonActivity openAlerts(int tab) throws Exception {
    int asked = (int) server.requests().stream().filter(r -> r.contains("SearchMessageServlet")).count();
    Intent open = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 9992);
    CommonActivity page = Robolectric.buildActivity(CommonActivity.class, open).setup().get();
    assertTrue(idleUntil(() -> server.requests().stream().filter(r -> r.contains("SearchMessageServlet")).count() > asked));
    QuoteJobsTest.idle(500);
    ((androidx.viewpager.widget.ViewPager) page.findViewById(R.id.viewpage)).setCurrentItem(tab);
    QuoteJobsTest.idle(300);
    return page;
  }

  /** The logged-in user's alert as the add form sends it (stock, alert type = field id, value) to the stand-in. */
  private static void alertSet(String code, String type, String value) throws Exception {
    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
        app.url.DomainUrl.MessageManagerUrl.MobilePriceAlertServlet.INSTANCE.getReplacedDomain()).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.getOutputStream().write(("uid=" + com.talrotia.library.android.util.TalroTiaUserUtil.getUID() + "&code=" + code
        + "&alerttype=" + type + "&value=" + value).getBytes());
    assertTrue(new String(c.getInputStream().readAllBytes()).contains("\"resultCode\":\"0\""));
  }

  /** The Monitoring tab's row at this place, tapped (it opens the editor on that alert). */
  private static void tapMonitored(CommonActivity page, int position) {
    android.widget.ListView rows = page.findViewById(R.id.main_content).findViewById(R.id.listView1);
    ShadowLooper.idleMainLooper();
    rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
  }

  /**
   * Change: the user taps the bid alert of 60 on the Monitoring tab; the editor shows its value; Save with the
   * value cleared is refused (a value is asked for); 62 and Save: the stand-in keeps the changed alert, so Price
   * Alert opened again lists 62.
   */
  @Test
  public void priceAlertIsChanged() throws Exception {
    logIn();
    alertSet("5", "53", "60");
    CommonActivity page = openAlerts(1);
    assertTrue(idleUntil(() -> shown(page.findViewById(R.id.main_content)).contains("60.000")));
    tapMonitored(page, 0);
    View pop = window(R.id.keyboard_search);
    assertEquals("60.000", ((android.widget.TextView) pop.findViewById(R.id.value)).getText().toString());
    for (int i = 0; i < 6; i++) pop.findViewById(R.id.keyboard_back).performClick();
    pop.findViewById(R.id.keyboard_search).performClick();
    assertTrue(shown(pop).contains(page.getString(R.string.com_talrotia_price_valid_value)));
    assertFalse(server.requests().stream().anyMatch(r -> r.contains("ChangePriceAlertServlet")));
    pop.findViewById(R.id.keyboard_6).performClick();
    pop.findViewById(R.id.keyboard_2).performClick();
    pop.findViewById(R.id.keyboard_search).performClick();
    assertTrue(idleUntil(() -> server.requests().stream().anyMatch(r -> r.contains("ChangePriceAlertServlet"))));
    QuoteJobsTest.idle(500);
    CommonActivity again = openAlerts(1);
    assertTrue(shown(again.findViewById(R.id.main_content)).toString(),
        idleUntil(() -> shown(again.findViewById(R.id.main_content)).contains("62.000")));
  }

  /**
   * Delete: on the Monitoring tab's Edit list the user taps the alert's delete key; the row goes and the
   * stand-in no longer has it (Price Alert opened again lists none).
   */
  @Test
  public void priceAlertIsDeleted() throws Exception {
    logIn();
    alertSet("5", "53", "60");
    CommonActivity page = openAlerts(1);
    page.findViewById(R.id.edit).performClick();
    View list = page.findViewById(R.id.edit_content);
    assertTrue(idleUntil(() -> shown(list).contains("60.000")));
    list.findViewById(R.id.delete).performClick();
    assertTrue(idleUntil(() -> server.requests().stream().anyMatch(r -> r.contains("DeletePriceAlertServlet"))));
    assertTrue(shown(list).toString(), idleUntil(() -> !shown(list).contains("00005")));
    CommonActivity again = openAlerts(1);
    QuoteJobsTest.idle(500);
    assertFalse(shown(again.findViewById(R.id.main_content)).contains("00005"));
  }

  /**
   * Triggered: a bid alert of 70 on 00005 fires at once at the stand-in (its bid, 64.50, is at or below it);
   * Price Alert opens on its Triggered tab, which lists it under the stock's served name with the day it was set.
   */
  @Test
  public void firedAlertIsListedAsTriggered() throws Exception {
    logIn();
    alertSet("5", "53", "70");
    CommonActivity page = openAlerts(0);
    View alerted = page.findViewById(R.id.pinnedHeaderListView1);
    String today = com.talrotia.library.android.util.StringUtil.getSimpleDateFormat("MM-dd").format(new java.util.Date());
    assertTrue(shown(alerted).toString(), idleUntil(() -> shown(alerted).containsAll(List.of("00005", "70.000", today))
        && shown(alerted).stream().anyMatch(MarketQuotesTest.HK_5::contains)));
  }

  /**
   * Fired later: a bid alert of 64.40 on 00005 stays watched at the stand-in (its bid, 64.50, is above it); then the
   * bid falls to 64.35 (stocks.csv), and Price Alert opened after that lists the alert on its Triggered tab.
   */
  @Test
  public void alertFiresOnALaterPrice() throws Exception {
    logIn();
    alertSet("5", "53", "64.4");
    Path stocks = Path.of("stubs/server/data/stocks.csv");
    String served = java.nio.file.Files.readString(stocks);
    try {
      java.nio.file.Files.writeString(stocks, served.replaceFirst("(?m)^(00005,(?:[^,]*,){14})64\\.50,", "$164.35,"));
      View alerted = openAlerts(0).findViewById(R.id.pinnedHeaderListView1);
      assertTrue(shown(alerted).toString(), idleUntil(() -> shown(alerted).containsAll(List.of("00005", "64.400"))));
    } finally {
      java.nio.file.Files.writeString(stocks, served);
    }
  }

  /**
   * The bar's News item opens the news screen on its category list (latest), which lists the stand-in's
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
    // the topic as a user reads it: the item's category (latest) by its name, not its key glued to the headline
    assertTrue(shown(list).toString(), shown(list).contains("[Latest] " + headline));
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

  /**
   * Related news of a stock (CommonActivity type 2, as the quote page's related-news block opens it with its code):
   * the list merges the stand-in's news on that stock under their topics, and none on another stock.
   */
  @Test
  public void relatedNewsListsTheStocksNews() throws Exception {
    com.talrotia.library.android.util.StockViewHelper.pendingTitle = "00700";
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 2);
    View page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get().getWindow().getDecorView();
    assertTrue(idleUntil(() -> shown(page).containsAll(List.of("[Latest] Harbour Digital raises full-year guidance",
        "[Market Talk] Talk of a payments tie-up between Harbour Digital and Pearl River Bank"))));
    assertFalse(shown(page).stream().anyMatch(t -> t.endsWith("Pearl River Bank keeps dividend unchanged")));
  }

  /** Served articles as the article pages take them (refid, the stand-in's codes, and language), with these headlines. */
  private static ArrayList<java.util.HashMap<String, Object>> articles(String... idAndHeadline) {
    ArrayList<java.util.HashMap<String, Object>> list = new ArrayList<>();
    for (int i = 0; i < idAndHeadline.length; i += 2) {
      java.util.HashMap<String, Object> item = new java.util.HashMap<>();
      item.put("refid", idAndHeadline[i]);
      item.put("language", "en");
      item.put("headline", idAndHeadline[i + 1]);
      list.add(item);
    }
    return list;
  }

  /**
   * Article pages in detect mode (6, as a pushed headline opens them): a topic with the dash makes them commentary
   * pages (2); the page of an item whose topic lacks the dash opens, and so do the pages with a headline whose
   * closing bracket comes first.
   */
  @Test
  public void detectedCommentaryPagesOpenATopicWithoutTheDash() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    QuoteJobsTest.idle(1000);
    com.talrotia.library.android.util.StockViewHelper.startNewsContentAct(6,
        articles("02800", "[Ann-Lee] Hang Seng closes higher", "00700", "[HK] Harbour Digital raises guidance", "00005", "Banks] keep dividends"), 1);
    View article = next(main, 0).getWindow().getDecorView();
    assertTrue(server.requests().toString(), idleUntil(() -> shows(article, "cloud revenue grew 24 percent")));
    assertTrue(shown(article).toString(), shown(article).contains("[HK] Harbour Digital raises guidance"));
  }

  /** The user swipes to the next article and back to the read one before the next has come: the loading sign goes. */
  @Test
  public void loadingEndsBackOnAReadArticle() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    QuoteJobsTest.idle(1000);
    com.talrotia.library.android.util.StockViewHelper.startNewsContentAct(1,
        articles("00700", "Harbour Digital raises full-year guidance", "00005", "Pearl River Bank keeps dividend unchanged"), 0);
    View article = next(main, 0).getWindow().getDecorView();
    assertTrue(server.requests().toString(), idleUntil(() -> shows(article, "cloud revenue grew 24 percent")));
    androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) MarketQuotesTest.all(article, new ArrayList<>())
        .stream().filter(v -> v instanceof androidx.viewpager.widget.ViewPager).findFirst().get();
    pager.setCurrentItem(1, false);
    pager.setCurrentItem(0, false);
    QuoteJobsTest.idle(1000);
    assertEquals(View.GONE, ((android.view.ViewGroup) pager.getParent()).getChildAt(1).getVisibility());
  }

  /** The bar's News item, then the news screen's tab with this title; the tab's page (its fragment's view). */
  private static View newsTab(MainActivity main, String title, Class<?> page) throws Exception {
    if (!(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof app.news8.NewsFragment)) {
      main.findViewById(R.id.navigation_item_news).performClick();
      QuoteJobsTest.idle(1000);
    }
    QuoteJobsTest.tap(MarketQuotesTest.byText(main.getWindow().getDecorView(), title));
    androidx.fragment.app.Fragment news = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    assertTrue(idleUntil(() -> news.getChildFragmentManager().getFragments().stream().anyMatch(f -> page.isInstance(f) && f.getView() != null)));
    return news.getChildFragmentManager().getFragments().stream().filter(page::isInstance).findFirst().get().getView();
  }

  /** Whether the page comes to show all these texts (a row may lead with its topic), laid out while it waits (a list may get rows but draw none). */
  private static boolean showsAll(MainActivity main, View page, String... texts) throws InterruptedException {
    View d = main.getWindow().getDecorView();
    return idleUntilNewsParsed(() -> {
      d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      d.layout(0, 0, 1080, 1920);
      return java.util.Arrays.stream(texts).allMatch(t -> shown(page).stream().anyMatch(s -> s.endsWith(t)));
    });
  }

  /**
   * Broker Reports: the tab lists the stand-in's broker report (category broker) under its stock, with the
   * firm and target price, and the stock's served name (stockName.php) beside its code.
   */
  @Test
  public void brokerReportsListTheServedReport() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    QuoteJobsTest.idle(1000);
    View page = newsTab(main, "Broker Reports", news.broker.DradeZaFragment.class);
    assertTrue(server.requests().toString(), showsAll(main, page, "Tracker Fund target raised on steady inflows", "Harbour Securities", "19.20"));
    assertTrue(shown(page).toString(), idleUntil(() -> List.of("Victoria Tracker Fund", "維港盈富基金", "维港盈富基金").stream()
        .anyMatch(name -> shown(page).contains("02800 " + name))));
    // the broker, the rating on its badge and the target price read as one line
    View report = MarketQuotesTest.byText(page, "Harbour Securities");
    while (!(report.getParent() instanceof android.widget.AbsListView)) report = (View) report.getParent();
    MarketQuotesTest.assertOneLine(main, report, R.id.tv_broker_brokers, R.id.tv_broker_label, R.id.tv_broker_price);
  }

  /** Commentary: a commentary row shows its author's picture beside the headline. */
  @Test
  public void commentaryRowShowsTheAuthorBesideTheHeadline() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    QuoteJobsTest.idle(1000);
    View page = newsTab(main, "Commentary", app.news.commentary.NewsCommentaryFragment.class);
    assertTrue(server.requests().toString(), showsAll(main, page, "Hang Seng closes higher on tech gains"));
    View row = MarketQuotesTest.byText(page, "Hang Seng closes higher on tech gains");
    while (!(row.getParent() instanceof android.widget.AbsListView)) row = (View) row.getParent();
    MarketQuotesTest.assertOneLine(main, row, R.id.author, R.id.header);
  }

  /** The user opens the spinner's list and picks this entry. */
  private static void pick(com.talrotia.library.components.CustomSpinner spinner, String entry) {
    spinner.performClick();
    ShadowLooper.idleMainLooper();
    for (int i = 0; i < spinner.listView.getAdapter().getCount(); i++) {
      if (entry.equals(String.valueOf(spinner.listView.getAdapter().getItem(i)))) spinner.listView.performItemClick(null, i, i);
    }
  }

  /** Market Talk: the tab lists the stand-in's market talk (category rumour) and none of its other news. */
  @Test
  public void marketTalkListsTheTalk() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    QuoteJobsTest.idle(1000);
    View page = newsTab(main, "Market Talk", app.news6.NewsRumorFragment.class);
    assertTrue(server.requests().toString(), showsAll(main, page, "Talk of a payments tie-up between Harbour Digital and Pearl River Bank"));
    assertFalse(shown(page).stream().anyMatch(t -> t.endsWith("Harbour Digital raises full-year guidance")));
  }

  /**
   * Features: the tab's list (Latest) has the stand-in's feature items under their topics; the user picks the
   * topic Fintech in the spinner and the list keeps only that topic's item.
   */
  @Test
  public void featuresListByTopic() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    QuoteJobsTest.idle(1000);
    View page = newsTab(main, "Features", app.news5.NewsFeaturesFragment.class);
    assertTrue(server.requests().toString(), showsAll(main, page, "Solar makers add capacity as orders rise", "Green Energy",
        "Mobile payments keep growing across the region", "Fintech"));
    // a row's time reads as its date, not the epoch millis the stand-in once sent
    assertTrue(shown(page).toString(), shown(page).contains("2026-12-13"));
    pick(page.findViewById(R.id.news_talrotia_spinner), "Fintech");
    assertTrue(idleUntil(() -> !shown(page).contains("Solar makers add capacity as orders rise")));
    assertTrue(shown(page).toString(), showsAll(main, page, "Mobile payments keep growing across the region"));
    // the kept topic back to Latest
    pick(page.findViewById(R.id.news_talrotia_spinner), main.getString(R.string.com_talrotia_latest_topic));
  }

  /**
   * Features: tapping a row opens its article (CommonActivity 0, the paged article), which shows the item's
   * headline and date and loads that item's served content (get_data.php type=topic_detail). The two
   * topics interleave in date (Green Energy 12-13, Fintech 12-12, Green Energy 12-11), so the tapped Fintech row,
   * third in the list, is second as served.
   */
  @Test
  public void featuresArticleShowsItsContent() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    QuoteJobsTest.idle(1000);
    View page = newsTab(main, "Features", app.news5.NewsFeaturesFragment.class);
    String headline = "Mobile payments keep growing across the region";
    assertTrue(server.requests().toString(), showsAll(main, page, headline));
    android.widget.ListView list = page.findViewById(R.id.a_share_list);
    View row = MarketQuotesTest.byText(list, headline);
    while (row.getParent() != list) row = (View) row.getParent();
    int position = list.getPositionForView(row);
    list.performItemClick(row, position, list.getItemIdAtPosition(position));
    View article = next(main, 0).getWindow().getDecorView();
    assertTrue(server.requests().toString(), idleUntil(() -> shows(article, "mobile payment volumes up by a fifth")));
    assertTrue(shown(article).toString(), shown(article).containsAll(List.of(headline, "2026-12-12")));
  }

  /** US News: the tab lists the stand-in's US news (us_news_list.php) and none of its HK news. */
  @Test
  public void usNewsListsTheUsStories() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    QuoteJobsTest.idle(1000);
    View page = newsTab(main, "US News", com.dorravio.android.talrotia.screen.news.us.NewsUsFragment.class);
    assertTrue(server.requests().toString(), showsAll(main, page, "Orchard Devices unveils new tablet line", "Northwind Software wins government contract"));
    assertFalse(shown(page).stream().anyMatch(t -> t.endsWith("Harbour Digital raises full-year guidance")));
  }

  /**
   * US News reloads when the user comes back to the tab; a row then opens the article pages over the served
   * stories once each, not over the earlier load's rows as well.
   */
  @Test
  public void usNewsRowAfterAReloadOpensTheServedStories() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    QuoteJobsTest.idle(1000);
    String headline = "Orchard Devices unveils new tablet line";
    assertTrue(showsAll(main, newsTab(main, "US News", com.dorravio.android.talrotia.screen.news.us.NewsUsFragment.class), headline));
    newsTab(main, "News", app.news4.NewsCategoryFragment.class);
    View page = newsTab(main, "US News", com.dorravio.android.talrotia.screen.news.us.NewsUsFragment.class);
    assertTrue(idleUntil(() -> server.requests().stream().filter(r -> r.contains("us_news_list.php")).count() == 2));
    assertTrue(showsAll(main, page, headline));
    android.widget.ListView list = page.findViewById(R.id.notification_news);
    View row = MarketQuotesTest.byText(list, headline);
    while (row.getParent() != list) row = (View) row.getParent();
    int position = list.getPositionForView(row);
    list.performItemClick(row, position, list.getItemIdAtPosition(position));
    next(main, 0);
    assertEquals(2, com.talrotia.library.android.util.StockViewHelper.newsList.size());
  }

  /**
   * Category list: on the News tab the user picks A Shares in the category spinner; the list then holds the
   * stand-in's A-share news (the list asks by the spinner's number) and no longer the latest HK news.
   */
  @Test
  public void categorySpinnerSwitchesTheList() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    QuoteJobsTest.idle(1000);
    try {
      View page = newsTab(main, "News", app.news4.NewsCategoryFragment.class);
      assertTrue(showsAll(main, page, "Harbour Digital raises full-year guidance"));
      pick(page.findViewById(R.id.news_talrotia_spinner), "A Shares");
      assertTrue(server.requests().toString(), showsAll(main, page, "A-shares mixed as consumer stocks rebound"));
      assertFalse(shown(page).stream().anyMatch(t -> t.endsWith("Harbour Digital raises full-year guidance")));
    } finally {
      app.news4.NewsCategoryFragment.currentCategory = 0;
    }
  }

  /** On the News tab the user opens this article and taps its Bookmark key so many times; then the Bookmarks tab. */
  private static View bookmarkAndOpenBookmarks(MainActivity main, String headline, int taps) throws Exception {
    View page = newsTab(main, "News", app.news4.NewsCategoryFragment.class);
    assertTrue(showsAll(main, page, headline));
    android.widget.ListView list = page.findViewById(R.id.news_talrotia_list);
    for (int i = 0; i < list.getChildCount(); i++) {
      if (shown(list.getChildAt(i)).stream().anyMatch(t -> t.endsWith(headline))) {
        int position = list.getFirstVisiblePosition() + i;
        list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
      }
    }
    CommonActivity detail = next(main, 0);
    QuoteJobsTest.idle(500);
    for (int i = 0; i < taps; i++) detail.findViewById(R.id.ll_bookmark).performClick();
    detail.finish();
    return newsTab(main, "Bookmarks", app.news.NewsCollectionFragment.class);
  }

  /**
   * Bookmarks: the user opens an article from the category list and taps Bookmark; the Bookmarks tab then
   * lists it (news_multilang.php asked by the kept bookmark).
   */
  @Test
  public void bookmarkedArticleIsListed() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    QuoteJobsTest.idle(1000);
    try {
      View bookmarks = bookmarkAndOpenBookmarks(main, "Pearl River Bank keeps dividend unchanged", 1);
      assertTrue(server.requests().toString(), showsAll(main, bookmarks, "Pearl River Bank keeps dividend unchanged"));
    } finally {
      com.talrotia.library.android.util.NewsCommentary.collectionsStr = "";
    }
  }

  /** A second tap on Bookmark takes the bookmark off again: the Bookmarks tab lists nothing and asks for nothing. */
  @Test
  public void secondBookmarkTapTakesItOff() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    QuoteJobsTest.idle(1000);
    View bookmarks = bookmarkAndOpenBookmarks(main, "Pearl River Bank keeps dividend unchanged", 2);
    QuoteJobsTest.idle(500);
    assertEquals("", com.talrotia.library.android.util.NewsCommentary.collectionsStr);
    assertEquals(0, ((android.widget.ListView) bookmarks.findViewById(R.id.collection_lv)).getCount());
    assertFalse(server.requests().stream().anyMatch(r -> r.contains("news_multilang.php")));
  }

  /**
   * Watchlist news (a tab only for HK streaming users: a user with streaming rights logs in). With no stocks
   * in the news watchlist the tab shows its add key, which opens the watchlist editor (CommonActivity 998); once the
   * list holds 5 (added as the editor sends it), the tab lists that stock's news and no other.
   */
  @Test
  public void watchlistNewsListsTheListedStocksNews() throws Exception {
    System.setProperty("stub.user.modules", "7093");
    try {
      app.quote.broker.DepthJobsTest.forgetVerifiedRights();
      app.quote.broker.DepthJobsTest.logIn();
      org.robolectric.android.controller.ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
      MainActivity main = shell.get();
      QuoteJobsTest.idle(1000);
      View page = newsTab(main, "Watchlist News", news.watchlist.NewsWatchlistFragment.class);
      // nothing listed yet: the tab offers its add key
      View add = page.findViewById(R.id.add_ly);
      assertTrue(server.requests().toString(), idleUntil(() -> add.getVisibility() == View.VISIBLE));
      add.performClick();
      shell.pause();
      assertEquals(998, Shadows.shadowOf(main).getNextStartedActivity().getIntExtra("activity_type", 0));
      // the editor's add (WatchlistEditFragment: PortfolioRequests.requestAddPortfolio)
      portfolio.PortfolioRequests.requestAddPortfolio(main, new com.dorravio.android.request.ResponseCallback<String>() {
        @Override public void onResponse(String response) {}
        @Override public void onFailure(Throwable error) {}
      }, com.dorravio.android.talrotia.screen.notification.NotificationUtils.getGcm_pid(), com.talrotia.library.android.util.TalroTiaUserUtil.getUID(), "5");
      assertTrue(idleUntil(() -> server.requests().stream().anyMatch(r -> r.contains("MobilePortfolioServlet -> 200"))));
      shell.resume();
      assertTrue(server.requests().toString(), showsAll(main, page, "Pearl River Bank keeps dividend unchanged"));
      assertFalse(shown(page).stream().anyMatch(t -> t.endsWith("Harbour Digital raises full-year guidance")));
    } finally {
      app.quote.broker.DepthJobsTest.logOut(server);
    }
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
   * Runs the main looper task by task until done. The news list parses each answer on a thread of its own and
   * hands the rows to the main thread; between tasks this waits for that thread, so its rows are posted in time.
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
