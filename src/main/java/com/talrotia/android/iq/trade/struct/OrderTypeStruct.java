/*
 * Maps order type codes to structs. The codes are read in order from the OrdTypeArraySuffix string
 * array, and each struct holds the code, its index in that array, and the id of the string
 * resource named with the order_type_ prefix plus the code. The map and the Resources are static
 * and are filled on the first lookup by either getter. Later calls reuse them, so the array always
 * comes from the Resources of the first Context seen.
 */
package com.talrotia.android.iq.trade.struct;

import android.content.Context;
import android.content.res.Resources;

import com.dorravio.android.talrotia.R;

import java.io.Serializable;
import java.util.HashMap;

public class OrderTypeStruct implements Serializable {
    private static final int orderTypeArry = R.array.OrdTypeArraySuffix;
    private static HashMap<String, OrderTypeStruct> orderTypeMap;
    private static final String orderTypePrefix = "order_type_";
    private static Resources resources;
    private String oderTypeCode;
    private int oderTypeStringId;
    private int orderTypePosition;


    public static int getIdentifierByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Reads the array again at the given index and looks that code up in the map. A position
     * outside the array throws ArrayIndexOutOfBoundsException.
     */
    public static OrderTypeStruct getOrderTypeStruct(int position, Context context) {
        if (resources == null) {
            resources = context.getResources();
        }
        if (orderTypeMap == null) {
            orderTypeMap = setOrderTypeMap(context);
        }
        return orderTypeMap.get(resources.getStringArray(orderTypeArry)[position]);
    }

    private static HashMap<String, OrderTypeStruct> setOrderTypeMap(Context context) {
        // The guard makes a repeat call return the existing map. If the array repeats a code, the
        // later entry overwrites the earlier one, so its position is the last index.
        if (orderTypeMap == null) {
            orderTypeMap = new HashMap<>();
            if (resources == null) {
                resources = context.getResources();
            }
            String[] orderTypeCode = resources.getStringArray(orderTypeArry);
            int orderTypeCodeLength = orderTypeCode.length;
            for (int i = 0; i < orderTypeCodeLength; i++) {
                OrderTypeStruct orderTypeStruct = new OrderTypeStruct();
                orderTypeStruct.setOderTypeCode(orderTypeCode[i]);
                orderTypeStruct.setOrderTypePosition(i);
                // Yields 0 when no matching string resource exists.
                orderTypeStruct.setOderTypeStringId(getIdentifierByName(context, "string", orderTypePrefix + orderTypeCode[i]));
                orderTypeMap.put(orderTypeCode[i], orderTypeStruct);
            }
        }
        return orderTypeMap;
    }

    public String getOderTypeCode() {
        return this.oderTypeCode;
    }

    public int getOderTypeStringId() {
        return this.oderTypeStringId;
    }

    public int getOrderTypePosition() {
        return this.orderTypePosition;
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

    public static OrderTypeStruct getOrderTypeStruct(String orderType, Context context) {
        if (orderTypeMap == null) {
            orderTypeMap = setOrderTypeMap(context);
        }
        // Returns null for a code that is not in the array; the match is case-sensitive.
        return orderTypeMap.get(orderType);
    }
}
