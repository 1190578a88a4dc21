package screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.talrotia.library.android.util.CommonUtils;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.protocol.MessageDispatcher;
import app.streaming.tcp.StreamConnection;
import app.streaming.tcp.TcpReceiver;
import app.streaming.tcp.TcpSender;
import quote.QuoteItem;
import sort.SortResult;

/**
 * The streaming feed against a local socket: login and subscribe lines out, pushed frames in and
 * on to the selected screen; empty, unreadable and cut-off frames deliver nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteFeedTest {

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
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        feed = server.accept();
        push = feed.getOutputStream();
        screen = new Screen();
        CommonUtils.setBaseSelectedFragment(screen);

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
        client.close();
        feed.close();
        server.close();
        CommonUtils.setBaseSelectedFragment(null);
    }

    private void frame(String msgCode, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        push.write((bytes.length + "," + msgCode + ",1\n").getBytes(StandardCharsets.UTF_8));
        push.write(bytes);
        push.flush();
    }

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
        sender.sendLoginCommand("TOKEN1");
        sender.sendAddQuoteCommand("2", new ArrayList<>(Arrays.asList("00700", "00005")), new ArrayList<>(Arrays.asList("34")), "2");
        BufferedReader lines = new BufferedReader(new InputStreamReader(feed.getInputStream(), StandardCharsets.UTF_8));
        assertEquals("-1,8,1,1,TOKEN1", lines.readLine());
        assertEquals("-1,2,2,2,00700|00005,34", lines.readLine());

        frame("1", "1,2,34\n00700,TENCENT,401.2");
        frame("1", "7\n00700,00005");
        waitForItems(2);

        QuoteStruct tencent = ((QuoteQueue) screen.items.get(0)).getStruct(0);
        assertEquals("00700", tencent.getCode());
        assertEquals(401.2, (Double) tencent.getFieldValueMap().get("34"), 0);
        SortResult sort = (SortResult) screen.items.get(1);
        assertEquals(7, sort.getSeqNo());
        assertEquals(Arrays.asList("00700", "00005"), sort.getList());
    }

    @Test
    public void emptyBadAndCutOffFramesDeliverNothing() throws Exception {
        frame("1", "");
        frame("1", "1,34\nzz");
        push.write("100,1,1\n1,34\n007".getBytes(StandardCharsets.UTF_8));
        push.flush();
        feed.close(); // the feed drops mid-frame
        waitForItems(1);
        assertTrue(screen.items.isEmpty());
    }
}
