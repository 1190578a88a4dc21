package com.dorravio.android.talrotia.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;
import com.talrotia.chart.library.data.config.Interval;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.StockViewHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The full-screen chart as a watchlist row's chart icon opens it (jumpToChartPage): the interval and chart type it is
 * opened with. The test begins behind the start's package check (see StartTest): it opens the chart from a plain
 * activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {
  private static Intent open(AppCompatActivity from, String code, String interval) {
    StockViewHelper.jumpToChartPage(from, code, interval);
    return shadowOf(from).getNextStartedActivity();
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
}
