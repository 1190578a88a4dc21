package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

import java.util.List;

/** The args of an Authenticate request. */
public class AuthenticateIn {
    @Expose public String appID;
    @Expose public List<String> keyIDs;
    @Expose public String finalChallenge;
    @Expose public List<Transaction> transaction;
}
