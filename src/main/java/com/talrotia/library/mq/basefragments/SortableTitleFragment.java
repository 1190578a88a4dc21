/*
 * Manages a row of sortable column headers and a sort-by popup for a list fragment.
 * findTitleAndSetClick reads arrow and colour resources from the theme, binds six header views to
 * field names, builds the popup and applies the starting field and order. A header click or a
 * popup choice updates sortField2, sortOrder2 and sortIndex, redraws the arrows, syncs the popup
 * and its icon/title, then reloads. Header clicks reload through sendSortRequest and popup choices
 * through performRequest(false). sortIndex holds the selected header's view id, or -1 for
 * "tradeMyOrder", which keeps its own order in myOrderSortOrder.
 */
package com.talrotia.library.mq.basefragments;

import android.content.res.TypedArray;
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

public abstract class SortableTitleFragment extends MultiSortArrowFragment {

	/**
	 * Null until findTitleAndSetClick runs, so clearListenerForTitle must not be called before
	 * that.
	 */
	public int[] titleIds;
	public static String DEFAULT_SORT_FIELD = "good_til";
	public static String ORDER_DESC = "D";
	public static String ORDER_ASC = "A";
	public String sortOrder2;
	public String myOrderSortOrder;
	public String sortField2;
	/**
	 * Holds the view id of the selected header, not a position. At first, previousSortIndex is
	 * R.id.code, which is not among the bound headers, so the first changeArrow finds no previous
	 * header to reset.
	 */
	protected int sortIndex;
	protected int previousSortIndex;
	/**
	 * These three maps are keyed by header view id. A toggled order is saved in sortOrderById, so
	 * returning to a column restores the order it last had.
	 */
	private SparseArray<String> sortOrderById = new SparseArray<String>();
	private SparseArray<String> sortFieldById = new SparseArray<String>();
	private SparseArray<TitleArrowTextView> titleViewById = new SparseArray<TitleArrowTextView>();
	/**
	 * Later puts overwrite earlier ones for duplicate names. "stock_name" appears for tt_name,
	 * tt_board and tt_industry, so it maps to tt_industry.
	 */
	protected Map<String, Integer> fieldIdByName = new HashMap<String, Integer>();
	private Drawable ascArrow2;
	private Drawable descArrow2;
	private Drawable normalArrow2;
	private int normalTextColor2;
	private int selectedTextColor2;
	String[] sortFieldNames2;
	private String[] fieldNames;

	private final String ascOrder2 = "A";
	private final String descOrder2 = "D";
	SortByFieldPopupWindow sortPopup;
	int[] iconIds = { R.drawable.com_talrotia_icon_edit, R.drawable.com_talrotia_desc };
	String[] titleTexts = { AuxiliaryUtil.getString(R.string.com_talrotia_more_sort) };

	public SortableTitleFragment() {
		sortOrder2 = "D";
		myOrderSortOrder = "D";
		sortField2 = "1";
		sortIndex = -1;
		previousSortIndex = R.id.code;
	}

	public abstract void sendSortRequest();

	private void changeFieldAndOrder(String field, String order) {
		previousSortIndex = sortIndex;
		// "tradeMyOrder" is not bound to a title column, so no header gets selected
		if (field.equals("tradeMyOrder")) {
			sortIndex = -1;
			sortField2 = field;
			myOrderSortOrder = order;
		} else {
			if (fieldIdByName.containsKey(field)) {
				sortIndex = fieldIdByName.get(field).intValue();
			} else {
				// An unknown field gives sortIndex 0. No header is stored under 0, so none is
				// highlighted, though the field and order still change.
				sortIndex = 0;
			}
			sortField2 = field;
			sortOrder2 = order;

		}
		// sortPopup is used without a null check, so this method needs findTitleAndSetClick to
		// have created the popup first.
		changeArrow(sortIndex, previousSortIndex);
		if (sortIndex < 0) {
			sortPopup.setSortFieldOrder("tradeMyOrder", myOrderSortOrder);
		} else {
			sortPopup.setSortFieldOrder(sortField2, sortOrder2);
		}
		changeIconAndTitle();
	}

	class TitleClickListener implements View.OnClickListener {

		private int titleId;

		public TitleClickListener(int mTitleId) {
			titleId = mTitleId;
		}

		@Override
		public void onClick(View view) {
			previousSortIndex = sortIndex;
			sortIndex = titleId;
			if (sortIndex != previousSortIndex) {
				sortField2 = sortFieldById.get(sortIndex);
				sortOrder2 = sortOrderById.get(sortIndex);
			} else {
				// same column clicked again: toggle the order
				sortOrder2 = sortOrder2.equals(ascOrder2) ? descOrder2 : ascOrder2;
				sortOrderById.put(sortIndex, sortOrder2);
			}
			changeArrow(sortIndex, previousSortIndex);
			if (null != sortPopup) {
				sortPopup.setSortFieldOrder(sortField2, sortOrder2);
				changeIconAndTitle();
			}
			sendSortRequest();
		}
	}

	public void changeArrow(int index, int previousIndex) {
		// The previous header is reset before the current one is styled. When both indexes are the
		// same, the header ends up selected.
		TitleArrowTextView titleHeader = titleViewById.get(index);
		TitleArrowTextView titleHeaderPrevious = titleViewById.get(previousIndex);

		if (titleHeaderPrevious != null) {
			titleHeaderPrevious.setArrow(normalArrow2);
			titleHeaderPrevious.setTextColor(normalTextColor2);
		}

		if (titleHeader != null) {

			titleHeader.setArrow(getArrowDrawable(sortOrder2, true));
			titleHeader.setTextColor(selectedTextColor2);
		}
	}

