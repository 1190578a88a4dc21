/*
 * Shows a centred popup with a buy list and a sell list, each offering up to four quantities taken
 * from a total volume. setData splits the volume into one, two, three and four shares, each
 * rounded down to whole lots. Splits that repeat or come to zero are shown as "--". Tapping a row
 * that has a value passes its position and formatted text to the LotSelectListener and closes the
 * popup. show adds the popup to CommonUtils.popupWindows, and the dismiss listener removes it
 * again.
 */
package app.trade.order;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import static com.talrotia.library.external.utils.AuxiliaryUtil.getArray;
import static com.talrotia.library.external.utils.AuxiliaryUtil.getColor;
import static com.talrotia.library.external.utils.AuxiliaryUtil.getCurActivity;
import static com.talrotia.library.external.utils.AuxiliaryUtil.getString;

public class LotSizePopup extends PopupWindow {

    /**
     * Row i of each list shows element i of buyValues or sellValues; the click handlers read these
     * fields, so they always match the arrays set last.
     */
    ListView buyList;
    ListView sellList;

    private LotSelectListener listener;

    private OrderBookAdapter buyAdapter;
    private OrderBookAdapter sellAdapter;
    private View contentView;

    /**
     * Colours stay -1 until initViews reads them from resources and the theme.
     */
    private int bidColor = -1;
    private int askColor = -1;
    private int bidNoDataColor = -1;
    private int askNoDataColor = -1;
    private int valueNoDataColor = -1;
    private int textColor = -1;
    private View anchor;

    String[] buyValues=new String[4];
    String[] sellValues=new String[4];
    /**
     * Whole numbers with grouping and no decimals, for example 10000 shown as 10,000 with an
     * English locale.
     */
    protected NumberFormat numberFormat = new DecimalFormat("#,###,###");


    /**
     * Binds one side's titles to its quantity strings. Titles come from the buy or sell string
     * array, and values is indexed by the same position, so it needs at least as many entries as
     * titles.
     */
    class OrderBookAdapter extends BaseAdapter{
        String[] values ;
        String[] titles;
        boolean isBuy;

        public OrderBookAdapter(String[] values, boolean isBuy){
            this.values = values;
            titles = getArray(isBuy?R.array.trade_buy:R.array.trade_sell);
            this.isBuy = isBuy;
        }
        @Override
        public int getCount() {
            // The row count comes from the titles resource, not from values.
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderBookViewHolder viewHolder;
            if(convertView==null){
                convertView = LayoutInflater.from(getCurActivity()).inflate(R.layout.com_talrotia_onhand_item, parent, false);
                viewHolder=new OrderBookViewHolder();
                viewHolder.title=(TransTextView) convertView.findViewById(com.qualevik.fidosdklib.R.id.title);
                viewHolder.value=(TransTextView) convertView.findViewById(R.id.value);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(OrderBookViewHolder)convertView.getTag();
            }
            viewHolder.title.setText(titles[position]);
            // A null array, an empty string or "--" all show as no data, with dimmed title and
            // value colours.
            if (null == values || StringUtil.isEmpty(values[position])|| values[position].equals("--")) {
                viewHolder.value.setText("--");
                if (isBuy){
                    viewHolder.title.setTextColor(getBidNoDataColor(LotSizePopup.this));
                    viewHolder.value.setTextColor(getValueNoDataColor(LotSizePopup.this));
                }
                else {
                    viewHolder.title.setTextColor(getAskNoDataColor(LotSizePopup.this));
                    viewHolder.value.setTextColor(getValueNoDataColor(LotSizePopup.this));
                }
            }else{
                // A present value gets the share unit string appended and uses the bid or ask
                // colour for its title.
                viewHolder.value.setText(values[position] + getString(R.string.share));
                if (isBuy) {
                    viewHolder.title.setTextColor(getBidColor(LotSizePopup.this));
                    viewHolder.value.setTextColor(getTextColor(LotSizePopup.this));
                }
                else {
                    viewHolder.title.setTextColor(getAskColor(LotSizePopup.this));
                    viewHolder.value.setTextColor(getTextColor(LotSizePopup.this));
                }
            }
            return convertView;
        }

        /**
         * Swaps in the array and side, reloads the titles for that side and redraws.
         */
        public void setData(String[] values, boolean isBuy){
            this.values=values;
            this.isBuy = isBuy;
            this.titles = getArray(this.isBuy?R.array.trade_buy:R.array.trade_sell);
            notifyDataSetChanged();
        }

        class OrderBookViewHolder{
            TransTextView title;
            TransTextView value;
        }

    }

    public LotSizePopup(View anchor) {
        super(getCurActivity());
        this.anchor = anchor;
        initViews();
    }

