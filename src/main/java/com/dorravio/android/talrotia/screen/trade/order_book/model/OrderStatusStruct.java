/*
 * Resolves display resources for an order status code: a text string id, a text color, a
 * background color and a dark and a classic icon, each found by joining a fixed name prefix with
 * the code and looking the name up among the app's resources. Results are cached per code in a
 * static map, so each distinct code is looked up once and later calls return the same object.
 * Color lookups fall back to the "other" entry when the code has no color of its own, while
 * missing strings and icons are left as ids the caller must test.
 */
package com.dorravio.android.talrotia.screen.trade.order_book.model;

import android.content.Context;
import android.content.res.Resources;

import com.dorravio.android.talrotia.screen.trade.TradeUtil;

import java.io.Serializable;
import java.util.HashMap;

public class OrderStatusStruct implements Serializable {

	/**
	 * Cache keyed by the exact status code string as passed in; it is created on first use and
	 * never cleared here.
	 */
	public static HashMap<String, OrderStatusStruct> orderStatusStructMap;

	private static String statusPrefix = "order_status_";
	private int statusStringId;

	private static String colorPrefix = "text_color_order_status_";
	private int statusColorId;

	private static String backgroundColorPrefix = "text_color_order_status_";
	private int statusBackgroundColorId;

	private static String darkImgPrefix = "com_talrotia_trade_order_";
	private int statusDarkImgId;

	private static String classicImgPrefix = "com_talrotia_trade_order_classic_";
	private int statusClassicImgId;

	/**
	 * Returns the cached struct on a hit; on a miss it builds, caches and returns a new one, so
	 * the Context is only used the first time a code is seen.
	 */
	public static OrderStatusStruct getOrderStatusStruct(Context ctx,String statusCode) {
		if (orderStatusStructMap == null)
			orderStatusStructMap = new HashMap<>();
		if (orderStatusStructMap.containsKey(statusCode))
			return orderStatusStructMap.get(statusCode);

		OrderStatusStruct orderStatus = new OrderStatusStruct();
		Resources res = ctx.getResources();

		//String
		int statusStringId = TradeUtil.getIdentifierByName(ctx, "string", statusPrefix + statusCode);
		// Any non-positive id is stored as 0, so callers can test for 0 to mean the status has no
		// text.
		if (statusStringId > 0) {
			orderStatus.setStatusStringId(statusStringId);
		} else {
			orderStatus.setStatusStringId(0);
		}

		// Color
		int colorId = TradeUtil.getIdentifierByName(ctx, "color", colorPrefix + statusCode);
		// For code "X" this looks up the color "text_color_order_status_X", and if none exists it
		// uses "text_color_order_status_other"; the field then holds the resolved color value from
		// getColor, not a resource id.
		if (colorId > 0) {
			orderStatus.setStatusColorId(res.getColor(colorId));
		} else {
			colorId = TradeUtil.getIdentifierByName(ctx, "color", colorPrefix + "other");
			orderStatus.setStatusColorId(res.getColor(colorId));
		}

		// Background Color
		int backgroundColorId = TradeUtil.getIdentifierByName(ctx, "color", backgroundColorPrefix + statusCode);
		if (backgroundColorId > 0) {
			orderStatus.setStatusBackgroundColorId(res.getColor(backgroundColorId));
		} else {
			backgroundColorId = TradeUtil.getIdentifierByName(ctx, "color", backgroundColorPrefix + "other");
			orderStatus.setStatusBackgroundColorId(res.getColor(backgroundColorId));
		}

		//Dark Status Icon
		int darkImgIcon = TradeUtil.getIdentifierByName(ctx, "drawable", darkImgPrefix + statusCode.toLowerCase());
		orderStatus.setStatusDarkImgId(darkImgIcon);

		//Classic Status Icon
		int classicImgIcon = TradeUtil.getIdentifierByName(ctx, "drawable", classicImgPrefix + statusCode.toLowerCase());
		orderStatus.setStatusClassicImgId(classicImgIcon);

		// Keyed on the original code, so codes that differ only in case get separate entries even
		// though they share icons.
		orderStatusStructMap.put(statusCode,orderStatus);
		return orderStatus;
	}

	public int getStatusBackgroundColorId() {
		return statusBackgroundColorId;
	}

	public int getStatusClassicImgId() {
		return statusClassicImgId;
	}

	public int getStatusColorId() {
		return statusColorId;
	}

	public int getStatusDarkImgId() {
		return statusDarkImgId;
	}

	public int getStatusStringId() {
		return statusStringId;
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
