package com.talrotia.library.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import requests.ListRequest;
import util.buffer.RequestQueueFactory;

/** The list request through the app's request queue: lines of a quote answer, and a failed request. */
@RunWith(RobolectricTestRunner.class)
public class ListRequestTest {

  private HttpServer server;
  private RequestQueue queue;
  private String base;

  @Before
  public void setUp() throws Exception {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/content/examplefirm/commonList.php", ex -> {
      byte[] body = ("15/12/2026 09:58:00 HKT\r\n15/12/2026 09:58:00 HKT\r\ncode,2,34\r\n00700,TENCENT,401.2\r\n"
          + "00005,HSBC,62.5\r\n").getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
      ex.sendResponseHeaders(200, body.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    });
    server.createContext("/content/examplefirm/commonSort.php", ex -> {
      byte[] body = "server error".getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(500, body.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    queue = RequestQueueFactory.newRequestQueue(RuntimeEnvironment.getApplication());
  }

  @After
  public void tearDown() {
    queue.stop();
    server.stop(0);
  }

  @Test
  public void answerIsSplitIntoTimeHeaderAndRecordLines() throws Exception {
    AtomicReference<List<String>> lines = new AtomicReference<>();
    queue.add(new ListRequest(1, base + "/content/examplefirm/commonList.php",
        java.util.Collections.singletonMap("code", "00700,00005"), lines::set, error -> { }));
    waitFor(lines);

    assertEquals(5, lines.get().size());
    assertEquals("15/12/2026 09:58:00 HKT", lines.get().get(0));
    assertEquals("code,2,34", lines.get().get(2));
    assertEquals("00700,TENCENT,401.2", lines.get().get(3));
    assertEquals("00005,HSBC,62.5", lines.get().get(4));
  }

  @Test
  public void failedRequestReachesOnlyTheErrorListener() throws Exception {
    AtomicReference<List<String>> lines = new AtomicReference<>();
    AtomicReference<VolleyError> failure = new AtomicReference<>();
    queue.add(new ListRequest(base + "/content/examplefirm/commonSort.php", lines::set, failure::set));
    waitFor(failure);

    assertNotNull(String.valueOf(failure.get()), failure.get().networkResponse);
    assertEquals(500, failure.get().networkResponse.statusCode);
    assertNull(lines.get());
  }

  /** Runs the main looper (where Volley delivers) until the answer came, at most 10 s. */
  private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (ref.get() == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertNotNull("no answer", ref.get());
  }
}
