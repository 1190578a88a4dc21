/*
 * Single-selection sortable header for a quote list. sortIndex holds the view id of the
 * highlighted title, -1 for none and -2 after setFieldAndOrder. findTitleAndSetClick loads themed
 * arrows and colours, binds each title to the value at the same position in sortFieldValues and
 * builds the popup. Title clicks and popup choices update sortField and sortOrder, repaint through
 * changeArrow, sync the popup and request data again.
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

import java.util.HashMap;
import java.util.Map;

public abstract class SortArrowFragment extends BaseQuoteListFragment{
	
	protected final String	ascOrder	= "A";	
	protected final String	descOrder	= "D";	
	
	
	public int[] titleViewIds;

	private Drawable	ascArrow;
	private Drawable	descArrow;
	private Drawable	normalArrow;
	private int			normalTextColor;
	private int			selectedTextColor;
	
	private SparseArray<String>					sortOrders		= new SparseArray<>();;
	private SparseArray<String>					sortFields		= new SparseArray<>();;
	private SparseArray<TitleArrowTextView>		titleViews		= new SparseArray<>();;
	
	public	String			sortOrder					= descOrder;
	public	String			sortField					="1";
	/**
	 * Compared with and used as a view id, not a position in titleViewIds.
	 */
	protected int			sortIndex					= -1;		// The current sort field index
	protected int			previousSortIndex;
	
	public	String[]			sortFieldNames				= new String[] {};
	public SortByFieldPopupWindow sortPopupWindow;
	private String[] 			sortFieldValues					= new String[] { "1", "2", "34", "40", "36" };
	
	/**
	 * Maps a field value to a title's view id; when two titles share a value, the later one wins.
	 */
	protected Map<String, Integer>	fieldIndexMap		= new HashMap<>();
	
	/** for titleBar's sort icon */
	public String[]				sortIconTitles				= null;
	public int[]				sortIconIds					= null;
	
 
	
	/**
	 * find each TitleTextView(TitleArrowTextView) and set onClickListener to
	 * them
	 * 
	 * @param view
	 *            , headerView
	 */
	
	public void findTitleAndSetClick(View view) {
		TypedArray ts = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_asc, R.attr.com_talrotia_desc, R.attr.com_talrotia_sorting_normal, R.attr.com_talrotia_field_header_txt, R.attr.com_talrotia_field_header_select});
		ascArrow = ts.getDrawable(0);
		descArrow = ts.getDrawable(1);
		normalArrow = ts.getDrawable(2);
		normalTextColor = ts.getColor(3, -1);
		selectedTextColor = ts.getColor(4, -1);
		ts.recycle();
		normalArrow.setColorFilter(new LightingColorFilter(normalTextColor,0x000000));
		// Index 1 is overwritten on every call: "2" for TC, "3" for SC, otherwise "4".
		sortFieldValues[1] =  SettingLibHelper.checkLan(SettingLibHelper.TC) ? "2" : SettingLibHelper.checkLan(SettingLibHelper.SC) ?  "3" : "4";
		if(sortFieldNames.length>1&&sortFieldNames[1].equals("2")){
			sortFieldNames[1] =  sortFieldValues[1];
		}
		
		for (int i = 0, length = titleViewIds.length; i < length; i++) {
			final int viewId = titleViewIds[i];
			
			TitleArrowTextView titleView = view.findViewById(viewId);
			titleView.setOnClickListener(new TitleClickListener(viewId));
			titleViews.put(viewId, titleView);
			fieldIndexMap.put(sortFieldValues[i], viewId);
			
			// Only a sortIndex preset to a title's view id gives a starting highlight.
			if (viewId == sortIndex) {
				// the startup status for sort Title,[illustrate]: a high light
				// Title and a Drawable arrow
				sortOrders.put(viewId, sortOrder);
				sortFields.put(viewId, sortField);
				titleView.setArrow(getArrowDrawable(sortOrder, true));
				titleView.setTextColor(selectedTextColor);
			} else {
				sortOrders.put(viewId, descOrder);
				sortFields.put(viewId, sortFieldValues[i]);
				titleView.setArrow(normalArrow);
				titleView.setTextColor(normalTextColor);
			}
		}
		
		sortPopupWindow = new SortByFieldPopupWindow(sortFieldNames,true);
		// With no selection the popup starts on field "37" descending, and no title is
		// highlighted.
		if (sortIndex==-1) {
			sortField = "37";
			sortOrder = descOrder;
		} 
		sortPopupWindow.setSortFieldOrder(sortField, sortOrder);
		sortPopupWindow.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener(){
 
			@Override
			public void changeSortField(String field, String order) {
				if (TextUtils.isEmpty(field))
					return;
				previousSortIndex = sortIndex;
				if (field.equals("myOrder")) {
					// "myOrder" clears the selection but keeps sortField and sortOrder.
					sortIndex = -1;
				} else {
					// An unknown field gives 0, which matches no stored title unless one has id 0,
					// so nothing is highlighted.
					sortIndex = fieldIndexMap.containsKey(field) ? fieldIndexMap.get(field) : 0;
					sortField = field;
					sortOrder = order;
				}
				changeArrow(sortIndex, previousSortIndex);
				changeIconAndTitle();
				// Requests again directly, without cancelling a timer first.
				performRequest(false);
			}
		});
		changeIconAndTitle();
	}
	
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
	 * @param sortIndex
	 *            , an index (int)
	 * @param preSelectIndex
	 *            , an index (int)
	 */

	public void changeArrow(final int sortIndex, final int preSelectIndex) {

		// SparseArray.get returns null for keys such as -1 or -2, so those sides are skipped.
		final TitleArrowTextView view = titleViews.get(sortIndex);
		final TitleArrowTextView preView = titleViews.get(preSelectIndex);

		if (preView != null) {
			preView.setArrow(normalArrow);
			preView.setTextColor(normalTextColor);
		} 
		if (view != null) {
			view.setArrow(getArrowDrawable(sortOrder, true));
			view.setTextColor(selectedTextColor);
		} 
	 

	}

	/**
	 * class for TitleClick Listener
	 */
	
	class TitleClickListener implements View.OnClickListener {

		private int	viewId;

		public TitleClickListener(int viewId) {
			this.viewId = viewId;
		}

		@Override
		public void onClick(View view) {
			previousSortIndex = sortIndex;
			sortIndex = viewId;
			// A different title adopts its stored field and order (descending at first); clicking
			// the same title again flips "D" to "A" or back and stores the result for that title.
			if (sortIndex != previousSortIndex) {
				sortField = sortFields.get(sortIndex);
				sortOrder = sortOrders.get(sortIndex);
			} else {
				// Toggle sort order
				sortOrder = sortOrder.equals(ascOrder)?descOrder:ascOrder ;
				sortOrders.put(sortIndex, sortOrder);
			}		
			changeArrow(sortIndex,previousSortIndex);
			if (sortPopupWindow != null)
				sortPopupWindow.setSortFieldOrder(sortField, sortOrder);
			performRequest(false);
			changeIconAndTitle();
		}
	}
	
	 
	/**
	 * Needs sortPopupWindow, so it is only usable after findTitleAndSetClick.
	 */
	public void changeIconAndTitle() {
		// titleBar's title and moreIcon,
		// popBox's title
		if (sortIconTitles != null) {
			 
			sortIconTitles[1] = CommonUtils.getString(R.string.com_talrotia_more_sort) + ":" + sortPopupWindow.getNameString();
			// Both -1 and -2 show the descending icon.
			if (sortIndex < 0) {
				sortIconIds[1]= R.drawable.com_talrotia_desc;
			} else if (sortOrder.equals(ascOrder)) {	
				sortIconIds[1]= R.drawable.com_talrotia_asc;
			} else if (sortOrder.equals(descOrder)) {
				sortIconIds[1]= R.drawable.com_talrotia_desc;
			}
		}
	}
	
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

	public void setFieldAndOrder(String field, String order) {
		sortField = field;
		sortOrder = order;
		// -2 matches no title and differs from -1, so findTitleAndSetClick keeps this field
		// instead of "37", and the next click on any title adopts that title's stored field.
		sortIndex = -2;
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Closes an open popup together with the fragment's view.
	    if(sortPopupWindow!=null&&sortPopupWindow.isShowing())
	    	sortPopupWindow.dismiss();
	}
}
