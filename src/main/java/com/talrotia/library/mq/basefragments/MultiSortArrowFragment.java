/*
 * Drives sortable header titles for a streaming quote list. findTitleAndSetClick loads themed
 * arrows and colours and binds each id in titleViewIds to the code at the same position in
 * sortFieldCodes; titles with equal codes share one id list in fieldIdsMap. A title click or a
 * SortByFieldPopupWindow choice updates the shared sortField, sortOrder and selectedIds, repaints
 * titles through changeArrow, refreshes the static title-bar slots and calls onTitleSortClick.
 * titleViewIds must be set, no longer than sortFieldCodes, before findTitleAndSetClick, and any
 * selectedIds set beforehand decide the starting highlight.
 */
package com.talrotia.library.mq.basefragments;

import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MultiSortArrowFragment extends  BaseStreamingQuoteFragment{
	protected final String ascOrder = "A";
	protected final String descOrder = "D";
	/** for titleBar's sort icon */
	public static int[] sortIconIds;
	public int[] titleViewIds;
	public static String[] sortIconTitles;

	private Drawable ascArrow;
	private Drawable descArrow;
	protected Drawable normalArrow;
	protected int normalTextColor;
	private int selectedTextColor;

	private SparseArray<String> sortOrders = new SparseArray<>();
	protected SparseArray<String> sortFields = new SparseArray<>();
	private SparseArray<TitleArrowTextView> titleViews = new SparseArray<>();

	public String sortOrder = descOrder;
	public String sortField = "1";
 	protected ArrayList<Integer> selectedIds;
 
	protected ArrayList<Integer> previousSelectedIds;
	public String previousSortField = "1";

	public String[] sortFieldNames = new String[] {};
	protected String[] sortFieldCodes = new String[] { "1", "2", "34", "40", "36" };

	protected Map<String, ArrayList<Integer>> fieldIdsMap = new HashMap<>();

	public SortByFieldPopupWindow sortPopupWindow;
	private boolean popupFlag =false;
	
	
	public void findTitleAndSetClick(View view) {
		// "37" becomes sortField only when selectedIds is still null after the titles are bound.
		findTitleAndSetClick(view,"37");
	}
	
	public void findTitleAndSetClick(View view, String blankField, boolean flag){
		// The flag is read by the SortByFieldPopupWindow constructor, so it has to be stored
		// before the two-argument overload builds the popup.
		popupFlag = flag;
		findTitleAndSetClick(view,blankField);
	}
	
	/**
	 * find each TitleTextView(TitleArrowTextView) and set onClickListener to
	 * them
	 * 
	 * @param view
	 *            , headerView
	 */

	public void findTitleAndSetClick(View view, String blankField) {
		// The attribute order fixes the indexes 0 to 4 read below.
		TypedArray ts = CommonUtils.currentActivity.obtainStyledAttributes(new int[] {R.attr.com_talrotia_asc, R.attr.com_talrotia_desc, R.attr.com_talrotia_sorting_normal, R.attr.com_talrotia_field_header_txt, R.attr.com_talrotia_field_header_select});
		ascArrow = ts.getDrawable(0);
		descArrow = ts.getDrawable(1);
		normalArrow = ts.getDrawable(2);
		normalTextColor = ts.getColor(3, -1);
		selectedTextColor = ts.getColor(4, -1);
		ts.recycle();
		// The filter multiplies the arrow by normalTextColor and adds nothing, so the unsorted
		// arrow takes the normal text colour.
		normalArrow.setColorFilter(new LightingColorFilter(normalTextColor, 0x000000));
		// Only a code still equal to "2" is replaced: "2" stays for TC, SC gives "3", anything
		// else "4"; a repeat call finds "3" or "4" and leaves it alone.
		if(sortFieldCodes.length>1&&"2".equals(sortFieldCodes[1])){
			sortFieldCodes[1] = SettingLibHelper.checkLan(SettingLibHelper.TC) ? "2" : SettingLibHelper.checkLan(SettingLibHelper.SC) ? "3" : "4";
		}

		if (sortFieldNames.length > 1 && sortFieldNames[1].equals("2"))
			sortFieldNames[1] = sortFieldCodes[1];

		for (int i = 0, length = titleViewIds.length; i < length; i++) {
			final int viewId = titleViewIds[i];

			TitleArrowTextView titleView = view.findViewById(viewId);
			titleView.setOnClickListener(new TitleClickListener(viewId));
			titleViews.put(viewId, titleView);
			// Equal codes collect into one list, e.g. codes {"1","1"} give "1" -> [first id,
			// second id].
			if (fieldIdsMap.get(sortFieldCodes[i]) == null)
				fieldIdsMap.put(sortFieldCodes[i], new ArrayList<Integer>());
			fieldIdsMap.get(sortFieldCodes[i]).add(viewId);

			// Preselected titles take the current sortField and sortOrder; every other title
			// starts descending on its own code.
			if (selectedIds!=null&&selectedIds.contains(viewId)) {
				// the startup status for sort Title,[illustrate]: a high light
				// Title and a Drawable arrow
				sortOrders.put(viewId, sortOrder);
				sortFields.put(viewId, sortField);
				titleView.setArrow(getArrowDrawable(sortOrder, true));
				titleView.setTextColor(selectedTextColor);
			} else {
				sortOrders.put(viewId, descOrder);
				sortFields.put(viewId, sortFieldCodes[i]);
				titleView.setArrow(normalArrow);
				titleView.setTextColor(normalTextColor);
			}
		}

		sortPopupWindow = new SortByFieldPopupWindow(sortFieldNames, true,popupFlag);
		// With no preselection the blank field's list is used, which is null when no title has
		// that code, and changeArrow then paints nothing.
		if (selectedIds== null) {
			sortField = blankField;
			selectedIds = fieldIdsMap.get(sortField);
			changeArrow(selectedIds, null);
		}
		sortPopupWindow.setSortFieldOrder(sortField, sortOrder);
		sortPopupWindow.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {

			@Override
			public void changeSortField(String field, String order) {
				if (TextUtils.isEmpty(field))
					return;
				previousSelectedIds = selectedIds;
				// "myOrder" clears the selection but keeps sortField and sortOrder, so only the
				// previous titles are reset and the bar shows the descending icon.
				if (field.equals("myOrder")) {
					selectedIds = null;
				} else {
					// A field with no title gives an empty list, so the previous titles are reset
					// and none is highlighted while sortField still changes.
					selectedIds = fieldIdsMap.containsKey(field) ? fieldIdsMap.get(field) : new ArrayList<Integer>();
					previousSortField = sortField;
					sortField = field;
					sortOrder = order;
				}
				changeArrow(selectedIds, previousSelectedIds);
				changeIconAndTitle();
				onTitleSortClick();
			}
		});
		changeIconAndTitle();
	}

	/**
	 * Any order other than "A" is treated as descending.
	 */
	private Drawable getArrowDrawable(String order, boolean sorted) {
		if (ascOrder.equals(order)) {
			if (sorted) {
				return ascArrow;
			} else {
				return normalArrow;
			}
		} else {
			if (sorted) {
				return descArrow;
			} else {
				return normalArrow;
			}
		}
	}

	/**
	 * change TextView text color and the sort arrow icon
	 * 
	 * @param newIds
	 *            , the view ids to highlight
	 * @param previousIds
	 *            , the view ids to reset
	 */

	public void changeArrow(List<Integer> newIds, List<Integer> previousIds) {
		// Previous titles are reset before new ones are painted, so a title in both lists ends
		// highlighted; ids without a stored view are skipped.
		if (previousIds!=null) {
			for (Integer viewId: previousIds) {
				TitleArrowTextView titleView = titleViews.get(viewId);
				if (titleView != null) {
					titleView.setArrow(normalArrow);
					titleView.setTextColor(normalTextColor);
				}
			}
		}
		if (newIds!=null) {
			for (Integer viewId: newIds) {
				TitleArrowTextView titleView = titleViews.get(viewId);
				if (titleView != null) {
					// The arrow follows the current sortOrder, so callers must update it before
					// calling.
					titleView.setArrow(getArrowDrawable(sortOrder, true));
					titleView.setTextColor(selectedTextColor);
				}
			}

		}

	}

	/**
	 * class for TitleClick Listener
	 */
	class TitleClickListener implements View.OnClickListener {

		/**
		 * Also the key into sortFields and sortOrders for this title.
		 */
		private int viewId;

		public TitleClickListener(int viewId) {
			this.viewId = viewId;
		}

		@Override
		public void onClick(View view) {
			previousSelectedIds = selectedIds;
			// Titles sharing a code share one list from fieldIdsMap, so the check below compares
			// list contents. Clicking any of them while its field is sorted toggles the order.
			selectedIds = fieldIdsMap.get(sortFields.get(viewId));
			previousSortField = sortField;
			// A new field adopts the title's stored field and order; the same field flips the
			// order, e.g. clicking a "34" title while "1" is sorted gives "34" with "D", and a
			// second click gives "A".
			if (selectedIds != previousSelectedIds && (selectedIds == null || !selectedIds.equals(previousSelectedIds))) {
				sortField = sortFields.get(viewId);
				sortOrder = sortOrders.get(viewId);
			} else {
				sortOrder =  sortOrder.equals(ascOrder) ?  descOrder : ascOrder;
				// Stored per title, so coming back to this title later restores the order it last
				// had.
				sortOrders.put(viewId, sortOrder);

			}
			changeArrow(selectedIds, previousSelectedIds);
			// Keeps the popup's field and order in step with the header.
			if (sortPopupWindow != null)
				sortPopupWindow.setSortFieldOrder(sortField, sortOrder);
			onTitleSortClick();
			changeIconAndTitle();
		}
	}

	/**
	 * Default action after any sort change: stop the refresh timer, then request data again.
	 */
	protected void onTitleSortClick() {
		cancelTimer();
		performRequest(false);
	}

	/**
	 * Writes slot 1 of the static arrays; it needs sortPopupWindow, so it only works after
	 * findTitleAndSetClick has run.
	 */
	public void changeIconAndTitle() {
		// titleBar's title and moreIcon,
		// popBox's title
		if (sortIconTitles != null) {
			sortIconTitles[1] = CommonUtils.getString(R.string.com_talrotia_more_sort) + ":" + sortPopupWindow.getNameString();
			// No selection shows the descending icon whatever sortOrder holds.
			if (selectedIds == null) {
				sortIconIds[1] = R.drawable.com_talrotia_desc;
			} else if (sortOrder.equals(ascOrder)) {
				sortIconIds[1] = R.drawable.com_talrotia_asc;
			} else if (sortOrder.equals(descOrder)) {
				sortIconIds[1] = R.drawable.com_talrotia_desc;
			}
		}
	}

	/**
	 * Visual only: selectedIds, sortField and sortOrder keep their values.
	 */
	public void resetArrow() {
		for (int i = 0, length = titleViewIds.length; i < length; i++) {
			final int viewId = titleViewIds[i];
			TitleArrowTextView titleView = titleViews.get(viewId);
			if (titleView != null) {
				titleView.setArrow(normalArrow);
				titleView.setTextColor(normalTextColor);
			}
		}
	}

	/**
	 * Only stores the values; nothing is repainted and the popup is not updated.
	 */
	public void setFieldAndOrder(String field, String order) {
		sortField = field;
		sortOrder = order;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes an open popup together with the fragment's view.
		if (sortPopupWindow != null && sortPopupWindow.isShowing())
			sortPopupWindow.dismiss();
	}
}
