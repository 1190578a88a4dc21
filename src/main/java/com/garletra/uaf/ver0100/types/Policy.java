package com.garletra.uaf.ver0100.types;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/** A UAF policy: the accepted authenticator combinations and the disallowed ones. */
public class Policy {
    @Expose public List<List<MatchCriteria>> accepted = new ArrayList<>();
    @Expose public List<MatchCriteria> disallowed;
}
