/*
 * Keeps the sort state for a row of column-header views and a popup list of sort fields.
 * findTitleAndSetClick must run first. It reads the theme arrows and colours, picks the header ids
 * and field keys for a page flag, puts a SortClickListener on each header and builds the popup.
 * Header taps and popup choices both update the shared currentField, currentOrder and
 * current/previous view ids, redraw the arrows through changeArrow, and sync the popup and its
 * title text and icon. A header tap then calls sendSortRequest, and a popup choice calls
 * performRequest(false).
 */
package app.sort;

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

/**
 * 字段排序
 */
public abstract class SortHeaderFragment extends TradeBase {

    public static String MY_ORDER_FIELD = "tradeMyOrder";
    public static String MY_ORDER_KEY = "tradeMyOrder";
    public static String ASC_ORDER = "A";
    /**
     * changeFieldAndOrder compares popup choices against this name, while the popup and
     * sortFieldKeys use MY_ORDER_FIELD, so the two must hold the same value for the
     * default-ordering entry to be recognised.
     */
    public static String MY_ORDER_NAME = "tradeMyOrder";

    public static String ASC_VALUE = "A";

    public static String ASC_CODE = "A";
    /**
     * The order strings compared throughout: ascOrder matches ASC_ORDER, and descOrder is the
     * default for every header that has not been selected.
     */
    public final String ascOrder = "A";
    public final String descOrder = "D";

    /**
     * fieldViewIds and fieldNames are parallel arrays, one entry per header. sortFieldKeys has one
     * extra leading MY_ORDER_FIELD entry for the popup.
     */
    public int[] fieldViewIds;
    public String[] fieldNames;
    public String[] sortFieldKeys;


    /**
     * These maps are keyed by header view id: the last order and field of each header, and the
     * header view itself.
     */
    public SparseArray<String> viewOrders = new SparseArray<>();
    public SparseArray<String> viewFields = new SparseArray<>();
    public SparseArray<TitleArrowTextView> titleViews = new SparseArray<>();
    public Drawable ascDrawable, descDrawable, normalDrawable;
    public int normalTextColor, selectedTextColor;

    /**
     * Maps a field name back to its header id, so a field chosen in the popup can highlight the
     * matching header.
     */
    public Map<String, Integer> fieldToViewId = new HashMap<>();


    //当前是升还是降
    public String currentOrder = descOrder;
    // 默认升还是降
    public String defaultOrder = descOrder;
    public String currentField = "1";
    /**
     * -1 means no header is selected, which is the state used for the default ordering entry.
     */
    public int currentViewId = -1;  // 选中那个TextView
    public int previousViewId = R.id.code;

    public SortByFieldPopupWindow sortPopup;

    /**
     * changeIconAndTitle rewrites index 0 of the texts and index 1 of the icons each time the sort
     * changes.
     */
    public int[] titleIcons = new int[]{R.drawable.com_talrotia_icon_edit, R.drawable.com_talrotia_desc};
    public String[] titleTexts = new String[]{AuxiliaryUtil.getString(R.string.com_talrotia_more_sort)};

    /**
     * The previous header is reset before the current one is styled, so when both ids are equal
     * (the same header tapped twice) it ends up selected with the new arrow. Ids with no header,
     * such as -1, give null and are skipped.
     */
    public void changeArrow(int curTextViewId, int preTextViewId) {
        TitleArrowTextView curTextView = titleViews.get(curTextViewId);
        TitleArrowTextView preTextView = titleViews.get(preTextViewId);
        if (preTextView != null) {
            preTextView.setArrow(normalDrawable);
            preTextView.setTextColor(normalTextColor);
        }
        if (curTextView != null) {
            curTextView.setArrow(getDrawable(currentOrder, true));
            curTextView.setTextColor(selectedTextColor);
        }
    }

    /**
     * When selected, any order other than ASC_ORDER, including null, gets the descending arrow.
     * When unselected, the normal arrow is always used.
     */
    private Drawable getDrawable(String sortField, boolean isSelect) {
        Drawable tempDrawable;

        if (ASC_ORDER.equals(sortField)) {
            if (isSelect) {
                tempDrawable = ascDrawable;
            } else {
                tempDrawable = normalDrawable;
            }
        } else {
            if (isSelect) {
                tempDrawable = descDrawable;
            } else {
                tempDrawable = normalDrawable;
            }
        }
        return tempDrawable;
    }


    /**
     * One listener per header, holding that header's view id.
     */
    public class SortClickListener implements View.OnClickListener {

        //当前TextView的id
        public int viewId;

        public SortClickListener(int viewId) {
            this.viewId = viewId;
        }


