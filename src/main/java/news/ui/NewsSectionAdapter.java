/*
 * Feeds a pinned-header list from an ordered list of section keys and a map from each key to its
 * rows; each row is a map read by the keys "hl", "timestamp", "cattitle" and "images". Each key
 * doubles as header text after NewsCommentary.formatTime. setData replaces both collections and
 * refreshes on the main thread. Every lookup goes through sectionKeys, then sectionItems, so each
 * key must have an entry in the map. Row and header views are recycled through holder objects
 * stored as view tags, and each image is requested through both the ImageLoader callback and
 * Glide.
 */
package news.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.bumptech.glide.Glide;
import com.talrotia.library.android.util.NewsCommentary;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsSectionAdapter extends PinnedHeaderAdapter
{
    /**
     * One handler on the main looper, shared by all instances, carries setData calls made from
     * other threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final ImageLoader imageLoader;
    /**
     * Both collections start empty, so counts are 0 before the first setData.
     */
    private List<String> sectionKeys = new ArrayList<>();
    private Map<String, ArrayList<HashMap<String, Object>>> sectionItems = new HashMap<>();

    /**
     * Callback handed each row's image view and its URL, with spaces already encoded as %20; the
     * URL may be null or empty.
     */
    public interface ImageLoader
    {
        void onLoadImage(ImageView imgView, String url);
    }

    public NewsSectionAdapter(Context context, ImageLoader imageLoader)
    {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public void setData(List<String> sectionKeys, Map<String, ArrayList<HashMap<String, Object>>> sectionItems)
    {
        // The fields are swapped and the list refreshed together on the main thread; calls from
        // other threads are posted there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> setData(sectionKeys, sectionItems));
            return;
        }
        // The caller's list and map are stored by reference, not copied, so later changes to them
        // show up in the adapter.
        this.sectionKeys = sectionKeys;
        this.sectionItems = sectionItems;
        notifyDataSetChanged();
    }

    @Override
    public int getSectionCount()
    {
        return sectionKeys.size();
    }

    @Override
    public int getCountForSection(int section)
    {
        // Each key in sectionKeys needs a list in sectionItems; a missing one makes get return
        // null and size() throw.
        return sectionItems.get(sectionKeys.get(section)).size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent)
    {
        NewsItemHolder holder;

        // A view without a holder tag is inflated anew; a reused one has its three texts reset
        // before binding.
        if (convertView == null || convertView.getTag() == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_news_feature_listview, parent, false);
            holder = new NewsItemHolder();
            holder.titleView = convertView.findViewById(R.id.feature_news_title);
            holder.timeView = convertView.findViewById(R.id.feature_news_time);
            holder.topicView = convertView.findViewById(R.id.feature_news_topic);
            holder.imageView = convertView.findViewById(R.id.feature_news_img);

            convertView.setTag(holder);
        }
        else {
            holder = (NewsItemHolder) convertView.getTag();
            holder.titleView.setText("");
            holder.timeView.setText("");
            holder.topicView.setText("");
        }

        HashMap<String, Object> item = sectionItems.get(sectionKeys.get(section)).get(position);

        // A missing "hl" entry shows as the text "null" through %s, and a missing timestamp
        // reaches formatTime as the string "null" through concatenation.
        holder.titleView.setText(String.format("%s", item.get("hl")));
        String formattedTime = NewsCommentary.formatTime(item.get("timestamp") + "");
        holder.timeView.setText(formattedTime);

        // The topic label is hidden when "cattitle" is absent or empty; the value must be a String
        // or the cast throws.
        if (item.containsKey("cattitle")) {
            String category = (String) item.get("cattitle");
            if (TextUtils.isEmpty(category)) {
                holder.topicView.setVisibility(View.GONE);
            } else {
                holder.topicView.setVisibility(View.VISIBLE);
                holder.topicView.setText(category);
            }
        } else {
            holder.topicView.setVisibility(View.GONE);
        }

        // Spaces in the URL are encoded as %20 before use; a null or empty value is passed on
        // unchanged.
        String imageUrl = (String) item.get("images");
        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrl = imageUrl.replaceAll(" ", "%20");
        }
        // The callback runs first, then Glide loads the same URL into the same view with the
        // loading drawable as placeholder.
        imageLoader.onLoadImage(holder.imageView, imageUrl);

        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.com_talrotia_loading)
                .into(holder.imageView);

        return convertView;
    }

    @Override
    public long getItemId(int section, int position)
    {
        // The id is the row's index in the flattened list, earlier section sizes plus position;
        // with sections of 3 and 5 rows, section 1 position 2 gets id 5.
        long id = 0;
        for (int i = 0; i < section; i++) {
            id += sectionItems.get(sectionKeys.get(i)).size();
        }
        return id + position;
    }

    @Override
    public Object getItem(int section, int position)
    {
        return sectionItems.get(sectionKeys.get(section)).get(position);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent)
    {
        HeaderHolder holder;

        // Header views are reused whenever one is passed in, reading the holder back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_common_news_item_header, parent, false);
            holder = new HeaderHolder();
            holder.headerView = convertView.findViewById(R.id.header);

            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // The header shows the section key run through NewsCommentary.formatTime, the same
        // formatter used for row timestamps.
        String formattedDate = NewsCommentary.formatTime(sectionKeys.get(section));
        holder.headerView.setText(formattedDate);

        return convertView;
    }

    /**
     * Caches the row's four child views so rebinding a recycled view skips the findViewById
     * lookups.
     */
    private static class NewsItemHolder
    {
        TextView titleView;
        TextView timeView;
        TextView topicView;
        ImageView imageView;
    }

    /**
     * Caches the header's single text view for reuse.
     */
    private static class HeaderHolder
    {
        TextView headerView;
    }
}
