/*
 * Adapts a list of strings to a spinner, using one TextView layout for both the closed view and
 * the drop-down rows.
 */
package app.ui.spinner2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;

import java.util.List;

public class SpinnerItemAdapter extends BaseAdapter {

    private final List<String> items;

    public SpinnerItemAdapter(List<String> items) {
        this.items = items;
    }

    private List<String> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public String getItem(int position) {
        // Positions past the end return "" instead of throwing; negative positions still throw
        // from List.get.
        if (getItems().size() > position) {
            return getItems().get(position);
        } else
            return "";
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // if it's not recycled, initialize some attributes
        if (convertView instanceof TextView) {
            // Do nothing
        } else {
            // Recycled views are reused only when they are TextViews; the inflated layout is cast
            // to TextView, so its root must be one.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.simple_spinner_item_layout, parent, false);

        }

        String name = getItem(position);
        // A null entry shows "--" and hides its row, while an empty string still shows as a
        // visible row.
        if (name != null) {
            ((TextView) convertView).setText(name);
            convertView.setVisibility(View.VISIBLE);
        } else {
            ((TextView) convertView).setText("--");
            convertView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are built exactly like the closed view.
        return getView(position, convertView, parent);
    }
}
