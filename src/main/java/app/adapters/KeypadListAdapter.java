/*
 * Binds a list of stock codes to rows showing a market label, the formatted code, the quoted name
 * and an add-to-watchlist control, and forwards row taps to an OnKeypadActionListener. setCodes
 * supplies the rows, and setData fills a code-to-quote map that getView reads for names. Only
 * setData triggers a refresh, which it posts to the main thread. The add icon calls
 * addToWatchList, which picks a list from CommonUtils.checkCodeValid, enforces a capacity and
 * reports through toastMessage. On the game server, codes that fail the digit-and-length rule are
 * dimmed and can neither be opened nor added.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.core.content.ContextCompat;
import app.quote2.QuoteData;
import app.watchlist3.WatchlistManager;

public class KeypadListAdapter extends BaseAdapter {
	/**
	 * Shared by all instances so that setData can push the refresh onto the UI thread from any
	 * thread.
	 */
	public final static Handler mainHandler = new Handler(Looper.getMainLooper());
	public final Context context;
	public final OnKeypadActionListener listener;
	public final ArrayList<String> codes = new ArrayList<>();
	public final HashMap<String, QuoteData> quoteMap = new HashMap<>();
	public final View.OnClickListener clickListener;
	public final View.OnTouchListener touchListener;
	public String titlePrefix;
	public String titleSuffix;

	@SuppressLint("ClickableViewAccessibility")
	public KeypadListAdapter(Context context, int bgColor, OnKeypadActionListener listener) {
		this.context = context;
		this.listener = listener;
		clickListener = v -> {
			com.talrotia.library.android.util.StockViewHelper.setGAevent("Quote", "Search_Option_RecentSearchShortcut");
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			if (viewHolder != null) {
				// Empty codes are ignored. For example, on the game server "00700" passes because
				// it is digits only and 5 long, while "123456" (length 6) and "SH.600000" (letters
				// remain after the dots are removed) are dropped.
				if (!TextUtils.isEmpty(viewHolder.code)) {
					// On the game server only numeric codes that are not 6 digits long can be opened
					if (!LoginUtil.isGameServer() ||
							(TextUtils.isDigitsOnly(viewHolder.code.replace(".", "")) &&
									viewHolder.code.length() != 6))
						listener.handleChangeCode(viewHolder.code);
				}
			}
		};
		// Highlights the row with bgColor while it is pressed or dragged and clears the highlight
		// on any other action; returning false lets the event go on to the click listener.
		touchListener = (v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				CommonUtils.setBackgroundDrawable(v, new ColorDrawable(bgColor));
			} else {
				CommonUtils.setBackgroundDrawable(v, new ColorDrawable());
			}
			return false;
		};
	}

	public static boolean tryAddCode(KeypadListAdapter adapter, String code) {
		return adapter.addToWatchList(code);
	}

	/**
	 * Returns true only after the code has been added. Result -1 refuses at once with the
	 * cannot-add message, and each recognised market caps its list at 50. For example, a list
	 * already holding 50 codes gets the full message.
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
	 * Looks the raw code up in all three lists whatever its market, so a code counts as added if
	 * any list holds it exactly as written.
	 */
	public final boolean isInWatchList(String stockCode) {
		return WatchlistManager.getZenraTroCode().contains(stockCode) ||
				WatchlistManager.getAWatchListCode().contains(stockCode) ||
				WatchlistManager.getZalsaToCode().contains(stockCode);
	}

	@Override
	public int getCount() {
		return codes.size();
	}

	/**
	 * Returns the position itself, not the code; use codes.get(position) to get the item.
	 */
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
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_keyboard_listview_item, parent, false);
			viewHolder.codeTag = convertView.findViewById(R.id.code_tag);
			viewHolder.keypadCode = convertView.findViewById(R.id.keypad_code);
			viewHolder.keypadName = convertView.findViewById(R.id.keypad_name);
			viewHolder.addIcon = convertView.findViewById(R.id.add_icon);
			viewHolder.addedTv = convertView.findViewById(R.id.added_tv);

			// Caps the name width at 250 scaled by getResize and screenScale, truncated to whole
			// pixels; for example, 1.0 and 2.0 give 500.
			viewHolder.keypadName.setMaxWidth((int) (CommonUtils.getResize() * 250 * CommonUtils.screenScale));
			viewHolder.keypadName.setMaxLines(3);
			viewHolder.itemView = convertView;
			convertView.setOnClickListener(clickListener);
			viewHolder.itemView.setOnTouchListener(touchListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		String code = codes.get(position);
		QuoteData data = quoteMap.get(code);
		// Stored on the holder so that the shared row click listener knows which code the recycled
		// row now shows.
		viewHolder.code = code;
		// Codes that cannot be used on the game server are dimmed
		if (LoginUtil.isGameServer() && !TextUtils.isEmpty(code) &&
				(!TextUtils.isDigitsOnly(code.replace(".", "")) || code.length() == 6))
			convertView.setAlpha(.3f);
		else
			convertView.setAlpha(1f);

		// Only results 1 and 2 get a label; INVISIBLE keeps the label's space in the layout.
		switch (CommonUtils.checkCodeValid(viewHolder.code)) {
			case 1:
				viewHolder.codeTag.setVisibility(View.VISIBLE);
				viewHolder.codeTag.setImageResource(R.drawable.com_talrotia_label_sh);
				break;
			case 2:
				viewHolder.codeTag.setVisibility(View.VISIBLE);
				viewHolder.codeTag.setImageResource(R.drawable.com_talrotia_label_sz);
				break;
			default:
				viewHolder.codeTag.setVisibility(View.INVISIBLE);
				break;
		}
		viewHolder.keypadCode.setText(StringUtil.formatCodeByRealCode(code));

		// A code with no quote yet hides the name; a later setData call fills quoteMap and
		// refreshes the row.
		if (data != null) {
			viewHolder.keypadName.setVisibility(View.VISIBLE);
			viewHolder.keypadName.setText(StringUtil.isEmpty(data.getName()) ? "" : data.getName());
		} else {
			viewHolder.keypadName.setVisibility(View.GONE);
			viewHolder.keypadName.setText("");
		}
		if (isInWatchList(code)) {
			viewHolder.addedTv.setVisibility(View.VISIBLE);
			viewHolder.addIcon.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.addedTv.setVisibility(View.INVISIBLE);
			viewHolder.addIcon.setVisibility(View.VISIBLE);
		}

		// A new listener is set on every bind, so it captures this row's current code and holder
		// rather than those from the view's earlier use. It repeats the game-server rule because
		// this icon takes taps separately from the row.
		viewHolder.addIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginUtil.isGameServer() && !TextUtils.isEmpty(code) &&
						(!TextUtils.isDigitsOnly(code.replace(".", "")) || code.length() == 6))
					return;

				if (tryAddCode(KeypadListAdapter.this, code)) {
					viewHolder.addedTv.setVisibility(View.VISIBLE);
					viewHolder.addIcon.setVisibility(View.INVISIBLE);
				}
			}
		});
		return convertView;
	}

	/**
	 * Replaces the rows but does not refresh the list; the change appears on the next
	 * notifyDataSetChanged, such as the one setData posts.
	 */
	public void setCodes(List<String> codes) {
		this.codes.clear();
		this.codes.addAll(codes);
	}

	public void setData(ArrayList<QuoteData> datas) {
		// Entries are merged by code and never removed, so quotes for codes that are no longer
		// listed stay in the map.
		for (QuoteData data : datas) {
			quoteMap.put(data.getCode(), data);
		}
		mainHandler.post(this::notifyDataSetChanged);
	}

	public static class ViewHolder {
		public String code;
		public ImageView codeTag;
		public TextView keypadCode;
		public TextView keypadName;
		public ImageView addIcon;
		public TextView addedTv;
		public View itemView;
	}

	public interface OnKeypadActionListener {
		void handleChangeCode(String code);

		void toastMessage(String msg, Drawable d);
	}
}
