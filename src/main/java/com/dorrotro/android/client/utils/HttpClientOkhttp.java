/*
 * Sends one HTTP request through OkHttp using request settings held by the HttpClient base class,
 * either blocking in sendRequest or on OkHttp's dispatcher thread in sendRequestAsync. Both paths
 * build a fresh client per call, let addSocketFactoryConfiguration restrict TLS protocols, and use
 * buildRequest for the URL, method, body and headers. Results are written back into the shared
 * fields mStatus and mResponse, and the server's leaf certificate is passed to setTlsCert for
 * channel binding. Async results reach the caller through completeCallback, which logs an
 * exception thrown by the callback and reports it to the callback again.
 */
package com.dorrotro.android.client.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.dorrotro.android.client.metrics.Tabulator;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.tls.HandshakeCertificates;

public class HttpClientOkhttp extends HttpClient {
	/**
	 * Set when sendRequestAsync is entered on the main looper, so the response is delivered back
	 * on the main thread; nothing here clears it, so it stays true for later calls on this
	 * instance.
	 */
	private boolean calledOnMainThread = false;

	@Override
	public HttpClient sendRequest() throws IOException, CertificateEncodingException {
		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
				.connectTimeout(defaultConnectionTimeout, TimeUnit.MILLISECONDS)
				.readTimeout(defaultSocketTimeout, TimeUnit.MILLISECONDS)
				.followRedirects(mFollowRedirects);
		// Only replaces the socket factory when mAllowedSslProtocols is non-null; otherwise
		// OkHttp's default TLS setup is kept.
		addSocketFactoryConfiguration(clientBuilder);
		OkHttpClient client = clientBuilder.build();

		Request request = buildRequest();
		// execute() blocks this thread and throws IOException on a connection or timeout failure,
		// before any field is updated.
		Response response = client.newCall(request).execute();
		mStatus = response.code();
		ResponseBody body = response.body();
		// string() reads the whole body into memory and closes it; a missing body becomes an empty
		// string.
		mResponse = body != null ? body.string() : "";

		// TLS Channel Binding
		List<Certificate> certificates = response.handshake() != null ? response.handshake().peerCertificates() : Collections.emptyList();
		if (!certificates.isEmpty()) {
			// The first peer certificate is the server's own; its DER encoding is stored as
			// URL-safe Base64 without line breaks.
			byte[] encodedCertificate = certificates.get(0).getEncoded();
			setTlsCert(Base64.encodeToString(encodedCertificate, Base64.URL_SAFE | Base64.NO_WRAP));
		}

		// Unlike the async path, the headers here are only logged and mResponseHeaders is left
		// unchanged.
		Logger.d("HttpClientOkhttp", "The response headers:\n" + response.headers());
		if (mResponse != null) {
			Logger.d("HttpClientOkhttp", "The response message: " + mResponse);
		}
		return this;
	}

