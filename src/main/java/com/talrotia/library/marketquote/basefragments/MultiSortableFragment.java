/*
 * Drives sortable column headers in a quote list where several header views can share one field
 * code. Clicking a header or choosing a field in the sort popup updates sortField and sortOrder3.
 * It then repaints the affected header group, refreshes the shared popup title and icon, cancels
 * the timer and requests fresh data. findTitleAndSetClick must run after fieldIds, fieldCodes and
 * fieldTitles are set and before any click, since it builds codeToIds, titleViews, sortFields and
 * sortOrders and creates the sortPopup that changeIconAndTitle dereferences. A subclass may preset
 * selectedIds, sortField and sortOrder3 before setup to restore a selection.
 */
package com.talrotia.library.marketquote.basefragments;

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

public abstract class MultiSortableFragment extends ViewModeQuoteListFragment {
    /**
     * Static, so shared by every instance of every subclass; changeIconAndTitle writes only index
     * 1 of this array and of sortIconIds, so both need at least two entries when non-null.
     */
    public static String[] sortTitles = null;
    public static int[] sortIconIds = null;
    public final String ascOrder = "A";
    public final String descOrder = "D";
    public String sortOrder3 = descOrder;
    /**
     * 按照哪個fieldCode進行排序
     * String
     */
    public String sortField = "1";
    public String previousSortField = "1";
    public boolean multiSelectEnabled = false;
    public Drawable ascArrow, descArrow, normalArrow;
    public int normalTextColor, selectedTextColor;
    public ArrayList<Integer> previousSelectedIds;
    /**
     * null means "myOrder" or nothing selected. Otherwise it is the list stored in codeToIds, or a
     * restored copy of it, which onClick compares by contents.
     */
    public ArrayList<Integer> selectedIds;
    /**
     * 所有sortView 的fieldCode(排序用的标题)<br/>
     */
    public String[] fieldTitles = new String[0];
    /**
     * Parallel to fieldIds: fieldCodes[i] is the code of the header whose view id is fieldIds[i],
     * so it needs at least fieldIds.length entries; index 1 may be rewritten per language during
     * setup, and the change stays in this instance's array.
     */
    public String[] fieldCodes = new String[]{"1", "2", "34", "40", "36"};
    /**
     * 上一次排序方式 Key: id, Value: ascOrder, descOrder<br/>
     */
    public SparseArray<String> sortOrders = new SparseArray<>();// Key: id
    /**
     * 所有屏幕显示的field字段对应的Code
     */
    public SparseArray<String> sortFields = new SparseArray<>();
    public int[] fieldIds;
    /**
     * sort的popupwindow
     */
    public SortByFieldPopupWindow sortPopup;
    /**
     * 所有sortView, Key: id, Value: view<br/>
     */
    public SparseArray<TitleArrowTextView> titleViews = new SparseArray<>();
    /**
     * 存放所有sortView 的Code,sortView<br/>
     */
    public Map<String, ArrayList<Integer>> codeToIds = new HashMap<>();

    /**
     * Clears the previous group before painting the new one, so when both lists hold the same ids,
     * as on a toggle, the views end with the new arrow rather than the normal one; either argument
     * may be null to skip that half.
     */
    public void changeArrow(List<Integer> selectedIds, List<Integer> previousSelectedIds) {
        if (previousSelectedIds != null) {
            for (Integer index : previousSelectedIds) {
                TitleArrowTextView lastSortView = titleViews.get(index);
                if (lastSortView != null) {
                    lastSortView.setArrow(normalArrow);
                    lastSortView.setTextColor(normalTextColor);
                }
            }
        }
        if (selectedIds != null) {
            for (Integer index : selectedIds) {
                TitleArrowTextView sv = titleViews.get(index);
                if (sv != null) {
                    sv.setArrow(getArrowDrawable(sortOrder3, true));
                    sv.setTextColor(selectedTextColor);
                }
            }
        }
    }

