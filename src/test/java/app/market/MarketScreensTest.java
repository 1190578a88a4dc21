package app.market;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.talrotia.library.mq.basefragments.CommonActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Market screens opened the way StockViewHelper.startCommonAct opens them: CommonActivity with the screen's
 * "activity_type". The start itself ends at the package-name check (StartTest), so these begin behind it.
 * What they read comes from the app's own resources and layouts, so no stand-in server runs here; the market
 * lists with served quotes are in MarketQuotesTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketScreensTest {

  private static CommonActivity open(int activityType) throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
        .putExtra("activity_type", activityType);
    ActivityController<CommonActivity> c = Robolectric.buildActivity(CommonActivity.class, intent).setup();
    for (int i = 0; i < 20; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    return c.get();
  }

  private static List<String> texts(View v, List<String> out) {
    if (v.getVisibility() != View.VISIBLE) return out;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
    return out;
  }

  private static List<String> shown(CommonActivity a) {
    return texts(a.getWindow().getDecorView(), new ArrayList<>());
  }

  /**
   * The market analysis (type 100) has its capital flow, turnover and short-selling tabs, which read on their title bar
   * (white on the page's #F5F5F5 before the bar took the home's navy).
   */
  @Test
  public void capitalFlowHasItsTabs() throws Exception {
    CommonActivity a = open(100);
    List<String> t = shown(a);
    assertTrue(t.toString(), t.contains("Transactions") && t.contains("Turnover") && t.contains("Short Selling"));
    QuoteJobsTest.assertReads((View) a.findViewById(com.dorravio.android.talrotia.R.id.btn1).getParent(), false);
  }
}
