/*
 * Adapter for one side of an order book in a ListView: row position N looks up entry N in
 * bidAskMap and shows that level's volume, number and a price derived from originalPrice. The
 * price comes from MarketDataCache.getSpreadPrice, stepped by the level's spread number, which is
 * negated on the bid side. It is colored up or down against prvClose. Tapping a row hands its
 * shown price string to the ItemClickListener. setBidAskMap and setPrvClose refresh through
 * notifyDataByTime, which allows at most one redraw per notifyIntervalMs.
 */
package app.quote4;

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
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.LibTransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.HashMap;
import java.util.Map;

import app.chart.QuoteAnimations;
import app.futures.data.OrderBookLevel;
import app.futures.cache.MarketDataCache;

public class BidAskAdapter extends BaseAdapter {
    /**
     * count is the number of rows reported to the ListView and does not depend on how many entries
     * bidAskMap holds, so positions with no entry draw as blank rows.
     */
    public int count, textColor,selectedBackgroundColor;
    public Map<Integer, OrderBookLevel> bidAskMap = new HashMap<Integer, OrderBookLevel>();
    public int highlightColor = Color.RED;
    /**
     * prvClose and originalPrice use -1 to mean not set: while originalPrice is -1 no price is
     * shown, and while prvClose is -1 prices keep the plain text color.
     */
    public double prvClose = -1;
    public String stockSpreadType="0";
    public ItemClickListener onItemClick = null;
    public boolean isBid = true;
    public double originalPrice = -1;
    /**
     * -1 matches no row, since list positions start at 0.
     */
    public int selectedPosition = -1;
    public ListView listView;
    public int textSize = -1;
    public long lastNotifyTime = 0;
    public long notifyIntervalMs = 500; // 最小刷新间隔
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
     * delayed refreshes run on that thread.
     */
    public Handler handler = new Handler(); // 用于延迟刷新
    public boolean pendingNotify = false; // 是否有待处理的刷新

