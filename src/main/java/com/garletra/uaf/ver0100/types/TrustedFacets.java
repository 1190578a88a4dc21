package com.garletra.uaf.ver0100.types;

import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.google.gson.annotations.Expose;

import java.util.List;

/** One entry of a trusted facets list: a protocol version and the facet IDs trusted for it. */
public class TrustedFacets {
    @Expose public Version version;
    @Expose public List<String> ids;

    public boolean isValid() {
        return version != null && ids != null;
    }
}
