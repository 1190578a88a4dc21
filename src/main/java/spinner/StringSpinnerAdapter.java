/*
 * Spinner adapter over a list of strings, where each row is a TextView inflated from
 * simple_spinner_item_layout. The drop-down rows use the same view as the closed spinner.
 */
package spinner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;

import java.util.List;

public class StringSpinnerAdapter extends BaseAdapter {
    /**
     * Kept as the caller passed it, so changes to that list show up after the next data-set
     * notification.
     */
    public final List<String> items;

    public StringSpinnerAdapter(List<String> items) {
        this.items = items;
    }

    public final List<String> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public String getItem(int pos) {
        // A position past the end gives an empty string instead of throwing.
        if (getItems().size() > pos) {
            return getItems().get(pos);
        } else {
            return "";
        }
    }

    @Override
    public long getItemId(int pos) {
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; otherwise a new row is inflated.
        if (!(v instanceof TextView)) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item_layout, parent, false);
        }
        String text =getItem(pos);
        if (text != null) {
            ((TextView) v).setText(text);
            v.setVisibility(View.VISIBLE);
        } else {
            ((TextView) v).setText("--");
            v.setVisibility(View.GONE);
        }
        return v;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The open drop-down list uses the same row as the closed spinner.
        return getView(position, convertView, parent);
    }
}
