/*
 * Resolves an order status code into display resources: a string, a foreground and a background
 * colour, and two drawables. Each resource name is built from a fixed prefix plus the code and
 * looked up through ResourceUtil. Results are cached in a static map keyed by the exact status
 * string, so each code is resolved once while the map lives. Later calls return the same instance
 * whatever Context they pass.
 */
package com.talrotia.android.iq.trade.struct;

import android.content.Context;
import android.content.res.Resources;

import com.talrotia.android.iq.trade.ResourceUtil;

import java.io.Serializable;
import java.util.HashMap;

public class OrderStatusStruct implements Serializable {
    /**
     * Same text as colorPrefix, so the foreground and background lookups name the same colour
     * resource for any status.
     */
    private static String backgroundColorPrefix = "text_color_order_status_";
    private static String classicImgPrefix = "com_talrotia_trade_order_classic_";
    private static String colorPrefix = "text_color_order_status_";
    private static String darkImgPrefix = "com_talrotia_trade_order_";
    /**
     * Created on the first lookup. Replacing or clearing it from outside forces re-resolution on
     * the next call.
     */
    public static HashMap<String, OrderStatusStruct> orderStatusStructMap = null;
    private static String statusPrefix = "order_status_";

    /**
     * Despite the Id suffix, the two colour fields hold resolved colour values from getColor. The
     * string and image fields hold resource ids, where 0 means no resource was found.
     */
    private int statusBackgroundColorId;
    private int statusClassicImgId;
    private int statusColorId;
    private int statusDarkImgId;
    private int statusStringId;


    public static OrderStatusStruct getOrderStatusStruct(Context context, String orderStatus) {
        if (orderStatusStructMap == null) {
            orderStatusStructMap = new HashMap<>();
        }
        // A cached entry is returned without touching resources, so later configuration or theme
        // changes do not refresh it.
        if (orderStatusStructMap.containsKey(orderStatus)) {
            return orderStatusStructMap.get(orderStatus);
        }
        OrderStatusStruct orderStatusStruct = new OrderStatusStruct();
        Resources resources = context.getResources();
        // getIdentifier yields 0 when no resource has that name; for example, status FOO looks for
        // a string named order_status_FOO.
        int colorTmp = ResourceUtil.getIdentifierByName(context, "string", statusPrefix + orderStatus);
        if (colorTmp > 0) {
            orderStatusStruct.setStatusStringId(colorTmp);
        } else {
            orderStatusStruct.setStatusStringId(0);
        }
        colorTmp = ResourceUtil.getIdentifierByName(context, "color", colorPrefix + orderStatus);
        if (colorTmp > 0) {
            orderStatusStruct.setStatusColorId(resources.getColor(colorTmp));
        } else {
            // Falls back to the colour named with the other suffix. If that resource is also
            // absent, its id is 0 and getColor throws Resources.NotFoundException.
            orderStatusStruct.setStatusColorId(resources.getColor(ResourceUtil.getIdentifierByName(context, "color", colorPrefix + "other")));
        }
        colorTmp = ResourceUtil.getIdentifierByName(context, "color", backgroundColorPrefix + orderStatus);
        if (colorTmp > 0) {
            orderStatusStruct.setStatusBackgroundColorId(resources.getColor(colorTmp));
        } else {
            orderStatusStruct.setStatusBackgroundColorId(resources.getColor(ResourceUtil.getIdentifierByName(context, "color", backgroundColorPrefix + "other")));
        }
        // Drawable names use the lowercased status, as Android resource file names must be
        // lowercase; the string and colour names use the status as given.
        orderStatusStruct.setStatusDarkImgId(ResourceUtil.getIdentifierByName(context, "drawable", darkImgPrefix + orderStatus.toLowerCase()));
        orderStatusStruct.setStatusClassicImgId(ResourceUtil.getIdentifierByName(context, "drawable", classicImgPrefix + orderStatus.toLowerCase()));
        // Stored even when lookups fell back, so a missing resource is not looked up again for
        // that code.
        orderStatusStructMap.put(orderStatus, orderStatusStruct);
        return orderStatusStruct;
    }


    public int getStatusBackgroundColorId() {
        return this.statusBackgroundColorId;
    }

    public int getStatusClassicImgId() {
        return this.statusClassicImgId;
    }

    public int getStatusColorId() {
        return this.statusColorId;
    }

    public int getStatusDarkImgId() {
        return this.statusDarkImgId;
    }

    public int getStatusStringId() {
        return this.statusStringId;
    }

    public void setStatusBackgroundColorId(int statusBackgroundColorId) {
        this.statusBackgroundColorId = statusBackgroundColorId;
    }

    public void setStatusClassicImgId(int statusClassicImgId) {
        this.statusClassicImgId = statusClassicImgId;
    }

    public void setStatusColorId(int statusColorId) {
        this.statusColorId = statusColorId;
    }

    public void setStatusDarkImgId(int statusDarkImgId) {
        this.statusDarkImgId = statusDarkImgId;
    }

    public void setStatusStringId(int statusStringId) {
        this.statusStringId = statusStringId;
    }
}