    /**
     * Overwrites the current arrays in place with "--", so both lists show no data and no row can
     * be clicked.
     */
    public void clearData(){
        for(int i=0;i<4;i++){
            buyValues[i]="--";
        }
        buyAdapter.setData(buyValues, true);
        for(int i=0;i<4;i++){
            sellValues[i]="--";
        }
        sellAdapter.setData(sellValues, false);
    }
    /**
     * Must run before setData or clearData, because it creates both adapters and reads the colours
     * they use.
     */
    public void initViews() {
        // Undoes the registration made in show, however the popup is closed.
        setOnDismissListener(() -> CommonUtils.popupWindows.remove(LotSizePopup.this));

        contentView = LayoutInflater.from(getCurActivity()).inflate(R.layout.com_talrotia_select_lot_popup, null);
        setContentView(contentView);
        // Width is the smaller of CommonUtils.screenHeight and the current display width, less 30
        // pixels.
        setWidth(Math.min(CommonUtils.screenHeight, getCurActivity().getResources().getDisplayMetrics().widthPixels) - 30);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable combined with focusable lets PopupWindow close on an outside touch
        // or the back key.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);




        buyList = contentView.findViewById(R.id.list_buy);
        buyAdapter = new OrderBookAdapter(buyValues, true);
        sellList = contentView.findViewById(R.id.list_sell);
        sellAdapter = new OrderBookAdapter(sellValues, false);

        bidColor = getColor(R.color.com_talrotia_trade_bid);
        askColor = getColor(R.color.com_talrotia_trade_ask);
        // Indices 0 to 3 of the TypedArray follow the attribute order here; a missing attribute
        // gives -1, and the array is recycled once read.
        TypedArray ta = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_txt01,
                R.attr.com_talrotia_bid_nodata,
                R.attr.com_talrotia_ask_nodata,
                R.attr.com_talrotia_valnodata
        });
        textColor = ta.getColor(0, -1);
        bidNoDataColor = ta.getColor(1, -1);
        askNoDataColor = ta.getColor(2, -1);
        valueNoDataColor = ta.getColor(3, -1);
        ta.recycle();

        buyList.setAdapter(buyAdapter);
        buyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Rows without a quantity ignore taps. A listener must have been set before a row
                // with a value is tapped, because it is called without a null check.
                if(!StringUtil.isEmpty(buyValues[position]) && !"--".equals(buyValues[position])){
                    listener.changeSelect(position, buyValues[position]);
                    dismiss();
                }
            }
        });

        sellList.setAdapter(sellAdapter);
        sellList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if(!StringUtil.isEmpty(sellValues[position]) && !"--".equals(sellValues[position])){
                    listener.changeSelect(position, sellValues[position]);
                    dismiss();
                }
            }
        });

    }

    /**
     * Replaces one side's four quantities. With totVol 10500 and mShareQuantity 1000 the splits
     * are 10000, 5000, 3000 and 2000. A zero or negative totVol shows all four as "--".
     */
    public void setData(double totVol,int mShareQuantity,boolean isBuy){
        String[] result = new String[4];

        double value1 = 0, value2, value3, value4;

        if(totVol > 0){
            // Split the volume into 1, 2, 3 and 4 parts, rounded down to whole lots
            if(mShareQuantity > 0){
                value1 = (Math.floor(totVol / mShareQuantity)) * mShareQuantity;
                value2 = (Math.floor(totVol / (mShareQuantity * 2))) * mShareQuantity;
                value3 = (Math.floor(totVol / (mShareQuantity * 3))) * mShareQuantity;
                value4 = (Math.floor(totVol / (mShareQuantity * 4))) * mShareQuantity;
            }else{
                value1 = totVol;
                value2 = Math.floor(totVol / 2);
                value3 = Math.floor(totVol / 3);
                value4 = Math.floor(totVol / 4);
            }

            // Drop repeated splits so they show as "--"
            if (value1 == value2) {
                value2 = 0;
                value3 = 0;
                value4 = 0;
            }else if(value2 == value3){
                value3 = 0;
                value4 = 0;
            }else if(value3 == value4){
                value4 = 0;
            }

            result[0] = value1 == 0 ? "--" : numberFormat.format(value1);
            result[1] = value2 == 0 ? "--" : numberFormat.format(value2);
            result[2] = value3 == 0 ? "--" : numberFormat.format(value3);
            result[3] = value4 == 0 ? "--" : numberFormat.format(value4);

        }else{
            result[0]="--";
            result[1]="--";
            result[2]="--";
            result[3]="--";
        }
        // A new array replaces the field, so the click handler sees the same values the adapter
        // shows; the other side is left untouched.
        if (isBuy){
            buyValues = result;
            buyAdapter.setData(buyValues, isBuy);
        }
        else {
            sellValues = result;
            sellAdapter.setData(sellValues, isBuy);
        }
    }


    public interface LotSelectListener{
        void changeSelect(int position, String value);
    }

    public void setItemSelectChangeListener(LotSelectListener listener){
        this.listener = listener;
    }

    /**
     * The anchor is used only as the window token; the popup is centred on the screen.
     */
    public void show(){
        CommonUtils.popupWindows.add(this);
        this.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }


    /**
     * These static accessors give OrderBookAdapter.getView the colours of its enclosing popup.
     */
    static int getBidColor(LotSizePopup popup) {
        return popup.bidColor;
    }
    static int getBidNoDataColor(LotSizePopup popup) {
        return popup.bidNoDataColor;
    }
    static LotSelectListener getListener(LotSizePopup popup) {
        return popup.listener;
    }
    static int getValueNoDataColor(LotSizePopup popup) {
        return popup.valueNoDataColor;
    }

    static int getAskColor(LotSizePopup popup) {
        return popup.askColor;
    }
    static int getAskNoDataColor(LotSizePopup popup) {
        return popup.askNoDataColor;
    }
    static int getTextColor(LotSizePopup popup) {
        return popup.textColor;
    }
}
