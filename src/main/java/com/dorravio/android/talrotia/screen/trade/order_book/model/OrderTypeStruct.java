/*
 * Builds a lookup of order types from the string array OrdTypeArraySuffix: each entry becomes an
 * object holding the suffix, its index in the array and the id of the string resource named
 * "order_type_" plus the suffix. The map and the Resources it reads from are static and filled
 * lazily on the first call, from whichever Context comes first. Callers find a type either by its
 * array index or by its suffix string, and both paths share the same cached objects.
 */
package com.dorravio.android.talrotia.screen.trade.order_book.model;

import android.content.Context;
import android.content.res.Resources;

import com.dorravio.android.talrotia.R;

import java.io.Serializable;
import java.util.HashMap;

public class OrderTypeStruct implements Serializable {

    private static Resources res;
    private static final String orderTypePrefix = "order_type_";
    private static final int orderTypeArry = R.array.OrdTypeArraySuffix;
    private static HashMap<String, OrderTypeStruct> orderTypeMap;

    private String oderTypeCode;
    private int oderTypeStringId;
    private int orderTypePosition;

    /**
     * Uses Resources.getIdentifier, which returns 0 when no resource of that type and name exists
     * in the app package.
     */
    public static int getIdentifierByName(Context ctx, String resType, String resName) {
        return ctx.getResources().getIdentifier(resName, resType, ctx.getPackageName());
    }

    /**
     * Re-reads the string array on every call, maps the index to its suffix, then fetches the
     * cached struct; an index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public static OrderTypeStruct getOrderTypeStruct(int orderTypeCode, Context ctx) {
        if (res == null)
            res = ctx.getResources();

        if (orderTypeMap == null)
            orderTypeMap = setOrderTypeMap(ctx);

        String[] codeArray = res.getStringArray(R.array.OrdTypeArraySuffix);
        String code = codeArray[orderTypeCode];
        OrderTypeStruct orderType = orderTypeMap.get(code);

        return orderType;
    }

    /**
     * Runs its body only while the map is null, so repeated calls return the existing map without
     * reloading.
     */
    private static HashMap<String, OrderTypeStruct> setOrderTypeMap(Context ctx) {
        if (orderTypeMap == null) {
            orderTypeMap = new HashMap<>();
            if (res == null)
                res = ctx.getResources();
            String[] orderTypeArray = res.getStringArray(R.array.OrdTypeArraySuffix);
            int indx = 0;
            // If the array holds a suffix twice, the later entry replaces the earlier one, so the
            // stored position is that of the last occurrence.
            for (String orderSuffix : orderTypeArray) {
                OrderTypeStruct orderTypeStruct = new OrderTypeStruct();
                orderTypeStruct.setOderTypeCode(orderSuffix);
                orderTypeStruct.setOrderTypePosition(indx);
                orderTypeStruct.setOderTypeStringId(getIdentifierByName(ctx, "string", orderTypePrefix + orderSuffix));
                orderTypeMap.put(orderSuffix, orderTypeStruct);
                indx++;
            }
        }
        return orderTypeMap;
    }

    public String getOderTypeCode() {
        return oderTypeCode;
    }

    public int getOderTypeStringId() {
        return oderTypeStringId;
    }

    public int getOrderTypePosition() {
        return orderTypePosition;
    }

    public void setOderTypeCode(String oderTypeCode) {
        this.oderTypeCode = oderTypeCode;
    }

    public void setOderTypeStringId(int oderTypeStringId) {
        this.oderTypeStringId = oderTypeStringId;
    }

    public void setOrderTypePosition(int orderTypePosition) {
        this.orderTypePosition = orderTypePosition;
    }

    /**
     * Lookup by suffix; returns null for a suffix that is not in the array.
     */
    public static OrderTypeStruct getOrderTypeStruct(String orderTypeCode, Context ctx) {

        if (orderTypeMap == null)
            orderTypeMap = setOrderTypeMap(ctx);
        return orderTypeMap.get(orderTypeCode);
    }
}
