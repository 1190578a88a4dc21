/*
 * Manages a row of clickable column titles that pick the sort field and direction for a list, and
 * keeps them in step with a sort popup window. findTitleAndSetClick must run first: it loads theme
 * arrows and colors, binds each title id to a field key and a TitleClickListener, builds the popup
 * and applies the starting field. Title clicks and popup choices both update the shared
 * sortField2, sortOrder4 and selectedTitleId, redraw arrows through changeArrow, refresh popup
 * text and icons, then start a request. The field "tradeMyOrder" is a separate mode with no
 * highlighted title (selectedTitleId -1) and keeps its own order in myOrderSortOrder.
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

public abstract class TitleSortableFragment extends MultiSortableFragment {
    public static String SORT_FIELD_GOOD_TIL = "good_til";
    public static String SORT_ORDER_DESC = "D";
    public static String SORT_ORDER_ASC = "A";
    public final String defaultAscOrder = "A";
    public final String defaultDescOrder = "D";
    /**
     * Remembers the last order used under each title, so returning to a title restores its
     * direction; findTitleAndSetClick fills it with "D" for unselected titles.
     */
    public SparseArray<String> sortOrders2 = new SparseArray<>();//<titleviewId , order>
    public String sortOrder4 = defaultDescOrder;
    public String myOrderSortOrder = defaultDescOrder;

    /**
     * Field key sent for each title id, filled from sortFieldKeys in the same index order as
     * titleIds.
     */
    public SparseArray<String> sortFields2 = new SparseArray<>();
    public String sortField2 = "1";

    public SparseArray<TitleArrowTextView> titleViews2 = new SparseArray<>();
    /**
     * Built by putting keys in index order, so a duplicate key keeps the last title: "stock_name"
     * at indexes 0, 2 and 5 ends up mapped to tt_industry.
     */
    public Map<String, Integer> fieldToTitleId = new HashMap<>();
    public int selectedTitleId = -1;//-1 means no title is selected
    public int previousTitleId = R.id.code;
    public int[] titleIds;//all clickable title ids

    public int textColorNormal, textColorSelected;
    public Drawable arrowAscDrawable, arrowDescDrawable, arrowNormalDrawable;

    /**
     * the array size should be same with titles
     */
    public String[] sortFieldKeys, sortFieldNames;
    //and 0 index is for sort field, 1 index is sort order
    public int[] iconIds = {R.drawable.com_talrotia_icon_edit, R.drawable.com_talrotia_desc};
    public String[] titleTexts = {AuxiliaryUtil.getString(R.string.com_talrotia_more_sort)};

    public SortByFieldPopupWindow sortPopup2;

    public class TitleClickListener implements View.OnClickListener {
        public int clickedTitleId;

        public TitleClickListener(int clickedTitleId) {
            this.clickedTitleId = clickedTitleId;
        }

        @Override
        public void onClick(View v) {
            // Switching titles loads that title's field and stored order, while a second click on
            // the same title flips the order; for example, the first click on tt_name gives
            // "stock_name" with "D", and clicking it again stores and sends "A".
            previousTitleId = selectedTitleId;
            selectedTitleId = clickedTitleId;

            if (selectedTitleId != previousTitleId) {
                sortField2 = sortFields2.get(selectedTitleId);
                sortOrder4 = sortOrders2.get(selectedTitleId);

            } else {
                sortOrder4 = sortOrder4.equals(defaultAscOrder) ? defaultDescOrder : defaultAscOrder;
                sortOrders2.put(selectedTitleId, sortOrder4);
            }
            changeArrow(selectedTitleId, previousTitleId);
            // The popup exists only after findTitleAndSetClick, and changeIconAndTitle reads it,
            // so both are skipped until then.
            if (sortPopup2 != null) {
                sortPopup2.setSortFieldOrder(sortField2, sortOrder4);
                changeIconAndTitle();
            }
            sendSortRequest();
        }
    }

    /**
     * Needs titleIds and titleViews2 from findTitleAndSetClick; without that, titleIds is null and
     * the loop fails.
     */
    public void clearListenerForTitle(View v) {
        for (int i = 0; i < titleIds.length; i++) {
            int titleID = titleIds[i];
            TitleArrowTextView titleView = titleViews2.get(titleID);
            titleView.setOnClickListener(null);
        }
    }

    public abstract void sendSortRequest();

    public void findTitleAndSetClick(View v, String sortField, String sortOrder) {
        sortField2 = sortField;
        sortOrder4 = sortOrder;
        // The attributes are read back by position, so the indexes 0 to 4 below must follow this
        // array's order.
        TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_asc,
                R.attr.com_talrotia_desc,
                R.attr.com_talrotia_sorting_normal,
                R.attr.com_talrotia_field_header_txt,
                R.attr.com_talrotia_field_header_select,
        });

        arrowAscDrawable = a.getDrawable(0);
        arrowDescDrawable = a.getDrawable(1);
        arrowNormalDrawable = a.getDrawable(2);
        textColorNormal = a.getColor(3, -1);
        textColorSelected = a.getColor(4, -1);
        // A multiply of textColorNormal with nothing added tints the neutral arrow to the normal
        // text color.
        arrowNormalDrawable.setColorFilter(new LightingColorFilter(textColorNormal, 0x000000));
        // Recycled only after every value has been read, since the TypedArray can't be used
        // afterwards.
        a.recycle();

        titleIds = new int[]{R.id.tt_name, R.id.tt_firstpostingdate, R.id.tt_board, R.id.tt_latestpostingdate, R.id.tt_liststatus, R.id.tt_industry};
        sortFieldKeys = new String[]{"stock_name", "good_til", "stock_name", "good_til", "order_status", "stock_name"};
        sortFieldNames = new String[]{"stock_name", "good_til", "stock_name", "good_til", "order_status", "stock_name"};
        // Index 1 takes a language-dependent key, so "good_til" is left only at index 3, under
        // tt_latestpostingdate.
        sortFieldKeys[1] = getNameSortField();
        if (sortFieldNames.length > 1) {
            sortFieldNames[1] = sortFieldKeys[1];
        }
        int length = titleIds.length;
        for (int i = 0; i < length; i++) {
            int titleID = titleIds[i];
            TitleArrowTextView titleView = (TitleArrowTextView) v.findViewById(titleID);
            AuxiliaryUtil.reSizeView(titleView, 0, 20);
            titleView.setOnClickListener(new TitleClickListener(titleID));
            titleViews2.put(titleID, titleView);
            fieldToTitleId.put(sortFieldKeys[i], titleID);

            // This matches only when selectedTitleId already holds a title id from an earlier
            // selection, so that title keeps its current field, order and highlight.
            if (titleID == selectedTitleId) {
                sortOrders2.put(titleID, sortOrder4);
                sortFields2.put(titleID, sortField2);
                titleView.setArrow(getArrowDrawable(sortOrder4, true));
                titleView.setTextColor(textColorSelected);
            } else {
                sortOrders2.put(titleID, "D");
                sortFields2.put(titleID, sortFieldKeys[i]);
                titleView.setArrow(arrowNormalDrawable);
                titleView.setTextColor(textColorNormal);
            }
        }
        sortPopup2 = new SortByFieldPopupWindow(sortFieldNames, true);
        sortPopup2.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String sortField, String sortOrder) {
                // An empty field from the popup is ignored, so no state changes and no request is
                // sent.
                if (TextUtils.isEmpty(sortField)) {
                    return;
                }
                changeFieldAndOrder(sortField, sortOrder);
                performRequest(false);
            }
        });
        // In "tradeMyOrder" mode the stored myOrderSortOrder is applied instead of the passed
        // order.
        if ("tradeMyOrder".equals(sortField2)) {
            changeFieldAndOrder(sortField2, myOrderSortOrder);
        } else {
            changeFieldAndOrder(sortField2, sortOrder4);
        }
    }

    /**
     * Returns "2" or "3" when SettingLibHelper.checkLan accepts 0 or 1 (checked in that order),
     * and "4" otherwise.
     */
    public String getNameSortField() {
        if (SettingLibHelper.checkLan(0)) {
            return "2";
        } else if (SettingLibHelper.checkLan(1)) {
            return "3";
        } else {
            return "4";
        }
    }

    /**
     * Requires sortPopup2 to exist, because it is used here without a null check.
     */
    private void changeFieldAndOrder(String sortField, String sortOrder) {
        previousTitleId = selectedTitleId;
        if (sortField.equals("tradeMyOrder")) {
            selectedTitleId = -1;
            sortField2 = sortField;
            myOrderSortOrder = sortOrder;
        } else {
            if (fieldToTitleId.containsKey(sortField)) {
                selectedTitleId = fieldToTitleId.get(sortField);
            } else {
                // A field with no title gets id 0; titleViews2.get(0) then returns null, so
                // changeArrow highlights nothing, but since 0 is not negative the popup still
                // shows this field.
                selectedTitleId = 0;
            }
            sortField2 = sortField;
            sortOrder4 = sortOrder;
        }
        changeArrow(selectedTitleId, previousTitleId);
        if (selectedTitleId < 0) {
            sortPopup2.setSortFieldOrder("tradeMyOrder", myOrderSortOrder);
        } else {
            sortPopup2.setSortFieldOrder(sortField2, sortOrder4);
        }
        changeIconAndTitle();
    }

    /**
     * isSelected false always yields the neutral arrow, whatever the order.
     */
    private Drawable getArrowDrawable(String sortOrder, boolean isSelected) {
        if (defaultAscOrder.equals(sortOrder)) {
            return isSelected ? arrowAscDrawable : arrowNormalDrawable;
        } else {
            return isSelected ? arrowDescDrawable : arrowNormalDrawable;
        }
    }

    /**
     * Ids with no stored view, such as -1, return null from the SparseArray and are skipped, so
     * only real titles are redrawn.
     */
    public void changeArrow(int selectTitleId, int previousTitleId) {
        TitleArrowTextView view = titleViews2.get(selectTitleId);
        TitleArrowTextView previousView = titleViews2.get(previousTitleId);
        if (previousView != null) {
            previousView.setArrow(arrowNormalDrawable);
            previousView.setTextColor(textColorNormal);
        }
        if (view != null) {
            view.setArrow(getArrowDrawable(sortOrder4, true));
            view.setTextColor(textColorSelected);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the popup does not stay on screen after the fragment's view is gone.
        if (sortPopup2 != null && sortPopup2.isShowing()) {
            sortPopup2.dismiss();
        }
    }

    @Override
    public void changeIconAndTitle() {
        //update popwindow text
        titleTexts[0] = AuxiliaryUtil.getString(R.string.com_talrotia_more_sort) + ":" + sortPopup2.getNameString();
        // With no title selected, the order icon is fixed to descending and its direction is not
        // read.
        if (selectedTitleId < 0) {
            iconIds[1] = R.drawable.com_talrotia_desc;
            return;
        }
        // An order that is neither "A" nor "D" leaves iconIds[1] as it was.
        if (sortOrder4.equals(defaultAscOrder)) {
            iconIds[1] = R.drawable.com_talrotia_asc;
        } else if (sortOrder4.equals(defaultDescOrder)) {
            iconIds[1] = R.drawable.com_talrotia_desc;
        }
    }
}
