package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

/** The responseData of a Register answer. */
public class RegisterOut {
    @Expose public String assertion;
    @Expose public String assertionScheme;
}
