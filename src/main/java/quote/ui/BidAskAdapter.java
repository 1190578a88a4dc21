/*
 * Supplies a ListView with a fixed number of order-book rows for one side, bid or ask. Each row
 * shows a price stepped from a reference price by the level's spread number, plus the level's
 * volume and order count. setBidAskMap copies the incoming map keyed by row position, then
 * notifyDataByTime throttles redraws to one per 500 ms window, with at most one deferred refresh
 * pending. getView colours each price against the previous close and sends a tapped row's price
 * text to the listener. setOriginalPrice and setStockSpreadType do not trigger a redraw, so they
 * take effect on the next bind.
 */
package quote.ui;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StreamingAnimationUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.LibTransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.futures.cache.MarketDataCache;
import app.futures.data.OrderBookLevel;

import java.util.HashMap;
import java.util.Map;

public class BidAskAdapter extends BaseAdapter {
    /**
     * Keyed by list position; a position with no entry renders as an empty row.
     */
    private Map<Integer,OrderBookLevel> bidAskMap = new HashMap<>();

    private int defaultTextColor = Color.WHITE;
    int highlightBackground;
    private int accentColor = Color.RED;
    /**
     * -1 means no previous close is known, and prices then keep the default colour.
     */
    double prevClose = -1;

    /**
     * Row count reported by getCount, independent of the map size, so rows without data still
     * appear.
     */
    private int itemCount;

    private String spreadType = "0";
    /**
     * Reference price for stepping each row's price; while it is -1, no row shows a price.
     */
    double originalPrice = -1;

    public OnItemClickListener itemClickListener = null;

    private boolean isBid = true;

    /**
     * Only the row whose position equals this gets highlightBackground; -1 matches no row.
     */
    private int highlightPosition = -1;
    private ListView listView;
    /**
     * -1 keeps the layout's own text size.
     */
    private int textSize = -1;

    // 通知控制变量
    private long lastNotifyTime = 0;
    private long notifyIntervalMillis = 500;
    private boolean notifyPending = false;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so deferred refreshes run
     * on that thread.
     */
    private Handler handler = new Handler();

