/*
 * Binds StockStruct rows to the keyboard list row layout, showing a market label, the formatted
 * code and name, and either an added marker or an add icon. addToWatchList chooses a list from the
 * result of CommonUtils.checkCodeValid, refuses when that list holds 50 or more codes, otherwise
 * adds the code, and reports each outcome through OnToastListener. isInWatchList decides which of
 * the two markers a row shows. setStockList replaces the rows and refreshes, and rows themselves
 * take no taps; only the add icon acts.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;

import androidx.core.content.ContextCompat;
import app.futures.data.StockStruct;
import app.watchlist3.WatchlistManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * StockStruct rows, each with a button that adds the stock to the watchlist for its market.
 */
public class WatchListAdapter extends BaseAdapter {
	public final Context context;
	public final OnToastListener listener;
	/**
	 * setStockList replaces this Vector rather than clearing it, so a list returned earlier by
	 * getStockList stops tracking the adapter.
	 */
	public Vector<StockStruct> stocks = new Vector<>();
	public String titlePrefix;
	public String titleSuffix;

	public WatchListAdapter(Context context, OnToastListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static boolean tryAddCode(WatchListAdapter adapter, String code) {
		return adapter.addToWatchList(code);
	}

	/**
	 * Returns true only after WatchlistManager.addWatchList has run. Result -1 refuses at once
	 * with the cannot-add message, and every refusal returns false, so the caller leaves the add
	 * icon visible.
	 */
	public final boolean addToWatchList(String code) {
		List<String> watchlist = new ArrayList<>();
		int maxSize = 0;
		switch (CommonUtils.checkCodeValid(code)) {
			case 3: // US
				titlePrefix = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us);
				titleSuffix = "";
				maxSize = 50;
				watchlist = WatchlistManager.getZalsaToCode();
				break;
			case 0: // HK
				titlePrefix = CommonUtils.getString(R.string.com_talrotia_hk_watchlist);
				titleSuffix = "";
				maxSize = 50;
				watchlist = WatchlistManager.getZenraTroCode();
				break;
			case 1: // SH
			case 2: // SZ
				titlePrefix = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_a);
				titleSuffix = "";
				maxSize = 50;
				watchlist = WatchlistManager.getAWatchListCode();
				break;
			case -1:
				listener.toastMessage(context.getString(R.string.com_talrotia_keyboard_can_not_add_code),
						ContextCompat.getDrawable(context, R.drawable.com_talrotia_error_sign));
				return false;
			default:
				// Other markets have no capacity and are reported as full
				break;
		}

		int size = watchlist.size();
		// For example, 50 codes in the chosen list meet the cap of 50 and are refused; for
		// unlisted results maxSize stays 0, so even an empty list is refused here.
		if (size >= maxSize) {
			String msg = titlePrefix + titleSuffix + context.getString(R.string.com_talrotia_portfolio_full);
			listener.toastMessage(msg, ContextCompat.getDrawable(context, R.drawable.com_talrotia_error_sign));
			return false;
		}

		WatchlistManager.addWatchList(code);
		String msg = context.getString(R.string.com_talrotia_suc2, titlePrefix + titleSuffix);
		listener.toastMessage(msg, ContextCompat.getDrawable(context, R.drawable.com_talrotia_success_sign));
		return true;
	}

	/**
	 * Checks only the list for the code's market. For results 1 and 2 a bare code gets its prefix
	 * first, so "600000" with result 1 is looked up as "SH.600000", while a code already starting
	 * with "SH." is used as is. Results -1 and any unlisted value count as not added.
	 */
	public final boolean isInWatchList(String code) {
		switch (CommonUtils.checkCodeValid(code)) {
			case 3: // US
				return WatchlistManager.getZalsaToCode().contains(code);
			case 0: // HK
				return WatchlistManager.getZenraTroCode().contains(code);
			case 1: // SH
				String shCode = code.startsWith("SH.")
						? code : "SH." + code;
				return WatchlistManager.getAWatchListCode().contains(shCode);
			case 2: // SZ
				String szCode = code.startsWith("SZ.")
						? code : "SZ." + code;
				return WatchlistManager.getAWatchListCode().contains(szCode);
			default:
				return false;
		}
	}

	@Override
	public int getCount() {
		return stocks.size();
	}

	@Override
	public Object getItem(int position) {
		return stocks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the live Vector, not a copy; changes made through it reach the adapter's data, but
	 * the list does not redraw until notifyDataSetChanged is called.
	 */
	public List<StockStruct> getStockList() {
		return stocks;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_keyboard_listview_item, parent, false);
			holder.codeTag = convertView.findViewById(R.id.code_tag);
			holder.keypadCode = convertView.findViewById(R.id.keypad_code);
			holder.keypadName = convertView.findViewById(R.id.keypad_name);
			holder.addIcon = convertView.findViewById(R.id.add_icon);
			holder.addedTv = convertView.findViewById(R.id.added_tv);
			holder.keypadName.setMaxWidth((int) (CommonUtils.getResize() * 250 * CommonUtils.screenScale));
			holder.keypadName.setMaxLines(3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Guards against a position past the end and against a null entry; in both cases the view
		// is returned showing whatever it showed before.
		if (stocks.size() <= position) return convertView;

		StockStruct stock = stocks.get(position);
		if (stock == null) return convertView;

		switch (CommonUtils.checkCodeValid(stock.getCode())) {
			case 1:
				holder.codeTag.setVisibility(View.VISIBLE);
				holder.codeTag.setImageResource(R.drawable.com_talrotia_label_sh);
				break;
			case 2:
				holder.codeTag.setVisibility(View.VISIBLE);
				holder.codeTag.setImageResource(R.drawable.com_talrotia_label_sz);
				break;
			default:
				// GONE removes the label's space from the layout.
				holder.codeTag.setVisibility(View.GONE);
				break;
		}
		holder.keypadCode.setText(StringUtil.formatCodeByRealCode(stock.getCode()));
		holder.keypadName.setText(stock.getName());
		if (isInWatchList(stock.getCode())) {
			holder.addedTv.setVisibility(View.VISIBLE);
			holder.addIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.addedTv.setVisibility(View.INVISIBLE);
			holder.addIcon.setVisibility(View.VISIBLE);
		}
		// Set again on each bind, so the captured stock and holder match the row's current
		// position. On success the markers flip at once instead of waiting for a refresh.
		holder.addIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tryAddCode(WatchListAdapter.this, stock.getCode())) {
					holder.addedTv.setVisibility(View.VISIBLE);
					holder.addIcon.setVisibility(View.INVISIBLE);
				}
			}
		});
		return convertView;
	}

	public void setStockList(Vector<StockStruct> stockList) {
		// A fresh Vector is built and filled, so later changes to stockList do not reach the
		// adapter.
		stocks = new Vector<>();
		stocks.addAll(stockList);
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public ImageView codeTag;
		public TextView keypadCode;
		public TextView keypadName;
		public ImageView addIcon;
		public TextView addedTv;
	}

	public interface OnToastListener {
		void toastMessage(String msg, Drawable d);
	}
}
