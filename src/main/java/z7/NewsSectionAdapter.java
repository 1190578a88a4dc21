/*
 * Feeds a pinned-header list with message rows grouped under string section titles: sections sets
 * the order of the headers, and itemsBySection maps each title to its messages. The list asks for
 * section and row counts, then builds header views and item views. Each builder reuses a passed-in
 * view through a holder kept in the view's tag. setData swaps in both structures at once by
 * storing the given references. A section index i in every method is a position in sections, and
 * the title at that position is looked up in the map.
 */
package z7;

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

import registration.model.MessageInfo;

/**
 * A subclass implementation of {@link PinnedHeaderAdapter} to adapt {@link MessageInfo} to each row.
 */
public class NewsSectionAdapter extends PinnedHeaderAdapter {
    public final Context context;
    /**
     * Section titles in display order; an index i passed to any callback is a position in this
     * list.
     */
    public List<String> sections = new ArrayList<>();
    /**
     * Keyed by section title; a title with no entry counts as an empty section in
     * getCountForSection.
     */
    public Map<String, List<MessageInfo>> itemsBySection = new HashMap<>();

    /**
     * Constructor
     * @param context value
     */
    public NewsSectionAdapter(Context context) {
        this.context = context;
    }

    /**
     * @see PinnedHeaderAdapter#getCountForSection(int)
     */
    @Override
    public int getCountForSection(int i) {
        // A title absent from the map gives a count of 0 instead of failing, so a section can
        // exist with no rows.
        List<MessageInfo> messageInfos = itemsBySection.get(sections.get(i));
        if (messageInfos == null) {
            return 0;
        } else {
            return messageInfos.size();
        }
    }

    /**
     * @see PinnedHeaderAdapter#getItem(int, int)
     */
    @Override
    public Object getItem(int i, int j) {
        Object result = null;
        try {
            result = itemsBySection.get(sections.get(i)).get(j);
        } catch (Exception e) {
            // a missing section or index yields null
        }
        return result;
    }

    /**
     * @see PinnedHeaderAdapter#getItemId(int, int)
     */
    @Override
    public long getItemId(int i, int j) {
        // Row ids are flat positions across all sections: the sizes of every earlier section are
        // summed and j is added, e.g. sections of 3 and 2 rows give id 3 + 1 = 4 for i = 1, j = 1.
        long start = 0;
        for (int k =0; k < i; k++) {
            start = start + itemsBySection.get(sections.get(k)).size();
        }
        return start + j;
    }

    /**
     * @see PinnedHeaderAdapter#getItemView(int, int, View, ViewGroup)
     */
    @Override
    public View getItemView(int i, int j, View view, ViewGroup viewgroup) {
        NewsItemHolder holder;
        // A row is inflated only when no reused view is passed in; its two TextViews are cached in
        // a holder set as the tag, so later calls skip findViewById.
        if(view == null){
            holder = new NewsItemHolder();
            view= LayoutInflater.from(context).inflate(R.layout.com_talrotia_notification_news_item, null);
            holder.headerText = view.findViewById(R.id.header);
            holder.timeText = view.findViewById(com.qualevik.fidosdklib.R.id.time);
            view.setTag(holder);
        }else{
            holder = (NewsItemHolder)view.getTag();
            // A reused row is blanked first, so it never keeps the previous message's text when no
            // message is found for this position.
            holder.headerText.setText("");
            holder.timeText.setText("");
        }
        // Text is filled only when the map has data, the section has a list and the entry at j is
        // non-null; otherwise the row stays blank.
        if(!itemsBySection.isEmpty()){
            List<MessageInfo> messageInfos = itemsBySection.get(sections.get(i));
            if(messageInfos !=null) {
                MessageInfo info = messageInfos.get(j);
                if (info != null) {
                    holder.headerText.setText(info.getMsg());
                    holder.timeText.setText(info.getDate());
                }
            }
        }
        return view;
    }

    /**
     * @see PinnedHeaderAdapter#getSectionCount()
     */
    @Override
    public int getSectionCount() {
        return sections.size();
    }

    /**
     * @see PinnedHeaderAdapter#getSectionHeaderView(int, View, ViewGroup)
     */
    @Override
    public View getSectionHeaderView(int i, View view, ViewGroup viewgroup) {
        HeaderHolder holder;
        if(view == null){
            holder = new HeaderHolder();
            view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_common_news_item_header, null);
            holder.headerText = view.findViewById(R.id.header);
            view.setTag(holder);
        }else{
            holder = (HeaderHolder)view.getTag();
        }
        // With no sections, the header keeps whatever text the reused view already held.
        if(sections.size()!=0) {
            holder.headerText.setText(sections.get(i));
        }
        return  view;
    }

    /**
     * Setter method to init this adapter.
     * @param sections data
     * @param newsBySection data
     */
    public void setData(List<String> sections,  Map<String, List<MessageInfo>> newsBySection){
        // Both references are stored as given, so later changes the caller makes to these
        // collections show up in the adapter.
        this.sections = sections;
        this.itemsBySection = newsBySection;
    }

    /**
     * Holders cache views found once at inflation and stay on each row view as its tag.
     */
    public static class HeaderHolder{
        public TextView headerText;
    }
    public static class NewsItemHolder{
        public TextView headerText;
        public TextView timeText;
    }
}
