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

import java.util.HashMap;
import java.util.Map;

/**
 * A quote list whose column titles sort it, one title at a time, with the same fields
 * also offered by a sort popup. Title i (fieldIds[i]) sorts by sortFieldNames[i]; the popup lists
 * all of sortFieldNames. sortIndex holds the view id of the highlighted title: -1 means none,
 * -2 comes from setFieldAndOrder and keeps its field.
 */
public abstract class SortFieldFragment extends QuoteListFragment {

    protected final String ascOrder = "A";
    protected final String descOrder = "D";

    public int[] fieldIds;
    public String[] sortFieldNames = new String[]{};
    public String sortField = "1";
    public String sortOrder = descOrder;
    protected int sortIndex = -1;
    protected int lastSortIndex;
    /**
     * Field code to the view id of its title.
     */
    protected Map<String, Integer> codeToId = new HashMap<>();
    public SortByFieldPopupWindow sortPopup;

    private final SparseArray<String> sortOrders = new SparseArray<>();
    private final SparseArray<String> sortFields = new SparseArray<>();
    private final SparseArray<TitleArrowTextView> titleViews = new SparseArray<>();
    private Drawable ascArrow, descArrow, normalArrow;
    private int normalTextColor, selectedTextColor;

    /**
     * The field the open sort request was sent with, so a page can remove that request under it.
     */
    public String lastSortField = sortField;

    /**
     * Sorts the list by sortField and sortOrder. Pages sorted by the server ask again; a page that
     * sorts its own rows overrides this.
     */
    public void sendSortRequest() {
        performRequest(false);
    }

    /**
     * The streaming sort request (type, market or code, field, order, rows...); the field it is
     * sent with is kept in lastSortField.
     */
    @Override
    public int sendSortRequest(String type, String market, String field, String order, int startNo, int endNo, String addField1, String addField2, String addField3) {
        lastSortField = field;
        return super.sendSortRequest(type, market, field, order, startNo, endNo, addField1, addField2, addField3);
    }

    /**
     * Finds each title of fieldIds in the header view, makes it sort on click and builds the sort
     * popup.
     */
    public void findTitleAndSetClick(View view) {
        TypedArray ts = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_asc, R.attr.com_talrotia_desc,
                R.attr.com_talrotia_sorting_normal, R.attr.com_talrotia_field_header_txt, R.attr.com_talrotia_field_header_select});
        ascArrow = ts.getDrawable(0);
        descArrow = ts.getDrawable(1);
        normalArrow = ts.getDrawable(2);
        normalTextColor = ts.getColor(3, -1);
        selectedTextColor = ts.getColor(4, -1);
        ts.recycle();
        if (normalArrow != null) {
            normalArrow.setColorFilter(new LightingColorFilter(normalTextColor, 0x000000));
        }
        for (int i = 0; i < fieldIds.length && i < sortFieldNames.length; i++) {
            final int viewId = fieldIds[i];
            TitleArrowTextView titleView = view.findViewById(viewId);
            titleView.setOnClickListener(new TitleClickListener(viewId));
            titleViews.put(viewId, titleView);
            codeToId.put(sortFieldNames[i], viewId);
            if (viewId == sortIndex) {
                sortOrders.put(viewId, sortOrder);
                sortFields.put(viewId, sortField);
                titleView.setArrow(getArrowDrawable(sortOrder, true));
                titleView.setTextColor(selectedTextColor);
            } else {
                // An unselected title starts descending on its own field.
                sortOrders.put(viewId, descOrder);
                sortFields.put(viewId, sortFieldNames[i]);
                titleView.setArrow(normalArrow);
                titleView.setTextColor(normalTextColor);
            }
        }
        sortPopup = new SortByFieldPopupWindow(sortFieldNames, true);
        sortPopup.setSortFieldOrder(sortField, sortOrder);
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String field, String order) {
                if (TextUtils.isEmpty(field)) {
                    return;
                }
                lastSortIndex = sortIndex;
                // A field with no title highlights none.
                sortIndex = codeToId.containsKey(field) ? codeToId.get(field) : 0;
                sortField = field;
                sortOrder = order;
                sortOrders.put(sortIndex, sortOrder);
                sortFields.put(sortIndex, sortField);
                changeArrow(sortIndex, lastSortIndex);
                onTitleSortClick();
            }
        });
    }

    private Drawable getArrowDrawable(String order, boolean sorted) {
        if (!sorted) {
            return normalArrow;
        }
        return ascOrder.equals(order) ? ascArrow : descArrow;
    }

    /**
     * Paints the title sortIndex as sorted and the title preSelectIndex as unsorted. Ids with no
     * title are skipped.
     */
    public void changeArrow(int sortIndex, int preSelectIndex) {
        TitleArrowTextView view = titleViews.get(sortIndex);
        TitleArrowTextView preView = titleViews.get(preSelectIndex);
        if (preView != null) {
            preView.setArrow(normalArrow);
            preView.setTextColor(normalTextColor);
        }
        if (view != null) {
            view.setArrow(getArrowDrawable(sortOrder, true));
            view.setTextColor(selectedTextColor);
        }
    }

    public void resetArrow() {
        for (int i = 0; i < titleViews.size(); i++) {
            TitleArrowTextView titleView = titleViews.valueAt(i);
            titleView.setArrow(normalArrow);
            titleView.setTextColor(normalTextColor);
        }
    }

    /**
     * The sort changed by a title or the popup: the list is asked again.
     */
    protected void onTitleSortClick() {
        cancelTimer();
        performRequest(false);
    }

    public void setFieldAndOrder(String field, String order) {
        sortField = field;
        sortOrder = order;
        sortIndex = -2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A popup still showing must not outlive the view.
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }

    class TitleClickListener implements View.OnClickListener {
        private final int viewId;

        TitleClickListener(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void onClick(View view) {
            lastSortIndex = sortIndex;
            sortIndex = viewId;
            // A new title restores its own field and order; the same title again flips the order.
            if (sortIndex != lastSortIndex) {
                sortField = sortFields.get(sortIndex);
                sortOrder = sortOrders.get(sortIndex);
            } else {
                sortOrder = sortOrder.equals(ascOrder) ? descOrder : ascOrder;
                sortOrders.put(sortIndex, sortOrder);
            }
            changeArrow(sortIndex, lastSortIndex);
            if (sortPopup != null) {
                sortPopup.setSortFieldOrder(sortField, sortOrder);
            }
            onTitleSortClick();
        }
    }
}
