/*
 * Shows a centered dialog where the user picks one sort field from a list and an ascending or
 * descending order, then reports the choice to a listener when the confirm button is pressed.
 * Field keys map to display labels through one of two name tables, chosen once at construction.
 * The dialog keeps two pairs of state: current field and order, which change as the user taps, and
 * saved field and order, which `setSortFieldOrder` sets and confirm commits. `show()` always
 * resets the current pair to the saved pair, and `getNameString` describes only the saved pair.
 * The MY_ORDER key has no direction, so it greys out and disables both order rows.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;

import java.util.HashMap;

/**
 * 排序popupWindow
 */
public class SortByFieldPopupWindow extends Dialog {
    /**
     * Field key with no sort direction; selecting it disables the ascending and descending rows,
     * and `setSortFieldOrder` leaves the order unchanged for it.
     */
    @Keep
    public static final String MY_ORDER = "myOrder";

    // 交易-我的订单列表
    @Keep
    public static final String TRADE_MY_ORDER = "tradeMyOrder";
    /**
     * Order codes passed to the listener and compared in updateSelection; any other value leaves
     * both order radios as they were.
     */
    @Keep
    public static final String ASC = "A"; //升序
    @Keep
    public static final String DESC = "D"; //降序
    /**
     * Pending choice, changed by list and order taps but committed only by the confirm button.
     */
    private String currentField; //当前选中field
    public String[] sortFields; //所有field
    private OnSortFieldChangeListener changeListener; //选择变化监听器
    private View descView, ascView; // 降序、升序
    private TextView descNameView, ascNameView;
    private ImageView descRadio, ascRadio;
    private TextView sureButton;
    /**
     * Defaults to descending until setSortFieldOrder or show() overwrites it, including with null
     * if no order was ever saved.
     */
    private String currentOrder = DESC; //当前的排序方式,升序or降序
    private View rootView; //根view
    SortAdapter sortAdapter;
    /**
     * Field key to display label, filled by loadFullFieldNames or loadLimitedFieldNames; a key
     * missing from the active table gets a null label.
     */
    HashMap<String, String> fieldNames = new HashMap<String, String>();
    ListView sortListView;
    /**
     * Last committed state, which show() restores, so taps made before a dismissal without confirm
     * are discarded on the next opening.
     */
    private String savedField;
    private String savedOrder;
    private boolean useLimitedFields;

    // 交易
    @Keep
    public static final String MARKET_VAL = "market_val";
    @Keep
    public static final String STOCK_CODE = "stock_code";
    @Keep
    public static final String STOCK_NAME = "stock_name";
    @Keep
    public static final String NOMINAL = "stock_nominal";
    @Keep
    public static final String PRICE = "price";
    @Keep
    public static final String AVG_PRICE = "avg_price";
    @Keep
    public static final String REF_NO = "ref_no";
    @Keep
    public static final String EXE_TIME = "exe_time";
    @Keep
    public static final String BUY_SELL = "buy_sell";
    @Keep
    public static final String ORDER_STUTAS = "order_status";
    @Keep
    public static final String GOOD_TIL = "good_til";
    @Keep
    public static final String STOCK_ON_HAND = "stock_on_hand";
    @Keep
    public static final String ORDER_TYPE = "order_type";
    @Keep
    public static final String ORDER_TIMR = "order_time";
    @Keep
    public static final String EXE_PRICE = "exe_price";
    @Keep
    public static final String SELL_QUEUE = "sell_queue";
    @Keep
    public static final String EXCHANGE_CODE = "exchange_code";

    /**
     * Fallback colors, used when the current theme doesn't define the two sort color attributes
     * read in loadColors.
     */
    private int selectedColor = Color.rgb(247, 144, 30);
    private int unselectedColor = Color.rgb(100, 99, 99);

    /**
     * initWindow must run before initViews because initViews looks up views inside the rootView it
     * inflates; clickListener is already set, since field initializers run before the constructor
     * body.
     */
    @Keep
    public SortByFieldPopupWindow(String[] sortFieldss, boolean showNormal) {
        super(CommonUtils.currentActivity);
        this.useLimitedFields = false;
        initWindow(showNormal);
        initViews(sortFieldss);
    }
    /**
     * limitedFields must be stored before initViews, which picks the name table from it.
     */
    @Keep
    public SortByFieldPopupWindow(String[] sortFieldss, boolean showNormal, boolean limitedFields) {
        super(CommonUtils.currentActivity);
        this.useLimitedFields = limitedFields;
        initWindow(showNormal);
        initViews(sortFieldss);
    }

