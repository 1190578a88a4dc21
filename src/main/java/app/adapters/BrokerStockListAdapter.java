/*
 * Shows rows of string arrays, with index 0 as the code and index 1 as the name, in a list that
 * can blank out the code column. setData swaps in a copy of the rows and refreshes the list, while
 * setCodeVisibility only flips the flag that getView reads.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

public class BrokerStockListAdapter  extends BaseAdapter {
	public List<String[]> rows = new ArrayList<>();
	public boolean showCode;

	public final Context context;

	public BrokerStockListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_broker_stock_listitem, parent, false);
			holder.name = convertView.findViewById(R.id.broker_list_name);
			holder.code = convertView.findViewById(R.id.broker_list_code);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The code text is written only while showCode is set; otherwise it is cleared. Visibility
		// of the code view is not changed here.
		holder.code.setText(showCode ? rows.get(position)[0] : "");
		holder.name.setText(rows.get(position)[1]);
		return convertView;
	}

	/**
	 * Does not call notifyDataSetChanged, so rows already bound keep their text until they are
	 * rebound or setData runs.
	 */
	public void setCodeVisibility(boolean visibility) {
		showCode = visibility;
	}

	public void setData(List<String[]> datas) {
		// Copying the list keeps later changes to the caller's list out of the adapter; the String
		// arrays themselves are shared.
		this.rows = new ArrayList<>(datas);
		notifyDataSetChanged();
	}

	@Override
	public String[] getItem(int position) {
		return rows.get(position);
	}

	public static class ViewHolder{
		public TransTextView name;
		public TransTextView code;
	}
}
