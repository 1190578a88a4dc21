package com.dorrotro.android.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The SDK's HTTP exchange with a server reached over plain HTTP, where no TLS handshake exists. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientOkhttpTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Path.of("stubs/server/data"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPlainHttpRequestReturnsTheAnswer() throws Exception {
        HttpClient answered = new HttpClientOkhttp().setMethod(HttpClient.HttpMethod.GET)
                .setUrl("http://2fauatwin.broker.example/facets").sendRequest();
        assertEquals(200, answered.getStatusCode());
    }

    @Test
    public void aPlainHttpAsyncRequestCallsBackWithTheAnswer() throws Exception {
        HttpClient client = new HttpClientOkhttp().setMethod(HttpClient.HttpMethod.GET)
                .setUrl("http://2fauatwin.broker.example/facets");
        CompletableFuture<String> answer = new CompletableFuture<>();
        // sent from a worker thread, as the SDK's background requests are, so the callback runs there too
        new Thread(() -> client.sendRequestAsync((result, e) -> answer.complete(e == null ? result : e.toString()))).start();
        assertTrue(answer.get(10, TimeUnit.SECONDS).contains("trustedFacets"));
    }
}
