/*
 * Builds a related-news block for one quote code as a plain LinearLayout of rows followed by a
 * load-more row. updateCode resets the block when the code changes and then requests news. The
 * response replaces newsList and is copied into the inner adapter, then every row is rebuilt from
 * getView. getCount also shows or hides the load-more row and sets its text and click handler, so
 * it is called after each data change. Tapping a row opens the news content screen at that row;
 * tapping the more prompt hands the code and a title to StockViewHelper before opening the full
 * news screen.
 */
package z8;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RelatedNewsView {
    public View loadMoreView;
    public View rootView;
    public TextView loadMoreText;
    public LinearLayout newsLayout;
    public RelatedNewsAdapter newsAdapter;

    public String code;
    /**
     * Set once a response has arrived, which lets an empty list show the no-data text instead of
     * the loading text.
     */
    public boolean loaded;
    public ArrayList<HashMap<String, Object>> newsList = new ArrayList<HashMap<String, Object>>();

    public RelatedNewsView(final Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_a_stock_relatednews_ll, null);
        newsLayout = (LinearLayout) rootView.findViewById(R.id.relative_ll);
        loadMoreView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_a_stock_loadmore, null);
        loadMoreText = (TextView)loadMoreView.findViewById(R.id.loadmore);
        CommonUtils.setTextSizeCorrect(loadMoreText, 15);
        newsLayout.setFocusable(false);
        newsAdapter = new RelatedNewsAdapter(context);
        // The adapter starts empty, so the loop adds no rows and getCount leaves the load-more row
        // visible with the loading text.
        int count = newsAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = newsAdapter.getView(i, null, null);
            newsLayout.addView(convertView);
        }
        newsLayout.addView(loadMoreView);
    }

    public void clearAll() {
        loaded=false;
        newsList.clear();
        newsAdapter.setData(newsList);
        // The result is discarded; the call resets the load-more row, here to the loading text,
        // since loaded is false and the list is empty.
        newsAdapter.getCount();
        newsLayout.removeAllViews();
        newsLayout.addView(loadMoreView);
    }

    public final void requestRelatedNews() {
        // The callback sets loaded before counting, so an empty response shows the no-data text;
        // every row is rebuilt with a fresh view each time, and none is reused.
        DataRequests.requestQuoteNewsRelated(list -> {
            loaded = true;
            newsList = list;
            int count = 0;
            if(newsAdapter != null) {
                newsAdapter.setData(newsList);
                count = newsAdapter.getCount();
            }
            newsLayout.removeAllViews();
            for (int i = 0; i < count; i++) {
                View convertView = newsAdapter.getView(i, null, null);
                newsLayout.addView(convertView);
            }
            newsLayout.addView(loadMoreView);
        }, code);
    }



    /**
     * An inner class, so getCount and the click listeners can reach the enclosing view's load-more
     * row, loaded flag and code.
     */
    public class RelatedNewsAdapter extends BaseAdapter {
        public final ArrayList<HashMap<String,Object>> items = new ArrayList<HashMap<String,Object>>();
        public final Context context;

        public RelatedNewsAdapter(Context context) {
            this.context = context;
        }

        /**
         * Also updates the load-more row: hidden for short lists, otherwise a loading,
         * no-data or "more" prompt.
         */
        @Override
        public int getCount() {
            int count = items.size();
            // Example: 0 items shows the loading or no-data text, 1 to 9 hides the row and pulls
            // it up by its height through negative top padding, and 10 or more shows the
            // click-more prompt with its listener.
            if(count > 0 && count < 10) {
                loadMoreView.setVisibility(View.GONE);
                loadMoreView.setPadding(0, -loadMoreView.getHeight(), 0, 0);
            }else{
                loadMoreView.setVisibility(View.VISIBLE);
                loadMoreView.setPadding(0, 0, 0, 0);
                if(count == 0){
                    loadMoreText.setText(loaded ? R.string.com_talrotia_nodata : R.string.com_talrotia_dividend_loading);
                    loadMoreText.setOnClickListener(null);
                }else{
                    loadMoreText.setText(R.string.com_talrotia_click_more);
                    loadMoreText.setOnClickListener(titleClickListener);
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelatedNewsHolder holder;

            if(convertView == null) {
                holder = new RelatedNewsHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_common_news_item, parent, false);
                holder.headerText = (TextView) convertView.findViewById(R.id.header);
                holder.timeText = (TextView) convertView.findViewById(com.qualevik.fidosdklib.R.id.time);
                convertView.setTag(holder);
                // The click listener is set once, at inflation; it reads the row's position from
                // the holder, which is updated on every bind.
                convertView.setOnClickListener(itemClickListener);
            }else{
                holder = (RelatedNewsHolder) convertView.getTag();
            }
            holder.position=position;
            HashMap<String,Object> hash = items.get(position);
            // Values are joined with + so any object becomes text; the topic goes directly before
            // the headline with no separator.
            String topic = hash.get("topic")+"";
            String headline = topic+hash.get("headline");
            holder.headerText.setText(headline);
            holder.timeText.setText(hash.get("newsdate")+"");
            return convertView;
        }

        /**
         * Copies the list into items, so later changes to newsList do not reach the adapter until
         * setData is called again.
         */
        public void setData(ArrayList<HashMap<String, Object>> list) {
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }

        public class RelatedNewsHolder {
            public TextView headerText;
            public TextView timeText;
            public int position;
        }

        public final View.OnClickListener titleClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                StockViewHelper.pendingTitle = CommonUtils.getString(R.string.com_talrotia_title_news);
                // The title and code are handed over through StockViewHelper.
                // NewsFragment.onViewCreated reads pendingCode and then clears it.
                StockViewHelper.pendingCode = code;
                StockViewHelper.startCommonAct(2);
            }
        };

        public final View.OnClickListener itemClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Rows inflated by getView always carry a holder tag; the check skips any view
                // without one.
                if(view.getTag()!=null){
                    RelatedNewsHolder holder = (RelatedNewsHolder)view.getTag();
                    StockViewHelper.startNewsContentAct(1, items, holder.position);
                }
            }
        };

    }

    public View getTab_NewsView() {
        return rootView;
    }

    /**
     * Empty codes are ignored. The same code refreshes without clearing, while a new code first
     * clears the rows and sets loaded to false, so the load-more row shows loading until the
     * response arrives.
     */
    public void updateCode(String code) {
        if(TextUtils.isEmpty(code)) {
            return;
        }
        if(!code.equals(this.code)) {
            clearAll();
            this.code = code;
        }
        requestRelatedNews();
    }

}
