/*
 * Supplies a fixed number of order-book rows to a ListView for one side, bid or ask, and each row
 * reads the level stored under its position in bidAskMap. getView fills the price, volume and
 * count texts and colours the price against the previous close. A click on a row with a non-empty
 * price is passed to the registered ItemClickListener. setBidAskMap and setPrvClose route their
 * redraws through the throttled notifyDataByTime, while setShowNum changes the row count on the
 * main thread.
 */
package app.watchlist3;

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
import com.talrotia.library.component.LibTransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.utilities.NumberDisplayFormatter;

import java.util.HashMap;
import java.util.Map;

import app.chart.QuoteAnimations;
import app.futures.data.OrderBookLevel;
import app.futures.cache.MarketDataCache;

public abstract class BidAskAdapter extends BaseAdapter {
	public final ListView listView;
	public boolean isBuySide;
	/**
	 * Keyed by row position, so a position with no entry is drawn with empty texts; setBidAskMap
	 * replaces the whole map.
	 */
	public Map<Integer, OrderBookLevel> bidAskMap = new HashMap<>();
	public int textColor,highlightColor, textSize;
	/**
	 * -1 means unset: while prvClose is -1 prices keep textColor, and while originalPrice is -1 no
	 * spread price is computed.
	 */
	public double prvClose = -1,originalPrice = -1;
	public String stockSpreadType ="0";

	/**
	 * Returned by getCount and, outside full precision, divides the list height evenly among the
	 * rows.
	 */
	public int rowCount ;

	/**
	 * When true, rows keep their layout height, the count column is always shown and prices come
	 * straight from the level with 3 decimals.
	 */
	public boolean fullPrecision;

	public ItemClickListener onItemClick = null;
	public boolean isAShare = false;

	/**
	 * Only this setter and setBidAskMap trigger a redraw; the spread type and original price
	 * setters take effect at the next redraw.
	 */
	public void setPrvClose(double prvClose){
		this.prvClose = prvClose;
		notifyDataByTime();
	}
	
	public void setAShare(boolean isAShare) {
		this.isAShare = isAShare;
	}
	
	public void setOnItemClick(ItemClickListener onItemClick) {
		this.onItemClick = onItemClick;
	}
	
	
	
	/**
	 * -1 highlights no row; other rows have their background cleared because recycled views may
	 * still carry the highlight.
	 */
	public int highlightedPosition = -1;

	public void setStockSpreadType(String stockSpreadType) {
		this.stockSpreadType = stockSpreadType;
	}

	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	/**
	 * A textSize of -1 keeps the sizes from the layout; the text colour comes from the current
	 * activity's theme, with white as the fallback.
	 */
	public BidAskAdapter(boolean isBuySide, int rowCount, ListView listView, int textSize) {
		this.isBuySide = isBuySide;
		this.rowCount = rowCount;
		this.listView = listView;
		this.textSize = textSize;
		highlightColor = Color.rgb(0xef, 0xef, 0xef);
		TypedArray typedArray = AuxiliaryUtil.getCurActivity().obtainStyledAttributes( new int[] {R.attr.com_talrotia_txt01});
		textColor = typedArray.getColor(0, 0xFFFFFFFF);
		typedArray.recycle();
		
	}

