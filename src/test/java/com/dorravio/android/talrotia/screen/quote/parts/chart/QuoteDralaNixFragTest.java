package com.dorravio.android.talrotia.screen.quote.parts.chart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.R;
import androidx.appcompat.app.AppCompatActivity;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.CommonUtils;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

/**
 * The quote chart embedded in the index page: added and asked for an index the way MarketIndexFragment does
 * (newInstance(true, false), then requestChartData(context, code, Index)). Behind the start's package check, so it is
 * hosted by a plain activity that the app's base activity would have made the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteDralaNixFragTest {
  @Test
  public void indexChartAsksTheIndexServletForItsBars() throws Exception {
    StubServer server = StubServer.start(Path.of("stubs/server/data"));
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
    } finally {
      server.stop();
    }
  }
}