    public BidAskAdapter(boolean isBid, int rowCount, ListView listView, int textSize) {
        this.isBid = isBid;
        this.itemCount = rowCount;
        this.listView = listView;
        this.textSize = textSize;
        highlightBackground = Color.rgb(239, 239, 239);
        // Theme text colour from the current activity, falling back to white; the TypedArray must
        // be recycled after reading.
        TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01});
        defaultTextColor = ta.getColor(0, Color.WHITE);
        ta.recycle();
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        return bidAskMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BidAskViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_trade_bid_ask_item, parent, false);
            viewHolder = new BidAskViewHolder();
            viewHolder.priceView = convertView.findViewById(R.id.price);
            viewHolder.volumeView = convertView.findViewById(R.id.volume);
            viewHolder.numberView = convertView.findViewById(R.id.number);
            if (textSize != -1) {
                AuxiliaryUtil.setTextSize(viewHolder.priceView, textSize);
                AuxiliaryUtil.setTextSize(viewHolder.volumeView, textSize);
                AuxiliaryUtil.setTextSize(viewHolder.numberView, textSize);
            }
            // The listener is attached once per inflated row and reads the price text at click
            // time, so a recycled row reports the price currently bound to it.
            final BidAskViewHolder finalViewHolder = viewHolder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String price = finalViewHolder.priceView.getText();
                    if (!StringUtil.isEmpty(price)) {
                        if (itemClickListener != null) {
                            StreamingAnimationUtil.startStreamingFieldAnimation(view);
                            itemClickListener.onClick(price);
                        }
                    }
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BidAskViewHolder) convertView.getTag();
        }

        // A recycled view may carry another position's highlight, so the background is set or
        // cleared on every bind.
        if (highlightPosition == position) {
            convertView.setBackgroundColor(highlightBackground);
        } else {
            CommonUtils.setBackgroundDrawable(convertView, null);
        }

        // The order-count column is shown only when HK level-2 streaming is configured.
        if (!ConfigurationUtils.isHkQuoteStreamingLevel2()) {
            viewHolder.numberView.setVisibility(View.GONE);
        } else {
            viewHolder.numberView.setVisibility(View.VISIBLE);
        }

        // Empty defaults clear text left on a recycled view when the position has no level.
        String volume = "", number = "", spreadPrice = "";
        OrderBookLevel content = bidAskMap.get(position);
        if (content != null) {
            viewHolder.volumeView.setTextColor(defaultTextColor);
            viewHolder.numberView.setTextColor(defaultTextColor);

            if (isBid) {
                CommonUtils.getString(R.string.com_talrotia_chart_summary_buy);
                volume = content.getBidVolume();
                number = content.getBidNumber();
                // A price is computed only for levels with volume. The bid side passes the spread
                // number negated and the ask side passes it unchanged, so the same level number
                // gives opposite-signed steps.
                if (originalPrice != -1 && !TextUtils.isEmpty(volume)) {
                    Double price = MarketDataCache.getSpreadPrice(spreadType, originalPrice, -content.getSpreadNo());
                    if (price != null) {
                        spreadPrice = StringUtil.formatRoundNumber(price, 3);
                    }
                }
            } else {
                CommonUtils.getString(R.string.com_talrotia_chart_summary_sell);
                bidAskMap.size();
                volume = content.getAskVolume();
                number = content.getAskNumber();

                if (originalPrice != -1 && !TextUtils.isEmpty(volume)) {
                    Double price = MarketDataCache.getSpreadPrice(spreadType, originalPrice, content.getSpreadNo());
                    if (price != null) {
                        spreadPrice = StringUtil.formatRoundNumber(price, 3);
                    }
                }

            }

            // With prevClose 10.0, a price of "10.02" gets the up colour, "9.98" the down colour
            // and "10.0" the default colour; without prevClose, the default colour is kept.
            int color = defaultTextColor;
            if (!TextUtils.isEmpty(spreadPrice)) {
                if (prevClose != -1) {
                    if (StringUtil.parseDouble(spreadPrice) > prevClose) {
                        color = CommonUtils.getColorByUpDown(true);
                    } else if (StringUtil.parseDouble(spreadPrice) < prevClose) {
                        color = CommonUtils.getColorByUpDown(false);
                    } else {
                        color = defaultTextColor;
                    }
                }
            }
            viewHolder.priceView.setTextColor(color);

        }
        // Stores the shown price on the row view under the spread_price tag, empty when no price
        // was computed.
        convertView.setTag(R.id.spread_price, spreadPrice);
        viewHolder.priceView.setText(spreadPrice);
        viewHolder.volumeView.setText(volume);
        viewHolder.numberView.setText(number);
        return convertView;
    }

    /**
     * Example: the last refresh was at t=1000. A call at t=1200 is 200 ms in, so it posts a
     * refresh delayed by 500-200=300 ms, which runs at t=1500. Further calls before then are
     * dropped while notifyPending is set, but the deferred refresh still binds the latest map.
     */
    public void notifyDataByTime() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastNotifyTime >= notifyIntervalMillis) {
            notifyDataSetChanged();
            lastNotifyTime = System.currentTimeMillis();
        } else if (!notifyPending) {
            // 如果间隔内有多次调用，只在间隔结束后执行一次刷新
            notifyPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyPending = false;
                    lastNotifyTime = System.currentTimeMillis();
                    notifyDataSetChanged();
                }
            }, notifyIntervalMillis - (System.currentTimeMillis() - lastNotifyTime));
        }
    }

    /**
     * The map is copied, so later changes by the caller to its map do not alter the rows until the
     * next call.
     */
    public void setBidAskMap(Map<Integer, OrderBookLevel> bidAskMap) {
        this.bidAskMap = new HashMap<>(bidAskMap);
        notifyDataByTime();
    }

    public void setOnItemClick(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * The refresh is posted through the list view so it runs on the UI thread; with no list view,
     * the new close applies on the next bind.
     */
    public void setPrvClose(double prvClose) {
        this.prevClose = prvClose;
        if (listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataByTime();
                }
            });
        }
    }

    /**
     * Refreshes at once, bypassing the throttle, because the row count changed.
     */
    public void setShowNum(int num) {
        itemCount = num;
        notifyDataSetChanged();
    }

    public void setStockSpreadType(String spreadType) {
        this.spreadType = spreadType;
    }

    class BidAskViewHolder {
        LibTransTextView priceView, volumeView, numberView;
    }

    /**
     * Receives the tapped row's price text.
     */
    public interface OnItemClickListener {
        void onClick(String code);
    }

}
