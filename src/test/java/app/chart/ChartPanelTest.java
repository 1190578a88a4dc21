package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import app.future.FutureDataStruct;
import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import java.nio.file.Path;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

/**
 * The futures mini chart as the futures quote page builds it (FutureQuoteFragment: the panel over an inflated
 * com_talrotia_future_mine_chart) and hands it a T-code quote: it loads the contract's and the underlying index's
 * five-minute closes and labels both. Behind the start's package check, hosted by a plain activity that the app's
 * base activity would have made the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartPanelTest {
  @Test
  public void tCodeQuoteLoadsTheFutureAndItsIndex() throws Exception {
    StubServer server = StubServer.start(Path.of("stubs/server/data"));
    try (ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup()) {
      CommonUtils.currentActivity = c.get();
      LinearLayout view = (LinearLayout) LayoutInflater.from(c.get()).inflate(R.layout.com_talrotia_future_mine_chart, null);
      ChartPanel panel = new ChartPanel(view, next -> { });
      MiniChartDrawable chart = (MiniChartDrawable) view.findViewById(R.id.draw_chart).getBackground();
      FutureDataStruct quote = new FutureDataStruct(true, "HSI.2612");
      quote.setShortCode("HSI");
      quote.setUnderlyCode("HSIS.HSI");
      quote.setIndexClose(17120.55);
      panel.handleChartData(quote);
      for (int i = 0; i < 200 && Double.isNaN(chart.getPreclose()); i++) {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
      }
      List<String> asked = server.requests();
      assertTrue(asked.toString(), asked.stream().anyMatch(r -> r.contains("FutServlet")));
      assertTrue(asked.toString(), asked.stream().anyMatch(r -> r.contains("IndexServlet")));
      assertEquals("HSI", ((TransTextView) view.findViewById(R.id.index_text)).getText());
      assertEquals("FHSI", ((TransTextView) view.findViewById(R.id.future_text)).getText());
      // The index's previous close is the chart's base line.
      assertEquals(17120.55, chart.getPreclose(), 1e-9);
    } finally {
      server.stop();
    }
  }

  /**
   * A T-code quote whose index close is not known yet: the panel's pre-close stays empty, the mark
   * FutureQuoteFragment waits on (TextUtils.isEmpty(chartPanel.preClose)) to take the index's close when it
   * arrives and draw the chart's base line.
   */
  @Test
  public void tCodeQuoteWithoutIndexCloseLeavesThePreCloseEmpty() throws Exception {
    StubServer server = StubServer.start(Path.of("stubs/server/data"));
    try (ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup()) {
      CommonUtils.currentActivity = c.get();
      LinearLayout view = (LinearLayout) LayoutInflater.from(c.get()).inflate(R.layout.com_talrotia_future_mine_chart, null);
      ChartPanel panel = new ChartPanel(view, next -> { });
      FutureDataStruct quote = new FutureDataStruct(true, "HSI.2612");
      quote.setShortCode("HSI");
      quote.setUnderlyCode("HSIS.HSI");
      panel.handleChartData(quote);
      for (int i = 0; i < 200 && panel.preClose == null; i++) {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
      }
      assertEquals("", panel.preClose);
    } finally {
      server.stop();
    }
  }
}