    private Drawable getArrowDrawable(String sortOrder, boolean isSelected) {
        if (ascOrder.equals(sortOrder)) {
            if (isSelected)
                return ascArrow;
            else
                return normalArrow;
        } else {
            if (isSelected)
                return descArrow;
            else
                return normalArrow;
        }
    }

    /**
     * Writes the popup's current name into the shared title at index 1 and picks the icon:
     * descending when no group is selected, otherwise the icon for sortOrder3, even for an empty
     * non-null list from an unknown popup code.
     */
    public void changeIconAndTitle() {
        if (sortTitles != null) {
            sortTitles[1] = CommonUtils.getString(R.string.com_talrotia_more_sort) + ":" + sortPopup.getNameString();
            if (selectedIds == null) {// no title column selected: show the descending icon
                sortIconIds[1] = R.drawable.com_talrotia_desc;
            } else {
                if (sortOrder3.equals(ascOrder)) {
                    sortIconIds[1] = R.drawable.com_talrotia_asc;
                } else if (sortOrder3.equals(descOrder)) {
                    sortIconIds[1] = R.drawable.com_talrotia_desc;
                }
            }
        }
    }


    public void findTitleAndSetClick(View root) {
        findTitleAndSetClick(root, "37");
    }

    public void findTitleAndSetClick(View root, String defaultSort, boolean multiSelect) {
        multiSelectEnabled = multiSelect;
        findTitleAndSetClick(root, defaultSort);
    }

