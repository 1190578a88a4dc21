/*
 * Lists broker names from the market data cache in sorted order and, when a row is tapped, passes
 * the matching broker code to a BrokerChangeListener. The constructor fills two maps between group
 * code and name and builds the sorted name list. getView binds names to recycled rows, and onClick
 * turns the tapped row's name back into a code through nameToCode.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.utilities.CollatorSorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.futures.cache.BrokerNameData;
import app.futures.cache.MarketDataCache;

public class BrokerCodeAdapter
        extends BaseAdapter implements View.OnClickListener {
	/**
	 * Keyed by group code; if a code repeats, the name seen last is kept.
	 */
	public final Map<String, String> codeToName = new HashMap<String, String>();
	/**
	 * Keyed by display name; if two brokers share a name, the later one's code wins, so tapping
	 * either row yields that code.
	 */
	public final Map<String, String> nameToCode = new HashMap<String, String>();
	public final ArrayList<String> brokers_name = new ArrayList<String>();
	public final Context context;
	public final BrokerChangeListener listener;

	public BrokerCodeAdapter(Context context, BrokerChangeListener listener) {
		this.context = context;
		this.listener = listener;

		List<BrokerNameData> BrokerNameList = MarketDataCache.getBrokerNameList();

		brokers_name.clear();
		List<String> brokers_code = new ArrayList<String>();
		ArrayList<String> broker_name = new ArrayList<String>();
		// Both local lists grow in step, so index i always pairs a broker's code with its own
		// name.
		for (int i = 0; i < BrokerNameList.size(); i++) {
			brokers_code.add(i, BrokerNameList.get(i).getGroupCode());
			broker_name.add(i, BrokerNameList.get(i).getName());
			nameToCode.put(broker_name.get(i), brokers_code.get(i));
			codeToName.put(brokers_code.get(i), broker_name.get(i));
		}
		CollatorSorter sorter = new CollatorSorter(SettingLibHelper.globalLan);
		// Only the sorted names are kept, so a row position has no link back to the cache order;
		// that is why clicks go through nameToCode.
		brokers_name.addAll(sorter.doSort(broker_name));
	}

	@Override
	public int getCount() {
		return brokers_name.size();
	}

	@Override
	public Object getItem(int position) {
		return brokers_name.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_broker_kb_select_list_item, parent, false);
			holder.nameView = convertView.findViewById(R.id.tv);
			// The listener is attached once per inflated row, but holder.name is rewritten on
			// every bind below, so a recycled row reports the name it currently shows.
			convertView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name = brokers_name.get(position);

		holder.nameView.setText(brokers_name.get(position));
		return convertView;
	}

	@Override
	public void onClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if(holder != null) {
			String broker_code = nameToCode.get(holder.name);
			listener.handleChangeBrokerCode(broker_code);
		}
	}

	public static class ViewHolder {
		public String name;
		public TransTextView nameView;
	}

	public interface BrokerChangeListener {
		void handleChangeBrokerCode(String code);
	}
}
