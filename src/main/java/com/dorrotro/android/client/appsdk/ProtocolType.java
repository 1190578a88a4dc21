/*
 * Protocol choices, each with a short name that getByName matches inside a string. getList expands
 * BOTH into UAF followed by FIDO2.
 */
package com.dorrotro.android.client.appsdk;

import java.util.ArrayList;
import java.util.List;

public enum ProtocolType {
    UAF ("uaf"),
    FIDO2 ("web"),
    BOTH("all"),
    NEITHER("");
    public static class  Exception extends java.lang.Exception {
    }
    ProtocolType(String protocolName) {
        mProtocolName = protocolName;
    }
    private final String mProtocolName;

    // Returns the first ProtocolType whose protocol name is contained in the given string;
    // a null name yields UAF.
    public static ProtocolType getByName(String name) {
        // The order of checks decides ties: "uaf,web" gives UAF, "web" gives FIDO2 and "all" gives
        // BOTH. Because NEITHER's empty name is contained in every string, any other non-null name
        // gives NEITHER.
        if (name == null || name.contains(ProtocolType.UAF.mProtocolName)) {
            return ProtocolType.UAF;
        }

        if (name.contains(ProtocolType.FIDO2.mProtocolName)) {
            return ProtocolType.FIDO2;
        }

        if (name.contains(ProtocolType.BOTH.mProtocolName)) {
            return ProtocolType.BOTH;
        }

        if (name.contains(ProtocolType.NEITHER.mProtocolName)) {
            return ProtocolType.NEITHER;
        }

        return null;
    }

   /**
    * Returns a new list on every call, so callers may change it; BOTH gives [UAF, FIDO2] in that
    * order.
    */
   public List<ProtocolType> getList() {
       List<ProtocolType> list = new ArrayList<>();
       final ProtocolType pt = ProtocolType.this;

       switch (pt) {
           case UAF:
               list.add(ProtocolType.UAF);
               break;
           case FIDO2:
               list.add(ProtocolType.FIDO2);
               break;
           case BOTH:
               list.add(ProtocolType.UAF);
               list.add(ProtocolType.FIDO2);
               break;
           case NEITHER:
               list.add(ProtocolType.NEITHER);
               break;
       }

       return list;
   }

    public String protocolName() {
        return mProtocolName;
    }
}
