/*
 * Stand-in server: a light check of the server itself, through the host names and TLS trust the
 * app uses (surefire sets -Djdk.net.hosts.file=stubs/hosts and the generated trust store).
 */
package stubserver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StubServerTest {
    private static StubServer server;

    @BeforeClass
    public static void up() throws Exception {
        // Run from stubs/server (its own pom) or from the repository root (the app's tests).
        server = StubServer.start(Files.isDirectory(Path.of("data")) ? Path.of("data") : Path.of("stubs/server/data"));
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    private static String call(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void quotePageAnswersRowsFromTheDataFiles() throws Exception {
        String[] lines = call("http://quotese.quoteapi.example/content/examplefirm/quoteStk.php?code=700", null).split("\n");
        assertTrue(lines[2].startsWith("1,")); // field id 1 = the code (parser.QuoteQueueParser)
        assertTrue(lines[3].startsWith("700,")); // under the code as asked (the quote page matches records to it)
        assertTrue(lines[3].contains("Harbour Digital Holdings"));
    }

    @Test
    public void ordersPlacedAreAnsweredByTheOrderBookAndPortfolio() throws Exception {
        String gw = "https://mobile.broker.example:10412/broker-api/";
        String login = URLDecoder.decode(call(gw + "UserLogin", "0A1B2C"), StandardCharsets.UTF_8);
        String session = login.replaceAll(".*\"sessionId\":\"([^\"]+)\".*", "$1");
        assertTrue(call(gw + "NewOrder", session + "|B|00005|L|70|400|||").contains("RTN00000"));
        String book = call(gw + "OrderBook", session + "|||");
        assertTrue(book.contains("\"stockCode\":\"00005\""));
        assertTrue(book.contains("\"status\":\"FEX\""));
        assertTrue(call(gw + "PortfolioHolding", session + "|00005").contains("\"stockOnHand\":\"2400\""));
        assertTrue(call(gw + "OrderBook", "unknown|||").contains("RTN00003"));
    }

    /** Reads one frame "<len>,<code>,<seq>\n" + body the way app.streaming.tcp.TcpReceiver does. */
    private static String[] frame(java.io.InputStream in) throws Exception {
        StringBuilder h = new StringBuilder();
        for (int b; (b = in.read()) != '\n'; ) h.append((char) b);
        byte[] body = in.readNBytes(Integer.parseInt(h.toString().split(",")[0]));
        return new String[]{h.toString(), new String(body, StandardCharsets.UTF_8)};
    }

    @Test
    public void quoteFeedAnswersLoginThenHeartbeatAndSubscriptionWithQuotes() throws Exception {
        try (Socket s = new Socket("127.0.0.1", 443)) {
            s.setSoTimeout(5000);
            s.getOutputStream().write("-1,8,1,1,,token\n-1,1,2,2,ORCH,34|36\n".getBytes(StandardCharsets.ISO_8859_1));
            String[] login = frame(s.getInputStream());
            assertEquals("1,8,1", login[0]);
            assertEquals("0", login[1]);
            String[] heartbeat = frame(s.getInputStream());
            assertEquals("0", heartbeat[0].split(",")[1]); // routed by MessageDispatcher only with a third field
            assertEquals(3, heartbeat[0].split(",").length);
            assertTrue(Long.parseLong(heartbeat[1]) > 0);
            String[] quote = frame(s.getInputStream());
            assertTrue(quote[0].endsWith(",1,2"));
            assertEquals("1,34,36", quote[1].split("\n")[0]);
            assertTrue(quote[1].split("\n")[1].startsWith("ORCH,190.74,"));
            // a sort answer is message 1 with "<seq>\n<codes>" (screen.ScreenRefresher)
            s.getOutputStream().write("-1,1,7,0,36,US,D,0,10,,,\n".getBytes(StandardCharsets.ISO_8859_1));
            String[] sort = frame(s.getInputStream());
            assertEquals("1", sort[0].split(",")[1]);
            assertEquals("7", sort[1].split("\n")[0]);
        }
    }
}
