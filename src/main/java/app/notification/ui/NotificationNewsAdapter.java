/*
 * Backs a pinned-header list of push messages grouped into titled sections. sectionTitles fixes
 * the order of the sections, and sectionItems maps each title to its messages, so every section
 * lookup goes from title index to title to list. Item rows and header rows reuse inflated views
 * through view holders kept in each view's tag. setData swaps both collections by reference and
 * does not call notifyDataSetChanged itself, so the caller has to trigger a redraw afterwards.
 */
package app.notification.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.PushMessage;

public class NotificationNewsAdapter extends PinnedHeaderAdapter {
    private final Context context;
    public List<String> sectionTitles = new ArrayList<>();
    public Map<String, List<PushMessage>> sectionItems = new HashMap<>();

    public NotificationNewsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCountForSection(int section) {
        // A title with no entry in the map counts as an empty section instead of failing.
        List<PushMessage> data = sectionItems.get(sectionTitles.get(section));
        if (data == null) return 0;
        return data.size();
    }

    @Override
    public Object getItem(int section, int position) {
        Object item = null;
        // Any failed lookup is swallowed and null is returned, such as an out-of-range section or
        // position, or a title missing from the map.
        try {
            item = sectionItems.get(sectionTitles.get(section)).get(position);
        } catch (Exception e) {}
        return item;
    }

    @Override
    public long getItemId(int section, int position) {
        long id = 0;
        // Ids are a flat index across all sections: the sizes of the earlier sections are summed
        // and the position is added. With sections of 3 and 5 items, section 1 position 2 gives 3
        // + 2 = 5.
        for (int i = 0; i < section; i++) {
            id += sectionItems.get(sectionTitles.get(i)).size();
        }
        id += position;
        return id;
    }

    @Override
    public View getItemView(int section, int position, View view, ViewGroup container) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_notification_news_item, null);
            ItemViewHolder viewHolder = new ItemViewHolder();
            viewHolder.messageView = view.findViewById(R.id.header);
            viewHolder.timeView = view.findViewById(com.qualevik.fidosdklib.R.id.time);
            view.setTag(viewHolder);
        } else {
            ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
            // A recycled row is blanked first so that, if the lookup below finds no message, it
            // does not keep the previous row's text.
            viewHolder.messageView.setText("");
            viewHolder.timeView.setText("");
        }
        if (!sectionItems.isEmpty()) {
            List<PushMessage> data = sectionItems.get(sectionTitles.get(section));
            if (data != null) {
                PushMessage news = data.get(position);
                if (news != null) {
                    ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
                    viewHolder.messageView.setText(news.getMsg());
                    viewHolder.timeView.setText(news.getDate());
                }
            }
        }
        return view;
    }

    @Override
    public int getSectionCount() {
        return sectionTitles.size();
    }

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup container) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_common_news_item_header, null);
            HeaderViewHolder viewHolder = new HeaderViewHolder();
            viewHolder.headerView = view.findViewById(R.id.header);
            view.setTag(viewHolder);
        }
        HeaderViewHolder viewHolder = (HeaderViewHolder) view.getTag();
        // With no titles loaded, a recycled header keeps whatever text it last showed.
        if (sectionTitles.size() != 0) viewHolder.headerView.setText(sectionTitles.get(section));
        return view;
    }

    /**
     * Stores the given collections themselves, so later changes by the caller show through in the
     * adapter.
     */
    public void setData(List<String> titles, Map<String, List<PushMessage>> items) {
        sectionTitles = titles;
        sectionItems = items;
    }

    private static class HeaderViewHolder {
        TextView headerView;
    }

    private static class ItemViewHolder {
        TextView messageView;
        TextView timeView;
    }
}
