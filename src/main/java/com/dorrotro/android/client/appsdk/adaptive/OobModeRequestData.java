package com.dorrotro.android.client.appsdk.adaptive;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.appsdk_plus.SessionDataSerializer;

/**
 * toJSON yields {"oobMode": {"qr", "rawData", "push", "webUrl", "qrType"}}. Gson omits null webUrl
 * and qrType by default.
 */
public class OobModeRequestData {
    /** oobMode payload. */
    @Expose
    public final OobMode oobMode;

    /** Requested OOB mode. */
    public static class OobMode {
        /** oobMode qr payload. */
        @Expose
        public final boolean qr;
        /** oobMode rawData payload. */
        @Expose
        public final boolean rawData;
        /** oobMode push payload. */
        @Expose
        public final boolean push;
        /** oobMode webUrl payload. Callback URL. */
        @Expose
        public final String webUrl;
        /** oobMode qrType payload. Qr type to be generated. */
        @Expose
        public final String qrType;

        /** Constructor */
        public OobMode(boolean qr, boolean rawData, boolean push,
                       String webUrl, String qrType) {
            this.qr = qr;
            this.rawData = rawData;
            this.push = push;
            this.webUrl = webUrl;
            this.qrType = qrType;
        }
    }

    /**
     * Constructor. Will Instantiate oobMode payload.
     */
    public OobModeRequestData(boolean qr, boolean rawData, boolean push,
                              String webUrl, String qrType) {
        oobMode = new OobMode(qr, rawData, push, webUrl, qrType);
    }

    /**
     * @return Returns a json object representation of this instance.
     */
    public JsonObject toJSON() {
        try {
            // A new Gson instance is built on every call. The builder does not restrict
            // serialization to @Expose fields.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(SessionData.class, new SessionDataSerializer())
                    .create();

            return gson.toJsonTree(this, OobModeRequestData.class).getAsJsonObject();
        } catch (JsonParseException ex) {
            // Gson serialization failures are wrapped as an AppSDKException with result FAILURE.
            throw new AppSDKException(ResultType.FAILURE, ex);
        }
    }
}
