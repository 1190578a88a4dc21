/*
 * Backs a ListView of trade orders. Each row shows one OrderInfo, and the rows can expand to
 * reveal modify, cancel and quote buttons. The constructor copies the initial list and reads four
 * theme colors once. getView inflates or reuses a row, fills it through fillRow, and expands only
 * the row whose reference number matches selectedRefNumber. Tapping a row toggles that selection
 * and redraws the whole list. Button taps are forwarded to the OrderActionListener with the row's
 * OrderInfo. setList swaps the data on the main thread.
 */
package app.trade.orderstatus2;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.dorravio.android.talrotia.screen.trade.order_book.model.OrderStatusStruct;
import com.dorravio.android.talrotia.screen.trade.order_book.model.OrderTypeStruct;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import order.model.OrderInfo;

import java.util.ArrayList;

/**
 * 订单状态适配器
 */
public class OrderStatusAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance posts through the same main-thread handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set on each row tap to the tapped order's stock code. It is not cleared when the row
     * collapses.
     */
    public String selectedStockCode;

    private final Context context;


    /**
     * Final, so the adapter always reads one list object. Contents are replaced by clear plus
     * addAll, and only on the main thread after construction.
     */
    private final ArrayList<OrderInfo> orderListData = new ArrayList<>();


    /**
     * Empty means no row is expanded. Compared with equals against each row's reference number in
     * getView.
     */
    public String selectedRefNumber = "";
    private final int BUYCOLOR;
    private final int SELLCOLOR;
    private final int ITEMBTN_ENABLED_COLOR;
    private final int ITEMBTN_DISABLED_COLOR;
    private OrderActionListener myListener;

    /**
     * Receives button taps from an expanded row, with the OrderInfo that row was last filled from.
     */
    public interface OrderActionListener {
        void modifyOrder(OrderInfo orderInfo);

        void jumpToQuote(OrderInfo orderInfo);

        void cancelOrder(OrderInfo orderInfo);
    }

    public OrderStatusAdapter(Context context, OrderActionListener listener, ArrayList<OrderInfo> list) {
        super();
        this.context = context;
        this.myListener = listener;
        // Copies the caller's list, so later changes to that list do not reach the adapter.
        orderListData.clear();
        orderListData.addAll(list);
        // The theme attributes are resolved against the current activity returned by AuxiliaryUtil
        // rather than the passed context.
        Activity con = AuxiliaryUtil.getCurActivity();
        int[] attrsArray = {R.attr.com_talrotia_status_buy,
                R.attr.com_talrotia_status_sell,
                R.attr.com_talrotia_statu_itembtn_enabled_color,
                R.attr.com_talrotia_statu_itembtn_disabled_color
        };
        // The indexes used below follow the order of attrsArray. A missing attribute falls back to
        // -1, which as an ARGB int is opaque white.
        TypedArray ta = con.obtainStyledAttributes(attrsArray);
        BUYCOLOR = ta.getColor(0, -1);
        SELLCOLOR = ta.getColor(1, -1);
        ITEMBTN_ENABLED_COLOR = ta.getColor(2, -1);
        ITEMBTN_DISABLED_COLOR = ta.getColor(3, -1);
        // Releases the TypedArray once all four colors are copied into fields. Any read after this
        // would fail.
        ta.recycle();
    }

    @Override
    public int getCount() {
        return orderListData.size();
    }

    @Override
    public Object getItem(int position) {
        return orderListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the list position as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup is) {

        ViewHolder holder = null;
        // A fresh row gets its views looked up once and cached in a ViewHolder stored as the
        // view's tag. A recycled row gets its holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_status_listitem, is, false);
            holder = new ViewHolder();
            bindViews(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder != null && orderListData.size() > 0) {
            fillRow(holder, orderListData.get(position));
        }
        // Runs on every bind because a recycled row may still carry the expanded state of the
        // order it showed before.
        if (selectedRefNumber.equals(orderListData.get(position).getRefNumber())) {
            holder.expandLayout.setVisibility(View.VISIBLE);
        } else {
            holder.expandLayout.setVisibility(View.GONE);
        }
        // Replaced on every bind, so the listener always refers to the position this row now
        // shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rechecks the position against the current list at tap time, because setList may
                // have shortened the list since this row was bound. For example, with 3 orders
                // left, position 3 fails the check 2 >= 3 and the tap is ignored.
                if ((getOrders(OrderStatusAdapter.this).size() - 1) >= position) {
                    OrderInfo orderInfo = (OrderInfo) getOrders(OrderStatusAdapter.this).get(position);
                    if (orderInfo != null) {
                        String refNo = orderInfo.getRefNumber();
                        selectedStockCode = orderInfo.getStockCode();

                        // tapping the expanded row again collapses it
                        if (selectedRefNumber.equals(refNo)) {
                            selectedRefNumber = "";
                        } else {
                            selectedRefNumber = refNo;
                        }

                        // Redraws every row, so the previously expanded row collapses in the same
                        // pass.
                        notifyDataSetChanged();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Returns the live list as a raw ArrayList. The click listener casts each element back to
     * OrderInfo.
     */
    static ArrayList getOrders(OrderStatusAdapter o) {
        return o.orderListData;
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    static class ViewHolder {

        ImageView statusImg, modifyImg, cancelImg, quoteImg;
        LinearLayout itemLayout, modifyLayout, cancelLayout, quoteLayout, expandLayout;
        TransTextView modifyTv, cancelTv, quoteTv;
        TransTextView stockCode, orderType, tradeType, orderPrice, status, refNo, turnover, avgPrice, exeTime, tradeAmount, orderAmount, condition;
        TextView stockName;

    }

    /**
     * Looks up every child view of a new row, applies fixed text and icon sizes once, and stores
     * the holder as the view's tag for reuse.
     */
    private void bindViews(ViewHolder holder, View convertView) {
        holder.modifyTv = convertView.findViewById(R.id.modify_tv);
        holder.cancelTv = convertView.findViewById(R.id.cancle_tv);
        holder.quoteTv = convertView.findViewById(R.id.quote_tv);
        holder.statusImg = convertView.findViewById(R.id.img_statu);
        holder.modifyImg = convertView.findViewById(R.id.modify_img);
        holder.cancelImg = convertView.findViewById(R.id.cancle_img);
        holder.quoteImg = convertView.findViewById(R.id.quote_img);
        holder.itemLayout = convertView.findViewById(R.id.linearLayout);
        holder.expandLayout = convertView.findViewById(R.id.expand_ll);
        holder.condition = convertView.findViewById(R.id.condition);
        holder.avgPrice = convertView.findViewById(R.id.order_avgprice);
        holder.turnover = convertView.findViewById(R.id.turnover);
        holder.tradeAmount = convertView.findViewById(R.id.trade_amount);
        holder.exeTime = convertView.findViewById(R.id.order_exe_time);
        holder.orderAmount = convertView.findViewById(R.id.order_amount);
        holder.orderType = convertView.findViewById(R.id.order_type);
        holder.stockCode = convertView.findViewById(R.id.order_stock_code);
        holder.stockName = convertView.findViewById(R.id.order_stock_name);
        AuxiliaryUtil.setTextSize(holder.stockName, 14);
        holder.orderPrice = convertView.findViewById(R.id.order_price);
        holder.refNo = convertView.findViewById(R.id.order_refno);
        holder.status = convertView.findViewById(R.id.order_status);

        holder.tradeType = convertView.findViewById(R.id.status_tradetype);

        holder.modifyLayout = convertView.findViewById(R.id.modify_ll);
        holder.cancelLayout = convertView.findViewById(R.id.cancle_ll);
        holder.quoteLayout = convertView.findViewById(R.id.quote_ll);
        AuxiliaryUtil.reSizeView(holder.statusImg, 16, 16);
        AuxiliaryUtil.reSizeView(holder.modifyImg, 20, 20);
        AuxiliaryUtil.reSizeView(holder.cancelImg, 20, 20);
        AuxiliaryUtil.reSizeView(holder.quoteImg, 20, 20);
        // getView reads the holder back through this tag when a row is recycled.
        convertView.setTag(holder);
    }

    /**
     * Copies the list on the caller's thread, then clears, refills and notifies on the main
     * thread. This means the adapter's data only changes where the ListView reads it, and later
     * changes to the caller's list are not seen.
     */
    public void setList(ArrayList<OrderInfo> list) {
        ArrayList<OrderInfo> copy = new ArrayList<>(list);
        mainHandler.post(() -> {
            orderListData.clear();
            orderListData.addAll(copy);
            notifyDataSetChanged();
        });
    }

    /**
     * Every branch sets both the enabled and the disabled state, because recycled rows keep
     * whatever the previous order left on them.
     */
    private void fillRow(ViewHolder holder, OrderInfo orderInfoBean) {

        if (TradeUtil.canCancle(orderInfoBean.getStatus(), orderInfoBean.getQueueType(), orderInfoBean.getExchangeCode())) {
            holder.cancelLayout.setEnabled(true);
            holder.cancelTv.setTextColor(ITEMBTN_ENABLED_COLOR);
            holder.cancelImg.setColorFilter(ITEMBTN_ENABLED_COLOR);
        } else {
            holder.cancelLayout.setEnabled(false);
            holder.cancelTv.setTextColor(ITEMBTN_DISABLED_COLOR);
            holder.cancelImg.setColorFilter(ITEMBTN_DISABLED_COLOR);
        }

        if (TradeUtil.canModify(orderInfoBean.getStatus(), orderInfoBean.getQueueType(), orderInfoBean.getExchangeCode())) {
            holder.modifyLayout.setEnabled(true);
            holder.modifyTv.setTextColor(ITEMBTN_ENABLED_COLOR);
            holder.modifyImg.setColorFilter(ITEMBTN_ENABLED_COLOR);
        } else {
            holder.modifyLayout.setEnabled(false);
            holder.modifyTv.setTextColor(ITEMBTN_DISABLED_COLOR);
            holder.modifyImg.setColorFilter(ITEMBTN_DISABLED_COLOR);
        }
        // The quote button is disabled for exchanges in the global exchange list, except for "US",
        // which keeps it enabled like any exchange not in that list.
        if (LoginUtil.getGlobalExchangeCodeList().contains(orderInfoBean.getExchangeCode()) && !("US".equals(orderInfoBean.getExchangeCode()))) {

            holder.quoteLayout.setEnabled(false);
            holder.quoteTv.setTextColor(ITEMBTN_DISABLED_COLOR);
            holder.quoteImg.setColorFilter(ITEMBTN_DISABLED_COLOR);
        } else {
            holder.quoteLayout.setEnabled(true);
            holder.quoteTv.setTextColor(ITEMBTN_ENABLED_COLOR);
            holder.quoteImg.setColorFilter(ITEMBTN_ENABLED_COLOR);
        }
        // The listeners are rebound on each fill so they capture this order, not the one a
        // recycled row showed earlier.
        holder.modifyLayout.setOnClickListener(v -> myListener.modifyOrder(orderInfoBean));
        holder.cancelLayout.setOnClickListener(v -> myListener.cancelOrder(orderInfoBean));
        holder.quoteLayout.setOnClickListener(v -> myListener.jumpToQuote(orderInfoBean));

        // US orders show their US code. Other codes have every "SH." and "SZ." removed. For
        // example, "SH.600000" displays as "600000".
        if ("US".equals(orderInfoBean.getExchangeCode()))
            holder.stockCode.setText(orderInfoBean.getStockUSCode());
        else
            holder.stockCode.setText(orderInfoBean.getStockCode().replace("SH.", "").replace("SZ.", ""));

        holder.stockName.setText(orderInfoBean.getStockName().replace("\n", ""));


        holder.orderPrice.setText(TradeUtil.getFormattedPrice(orderInfoBean.getOrderPrice()));
        holder.avgPrice.setText(TradeUtil.getFormattedPrice(orderInfoBean.getAvgExePrice()));
        // Turnover is the average execution price times the executed quantity. For example, 10.5 ×
        // 200 is formatted from 2100.
        holder.turnover.setText(TradeUtil.getFormattedAmountMoney(orderInfoBean.getAvgExePrice() * orderInfoBean.getExeQty()));

        holder.refNo.setText(orderInfoBean.getRefNumber());

        // Queue type "PL" shows the order_type_L string directly. Other types go through
        // OrderTypeStruct, and an unknown type shows blank text.
        if (orderInfoBean.getQueueType().equals("PL")) {
            holder.tradeType.setText(AuxiliaryUtil.getString(R.string.order_type_L));
        } else {
            OrderTypeStruct typeStruct = OrderTypeStruct.getOrderTypeStruct(orderInfoBean.getQueueType(), AuxiliaryUtil.getGlobalContext());
            if (typeStruct != null) {
                holder.tradeType.setText(AuxiliaryUtil.getString(typeStruct.getOderTypeStringId()));
            } else {
                holder.tradeType.setText("");
            }
        }
        holder.orderAmount.setText(TradeUtil.getFormattedQty(orderInfoBean.getOrderQty()));
        holder.tradeAmount.setText(TradeUtil.getFormattedQty(orderInfoBean.getExeQty()));

        holder.exeTime.setText(TradeUtil.getUIDatetimeFromStoretime(orderInfoBean.getOrderDatetime()));

        // Only "B" counts as buy. Any other order type, null included, is shown as sell in the
        // sell color.
        holder.orderType.setText("B".equals(orderInfoBean.getOrderType()) ? AuxiliaryUtil.getString(R.string.buy) : AuxiliaryUtil.getString(R.string.sell));
        holder.orderType.setTextColor("B".equals(orderInfoBean.getOrderType()) ? BUYCOLOR : SELLCOLOR);
        holder.refNo.setText(orderInfoBean.getRefNumber());
        String statusCode = orderInfoBean.getStatus();
        OrderStatusStruct struct = OrderStatusStruct.getOrderStatusStruct(AuxiliaryUtil.getGlobalContext(), statusCode);

        // A positive string id means the status code is known. In the light theme, "PEX" gets
        // white text on a #008000 background, and other known codes get black text on the struct's
        // color as background. In the dark theme, that color is used as the text color instead.
        if (struct.getStatusStringId() > 0) {
            holder.status.setText(AuxiliaryUtil.getString(struct.getStatusStringId()));
            if (!SettingHelper.isDarkTheme()) {
                if ("PEX".equals(statusCode)) {
                    holder.status.setTextColor(CommonUtils.getColor(R.color.White));
                    holder.status.setBackgroundColor(Color.parseColor("#008000"));
                } else {
                    holder.status.setTextColor(CommonUtils.getColor(R.color.com_talrotia_black));
                    holder.status.setBackgroundColor(struct.getStatusColorId());
                }
            } else
                holder.status.setTextColor(struct.getStatusColorId());
        } else {
            // An unknown status code is shown as its raw text when it is non-empty.
            if (!TextUtils.isEmpty(orderInfoBean.getStatus())) {
                holder.status.setText(orderInfoBean.getStatus());

            }
        }
        // Picks the classic or dark status icon to match the theme, and hides the icon when that
        // id is not positive.
        if (!SettingHelper.isDarkTheme()) {
            if (struct.getStatusClassicImgId() > 0) {
                holder.statusImg.setImageResource(struct.getStatusClassicImgId());
                holder.statusImg.setVisibility(View.VISIBLE);
            } else
                holder.statusImg.setVisibility(View.GONE);
        } else {
            if (struct.getStatusDarkImgId() > 0) {
                holder.statusImg.setImageResource(struct.getStatusDarkImgId());
                holder.statusImg.setVisibility(View.VISIBLE);
            } else
                holder.statusImg.setVisibility(View.GONE);

        }

        // "UT" becomes the UT label followed by ">=" and the condition price, and "DT" becomes the
        // DT label followed by "<=" and the price. Any other condition is shown as it is.
        String condition = orderInfoBean.getCondition();
        if ("UT".equals(condition)) {
            condition = AuxiliaryUtil.getString(R.string.com_talrotia_ut) + ">=" + orderInfoBean.getConditionPrice();
        }
        if ("DT".equals(condition)) {
            condition = AuxiliaryUtil.getString(R.string.com_talrotia_dt) + "<=" + orderInfoBean.getConditionPrice();
        }
        holder.condition.setText(condition);

    }


}
