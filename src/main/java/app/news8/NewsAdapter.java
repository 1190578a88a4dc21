/*
 * Supplies a pinned-header list with news rows grouped into sections: sectionTitles fixes the
 * order of sections, and sectionItems maps each title to its rows, each row being a map read by
 * key. setData swaps in new collections, and setEmptyData clears them and asks for a redraw.
 * getItemView and getSectionHeaderView reuse views through holder objects kept in each view's tag.
 * setNeedTopic decides whether a row's title starts with its topic.
 */
package app.news8;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends PinnedHeaderAdapter {
    public List<String> sectionTitles = new ArrayList<>();
    /**
     * Keyed by the strings in sectionTitles; getCountForSection treats a title with no entry here
     * as an empty section.
     */
    public Map<String, ArrayList<HashMap<String, Object>>> sectionItems = new HashMap<>();
    public ArrayList<HashMap<String, Object>> allItems = new ArrayList<>();
    private final Context context;
    private boolean needTopic = false;

    private static class NewsHeaderHolder {
        TextView headerView;
    }

    private static class NewsItemHolder {
        TextView headerView;
        TextView timeView;
    }


    public NewsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCountForSection(int section) {
        ArrayList<HashMap<String, Object>> list;
        list = sectionItems.get(sectionTitles.get(section));
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int section, int position) {
        return sectionItems.get(sectionTitles.get(section)).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Flattens (section, position) into one running number by adding the sizes of all earlier
        // sections; with sections of 3 and 5 rows, section 1 position 2 gives 3 + 2 = 5.
        long col = 0;
        for (int i = 0; i < section && i < sectionTitles.size(); i++) {
            col += getCountForSection(i);
        }
        return col + position;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        NewsItemHolder holder;
        // A recycled view is reused only when it carries a holder in its tag; otherwise a fresh
        // row is inflated and its holder attached.
        if (convertView != null && convertView.getTag() != null) {
            holder = (NewsItemHolder) convertView.getTag();
        } else {
            holder = new NewsItemHolder();
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.com_talrotia_common_news_item, parent, false);
            holder.headerView = convertView.findViewById(R.id.header);
            holder.timeView = convertView.findViewById(com.qualevik.fidosdklib.R.id.time);
            convertView.setTag(holder);
        }

        HashMap<String, Object> item = null;
        // A bad section or position is logged instead of thrown, and the view is then returned
        // with its text left as it was.
        try {
            item = sectionItems.get(sectionTitles.get(section)).get(position);
        } catch(Exception e) {
            Logger.w(e,"getItemView failed");
        }

        if (item != null) {
            String title = "";
            // With needTopic set, topic and headline are joined with no separator and then
            // trimmed, so topic "X " and headline "Y" show as "X Y"; a missing part adds nothing.
            if (needTopic) {
                title += item.get("topic") == null ? "" : item.get("topic");
                title += item.get("headline") == null ? "" : item.get("headline");
            } else {
                title += item.get("headline") == null ? "" : item.get("headline");
            }
            holder.headerView.setText(title.trim());
            // Concatenating with "" turns any stored type into text; a missing value shows empty.
            holder.timeView.setText(item.get("newsdate") == null ? "" : "" + item.get("newsdate"));
        }
        return convertView;
    }

    @Override
    public int getSectionCount() {
        return sectionTitles.size();
    }

    //Section Header View
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        NewsHeaderHolder holder;
        // Only a null view counts as fresh here, so every non-null view passed in is expected to
        // carry a NewsHeaderHolder in its tag.
        if (convertView == null) {
            holder = new NewsHeaderHolder();
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.com_talrotia_common_news_item_header, parent, false);
            holder.headerView = convertView.findViewById(R.id.header);

            convertView.setTag(holder);
        } else {
            holder = (NewsHeaderHolder) convertView.getTag();
        }

        // An out-of-range section keeps the header's previous text.
        if (section < sectionTitles.size())
            holder.headerView.setText(sectionTitles.get(section));

        return convertView;
    }


    /**
     * Stores the given collections themselves, so a later setEmptyData also clears the caller's
     * lists and map; unlike setEmptyData, this does not call notifyDataSetChanged.
     */
    public void setData(List<String> titles, Map<String, ArrayList<HashMap<String, Object>>> map, ArrayList<HashMap<String, Object>> allItems) {
        sectionTitles = titles;
        sectionItems = map;
        this.allItems = allItems;
    }

    public void setEmptyData() {
        sectionTitles.clear();
        sectionItems.clear();
        allItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Takes effect for rows bound after this call; rows already on screen keep their title until
     * they are bound again.
     */
    public void setNeedTopic(boolean need){
        needTopic = need;
    }
}
