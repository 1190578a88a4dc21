/*
 * Gives trade list screens sortable column headers and a sort-by-field popup kept in step with
 * them. findTitleAndSetClick must run first: it loads the theme's arrow drawables and colors,
 * picks column ids and field names for a layout type, wires each header's click listener and
 * builds the popup. Header clicks go through TitleClickListener and end in sendSortRequest, while
 * popup choices go through changeFieldAndOrder and end in performRequest(false). Order is "A" for
 * ascending and "D" for descending; sortIndex holds the selected header's view id, or -1 for the
 * "tradeMyOrder" ordering, which keeps its own order in myOrderSortOrder.
 */
package com.dorravio.android.talrotia.screen.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for trade lists whose column headers can be sorted.
 */
public abstract class TradeSortableFragment extends TradeQuoteBaseFragment {

	/**
	 * Per header view id, the last order chosen for that column, so returning to it restores its
	 * direction.
	 */
	private SparseArray<String> sortOrdersById = new SparseArray<String>();
	/**
	 * Per header view id, the field name sent in a sort request; filled from sortFieldNames by
	 * position.
	 */
	private SparseArray<String> sortFieldsById = new SparseArray<String>();
	private SparseArray<TitleArrowTextView> titleViewsById = new SparseArray<TitleArrowTextView>();
	/**
	 * Reverse of sortFieldsById, used by changeFieldAndOrder to find the header for a popup field
	 * name.
	 */
	protected Map<String, Integer> idByFieldName = new HashMap<String, Integer>();
	private String[] sortFieldNames;
	public int[] titleIds;

	private Drawable ascDrawable;
	private Drawable descDrawable;
	private Drawable normalDrawable;

	private int normalColor;
	private int selectedColor;

	public static String MY_ORDER_TAG = "tradeMyOrder";
	public static String MY_ORDER_SORT = "tradeMyOrder";
	public static String MY_ORDER_FIELD = "tradeMyOrder";

	public static String ORDER_ASC = "A";
	public static String ORDER_ASC_ALT = "A";
	public static String ORDER_ASC_DEFAULT = "A";

	private final String ascOrder = "A";
	private final String descOrder = "D";

	public String sortOrder = descOrder;
	public String myOrderSortOrder = descOrder;
	public String sortField = "1";
	String[] sortPopupFields;
	/**
	 * Holds a header view id rather than a position; -1 stands for the my-order ordering, which
	 * has no header.
	 */
	protected int sortIndex = -1;
	protected int previousSortIndex = R.id.code;
	SortByFieldPopupWindow sortPopup;

	/**
	 * Slot 1 is switched between the ascending and descending icons by changeIconAndTitle, which
	 * also rewrites sortLabels[0].
	 */
	int[] arrowIcons = new int[]{R.drawable.com_talrotia_icon_edit, R.drawable.com_talrotia_desc};
	String[] sortLabels = new String[]{AuxiliaryUtil.getString(R.string.com_talrotia_more_sort)};


	/**
	 * The old header is reset before the new one is styled, so when both ids are equal the header
	 * ends up selected; an id with no header, such as -1, is skipped.
	 */
	public void changeArrow(int id, int previousId) {
		TitleArrowTextView arrowNew = titleViewsById.get(id);
		TitleArrowTextView arrowOld = titleViewsById.get(previousId);

		if (arrowOld != null) {
			arrowOld.setArrow(normalDrawable);
			arrowOld.setTextColor(normalColor);
		}
		if (arrowNew != null) {
			arrowNew.setArrow(getArrowDrawable(sortOrder, true));
			arrowNew.setTextColor(selectedColor);
		}
	}


	private Drawable getArrowDrawable(String sortOrder, boolean isSelected) {

		// Unselected headers always get the neutral arrow; a selected one gets the ascending arrow
		// for "A" and the descending arrow for any other order.
		if ("A".equals(sortOrder)) {
			if (isSelected) {
				return ascDrawable;
			} else {
				return normalDrawable;
			}
		} else {
			if (isSelected) {
				return descDrawable;
			} else {
				return normalDrawable;
			}
		}
	}

	public void clearListenerForTitle(View parentView) {
		// Expects findTitleAndSetClick to have filled titleIds and titleViewsById.
		for (int id : titleIds) {
			TitleArrowTextView arrow = titleViewsById.get(id);
			arrow.setOnClickListener(null);
		}
	}

