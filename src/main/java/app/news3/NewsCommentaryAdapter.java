/*
 * Binds a sectioned list of news commentary, using the section titles and per-section row maps
 * held by the parent NewsAdapter. Each row shows the headline and date from its map and rebuilds a
 * two-part topic line from the "topic" value. That topic is then used to find an author item in
 * NewsCommentary's shared author map; if none is found, an item is built from the topic parts. The
 * AuthorListener handles both loading the author image and clicks on it, so the adapter itself
 * never fetches images. Section headers show the section title, or null when the index is out of
 * range.
 */
package app.news3;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.NewsCommentary;

import app.model.NewsItem;
import app.news8.NewsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 新闻评论的adapter
 */
public class NewsCommentaryAdapter extends NewsAdapter {
    private final Context context;
    private final AuthorListener listener;

    public NewsCommentaryAdapter(Context context, AuthorListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Recycled views are rebuilt when their tag is missing, so a view without a CommentaryHolder
     * is never cast.
     */
    @Override
    public View getItemView(int section, int row, View view, ViewGroup parent) {
        // Use view holder pattern
        if (view == null || view.getTag() == null) {
            CommentaryHolder holder = new CommentaryHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.com_talrotia_news_commentary_lasted_item, parent, false);
            holder.headlineView = view.findViewById(R.id.header);
            holder.topicView = view.findViewById(R.id.topic);
            holder.dateView = view.findViewById(com.qualevik.fidosdklib.R.id.time);
            holder.authorImage = view.findViewById(R.id.author);
            view.setTag(holder);
        }

        CommentaryHolder holder = (CommentaryHolder) view.getTag();
        // Each early return hands back the view without rebinding it.
        if (sectionItems.isEmpty()) {
            // Nothing to render
            return view;
        }
        String key = sectionTitles.get(section);
        if (TextUtils.isEmpty(key)) {
            return view;
        }
        ArrayList<HashMap<String, Object>> listData = sectionItems.get(key);
        if (listData ==null || listData.isEmpty()) {
            return view;
        }
        // Expects row to be within the section's list.
        HashMap<String, Object> data = listData.get(row);
        if (data == null) {
            return view;
        }
        // title/headline
        String headline = (String) data.get("headline");
        holder.headlineView.setText(headline == null ? "" : headline);
        // time
        String time = (String) data.get("newsdate");
        holder.dateView.setText(time == null ? "" : time);
        // topic, name and topic
        holder.topicView.setVisibility(View.VISIBLE);
        String topic = (String) data.get("topic");
        String name = "";
        String name2 = "";
        if (topic != null) {
            // strip the title marks, then split the topic into its two parts
            topic = topic.replaceAll("\u300a", "").replaceAll("\u300b","");
            // split takes a regular expression. With parts X and Y on either side of the
            // separator, ss is [X, Y], so name is Y, name2 is X, and the text shown is "Y  X". A
            // topic with no separator gives name "" and name2 equal to the whole topic.
            final String[] ss = topic.split(NewsCommentary.placeholderDash);
            if (ss.length > 1) name = ss[1];
            if (ss.length > 0) name2 = ss[0];
        }
        // show the second part before the first
        holder.topicView.setText(String.format(Locale.CHINA, "%s  %s", name, name2));

        // Tag the image with its topic
        holder.authorImage.setTag(topic);

        // All commentary authors item
        NewsItem authorItem = (NewsItem) NewsCommentary.getNewsAllAuthorsMap().get(topic);
        // The lookup uses the topic after the title marks are stripped, so map keys must match
        // that form.
        if (authorItem == null) {
            // Fallback item built from the topic
            authorItem = new NewsItem(name, name2, null, null, topic, "");
        }

        // Load author image
        listener.onImageLoad(holder.authorImage, authorItem.getImageUrl());

        // onClick
        final NewsItem authorItemFinal = authorItem;
        // The lambda needs an effectively final variable, because authorItem may be reassigned
        // above.
        holder.authorImage.setOnClickListener(v -> {
            // on click for author
            listener.onClickAuthorInfo(authorItemFinal);
        });
        return view;
    }

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup parent) {
        // Header views are reused only when non-null, and every inflated header gets a
        // HeaderHolder tag.
        if (view == null) {
            HeaderHolder holder = new HeaderHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.com_talrotia_common_news_item_header, parent, false);
            holder.headerView = view.findViewById(R.id.header);
            view.setTag(holder);
        }

        HeaderHolder holder = (HeaderHolder) view.getTag();
        // Returns null rather than a view when there are no titles or the section is past the end.
        if (sectionTitles.size() == 0 || sectionTitles.size() <= section) {
            return null;
        }

        holder.headerView.setText(sectionTitles.get(section));
        return view;
    }

    private static class CommentaryHolder {
        TextView topicView, headlineView, dateView;
        ImageView authorImage;
    }

    private static class HeaderHolder {
        TextView headerView;
    }

    /**
     * Callbacks for the author image: one loads the URL into the view, the other receives the
     * clicked author item.
     */
    public interface AuthorListener {
        void onClickAuthorInfo(NewsItem item);

        void onImageLoad(ImageView imageView, String url);
    }
}
