/*
 * Keeps the sort state of a stock list and a popup for picking a sort field. The state is which
 * column header is highlighted, which field code is sent, and whether the order is ascending ("A")
 * or descending ("D"). findTitleAndSetClick loads the theme's arrows and colors, then
 * refreshTitleAndSetClick binds each header view to a field code and builds the popup. Header
 * taps, popup picks and reset all end in changeArrow, which redraws arrows and the shared header
 * text, and then call performRequest(false) to reload. The pseudo-field "myOrder" means the user's
 * own order and highlights no header (selectedTitleId -1).
 */
package app.watchlist;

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

import app.market.UsMarketStatusHelper;

public abstract class SortableFieldFragment extends BaseStockListFragment{
	public int[] titleIds;
	/**
	 * One code per header in titleIds, in the same order; index 1 is overwritten with the
	 * language-dependent name code.
	 */
	public String[] fieldCodes = {"1", "2", "34", "40", "36"};
	public String[] sortFieldNames;
    public SortByFieldPopupWindow sortPopup;

    public final String ASC = "A";
 	public final String DESC = "D";
	/**
	 * previousField holds the field that was in use before the last change.
	 */
	public String order = DESC, field = "1", previousField = "-1";
    public Drawable arrowAsc, arrowDesc, arrowNormal;
    public int selectedTextColor;
    public int textColor;
    /**
     * selectedTitleId is the highlighted header's view id, or -1 for "myOrder"; previousTitleId is
     * the header to un-highlight on the next change.
     */
    public int selectedTitleId = -1, previousTitleId = R.id.code;
    public int defaultTitleId = -1;
    public final SparseArray<String> titleOrders = new SparseArray<String>();
    public final SparseArray<String> titleFields = new SparseArray<String>();
    public final SparseArray<TitleArrowTextView> titleViews = new SparseArray<TitleArrowTextView>();
    /**
     * Maps a field code to its header view id, e.g. "34" to R.id.nominal with the default codes;
     * filled in refreshTitleAndSetClick.
     */
    public Map<String, Integer> fieldIndexMap = new HashMap<String, Integer>();
    

    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Dismissing here keeps the popup from staying on screen after the list's view is gone.
    	if(sortPopup != null && sortPopup.isShowing())
    		sortPopup.dismiss();
    }
    
    public void findTitleAndSetClick(View watchList, String tempField, String tempOrder) {
        field = tempField;
        order = tempOrder;
        TypedArray arrows = CommonUtils.currentActivity.obtainStyledAttributes(new int[] { R.attr.com_talrotia_asc,
                R.attr.com_talrotia_desc, R.attr.com_talrotia_sorting_normal, R.attr.com_talrotia_field_header_txt,R.attr.com_talrotia_field_header_select});
        arrowAsc = arrows.getDrawable(0);
        arrowDesc = arrows.getDrawable(1);
        arrowNormal = arrows.getDrawable(2);
        // A missing color falls back to -1, which as an ARGB int is opaque white.
        textColor = arrows.getColor(3, -1);
        selectedTextColor = arrows.getColor(4, -1);
        arrows.recycle();
        // Multiplies the neutral arrow's RGB by textColor with nothing added, tinting it to the
        // unselected header color.
        arrowNormal.setColorFilter(new LightingColorFilter(textColor, 0));
        refreshTitleAndSetClick(watchList);
    }
    
    /**
     * Empty here; it is called after each header tap or popup pick with the new field and order,
     * and a subclass can override it.
     */
    public void changePorSort(final String _field, final String _order) {
    	
    }

    public void refreshTitleAndSetClick(View watchList) {
        int[] newTitleIds =  new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change,
                R.id.changePer};
        String[] newFieldCodes = fieldCodes;
        TitleArrowTextView view = null;
        // In US overnight, pre- and post-market sessions the changePer header is dropped for
        // high_low, and its click listener is removed.
        if(includeUs
                && (UsMarketStatusHelper.isOvernightOrPreMarket() || UsMarketStatusHelper.isPostMarket())){
            newTitleIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.high_low};
            watchList.findViewById(R.id.changePer).setOnClickListener(null);
        }
        int len = newTitleIds.length;

        // Codes must line up index for index with newTitleIds, since the loop reads fieldCodes[i]
        // for each title; both extended-session lists have four entries for the four titles.
        if(includeUs){
            if(UsMarketStatusHelper.isOvernightOrPreMarket()){
                newFieldCodes = new String[]{"1", "4", "34", "36"};
            }else if(UsMarketStatusHelper.isPostMarket()){
                newFieldCodes = new String[]{"1", "4", "34", "36"};
            }else{
                newFieldCodes = new String[]{"1", "4", "34", "40", "36"};
            }
        }else{
            // name field code depends on the display language
            String symbolcode = SettingLibHelper.checkLan(0) ? "2":(SettingLibHelper.checkLan(1) ?  "3" : "4");
            // Here newFieldCodes is the fieldCodes array itself, so this writes into the current
            // codes in place.
            newFieldCodes[1] = symbolcode;
        }
        if(titleIds != null && titleIds==newTitleIds && fieldCodes!=null &&(newFieldCodes==fieldCodes)){
            return;
        }

        titleIds = newTitleIds;
        fieldCodes = newFieldCodes;
        if(sortFieldNames.length>1)sortFieldNames[1] = newFieldCodes[1];

        for (int i = 0; i < len; i++) {
            final int titleId = titleIds[i];
            view = watchList.findViewById(titleId);
            view.setOnClickListener(new TitleClickListener(titleId));
            titleViews.put(titleId, view);
            fieldIndexMap.put(fieldCodes[i], titleId);
            String fieldCode = fieldCodes[i];
            // Only the already-selected header keeps the current field, order and direction arrow;
            // every other header starts at DESC with its own code and the neutral arrow.
            if (titleId == selectedTitleId) {
                titleOrders.put(titleId, order);
                titleFields.put(titleId, field);
                view.setArrow(getArrow(order, true));
                view.setTextColor(selectedTextColor);
            } else {
                titleOrders.put(titleId, DESC);
                titleFields.put(titleId, fieldCode);
                view.setArrow(arrowNormal);
                view.setTextColor(textColor);
            }

        }
        sortPopup = new SortByFieldPopupWindow(sortFieldNames, true);
        // Popup picks leave edit mode and go through changeFieldAndOrder before reloading; an
        // empty field is ignored.
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener()
		{
			
			@Override
			public void changeSortField(String field, String order)
			{
				if(TextUtils.isEmpty(field))return;
				quitEditMode();
				changeFieldAndOrder(field, order);
				changePorSort(field, order);
				performRequest(false);
			}
		});
        // "myOrder" has no direction, so the popup gets an empty order for it.
        if("myOrder".equals(field)){
            sortPopup.setSortFieldOrder(field,"");
        }else{
            sortPopup.setSortFieldOrder(field,order);
        }
        
    }
    
    /**
     * titleIds is set only by refreshTitleAndSetClick, so this must run after it.
     */
    public void clearListenerForTitle() {

        for (int id : titleIds) {
            titleViews.get(id).setOnClickListener(null);
        }
    }

    /**
     * Ids with no registered view, such as -1, are skipped. A negative selection means "myOrder",
     * so the popup and header text switch to the edit label; otherwise they show the current field
     * and the cancel-order label.
     */
    public void changeArrow(final int selectedTitleId, final int previousTitleId) {

        final TitleArrowTextView selectedTextView = titleViews.get(selectedTitleId);
        final TitleArrowTextView previousTextView = titleViews.get(previousTitleId);
        if (previousTextView != null) {
            previousTextView.setArrow(arrowNormal);
            previousTextView.setTextColor(textColor);
        }
        if (selectedTextView != null) {

            selectedTextView.setArrow(getArrow(order, true));
            selectedTextView.setTextColor(selectedTextColor);
        }
        if (sortPopup!=null){
			if(selectedTitleId<0){
				sortPopup.setSortFieldOrder("myOrder","");
				WatchlistFragment.headerText.setText(R.string.com_talrotia_more_edit);
			}else{
				sortPopup.setSortFieldOrder(field,order);
				WatchlistFragment.headerText.setText(R.string.com_talrotia_cancel_order);
			}
        }
    }

    /**
     * Resolves a code to its header through fieldIndexMap. "myOrder" selects -1 and keeps the old
     * order. An unknown code selects 0, which matches no resource id, so nothing is highlighted
     * but the text reads cancel-order. Example: ("34", "A") with default codes selects
     * R.id.nominal with the ascending arrow.
     */
    public void changeFieldAndOrder(final String _field, final String _order) {
        previousTitleId = selectedTitleId;
        previousField = field;
        if(_field.equals("myOrder")){
        	selectedTitleId = -1;
        	field = _field;
        }else{
	        if (fieldIndexMap.containsKey(_field)) {
	            selectedTitleId = fieldIndexMap.get(_field);
	        } else {
	            selectedTitleId = 0;
	        }
	        field = _field;
	        order = _order;
        }
        changeArrow(selectedTitleId, previousTitleId);
    }
    
    public class TitleClickListener implements View.OnClickListener {
        public int titleId;

        public TitleClickListener(final int titleId) {
            this.titleId = titleId;
        }

        @Override
        public void onClick(View v) {
            previousTitleId = selectedTitleId;
            selectedTitleId = titleId;
            // A new header restores its stored field and order; tapping the same header flips A
            // and D and stores the result, so a header comes back to its last direction when
            // re-selected. Example: first tap on nominal gives "34"/D, a second tap "34"/A.
            if (selectedTitleId != previousTitleId) {
            	previousField = field;
                field = titleFields.get(selectedTitleId);
                order = titleOrders.get(selectedTitleId);
            } else {
                order = order.equals(ASC) ? DESC : ASC;
                titleOrders.put(selectedTitleId, order);
            }
            quitEditMode();
            changeArrow(selectedTitleId, previousTitleId);
            changePorSort(field, order);
            performRequest(false);
			WatchlistFragment.headerText.setText(R.string.com_talrotia_cancel_order);
        }
    }

    /**
     * drawNormal is true at every call here, so any order other than "A", including empty or null,
     * gets the descending arrow.
     */
    private Drawable getArrow(final String order, boolean drawNormal) {
        if (ASC.equals(order) && drawNormal) {
            return arrowAsc;
        } else if (!ASC.equals(order) && drawNormal) {
            return arrowDesc;
        } else {
            return arrowNormal;
        }
    }
    public void reset() {
    	changeFieldAndOrder("myOrder", "");
    	performRequest(false);
    }
}
