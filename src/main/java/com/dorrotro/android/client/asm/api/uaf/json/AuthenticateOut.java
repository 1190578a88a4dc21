package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

/** The responseData of an Authenticate answer. */
public class AuthenticateOut {
    @Expose public String assertion;
    @Expose public String assertionScheme;
}