        @Override
        public void onClick(View v) {
            // The selection is shifted before the comparison. A second tap on the same header
            // flips its order and stores it, so that header keeps its direction. Switching headers
            // restores that header's stored field and order instead. For example, code D, tap code
            // gives A, tap name gives D, tap code again gives A.
            previousViewId = currentViewId;
            currentViewId = viewId;
            // 如果是相同的项目
            if (currentViewId == previousViewId) {
                // 倒序
                currentOrder = currentOrder.equals(ASC_ORDER) ? descOrder : ASC_ORDER;
                viewOrders.put(currentViewId, currentOrder);
            } else {
                currentField = viewFields.get(currentViewId);
                currentOrder = viewOrders.get(currentViewId);
            }
            changeArrow(currentViewId, previousViewId);
            // sortPopup is null until findTitleAndSetClick has built it.
            if (sortPopup != null) {
                sortPopup.setSortFieldOrder(currentField, currentOrder);
                changeIconAndTitle();
            }
            sendSortRequest();
        }
    }

    public abstract void sendSortRequest();


    /**
     * The default ordering entry clears the header selection (id -1) and stores its order in
     * defaultOrder, leaving currentOrder alone. Any other name takes its header id from
     * fieldToViewId, and unknown names keep id 0, which matches no header. sortPopup must already
     * exist, because it is dereferenced without a check.
     */
    private void changeFieldAndOrder(String fieldName, String order) {
        previousViewId = currentViewId;
        int tempViewId = 0;
        if (fieldName.equals(MY_ORDER_NAME)) {
            tempViewId = -1;
            currentField = fieldName;
            defaultOrder = order;
        } else {
            if (fieldToViewId.containsKey(fieldName)) {
                tempViewId = fieldToViewId.get(fieldName);
            }
            currentField = fieldName;
            currentOrder = order;
        }
        currentViewId = tempViewId;
        changeArrow(currentViewId, previousViewId);
        if (currentViewId < 0) {
            sortPopup.setSortFieldOrder(MY_ORDER_FIELD, defaultOrder);
        } else {
            sortPopup.setSortFieldOrder(currentField, currentOrder);
        }
        changeIconAndTitle();
    }

    /**
     * The default ordering always shows the descending icon. Otherwise "A" shows ascending and "D"
     * descending, and any other order value leaves the icon as it was.
     */
    private void changeIconAndTitle() {
        titleTexts[0] = AuxiliaryUtil.getString(R.string.com_talrotia_more_sort) + ":" + sortPopup.getNameString();
        if (currentViewId < 0) {
            titleIcons[1] = R.drawable.com_talrotia_desc;
        } else {
            if (currentOrder.equals(ASC_ORDER)) {
                titleIcons[1] = R.drawable.com_talrotia_asc;
            } else if (currentOrder.equals(descOrder)) {
                titleIcons[1] = R.drawable.com_talrotia_desc;
            }
        }
    }


    /**
     * Relies on findTitleAndSetClick having filled fieldViewIds and having stored a view in
     * titleViews for each id.
     */
    public void clearListenerForTitle(View rootView) {
        for (int i = 0; i < fieldViewIds.length; i++) {
            int viewId = fieldViewIds[i];
            // 移除排序标题监听
            titleViews.get(viewId).setOnClickListener(null);
        }
    }

    /**
     * Returns one of three codes, chosen by the first SettingLibHelper.checkLan check that passes.
     * It replaces the sort key of the name header.
     */
    public String getNameSortField() {
        String lan = "";
        if (SettingLibHelper.checkLan(0)) {
            lan = "2";
        } else if (SettingLibHelper.checkLan(1)) {
            lan = "3";
        } else {
            lan = "4";
        }
        return lan;
    }