	@Override
	public int getCount() {
		return rowCount;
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
		// Final so the click listener can capture it; the price is read at click time, so a
		// recycled row reports the price it currently shows.
		final BidAskViewHolder clickHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_trade_bid_ask_item, parent, false);
			BidAskViewHolder holder;
			clickHolder = holder = new BidAskViewHolder();
			holder.priceText = convertView.findViewById(R.id.price);
			holder.volumeText = convertView.findViewById(R.id.volume);
			holder.numberText = convertView.findViewById(R.id.number);
			if(textSize!=-1){
				AuxiliaryUtil.setTextSize(holder.priceText, textSize);
				AuxiliaryUtil.setTextSize(holder.volumeText, textSize);
				AuxiliaryUtil.setTextSize(holder.numberText, textSize);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					String price = clickHolder.priceText.getText();
					// Rows showing no price ignore clicks.
					if(!StringUtil.isEmpty(price) && onItemClick !=null){
						QuoteAnimations.startStreamingFieldAnimation(v);
						onItemClick.onClick(price);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			clickHolder = (BidAskViewHolder) convertView.getTag();
		}

		// Example: a 500 px tall list with rowCount 10 gives each row 50 px.
		if (!fullPrecision) {
			int height = listView.getHeight();
			convertView.getLayoutParams().height = height / rowCount;
		}

		if (highlightedPosition == position) {
			convertView.setBackgroundColor(highlightColor);
		} else {
			CommonUtils.setBackgroundDrawable(convertView, null);
		}
		if (fullPrecision)
			clickHolder.numberText.setVisibility(View.VISIBLE);
		else if(!isAShare && ConfigurationUtils.isHkQuoteStreamingLevel2()){
			clickHolder.numberText.setVisibility(View.VISIBLE);
		}else {
			clickHolder.numberText.setVisibility(View.GONE);
		}
		String priceText = "";
		String volumeText = "";
		String numberText = "";
		// With no level at this position all three texts stay empty and the text colours are left
		// as they were.
		OrderBookLevel bidAskData2 = bidAskMap.get(position);
		if (null != bidAskData2) {
			clickHolder.volumeText.setTextColor(textColor);
			clickHolder.numberText.setTextColor(textColor);
			if (isBuySide) {
				String buy = CommonUtils.getString(R.string.com_talrotia_chart_summary_buy);
				if(!isAShare){
					volumeText = bidAskData2.getBidVolume();
					numberText = bidAskData2.getBidNumber();
					if (fullPrecision) {
						priceText = StringUtil.formatRoundNumber(bidAskData2.getBidPrice(), 3);
					} else {
						// A spread price is only derived for a level with volume; the bid side
						// passes the spread number negated and the ask side passes it as is.
						if (originalPrice != -1 && !TextUtils.isEmpty(volumeText)) {
							Double price = MarketDataCache.getSpreadPrice(stockSpreadType, originalPrice, -bidAskData2.getSpreadNo());
							if (null != price)
								priceText = StringUtil.formatRoundNumber(price, 3);
						}
					}
				}else{
					// A-share rows format the volume as a share count and the price with 2
					// decimals, and they leave the count text empty.
					volumeText = NumberDisplayFormatter.getNumberOfShareDisplay(bidAskData2.getBidVolume());
					priceText =  StringUtil.formatRoundNumber(bidAskData2.getBidPrice(), 2);
				}
			} else {
				String sell = CommonUtils.getString(R.string.com_talrotia_chart_summary_sell);
				int bidAskDataSize = bidAskMap.size();
				if (!isAShare) {
					volumeText = bidAskData2.getAskVolume();
					numberText = bidAskData2.getAskNumber();
					if (fullPrecision) {
						priceText = StringUtil.formatRoundNumber(bidAskData2.getAskPrice(), 3);
					} else {
						if (originalPrice != -1 && !TextUtils.isEmpty(volumeText)) {
							Double price = MarketDataCache.getSpreadPrice(stockSpreadType, originalPrice, bidAskData2.getSpreadNo());
							if (null != price)
								priceText = StringUtil.formatRoundNumber(price, 3);
						}
					}
				} else {
					volumeText = NumberDisplayFormatter.getNumberOfShareDisplay(bidAskData2.getAskVolume());
					priceText = StringUtil.formatRoundNumber(bidAskData2.getAskPrice(), 2);
				}
			}
			int normalColor = textColor;
			// The formatted text is parsed back and compared with prvClose. For example, with
			// prvClose 10.0, "10.050" takes the up colour, and an equal price keeps textColor.
			if (!TextUtils.isEmpty(priceText) && prvClose != -1) {
				double price = StringUtil.parseDouble(priceText);
				if (price > prvClose) {
					normalColor = CommonUtils.getColorByUpDown(true);
				} else if (price < prvClose) {
					normalColor = CommonUtils.getColorByUpDown(false);
				}
			}

			clickHolder.priceText.setTextColor(normalColor);
		}
		
		// The shown price is also kept as a tag on the row, even when it is empty.
		convertView.setTag(R.id.spread_price, priceText);
		clickHolder.priceText.setText(priceText);
		clickHolder.volumeText.setText(volumeText);
		clickHolder.numberText.setText(numberText);
		return convertView;
	}

	public static class BidAskViewHolder {
		public LibTransTextView priceText,volumeText,numberText;
	}
	/**
	 * Copies the caller's map, so later changes the caller makes to its map do not reach the rows.
	 */
	public void setBidAskMap(Map<Integer, OrderBookLevel> map) {
		this.bidAskMap = new HashMap<>(map);
		notifyDataByTime();
	}

	/**
	 * rowCount is changed on the main thread, where getCount and getView read it.
	 */
	public void setShowNum(int showNum) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				rowCount = showNum;
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Static, so every adapter posts to the same main-thread handler.
	 */
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public long lastNotifyTime = 0;
	public boolean notifyPending = false;
	// refreshes at most every 500 ms, later calls within the window are merged into one delayed refresh
	public synchronized void notifyDataByTime(){
		long currentTime = System.currentTimeMillis();
		if(currentTime - lastNotifyTime >= 500){
			mainHandler.post(this::notifyDataSetChanged);
			lastNotifyTime = currentTime;
		} else {
			if(!notifyPending) {
				notifyPending = true;
				mainHandler.postDelayed(() -> {
					// The flags are updated under the same lock notifyDataByTime holds, and the
					// refresh itself runs outside the lock.
					synchronized (BidAskAdapter.this) {
						notifyPending = false;
						lastNotifyTime = System.currentTimeMillis();
					}
					notifyDataSetChanged();
				}, 500 - (currentTime - lastNotifyTime));
			}
		}
	}
	/**
	 * Receives the price text of the clicked row.
	 */
	public interface ItemClickListener{
		public void onClick(String item);
	}

}
