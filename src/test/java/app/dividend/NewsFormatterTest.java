/*
 * Starts one StubServer for the whole class and reads the two news feeds it serves over HTTP. Each
 * reply is handed raw to NewsFormatter, which fills collections the caller creates and owns; the
 * test then checks them. formatNewsList fills a day order, rows by day and all rows, and returns a
 * paging cursor. formatNotification fills the same kind of day order and day map with PushMessage
 * objects. Both tests also feed an HTML error page and expect nothing to be added.
 */
package app.dividend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The news list the news screens show, read from a list the stand-in server serves. */
@RunWith(RobolectricTestRunner.class)
public class NewsFormatterTest {
    /**
     * Static because up and down run once per class, so both tests read the same served data.
     */
    private static StubServer server;

    @BeforeClass
    public static void up() throws Exception {
        server = StubServer.start(Path.of("stubs/server/data"));
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    @Test
    public void servedNewsListIsGroupedByDayWithThePagingCursor() throws Exception {
        // The whole reply is read as UTF-8 text and passed on unparsed; parsing is the formatter's
        // job.
        String reply = new String(new URL("http://mcontent.quoteapi.example/content/trade/news_list.php?lang=en")
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        List<String> days = new ArrayList<>();
        Map<String, ArrayList<HashMap<String, Object>>> byDay = new HashMap<>();
        List<HashMap<String, Object>> all = new ArrayList<>();

        // The returned map is the last row formatted, which the last assertion below checks
        // against the final entry of all to serve as the paging cursor.
        HashMap<String, Object> last = NewsFormatter.formatNewsList(reply, days, byDay, all);

        assertTrue(all.size() >= 4);
        // The first key in days is the newest served day, and the same string keys byDay.
        assertEquals("2026-12-14", days.get(0));
        assertEquals("Harbour Digital raises full-year guidance", byDay.get("2026-12-14").get(0).get("headline"));
        assertEquals(all.get(all.size() - 1).get("newsid"), last.get("newsid"));

        // A reply that is not a news list (an error page) shows nothing and gives no cursor.
        List<HashMap<String, Object>> none = new ArrayList<>();
        // A reply that does not parse yields an empty map, not null, so isEmpty can be called on
        // it directly.
        assertTrue(NewsFormatter.formatNewsList("<html>busy</html>", new ArrayList<>(), new HashMap<>(), none).isEmpty());
        assertTrue(none.isEmpty());
    }
    @Test
    public void servedSystemMessagesAreGroupedByDayForTheNotificationCentre() throws Exception {
        String reply = new String(new URL("http://gateway2.quoteapi.example/MessageManager/SearchSystemMessageServlet"
                + "?lang=en&product=ET&messageTypeID=001%7C002%7C205").openStream().readAllBytes(), StandardCharsets.UTF_8);
        List<String> days = new ArrayList<>();
        Map<String, List<app.model.PushMessage>> byDay = new HashMap<>();

        // Returns nothing; results show only through the days list and the byDay map.
        NewsFormatter.formatNotification(reply, days, byDay);

        assertEquals("2026-12-14", days.get(0));
        app.model.PushMessage first = byDay.get("2026-12-14").get(0);
        assertEquals("Harbour Digital raises full-year guidance", first.getMsg());
        assertEquals("205", first.getTypeId());
        assertEquals("N1001", first.getRefid());
        assertEquals("2026-12-14 16:30", first.getDate());

        // An error page from the server leaves the list empty.
        List<String> none = new ArrayList<>();
        NewsFormatter.formatNotification("<html>busy</html>", none, new HashMap<>());
        assertTrue(none.isEmpty());
    }
}
