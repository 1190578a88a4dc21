/*
 * Keeps the sort state of a watchlist header. It has five title views, each tied to a field code,
 * plus a field-picker popup that offers the same kinds of fields. findTitleAndSetClick loads arrow
 * drawables and colours from the theme and must run first; refreshTitleAndSetClick then binds
 * column ids to field codes, fills the per-column order and field maps and builds the popup. Title
 * clicks and popup picks both update sortField, sortOrder and sortColumnId, repaint arrows through
 * changeArrow, call the changePorSort hook and then performRequest(false). The pseudo-field
 * "myOrder" means no column is sorted (column id -1).
 */
package app.watchlist3;

import android.content.res.TypedArray;
import android.graphics.ColorFilter;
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

import app.market.global.UsMarketUtils;

public abstract class SortPopupTitleBase extends WatchListFragment{
	
	/**
	 * Field codes for the five title columns, matched by index to columnIds;
	 * refreshTitleAndSetClick may swap in another array or overwrite element 1.
	 */
	private String[] fieldCodes2 = {"1","2","34","40","36"};
	/**
	 * Field codes offered by the sort popup; must be non-null before refreshTitleAndSetClick,
	 * which reads its length and overwrites element 1 with the current name code.
	 */
	public String[] popupFields;
	/** 用于保存每个标题对应下一次排序方式 */
	private SparseArray<String> orderByColumn = new SparseArray<String>();
	/** 用于保存每个标题对应下一次排序键 */
	private SparseArray<String> fieldByColumn = new SparseArray<String>();
	/** 用于保存与控件id对应标题(TitleArrowTextView)*/
	private SparseArray<TitleArrowTextView> titleViews = new SparseArray<TitleArrowTextView>();
	/** 用于保存排序键对应的控件id */
	protected Map<String,Integer> fieldIndex = new HashMap<String, Integer>();
	private Drawable ascArrow, descArrow, normalArrow;
	private int textColor,selectedTextColor;
	
	public int[] columnIds;
	
	private final String ascValue = "A";
	private final String descValue = "D";
	/** 当前排序方式 */
	public String sortOrder = descValue;
	/** 当前排序键 */
	public String sortField = "1";
	/**
	 * Holds the sortField value from before the latest change by changeFieldAndOrder or by a click
	 * on a different title.
	 */
	protected String previousSortField = "-1";
	/** 本次排序id */
	protected int sortColumnId = -1;
	/** 上次排序id */
	protected int previousColumnId = R.id.code;
	public int selectedColumnId = -1;
	
	public SortByFieldPopupWindow sortPopup;
	/**
	 * 根据排序方式，选择升降序箭头
	 */
	private Drawable selectArrow(String sortOrder,boolean selected){
		// Only "A" picks the ascending arrow; any other order, null or "" included, gives the
		// descending arrow when selected.
		if (ascValue.equals(sortOrder)) {
			return selected ? ascArrow : normalArrow;
		}else {
			return selected ? descArrow : normalArrow;
		}
	}
	
	/**
	 * 改变标题箭头样式并改变列表Header样式
	 */
	public void changeArrow(int newColumnId,int oldColumnId) {
		// Ids with no bound title, such as -1 for myOrder, give null here, so that side is
		// skipped.
		TitleArrowTextView titleArrowTextView = titleViews.get(newColumnId);
		TitleArrowTextView oldTitleArrowTextView = titleViews.get(oldColumnId);
		if (oldTitleArrowTextView != null) {
			oldTitleArrowTextView.setArrow(normalArrow);
			oldTitleArrowTextView.setTextColor(textColor);
		}
		if (titleArrowTextView != null) {
			titleArrowTextView.setArrow(selectArrow(sortOrder,true));
			titleArrowTextView.setTextColor(selectedTextColor);
		}
		if(sortPopup != null){
			// A negative id means custom order: the popup shows "myOrder" with an empty order and
			// the shared header shows the edit text.
			if(newColumnId<0){
				sortPopup.setSortFieldOrder("myOrder", "");
				MainWatchlistFragment.headerTextView.setText(R.string.com_talrotia_more_edit);
			}else{
				sortPopup.setSortFieldOrder(sortField, sortOrder);
				MainWatchlistFragment.headerTextView.setText(R.string.com_talrotia_cancel_order);
			}
			
		}
	}
	
