/*
 * Shows up to nine recently searched quotes, each with a market label taken from its code prefix
 * and its name. When a row is tapped, it logs an analytics event and forwards the row's code to an
 * OnSearchCodeListener. setData copies the incoming list and swaps it into items on the main
 * thread, then refreshes.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;

import java.util.ArrayList;

import app.quote2.QuoteData;

public class RecentSearchAdapter2 extends BaseAdapter
        implements View.OnClickListener {
	public final static Handler mainHandler = new Handler(Looper.getMainLooper());
	public final Context context;
	public final OnSearchCodeListener listener;
	public final ArrayList<QuoteData> items = new ArrayList<>();

	public RecentSearchAdapter2(Context context, OnSearchCodeListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Only the first nine items are shown; a longer list is kept whole, but the rest are never
		// bound.
		return Math.min(items.size(), 9);
	}

	@Override
	public Object getItem(int position) {
		// Always null; getView reads rows from items by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_keyboard_recentsearch_gv_item, parent, false);
			holder.icon = convertView.findViewById(com.qualevik.fidosdklib.R.id.icon);
			holder.name = convertView.findViewById(R.id.name);
			holder.itemView = convertView;
			convertView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QuoteData data = items.get(position);
		if (data != null) {
			holder.code = data.getCode();

			// The label is chosen by prefix: "SH.600000" gets the SH label, "SZ.000001" gets the
			// SZ label, and any other code gets an invisible placeholder.
			if (data.getCode().startsWith("SH.")) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.com_talrotia_label_sh);
			} else if (data.getCode().startsWith("SZ.")) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.com_talrotia_label_sz);
			} else {
				holder.icon.setVisibility(View.INVISIBLE);
			}
			holder.name.setText(items.get(position).getName());
		} else {
			holder.icon.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Logged on every tap, even when no code is forwarded.
		StockViewHelper.setGAevent("Quote", "Search_Option_RecentSearchShortcut");
		ViewHolder holder = (ViewHolder) v.getTag();
		if (holder != null) {
			if (!TextUtils.isEmpty(holder.code))
				listener.handleChangeCode(holder.code);
		}
	}

	public void setData(ArrayList<QuoteData> datas) {
		// The copy is taken on the caller's thread, so later changes to datas cannot alter what is
		// applied. items is only touched on the main thread: the update runs at once when the
		// caller is already there and is posted otherwise.
		final ArrayList<QuoteData> copy = new ArrayList<>(datas);
		Runnable apply = () -> {
			items.clear();
			items.addAll(copy);
			notifyDataSetChanged();
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			apply.run();
		} else {
			mainHandler.post(apply);
		}
	}

	public static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public View itemView;
		public String code;
	}

	public interface OnSearchCodeListener {
		void handleChangeCode(String code);
	}
}