    public void findTitleAndSetClick(View root, String defaultSort) {
        TypedArray mTypedArray = CommonUtils.context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_asc, R.attr.com_talrotia_desc, R.attr.com_talrotia_sorting_normal, R.attr.com_talrotia_field_header_txt, R.attr.com_talrotia_field_header_select});
        ascArrow = mTypedArray.getDrawable(0);
        descArrow = mTypedArray.getDrawable(1);
        normalArrow = mTypedArray.getDrawable(2);
        // -1 is the fallback color when the theme does not define the attribute.
        normalTextColor = mTypedArray.getColor(3, -1);
        selectedTextColor = mTypedArray.getColor(4, -1);
        mTypedArray.recycle();
        // Multiplies the normal arrow's color channels by normalTextColor with nothing added, so
        // unselected arrows take the unselected text color.
        normalArrow.setColorFilter(new LightingColorFilter(normalTextColor, 0));

        // Only a code of "2" is swapped: "2" for TC, "3" for SC, "4" otherwise; once it holds "3"
        // or "4", a later call leaves it alone.
        if (fieldCodes.length > 1 && "2".equals(fieldCodes[1])) {
            fieldCodes[1] = SettingLibHelper.checkLan(SettingLibHelper.TC) ? "2" : SettingLibHelper.checkLan(SettingLibHelper.SC) ? "3" : "4";
        }
        if (fieldTitles.length > 1 && fieldTitles[1].equals("2")) {
            fieldTitles[1] = fieldCodes[1];
        }

        // Each fieldIds entry must resolve to a view under root, or setOnClickListener throws;
        // headers with the same code join one list, e.g. codes {"1","34","1"} give "1" ->
        // [fieldIds[0], fieldIds[2]].
        for (int i = 0, len = fieldIds.length; i < len; i++) {
            int index = fieldIds[i];
            TitleArrowTextView view = root.findViewById(index);
            view.setOnClickListener(new MultiSortTitleClickListener(index));
            titleViews.put(index, view);
            if (codeToIds.get(fieldCodes[i]) == null) codeToIds.put(fieldCodes[i], new ArrayList<>());
            codeToIds.get(fieldCodes[i]).add(index);
            // A preset selection keeps the current order and field; every other header starts
            // descending and sorts by its own code.
            if (selectedIds != null && selectedIds.contains(index)) {
                sortOrders.put(index, sortOrder3);
                sortFields.put(index, sortField);

                view.setArrow(getArrowDrawable(sortOrder3, true));
                view.setTextColor(selectedTextColor);
            } else {
                sortOrders.put(index, descOrder);
                sortFields.put(index, fieldCodes[i]);
                view.setArrow(normalArrow);
                view.setTextColor(normalTextColor);
            }
        }
        sortPopup = new SortByFieldPopupWindow(fieldTitles, true, multiSelectEnabled);
        // With no preset, the default code becomes sortField; if no header carries it (the default
        // "37" is not among the initial fieldCodes), selectedIds stays null and nothing is
        // highlighted, while sortOrder3 keeps its value.
        if (selectedIds == null) {
            sortField = defaultSort;
            selectedIds = codeToIds.get(defaultSort);
            changeArrow(selectedIds, null);
        }
        sortPopup.setSortFieldOrder(sortField, sortOrder3);
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String newSortField, String newOrder) {
                // Empty choices are ignored; "myOrder" clears the highlight but keeps sortField
                // and sortOrder3, and a code without a header yields an empty list that highlights
                // nothing while still taking the new field and order.
                if (TextUtils.isEmpty(newSortField)) {
                    return;
                }
                previousSelectedIds = selectedIds;
                if (newSortField.equals("myOrder")) {//我的排序
                    selectedIds = null;
                } else {
                    if (codeToIds.containsKey(newSortField)) {
                        selectedIds = codeToIds.get(newSortField);
                    } else
                        selectedIds = new ArrayList<>();
                    previousSortField = sortField;
                    sortField = newSortField;
                    sortOrder3 = newOrder;
                }
                changeArrow(selectedIds, previousSelectedIds);
                changeIconAndTitle();
                onTitleSortClick();
            }
        });
        changeIconAndTitle();
    }

    public void onTitleSortClick() {
        cancelTimer();
        performRequest(false);
    }

    /**
     * Only repaints views; selectedIds, sortField and sortOrder3 stay as they are, so the next
     * changeArrow still starts from the old selection.
     */
    public void resetArrow() {
        for (int i = 0, len = fieldIds.length; i < len; i++) {
            int index = fieldIds[i];
            TitleArrowTextView sortView = titleViews.get(index);
            if (sortView != null) {
                sortView.setArrow(normalArrow);
                sortView.setTextColor(normalTextColor);
            }
        }
    }

    /**
     * Sets only the values findTitleAndSetClick restores from; selectedIds and the header views
     * are left untouched.
     */
    public void setFieldAndOrder(String sortField, String sortOrder2) {
        this.sortField = sortField;
        this.sortOrder3 = sortOrder2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sortPopup != null && sortPopup.isShowing())
            sortPopup.dismiss();
    }

    /**
     * sort 标题的点击事件
     *
     */
    public class MultiSortTitleClickListener implements View.OnClickListener {
        public int fieldId;

        /**
         * @param fieldId 屏幕显示的id
         */
        public MultiSortTitleClickListener(int fieldId) {
            this.fieldId = fieldId;
        }

        @Override
        public void onClick(View v) {
            previousSelectedIds = selectedIds;
            // The group is looked up by the code stored for this header, which for a header
            // restored as selected is the preset sortField.
            selectedIds = codeToIds.get(sortFields.get(fieldId));
            previousSortField = sortField;
            // Equal lists mean the same code group, so the order toggles.
            if (selectedIds != previousSelectedIds && (selectedIds == null || !selectedIds.equals(previousSelectedIds))) {// 不同的域
                sortField = sortFields.get(fieldId);
                sortOrder3 = sortOrders.get(fieldId);
            } else {// 同一个域
                sortOrder3 = sortOrder3.equals(ascOrder) ? descOrder : ascOrder;
                // Only the clicked id's stored order changes; other ids in the same group keep
                // their own.
                sortOrders.put(fieldId, sortOrder3);
            }
            changeArrow(selectedIds, previousSelectedIds);
            if (sortPopup != null)
                sortPopup.setSortFieldOrder(sortField, sortOrder3);
            onTitleSortClick();
            changeIconAndTitle();
        }
    }


}
