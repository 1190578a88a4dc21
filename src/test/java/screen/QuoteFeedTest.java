/*
 * Connects a client socket to a loopback ServerSocket so the test holds both ends. The client end
 * feeds a TcpReceiver wired to a MessageDispatcher and a StreamConnection, and the accepted end
 * lets the test read outgoing lines and write frames. A frame is a header line of body byte
 * length, message code and 1, followed by the body. Parsed results go to the Screen fragment set
 * as the selected fragment, whose _refresh collects them, and tests wait by idling the main looper
 * until items arrive. One test drives the app screens against a local stub server and restores its
 * data file and the global menu id afterwards.
 */
package screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dorravio.android.talrotia.MainActivity;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.ShadowAlphaBitmap;
import com.dorravio.android.talrotia.StartSteps;
import com.dorravio.android.talrotia.screen.search.CodeSearchActivity;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.market.global.QuoteHomeFragment;
import app.protocol.MessageDispatcher;
import app.quote.broker.DepthJobsTest;
import app.streaming.tcp.StreamConnection;
import app.streaming.tcp.TcpReceiver;
import app.streaming.tcp.TcpSender;
import login2.LoginSteps;
import quote.QuoteItem;
import sort.SortResult;
import stubserver.StubServer;

/**
 * The streaming feed against a local socket: login and subscribe lines out, pushed frames in and
 * on to the selected screen; empty, unreadable and cut-off frames deliver nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteFeedTest {

    /**
     * A minimal fragment that records, in arrival order, what _refresh receives, so tests can
     * inspect the delivered quote queues and sort results; _refreshUI does nothing.
     */
    public static class Screen extends BaseLibFragment {
        final List<QuoteItem> items = new ArrayList<>();

        @Override
        public void _refresh(List<QuoteItem> dataPackage) {
            items.addAll(dataPackage);
        }

        @Override
        public void _refreshUI(Message msg) {
        }
    }

    private ServerSocket server;
    private Socket client;
    private Socket feed;
    private Screen screen;
    private OutputStream push;

    @Before
    public void setUp() throws Exception {
        // A backlog of 1 is enough for one client. The connect on the next line completes into
        // that backlog before accept runs, so the setup needs no second thread.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        feed = server.accept();
        push = feed.getOutputStream();
        screen = new Screen();
        // Dispatched data lands in this screen while it is the selected fragment; tearDown sets
        // the global back to null.
        CommonUtils.setBaseSelectedFragment(screen);

        // The connection and the dispatcher each hold the other, and initMap runs after the
        // wiring. The receiver starts last, once both of its controllers are set, so reading
        // begins only on a fully wired chain.
        StreamConnection connection = new StreamConnection(0);
        MessageDispatcher dispatcher = new MessageDispatcher(0);
        connection.setProcessController(dispatcher);
        dispatcher.setTCPConnectController(connection);
        dispatcher.initMap();
        TcpReceiver receiver = new TcpReceiver(client);
        receiver.setProcessorController(dispatcher);
        receiver.setTCPConnectController(connection);
        receiver.start();
    }

    @After
    public void tearDown() throws Exception {
        // Closing the client ends the receiver's reads, and clearing the selected fragment keeps
        // later tests from feeding this screen.
        client.close();
        feed.close();
        server.close();
        CommonUtils.setBaseSelectedFragment(null);
    }

    /**
     * Writes the header "length,code,1" and then the body. The length counts UTF-8 bytes, not
     * characters: the body "7\n00700,00005" is 13 bytes, so its header is "13,1,1".
     */
    private void frame(String msgCode, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        push.write((bytes.length + "," + msgCode + ",1\n").getBytes(StandardCharsets.UTF_8));
        push.write(bytes);
        push.flush();
    }

    /**
     * Polls up to 400 times with 30 ms sleeps, about 12 seconds, idling the main looper each round
     * so posted refreshes run. It returns once count items are in; on timeout it returns quietly
     * and the assertions fail.
     */
    private void waitForItems(int count) throws Exception {
        for (int i = 0; i < 400 && screen.items.size() < count; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void logsInSubscribesAndHandsAPushedQuoteToTheScreen() throws Exception {
        TcpSender sender = new TcpSender();
        sender.setTCPSocket(client);
        // The two lines read below are the wire form these commands produce: fields joined by
        // commas and the code list joined by "|".
        sender.sendLoginCommand("TOKEN1");
        sender.sendAddQuoteCommand("2", new ArrayList<>(Arrays.asList("00700", "00005")), new ArrayList<>(Arrays.asList("34")), "2");
        // Reads from the accepted end, so the test sees exactly what the sender wrote, one command
        // per line.
        BufferedReader lines = new BufferedReader(new InputStreamReader(feed.getInputStream(), StandardCharsets.UTF_8));
        assertEquals("-1,8,1,1,TOKEN1", lines.readLine());
        assertEquals("-1,2,2,2,00700|00005,34", lines.readLine());

        // Both frames carry message code 1 but give different result types: a key line with one
        // row arrives as a QuoteQueue, and a number line with codes arrives as a SortResult with
        // seqNo 7.
        frame("1", "1,2,34\n00700,TENCENT,401.2");
        frame("1", "7\n00700,00005");
        waitForItems(2);

        // The items keep arrival order, so index 0 is the quote frame and index 1 the sort frame.
        QuoteStruct tencent = ((QuoteQueue) screen.items.get(0)).getStruct(0);
        assertEquals("00700", tencent.getCode());
        assertEquals(401.2, (Double) tencent.getFieldValueMap().get("34"), 0);
        SortResult sort = (SortResult) screen.items.get(1);
        assertEquals(7, sort.getSeqNo());
        assertEquals(Arrays.asList("00700", "00005"), sort.getList());
    }

    @Test
    public void emptyBadAndCutOffFramesDeliverNothing() throws Exception {
        // Each of the three frames must give nothing: an empty body, a key line with an unreadable
        // row, and a header announcing 100 bytes of which only 8 ("1,34\n007") are sent before the
        // feed closes.
        frame("1", "");
        frame("1", "1,34\nzz");
        push.write("100,1,1\n1,34\n007".getBytes(StandardCharsets.UTF_8));
        push.flush();
        feed.close(); // the feed drops mid-frame
        // No item is expected here, so the wait runs its whole length before the check.
        waitForItems(1);
        assertTrue(screen.items.isEmpty());
    }

    /** The feed closing the connection is reported to the connection, which then reconnects. */
    @Test
    public void aClosedFeedIsReportedAsADisconnect() throws Exception {
        // The latch lets the test block until the receiver reports the disconnect.
        java.util.concurrent.CountDownLatch reported = new java.util.concurrent.CountDownLatch(1);
        // The override replaces the base behaviour with a countdown, so nothing reconnects during
        // the test.
        StreamConnection connection = new StreamConnection(0) {
            @Override
            public void notifyDisconnect(long timeStamp) {
                reported.countDown();
            }
        };
        // Uses its own socket pair, separate from setUp's, so closing this far end leaves the
        // other receiver alone; try-with-resources closes all three sockets.
        try (ServerSocket own = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket mine = new Socket(InetAddress.getLoopbackAddress(), own.getLocalPort());
             Socket end = own.accept()) {
            TcpReceiver receiver = new TcpReceiver(mine);
            // A dispatcher without initMap is enough because no frame is sent.
            receiver.setProcessorController(new MessageDispatcher(0));
            receiver.setTCPConnectController(connection);
            receiver.start();
            // Closing the accepted end makes the receiver's read reach end of stream, which it
            // reports through notifyDisconnect.
            end.close();
            // Fails if no report arrives within 5 seconds.
            assertTrue(reported.await(5, java.util.concurrent.TimeUnit.SECONDS));
        }
    }

    /** The shown text of the view with this id under v, or "". */
    private static String shown(View v, int id) {
        View t = v.findViewById(id);
        String text = t instanceof TextView ? ((TextView) t).getText().toString() : t instanceof TransTextView ? ((TransTextView) t).getText() : null;
        return text != null && t.isShown() ? text : "";
    }

    /**
     * A streaming user on the Quote tab searches 5 on the code pad; back on the main screen the
     * Quote tab's page shows the stock and follows the last price that the stand-in's feed pushes, with no switch
     * of tabs (the hidden Market page took the pushes).
     */
    @Test
    @Config(shadows = ShadowAlphaBitmap.class)
    public void quoteTabFollowsThePushedPriceAfterACodeSearch() throws Exception {
        // The file is read before anything changes, so the finally block can write back the exact
        // original after the test edits it.
        StubServer stand = StubServer.start(Path.of("stubs/server/data"));
        Path stocks = Path.of("stubs/server/data/stocks.csv");
        String served = Files.readString(stocks);
        ActivityController<MainActivity> main = null;
        try {
            StartSteps.behindPackageCheckOnMarketHome();
            System.setProperty("stub.user.modules", "7093"); // HK streaming
            DepthJobsTest.forgetVerifiedRights();
            DepthJobsTest.logIn();
            // setup runs create, start and resume, so the home fragment exists for the lookups
            // below.
            main = Robolectric.buildActivity(MainActivity.class).setup();
            QuoteHomeFragment home = (QuoteHomeFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
            home.getView().findViewById(R.id.quote).performClick();
            // A condition that never holds makes idleUntil run for its whole limit, giving pending
            // work time to finish.
            LoginSteps.INSTANCE.idleUntil(1, () -> false);
            home.getView().findViewById(R.id.search).performClick();
            // The search screen was requested for a result. Its intent is taken so that activity
            // can be built here, since Robolectric does not launch started activities.
            Intent asked = shadowOf(main.get()).getNextStartedActivityForResult().intent;
            // Pausing and stopping main mirrors another activity covering it.
            main.pause().stop();
            CodeSearchActivity search = Robolectric.buildActivity(CodeSearchActivity.class, asked).setup().get();
            search.findViewById(R.id.keyboard_5).performClick();
            LoginSteps.INSTANCE.idleUntil(1, () -> false);
            search.findViewById(R.id.keyboard_search).performClick();
            ShadowActivity result = shadowOf(search);
            // The code pad returns the typed digits in the code extra.
            assertEquals("5", result.getResultIntent().getStringExtra("code"));
            main.restart();
            // The result goes straight to the fragment with request code 123, after restart and
            // before resume, the order in which the system delivers results.
            home.onActivityResult(123, result.getResultCode(), result.getResultIntent());
            main.resume();
            View page = home.quoteFragment.getView(); // the Quote tab's page
            // Waits for the initial price as shown with three decimals. The rewrite that follows
            // uses (?m) so ^ matches each line start, keeps 00005 and its next eleven fields in
            // group 1, and changes only the following field.
            assertTrue(LoginSteps.INSTANCE.idleUntil(20, () -> shown(page, R.id.nominal).equals("64.550")));
            // 00005's last from 64.55 to 64.80: the feed pushes it
            Files.writeString(stocks, served.replaceFirst("(?m)^(00005,(?:[^,]*,){11})64\\.55,", "$164.80,"));
            // The assertion message is the current text, so a timeout shows the last price on
            // screen.
            assertTrue(shown(page, R.id.nominal), LoginSteps.INSTANCE.idleUntil(20, () -> shown(page, R.id.nominal).equals("64.800")));
        } finally {
            // Restores the file even after a failure, so other tests see the original prices.
            Files.writeString(stocks, served);
            try {
                // The inner finally resets the global menu id and stops the server even when
                // teardown or logout throws.
                if (main != null) main.pause().stop().destroy();
                DepthJobsTest.logOut(stand);
            } finally {
                ModuleManager.curMenuId = ModuleManager.MERGER_QUOTE;
                stand.stop();
            }
        }
    }
}
