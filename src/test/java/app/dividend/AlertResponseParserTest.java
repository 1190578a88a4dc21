package app.dividend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Price alert replies as the alert screens read them: add, list, refused code, delete. */
@RunWith(RobolectricTestRunner.class)
public class AlertResponseParserTest {
    private static final String SERVLETS = "http://gateway2.quoteapi.example/MessageManager/";
    private static StubServer server;

    @BeforeClass
    public static void up() throws Exception {
        server = StubServer.start(Path.of("stubs/server/data"));
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    private static String post(String servlet, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVLETS + servlet).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addedAlertIsListedAndUnknownCodeIsRefused() throws Exception {
        AlertResponseParser parser = new AlertResponseParser();
        String added = post("MobilePriceAlertServlet", "pid=P1&uid=U1&htoken=T&code=00700&alerttype=36&value=99");
        assertEquals("0", parser.formatAddMsges(added).get("resultCode"));

        Map<String, Object> search = parser.formatSearchMessages(post("SearchMessageServlet", "uid=U1&htoken=T&type=1"));
        assertEquals("0", search.get("resultCode"));
        HashMap<String, String> alert = null;
        for (HashMap<String, String> row : (List<HashMap<String, String>>) search.get("list")) {
            if ("00700".equals(row.get("stock")) && "99".equals(row.get("value"))) alert = row;
        }
        assertEquals("36", alert.get("alerttype"));

        // A code the market does not know is refused with -3, and nothing is added.
        String refused = post("MobilePriceAlertServlet", "pid=P1&uid=U1&htoken=T&code=99999&alerttype=36&value=1");
        assertEquals("-3", parser.formatAddMsges(refused).get("resultCode"));

        assertEquals(0, parser.formatDelMsg(post("DeletePriceAlertServlet", "aid=" + alert.get("aid"))));
        assertEquals(-1, parser.formatDelMsg(post("DeletePriceAlertServlet", "aid=" + alert.get("aid"))));
        assertTrue(parser.formatDelMsg("busy") < 0);
    }
}
