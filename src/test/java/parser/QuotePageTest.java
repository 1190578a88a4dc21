/*
 * Runs a JDK HttpServer on a loopback port and serves two fixed text bodies, then drives the
 * library's request calls against it and checks what they deliver on the main looper. setUp
 * registers both paths before starting the server and builds the base URL from the port the system
 * chose. Each network test idles the main looper until its callback fires or 200 rounds pass. The
 * quote test checks that a row of keys names the fields of later rows, that values come back
 * typed, that an unreadable row is dropped and that a quoted comma stays inside its field; a
 * direct parser test covers empty and header-only input.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A polled quote page read into typed quote structs, and a sorted-code list read from commonSort.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotePageTest {
    /**
     * Created in each setUp and stopped in tearDown, so each test runs against its own server and
     * port.
     */
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // What the application sets at start; the request queue is built on it.
        CommonUtils.context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Two time lines, a row of field keys, then one row per code; the line "bad" is a row the
        // parser cannot read, and the quoted name holds a comma that must not split the field.
        serve("/content/examplefirm/mkt_hkStockCollapse.php", "15/12/2026 09:58:00 HKT\n15/12/2026 09:58:00 HKT\n"
                + "1,2,34,36,37\n00700,TENCENT,401.2,1.5,123456789\nbad\n00005,\"HSBC, HOLDINGS\",62.5,-0.3,9876\n");
        // The third line is the code list that the sort request hands back as one string.
        serve("/content/examplefirm/commonSort.php", "15/12/2026 09:58:00 HKT\n15/12/2026 09:58:00 HKT\n00700,00005,02800\n");
        server.start();
        // The URL uses the port chosen when the server was created.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Answers every request on the path with the same UTF-8 body. The byte length goes in the
     * headers, so the client reads a fixed-length reply, and closing the body stream ends the
     * exchange.
     */
    private void serve(String path, String text) {
        server.createContext(path, ex -> {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void quotePageLinesBecomeStructsTypedByTheFormatterAssets() throws Exception {
        // Stays null until handleQuoteData runs, and that null is the polling loop's stop
        // condition.
        AtomicReference<QuoteQueue> result = new AtomicReference<>();
        // Only handleQuoteData is recorded, so an error or a lost reply shows up as a null queue
        // and an exception at the first assertion.
        RequestCommand.sendQuoteRequestBmpHandleBySelf(new RefreshContentLibFragment.RefreshCallback() {
            public void errorResponse() { }
            public void handleTime(String[] time) { }
            public void handleQuoteData(QuoteQueue queue) { result.set(queue); }
        }, base + "/content/examplefirm/mkt_hkStockCollapse.php", "00700,00005", "", false);
        // Each round runs posted callbacks on the main looper and then sleeps to give the network
        // work time; 200 rounds of 50 ms allow about 10 seconds.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        QuoteQueue queue = result.get();
        assertEquals(2, queue.size()); // the unreadable line is dropped
        QuoteStruct tencent = queue.getStruct(0);
        assertEquals("00700", tencent.getCode());
        assertEquals("TENCENT", tencent.getFieldValueMap().get("2"));
        // The same row gives a Double for key 34 and a Long for key 37, so the value type depends
        // on the field key; a delta of 0 asks for an exact match.
        assertEquals(401.2, (Double) tencent.getFieldValueMap().get("34"), 0);
        assertEquals(123456789L, tencent.getFieldValueMap().get("37"));
        // The name keeps its inner comma, and this row is still the second struct once "bad" is
        // dropped.
        assertEquals("HSBC, HOLDINGS", queue.getStruct(1).getFieldValueMap().get("2"));
    }

    @Test
    public void emptyAndHeaderOnlyBlocksGiveNoStructs() {
        // Neither an empty block nor a block of key lines alone makes a struct, and neither
        // throws.
        assertEquals(0, new QuoteQueueParser().handleData(new Vector<>()).size());
        assertEquals(0, new QuoteQueueParser().handleData(new Vector<>(Arrays.asList("1,1,1", "1,34"))).size());
    }

    @Test
    public void sortedCodesAreTheThirdLineOfCommonSort() throws Exception {
        // Message.obtain copies the message because the looper recycles the original after
        // handleMessage returns.
        AtomicReference<Message> got = new AtomicReference<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.set(Message.obtain(msg));
            }
        };
        // No filter: a raw ">" (e.g. "36>0") goes out unencoded from the JVM's HttpURLConnection and the
        // JDK HttpServer refuses the request line (Android's client encodes it).
        RequestCommand.send4SortedCodes(handler, base + "/content/examplefirm/commonSort.php", "6", "1", "36", "D", 0, 20, "", "");
        for (int i = 0; i < 200 && got.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Only checks that what and obj match what the library posts; obj holds the third line as
        // one string, not split into codes.
        assertEquals(8575494, got.get().what);
        assertEquals("00700,00005,02800", got.get().obj);
    }
}
