package com.dorravio.android.talrotia.screen.quote.parts.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.R;
import android.graphics.Color;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import app.chart.AppInitializer;
import chart.data2.ChartData;
import chart.data2.ChartDataContainer;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.utils.SettingLibHelper;
import java.nio.file.Path;
import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

/**
 * The quote chart embedded in the index page: added and asked for an index the way MarketIndexFragment does
 * (newInstance(true, false), then requestChartData(context, code, Index)). Behind the start's package check: the test
 * does the start's steps after it (AppInitializer) and hosts the chart in a plain activity that the app's base activity
 * would have made the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteDralaNixFragTest {
  /** The bars the chart holds now, as its own updates read them (handed back unchanged). */
  private static ChartData shownBars(QuoteDralaNixFrag frag) {
    ChartDataContainer[] held = new ChartDataContainer[1];
    QuoteDralaNixFrag.getDataAdapter(frag).updateData(c -> new Pair<>(held[0] = c, false));
    return held[0] == null || held[0].getDefaultChartData() == null ? null : held[0].getDefaultChartData().getChartData();
  }

  /** The day tab (the first one shown) draws the index's 40 daily bars up to the trade day's bar, 17244.18. */
  @Test
  public void indexChartAsksTheIndexServletForItsBars() throws Exception {
    StubServer server = StubServer.start(Path.of("stubs/server/data"));
    AppInitializer.initSetting(RuntimeEnvironment.getApplication());
    FragmentActivity current = CommonUtils.currentActivity;
    try (ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup()) {
      CommonUtils.currentActivity = c.get();
      QuoteDralaNixFrag frag = QuoteDralaNixFrag.newInstance(true, false);
      c.get().getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commitNow();
      frag.requestChartData(c.get(), "HSIS.HSI", ChartCommand.ReqTypeOfChart.Index);
      boolean asked = false;
      for (int i = 0; i < 200 && !asked; i++) {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        asked = server.requests().stream().anyMatch(r -> r.startsWith("POST ") && r.contains("/servlet/IndexServlet -> 200"));
      }
      // An index's bars come from the index servlet (a stock's would come from SecServlet).
      assertTrue(server.requests().toString(), asked);
      assertFalse(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("SecServlet")));
      for (int i = 0; i < 200 && (shownBars(frag) == null || shownBars(frag).getSize() == 0); i++) {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
      }
      ChartData bars = shownBars(frag);
      assertEquals(40, bars.getSize());
      assertEquals(17244.18, bars.getLastData().getClose(), 1e-9);
    } finally {
      CommonUtils.currentActivity = current;
      server.stop();
    }
  }

  /** With red for up (the setting's default), the chart draws rising candles red. */
  @Test
  public void risingCandlesTakeTheUpColourOfTheSetting() {
    AppInitializer.initSetting(RuntimeEnvironment.getApplication());
    SettingLibHelper.upDownColor = SettingLibHelper.RED_UP;
    FragmentActivity current = CommonUtils.currentActivity;
    try (ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup()) {
      CommonUtils.currentActivity = c.get();
      QuoteDralaNixFrag frag = QuoteDralaNixFrag.newInstance(false, false);
      c.get().getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commitNow();
      int up = QuoteDralaNixFrag.getLayerChartView(frag).getLayerChart().getChartLayoutManager().getChartStyle().getMainChartStyle().getCandleUpColor();
      assertEquals(Color.rgb(255, 68, 51), up);
    } finally {
      CommonUtils.currentActivity = current;
    }
  }
}
