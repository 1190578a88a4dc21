package watchlist;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the quote list adapters: one row per code of {@link #codeList}; subclasses draw the rows
 * from their own quote maps.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    /** The codes shown, in row order. */
    public List<String> codeList = new ArrayList<>();

    /** Shows the given codes (a copy; null shows none). */
    public void setList(List<String> list) {
        codeList.clear();
        if (list != null) {
            codeList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return codeList.size();
    }

    @Override
    public Object getItem(int position) {
        return codeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
