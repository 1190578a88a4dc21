/*
 * Adapter for a news list whose rows are maps read by the keys "topic", "headline" and "newsdate".
 * The constructor and setData both copy the given rows into the adapter's own list, and getView
 * draws each row through a ViewHolder kept in the row view's tag. setData can refill the list and
 * then posts the redraw to the main looper.
 */
package app.news2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
    private final Context context;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final List<HashMap<String, Object>> items = new ArrayList<>();


    /**
     * The list must not be null, because addAll is called on it directly; the separate setData
     * tolerates null.
     */
    public NewsAdapter(Context
                               context, List<HashMap<String, Object>> list) {
        this.context = context;
        this.items.clear();
        this.items.addAll(list);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it names a different row after setData reorders or
        // replaces the items.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view with no tag has no holder to reuse, so it is inflated again rather than
        // cast.
        if (v == null || v.getTag() == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.com_talrotia_news_collection_item, parent, false);
            holder.header = v.findViewById(R.id.header);
            holder.time = v.findViewById(com.qualevik.fidosdklib.R.id.time);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        HashMap<String, Object> map = items.get(position);
        if (map != null) {
            // Topic and headline are joined with no separator; a missing key adds the text "null",
            // and the result is parsed as HTML.
            String header = map.get("topic") + "" + map.get("headline");
            holder.header.setText(Html.fromHtml(header));
            holder.time.setText(map.get("newsdate") + "");
        }

        return v;
    }

    public void setData(List<HashMap<String, Object>> list) {
        this.items.clear();
        // A null or empty list leaves the adapter empty rather than failing.
        if (list != null && !list.isEmpty()) {
            this.items.addAll(list);
        }
        // The redraw is posted instead of called directly, so it runs on the main thread and only
        // after setData returns.
        uiHandler.post(this::notifyDataSetChanged);
    }

    private static class ViewHolder {
        TextView header;
        TextView time;
    }
}
