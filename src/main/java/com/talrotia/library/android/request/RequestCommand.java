/*
 * Helpers that turn URL keys and parameter strings into full URLs through buildUrl, then send them
 * through TcpRequestHelper for list, string, image and GCM data, through Retrofit with the shared
 * OkHttp builder, or as TCP quote and sort subscription commands queued on CommonUtils.threadPool.
 * Relative URLs depend on baseUrl, which initDomain sets, so that call has to come first. List
 * responses are reshaped before delivery: quote rows go to Bmp108Loader or QuoteQueueParser, and
 * sorted-code replies become Handler messages or callback calls. The TCP methods read their first
 * forOption flag as option 1 or 0, and a quote variant also updates
 * CommonUtils.specialFieldCounts.
 */
package com.talrotia.library.android.request;

import app.url.UrlRequest2;
import app.url.UrlRequest;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;

import async.Threads;

import com.dorravio.android.request.bs.BsWebAPI;
import com.talrotia.library.android.util.Bmp108Loader;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.QuoteDataLoader;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.TcpRequestHelper;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.futures2.StringResources;

import app.core.AppFacade;
import app.core.CodeResponseCallback;
import app.core.TimeResponseCallback;

import app.quote.QuoteRequests2;

import logging.Logger;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.protocol.MessageDispatcher;

import parser.QuoteQueueParser;

/**
 * This is the class for storing list request command and support method
 */
public class RequestCommand {
    /**
     * The Base url.
     */
    public static String baseUrl = "";
    /**
     * The constant contentKey.
     */
    public static String contentKey = "content";
    /**
     * The constant contentDlKey.
     */
    public static String contentDlKey = "content_dl";
    /**
     * The constant contentPreKey.
     */
    public static String contentPreKey = "contentPre";
    /**
     * The constant contentPreDlKey.
     */
    public static String contentPreDlKey = "contentPre_dl";
    /**
     * The constant groupIdKey.
     */
    public static String groupIdKey = "&groupID";

    /**
     * The constant httpPrefix.
     */
    public static String httpPrefix = "http://";
    /**
     * The constant httpsPrefix.
     */
    public static String httpsPrefix = "https://";

    /**
     * Shared builder for every Retrofit call here. Each send calls build() on it, so every client
     * gets the 10 second whole-call timeout and the interceptor below. The interceptor rewrites
     * each request with fixed cache, user-agent, encoding and form content-type headers, replacing
     * any header of the same name that the call set.
     */
    private static final OkHttpClient.Builder clientBuilder = new OkHttpClient()
            .newBuilder()
            .callTimeout(10000, TimeUnit.MILLISECONDS)
            .addInterceptor(chain -> {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder()
                        .header("Cache-Control", "no-cache")
                        .header("User-Agent", AppFacade.defaultText)
                        .header("Accept-Encoding", "gzip, deflate")
                        .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

                // URLDecoder decodes the whole URL before sending. Percent-escapes in the path or
                // query reach the server decoded, and a plus sign becomes a space.
                builder.url(URLDecoder.decode(request.url().toString(), "UTF-8"));
                builder.method(request.method(), request.body());
                return chain.proceed(builder.build());
            });

