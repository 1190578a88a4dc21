package com.qualevik.fido.client.sdk.model;

/**
 * The final challenge the client builds from the server challenge, the appID and its facet ID.
 */
public class FinalChallengeParams {
    public String appID;
    public String challenge;
    public String facetID;
    public ChannelBinding channelBinding;
}
