/*
 * Prepares quick-authentication data from server messages. fromServer decodes the FINISH and INIT
 * messages with parseMessage and keeps the first authenticator's key and AAID, the app ID and the
 * server's quick-auth parameters. It returns the result as JSON, which fromJson can restore.
 * generateChallenge then swaps the salt parameters for a PBKDF2 challenge and the client time.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.PBKDF2Helper;
import com.dorrotro.android.client.utils.TimeProviderManager;

@SuppressWarnings("unused")
public class QuickData {
    @Expose
    public QuickAuthData quickAuthData = new QuickAuthData();
    @Expose
    public String aaid;

    @Expose
    public Notify notify;

    @Expose
    public String keyID;

    @Expose
    public String appID;

    public static QuickData fromJson(final String jsonString) {
        return new Gson().fromJson(jsonString, QuickData.class);
    }

    /**
     * Returns null when the FINISH message fails to parse or lacks a server block, authenticator
     * results or saltSuffix; a bad INIT message only leaves notify null.
     */
    public static String fromServer(String initMessage, String finishMessage, Context context) {
        Server server;
        try {
            server = parseMessage(finishMessage).server;
        } catch (final IllegalArgumentException e) {
            Logger.w("QuickData", "Failed to parse the FINISH message", e);
            return null;
        }

        if (server != null
                && server.authenticatorsResult != null && !server.authenticatorsResult.isEmpty()
                && server.quickAuthData != null && server.quickAuthData.saltSuffix != null) {
            QuickData quickData = new QuickData();

            try {
                quickData.notify = parseMessage(initMessage).notify;
            } catch (IllegalArgumentException e) {
                Logger.w("QuickData", "Failed to parse the INIT message", e);
            }

            // A missing or empty server appID falls back to the ID from AppUtils.
            quickData.appID = server.appID != null && !server.appID.isEmpty() ? server.appID : AppUtils.getAppID(context, null);

            // Only the first authenticator result is used; later entries are ignored.
            quickData.keyID = server.authenticatorsResult.get(0).keyID;
            quickData.aaid = server.authenticatorsResult.get(0).aaid;
            quickData.quickAuthData = server.quickAuthData;

            return quickData.toJson();
        }
        return null;
    }

    /**
     * Each failure surfaces as IllegalArgumentException, which is what fromServer catches. Gson
     * returns null for empty input or JSON null, which becomes "Empty message", and syntax errors
     * are wrapped with their cause.
     */
    public static Message parseMessage(String message) {
        if (message == null)
            throw new IllegalArgumentException("Input message is null");

        String jsonText;
        try {
            // The message is read as URL-safe Base64, then decoded as UTF-8 JSON.
            jsonText = new String(Base64.decode(message.getBytes(Charsets.utf8Charset), Base64.URL_SAFE), Charsets.utf8Charset);
            Message messageObject = new Gson().fromJson(jsonText, Message.class);
            if (messageObject != null)
                return messageObject;
            else
                throw new IllegalArgumentException("Empty message");
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException("Invalid JSON format", e);
        }
    }

    public boolean isNotEmpty() {
        return quickAuthData.isNotEmpty();
    }

    /**
     * The challenge is computed before any parameter is cleared, because it reads saltSuffix,
     * minIterations and keyLength. When removeUserInfo is true, keyID is blanked first so that an
     * empty key ID is fed into the challenge.
     */
    public void generateChallenge(final boolean removeUserInfo) {
        if (!isNotEmpty())
            throw new AppSDKException(ResultType.FAILURE, "Invalid or empty quick auth data");
        final long currentTime = TimeProviderManager.getInstance().getCurrentTime();
        if (removeUserInfo)
            keyID = "";
        quickAuthData.challenge = PBKDF2Helper.generateChallenge(currentTime,
                keyID, appID, quickAuthData.saltSuffix, quickAuthData.algorithm.minIterations, quickAuthData.keyLength);

        // The iteration count moves into the string field, so a minIterations of 1000 is sent as
        // "1000".
        quickAuthData.algorithm.iterations = quickAuthData.algorithm.minIterations.toString();
        quickAuthData.clientTime = String.valueOf(currentTime);
        // These fields are cleared after use, and isNotEmpty stays true afterwards because
        // challenge is now set.
        quickAuthData.algorithm.minIterations = null;
        quickAuthData.keyLength = null;
        quickAuthData.saltSuffix = null;
    }

    public String toJson() {
        // A plain Gson ignores @Expose, so every field is written; null fields, such as those
        // cleared by generateChallenge, are left out by default.
        return new Gson().toJson(this);
    }
}
