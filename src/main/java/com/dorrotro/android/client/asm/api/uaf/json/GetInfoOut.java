package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/** The responseData of a GetInfo answer. */
public class GetInfoOut {
    @Expose
    public List<AuthenticatorInfo> Authenticators = new ArrayList<>();
}