    /**
     * Wires rows, order toggles and the confirm button to clickListener, and fills the label table
     * last. The list shows fields in the order of the given array, which must be non-null because
     * the adapter reads its length.
     */
    public void initViews(final String[] fields) {
        sortFields = fields;
        loadColors();
        descView = rootView.findViewById(R.id.dec_view);
        ascView = rootView.findViewById(R.id.asc_view);
        ascNameView = ascView.findViewById(R.id.name);
        descNameView = descView.findViewById(R.id.name);
        descRadio = descView.findViewById(R.id.radioButton);
        ascRadio = ascView.findViewById(R.id.radioButton);
        sureButton = rootView.findViewById(R.id.sure);
        ascNameView.setText(CommonUtils.getString(R.string.com_talrotia_sort_asc));
        descNameView.setText(CommonUtils.getString(R.string.com_talrotia_sort_desc));
        descView.setOnClickListener(clickListener);
        ascView.setOnClickListener(clickListener);
        sureButton.setOnClickListener(clickListener);
        sortListView = rootView.findViewById(R.id.sort_list);
        sortAdapter = new SortAdapter();
        sortListView.setAdapter(sortAdapter);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the field changes here; the order chosen so far is kept, so switching from
                // MY_ORDER back to a normal field shows the earlier direction again.
                currentField = fields[position];
                updateSelection(currentField, currentOrder);
                // Redraws every row so the previously active radio turns inactive and the tapped
                // one turns active.
                sortAdapter.notifyDataSetChanged();
            }
        });

        if (this.useLimitedFields == true) {
            loadLimitedFieldNames();
        } else {
            loadFullFieldNames();
        }
    }

    /**
     * Repaints only the two order rows; the field list is repainted separately by the adapter.
     */
    private void updateSelection(String field, String order) {
        if (MY_ORDER.equals(field)) {
            ascNameView.setTextColor(unselectedColor);
            descNameView.setTextColor(unselectedColor);
            descRadio.setImageResource(R.drawable.com_talrotia_bullet_inactive);
            ascRadio.setImageResource(R.drawable.com_talrotia_bullet_inactive);
            // Clickability is restored in the else branch, so leaving MY_ORDER enables the order
            // rows again.
            descView.setClickable(false);
            ascView.setClickable(false);
        } else {
            descView.setClickable(true);
            ascView.setClickable(true);
            if (ASC.equals(order)) {
                ascRadio.setImageResource(R.drawable.com_talrotia_bullet_active);
                ascNameView.setTextColor(selectedColor);
                descRadio.setImageResource(R.drawable.com_talrotia_bullet_inactive);
                descNameView.setTextColor(unselectedColor);
            } else if (DESC.equals(order)) {
                ascRadio.setImageResource(R.drawable.com_talrotia_bullet_inactive);
                ascNameView.setTextColor(unselectedColor);
                descRadio.setImageResource(R.drawable.com_talrotia_bullet_active);
                descNameView.setTextColor(selectedColor);
            }
        }
    }

    private void initWindow(boolean showNormal) {
        rootView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_sortbyfield_popup, null);
        // Android requires this request before setContentView, otherwise it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);
        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Divides before multiplying, so the width is rounded down to a multiple of four: a 1080
        // px screen gives 216 * 4 = 864, and 1079 px gives 215 * 4 = 860.
        lp.width = CommonUtils.screenWidth / 5 * 4;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // An empty drawable replaces the default dialog frame, so only the inflated layout's own
        // background is visible.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
    }

    /**
     * Builds the summary from the saved state, for example saved field "36" with order "A" gives
     * the "36" label followed by the ascending label in parentheses. An unmapped field gives
     * "null" as its label part.
     */
    @Keep
    public String getNameString() {
        return fieldNames.get(savedField) + "(" + getOrderLabel(savedOrder) + ")";
    }

    /**
     * Reads savedOrder: only ASC yields the ascending label, and any other value, null and ""
     * included, yields the descending one.
     */
    private String getOrderLabel(String order) {
        if (ASC.equals(savedOrder)) {
            return CommonUtils.getString(R.string.com_talrotia_sort_asc);
        } else {
            return CommonUtils.getString(R.string.com_talrotia_sort_desc);
        }
    }

    /**
     * Cleared first so that keys from the other table never remain. Keys "4", "3" and "2" share
     * the same name label.
     */
    private void loadFullFieldNames() {
        fieldNames.clear();
        fieldNames.put(MY_ORDER, CommonUtils.getString(R.string.com_talrotia_sort_myorder));
        fieldNames.put("1", CommonUtils.getString(R.string.com_talrotia_list_code));
        fieldNames.put("4", CommonUtils.getString(R.string.com_talrotia_list_name));
        fieldNames.put("3", CommonUtils.getString(R.string.com_talrotia_list_name));
        fieldNames.put("2", CommonUtils.getString(R.string.com_talrotia_list_name));
        fieldNames.put("34", CommonUtils.getString(R.string.com_talrotia_list_nominal));
        fieldNames.put("40", CommonUtils.getString(R.string.com_talrotia_list_change));
        fieldNames.put("36", CommonUtils.getString(R.string.com_talrotia_fid_chg_per));
        fieldNames.put("37", CommonUtils.getString(R.string.com_talrotia_fid_turnover));
        fieldNames.put("38", CommonUtils.getString(R.string.com_talrotia_fid_volume));
        fieldNames.put("43", CommonUtils.getString(R.string.com_talrotia_fid_peratio));
        fieldNames.put("55", CommonUtils.getString(R.string.com_talrotia_fid_yield));
        fieldNames.put("289", CommonUtils.getString(R.string.com_talrotia_fid_net));
        fieldNames.put("hcode", CommonUtils.getString(R.string.com_talrotia_list_hcode));
        fieldNames.put("a_code", CommonUtils.getString(R.string.com_talrotia_list_acode));
        fieldNames.put("ahPrem", CommonUtils.getString(R.string.com_talrotia_list_prem));
        fieldNames.put("hkCode", CommonUtils.getString(R.string.com_talrotia_list_hkcode));
        fieldNames.put("adrPrem", CommonUtils.getString(R.string.com_talrotia_list_adrprem));
        fieldNames.put("hkdCode", CommonUtils.getString(R.string.com_talrotia_list_hkdcode));
        fieldNames.put("cnyCode", CommonUtils.getString(R.string.com_talrotia_list_cnycode));
        fieldNames.put("cnyPrem", CommonUtils.getString(R.string.com_talrotia_list_cnyprem));
        fieldNames.put("PL", CommonUtils.getString(R.string.com_talrotia_fid_pl));
        /***交易***/
        fieldNames.put(TRADE_MY_ORDER, CommonUtils.getString(R.string.com_talrotia_sort_myorder));
        fieldNames.put(MARKET_VAL, CommonUtils.getString(R.string.com_talrotia_trade_sort_marketval));
        fieldNames.put(STOCK_CODE, CommonUtils.getString(R.string.com_talrotia_trade_sort_stockcode));
        fieldNames.put(STOCK_NAME, CommonUtils.getString(R.string.com_talrotia_trade_sort_stockname));
        fieldNames.put(NOMINAL, CommonUtils.getString(R.string.com_talrotia_trade_sort_nominal));
        fieldNames.put(PRICE, CommonUtils.getString(R.string.com_talrotia_trade_sort_price));
        fieldNames.put(AVG_PRICE, CommonUtils.getString(R.string.com_talrotia_trade_sort_avgprice));
        fieldNames.put(REF_NO, CommonUtils.getString(R.string.com_talrotia_trade_sort_refno));
        fieldNames.put(EXE_TIME, CommonUtils.getString(R.string.com_talrotia_trade_sort_exetime));
        fieldNames.put(BUY_SELL, CommonUtils.getString(R.string.com_talrotia_trade_sort_buysell));
        fieldNames.put(ORDER_STUTAS, CommonUtils.getString(R.string.com_talrotia_trade_sort_order_status));
        fieldNames.put(GOOD_TIL, CommonUtils.getString(R.string.com_talrotia_trade_sort_goodtil));
        fieldNames.put(STOCK_ON_HAND, CommonUtils.getString(R.string.com_talrotia_trade_sort_stock_onhand));

        fieldNames.put(ORDER_TYPE, CommonUtils.getString(R.string.com_talrotia_trade_sort_order_type));
        fieldNames.put(ORDER_TIMR, CommonUtils.getString(R.string.com_talrotia_trade_sort_order_time));
        fieldNames.put(EXE_PRICE, CommonUtils.getString(R.string.com_talrotia_trade_sort_exe_price));
        fieldNames.put(SELL_QUEUE, CommonUtils.getString(R.string.com_talrotia_trade_sort_sell_queue));

        fieldNames.put("Margin_Val", CommonUtils.getString(R.string.com_talrotia_trade_sort_sell_MarginVal));
        fieldNames.put(EXCHANGE_CODE, CommonUtils.getString(R.string.com_talrotia_trade_sort_exchange_code));
        fieldNames.put("trade", CommonUtils.getString(R.string.com_talrotia_trade_sort_trade));
        fieldNames.put("exe", CommonUtils.getString(R.string.com_talrotia_trade_sort_exe));
        fieldNames.put("Quantity", CommonUtils.getString(R.string.com_talrotia_trade_sort_quantity));
        fieldNames.put("avg_cost", CommonUtils.getString(R.string.com_talrotia_trade_sort_avgCost));
        fieldNames.put("profitLoss", CommonUtils.getString(R.string.com_talrotia_trade_sort_profitLoss));
    }

    private void loadColors() {
        // The index in getColor matches the position of each attribute in this array; the
        // TypedArray must be recycled after use.
        TypedArray array = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_sort_selected_color, R.attr.com_talrotia_sort_unSelected_color});
        selectedColor = array.getColor(0, selectedColor);
        unselectedColor = array.getColor(1, unselectedColor);
        array.recycle();
    }

    /**
     * Subset of the full table, except that "40" uses a different change label from the full
     * table.
     */
    private void loadLimitedFieldNames() {
        fieldNames.clear();
        fieldNames.put(MY_ORDER, CommonUtils.getString(R.string.com_talrotia_sort_myorder));
        fieldNames.put("1", CommonUtils.getString(R.string.com_talrotia_list_code));
        fieldNames.put("4", CommonUtils.getString(R.string.com_talrotia_list_name));
        fieldNames.put("34", CommonUtils.getString(R.string.com_talrotia_list_nominal));
        fieldNames.put("40", CommonUtils.getString(R.string.com_talrotia_fid_chg));
        fieldNames.put("36", CommonUtils.getString(R.string.com_talrotia_fid_chg_per));
        fieldNames.put("37", CommonUtils.getString(R.string.com_talrotia_fid_turnover));
        fieldNames.put("38", CommonUtils.getString(R.string.com_talrotia_fid_volume));
        fieldNames.put("43", CommonUtils.getString(R.string.com_talrotia_fid_peratio));
        fieldNames.put("55", CommonUtils.getString(R.string.com_talrotia_fid_yield));
        fieldNames.put("cnyCode", CommonUtils.getString(R.string.com_talrotia_list_cnycode));
        fieldNames.put("cnyPrem", CommonUtils.getString(R.string.com_talrotia_list_cnyprem));
        fieldNames.put("PL", CommonUtils.getString(R.string.com_talrotia_fid_pl));
    }

    /**
     * Sets both the pending and the saved state, so it also discards unconfirmed taps. For
     * MY_ORDER both orders keep their old values, because that field has no direction.
     */
    @Keep
    public void setSortFieldOrder(String field, String order) {
        currentField = savedField = field;
        if (!MY_ORDER.equals(field)) {
            currentOrder = savedOrder = order;
        }
        updateSelection(currentField, currentOrder);
    }

    class SortAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sortFields.length;
        }

        @Override
        public Object getItem(int position) {
            return sortFields[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so every branch below must set both the radio image and the text
         * color; otherwise a reused row would keep the previous row's highlight.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_sort_listitem, parent, false);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.name);
                holder.radioView = convertView.findViewById(R.id.radioButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String field = sortFields[position];
            holder.nameView.setText(fieldNames.get(field));

            // Compares with the pending field, so the highlight follows list taps before they are
            // confirmed.
            if (field.equals(currentField)) {
                holder.radioView.setImageResource(R.drawable.com_talrotia_bullet_active);
                holder.nameView.setTextColor(selectedColor);
            } else {
                holder.radioView.setImageResource(R.drawable.com_talrotia_bullet_inactive);
                holder.nameView.setTextColor(unselectedColor);
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            ImageView radioView;
        }

    }


    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // State is committed only when a listener is set; without one the dialog still
                // closes, and the next show() brings back the old saved values.
                case R.id.sure:
                    if (changeListener != null) {
                        savedField = currentField;
                        savedOrder = currentOrder;
                        changeListener.changeSortField(currentField, currentOrder);
                    }
                    SortByFieldPopupWindow.this.dismiss();
                    break;
                case R.id.asc_view:
                    // Changes only the pending order; neither the saved order nor the listener
                    // sees it until confirm.
                    currentOrder = ASC;
                    updateSelection(currentField, currentOrder);
                    break;
                case R.id.dec_view:
                    currentOrder = DESC;
                    updateSelection(currentField, currentOrder);
                    break;
                default:
                    break;

            }
        }
    };

    @Keep
    public void setmCallback(OnSortFieldChangeListener mChangeListener) {
        changeListener = mChangeListener;
    }

    /**
     * Receives the field key and order code; for MY_ORDER the order is whatever pending order was
     * left from earlier choices.
     */
    @Keep
    public static interface OnSortFieldChangeListener {
        void changeSortField(String field, String order);
    }

    /**
     * Passing "" for MY_ORDER has no effect on the order, since setSortFieldOrder ignores it for
     * that field. If nothing was ever saved, both values are null and the order rows show no
     * change.
     */
    @Override
    public void show() {
        if (MY_ORDER.equals(savedField)) {
            setSortFieldOrder(savedField, "");
        } else {
            setSortFieldOrder(savedField, savedOrder);
        }
        super.show();
    }

}
