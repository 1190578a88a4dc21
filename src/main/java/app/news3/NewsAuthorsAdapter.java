/*
 * Shows a list of column rows, each holding a title and a grid of news items. The row count comes
 * from the title list, and each row's grid items are found in the map under that row's title.
 * getView inflates a fresh row on every call, passes the shared click listener to the row's grid,
 * and gives the items to a new nested grid adapter. The nested adapter rounds an odd item count up
 * to even, so the grid shows one extra cell that gets no data text.
 */
package app.news3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.MyGridView;

import app.model.NewsItem;

import java.util.List;
import java.util.Map;

/**
 * 新闻专栏的adapter
 */
public class NewsAuthorsAdapter extends BaseAdapter {
    private final Context context;
    private final AdapterView.OnItemClickListener itemClickListener;
    /**
     * Keyed by title: getView looks up each row's grid items here using the title at that
     * position.
     */
    private final Map<String, List<NewsItem>> authorMap;
    /**
     * Sets both the number of rows and their order; getCount assumes it is non-null.
     */
    private final List<String> titles;

    public NewsAuthorsAdapter(Context context,
                              Map<String, List<NewsItem>> authorMap,
                              List<String> typeList,
                              AdapterView.OnItemClickListener itemClickListener) {
        this.context = context;
        this.authorMap = authorMap;
        this.itemClickListener = itemClickListener;
        this.titles = typeList;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // convertView is ignored, so every call inflates a new row and creates its own grid
        // adapter. The tag set below is never read back.
        AuthorsTitleHolder holder = new AuthorsTitleHolder();
        view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_news_authors_title_item, viewGroup, false);
        holder.titleView = view.findViewById(com.qualevik.fidosdklib.R.id.title);
        holder.gridView = view.findViewById(R.id.myGridView1);
        holder.gridView.setOnItemClickListener(itemClickListener);
        holder.gridAdapter = new AuthorGridAdapter(context);
        holder.gridView.setAdapter(holder.gridAdapter);
        view.setTag(holder);

        // A title with no entry in the map gives null, which the grid adapter treats as zero
        // cells.
        if (titles != null && titles.size() > i) {
            String title = titles.get(i);
            holder.titleView.setText(title);
            List<NewsItem> items = authorMap.get(title);
            holder.gridAdapter.setAuthorList(items);
        }
        return view;
    }

    private static class AuthorsTitleHolder {
        TextView titleView;//专栏标题
        MyGridView gridView;//作家网格部分
        AuthorGridAdapter gridAdapter;//网格adapter
    }

    /**
     * Grid of author cells for one row. It holds the item list it was last given and redraws
     * whenever that list changes.
     */
    private static class AuthorGridAdapter extends BaseAdapter {
        private final Context context;
        private List<NewsItem> authors;

        AuthorGridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (authors != null) {
                int count = authors.size();
                // Pads to an even count. For example, 5 authors report 6 cells, and cell index 5
                // skips binding in getView.
                if ((count % 2) != 0)
                    count++;
                return count;
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (authors == null) {
                return null;
            }
            return authors.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AuthorItemHolder holder;
            // Reuses the holder stored in the tag of a recycled cell, so views are looked up only
            // on first inflation.
            if (view == null) {
                holder = new AuthorItemHolder();
                view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_news_author_name_grid_item, viewGroup, false);
                holder.nameView = view.findViewById(R.id.name);
                holder.topicView = view.findViewById(R.id.topic);
                view.setTag(holder);
            } else {
                holder = (AuthorItemHolder) view.getTag();
            }

            // Leaves the padding cell, whose index equals the list size, without data.
            if (authors != null && authors.size() > i) {
                NewsItem item = authors.get(i);
                String name = item.getAuthor();
                holder.nameView.setText(name);
                holder.topicView.setText(item.getTitle());

            }
            return view;
        }

        /**
         * Accepts null, which makes getCount return 0. notifyDataSetChanged makes the grid rebuild
         * its cells.
         */
        public void setAuthorList(List<NewsItem> authors) {
            this.authors = authors;
            notifyDataSetChanged();
        }

        private static class AuthorItemHolder {
            TextView nameView, topicView;
        }
    }
}
