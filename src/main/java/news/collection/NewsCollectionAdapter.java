/*
 * Adapter for a list of news rows, each a map whose topic and headline form the header, rendered
 * as HTML, and whose newsdate fills the time line. It holds its own items list, filled from the
 * constructor's data and later replaced by setData on the main looper.
 */
package news.collection;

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
import java.util.Map;

public class NewsCollectionAdapter extends BaseAdapter {

    /**
     * Written only in the constructor and in the main-looper task posted by setData.
     */
    public final List<HashMap<String, Object>> items = new ArrayList<>();

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());


    public NewsCollectionAdapter(Context mContext, List<HashMap<String, Object>> data) {
        this.context = mContext;
        items.clear();
        items.addAll(data);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setData replaces the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a ViewHolder tag is inflated anew rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_news_collection_item, parent, false);
            holder.header = convertView.findViewById(R.id.header);
            holder.time = convertView.findViewById(com.qualevik.fidosdklib.R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> newsData = (Map<String, Object>) items.get(position);
        if (newsData != null) {
            // Values are joined by string concatenation, so a missing key shows as the text null,
            // and topic is placed right before headline with no separator.
            holder.header.setText(Html.fromHtml("" + newsData.get("topic") + newsData.get("headline")));
            holder.time.setText("" + newsData.get("newsdate"));
        }
        return convertView;
    }

    public void setData(List<HashMap<String, Object>> list) {
        // The copy is taken at call time, so later edits to the caller's list do not reach the
        // rows; null or empty input clears them.
        final List<HashMap<String, Object>> copy = new ArrayList<>();
        if (list != null && list.isEmpty() == false) {
            copy.addAll(list);
        }
        // The rows are swapped and the notify runs on the main looper, so setData may be called from any thread.
        handler.post(() -> {
            items.clear();
            items.addAll(copy);
            notifyDataSetChanged();
        });
    }

    public static class ViewHolder {
        public TextView header;
        public TextView time;
    }
}
