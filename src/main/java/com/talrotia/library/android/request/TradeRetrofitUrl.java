package com.talrotia.library.android.request;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The trade gateway calls of RequestCommand: a path (with its query for GET) relative to the
 * gateway host, and for POST the request text (values joined by "|") as the body. Replies are
 * read as plain text.
 */
public interface TradeRetrofitUrl {

    @GET
    Call<String> requestTradePathWithGET(@Url String path);

    @POST
    Call<String> requestTradePathWithPOST(@Url String path, @Body String body);
}
