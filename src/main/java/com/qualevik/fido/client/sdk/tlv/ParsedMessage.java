package com.qualevik.fido.client.sdk.tlv;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a parsed UAF TLV message, keyed by tag. Fields inside composite tags are listed
 * beside them, so an assertion's AAID or KeyID is found directly.
 */
public class ParsedMessage {

    private final Map<Integer, TlvField> fields = new LinkedHashMap<Integer, TlvField>();

    public Map<Integer, TlvField> getFields() {
        return fields;
    }

    void put(TlvField field) {
        fields.put(field.tag, field);
    }
}
