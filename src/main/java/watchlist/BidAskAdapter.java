/*
 * Renders one side of an order book, bids or asks, as showNum fixed rows, each showing price,
 * volume and order count for the level stored under that row's position. setBidAskMap and
 * setPrvClose store new data and then ask for a refresh through notifyDataByTime, which spaces
 * refreshes about 500 ms apart and runs them on the main thread. getView chooses the price source
 * by mode: the level's own price in decimal or A-share mode, and otherwise a price stepped from
 * the original price by the level's spread number.
 */
package watchlist;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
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
import com.talrotia.library.android.util.StreamingAnimationUtil;
import com.talrotia.library.component.LibTransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.utilities.NumberDisplayFormatter;

import app.futures.cache.MarketDataCache;
import app.futures.data.OrderBookLevel;

import java.util.HashMap;
import java.util.Map;

public abstract class BidAskAdapter extends BaseAdapter {
    public interface OnItemClickListener {
        public void onClick(String price);

    }

    /**
     * Built on the main looper and shared by all instances, so every refresh and every showNum
     * change runs on the UI thread, whichever thread called in.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static class PriceViewHolder {

        LibTransTextView numberView;
        LibTransTextView priceView;
        LibTransTextView volumeView;


    }

    private final ListView listView;
    private int showNum;
    private int textSize;
    protected boolean decimalMode;
    private boolean isBid;
    /**
     * Keyed by row position, 0 to showNum - 1, and a missing key renders a blank row. setBidAskMap
     * replaces the whole map rather than changing it.
     */
    private Map<Integer, OrderBookLevel> bidAskMap = new HashMap<Integer, OrderBookLevel>();
    /**
     * -1 means not set. With prvClose at -1, prices keep the plain text color. With originalPrice
     * at -1, rows that need a stepped price show none.
     */
    double prvClose = -1, originalPrice = -1;
    private String stockSpreadType = "0";