	private Drawable getArrowDrawable(String sortOrderString, boolean isSelected) {
		// Order "A" gives the ascending arrow; any other value gives the descending one when
		// selected.
		if (ascOrder2.equals(sortOrderString)) {
			if (isSelected) {
				return ascArrow2;
			} else {
				return normalArrow2;
			}
		} else {
			if (isSelected) {
				return descArrow2;
			} else {
				return normalArrow2;
			}
		}
	}

	@Override
	public void changeIconAndTitle() {

		// When sortIndex is -1 ("tradeMyOrder"), the icon is always the descending one. An order
		// other than "A" or "D" leaves iconIds[1] unchanged.
		titleTexts[0] = AuxiliaryUtil.getString(R.string.com_talrotia_more_sort) + ":" + sortPopup.getNameString();
		if (sortIndex < 0) {
			iconIds[1] = R.drawable.com_talrotia_desc;
		} else {
			if (sortOrder2.equals(ascOrder2)) {
				iconIds[1] = R.drawable.com_talrotia_asc;
			} else if (sortOrder2.equals(descOrder2)) {
				iconIds[1] = R.drawable.com_talrotia_desc;
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (null != sortPopup && sortPopup.isShowing()) {
			sortPopup.dismiss();
		}
	}

	public void clearListenerForTitle(View mainView) {
		for (int i = 0, size = titleIds.length; i < size; i++) {
			int id = titleIds[i];

			// Removes the click listener from every header bound by findTitleAndSetClick.
			titleViewById.get(id).setOnClickListener(null);
		}
	}

	public void findTitleAndSetClick(View mainView, String sortField, String sortType) {
		sortField2 = sortField;
		sortOrder2 = sortType;
		// The attribute order fixes the indexes read below: 0 to 2 are drawables and 3 to 4 are
		// colours, with white as the fallback.
		TypedArray typedArray = AuxiliaryUtil
				.getCurActivity()
				.obtainStyledAttributes(
						new int[] { R.attr.com_talrotia_asc, R.attr.com_talrotia_desc, R.attr.com_talrotia_sorting_normal,
								R.attr.com_talrotia_field_header_txt, R.attr.com_talrotia_field_header_select });
		ascArrow2 = typedArray.getDrawable(0);
		descArrow2 = typedArray.getDrawable(1);
		normalArrow2 = typedArray.getDrawable(2);
		normalTextColor2 = typedArray.getColor(3, 0xffffffff);
		selectedTextColor2 = typedArray.getColor(4, 0xffffffff);
		// The unselected arrow is tinted with the normal header text colour.
		normalArrow2.setColorFilter(new LightingColorFilter(normalTextColor2, 0));
		typedArray.recycle();
		titleIds = new int[] { R.id.tt_name, R.id.tt_firstpostingdate, R.id.tt_board, R.id.tt_latestpostingdate,
				R.id.tt_liststatus, R.id.tt_industry };
		fieldNames = new String[] { "stock_name", "good_til", "stock_name", "good_til", "order_status", "stock_name" };

		sortFieldNames2 = new String[] { "stock_name", "good_til", "stock_name",

		"good_til", "order_status", "stock_name" };

		// Column 1's field is swapped for the language code from getNameSortField in both arrays.
		// With TC it becomes "2", so "good_til" then maps only to tt_latestpostingdate.
		fieldNames[1] = getNameSortField();
		if (sortFieldNames2.length > 1) {
			sortFieldNames2[1] = fieldNames[1];
		}
		for (int i = 0, size = titleIds.length; i < size; i++) {
			int id = titleIds[i];

			TitleArrowTextView txv = mainView.findViewById(id);
			AuxiliaryUtil.reSizeView(txv, 0, 20);
			txv.setOnClickListener(new TitleClickListener(id));
			titleViewById.put(id, txv);
			fieldIdByName.put(fieldNames[i], id);
			// Only the header whose id equals the current sortIndex takes the passed field and
			// order. Every other header starts at "D" with its own field name.
			if (id == sortIndex) {
				sortOrderById.put(id, sortOrder2);
				sortFieldById.put(id, sortField2);
				txv.setArrow(getArrowDrawable(sortOrder2, true));
				txv.setTextColor(selectedTextColor2);
			} else {
				sortOrderById.put(id, descOrder2);
				sortFieldById.put(id, fieldNames[i]);
				txv.setArrow(normalArrow2);
				txv.setTextColor(normalTextColor2);
			}
		}

		sortPopup = new SortByFieldPopupWindow(sortFieldNames2, true);
		sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {

			@Override
			public void changeSortField(String field, String sortOrder) {
				// An empty field from the popup is ignored, so no reload happens.
				if (TextUtils.isEmpty(field)) {
					return;
				}
				changeFieldAndOrder(field, sortOrder);
				performRequest(false);

			}
		});

		// For "tradeMyOrder", the stored myOrderSortOrder is applied, not the sortType argument.
		if ("tradeMyOrder".equals(sortField2)) {
			changeFieldAndOrder(sortField2, myOrderSortOrder);
		} else {
			changeFieldAndOrder(sortField2, sortOrder2);
		}
	}

	public String getNameSortField() {
		String lang;
		// Returns "2" for TC, "3" for SC and "4" for any other language.
		if (SettingLibHelper.checkLan(SettingLibHelper.TC)) {
			lang = "" + 2;
		} else if (SettingLibHelper.checkLan(SettingLibHelper.SC)) {
			lang = "" + 3;
		} else {
			lang = "" + 4;
		}
		return lang;
	}
}
