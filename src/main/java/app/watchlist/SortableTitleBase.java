/*
 * Tracks which column header of a stock list sets the sort, the field code sent for it and whether
 * the order is ascending ("A") or descending ("D"). findTitleAndSetClick loads the theme's arrows
 * and colors and calls refreshTitleAndSetClick, which binds each header view to a code for the
 * current US market session. It then re-applies the current field through changeFieldAndOrder so
 * the highlight fits the new layout. Header taps and reset update field and order, redraw through
 * changeArrow and reload with performRequest(false).
 */
package app.watchlist;

import android.content.res.TypedArray;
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

import app.market.UsMarketStatusHelper;

public abstract class SortableTitleBase extends BaseWatchListFragment{
	public int[] titleIds;
	public String[] fieldCodes = {"1", "2", "34", "40", "36"};
    /**
     * A longer code list kept in step with fieldCodes only at index 1, the name code.
     */
    public String[] headerFieldCodes = {"1", "2", "34", "40", "36", "37", "38"};

    public final String ASC = "A";
 	public final String DESC = "D";
	public String order = DESC, field = "1";
    public Drawable arrowAsc, arrowDesc, arrowNormal;
    public int selectedTextColor;
    public int textColor;
    /**
     * -1 means sorting by "myOrder" with no header highlighted.
     */
    public int selectedTitleId = -1;
    public int previousTitleId = R.id.code;
    public final SparseArray<String> titleOrders = new SparseArray<String>();
    public final SparseArray<String> titleFields = new SparseArray<String>();
    public final SparseArray<TitleArrowTextView> titleViews = new SparseArray<TitleArrowTextView>();
    public Map<String, Integer> fieldIndexMap = new HashMap<String, Integer>();

    public void reset() {
    	changeFieldAndOrder("myOrder", "");
    	performRequest(false);
    }
    public void findTitleAndSetClick(View watchList, String tempField, String tempOrder) {
        field = tempField;
        order = tempOrder;
        TypedArray arrows = CommonUtils.currentActivity.obtainStyledAttributes(new int[] { R.attr.com_talrotia_asc,
                R.attr.com_talrotia_desc, R.attr.com_talrotia_sorting_normal, R.attr.com_talrotia_field_header_txt,R.attr.com_talrotia_field_header_select});
        arrowAsc = arrows.getDrawable(0);
        arrowDesc = arrows.getDrawable(1);
        arrowNormal = arrows.getDrawable(2);
        // Missing colors fall back to -1, opaque white as an ARGB int.
        textColor = arrows.getColor(3, -1);
        selectedTextColor = arrows.getColor(4, -1);
        arrows.recycle();
        // Tints the neutral arrow to the unselected text color by multiplying its RGB channels by
        // textColor.
        arrowNormal.setColorFilter(new LightingColorFilter(textColor, 0));
        refreshTitleAndSetClick(watchList);
    }

    public void refreshTitleAndSetClick(View watchList) {
        int[] newTitleIds =  new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change,
                R.id.changePer};
        String[] newFieldCodes = fieldCodes;
        TitleArrowTextView view = null;
        // In US overnight, pre- and post-market sessions high_low is added while change and
        // changePer stay, giving six headers; the six-entry code lists below keep fieldCodes[i] in
        // range.
        if(isUsMarket
                && (UsMarketStatusHelper.isOvernightOrPreMarket() || UsMarketStatusHelper.isPostMarket())){
            newTitleIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.high_low, R.id.change,
                    R.id.changePer};
        }

        int len = newTitleIds.length;
        if(isUsMarket){
            if(UsMarketStatusHelper.isOvernightOrPreMarket()){
                // The two extended sessions differ only in the codes for the last two columns.
                newFieldCodes = new String[]{"1", "4", "34", "36", "477", "479"};
            }else if(UsMarketStatusHelper.isPostMarket()){
                newFieldCodes = new String[]{"1", "4", "34", "36", "494", "496"};
            }else{
                newFieldCodes = new String[]{"1", "4", "34", "40", "36"};
            }
        }else{
            // name field code depends on the display language
            String symbolcode = SettingLibHelper.checkLan(0) ? "2":
            (SettingLibHelper.checkLan(1) ?  "3" : "4");
            // newFieldCodes is fieldCodes here, so this write changes the current array in place.
            newFieldCodes[1] = symbolcode;
        }
        if(titleIds != null && titleIds==newTitleIds && fieldCodes!=null &&(newFieldCodes==fieldCodes)){
            return;
        }
        titleIds = newTitleIds;
        fieldCodes = newFieldCodes;
        if(headerFieldCodes.length>1)headerFieldCodes[1] = newFieldCodes[1];
        for (int i = 0; i < len; i++) {
            final int titleId = titleIds[i];
            view = watchList.findViewById(titleId);
            view.setOnClickListener(new TitleClickListener(titleId));
            titleViews.put(titleId, view);
            fieldIndexMap.put(fieldCodes[i], titleId);
            String fieldCode = fieldCodes[i];
            // The already-selected header keeps the current order, field and direction arrow;
            // every other header resets to DESC, its own code and the neutral arrow.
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
        // Re-resolves the current field against the rebuilt fieldIndexMap so the right header is
        // highlighted and the header text set; "myOrder" is passed with an empty order.
        if("myOrder".equals(field)){
            changeFieldAndOrder(field,"");
        }else{
            changeFieldAndOrder(field,order);
        }

    }
    
    /**
     * titleIds is assigned only in refreshTitleAndSetClick, so call this afterwards.
     */
    public void clearListenerForTitle(){
        for (int id : titleIds) {
            titleViews.get(id).setOnClickListener(null);
        }
    }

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
		// The shared header text is set on every call: the edit label when nothing is selected
		// (-1), the cancel-order label otherwise.
		if(selectedTitleId<0){
			WatchlistFragment.headerText.setText(R.string.com_talrotia_more_edit);
		}else{
			WatchlistFragment.headerText.setText(R.string.com_talrotia_cancel_order);	
		}
    }

    /**
     * "myOrder" selects -1 and leaves order as it was. Other codes are looked up in fieldIndexMap,
     * and an unknown code selects 0, which is no resource id, so no arrow is drawn. Example:
     * regular US session, ("40", "D") selects R.id.change with the descending arrow.
     */
    public void changeFieldAndOrder(final String _field, final String _order) {
        previousTitleId = selectedTitleId;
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
            // A new header takes its stored field and order; the same header again flips A and D
            // and saves it, so each header remembers its last direction. Example: tapping code
            // twice gives "1"/D then "1"/A.
            if (selectedTitleId != previousTitleId) {
                field = titleFields.get(selectedTitleId);
                order = titleOrders.get(selectedTitleId);
            } else {
                order = order.equals(ASC) ? DESC : ASC;
                titleOrders.put(selectedTitleId, order);
            }
            // Arrows are redrawn before edit mode is left and the list reloads.
            changeArrow(selectedTitleId, previousTitleId);
            quitEditMode();
            performRequest(false);
			WatchlistFragment.headerText.setText(R.string.com_talrotia_cancel_order);
        }
    }

    /**
     * drawNormal is true wherever it is called here, so any order but "A", including empty or
     * null, gets the descending arrow.
     */
    public final Drawable getArrow(final String order, boolean drawNormal) {
        if (ASC.equals(order) && drawNormal) {
            return arrowAsc;
        } else if (!ASC.equals(order) && drawNormal) {
            return arrowDesc;
        } else {
            return arrowNormal;
        }
    }
}
