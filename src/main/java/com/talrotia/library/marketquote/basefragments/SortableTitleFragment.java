/*
 * Single-selection variant of the sortable header logic: each field code maps to one header view
 * id, and currentSortIndex holds the highlighted id, -1 for none or "myOrder", -2 after
 * setFieldAndOrder. A header click or popup choice updates sortField and sortOrder2, moves the
 * highlight from the previous id to the new one, refreshes the popup title and icon and calls
 * performRequest(false). findTitleAndSetClick must run after fieldIds, fieldCodes and fieldTitles
 * are set and while the fragment is attached, since it calls getActivity() and creates the popup
 * that changeIconAndTitle uses.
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

import java.util.HashMap;
import java.util.Map;

public abstract class SortableTitleFragment extends QuoteListFragment {
    public final String ascOrder = "A";
    public final String descOrder = "D";
    public String sortOrder2 = descOrder;
    /**
     * 按照哪個fieldCode進行排序
     * String
     */
    public String sortField = "1";
    /**
     * int 改變標題的顏色用
     */
    public int currentSortIndex = -1;

    /**
     * Per instance here; only index 1 is written, so each array needs at least two entries when
     * set.
     */
    public String[] sortTitles = null;
    public int[] sortIconIds = null;

    public int previousSortIndex;
    public Drawable ascArrow, descArrow, normalArrow;
    public int normalTextColor;
    public int selectedTextColor;
    /**
     * 所有sortView 的fieldCode(排序用的标题)<br/>
     */
    public String[] fieldTitles = new String[0];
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
    public Map<String, Integer> codeToId = new HashMap<>();

    /**
     * Resets the old header before painting the new one, so repeating the same id leaves it with
     * the current arrow; ids without a view, such as -1, are skipped.
     */
    public void changeArrow(int index, int lastIndex) {
        TitleArrowTextView sv = titleViews.get(index);
        TitleArrowTextView lastSortView = titleViews.get(lastIndex);
        if (lastSortView != null) {
            lastSortView.setArrow(normalArrow);
            lastSortView.setTextColor(normalTextColor);
        }
        if (sv != null) {
            sv.setArrow(getArrowDrawable(sortOrder2, true));
            sv.setTextColor(selectedTextColor);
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
     * -2 also counts as no selection, so a preset from setFieldAndOrder shows the descending icon
     * until a header or popup choice sets a real id.
     */
    public void changeIconAndTitle() {
        if (sortTitles != null) {
            sortTitles[1] = CommonUtils.getString(R.string.com_talrotia_more_sort) + ":" + sortPopup.getNameString();
            if (currentSortIndex < 0) {// no title column selected: show the descending icon
                sortIconIds[1] = R.drawable.com_talrotia_desc;
            } else {
                if (sortOrder2.equals(ascOrder)) {
                    sortIconIds[1] = R.drawable.com_talrotia_asc;
                } else if (sortOrder2.equals(descOrder)) {
                    sortIconIds[1] = R.drawable.com_talrotia_desc;
                }
            }
        }
    }


    public void findTitleAndSetClick(View root) {
        TypedArray mTypedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.com_talrotia_asc, R.attr.com_talrotia_desc, R.attr.com_talrotia_sorting_normal, R.attr.com_talrotia_field_header_txt, R.attr.com_talrotia_field_header_select});
        ascArrow = mTypedArray.getDrawable(0);
        descArrow = mTypedArray.getDrawable(1);
        normalArrow = mTypedArray.getDrawable(2);
        normalTextColor = mTypedArray.getColor(3, -1);
        selectedTextColor = mTypedArray.getColor(4, -1);
        mTypedArray.recycle();
        normalArrow.setColorFilter(new LightingColorFilter(normalTextColor, 0));

        // Always overwrites index 1 by language ("2" for TC, "3" for SC, "4" otherwise), so
        // fieldCodes needs at least two entries.
        fieldCodes[1] = SettingLibHelper.checkLan(SettingLibHelper.TC) ? "2" : SettingLibHelper.checkLan(SettingLibHelper.SC) ? "3" : "4";
        if (fieldTitles.length > 1 && fieldTitles[1].equals("2")) {
            fieldTitles[1] = fieldCodes[1];
        }

        for (int i = 0, len = fieldIds.length; i < len; i++) {
            int index = fieldIds[i];
            TitleArrowTextView view = root.findViewById(index);
            view.setOnClickListener(new SortTitleClickListener(index));
            titleViews.put(index, view);
            // A repeated code keeps only the last id, so a popup choice highlights just one of the
            // headers sharing it.
            codeToId.put(fieldCodes[i], index);
            // Only the header whose id equals currentSortIndex restores the current order and
            // field; with -1 or -2 none matches and all start descending on their own code.
            if (index == currentSortIndex) {
                sortOrders.put(index, sortOrder2);
                sortFields.put(index, sortField);

                view.setArrow(getArrowDrawable(sortOrder2, true));
                view.setTextColor(selectedTextColor);
            } else {
                sortOrders.put(index, descOrder);
                sortFields.put(index, fieldCodes[i]);
                view.setArrow(normalArrow);
                view.setTextColor(normalTextColor);
            }
        }
        sortPopup = new SortByFieldPopupWindow(fieldTitles, true);
        // -1 resets to code "37" descending, while -2 keeps the values given to setFieldAndOrder.
        if (currentSortIndex == -1) {
            sortField = "37";
            sortOrder2 = descOrder;
        }
        sortPopup.setSortFieldOrder(sortField, sortOrder2);
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String newSortField, String newOrder) {
                if (TextUtils.isEmpty(newSortField))
                    return;
                previousSortIndex = currentSortIndex;
                if (newSortField.equals("myOrder")) {//我的排序
                    currentSortIndex = -1;
                } else {
                    // An unknown code sets index 0, which highlights a header only if one is
                    // registered under id 0, yet sortField and sortOrder2 still take the choice;
                    // "myOrder" keeps the old field and order.
                    if (codeToId.containsKey(newSortField)) {
                        currentSortIndex = codeToId.get(newSortField);
                    } else
                        currentSortIndex = 0;
                    sortField = newSortField;
                    sortOrder2 = newOrder;
                }
                changeArrow(currentSortIndex, previousSortIndex);
                changeIconAndTitle();
                performRequest(false);
            }
        });
        changeIconAndTitle();
    }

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

    public void setFieldAndOrder(String sortField, String sortOrder2) {
        this.sortField = sortField;
        this.sortOrder2 = sortOrder2;
        // Lets findTitleAndSetClick keep these values instead of resetting to "37", with no header
        // starting highlighted.
        currentSortIndex = -2;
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
    public class SortTitleClickListener implements View.OnClickListener {
        public int fieldId;

        /**
         * @param fieldId 屏幕显示的id
         */
        public SortTitleClickListener(int fieldId) {
            this.fieldId = fieldId;
        }

        @Override
        public void onClick(View v) {
            previousSortIndex = currentSortIndex;
            currentSortIndex = fieldId;
            // Ids are compared, so clicking the highlighted header flips the order, e.g. "D" to
            // "A", and stores it for that id; another header takes its own stored field and order.
            if (currentSortIndex != previousSortIndex) {// 不同的域
                sortField = sortFields.get(currentSortIndex);
                sortOrder2 = sortOrders.get(currentSortIndex);
            } else {// 同一个域
                sortOrder2 = sortOrder2.equals(ascOrder) ? descOrder : ascOrder;
                sortOrders.put(currentSortIndex, sortOrder2);
            }
            changeArrow(currentSortIndex, previousSortIndex);
            if (sortPopup != null)
                sortPopup.setSortFieldOrder(sortField, sortOrder2);
            performRequest(false);
            changeIconAndTitle();

        }
    }


}
