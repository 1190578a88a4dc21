/*
 * Lists broker stock rows held as string arrays, showing element 1 as the name and, when enabled,
 * element 0 as the code. setData copies the rows and refreshes the list, while setCodeVisibility
 * only changes a flag read at the next bind.
 */
package app.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

public class BrokerStockAdapter extends BaseAdapter {
    private static class BrokerStockViewHolder {
        TransTextView nameView;
        TransTextView codeView;
    }

    private final Context context;
    /**
     * Each row needs at least two elements, [0] code and [1] name; a shorter array throws when it
     * is bound.
     */
    private List<String[]> rows = new ArrayList<>();
    private boolean codeVisible;

    public BrokerStockAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public String[] getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final BrokerStockViewHolder holder;
        if (convertView == null) {
            holder = new BrokerStockViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_broker_stock_listitem, parent, false);
            holder.nameView = convertView.findViewById(R.id.broker_list_name);
            holder.codeView = convertView.findViewById(R.id.broker_list_code);
            convertView.setTag(holder);
        } else {
            holder = (BrokerStockViewHolder) convertView.getTag();
        }
        // With codeVisible false the code view is not written at all, so its text is whatever the
        // layout or an earlier bind left there.
        if (codeVisible)
            holder.codeView.setText(rows.get(position)[0]);
        holder.nameView.setText(rows.get(position)[1]);
        return convertView;
    }

    public void setCodeVisibility(final boolean codeVisible) {
        // No refresh is triggered here; the new flag shows once rows are bound again.
        this.codeVisible = codeVisible;
    }

    public void setData(final List<String[]> rows) {
        // Copies the caller's list, so later changes to that list do not reach the adapter until
        // setData is called again.
        this.rows = new ArrayList<>(rows);
        notifyDataSetChanged();
    }
}
