/*
 * One message exchanged with the server, held as plain fields for Gson. The @Expose marks take
 * effect only with a Gson built to skip unexposed fields. OperationID lists the operation names,
 * and copy overwrites every field from another instance so that a parsed message can replace this
 * one's contents in place.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import com.dorrotro.android.client.appsdk.Extension;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The message exchanged with the FIDO server (base64url JSON): the operation, the protocol
 * message, and what the client tells about itself.
 */
public class Message {

    /**
     * The operation field is a plain String, so values outside these constants are not rejected
     * here.
     */
    public enum OperationID {
        INIT_REG, FINISH_REG, INIT_AUTH, FINISH_AUTH, INIT_OOB_REG, FINISH_OOB_REG, INIT_OOB_AUTH, FINISH_OOB_AUTH, DELETE_REG
    }

    @Expose
    public String version;

    @Expose
    public String operation;

    @Expose
    public String protocol;

    @Expose
    public String protocolMessage;

    /**
     * Sits alongside the single protocolMessage, for messages that carry more than one.
     */
    @Expose
    public List<ProtocolMessage> protocolMessages;

    @Expose
    public Server server;

    @Expose
    public Sdk sdk;

    @Expose
    public Device device;

    @Expose
    public App app;

    @Expose
    public Notify notify;

    @Expose
    public List<Extension> extensions;

    @Expose
    public String oobData;

    @Expose
    public QuickAuthData quickAuthData;

    @Expose
    public Boolean regUsedOnThisDevice;

    @Expose
    public List<String> credentialAvailability;

    /**
     * Takes every field of the given message (a parsed server message).
     */
    public void copy(Message other) {
        // The copy is shallow: lists and nested objects are shared with the other message, so a
        // change made through either message shows in both.
        version = other.version;
        operation = other.operation;
        protocol = other.protocol;
        protocolMessage = other.protocolMessage;
        protocolMessages = other.protocolMessages;
        server = other.server;
        sdk = other.sdk;
        device = other.device;
        app = other.app;
        notify = other.notify;
        extensions = other.extensions;
        oobData = other.oobData;
        quickAuthData = other.quickAuthData;
        regUsedOnThisDevice = other.regUsedOnThisDevice;
        credentialAvailability = other.credentialAvailability;
    }
}
