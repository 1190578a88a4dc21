/*
 * Backs an Android spinner with a list of model items, optionally preceded by a placeholder row at
 * position 0 that shows the need_select string and maps to a null item. Subclasses decide whether
 * the placeholder appears and how an item becomes text. getView fills a TextView, and
 * getDropDownView reuses it and swaps in the drop-down text. The list is replaced only through
 * updateDataChanged, which rebuilds it under a lock on the list and then notifies observers,
 * because the public notifyDataSetChanged is a no-op.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that can present a list of spinner, with different implementation will apply different spinner text.
 */
public abstract class ModelSpinnerAdapter<model> extends BaseAdapter {

    private final List<model> items = new ArrayList<>();

    @Override
    public int getCount() {
        // With the placeholder on, three items give a count of four.
        return items.size() + (shouldNothingSelectEnable() ? 1 : 0);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = getView(position, convertView, parent);
        model item = getItem(position);
        if (view instanceof TextView && item != null) {
            ((TextView) view).setText(onCreateTextForDropDownView(item));
        }
        return view;
    }

    @Override
    public model getItem(int position) {
        // Any exception from the lookup, such as an out-of-range position, yields null instead of
        // propagating.
        try {

            if (shouldNothingSelectEnable()) {
                if (position == 0) { // return the header info
                    return null;
                } else {
                    return items.get(position - 1);
                }
            } else {
                return items.get(position);
            }
        } catch (Exception ex) {
            //no data here.
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<model> getModelList() {
        // Returns a copy, so callers that change it leave the adapter's list untouched.
        return new ArrayList<>(items);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view that is not a TextView is discarded, since the casts below need one.
        if (!(convertView instanceof TextView)) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.simple_spinner_item_layout, parent, false);
        }


        if (shouldNothingSelectEnable() && position == 0) {
            ((TextView) convertView).setText(R.string.need_select);
            return convertView;
        }

        // With the placeholder on, position 2 maps to the item at index 1.
        model item = getItem(position);
        if (item != null) {
            String text = onCreateTextForView(item);

            if (text == null) {
                text = "";
            }
            ((TextView) convertView).setText(text);
            convertView.setVisibility(View.VISIBLE);
        } else {
            ((TextView) convertView).setText("N/A");
            // A row with no item, such as a null entry in the list, is hidden rather than shown as
            // blank.
            convertView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /** Does nothing; data changes are published through updateDataChanged. */
    @Deprecated
    @Override
    public void notifyDataSetChanged() {
    }

    protected abstract boolean shouldNothingSelectEnable();

    protected String onCreateTextForDropDownView(model item) {
        return onCreateTextForView(item);
    }

    protected abstract String onCreateTextForView(model item);

    public void updateDataChanged(List<model> items) {
        synchronized (this.items) {
            this.items.clear();
            this.items.addAll(items);
        }
        // Calls the base notification directly, because this class's override does nothing.
        super.notifyDataSetChanged();
    }

}
