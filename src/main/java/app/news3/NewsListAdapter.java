/*
 * Shows a flat list of news rows, each with a headline and date read from a map under the keys
 * "headline" and "newsdate". setData and clearData post their changes to the main-thread Handler,
 * so dataList is changed and the list notified only on the main thread, whatever thread the caller
 * is on.
 */
package app.news3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新闻列表的adapter
 */
public class NewsListAdapter extends BaseAdapter {
    private final Context context;

    public NewsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Changed only inside runnables posted to mainHandler, so it stays consistent with what the
     * list was last told.
     */
    private final ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view without a tag is inflated again, so the cast below always sees a
        // NewsItemHolder.
        if (view == null || view.getTag() == null) {
            NewsItemHolder holder = new NewsItemHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.com_talrotia_common_news_item, viewGroup, false);
            holder.headerView = view.findViewById(R.id.header);
            holder.timeView = view.findViewById(com.qualevik.fidosdklib.R.id.time);
            view.setTag(holder);
        }

        NewsItemHolder holder = (NewsItemHolder) view.getTag();
        if (dataList.size() > i) {

            // A missing value is shown as an empty field.
            Object header = dataList.get(i).get("headline");
            Object date = dataList.get(i).get("newsdate");
            // String concatenation turns any non-null value into text, and trim drops whitespace
            // around the headline.
            String headerString = header == null ? "" : header + "";
            holder.headerView.setText(headerString.trim());
            holder.timeView.setText(date == null ? "" : date + "");
        }
        return view;
    }

    public void setData(List<HashMap<String, Object>> list) {
        // The copy is taken on the caller's thread, so later changes to the caller's list do not
        // affect the posted update. A null or empty list gives an empty display.
        final List<HashMap<String, Object>> copy = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            copy.addAll(list);
        }
        mainHandler.post(() -> {
            dataList.clear();
            dataList.addAll(copy);
            notifyDataSetChanged();
        });
    }

    public void clearData() {
        // Posted like setData, so calls run in the order they were made: a clear after a setData
        // empties the list after that data is applied.
        mainHandler.post(() -> {
            dataList.clear();
            notifyDataSetChanged();
        });
    }

    private static class NewsItemHolder {
        TextView headerView, timeView;
    }

    /**
     * Static, so every instance posts to the same main-looper queue.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