    public void findTitleAndSetClick(int pageFlag, View rootView, String field, String order) {
        //通过字段和类型获取views，fields
        currentField = field;
        currentOrder = order;
        // The attribute indices 0 to 4 below follow the order of this array. Colours fall back to
        // -1 when missing. normalDrawable is tinted by multiplying it with normalTextColor, and
        // the array is recycled only after every value has been read.
        TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_asc,
                R.attr.com_talrotia_desc,
                R.attr.com_talrotia_sorting_normal,
                R.attr.com_talrotia_field_header_txt,
                R.attr.com_talrotia_field_header_select,
        });
        ascDrawable = ta.getDrawable(0);
        descDrawable = ta.getDrawable(1);
        normalDrawable = ta.getDrawable(2);
        normalTextColor = ta.getColor(3, -1);
        selectedTextColor = ta.getColor(4, -1);
        normalDrawable.setColorFilter(new LightingColorFilter(normalTextColor, 0x00000000));
        ta.recycle();

        //将各个界面的id存储到集合中，方便下一步对其进行监听
        if (pageFlag == 3) {
            // Flags 1 and 4 give identical arrays. Any other flag leaves the three arrays as they
            // were before this call.
            fieldViewIds = new int[]{R.id.buy_sell, R.id.name, R.id.code,
                    R.id.quantity, R.id.exe_price, R.id.order_time,};
            fieldNames = new String[]{"buy_sell", "stock_name", "stock_code", "Quantity", "exe_price",
                    "exe_time"};
            sortFieldKeys = new String[]{MY_ORDER_FIELD, "buy_sell", "stock_name", "stock_code", "Quantity",
                    "exe_price", "exe_time"};

        } else if (pageFlag == 2) {
            fieldViewIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.exchange_code,
                    R.id.onhand, R.id.sell_queue, R.id.marketvalue, R.id.marginVal,
                    R.id.avgCost, R.id.profitLoss};

            fieldNames = new String[]{"stock_code", "stock_name", "stock_nominal", "exchange_code",
                    "stock_on_hand", "sell_queue", "market_val", "Margin_Val", "avg_cost" , "profitLoss"};
            sortFieldKeys = new String[]{MY_ORDER_FIELD, "stock_code", "stock_name", "stock_nominal", "exchange_code",
                    "stock_on_hand", "sell_queue", "market_val", "Margin_Val", "avg_cost", "profitLoss"};
        } else if (pageFlag == 1) {
            fieldViewIds = new int[]{R.id.buy_sell, R.id.status, R.id.name, R.id.code,
                    R.id.quantity, R.id.exe_price, R.id.trade, R.id.exe_time,};
            fieldNames = new String[]{"buy_sell", "order_status", "stock_name", "stock_code", "Quantity",
                    "exe_price", "trade", "exe"};
            sortFieldKeys = new String[]{MY_ORDER_FIELD, "buy_sell", "order_status", "stock_name", "stock_code",
                    "Quantity", "exe_price", "trade", "exe"};
        } else if (pageFlag == 4) {
            fieldViewIds = new int[]{R.id.buy_sell, R.id.status, R.id.name, R.id.code,
                    R.id.quantity, R.id.exe_price, R.id.trade, R.id.exe_time,};
            fieldNames = new String[]{"buy_sell", "order_status", "stock_name", "stock_code", "Quantity",
                    "exe_price", "trade", "exe"};
            sortFieldKeys = new String[]{MY_ORDER_FIELD, "buy_sell", "order_status", "stock_name", "stock_code",
                    "Quantity", "exe_price", "trade", "exe"};
        }


        //第二个字段（名称）排序字段的更新
        int nameIndex = 1;
        // Finds the position of the name header, falling back to 1. For example, pageFlag 1 has
        // name at index 2, so its popup key sortFieldKeys[3] is also replaced.
        for (int k = 0; k < fieldViewIds.length; k++) {
            if (fieldViewIds[k] == R.id.name) {
                nameIndex = k;
                break;
            }
        }
        fieldNames[nameIndex] = getNameSortField();
        // sortFieldKeys is shifted one place by the leading MY_ORDER_FIELD, so fieldNames[nameIndex]
        // pairs with sortFieldKeys[nameIndex + 1].
        if (sortFieldKeys.length > nameIndex + 1) {
            sortFieldKeys[nameIndex + 1] = fieldNames[nameIndex];
        }

        for (int j = 0; j < fieldViewIds.length; j++) {
            int viewId = fieldViewIds[j];
            // Each listed id must resolve to a TitleArrowTextView under rootView. Every header
            // starts unselected with descOrder and its own field name, unless its id equals
            // currentViewId.
            TitleArrowTextView textView = rootView.findViewById(viewId);
            AuxiliaryUtil.reSizeView(textView, 0, 20);
            // 添加排序标题监听

            textView.setOnClickListener(new SortClickListener(viewId));
            titleViews.put(viewId, textView);
            fieldToViewId.put(fieldNames[j], viewId);
            //当前选中项
            if (viewId == currentViewId) {
                viewOrders.put(viewId, currentOrder);
                viewFields.put(viewId, currentField);
                textView.setArrow(getDrawable(currentOrder, true));
                textView.setTextColor(selectedTextColor);
            } else {
                viewOrders.put(viewId, descOrder);
                viewFields.put(viewId, fieldNames[j]);
                textView.setArrow(normalDrawable);
                textView.setTextColor(normalTextColor);
            }
        }


        sortPopup = new SortByFieldPopupWindow(sortFieldKeys, true);
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String fieldName, String order) {
                // Empty field names from the popup are ignored, so no state changes and no request
                // is made.
                if (TextUtils.isEmpty(fieldName)) {
                    return;
                }
                changeFieldAndOrder(fieldName, order);
                performRequest(false);
            }
        });
        // Initial sync of headers and popup. For the default-ordering field, the stored
        // defaultOrder is used instead of the order that was passed in, so that order only lands
        // in currentOrder.
        if (MY_ORDER_FIELD.equals(currentField)) {
            changeFieldAndOrder(currentField, defaultOrder);
        } else {
            changeFieldAndOrder(currentField, currentOrder);
        }
    }


    /**
     * Dismisses the popup if it is still showing while the fragment's views are being torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }
}