    /**
     * Sends params through BsWebAPI.doDepositJson. Only the scheme and authority of the built url
     * become the Retrofit base, so any path or query in url is dropped. An empty url makes
     * buildUrl return an empty string, new URL throws, and the outer catch reports the error to
     * errorListener. A failure while creating the call on the background thread is reported the
     * same way. Results reach the caller through DepositCallback.
     */
    @Keep
    public static void doDeposit(Response.Listener<String> callback, Response.ErrorListener errorListener, String url, String params) {
        try {
            URL u = new URL(buildUrl(url, null));
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(u.getProtocol() + "://" + u.getAuthority() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create());
            builder.client(clientBuilder.build());
            Retrofit retrofit = builder.build();

            // Creating and queuing the call happen on a background thread, so this method returns
            // before the request exists.
            Threads.onBackgroundThread().execute(() -> {
                try {
                    BsWebAPI api = retrofit.create(BsWebAPI.class);
                    Call<String> call = api.doDepositJson(params);

                    // enqueue returns at once. DepositCallback later receives either the body or
                    // the failure.
                    call.enqueue(new DepositCallback(callback, errorListener));
                } catch (Exception e) {
                    Logger.w(e, "doDeposit failed");
                    if (errorListener != null) {
                        errorListener.onErrorResponse(new VolleyError(e.getMessage()));
                    }
                }
            });
        } catch (Exception e) {
            Logger.w(e, "doDeposit failed");
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError(e.getMessage()));
            }
        }
    }

    /**
     * Format code params string.
     *
     * @param requestCodeParams the request code params
     * @return the string
     */
    public static String formatCodeParams(String requestCodeParams) {
        // Drops one trailing comma, so codes built as A,B, become A,B. A value ending in two
        // commas keeps one, and null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(requestCodeParams) && requestCodeParams.endsWith(",")) {
            requestCodeParams = requestCodeParams.substring(0, requestCodeParams.length() - 1);
        }
        return requestCodeParams;
    }

    /**
     * Get name data.
     *
     * @param listener          the listener
     * @param requestCodeParams the request code params
     */
    public static void getNameData(Response.Listener<List<String>> listener, String requestCodeParams) {
        // Empty codes return without a request, so the listener is never called.
        if (TextUtils.isEmpty(requestCodeParams)) return;

        String url = UrlRequest2.StockName.INSTANCE.getReplacedDomain(contentKey);
        String params = "code=" + formatCodeParams(requestCodeParams);
        TcpRequestHelper.requestListData(listener, buildUrl(url, params), null);
    }

    /**
     * Init domain.
     *
     * @param context the context
     */
    public static void initDomain(Context context) {
        baseUrl = context.getString(StringResources.url_talrotia_quotese_domain);
    }

    /**
     * Gives other classes in this package the same OkHttp builder, and with it the same timeout
     * and headers, that the methods here use.
     */
    static OkHttpClient.Builder getClientBuilder() {
        return clientBuilder;
    }

    /**
     * Package-level wrapper around buildUrl. send4StringRetrofitWithSnackBar calls it from inside
     * its main-thread runnable.
     */
    static String buildRequestUrl(String url, String params) {
        return buildUrl(url, params);
    }

    private static String buildUrl(String url, String params) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // String.replace swaps every occurrence of each placeholder for its fixed segment, not
        // only the first.
        if (url.contains("{arg}")) {
            url = url.replace("{arg}", "samplebroker");
        }

        if (url.contains("{arg2}")) {
            url = url.replace("{arg2}", "trade");
        }

        if (url.contains("{arg3}")) {
            url = url.replace("{arg3}", "cntrade");
        }

        // 未提供域名時使用一般的拼接方法
        if (url.startsWith("/")) {
            url = baseUrl + url;
        }

        if (!url.startsWith(httpPrefix) && !url.startsWith(httpsPrefix)) {
            // 沒有 http 和 https 的域名使用常規方法
            url = httpPrefix + url;
        }

        // Null or empty params leave the url, including any query it already has, untouched.
        if (!TextUtils.isEmpty(params)) {
            if (!url.contains("?")) {
                url += "?";
            }

            // Only one leading & or ? is removed. The join below then adds exactly one separator,
            // or none right after a trailing ?.
            if (params.startsWith("&") || params.startsWith("?")) {
                params = params.substring(1);
            }

            if (url.endsWith("?")) {
                url += params;
            } else {
                url += "&" + params;
            }
        }
        Logger.i("getFinalUrl %s", url);
        return url;
    }

    /**
     * The url gets no query here. msg is handed to TcpRequestHelper as a separate argument and is
     * only logged as the POST parameters. A null callback sends nothing, and errorListener is
     * never called.
     */
    public static void postForList(Response.Listener<List<String>> callback, Response.ErrorListener errorListener, String url, String msg) {
        if (callback != null) {
            Logger.d("POST %-8s %s\n"
                    + "%-8s \t%s", "url:", url, "params:", msg);
            TcpRequestHelper.requestListData(callback, errorListener, buildUrl(url, ""), msg);
        }
    }

    @Keep
    public static void postForString(Response.Listener<String> callback, Response.ErrorListener errorListener, String url, String msg) {
        // Works like postForList but delivers a string result. A null callback skips the request
        // entirely.
        if (callback != null) {
            TcpRequestHelper.requestStringData(callback, errorListener, buildUrl(url, ""), msg);
        }
    }

    /**
     * Remove quote request tcp.
     *
     * @param requestCodes the request codes
     * @param fieldIDs     the field i ds
     * @param forOption    the for option
     */
    public static void removeQuoteRequestTcp(List<String> requestCodes, List<String> fieldIDs, boolean... forOption) {
        // Both lists are copied on the calling thread before the task is queued, so changes the
        // caller makes afterwards do not reach the background send. A null list throws here.
        List<String> requestCodeList = new ArrayList<>(requestCodes);
        List<String> fieldIDList = new ArrayList<>(fieldIDs);
        int option = 0;
        // Only the first forOption value counts: true selects option 1, while false or no value
        // selects option 0. Every TCP method in this class uses the same rule.
        if (forOption != null && forOption.length > 0) {
            option = forOption[0] ? 1 : 0;
        }
        // Returns without sending when the chosen option's quote type is not Ss (isHkQuoteTypeSs
        // for 0, isUSQuoteTypeSs for 1) or when either list is empty. These checks run on the
        // calling thread.
        if (option == 0 && !ConfigurationUtils.isHkQuoteTypeSs() || option == 1 && !ConfigurationUtils.isUSQuoteTypeSs() || requestCodeList.isEmpty() || fieldIDList.isEmpty()) return;
        // The lambda can only capture an effectively final local, so option is copied into one
        // first.
        final int typeOption = option;
        CommonUtils.threadPool.submit(() -> TcpRequestHelper.sendRemoveQuoteCommand(requestCodeList, fieldIDList, typeOption));
    }

    /**
     * Remove sort request tcp.
     *
     * @param reqID       the req id
     * @param sortOrderId the sort order id
     * @param sortFieldID the sort field id
     * @param forOption   the for option
     */
    public static void removeSortRequestTcp(String reqID, int sortOrderId, String sortFieldID, boolean... forOption) {
        // Unlike the list variant of removeQuoteRequestTcp, the option and Ss checks run inside
        // the pool task, so this method returns before anything is decided.
        CommonUtils.threadPool.submit(() -> {
            int option = 0;
            if (forOption != null && forOption.length > 0) {
                option = forOption[0] ? 1 : 0;
            }
            // A sortOrderId of -1 is skipped. sendSortRequestTcp returns that value when its
            // add-sort task fails, so a subscription that never started is not removed.
            if (!(option == 0 && !ConfigurationUtils.isHkQuoteTypeSs()) && !(option == 1 && !ConfigurationUtils.isUSQuoteTypeSs()) && sortOrderId != -1) {
                TcpRequestHelper.sendRemoveSortCommand(reqID, sortOrderId, sortFieldID, option);
            }
        });
    }

    /**
     * Retrieve name list.
     *
     * @param requestCodeParams the request code params
     * @return the list
     */
    public static List<String> retrieveName(List<String> requestCodeParams) {
        // Produces one output entry per data row, in row order. Entry 2 holds the comma-separated
        // field ids, and rows start at entry 3. A null list or one shorter than four entries gives
        // an empty list.
        List<String> list = new ArrayList<>();
        if (requestCodeParams != null && requestCodeParams.size() >= 4) {
            String[] fields = requestCodeParams.get(2).split(",");
            Map<String, String> tempMap = new HashMap<>();
            String sysName = null;
            String codeType = "";
            // sysName and codeType are reset for each row, and tempMap is cleared at the start of
            // the try. A row that fails to parse therefore never inherits the previous row's
            // values.
            for (int i = 3; i < requestCodeParams.size(); i++) {
                sysName = null;
                codeType = "";
                try {
                    tempMap.clear();
                    String[] temp = StringUtil.buildCsvArray(requestCodeParams.get(i));
                    for (int n = 0; n < temp.length; n++) {
                        if (!TextUtils.isEmpty(temp[n])) {
                            // Each value is keyed by the field id in the same column. Empty values
                            // are stored as null, so containsKey still reports the field. A row
                            // with more values than field ids throws here, is logged, and keeps
                            // only the columns mapped before the failure.
                            tempMap.put(fields[n], temp[n]);
                        } else {
                            tempMap.put(fields[n], null);
                        }
                    }
                } catch (Exception e) {
                    Logger.w(e, "retrieveName failed");
                }

                // Field 1 supplies the type prefix, and fields 2, 3 and 4 go to processCodeName.
                // Example: field ids 1,2 and row E,Foo give E| followed by processCodeName(Foo,
                // null, null). When that name is empty, the entry is an empty string with no
                // prefix.
                if (tempMap.containsKey("1")) {
                    codeType = tempMap.get("1") == null ? "" : tempMap.get("1");
                }
                if (tempMap.containsKey("2") || tempMap.containsKey("3") || tempMap.containsKey("4")) {
                    sysName = CommonUtils.processCodeName(tempMap.get("2"), tempMap.get("3"), tempMap.get("4"));
                }
                if (TextUtils.isEmpty(sysName)) {
                    sysName = "";
                } else {
                    sysName = codeType + '|' + sysName;
                }
                list.add(sysName);
            }
        }
        return list;
    }

    /**
     * Send 108 request.
     *
     * @param checker          data checker (optional)
     * @param url              url key
     * @param requestCodeParam request code param
     * @param fieldIdParam     The field id param
     */
    public static void send108Request(final QuoteDataLoader.DataChecker checker, String url, String requestCodeParam, String fieldIdParam) {
        // Empty codes return without a request, and the checker is never called.
        if (TextUtils.isEmpty(requestCodeParam)) {
            return;
        }
        String params;
        // fieldIdParam is joined directly after the codes, so it has to start with its own & to
        // form a separate query parameter.
        if (TextUtils.isEmpty(fieldIdParam)) {
            params = "code=" + formatCodeParams(requestCodeParam);
        } else {
            params = "code=" + formatCodeParams(requestCodeParam) + fieldIdParam;
        }
        Response.Listener<List<String>> callback = new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> value) {
                // Entries 0 and 1 are kept apart. Only entries from index 2 reach processData,
                // after a fixed 1,1,1 first row. A null or empty response does nothing.
                if (value != null && value.size() > 0) {
                    Vector<String> list = new Vector<>();
                    list.add("1,1,1");
                    String header1 = null, head2 = null;
                    for (int i = 0; i < value.size(); i++) {
                        if (i == 0) {
                            header1 = value.get(0);
                        } else if (i == 1) {
                            head2 = value.get(1);
                        } else {
                            list.add(value.get(i));
                        }
                    }
                    // The sender is initialised on the response thread, and the list is processed
                    // on a pool thread. checker.checkData runs only after processData returns.
                    Bmp108Loader.initBmpBrokerNameSender();
                    CommonUtils.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bmp108Loader.getBmpProcess().processData(list);
                            if (checker != null) {
                                checker.checkData();
                            }
                        }
                    });
                }
            }
        };
        // Errors are swallowed, so neither the checker nor the caller learns that the request
        // failed.
        TcpRequestHelper.requestListData(callback, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, buildUrl(url, params), null);
    }

    /**
     * Send 4 codes data.
     *
     * @param url                    the url
     * @param requestCodeParam       the request code param
     * @param changeTimeResponseCall the change time response call
     * @param fieldIdParam           the field id param
     * @param retry                  the retry
     */
    public static void send4CodesData(String url, String requestCodeParam, final Handler changeTimeResponseCall, String fieldIdParam, boolean retry) {
        // Adapts the handler to TimeResponseCallback. A failure posts what 8575495 with no object,
        // and a success posts what 7859631 with the two-entry time array. With a null handler the
        // request is still sent, but nothing is posted.
        TimeResponseCallback responseCallback = new TimeResponseCallback() {
            @Override
            public void errorResponse() {
                if (changeTimeResponseCall == null) {
                    return;
                }
                changeTimeResponseCall.sendMessage(Message.obtain(changeTimeResponseCall, 8575495));
            }

            @Override
            public void handleTime(String[] time) {
                if (changeTimeResponseCall == null) {
                    return;
                }
                changeTimeResponseCall.sendMessage(Message.obtain(changeTimeResponseCall, 7859631, time));
            }
        };
        // retry chooses the variant whose error path also runs the shared FragmentErrorListener
        // handling. The no-retry variant only calls errorResponse.
        if (retry) {
            sendQuoteRequestBmp(responseCallback, url, requestCodeParam, fieldIdParam);
        } else {
            sendQuoteRequestBmpNoRetry(responseCallback, url, requestCodeParam, fieldIdParam);
        }
    }

    /**
     * Send 4 list data.
     *
     * @param callback the callback
     * @param msg      the msg
     * @param url      the url
     */
    public static void send4ListData(Response.Listener<List<String>> callback, Response.ErrorListener errorListener, String url, String msg) {
        // Unlike postForList, msg is joined into the query by buildUrl, and no separate message is
        // passed.
        if (callback != null) {
            TcpRequestHelper.requestListData(callback, errorListener, buildUrl(url, msg), null);
        }
    }

    /**
     * Request sorted codes
     *
     * @param handler     the handler
     * @param url         the url
     * @param reqID       the req id
     * @param category    the category
     * @param sortFieldID the sort field id
     * @param sortType    the sort type
     * @param from        the start index
     * @param size        the page size
     * @param orders      not used
     * @param filters     the filters
     */
    public static void send4SortedCodes(final Handler handler, String url, String reqID, String category, String sortFieldID, String sortType, int from, int size, String orders, String filters) {
        // Each value is inserted into the query text as given. from and size go out as decimal
        // text, and the orders key is always present with an empty value.
        String params = "reqID=" + reqID
                + "&category=" + category
                + "&sortFieldID=" + sortFieldID
                + "&sort=" + sortType
                + "&from=" + from
                + "&size=" + size
                + "&orders=" + ""
                + "&filters=" + filters;

        Response.Listener<List<String>> callback = new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> value) {
                // Only entry 2 of the response is forwarded as the message object. A response with
                // fewer than three entries forwards an empty string. Both paths use handler
                // without a null check, so it must not be null.
                String value1 = "";
                if (value != null && value.size() >= 3) {
                    value1 = value.get(2);
                }
                handler.sendMessage(Message.obtain(handler, 8575494, value1));
            }
        };
        TcpRequestHelper.requestListData(callback, new CommonUtils.FragmentErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The shared FragmentErrorListener handling runs first, and then what 8575495 is
                // posted with no object.
                super.onErrorResponse(error);
                handler.sendMessage(Message.obtain(handler, 8575495));
            }
        }, buildUrl(url, params), null);
    }


    /**
     * Send 4 static chart.
     *
     * @param callback         the callback
     * @param errorListener
     * @param url              the url
     * @param requestCodeParam the request code param
     * @param fieldIdParam     the field id param
     * @param width            the width
     * @param height           the height
     */
    public static void send4StaticChart(Response.Listener<Bitmap> callback, Response.ErrorListener errorListener, String url, String requestCodeParam, String fieldIdParam, int width, int height) {
        // Empty codes return without a request, so neither listener is called.
        if (TextUtils.isEmpty(requestCodeParam)) {
            return;
        }
        String params;
        if (TextUtils.isEmpty(fieldIdParam)) {
            params = "code=" + formatCodeParams(requestCodeParam);
        } else {
            params = "code=" + formatCodeParams(requestCodeParam) + fieldIdParam;
        }
        // width and height are handed to requestImage together with the URL, and the bitmap
        // arrives through callback.
        TcpRequestHelper.requestImage(buildUrl(url, params), callback, width, height, errorListener);
    }

    @Keep
    public static void send4StringCommon(Response.Listener<String> callback, Response.ErrorListener errorListener, String url, String msg) {
        // The url gets no query. msg is passed separately, as in postForList.
        if (callback != null) {
            Logger.i("%-6s %s\n"
                    + "%-3s \t%s", "url:", url, "params:", msg);
            TcpRequestHelper.requestStringData(callback, errorListener, buildUrl(url, null), msg);
        }
    }

    @Keep
    public static void send4StringData(Response.Listener<String> callback, Response.ErrorListener errorListener, String requestMsg, String paramsMsg) {
        if (callback != null) {
            // paramsMsg becomes the query of requestMsg and nothing else is passed, which reverses
            // how send4StringCommon uses its message.
            TcpRequestHelper.requestStringData(callback, errorListener, buildUrl(requestMsg, paramsMsg), null);
        }
    }

    @Keep
    public static void send4StringRetrofit(Response.Listener<String> callback, Response.ErrorListener errorListener, String url, String msg) {
        // Builds a Retrofit client for the url's scheme and authority, then queues the call on a
        // background thread. An empty msg makes a GET of the path with its query. Otherwise the
        // call is a POST of the path alone carrying msg, and the query is dropped. Example: path
        // /a/b with query x=1 becomes GET a/b?x=1, or POST a/b. A null callback sends nothing.
        if (callback != null) {
            Logger.i("%-6s %s\n"
                    + "%-3s \t%s", "url:", url, "params:", msg);

            try {
                URL u = new URL(buildUrl(url, null));
                Retrofit.Builder builder = new Retrofit.Builder()
                        .baseUrl(u.getProtocol() + "://" + u.getAuthority() + "/")
                        .addConverterFactory(ScalarsConverterFactory.create());
                builder.client(clientBuilder.build());
                Retrofit retrofit = builder.build();

                Threads.onBackgroundThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TradeRetrofitUrl api = retrofit.create(TradeRetrofitUrl.class);
                            // The leading slash is cut so that the path joins the base URL, which
                            // already ends in a slash.
                            Call<String> call = TextUtils.isEmpty(msg) ?
                                    api.requestTradePathWithGET(u.getFile().startsWith("/") ? u.getFile().substring(1) : u.getFile()) :
                                    api.requestTradePathWithPOST(u.getPath().startsWith("/") ? u.getPath().substring(1) : u.getPath(),
                                            msg);

                            Logger.d("send4StringRetrofit call: %s", call.request());
                            call.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                                    // A response without a body, which Retrofit gives for an HTTP
                                    // error status, reaches callback as an empty string rather
                                    // than as an error.
                                    if (response != null && response.body() != null) {
                                        Logger.d("send4StringRetrofit result: %s", response.body());
                                        callback.onResponse(response.body());
                                    } else {
                                        callback.onResponse("");
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    if (errorListener != null) {
                                        errorListener.onErrorResponse(new VolleyError(t != null ? t.getMessage() : ""));
                                    }
                                }
                            });

                            call.request();
                        } catch (Exception e) {
                            // Exceptions while creating or queuing the call are only logged, and
                            // errorListener is not told.
                            Logger.w(e, "send4StringRetrofit failed");
                        }
                    }
                });
            } catch (Exception e) {
                // Only failures before scheduling, such as an unparsable URL, reach errorListener
                // from here.
                Logger.w(e, "send4StringRetrofit failed");
                if (errorListener != null) {
                    errorListener.onErrorResponse(new VolleyError(e.getMessage()));
                }
            }
        }
    }

    @Keep
    public static void send4StringRetrofitWithSnackBar(Response.Listener<String> callback, Response.ErrorListener errorListener, String url, String msg) {
        // Works like send4StringRetrofit, but first starts a five second timer on the main thread.
        // If neither onResponse nor onFailure cancels the timer in time, a slow-network snackbar
        // appears. The URL parsing also happens inside this main-thread runnable, so the method
        // returns before any of it runs.
        if (callback != null) {
            Logger.i("%-6s %s\n"
                    + "%-3s \t%s", "url:", url, "params:", msg);

            Threads.onMainThread().execute(new Runnable() {
                @Override
                public void run() {
                    // The tick interval equals the total time, so onFinish fires once, 5000 ms
                    // after start, unless cancel is called first.
                    CountDownTimer timer = new CountDownTimer(5000, 5000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // A showing dialog that has a window takes priority. Otherwise the
                            // main fragment's view is used, but only while the fragment is added.
                            // If neither applies, no snackbar is shown.
                            if (CommonUtils.dialog != null && CommonUtils.dialog.isShowing() && CommonUtils.dialog.getWindow() != null) {
                                CommonUtils.setSnackbar(CommonUtils.dialog.getWindow().getDecorView(), AuxiliaryUtil.getString(StringResources.com_talrotia_slow_network));
                            } else if (CommonUtils.mainFragment != null && CommonUtils.mainFragment.isAdded()) {
                                CommonUtils.setSnackbar(CommonUtils.mainFragment.getView(), AuxiliaryUtil.getString(StringResources.com_talrotia_slow_network));
                            }
                            cancel();
                        }
                    }.start();

                    try {
                        URL u = new URL(RequestCommand.buildRequestUrl(url, null));
                        Retrofit.Builder builder = new Retrofit.Builder()
                                .baseUrl(u.getProtocol() + "://" + u.getAuthority() + "/")
                                .addConverterFactory(ScalarsConverterFactory.create());
                        builder.client(RequestCommand.getClientBuilder().build());
                        Retrofit retrofit = builder.build();

                        Threads.onBackgroundThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    TradeRetrofitUrl api = retrofit.create(TradeRetrofitUrl.class);
                                    Call<String> call = TextUtils.isEmpty(msg) ?
                                            api.requestTradePathWithGET(u.getFile().startsWith("/") ? u.getFile().substring(1) : u.getFile()) :
                                            api.requestTradePathWithPOST(u.getPath().startsWith("/") ? u.getPath().substring(1) : u.getPath(),
                                                    msg);

                                    Logger.d("send4StringRetrofitWithSnackBar call: %s", call.request());
                                    call.enqueue(new Callback<String>() {
                                        @Override
                                        public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                                            // Both outcomes cancel the timer, so the snackbar does
                                            // not appear after a reply has already arrived.
                                            if (timer != null) {
                                                timer.cancel();
                                            }

                                            if (response != null && response.body() != null) {
                                                Logger.d("send4StringRetrofitWithSnackBar result: %s", response.body());
                                                callback.onResponse(response.body());
                                            } else {
                                                callback.onResponse("");
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<String> call, Throwable t) {
                                            if (timer != null) {
                                                timer.cancel();
                                            }

                                            if (errorListener != null) {
                                                errorListener.onErrorResponse(new VolleyError(t != null ? t.getMessage() : ""));
                                            }
                                        }
                                    });
                                    call.request();
                                } catch (Exception e) {
                                    // An exception here is only logged and the timer keeps
                                    // running. The snackbar still appears after five seconds, and
                                    // errorListener is not called.
                                    Logger.w(e, "send4StringRetrofitWithSnackBar failed");
                                }
                            }
                        });
                    } catch (Exception e) {
                        Logger.w(e, "send4StringRetrofitWithSnackBar failed");
                        // A URL failure cancels the timer before reporting, so no snackbar follows
                        // an error that has already been reported.
                        timer.cancel();
                        if (errorListener != null) {
                            errorListener.onErrorResponse(new VolleyError(e.getMessage()));
                        }
                    }
                }
            });
        }
    }

    /**
     * Send gcm request.
     *
     * @param url           the url
     * @param keysAndValues the keys and values
     * @param callback      the callback
     * @param errorListener the error listener from caller
     */
    public static void sendGcmRequest(String url, Map<String, String> keysAndValues, Response.Listener<String> callback, Response.ErrorListener errorListener) {
        // An empty url sends nothing, and neither listener is called.
        if (!TextUtils.isEmpty(url)) {
            TcpRequestHelper.requestGCM(url, keysAndValues, callback, errorListener);
        }
    }

    /**
     * Send quote request.
     *
     * @param responseCallback the response callback
     * @param url              the url
     * @param requestCodeParam the request code param
     * @param fieldIdParam     the field id param
     */
    public static void sendQuoteRequestBmp(final TimeResponseCallback responseCallback, String url, String requestCodeParam, String fieldIdParam) {
        // Empty codes return without a request, and no callback method is called.
        if (TextUtils.isEmpty(requestCodeParam)) {
            return;
        }
        String params;
        if (TextUtils.isEmpty(fieldIdParam)) {
            params = "code=" + formatCodeParams(requestCodeParam);
        } else {
            params = "code=" + formatCodeParams(requestCodeParam) + fieldIdParam;
        }
        Response.Listener<List<String>> callback = new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> value) {
                // time holds entries 0 and 1. Rows from index 2 follow a fixed 1,1,1 first row
                // into processData on a pool thread. For a null or empty response, time stays
                // {null, null} and handleTime is still called.
                String[] time = new String[2];
                if (value != null && value.size() > 0) {
                    Vector<String> list = new Vector<>();
                    list.add("1,1,1");
                    for (int i = 0; i < value.size(); i++) {
                        if (i == 0) {
                            time[0] = value.get(0);
                        } else if (i == 1) {
                            time[1] = value.get(1);
                        } else {
                            list.add(value.get(i));
                        }
                    }
                    Bmp108Loader.initBmpBrokerNameSender();
                    CommonUtils.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bmp108Loader.getBmpProcess().processData(list);
                        }
                    });
                }
                // handleTime runs on the response thread right after the pool task is queued, so
                // it may run before processData has finished.
                if (responseCallback != null) {
                    responseCallback.handleTime(time);
                }
            }
        };
        TcpRequestHelper.requestListData(callback, new CommonUtils.FragmentErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The shared FragmentErrorListener handling runs before errorResponse.
                // sendQuoteRequestBmpNoRetry skips that step.
                super.onErrorResponse(error);
                if (responseCallback != null) {
                    responseCallback.errorResponse();
                }
            }
        }, buildUrl(url, params), null);
    }

    /**
     * Send quote request.
     *
     * @param responseCallbackHandleBySelf the response callback handle by self
     * @param url                          the url
     * @param requestCodeParam             the request code param
     * @param fieldIdParam                 the field id param
     * @param isShowFail                   the is show fail
     * @param sub                          the sub
     */
    public static void sendQuoteRequestBmpHandleBySelf(final RefreshContentLibFragment.RefreshCallback responseCallbackHandleBySelf, String url, String requestCodeParam, String fieldIdParam, final boolean isShowFail, final String... sub) {
        // Empty codes return without a request, so neither handleTime nor errorResponse is called.
        if (TextUtils.isEmpty(requestCodeParam)) {
            return;
        }
        String params;
        if (TextUtils.isEmpty(fieldIdParam)) {
            params = "code=" + formatCodeParams(requestCodeParam);
        } else {
            params = "code=" + formatCodeParams(requestCodeParam) + fieldIdParam;
        }
        // Splits the response the same way sendQuoteRequestBmp does, but turns the rows into a
        // QuoteQueue. When sub names are given, it also lowers their counts in
        // CommonUtils.specialFieldCounts for each returned code. handleQuoteData is skipped for a
        // null or empty response, while handleTime is always called.
        Response.Listener<List<String>> callback = new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> value) {
                String[] time = new String[2];
                if (value != null && value.size() > 0) {
                    Vector<String> list = new Vector<>();
                    list.add("1,1,1");
                    for (int i = 0; i < value.size(); i++) {
                        if (i == 0) {
                            time[0] = value.get(0);
                        } else if (i == 1) {
                            time[1] = value.get(1);
                        } else {
                            list.add(value.get(i));
                        }
                    }
                    CommonUtils.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // This variant does not use Bmp108Loader. The rows are parsed by
                            // QuoteQueueParser, and handleQuoteData runs on the pool thread,
                            // possibly after handleTime.
                            QuoteQueue queue = new QuoteQueueParser().handleData(list);
                            // Marker pruning runs only when sub has names and parsing produced a
                            // queue. A null queue is still passed to handleQuoteData below.
                            if (sub != null && sub.length > 0 && queue != null) {
                                List<QuoteStruct> temps = queue.getQueue();
                                List<String> codeList = new ArrayList<>();
                                for (QuoteStruct temp : temps) {
                                    codeList.add(temp.getCode());
                                }
                                List<String> fliedIDList = new ArrayList<>();
                                for (String temp : sub) {
                                    fliedIDList.add(temp);
                                }
                                // realFIDList is always assigned on this path, because a non-empty
                                // sub makes fliedIDList non-empty.
                                List<String> realFIDList = null;
                                if (fliedIDList.size() > 0) {
                                    realFIDList = QuoteRequests2.reformToRealFieldID(fliedIDList);
                                }
                                for (String code : codeList) {
                                    // specialFieldCounts maps a code to real field ids, then to
                                    // sub names, then to a count. Each sub name's count drops by
                                    // one. Counts at zero or below are removed, and so are field
                                    // maps and code entries left empty. Example: a count of 2
                                    // becomes 1 and stays, a count of 1 is removed, and a missing
                                    // count reads as 0, so removing it changes nothing.
                                    Map<String, Map<String, Integer>> markers = CommonUtils.specialFieldCounts.get(code);
                                    if (markers != null) {
                                        for (String fieldID : realFIDList) {
                                            Map<String, Integer> fieldMarkers = markers.get(fieldID);
                                            if (fieldMarkers != null) {
                                                for (String sp : fliedIDList) {
                                                    int subLen = fieldMarkers.get(sp) == null ? 0 : fieldMarkers.get(sp);
                                                    subLen--;
                                                    if (subLen <= 0) {
                                                        fieldMarkers.remove(sp);
                                                    } else {
                                                        fieldMarkers.put(sp, subLen);
                                                    }
                                                }
                                                if (fieldMarkers.isEmpty()) {
                                                    markers.remove(fieldID);
                                                }
                                            }
                                        }
                                        if (markers.isEmpty()) {
                                            CommonUtils.specialFieldCounts.remove(code);
                                        }
                                    }
                                }
                            }
                            if (responseCallbackHandleBySelf != null) {
                                responseCallbackHandleBySelf.handleQuoteData(queue);
                            }
                        }
                    });
                }
                if (responseCallbackHandleBySelf != null) {
                    responseCallbackHandleBySelf.handleTime(time);
                }
            }
        };
        TcpRequestHelper.requestListData(callback, new CommonUtils.FragmentErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // isShowFail decides whether the shared FragmentErrorListener handling runs.
                // errorResponse is called either way.
                if (isShowFail) {
                    super.onErrorResponse(error);
                }
                if (responseCallbackHandleBySelf != null) {
                    responseCallbackHandleBySelf.errorResponse();
                }
            }
        }, buildUrl(url, params), null);
    }

    /**
     * Send quote request.
     *
     * @param responseCallback the response callback
     * @param url              the url
     * @param requestCodeParam the request code param
     * @param fieldIdParam     the field id param
     */
    public static void sendQuoteRequestBmpNoRetry(final TimeResponseCallback responseCallback, String url, String requestCodeParam, String fieldIdParam) {
        if (TextUtils.isEmpty(requestCodeParam)) {
            return;
        }
        String params;
        if (TextUtils.isEmpty(fieldIdParam)) {
            params = "code=" + formatCodeParams(requestCodeParam);
        } else {
            params = "code=" + formatCodeParams(requestCodeParam) + fieldIdParam;
        }

        // Splits the response and calls handleTime exactly as sendQuoteRequestBmp does. Only the
        // error path below differs.
        Response.Listener<List<String>> callback = (value) -> {
            String[] time = new String[2];
            if (value != null && !value.isEmpty()) {
                Vector<String> list = new Vector<>();
                list.add("1,1,1");
                for (int i = 0; i < value.size(); i++) {
                    if (i == 0) {
                        time[0] = value.get(0);
                    } else if (i == 1) {
                        time[1] = value.get(1);
                    } else {
                        list.add(value.get(i));
                    }
                }
                Bmp108Loader.initBmpBrokerNameSender();
                CommonUtils.threadPool.execute(() -> Bmp108Loader.getBmpProcess().processData(list));
            }
            if (responseCallback != null) {
                responseCallback.handleTime(time);
            }
        };
        // Errors go straight to errorResponse, without the FragmentErrorListener handling that
        // sendQuoteRequestBmp applies.
        TcpRequestHelper.requestListData(callback, (error) -> {
            if (responseCallback != null) {
                responseCallback.errorResponse();
            }
        }, buildUrl(url, params), null);
    }

    /**
     * Send quote request.
     *
     * @param requestCodes the request codes
     * @param fieldIDs     the field i ds
     * @param option       the option
     * @param forOption    the for option
     */
    public static void sendQuoteRequestTcp(List<String> requestCodes, List<String> fieldIDs, String option, boolean... forOption) {
        // The copies and the log happen on the calling thread, and the send itself runs on the
        // pool.
        List<String> requestCodeList = new ArrayList<>(requestCodes);
        List<String> fieldIDList = new ArrayList<>(fieldIDs);

        Logger.i("sendQuoteRequestTcp: requestCodes %s | fieldIDs %s", requestCodeList.toString(), fieldIDList.toString());
        CommonUtils.threadPool.submit(() -> {
            if (!requestCodeList.isEmpty()) {
                int opt = 0;
                if (forOption != null && forOption.length > 0) {
                    opt = forOption[0] ? 1 : 0;
                }

                // Connectivity is checked only when there are codes. If it fails, MessageDispatcher
                // gets the option and nothing is sent. An empty field list passes this check but
                // sends nothing.
                if (!TcpRequestHelper.checkTcpConnectivity(opt)) {
                    MessageDispatcher.processorNetError(opt);
                    return;
                }

                if (!fieldIDList.isEmpty()) {
                    // The fixed first argument and the caller's option string are passed on
                    // unchanged, with opt choosing the connection.
                    TcpRequestHelper.sendAddQuoteCommand("1", requestCodeList, fieldIDList, option, opt);
                }
            }
        });
    }

    /**
     * Send sort request.
     *
     * @param reqID           the req id
     * @param sortTypeCode    the sort type code
     * @param sortFieldID     the sort field id
     * @param delay           the delay
     * @param sortSeq         the sort seq
     * @param sort            the sort
     * @param option          the option
     * @param indicators      the indicators
     * @param ipoList         the ipo list
     * @param requestCodeList the request code list
     * @param requestFieldIDs the request field i ds
     * @param forOption       the for option
     */
    public static int sendSortRequestTcp(String reqID, int sortTypeCode, String sortFieldID, String delay, String sortSeq, String sort, int option, int indicators, String ipoList, String requestCodeList, String requestFieldIDs, boolean... forOption) {
        // Blocks the calling thread until the pool task returns the sort order id from
        // sendAddSortCommand.
        Future<Integer> future = CommonUtils.threadPool.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int newOption = 0;
                if (forOption != null && forOption.length > 0) {
                    newOption = forOption[0] ? 1 : 0;
                }
                return TcpRequestHelper.sendAddSortCommand(reqID, sortTypeCode, sortFieldID, delay, sortSeq, sort, option, indicators, ipoList, requestCodeList, requestFieldIDs, newOption);
            }
        });
        try {
            int sortOrderId = future.get();
            return sortOrderId;
        } catch (Exception e) {
            Logger.w(e, "sendSortRequestTcp failed");
        }
        // Any failure, including interruption or an exception inside the task, is logged and
        // becomes -1. removeSortRequestTcp treats -1 as nothing to remove.
        return -1;
    }

    /**
     * Request sorted codes, reporting the result with the given message id.
     *
     * @param handler     the handler
     * @param what        the message id for a successful response
     * @param url         the url
     * @param reqID       the req id
     * @param category    the category
     * @param sortFieldID the sort field id
     * @param sortType    the sort type
     * @param from        the start index
     * @param size        the page size
     * @param orders      not used
     * @param filters     the filters
     */
    public static void send4SortedCodes(final Handler handler, final int what, String url, String reqID, String category, String sortFieldID, String sortType, int from, int size, String orders, String filters) {
        // Builds the same query as the first handler overload. A success is posted with the
        // caller's what, while a failure still posts 8575495 with no object.
        String params = "reqID=" + reqID
                + "&category=" + category
                + "&sortFieldID=" + sortFieldID
                + "&sort=" + sortType
                + "&from=" + from
                + "&size=" + size
                + "&orders=" + ""
                + "&filters=" + filters;

        Response.Listener<List<String>> callback = new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> value) {
                String value1 = "";
                if (value != null && value.size() >= 3) {
                    value1 = value.get(2);
                }
                handler.sendMessage(Message.obtain(handler, what, value1));
            }
        };
        TcpRequestHelper.requestListData(callback, new CommonUtils.FragmentErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                handler.sendMessage(Message.obtain(handler, 8575495));
            }
        }, buildUrl(url, params), null);
    }

    /**
     * Send quote request for a single code.
     *
     * @param requestCode the request code
     * @param fieldIDs    the field i ds
     * @param option      the option
     * @param forOption   the for option
     */
    public static void sendQuoteRequestTcp(String requestCode, List<String> fieldIDs, String option, boolean... forOption) {
        // The code check, the copy of fieldIDs and the option all happen inside the pool task.
        // Changes the caller makes to fieldIDs before the task runs are therefore seen by the
        // send.
        CommonUtils.threadPool.submit(() -> {
            if (!TextUtils.isEmpty(requestCode)) {
                List<String> requestCodeList = new ArrayList<>();
                requestCodeList.add(requestCode);
                List<String> fieldIDList = new ArrayList<>(fieldIDs);
                if (!requestCodeList.isEmpty()) {
                    int opt = 0;
                    if (forOption != null && forOption.length > 0) {
                        opt = forOption[0] ? 1 : 0;
                    }

                    // The list always holds the one non-empty code here, so the connectivity check
                    // runs for every non-empty requestCode.
                    if (!TcpRequestHelper.checkTcpConnectivity(opt)) {
                        MessageDispatcher.processorNetError(opt);
                        return;
                    }

                    if (!fieldIDList.isEmpty()) {
                        TcpRequestHelper.sendAddQuoteCommand("1", requestCodeList, fieldIDList, option, opt);
                    }
                }
            }
        });
    }

    /**
     * Send quote request with the caller's own listeners.
     *
     * @param callback         the callback
     * @param errorListener    the error listener
     * @param url              the url
     * @param requestCodeParam the request code param
     * @param fieldIdParam     the field id param
     */
    public static void sendQuoteRequestBmp(Response.Listener<List<String>> callback, Response.ErrorListener errorListener, String url, String requestCodeParam, String fieldIdParam) {
        if (TextUtils.isEmpty(requestCodeParam)) {
            return;
        }
        // fieldIdParam is appended as given, with no emptiness check, and string concatenation
        // turns null into the text null. Responses and errors reach the caller's own listeners
        // unchanged.
        TcpRequestHelper.requestListData(callback, errorListener, buildUrl(url, "code=" + formatCodeParams(requestCodeParam) + fieldIdParam), null);
    }

    /**
     * Remove quote request tcp for a single code.
     *
     * @param requestCode the request code
     * @param fieldIDs    the field i ds
     * @param forOption   the for option
     */
    public static void removeQuoteRequestTcp(String requestCode, List<String> fieldIDs, boolean... forOption) {
        // Unlike the list variant, all checks run on the pool thread, and fieldIDs is neither
        // copied nor read until then. The gate works like the list variant's: option 0 needs
        // isHkQuoteTypeSs, option 1 needs isUSQuoteTypeSs, and the code must be non-empty.
        CommonUtils.threadPool.submit(() -> {
            int option = 0;
            if (forOption != null && forOption.length > 0) {
                option = forOption[0] ? 1 : 0;
            }
            if ((option != 0 || ConfigurationUtils.isHkQuoteTypeSs()) && !TextUtils.isEmpty(requestCode)
                    && (option != 1 || ConfigurationUtils.isUSQuoteTypeSs()) && !TextUtils.isEmpty(requestCode)) {
                List<String> requestCodeList = new ArrayList<>();
                requestCodeList.add(requestCode);
                if (!requestCodeList.isEmpty()) {
                    // A null or empty field list sends nothing.
                    if (fieldIDs != null && !fieldIDs.isEmpty()) {
                        TcpRequestHelper.sendRemoveQuoteCommand(requestCodeList, fieldIDs, option);
                    }
                }
            }
        });
    }

    /**
     * Builds the sorted-codes query without an orders key. customCodes is added, with one trailing
     * comma removed, only when it is non-empty. Entry 2 of the response goes to handleCodes, or an
     * empty string when there are fewer than three entries. isFail decides whether the shared
     * FragmentErrorListener handling runs before errorResponse.
     */
    public static void send4SortedCodes(CodeResponseCallback callback, String url, String reqId, String category, String sortFieldId, String sort, int from, int size, String customCodes, String filters, boolean isFail) {
        String msg1 = "reqID=" + reqId
                + "&category=" + category
                + "&sortFieldID=" + sortFieldId
                + "&sort=" + sort
                + "&from=" + from
                + "&size=" + size
                + "&filters=" + filters;
        String msg = TextUtils.isEmpty(customCodes) ? msg1 : msg1 + "&customCodes=" + formatCodeParams(customCodes);
        TcpRequestHelper.requestListData(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> value) {
                String value1 = "";
                if (value != null && value.size() >= 3) {
                    value1 = value.get(2);
                }
                if (callback != null) {
                    callback.handleCodes(value1);
                }
            }
        }, new CommonUtils.FragmentErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFail) {
                    super.onErrorResponse(error);
                }
                if (callback != null) {
                    callback.errorResponse();
                }
            }
        }, buildUrl(url, msg), null);
    }

    /**
     * Builds the same query as the CodeResponseCallback overload, but with customFields. The
     * response is parsed instead of forwarded: entry 1 is stored under the key time, entry 2 is
     * the CSV header, and each later row maps header names to values.
     */
    public static void send4SortedCodes(CodesResponseHandler callback, String url, String reqId, String category, String sortFieldId, String sort, int from, int size, String customFields, String filters, boolean isFail) {
        String msg1 = "reqID=" + reqId
                + "&category=" + category
                + "&sortFieldID=" + sortFieldId
                + "&sort=" + sort
                + "&from=" + from
                + "&size=" + size
                + "&filters=" + filters;
        String parameter = TextUtils.isEmpty(customFields) ? msg1 : msg1 + "&customFields=" + formatCodeParams(customFields);
        TcpRequestHelper.requestListData(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> value) {
                List<String> codeList = new ArrayList<String>();
                // dataMap holds the time string under time and a String-to-String map under each
                // code, which is why its values are typed as Object.
                HashMap<String, Object> dataMap = new HashMap<String, Object>();
                try {
                    // add time
                    dataMap.put("time", value.size() > 1 ? value.get(1) : "");
                    // convert header list to array
                    String[] header = StringUtil.buildCsvArray(value.get(2));
                    // for each line in content
                    for (int i = 3; i < value.size(); i++) {
                        String code = null;
                        String[] line = StringUtil.buildCsvArray(value.get(i));
                        HashMap<String, String> data = new HashMap<String, String>();
                        // A row whose column count differs from the header's is skipped, because
                        // code stays null and nothing is added. In a matching row, the column
                        // headed 1 supplies the code, which goes into codeList, and every other
                        // column goes into data. Example: header 1,5 and row A,9 give codeList [A]
                        // and a dataMap entry A mapped to {5=9}.
                        if (line.length == header.length) {
                            for (int j = 0; j < line.length; j++) {
                                if ("1".equals(header[j])) {
                                    code = line[j];
                                    codeList.add(code);
                                } else {
                                    data.put(header[j], line[j]);
                                }
                            }
                        }
                        // add to dataMap
                        if (!TextUtils.isEmpty(code)) {
                            // An empty code still appears in codeList but gets no dataMap entry.
                            dataMap.put(code, data);
                        }
                    }
                } catch (Exception e) {
                    // A null response throws at the time step, and one with fewer than three
                    // entries throws at the header step. The error is logged, and handleCodes
                    // still receives whatever was collected, possibly empty.
                    Logger.w(e, "send4SortedCodes failed");
                }

                if (callback != null) {
                    callback.handleCodes(codeList, dataMap);
                }
            }
        }, new CommonUtils.FragmentErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFail) {
                    super.onErrorResponse(error);
                }
                if (callback != null) {
                    callback.errorResponse();
                }
            }
        }, buildUrl(url, parameter), null);
    }

    /**
     * The interface Code response callback.
     */
    public interface CodesResponseHandler {
        /**
         * Sets codes.
         *
         * @param codes the codes
         */
        void handleCodes(List<String> codes, HashMap<String, Object> dataMap);

        /**
         * Error response.
         */
        void errorResponse();
    }

}
