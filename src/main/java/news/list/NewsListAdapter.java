/*
 * Feeds a pinned-header list with news grouped into sections. setData replaces the ordered section
 * keys and the map from key to items. getSectionCount and getCountForSection size the list from
 * these, and getItemView and getSectionHeaderView fill DetailCard rows and SimpleTextCard headers.
 * Section index i always resolves through sectionKeys.get(i) and then a map lookup, so a key with
 * no map entry reads as an empty section. Out-of-range requests give zero, null or an unfilled
 * view instead of an exception.
 */
package news.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.news.model.NewsItem;
import app.ui.card.DetailCard;
import app.ui.card.SimpleTextCard;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.NewsCommentary;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListAdapter extends PinnedHeaderAdapter {
    private final Context context;
    /**
     * Their order is the section order; each entry is also the lookup key into itemsBySection.
     */
    private final ArrayList<String> sectionKeys = new ArrayList<>();
    private final HashMap<String, List<NewsItem>> itemsBySection = new HashMap<>();

    public NewsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * setData calls this first, so sections from an earlier data set never carry over.
     */
    public void clearData() {
        sectionKeys.clear();
        itemsBySection.clear();
    }

    @Override
    public int getCountForSection(int section) {
        // Gives 0 for a section index past the last key, for a key with no entry, and for a null
        // list.
        if (sectionKeys.size() <= section || !itemsBySection.containsKey(sectionKeys.get(section))) {
            return 0;
        }
        final List<NewsItem> list = itemsBySection.get(sectionKeys.get(section));
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int section, int position) {
        // The id is the row's flat index: the sizes of all earlier sections plus position. For
        // example, with sections of 3 and 2 items, section 1 position 1 gives 3 + 1 = 4. With an
        // empty map every row gets 0.
        long itemId = 0;
        try {
            if (!itemsBySection.isEmpty()) {
                for (int i = 0; i < section && i < sectionKeys.size(); i++) {
                    final String key = this.sectionKeys.get(i);
                    itemId += itemsBySection.get(key).size();
                }
                itemId += position;
            }
        } catch (Exception e) {
        }
        return itemId;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // A new card is built only when there is no recycled view. It spans the full width and
        // wraps its height.
        if (convertView == null) {
            convertView = new DetailCard(context);
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (convertView instanceof DetailCard) {
            final DetailCard view = (DetailCard)convertView;
            // Each guard throws into the empty catch, so on bad input the card is returned without
            // being bound again.
            try {
                if (itemsBySection.isEmpty()) {
                    throw new Exception("Empty Data");
                }
                if (sectionKeys.isEmpty()) {
                    throw new Exception("Empty Section");
                }
                if (sectionKeys.size() <= section) {
                    throw new Exception("Section out of range");
                }
                final String key = this.sectionKeys.get(section);
                if (itemsBySection.get(key) == null) {
                    throw new Exception("Data does not contain data for the section");
                }

                final List<NewsItem> list = itemsBySection.get(sectionKeys.get(section));
                if (list != null && list.size() > position) {
                    final NewsItem item = list.get(position);
                    // Clears the content and hides it before filling, so a null item shows no
                    // message body left over from a recycled card.
                    view.setContent("");
                    view.setShowContent(false);
                    if (item != null) {
                        view.setTime(NewsCommentary.formatUSNewsTime(item.getDate()));
                        // The message, or a no-data string when it is empty. The branches below
                        // can replace it with the headline or hide it.
                        view.setContent(StringUtil.isEmpty(item.getMsg()) ? CommonUtils.getString(R.string.com_talrotia_nodata) : item.getMsg());
                        // Without a type id there are two layouts. If there is a topic, it becomes
                        // the title and the headline moves into the content. Otherwise the
                        // headline is the title and the content set above stays hidden.
                        if (StringUtil.isEmpty(item.getTypeId())) {
                            if(!StringUtil.isEmpty(item.getTopic())){
                                view.setTitle(item.getTopic());
                                view.setContent(item.getHeadline());
                                view.setShowContent(true);
                            } else {
                                view.setTitle(item.getHeadline());
                                view.setShowContent(false);
                            }
                        } else {
                            // With a type id the message body is always shown.
                            view.setShowContent(true);
                            // Only ids 700, 701 and 702 set a title from resources. Any other id
                            // clears the title.
                            if (item.getTypeId().equals("700")) {
                                view.setTitle(R.string.com_talrotia_news_us_open);
                            } else if (item.getTypeId().equals("701")) {
                                view.setTitle(R.string.com_talrotia_news_us_hot_stock);
                            } else if (item.getTypeId().equals("702")) {
                                view.setTitle(R.string.com_talrotia_news_us_chinese_hot_stock_short);
                            } else {
                                view.setTitle("");
                            }
                        }
                    }
                }
            } catch (Exception e) {}
        }
        return convertView;
    }

    @Override
    public int getSectionCount() {
        if (sectionKeys.isEmpty()) {
            return 0;
        }
        return sectionKeys.size();
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new SimpleTextCard(context);
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (convertView instanceof SimpleTextCard) {
            final SimpleTextCard view = (SimpleTextCard)convertView;
            // The header shows the section key itself, or "-" when the key is empty. An
            // out-of-range section leaves the view's text as it was.
            if (!sectionKeys.isEmpty() && sectionKeys.size() > section) {
                final String key = sectionKeys.get(section);
                final String headerTitle = StringUtil.isEmpty(key) ? "-" : key;
                view.setText(headerTitle);
            }
        }
        return convertView;
    }

    /**
     * Copies the keys and map entries into the adapter's own collections. The item lists
     * themselves are the caller's instances, not copies.
     */
    public void setData(final List<String> sectionKeys, final Map<String, List<NewsItem>> itemsBySection) {
        clearData();
        this.sectionKeys.addAll(sectionKeys);
        this.itemsBySection.putAll(itemsBySection);
    }

    @Override
    public NewsItem getItem(int section, int position) {
        // Returns null for an empty map, a section past the keys, a key with no list, or a
        // position past the list's end.
        if (!itemsBySection.isEmpty() && sectionKeys.size() > section) {
            final String key = this.sectionKeys.get(section);
           final List<NewsItem> list = itemsBySection.get(key);
            if (list != null && list.size() > position) {
                return list.get(position);
            }
        }
        return null;
    }
}