	@Override
	public void sendRequestAsync(final ICompletionCallback<String> callback) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			calledOnMainThread = true;
			Logger.w("HttpClientOkhttp", "sendRequestAsync called in main thread");
		}

		// Captured on the calling thread and reinstalled on the dispatcher thread in both
		// callbacks, so metrics recorded there go to the caller's Tabulator.
		final Tabulator tabulator = Tabulator.getInstance();

		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
				.connectTimeout(defaultConnectionTimeout, TimeUnit.MILLISECONDS)
				.readTimeout(defaultSocketTimeout, TimeUnit.MILLISECONDS)
				.followRedirects(mFollowRedirects);
		addSocketFactoryConfiguration(clientBuilder);
		OkHttpClient client = clientBuilder.build();

		Request request = buildRequest();

		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Tabulator.setInstance(tabulator);
				// Failures are reported straight from the dispatcher thread, even when the call
				// started on the main thread.
				completeCallback(callback, null, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				Tabulator.setInstance(tabulator);

				IOException exception = null;
				try {
					mStatus = response.code();
					ResponseBody body = response.body();
					mResponse = body != null ? body.string() : "";
					mResponseHeaders = response.headers().toMultimap();

					// TLS Channel Binding
					List<Certificate> certificates = response.handshake() != null ? response.handshake().peerCertificates() : Collections.emptyList();
					if (!certificates.isEmpty()) {
						byte[] encodedCertificate = null;

						try {
							encodedCertificate = certificates.get(0).getEncoded();
						} catch (CertificateEncodingException e) {
							// An encoding failure completes the callback here and returns,
							// skipping the main-thread hand-off below.
							completeCallback(callback, null, e);
							return;
						}

						setTlsCert(Base64.encodeToString(encodedCertificate, Base64.URL_SAFE | Base64.NO_WRAP));
					}

					Logger.d("HttpClientOkhttp", "The response headers:\n" + response.headers());
					if (mResponse != null) {
						Logger.d("HttpClientOkhttp", "The response message: " + mResponse);
					}
				} catch (IOException e) {
					// An IOException while reading the body is passed to the callback together
					// with whatever mResponse then holds.
					exception = e;
				}
				final IOException finalException = exception;

				if (calledOnMainThread) {
					// completeOnMainThread reads mResponse when the posted task runs, not when it
					// was queued.
					new android.os.Handler(Looper.getMainLooper()).post(() -> completeOnMainThread(callback, finalException));
				} else {
					completeCallback(callback, mResponse, exception);
				}
			}

			private void completeOnMainThread(final ICompletionCallback<String> callback, IOException exception) {
				Logger.i("HttpClientOkhttp", "callback done in main thread");
				completeCallback(callback, mResponse, exception);
			}
		});
	}

	private void addSocketFactoryConfiguration(OkHttpClient.Builder clientBuilder) {
		if (mAllowedSslProtocols == null) {
			return;
		}

		clientBuilder.sslSocketFactory(new TlsSocketFactory().setAllowedSslProtocols(mAllowedSslProtocols),
				new HandshakeCertificates.Builder()
						.addPlatformTrustedCertificates()
						.build()
						.trustManager());
	}

	private Request buildRequest() {
		Request.Builder builder = new Request.Builder();
		builder.url(mURL);

		// A null MediaType sends the body without a Content-Type; with no message the body is
		// null, which OkHttp's method() rejects for methods that require a body, such as POST.
		RequestBody body = mMessage != null ? RequestBody.create(mMessage, null) : null;
		builder.method(mHttpMethod.name(), body);

		if (mHeaders != null) {
			for (String header : mHeaders.keySet()) {
				builder.addHeader(header, mHeaders.get(header));
			}
		}
		Request request = builder.build();

		StringBuilder headers = new StringBuilder();
		Headers requestHeaders = request.headers();
		for (int i = 0; i < requestHeaders.size(); ++i) {
			String headerName = requestHeaders.name(i);
			String headerValue = requestHeaders.value(i);

			if ("x-api-key".equalsIgnoreCase(headerName)) { // Mask the API key in the log
				headerValue = "****************";
			}
			headers.append(headerName).append(": ").append(headerValue).append("\n");
		}

		Logger.d("HttpClientOkhttp", "The request headers:\n" + request.method() + " " + request.url() + "\n" + headers);
		if (mMessage != null) {
			Logger.d("HttpClientOkhttp", "The request message: " + mMessage);
		}
		return request;
	}

	private static void completeCallback(final ICompletionCallback<String> callback, final String message, final Throwable error) {
		invokeCallback(callback, message, error);
	}

	private static void invokeCallback(final ICompletionCallback<String> callback, final String message, final Throwable error) {
		try {
			// If onComplete throws, the error is logged and onComplete is called a second time
			// with a null value and that Throwable; an exception from that second call propagates
			// to the caller.
			callback.onComplete(message, error);
		} catch (Throwable th) { //   LAST CHANCE to catch a Throwable inside the callback
			// Notify and log the error.
			Logger.e(HttpClientOkhttp.class.getSimpleName(), "Last Chance to catch Throwable inside callback.onComplete: " + th.getMessage(), th);
			callback.onComplete(null, th);
		}
	}
}
