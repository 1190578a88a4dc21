package com.garletra.uaf.ver0100.message;

/** A UAF request message from the server. */
public class UafRequest extends UafMessage {
}
