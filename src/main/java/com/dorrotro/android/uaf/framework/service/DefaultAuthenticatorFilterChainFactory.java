/*
 * Builds the ordered authenticator filter list: an AAID criteria filter when the chain JSON has a
 * usable "criteria" array, then a TitleBasedAuthenticatorFilter and a SelectAndRemember filter,
 * which are appended in every case. Null, empty or unreadable JSON only drops the criteria step,
 * and the other two filters still run.
 */
package com.dorrotro.android.uaf.framework.service;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.AuthenticatorFilterChainFactory;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;
import com.dorrotro.android.client.utils.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The default chain: the request's AAID criteria ({"criteria":["aaid", ...]}) when it has any,
 * then one entry per authenticator title, then the user's choice (remembered for sign-in).
 */
public class DefaultAuthenticatorFilterChainFactory extends AuthenticatorFilterChainFactory {

    /** Keeps only the authenticator sets whose AAIDs are all among the criteria. */
    public static class CriteriaFilter implements IAuthenticatorFilter {

        /**
         * Holds lower-cased AAIDs, and process lower-cases each authenticator's AAID before
         * looking it up, so matching ignores case.
         */
        private final Set<String> aaids;

        public CriteriaFilter(Set<String> aaids) {
            this.aaids = aaids;
        }

        @Override
        public AuthenticatorFilterOutParams process(AuthenticatorFilterInParams in) {
            // Each set is kept whole or dropped whole; a set is never trimmed down to its matching
            // members.
            List<List<AuthenticatorInfo>> kept = new ArrayList<>();
            for (List<AuthenticatorInfo> set : in.authenticators) {
                // An empty set has no member that can fail, so it is kept; a set with any member
                // whose AAID is null is dropped.
                boolean all = true;
                for (AuthenticatorInfo info : set) {
                    if (info.aaid == null || !aaids.contains(info.aaid.toLowerCase())) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    kept.add(set);
                }
            }
            return new AuthenticatorFilterOutParams().setAuthenticators(kept);
        }
    }

    @Override
    public List<IAuthenticatorFilter> createFilterChain(String filterChainJson) {
        List<IAuthenticatorFilter> chain = new ArrayList<>();
        if (filterChainJson != null && !filterChainJson.isEmpty()) {
            try {
                JsonObject obj = JsonParser.parseString(filterChainJson).getAsJsonObject();
                // A missing or non-array "criteria" adds no filter; {"criteria":["ABCD#0001"]},
                // for example, gives a filter holding "abcd#0001".
                if (obj.has("criteria") && obj.get("criteria").isJsonArray()) {
                    Set<String> aaids = new HashSet<>();
                    for (JsonElement e : obj.getAsJsonArray("criteria")) {
                        aaids.add(e.getAsString().toLowerCase());
                    }
                    // An empty array adds no filter, rather than a filter that would reject every
                    // non-empty set.
                    if (!aaids.isEmpty()) {
                        chain.add(new CriteriaFilter(aaids));
                    }
                }
            } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
                // Gson's getAs calls throw these when the top level is not an object or an entry
                // cannot be read as a string; any AAIDs already read are dropped along with the
                // filter.
                Logger.e("DefaultAuthenticatorFilterChainFactory", "Ignoring unreadable filter chain", e);
            }
        }
        chain.add(new TitleBasedAuthenticatorFilter());
        chain.add(new SelectAndRemember());
        return chain;
    }
}