	public void findTitleAndSetClick(int layoutType, View parentView, String defSortField, String defSortType) {
		sortField = defSortField;
		sortOrder = defSortType;

		Activity curActivity = AuxiliaryUtil.getCurActivity();
		// Attributes are read by their position in this array: 0 ascending, 1 descending, 2
		// neutral arrow, 3 header text color, 4 selected header color, with -1 for an absent
		// color.
		TypedArray a = curActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_asc, R.attr.com_talrotia_desc,
				R.attr.com_talrotia_sorting_normal, R.attr.com_talrotia_field_header_txt, R.attr.com_talrotia_field_header_select});

		ascDrawable = a.getDrawable(0);
		descDrawable = a.getDrawable(1);
		normalDrawable = a.getDrawable(2);
		normalColor = a.getColor(3, -1);
		selectedColor = a.getColor(4, -1);

		// Multiplies each channel of the neutral arrow by the header text color and adds nothing,
		// tinting it to match unselected text.
		ColorFilter filter = new LightingColorFilter(normalColor, 0x000000);
		normalDrawable.setColorFilter(filter);

		// The drawables and colors are already read out, so the styled attributes can be released.
		a.recycle();


		// Each layout type lists header ids and field names that pair up by position; the popup
		// list is the same names behind a leading "tradeMyOrder" entry. Only types 1 to 4 fill
		// these arrays.
		if (layoutType == 3) {
			titleIds = new int[]{
					R.id.buy_sell,
					R.id.name,
					R.id.code,
					R.id.quantity,
					R.id.exe_price,
					R.id.order_time
			};

			sortFieldNames = new String[]{
					"buy_sell",
					"stock_name",
					"stock_code",
					"Quantity",
					"exe_price",
					"exe_time"
			};

			sortPopupFields = new String[]{"tradeMyOrder", "buy_sell", "stock_name","stock_code","Quantity", "exe_price", "exe_time"};
		} else if (layoutType == 2) {
			titleIds = new int[]{
					R.id.code,
					R.id.name,
					R.id.nominal,
					R.id.exchange_code,
					R.id.onhand,
					R.id.sell_queue,
					R.id.marketvalue,
					R.id.marginVal,
					R.id.avgCost,
					R.id.profitLoss
			};

			sortFieldNames = new String[]{
					"stock_code",
					"stock_name",
					"stock_nominal",
					"exchange_code",

					"stock_on_hand",
					"sell_queue",
					"market_val",
					"Margin_Val",
					"avg_cost",
					"profitLoss"
			};

			sortPopupFields = new String[]{"tradeMyOrder", "stock_code", "stock_name", "stock_nominal", "exchange_code"
					, "stock_on_hand", "sell_queue", "market_val", "Margin_Val", "avg_cost", "profitLoss"}
			;
		} else if (layoutType == 1) {
			titleIds = new int[]{
					R.id.buy_sell,
					R.id.status,
					R.id.name,
					R.id.code,
					R.id.quantity,
					R.id.exe_price,
					R.id.trade,

					R.id.exe_time
			};

			sortFieldNames = new String[]{
					"buy_sell",
					"order_status",
					"stock_name",
					"stock_code",

					"Quantity",
					"exe_price",
					"trade",
					"exe"
			};


			sortPopupFields = new String[]{"tradeMyOrder", "buy_sell", "order_status", "stock_name", "stock_code", "Quantity", "exe_price", "trade", "exe"};
		} else if(layoutType == 4){
			titleIds = new int[]{
					R.id.buy_sell,
					R.id.status,
					R.id.name,
					R.id.code,
					R.id.quantity,
					R.id.exe_price,
					R.id.trade,
					R.id.exe_time
			};

			sortFieldNames = new String[]{
					"buy_sell",
					"order_status",
					"stock_name",
					"stock_code",

					"Quantity",
					"exe_price",
					"trade",
					"exe"
			};


			sortPopupFields = new String[]{"tradeMyOrder", "buy_sell", "order_status", "stock_name", "stock_code", "Quantity", "exe_price", "trade", "exe"};
		}
		// The name slot (1, or 2 on the order pages where status comes first) is overwritten with
		// the language-dependent code from getNameSortField. The popup entry one place further on
		// is kept in step.
		int nameSlot = (layoutType == 1 || layoutType == 4) ? 2 : 1;
		// Example: layout 2 under traditional Chinese turns sortFieldNames[1] from "stock_name"
		// into "2", and sortPopupFields[2] into "2" as well.
		sortFieldNames[nameSlot] = getNameSortField();
		if (sortPopupFields.length > nameSlot + 1) {
			sortPopupFields[nameSlot + 1] = sortFieldNames[nameSlot];
		}
		int fieldIndex = 0;
		for (int id : titleIds) {
			// titleIds and sortFieldNames must be the same length, since fieldIndex walks both
			// together.
			TitleArrowTextView arrow = parentView.findViewById(id);
			AuxiliaryUtil.reSizeView(arrow,0,20);
			arrow.setOnClickListener(new TitleClickListener(id));
			titleViewsById.put(id, arrow);
			idByFieldName.put(sortFieldNames[fieldIndex], id);
			// The header matching the current sortIndex keeps the live order and field; every
			// other header starts descending on its own field.
			if (id == sortIndex) {
				sortOrdersById.put(id, this.sortOrder);
				sortFieldsById.put(id, this.sortField);
				arrow.setArrow(getArrowDrawable(this.sortOrder, true));
				arrow.setTextColor(selectedColor);
			} else {
				sortOrdersById.put(id, descOrder);
				sortFieldsById.put(id, sortFieldNames[fieldIndex]);
				arrow.setArrow(normalDrawable);
				arrow.setTextColor(normalColor);
			}

			fieldIndex++;
		}

		// prepare for header sort
		sortPopup = new SortByFieldPopupWindow(sortPopupFields, true);
		sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
			@Override
			public void changeSortField(String field, String order) {
				// An empty field from the popup is ignored; otherwise the choice is applied and
				// data is re-requested with false.
				if(TextUtils.isEmpty(field))return;
				changeFieldAndOrder(field, order);
				performRequest(false);
			}
		});

		// Applies the default field given to this method; the my-order ordering uses its
		// remembered order rather than defSortType.
		if ("tradeMyOrder".equals(sortField)) {
			changeFieldAndOrder(sortField, myOrderSortOrder);
		} else {
			changeFieldAndOrder(sortField, sortOrder);
		}
	}

	private void changeFieldAndOrder(String field, String order) {
		// Example: choosing "tradeMyOrder" sets sortIndex to -1 and stores the order in
		// myOrderSortOrder, leaving sortOrder untouched; choosing "stock_code" looks up that
		// column's header id.
		previousSortIndex = sortIndex;

		if (field.equals("tradeMyOrder")) {
			sortIndex = -1;
			sortField = field;
			myOrderSortOrder = order;
		} else {
			if (idByFieldName.containsKey(field)) {
				sortIndex = idByFieldName.get(field);
			} else {
				// A field with no header falls back to 0, which changeArrow looks up like any
				// other id.
				sortIndex = 0;
			}

			sortField = field;
			sortOrder = order;
		}
		changeArrow(sortIndex, previousSortIndex);

		// The popup is told the my-order field with its own order, or else the current field and
		// order.
		if (sortIndex < 0) {
			sortPopup.setSortFieldOrder("tradeMyOrder", myOrderSortOrder);

		} else {
			sortPopup.setSortFieldOrder(sortField, sortOrder);
		}

		changeIconAndTitle();


	}

	private void changeIconAndTitle() {
		// The label becomes the more-sort text, a colon, then the name the popup reports for its
		// current choice.
		sortLabels[0] = AuxiliaryUtil.getString(R.string.com_talrotia_more_sort) + ":" +sortPopup.getNameString();
		// My-order always shows the descending icon; an order other than "A" or "D" keeps the
		// previous icon.
		if (sortIndex < 0) {
			arrowIcons[1] = R.drawable.com_talrotia_desc;
		} else if (sortOrder.equals(ascOrder)) {
			arrowIcons[1] = R.drawable.com_talrotia_asc;
		} else if (sortOrder.equals(descOrder)) {
			arrowIcons[1] = R.drawable.com_talrotia_desc;
		}
	}

	public String getNameSortField() {
		// Traditional Chinese gives "2", simplified Chinese "3", any other language "4";
		// traditional is checked first.
		String nameSortField = "4";

		if (SettingLibHelper.checkLan(SettingLibHelper.TC)) {
			nameSortField = "2";
		} else if (SettingLibHelper.checkLan(SettingLibHelper.SC)) {
			nameSortField = "3";
		}
		return nameSortField;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Dialog dialog = sortPopup;
		// Dismisses the popup only if it exists and is showing, so it does not outlive the view.
		if (dialog != null && dialog.isShowing()) {
			sortPopup.dismiss();
		}
	}


	/**
	 * Called after each header click; subclasses issue the sorted request.
	 */
	public abstract void sendSortRequest();

	class TitleClickListener implements View.OnClickListener {
		private int clickedTitleId;

		public TitleClickListener(int id) {
			this.clickedTitleId = id;
		}

		@Override
		public void onClick(View view) {
			previousSortIndex = sortIndex;
			sortIndex = clickedTitleId;

			// Example: while sorting by name, a click on code restores code's stored field and
			// order ("D" if never clicked); a second click on code flips it to "A" and stores that
			// for code.
			if (sortIndex != previousSortIndex) {
				sortField = sortFieldsById.get(sortIndex);
				sortOrder = sortOrdersById.get(sortIndex);
			} else {
				sortOrder = sortOrder.equals(ascOrder) ? descOrder : ascOrder;
				sortOrdersById.put(sortIndex, sortOrder);
			}
			changeArrow(sortIndex, previousSortIndex);

			// The popup exists only after findTitleAndSetClick, so it is synced only when present.
			if (sortPopup != null) {
				sortPopup.setSortFieldOrder(sortField, sortOrder);
				changeIconAndTitle();
			}
			sendSortRequest();
		}
	}


}
