package com.garletra.uaf.ver0100.message;

/**
 * A UAF response message to the server. The app ID it answers for is kept beside it, not sent.
 */
public class UafResponse extends UafMessage {

    public transient final String appID;

    public UafResponse(String appID) {
        this.appID = appID;
    }
}