    public BidAskAdapter(boolean isBid, int showNum, ListView listView, int textSize) {
        this.isBid = isBid;
        this.count = showNum;
        this.listView = listView;
        this.textSize = textSize;
        this.selectedBackgroundColor = Color.rgb(0xef, 0xef, 0xef);
        // The text color comes from the current activity's theme attribute, or white if it is
        // unset, and the TypedArray is recycled right after it is read.
        TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01});
        textColor = ta.getColor(0, Color.WHITE);
        ta.recycle();
    }

    @Override
    public int getCount() {
        return count;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (null == convertView) {
            convertView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_trade_bid_ask_item, parent, false);
            holder = new ViewHolder();
            holder.priceView = convertView.findViewById(R.id.price);
            holder.volumeView = convertView.findViewById(R.id.volume);
            holder.numberView = convertView.findViewById(R.id.number);
            if (textSize != -1) {
                AuxiliaryUtil.setTextSize(holder.priceView, textSize);
                AuxiliaryUtil.setTextSize(holder.volumeView, textSize);
                AuxiliaryUtil.setTextSize(holder.numberView, textSize);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read at click time, so a recycled row sends the price it shows
                    // now. An empty price, from no level or no computed price, makes the tap do
                    // nothing.
                    String price = holder.priceView.getText();
                    if (!StringUtil.isEmpty(price) && onItemClick != null) {
                        QuoteAnimations.startStreamingFieldAnimation(v);
                        onItemClick.onClick(price);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (selectedPosition == position) {
            convertView.setBackgroundColor(selectedBackgroundColor);
        } else {
            CommonUtils.setBackgroundDrawable(convertView, null);
        }
        if (!ConfigurationUtils.isHkQuoteStreamingLevel2()) {
            holder.numberView.setVisibility(View.GONE);
        } else {
            holder.numberView.setVisibility(View.VISIBLE);
        }

        // These defaults stay empty, so a position with no level clears all three texts on a
        // recycled view.
        String volume = "";
        String noData = "";
        String price = "";
        String number = "";
        OrderBookLevel bid = bidAskMap.get(position);
        if (bid != null) {
            //有数据
            holder.volumeView.setTextColor(textColor);
            holder.numberView.setTextColor(textColor);
            if (isBid) {
                //买五
                noData = CommonUtils.getString(R.string.com_talrotia_chart_summary_buy);
                volume = bid.getBidVolume();
                number = bid.getBidNumber();
                // A price is computed only when originalPrice is set and the level has a volume.
                // The bid side passes the negated spread number, so a level with spread number 2
                // is requested at step -2 here and at +2 on the ask side.
                if (originalPrice != -1 && !TextUtils.isEmpty(volume)) {
                    Double priceStr = MarketDataCache.getSpreadPrice(stockSpreadType, originalPrice, -bid.getSpreadNo());
                    if (priceStr != null) {
                        price = StringUtil.formatRoundNumber(priceStr, 3);
                    }
                }
            } else {
                //卖五
                noData = CommonUtils.getString(R.string.com_talrotia_chart_summary_sell);
                int count2 = bidAskMap.size();
                volume = bid.getAskVolume();
                number = bid.getAskNumber();
                if (originalPrice != -1 && !TextUtils.isEmpty(volume)) {
                    Double priceStr = MarketDataCache.getSpreadPrice(stockSpreadType, originalPrice, bid.getSpreadNo());
                    if (priceStr != null) {
                        price = StringUtil.formatRoundNumber(priceStr, 3);
                    }
                }
            }
            int pricecolor = textColor;
            // Example: with prvClose 10.0, a price that parses to 10.02 gets the up color, 9.98
            // gets the down color, and exactly 10.0 keeps textColor.
            if (!TextUtils.isEmpty(price) && prvClose != -1) {
                if (StringUtil.parseDouble(price) > prvClose) {
                    pricecolor = CommonUtils.getColorByUpDown(true);
                } else if (StringUtil.parseDouble(price) < prvClose) {
                    pricecolor = CommonUtils.getColorByUpDown(false);
                }
            }
            holder.priceView.setTextColor(pricecolor);
        }
        convertView.setTag(R.id.spread_price, price);
        holder.priceView.setText(price);
        holder.volumeView.setText(volume);
        holder.numberView.setText(number);
        return convertView;
    }

    /**
     * Refreshes at once when notifyIntervalMs has passed since the last refresh. Otherwise it
     * schedules one refresh for the rest of the interval and drops further calls while that
     * refresh is pending. Example: with the last refresh at 1000 ms, a call at 1200 posts a
     * refresh 300 ms later and a call at 1300 is ignored. The posted refresh draws whatever data
     * is current then, because getView reads the fields at draw time.
     */
    public void notifyDataByTime() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastNotifyTime >= notifyIntervalMs) {
            notifyDataSetChanged();
            lastNotifyTime = currentTime;
        } else if (!pendingNotify) {
            pendingNotify = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingNotify = false;
                    // Stamping the time here starts a new interval, so a call right after the
                    // delayed refresh is throttled again.
                    lastNotifyTime = System.currentTimeMillis();
                    notifyDataSetChanged();
                }
            }, notifyIntervalMs - (currentTime - lastNotifyTime));
        }
    }

    public void setBidAskMap(Map<Integer, OrderBookLevel> bidAskMap) {
        // A new map is made so later changes to the caller's map do not alter the rows. The
        // OrderBookLevel objects are still shared.
        this.bidAskMap = new HashMap<>(bidAskMap); // 浅拷贝
        notifyDataByTime();
    }

    public interface ItemClickListener {
        void onClick(String price);
    }

    public void setOnItemClick(ItemClickListener itemClick) {
        this.onItemClick = itemClick;
    }

    /**
     * Neither this nor setStockSpreadType redraws, so the new value shows on the next refresh.
     */
    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * The refresh is posted to the ListView so it runs on that view's thread. With no listView,
     * the new close shows only on a refresh started elsewhere.
     */
    public void setPrvClose(double prvClose) {
        this.prvClose = prvClose;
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
     * Changes the row count and redraws at once, without the throttle.
     */
    public void setShowNum(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    public void setStockSpreadType(String stockSpreadType) {
        this.stockSpreadType = stockSpreadType;
    }

    public class ViewHolder {
        public LibTransTextView priceView;
        public LibTransTextView volumeView;
        public LibTransTextView numberView;
    }
}
