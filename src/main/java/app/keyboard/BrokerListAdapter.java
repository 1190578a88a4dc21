/*
 * Shows a sorted list of broker names and reports the group code of the tapped row. The
 * constructor reads the cached broker list once, fills two lookup maps between group code and
 * name, and sorts the names for display. getView binds each sorted name to a recycled row. onClick
 * turns the row's name back into a group code through nameToCode before calling the listener.
 */
package app.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.utilities.CollatorSorter;

import app.futures.cache.BrokerNameData;
import app.futures.cache.MarketDataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Per-row state kept in the view's tag; code holds the row's display name, not a group code,
     * and onClick resolves it.
     */
    private static class BrokerViewHolder {
        String code;
        TransTextView label;
    }

    /**
     * Both maps are filled together in the constructor; when two entries share a name, the later
     * entry's group code wins in nameToCode, and a shared group code likewise keeps the later name
     * here.
     */
    private final Map<String, String> codeToName = new HashMap<>();
    private final Map<String, String> nameToCode = new HashMap<>();
    /**
     * Row order: the broker names after collator sorting, built only in the constructor.
     */
    private final ArrayList<String> nameList = new ArrayList<>();
    private final OnBrokerChangeListener listener;

    private final Context context;

    public BrokerListAdapter(final Context context, final OnBrokerChangeListener listener) {
        this.context = context;
        this.listener = listener;

        final List<BrokerNameData> brokerNameList = MarketDataCache.getBrokerNameList();
        nameList.clear();
        final List<String> groupCodeList = new ArrayList<>();
        final ArrayList<String> brokerNameCodeList = new ArrayList<>();
        // Walks the cached list by index so groupCodeList and brokerNameCodeList stay aligned;
        // position i in both comes from the same BrokerNameData.
        for (int i = 0; i < brokerNameList.size(); i++) {
            groupCodeList.add(i, brokerNameList.get(i).getGroupCode());
            brokerNameCodeList.add(i, brokerNameList.get(i).getName());
            nameToCode.put(brokerNameCodeList.get(i), groupCodeList.get(i));
            codeToName.put(groupCodeList.get(i), brokerNameCodeList.get(i));
        }
        // The sorted copy, not the cache order, becomes the row order; the collator is built for
        // SettingLibHelper.globalLan.
        final CollatorSorter collatorSorter = new CollatorSorter(SettingLibHelper.globalLan);
        nameList.addAll(collatorSorter.doSort(brokerNameCodeList));
    }

    public interface OnBrokerChangeListener {
        void handleChangeBrokerCode(String groupCode);
    }

    @Override
    public int getCount() {
        return codeToName.size();
    }

    @Override
    public Object getItem(int position) {
        return nameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        BrokerViewHolder holder;
        if (convertView == null) {
            holder = new BrokerViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_broker_kb_select_list_item, parent, false);
            holder.label = convertView.findViewById(R.id.tv);
            // The adapter itself is the click listener for every row and finds the row's name
            // through the tag set just below.
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        }

        holder = (BrokerViewHolder) convertView.getTag();
        holder.code = nameList.get(position);
        holder.label.setText(nameList.get(position));
        return convertView;
    }

    @Override
    public void onClick(View v) {
        final BrokerViewHolder holder = (BrokerViewHolder) v.getTag();
        if (holder != null) {
            // Maps the stored name back to its group code; a name absent from nameToCode passes
            // null to the listener.
            final String groupCode = nameToCode.get(holder.code);
            listener.handleChangeBrokerCode(groupCode);
        }
    }
}
