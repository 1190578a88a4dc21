package app.dividend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.quote.DailyStatistics;

/**
 * The text and JSON answers the news, price-alert and turnover screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteTextParsersTest {

    @Test
    public void newsListIsGroupedByDayAndTheLastItemIsTheNextPageCursor() {
        String json = "{\"result\":\"0\",\"list\":["
                + "{\"newsid\":\"9\",\"headline\":\"A\",\"newsdate\":\"2026-12-15 09:30\",\"newsdate2\":\"15/12 09:30\"},"
                + "{\"newsid\":\"8\",\"headline\":\"B\",\"newsdate\":\"2026-12-15 08:00\",\"newsdate2\":\"15/12 08:00\"},"
                + "{\"newsid\":\"7\",\"headline\":\"C\",\"newsdate\":\"2026-12-14 17:10\",\"newsdate2\":\"14/12 17:10\"}]}";
        List<String> days = new ArrayList<>();
        Map<String, ArrayList<HashMap<String, Object>>> byDay = new HashMap<>();
        List<HashMap<String, Object>> all = new ArrayList<>();

        HashMap<String, Object> cursor = NewsFormatter.formatNewsList(json, days, byDay, all);

        assertEquals(Arrays.asList("2026-12-15", "2026-12-14"), days);
        assertEquals(2, byDay.get("2026-12-15").size());
        assertEquals(3, all.size());
        assertEquals("7", cursor.get("newsid"));
        assertEquals("14/12 17:10", cursor.get("newsdate2"));
        // An unreadable answer adds nothing and gives no cursor.
        assertEquals(0, NewsFormatter.formatNewsList("<html>", days, byDay, all).size());
        assertEquals(3, all.size());
    }

    @Test
    public void alertAnswersGiveTheAlertsOrTheErrorCode() {
        AlertResponseParser parser = new AlertResponseParser();
        Map<String, Object> found = parser.formatSearchMessages("{\"resultCode\":\"0\",\"totalCount\":\"1\",\"result\":"
                + "[{\"aid\":\"5\",\"stock\":\"700\",\"alerttype\":\"34\",\"value\":\"400\",\"status\":\"SS\"}]}");
        List<HashMap<String, String>> alerts = (List<HashMap<String, String>>) found.get("list");
        assertEquals("0", found.get("resultCode"));
        assertEquals("700", alerts.get(0).get("stock"));
        assertEquals("34", alerts.get(0).get("alerttype"));

        assertEquals("-3", parser.formatSearchMessages("{\"resultCode\":\"-3\"}").get("resultCode"));
        assertNull(parser.formatSearchMessages(""));
        assertEquals(-1, parser.formatDelMsg("not json"));
        assertEquals(0, parser.formatDelMsg("{\"resultCode\":\"0\"}"));
    }

    @Test
    public void turnoverHistorySkipsLinesThatAreNotADay() {
        List<DailyStatistics> days = TransDataParser.format(Arrays.asList(
                "15/12/2026 16:10:00 HKT",
                "1765756800000,1,2,3,4,5,6,7,8,9,10,100",
                "1765670400000,1,2,x,4,5,6,7,8,9,10,100",
                "1765584000000,2,2,2,2,0,0,0,0,0,0,80"));

        assertEquals(2, days.size());
        assertEquals(1765756800000L, days.get(0).getTime());
        assertEquals(100.0, days.get(0).getTurnOver(), 0);
        assertEquals(80.0, days.get(1).getTurnOver(), 0);
    }
}
