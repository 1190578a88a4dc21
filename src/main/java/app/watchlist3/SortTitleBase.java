/*
 * Keeps the sort state of a quote list header: five title views bound to field codes, each with
 * its own next order and field. findTitleAndSetClick reads arrow drawables and text colours from
 * the theme, then calls refreshTitleAndSetClick. That method binds the columns, paints the titles
 * and finally reapplies the current field through changeFieldAndOrder. Each title click either
 * switches column or flips the order, repaints the arrows and the shared header text, leaves edit
 * mode and calls performRequest(false). The field "myOrder" stands for no sorted column (id -1).
 */
package app.watchlist3;

import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.HashMap;
import java.util.Map;

import app.market.global.UsMarketUtils;

public abstract class SortTitleBase extends AbstractQuoteListFragment{
	/**
	 * A wider set of field codes; only element 1 changes here, where it is set to the current name
	 * code.
	 */
	protected String[] allFieldCodes = {"1","2","34","40","36","37","38"};
	
	/**
	 * Field codes matched by index to columnIds; each refresh replaces this with a new array.
	 */
	private String[] fieldCodes = {"1","2","34","40","36"};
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
	/** 本次排序id */
	protected int sortColumnId = -1;
	/** 上次排序id */
	protected int previousColumnId = R.id.code;
	
	/**
	 * 根据排序方式，选择升降序箭头
	 */
	private Drawable selectArrow(String sortOrder,boolean selected){
		// Only "A" picks the ascending arrow; anything else, null included, is treated as
		// descending.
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
		// The header text is always updated here: a negative id shows the edit text, and any other
		// id shows the cancel-order text.
		if(newColumnId<0){
			MainWatchlistFragment.headerTextView.setText(R.string.com_talrotia_more_edit);
		}else{
			MainWatchlistFragment.headerTextView.setText(R.string.com_talrotia_cancel_order);
		}
	}
	
	/**
	 * 改变该Fragment排序字段、排序方式，并改变标题箭头样式
	 */
	protected void changeFieldAndOrder(String field, String order) {
		// myOrder changes only the column and the field and keeps the previous sortOrder.
		previousColumnId = sortColumnId;
		if(field.equals("myOrder")){
			sortColumnId = -1;
			sortField = field;
		}else{
			if (fieldIndex.containsKey(field)) {
				sortColumnId = fieldIndex.get(field);
			}else{
				// Fields with no bound title get id 0, which has no title view, so only the old
				// title is cleared.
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
		// The attribute order fixes indices 0-4 below; missing colours default to -1, which is
		// white.
		TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_asc,R.attr.com_talrotia_desc,R.attr.com_talrotia_sorting_normal,R.attr.com_talrotia_field_header_txt,R.attr.com_talrotia_field_header_select});
		ascArrow = typedArray.getDrawable(0);
		descArrow = typedArray.getDrawable(1);
		normalArrow = typedArray.getDrawable(2);
		textColor = typedArray.getColor(3, -1);
		selectedTextColor = typedArray.getColor(4, -1);
		typedArray.recycle();
		ColorFilter cf = new LightingColorFilter(textColor, 0);
		normalArrow.setColorFilter(cf);
		refreshTitleAndSetClick(parentView);
	};
	
	public void refreshTitleAndSetClick(final View parentView) {		
		int[] columnIds;
		// When isReversed is set during pre-market, high_low takes the fourth slot and changePer
		// loses its click listener.
		if(isReversed && UsMarketUtils.isPreMarket()){
			columnIds = new int[]{R.id.code,R.id.name,R.id.nominal,R.id.high_low,R.id.change};
			parentView.findViewById(R.id.changePer).setOnClickListener(null);
		}else{
			columnIds = new int[]{R.id.code,R.id.name,R.id.nominal,R.id.change,R.id.changePer};
		}
		String[] fieldCodes = this.fieldCodes;
		if(isReversed){
			if(UsMarketUtils.isPreMarket()){
				fieldCodes = new String[]{"1","4","34","36","477"};
			}else{
				fieldCodes = new String[]{"1","4","34","40","36"};
			}
		}else{
			// The name field code depends on the language: checkLan(0) gives "2", checkLan(1)
			// gives "3", and otherwise it is "4". This writes into a fresh default array.
			String lan = (SettingLibHelper.checkLan(0))?"2":(SettingLibHelper.checkLan(1))?"3":"4";
			fieldCodes = new String[]{"1","2","34","40","36"};
			fieldCodes[1]=lan;
		}
		if(this.columnIds != null && this.columnIds == columnIds && this.fieldCodes != null && this.fieldCodes == fieldCodes){
			return;
		}
		this.columnIds = columnIds;
		this.fieldCodes = fieldCodes;
		// Copies the name code into the wider array so both agree at index 1.
		if(allFieldCodes.length>1){
			allFieldCodes[1] = fieldCodes[1];
		}
		for (int i = 0,len = columnIds.length; i < len; i++) {
			final int columnId = columnIds[i];
			TitleArrowTextView titleArrowTextView = parentView.findViewById(columnId);
			titleArrowTextView.setOnClickListener(new TitleClickListener(columnId));
			titleViews.put(columnId, titleArrowTextView);
			fieldIndex.put(fieldCodes[i], columnId);
			// The sorted column keeps the current order and field; every other column resets to
			// "D" on its own code.
			if (columnId == sortColumnId) {
				orderByColumn.put(columnId, sortOrder);
				fieldByColumn.put(columnId, sortField);
				titleArrowTextView.setArrow(selectArrow(sortOrder,true));
				titleArrowTextView.setTextColor(selectedTextColor);
			}else {
				orderByColumn.put(columnId, descValue);
				fieldByColumn.put(columnId, fieldCodes[i]);
				titleArrowTextView.setArrow(normalArrow);
				titleArrowTextView.setTextColor(textColor);
			}
		}
		// Reapplying the current field re-resolves sortColumnId from the new fieldIndex. For
		// example, if sortField is "34", this finds R.id.nominal and paints that title as
		// selected.
		if("myOrder".equals(sortField)){
			changeFieldAndOrder(sortField, "");
		}else{
			changeFieldAndOrder(sortField, sortOrder);
		}
		
	}
	

	private class TitleClickListener implements View.OnClickListener{
		
		private int columnId;
		
		TitleClickListener(int columnId) {
			this.columnId = columnId;
		}
		
		@Override
		public void onClick(View v) {
			previousColumnId = sortColumnId;
			// Another column loads its stored field and order, while the same column toggles
			// between "A" and "D" and stores the result. For example, two clicks on a fresh column
			// give "D" and then "A".
			if ((sortColumnId = columnId) != previousColumnId) {
				sortField = fieldByColumn.get(sortColumnId);
				sortOrder = orderByColumn.get(sortColumnId);
			} else {
				sortOrder = sortOrder.equals(ascValue) ? descValue : ascValue;
				orderByColumn.put(sortColumnId, sortOrder);
			}
			changeArrow(sortColumnId,previousColumnId);
			quitEditMode();
			performRequest(false);
			MainWatchlistFragment.headerTextView.setText(R.string.com_talrotia_cancel_order);
		}
	}
	
	/**
	 * Returns to custom order with no column selected, then reloads; sortOrder keeps its last
	 * value.
	 */
	public void reset(){
		changeFieldAndOrder("myOrder", "");
		performRequest(false);
	}

}
