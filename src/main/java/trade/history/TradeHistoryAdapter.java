/*
 * Shows trade history records in a list. Each row shows a buy/sell label and colour, quantity,
 * stock code with "SZ." and "SH." removed, stock name without line breaks, execution price,
 * reference number and formatted date/time fields. The adapter keeps its own copy of the records.
 * setListItem copies the new list on the calling thread, then swaps the contents and calls
 * notifyDataSetChanged together on the main thread. Buy and sell colours are read once from the
 * theme when the adapter is built.
 */
package trade.history;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import trade.model.TradeRecord;

import java.util.ArrayList;

public class TradeHistoryAdapter extends BaseAdapter {

    /**
     * Shared by all instances to post list updates from background threads to the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    /**
     * Final; only its contents are replaced, always through setListItem or the constructor.
     */
    private final ArrayList<TradeRecord> items = new ArrayList<>();
    private final int buyColor;
    private final int sellColor;

    public TradeHistoryAdapter(Context context, ArrayList<TradeRecord> data) {
        this.context = context;
        items.clear();
        items.addAll(data);
        // Buy and sell colours fall back to white when the theme does not define them.
        TypedArray ta = AuxiliaryUtil.getCurActivity()
                .obtainStyledAttributes(new int[]{R.attr.com_talrotia_status_buy, R.attr.com_talrotia_status_sell, R.attr.com_talrotia_app_bg});
        buyColor = ta.getColor(0, Color.WHITE);
        sellColor = ta.getColor(1, Color.WHITE);
        ta.recycle();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows get their holder back from the tag that bindViews stored.
        HistoryViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_history_listitem, parent, false);
            holder = new HistoryViewHolder();
            bindViews(holder, convertView);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        if (holder != null && items.size() > 0) {
            TradeRecord tradeRecord = items.get(position);
            bindOrder(holder, tradeRecord);
        }

        return convertView;
    }

    public void setListItem(ArrayList<TradeRecord> items) {
        // The copy is taken at once, so the caller may change its list afterward without affecting
        // what is applied.
        final ArrayList<TradeRecord> copy = new ArrayList<>(items);
        // The list contents change together with the notification, on the main thread.
        Runnable apply = () -> {
            this.items.clear();
            this.items.addAll(copy);
            notifyDataSetChanged();
        };
        // On the main thread the swap runs synchronously; otherwise it is posted and runs after
        // this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            apply.run();
        } else {
            mainHandler.post(apply);
        }
    }

    private void bindViews(HistoryViewHolder viewHolder, View view) {
        // Status icon is resized to 16 by 16; the stock name text size is set to 14 below.
        AuxiliaryUtil.reSizeView(view.findViewById(R.id.img_statu), 16, 16);
        viewHolder.quantityView = view.findViewById(R.id.order_qty);
        viewHolder.orderTypeView = view.findViewById(R.id.order_type);
        viewHolder.stockCodeView = view.findViewById(R.id.order_stock_code);
        viewHolder.stockNameView = view.findViewById(R.id.order_stock_name);
        AuxiliaryUtil.setTextSize(viewHolder.stockNameView, 14.0F);
        viewHolder.exePriceView = view.findViewById(R.id.exe_price);
        viewHolder.orderNoView = view.findViewById(R.id.order_no);
        viewHolder.orderDateView = view.findViewById(R.id.order_date);
        viewHolder.orderTimeView = view.findViewById(R.id.order_time);
        viewHolder.exeDatetimeView = view.findViewById(R.id.order_exe_datetime);
        // Stores the holder so getView can rebind recycled rows without lookups.
        view.setTag(viewHolder);
    }

    private static class HistoryViewHolder {
        TransTextView quantityView;
        TransTextView orderTypeView;
        TransTextView stockCodeView;
        TextView stockNameView;
        TransTextView exePriceView;
        TransTextView orderNoView;
        TransTextView orderDateView;
        TransTextView orderTimeView;
        TransTextView exeDatetimeView;
    }

    private void bindOrder(HistoryViewHolder viewHolder, TradeRecord uiOrder) {
        // Only an order type of exactly "B" gives the buy label and colour; any other value,
        // including null, shows sell.
        viewHolder.orderTypeView.setText(("B".equals(uiOrder.getOrderType())) ? AuxiliaryUtil.getString(R.string.buy) : AuxiliaryUtil.getString(R.string.sell));
        viewHolder.orderTypeView.setTextColor(("B".equals(uiOrder.getOrderType())) ? buyColor : sellColor);
        viewHolder.quantityView.setText(uiOrder.getTradeQty());
        // Example: "SZ.000001" is shown as "000001"; both prefixes are removed wherever they occur
        // in the code.
        viewHolder.stockCodeView.setText(uiOrder.getStockCode().replace("SZ.", "").replace("SH.", ""));
        viewHolder.stockNameView.setText(uiOrder.getStockName().replace("\n", ""));
        viewHolder.exePriceView.setText(uiOrder.getExePrice());
        viewHolder.orderNoView.setText(uiOrder.getRefNumber());
        viewHolder.exeDatetimeView.setText(TradeUtil.getUIDatetimeFromStoreDatetime(uiOrder.getOrderDatetime()));
        // The date and time columns both come from getExeTime, through two different TradeUtil
        // formatters.
        viewHolder.orderDateView.setText(TradeUtil.getHistDateFromStoreDate2(uiOrder.getExeTime()));
        viewHolder.orderTimeView.setText(TradeUtil.getUIDatetimeFromStoretime(uiOrder.getExeTime()));
    }

}
