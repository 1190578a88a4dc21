package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

/**
 * A transaction text (or PNG) to confirm, as the server sends it and the ASM receives it.
 */
public class Transaction {
    @Expose public String contentType;
    @Expose public String content;
    @Expose public DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics;
}