	/**
	 * 改变该Fragment排序字段、排序方式，并改变标题箭头样式
	 * @param field 排序字段
	 * @param order 排序方式
	 */
	public void changeFieldAndOrder(String field, String order) {
		// The old column is saved before overwriting so changeArrow can reset that title.
		previousColumnId = sortColumnId;
		previousSortField = sortField;
		// myOrder leaves sortOrder untouched; only the column and the field change.
		if(field.equals("myOrder")){
			sortColumnId = -1;
			sortField = field;
		}else{
			if (fieldIndex.containsKey(field)) {
				sortColumnId = fieldIndex.get(field);
			}else{
				// A field not bound to any title gets id 0, which no title view has, so
				// changeArrow only clears the old title.
				sortColumnId = 0;
			}
			sortField = field;
			sortOrder = order;
		}

		changeArrow(sortColumnId,previousColumnId);
	}
	
	public void clearListenerForTitle() {
		// columnIds is null until refreshTitleAndSetClick has run.
		for(int columnId:columnIds){
			titleViews.get(columnId).setOnClickListener(null);
		}
	}
	public void findTitleAndSetClick(final View parentView,final String field, final String order) {
		this.sortField = field;
		this.sortOrder = order;
		// Indices 0-4 below follow this attribute order; a missing colour falls back to -1, which
		// is opaque white.
		TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_asc,R.attr.com_talrotia_desc,R.attr.com_talrotia_sorting_normal,R.attr.com_talrotia_field_header_txt,R.attr.com_talrotia_field_header_select});
		ascArrow = typedArray.getDrawable(0);
		descArrow = typedArray.getDrawable(1);
		normalArrow = typedArray.getDrawable(2);
		textColor = typedArray.getColor(3, -1);
		selectedTextColor = typedArray.getColor(4, -1);
		typedArray.recycle();
		// Multiplies the idle arrow's channels by textColor and adds nothing, so the arrow matches
		// unselected title text.
		ColorFilter cf = new LightingColorFilter(textColor, 0);
		normalArrow.setColorFilter(cf);
		refreshTitleAndSetClick(parentView);
	};
	
	public void refreshTitleAndSetClick(final View parentView) {		
		int[] columnIds;
		// On a US list (usMarketMode) in pre-market, high/low takes the fourth slot and
		// change-percent stops being a sort column.
		if(usMarketMode && UsMarketUtils.isPreMarket()){
			columnIds = new int[]{R.id.code,R.id.name,R.id.nominal,R.id.high_low,R.id.change};
			parentView.findViewById(R.id.changePer).setOnClickListener(null);
		}else{
			columnIds = new int[]{R.id.code,R.id.name,R.id.nominal,R.id.change,R.id.changePer};
		}
		// Outside US mode this writes the language-dependent name code into element 1 of
		// this.fieldCodes2 itself. For example, if checkLan(0) is false and checkLan(1) is true,
		// it writes "3", and the field keeps that value across refreshes.
		String[] fieldCodes2 = this.fieldCodes2;
		if(usMarketMode){
			if(UsMarketUtils.isPreMarket()){
				fieldCodes2 = new String[]{"1","4","34","36","477"};
			}else{
				fieldCodes2 = new String[]{"1","4","34","40","36"};
			}
		}else{
			String lan = (SettingLibHelper.checkLan(0))?"2":(SettingLibHelper.checkLan(1))?"3":"4";
			fieldCodes2[1]=lan;
		}
		// Compares references, not contents, so only the very same arrays skip the rebuild.
		if(this.columnIds != null && this.columnIds == columnIds && this.fieldCodes2 != null && this.fieldCodes2 == fieldCodes2){
			return;
		}
		this.columnIds = columnIds;
		this.fieldCodes2 = fieldCodes2;
		// Keeps the popup's second entry in step with the name column's code.
		if(popupFields.length>1){
			popupFields[1] = fieldCodes2[1];
		}
		// Slot i binds columnIds[i] to fieldCodes2[i]; for example, in US pre-market high_low maps
		// to "36" and change to "477".
		for (int i = 0,len = this.columnIds.length; i < len; i++) {
			final int columnId = this.columnIds[i];
			TitleArrowTextView titleArrowTextView = parentView.findViewById(columnId);
			titleArrowTextView.setOnClickListener(new PopupTitleClickListener(columnId));
			titleViews.put(columnId, titleArrowTextView);
			fieldIndex.put(this.fieldCodes2[i], columnId);
			// The sorted column keeps its current field and order; every other column resets to
			// "D" on its default code, so its first click sorts descending.
			if (columnId == sortColumnId) {
				orderByColumn.put(columnId, sortOrder);
				fieldByColumn.put(columnId, sortField);
				titleArrowTextView.setArrow(selectArrow(sortOrder,true));
				titleArrowTextView.setTextColor(selectedTextColor);
			}else {
				orderByColumn.put(columnId, descValue);
				fieldByColumn.put(columnId, this.fieldCodes2[i]);
				titleArrowTextView.setArrow(normalArrow);
				titleArrowTextView.setTextColor(textColor);
			}
		}
		
		// Each rebuild creates a fresh popup holding the callback below.
		sortPopup = new SortByFieldPopupWindow(popupFields,true);
		sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
			@Override
			public void changeSortField(String field, String order) {
				// Empty picks are ignored. Otherwise edit mode ends before the state changes, and
				// the request is sent last.
				if(TextUtils.isEmpty(field)){
					return;
				}
				quitEditMode();
				changeFieldAndOrder(field, order);
				changePorSort(field, order);
				performRequest(false);
			}
		});
		// myOrder is shown in the popup without an order.
		if("myOrder".equals(sortField)){
			sortPopup.setSortFieldOrder(sortField, "");
		}else{
			sortPopup.setSortFieldOrder(sortField, sortOrder);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses a popup that is still open so it does not outlive the fragment's views.
		if(sortPopup != null && sortPopup.isShowing()){
			sortPopup.dismiss();
		}
		
	}

	/**
	 * Hook called after every title click or popup pick with the new field and order; it does
	 * nothing here.
	 */
	public void changePorSort(String field,String order){
		
	}
	
	/**
	 * One instance per title, holding that title's column id.
	 */
	private class PopupTitleClickListener implements View.OnClickListener{
		
		private int columnId;
		
		PopupTitleClickListener(int columnId) {
			this.columnId = columnId;
		}
		
		@Override
		public void onClick(View v) {
			previousColumnId = sortColumnId;
			// This assigns and compares in one step. A different column switches to its stored
			// field and order, while the same column flips between "A" and "D" and stores the
			// result. For example, clicking a fresh column twice gives "D" and then "A".
			if ((sortColumnId = columnId) != previousColumnId) {
				previousSortField = sortField;
				sortField = fieldByColumn.get(sortColumnId);
				sortOrder = orderByColumn.get(sortColumnId);
			} else {
				sortOrder = sortOrder.equals(ascValue) ? descValue : ascValue;
				orderByColumn.put(sortColumnId, sortOrder);
			}
			quitEditMode();
			changeArrow(sortColumnId,previousColumnId);
			changePorSort(sortField, sortOrder);
			performRequest(false);
			// Set here unconditionally, since changeArrow only updates the header when a popup
			// exists.
			MainWatchlistFragment.headerTextView.setText(R.string.com_talrotia_cancel_order);
		}
	}
	
	/**
	 * Returns to custom order with no column selected and reloads; sortOrder is left as it was.
	 */
	public void reset(){
		changeFieldAndOrder("myOrder", "");
		performRequest(false);
	}

}
