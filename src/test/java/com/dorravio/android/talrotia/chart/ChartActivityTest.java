package com.dorravio.android.talrotia.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import app.chart.AppInitializer;
import app.chart.ChartPreferences;
import app.chart.stream.StreamingDataIntegrator;
import app.indicator.state.IndicatorStateBase;
import app.indicator.state.MACDState;
import app.market.MarketQuotesTest;
import app.market.QuoteJobsTest;
import chart.data2.ChartData;
import chart.data2.ChartDataContainer;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.chart.library.data.config.Interval;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import login2.LoginSteps;
import stubserver.StubServer;

/**
 * The full-screen chart as a watchlist row's chart icon opens it (jumpToChartPage): the interval and chart type it is
 * opened with, the bars it loads from the stand-in (stubs/server/data/bars.csv) and switching its interval. The tests
 * begin behind the start's package check (see StartTest): they do the start's steps after it (AppInitializer) and
 * open the chart from a plain activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {
  private static Intent open(AppCompatActivity from, String code, String interval) {
    StockViewHelper.jumpToChartPage(from, code, interval);
    return shadowOf(from).getNextStartedActivity();
  }

  private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    return done.getAsBoolean();
  }

  /**
   * The stand-in, and the start's steps after the package check. The start loads the connection routes before that
   * check; an earlier test without the stand-in would leave the built-in domain maps in this process.
   */
  private static StubServer startBehindTheCheck() throws Exception {
    StubServer server = StubServer.start(Path.of("stubs/server/data"));
    LoginSteps.INSTANCE.initRoutes();
    AppInitializer.initSetting(RuntimeEnvironment.getApplication());
    AppInitializer.initData(RuntimeEnvironment.getApplication());
    return server;
  }

  private static ChartData bars(ChartFragment chart) {
    return chart.chartState.getChartDataContainer().getDefaultChartData().getChartData();
  }

  /**
   * 00700's five-minute chart: the stand-in's 60 one-minute bars (09:30-10:29) come back as twelve five-minute bars
   * ending on the last close, 322.8. The week button then asks for weekly bars: 40 daily bars (20 Oct - 14 Dec) make
   * nine weeks, and the choice is kept for the next chart.
   */
  @Test
  public void watchlistRowOpensTheChartWithTheStandInsBars() throws Exception {
    StubServer server = startBehindTheCheck();
    try (ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup()) {
      CommonUtils.currentActivity = c.get();
      try (ActivityController<ChartActivity> opened = Robolectric.buildActivity(ChartActivity.class, open(c.get(), "00700", "I5")).setup()) {
        ChartFragment chart = (ChartFragment) opened.get().getSupportFragmentManager().findFragmentByTag("TiChart");
        assertTrue(server.requests().toString(), idleUntil(() -> !Double.isNaN(chart.lastClose)));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/servlet/SecServlet -> 200")));
        assertEquals(12, bars(chart).getSize());
        assertEquals(322.8, bars(chart).getLastData().getClose(), 1e-9);

        opened.get().findViewById(R.id.tv_week).performClick();
        assertTrue(idleUntil(() -> chart.chartState.getChartDataContainer() != null && bars(chart).getSize() == 9));
        assertEquals("I101", chart.chartState.getInterval());
        assertEquals(322.8, bars(chart).getLastData().getClose(), 1e-9);
        assertEquals("I101", ChartPreferences.getInterval(opened.get(), "I5"));
      }
    } finally {
      server.stop();
    }
  }

  /**
   * The indicator popup hands the chart MACD 12/26/40, then 12/27/9 (both fold to the same hash), then MACD
   * turned off. The chart takes each list: it kept 12/26/40, its equals comparing the hashes only.
   */
  @Test
  public void macdSettingsWithTheSameHashAreTakenAsChanged() throws Exception {
    StubServer server = startBehindTheCheck();
    try (ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup()) {
      CommonUtils.currentActivity = c.get();
      try (ActivityController<ChartActivity> opened = Robolectric.buildActivity(ChartActivity.class, open(c.get(), "00700", "I5")).setup()) {
        ChartFragment chart = (ChartFragment) opened.get().getSupportFragmentManager().findFragmentByTag("TiChart");
        assertTrue(idleUntil(() -> !Double.isNaN(chart.lastClose)));
        for (int[] macd : new int[][] {{1, 26, 40}, {1, 27, 9}, {0, 27, 9}}) {
          // The states the popup is opened with, MACD edited in it.
          List<IndicatorStateBase> states = chart.tiSettings.loadSubTiStates(opened.get());
          for (IndicatorStateBase s : states) {
            if (s instanceof MACDState) {
              s.setActive(macd[0] == 1);
              ((MACDState) s).setTimePeriod2(macd[1]);
              ((MACDState) s).setDiff(macd[2]);
            }
          }
          chart.onSubTiStatesChanged(states);
          MACDState held = (MACDState) chart.subTiStates.stream().filter(s -> s instanceof MACDState).findFirst().get();
          assertEquals(macd[1] + "/" + macd[2] + (macd[0] == 1), held.getTimePeriod2() + "/" + held.getDiff() + held.isActive());
        }
      }
    } finally {
      server.stop();
    }
  }

  /**
   * A streamed tick (close 323, 1000 shares, trade number 7) arrives twice, as ChartFragment merges each feed
   * update into the five-minute chart. Its 1000 shares count once in the last bar; they were added twice.
   */
  @Test
  public void aTickStreamedTwiceAddsItsVolumeOnce() throws Exception {
    StubServer server = startBehindTheCheck();
    try (ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup()) {
      CommonUtils.currentActivity = c.get();
      try (ActivityController<ChartActivity> opened = Robolectric.buildActivity(ChartActivity.class, open(c.get(), "00700", "I5")).setup()) {
        ChartFragment chart = (ChartFragment) opened.get().getSupportFragmentManager().findFragmentByTag("TiChart");
        assertTrue(idleUntil(() -> !Double.isNaN(chart.lastClose)));
        ChartDataContainer data = chart.chartState.getChartDataContainer();
        List<Long> keys = bars(chart).getKeys();
        long volume = bars(chart).getLastData().getVolume();
        SimpleDateFormat minute = Interval.MIN_5.getTimeFormat(data.getTimeZoneType());
        String start = minute.format(new Date(keys.get(keys.size() - 1))), end = minute.format(new Date(bars(chart).getMaxTime()));
        Map<String, Object> update = Map.of("I5", List.of(Map.of(start, new String[] {"323", "1000", " ", "", start + "|" + end, "7"})));
        for (int i = 0; i < 2; i++) data = StreamingDataIntegrator.handleStreamingData(data, "default", "00700", "I5", update, false);
        assertEquals(volume + 1000, data.getDefaultChartData().getChartData().getLastData().getVolume());
      }
    } finally {
      server.stop();
    }
  }

  /** What the chart is asked for: A-share minute intervals get their "A" key, and each key maps to its request code. */
  @Test
  public void intervalAndTypeTheChartIsOpenedWith() {
    try (ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup()) {
      AppCompatActivity from = c.get();
      assertEquals("I5A", open(from, "SH.600100", "I5").getStringExtra("interval"));
      assertEquals("I5A", open(from, "SZ.000100", "I5A").getStringExtra("interval"));
      assertEquals("I100", open(from, "SH.600100", "I100").getStringExtra("interval"));
      assertEquals("I5", open(from, "00700", "I5").getStringExtra("interval"));
      assertEquals(ChartCommand.ReqTypeOfChart.Stock, open(from, "00700", "I5").getSerializableExtra("type"));
      assertEquals(ChartCommand.ReqTypeOfChart.Index, open(from, "HSIS.HSI", "I100").getSerializableExtra("type"));
    }
    assertEquals(Interval.MIN_5, Interval.getInterval("i5a"));
    assertNull(Interval.getInterval("I7"));
    assertEquals("103", Interval.getInterval("I103").getServerRequestFormat(true));
    assertEquals("101", Interval.getInterval("I101US").getServerRequestFormat(false));
    assertEquals("15", Interval.getInterval("I15").getServerRequestFormat(true));
  }

  /**
   * The option buttons' texts ("Chart type", "Candlestick", "Indicators") read on their background on the
   * light theme and on the dark one (the buttons drew them black, on the dark theme's #101318 too).
   */
  @Test
  public void chartOptionsReadOnTheLightAndTheDarkTheme() throws Exception {
    StubServer server = startBehindTheCheck();
    try (ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup()) {
      CommonUtils.currentActivity = c.get();
      for (boolean dark : new boolean[] {false, true}) {
        SettingHelper.changeThemeFromSetting(dark ? SettingHelper.DARK : SettingHelper.WHITE);
        try (ActivityController<ChartActivity> opened = Robolectric.buildActivity(ChartActivity.class, open(c.get(), "00700", "I5")).setup()) {
          ChartFragment chart = (ChartFragment) opened.get().getSupportFragmentManager().findFragmentByTag("TiChart");
          assertTrue(idleUntil(() -> !Double.isNaN(chart.lastClose)));
          View options = (View) opened.get().findViewById(R.id.shape_selector).getParent();
          List<String> shown = new ArrayList<>();
          for (View v : MarketQuotesTest.all(options, new ArrayList<>())) if (v instanceof TextView && v.isShown()) shown.add(((TextView) v).getText().toString());
          assertTrue(shown.toString(), shown.containsAll(List.of("Chart type", "Candlestick", "Indicators")));
          QuoteJobsTest.assertReads(options, dark);
        }
      }
    } finally {
      SettingHelper.changeThemeFromSetting(SettingHelper.WHITE);
      server.stop();
    }
  }
}