    public BidAskAdapter(boolean isBid, int showNum, ListView listView, int textSize) {
        this.isBid = isBid;
        this.showNum = showNum;
        this.listView = listView;
        this.textSize = textSize;
        highlightColor = Color.rgb(239, 239, 239);
        TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01});
        textColor = a.getColor(0, Color.WHITE);
        a.recycle();

    }

    @Override
    public int getCount() {
        return showNum;
    }

    public OnItemClickListener onItemClick = null;
    int highlightColor;
    private int textColor;
    protected boolean aShare = false;

    public void setAShare(boolean aShare) {
        this.aShare = aShare;
    }

    @Override
    public Object getItem(int i) {
        return bidAskMap.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PriceViewHolder holder = null;
        if (null == convertView) {

            convertView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_trade_bid_ask_item, parent, false);
            holder = new PriceViewHolder();
            holder.priceView = convertView.findViewById(R.id.price);
            holder.volumeView = convertView.findViewById(R.id.volume);
            holder.numberView = convertView.findViewById(R.id.number);
            if (textSize != -1) {
                AuxiliaryUtil.setTextSize(holder.priceView, textSize);
                AuxiliaryUtil.setTextSize(holder.volumeView, textSize);
                AuxiliaryUtil.setTextSize(holder.numberView, textSize);
            }
            final PriceViewHolder clickHolder = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The price is read when the row is tapped, so it is whatever the recycled row
                    // shows at that moment. An empty price skips both the animation and the
                    // callback.
                    String price = clickHolder.priceView.getText();
                    if (!StringUtil.isEmpty(price) && null != onItemClick) {
                        StreamingAnimationUtil.startStreamingFieldAnimation(v);
                        onItemClick.onClick(price);
                    }
                }

            });
            convertView.setTag(holder);
        } else holder = (PriceViewHolder) convertView.getTag();


        if (!decimalMode) {
            // Rows split the list height evenly, e.g. a 400 px list with showNum 10 gives 40 px
            // rows. The height is worked out again on each bind.
            convertView.getLayoutParams().height = listView.getHeight() / showNum;
        }
        // The background is cleared on every other row, which removes a highlight left on a
        // recycled view.
        if (highlightedPosition == position) {
            convertView.setBackgroundColor(highlightColor);
        } else {
            CommonUtils.setBackgroundDrawable(convertView, null);
        }
        if (decimalMode) {
            holder.numberView.setVisibility(View.VISIBLE);

        } else {
            if (!aShare && ConfigurationUtils.isHkQuoteStreamingLevel2()) {
                holder.numberView.setVisibility(View.VISIBLE);
            } else {
                holder.numberView.setVisibility(View.GONE);
            }
        }
        // A row with no level gets these empty strings, so a recycled view is blanked, but its
        // text colors stay as the last bound level set them.
        String price = "", volume = "", number = "";
        OrderBookLevel curBook = bidAskMap.get(position);
        if (null != curBook) {
            holder.volumeView.setTextColor(textColor);
            holder.numberView.setTextColor(textColor);

            if (isBid) {

                CommonUtils.getString(R.string.com_talrotia_chart_summary_buy);
                if (!aShare) {
                    volume = curBook.getBidVolume();
                    number = curBook.getBidNumber();

                    if (decimalMode) {
                        price = StringUtil.formatRoundNumber(curBook.getBidPrice(), 3);

                    } else {
                        // A stepped price needs a known original price and a non-empty volume.
                        // Otherwise the price stays empty, and the row then ignores taps.
                        if (originalPrice != -1 && !TextUtils.isEmpty(volume)) {
                            // Bids pass the spread number negated and asks pass it unchanged, so
                            // the same level index steps in opposite directions from the original
                            // price.
                            Double dPrice = MarketDataCache.getSpreadPrice(stockSpreadType, originalPrice, -curBook.getSpreadNo());

                            if (null != dPrice) {
                                price = StringUtil.formatRoundNumber(dPrice, 3);
                            }
                        }
                    }

                } else {
                    // A-share rows use the level's own price with 2 decimals and a share-count
                    // volume. The order count stays empty.
                    String volumeNumStr = curBook.getBidVolume();

                    volume = NumberDisplayFormatter.getNumberOfShareDisplay(volumeNumStr);
                    price = StringUtil.formatRoundNumber(curBook.getBidPrice(), 2);
                }


            } else {
                CommonUtils.getString(R.string.com_talrotia_chart_summary_sell);
                bidAskMap.size();
                if (!aShare) {


                    volume = curBook.getAskVolume();
                    number = curBook.getAskNumber();
                    if (decimalMode) {
                        price = StringUtil.formatRoundNumber(curBook.getAskPrice(), 3);

                    } else {
                        if (originalPrice != -1 && !TextUtils.isEmpty(volume)) {
                            Double dPrice = MarketDataCache.getSpreadPrice(stockSpreadType, originalPrice, (curBook.getSpreadNo()));

                            if (null != dPrice) {
                                price = StringUtil.formatRoundNumber(dPrice, 3);
                            }
                        }
                    }


                } else {
                    String volumeNumStr = curBook.getAskVolume();

                    volume = NumberDisplayFormatter.getNumberOfShareDisplay(volumeNumStr);
                    price = StringUtil.formatRoundNumber(curBook.getAskPrice(), 2);
                }
            }
            int priceColor = textColor;
            // e.g. prvClose 10.0 with price "10.020" gives the up color and "9.980" gives the down
            // color. An equal price keeps the plain text color.
            if (!TextUtils.isEmpty(price) && prvClose != -1) {
                double dPrice = StringUtil.parseDouble(price);
                if (dPrice > prvClose) {
                    priceColor = CommonUtils.getColorByUpDown(true);

                } else if (dPrice < prvClose) {
                    priceColor = CommonUtils.getColorByUpDown(false);
                }

            }
            holder.priceView.setTextColor(priceColor);
        }

        // Keeps the shown price on the row view, so other code can read a row's price from the
        // view itself.
        convertView.setTag(R.id.spread_price, price);
        holder.priceView.setText(price);
        holder.volumeView.setText(volume);
        holder.numberView.setText(number);
        return convertView;
    }

    private long lastNotifyTime=0;
    private boolean notifyPending= false;
    /**
     * Synchronized so that checking and updating lastNotifyTime and notifyPending happen as one
     * step. If 500 ms have passed, a refresh is posted at once. Otherwise one delayed refresh
     * covers the rest of the window, e.g. last refresh at 1000 ms and a call at 1200 ms gives a
     * 300 ms delay, and further calls made while it is pending are absorbed by it.
     */
    public synchronized void notifyDataByTime()  {
        long elapsed = System.currentTimeMillis() - lastNotifyTime;

        if (elapsed >= 500) {
            mainHandler.post(this::notifyDataSetChanged);
            lastNotifyTime = System.currentTimeMillis();
        } else {
            if (!notifyPending) {
                notifyPending = true;
                mainHandler.postDelayed(() -> {
                    // Runs later on the main thread, so it takes the adapter's lock again to clear
                    // the flag and let the next burst schedule its own refresh. The refresh itself
                    // runs outside the lock.
                    synchronized (BidAskAdapter.this) {
                        notifyPending = false;
                        lastNotifyTime = System.currentTimeMillis();
                    }
                    notifyDataSetChanged();
                }, 500 - (System.currentTimeMillis() - lastNotifyTime));
            }
        }
    }



    private int highlightedPosition = -1;
    public void setBidAskMap(Map<Integer, OrderBookLevel> bidAskMap) {
        // Copies the incoming map, so later changes the caller makes to its own map stay out of
        // the rows until the next call.
        this.bidAskMap = new HashMap<Integer, OrderBookLevel>(bidAskMap);
        notifyDataByTime();
    }

    public void setOnItemClick(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPrvClose(double prvClose) {
        this.prvClose = prvClose;
        notifyDataByTime();
    }

    public void setShowNum(int showNum) {
        // The new count and the refresh are both applied on the main thread, so getCount and the
        // change notice stay in step.
        mainHandler.post(() -> {
            this.showNum = showNum;
            notifyDataSetChanged();
        });
    }

    public void setStockSpreadType(String stockSpreadType) {
        this.stockSpreadType = stockSpreadType;
    }
}
