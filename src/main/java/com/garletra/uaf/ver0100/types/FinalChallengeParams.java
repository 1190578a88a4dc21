package com.garletra.uaf.ver0100.types;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.nio.charset.StandardCharsets;

/**
 * The final challenge parameters (appID, challenge, facetID, channelBinding) that the
 * authenticators sign; sent base64url-encoded as fcParams.
 */
public class FinalChallengeParams {
    @Expose public String appID;
    @Expose public String challenge;
    @Expose public String facetID;
    @Expose public ChannelBinding channelBinding;

    public FinalChallengeParams(String appID, String challenge, String facetID, ChannelBinding channelBinding) {
        this.appID = appID;
        this.challenge = challenge;
        this.facetID = facetID;
        this.channelBinding = channelBinding != null ? channelBinding : new ChannelBinding();
    }

    /** The base64url (no padding) of this object's JSON. */
    public String getFinalChallenge() {
        String json = new Gson().toJson(this);
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
