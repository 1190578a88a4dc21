/*
 * Shows a swipeable sequence of news articles, reusing three inflated page views through a looping
 * pager adapter that draws item position p into holder p % 3. setData supplies the list, start
 * position and display mode before the view is built, and onCreateView then creates the pager.
 * Each page instantiation or selection calls bindPage, which fills headline and date and shows
 * article text cached in langByKey; for the current page it fetches the text when not cached. The
 * fetched JSON is parsed on a worker thread and handed back through mHandler as message 2015 to
 * _refreshUI, which draws it only if that page is still current. Below each article,
 * loadMoreSection fills a related-news list chosen by display mode and cached per topic, whose
 * rows either jump within the pager or swap in a new list, and getShareFunctionData builds a share
 * URL from the stored old news id, language and topic.
 */
package com.dorravio.android.talrotia.screen.news.content;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.banner.LoopPagerAdapter;
import app.model.NewsItem;
import app.news.commentary.NewsCommentaryFragment;
import app.news8.NewsFragment;
import app.news8.StringResponseListener;
import app.quote.DataRequests;
import app.url.ShareUrl;

import app.dividend.NewsFormatter;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.NewsCommentary;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsContentFragment extends RefreshContentFragment {
    // Paging
    private LoopPagerAdapter pagerAdapter;
    /**
     * Created in onCreateView before initPages, which sets its adapter and page listener on it, so
     * the two must run in that order.
     */
    private ViewPager viewPager;
    /**
     * The three inflated page roots given to every LoopPagerAdapter built here; index i matches
     * pageHolders[i].
     */
    private final List<View> pageViews = new ArrayList<>();
    /**
     * Number of recycled page views. bindPage uses position % pageCount, so item 7 is drawn into
     * holder 1; other methods hard-code 3 and must change with it.
     */
    private final int pageCount = 3;

    // Content holders
    private NewsPageHolder[] pageHolders;
    /**
     * Items shown by the pager, each a map read with keys such as refid, language, topic, headline
     * and newsdate. Set by setData, replaced by a related-row click and set to null in
     * onDestroyView.
     */
    public ArrayList<HashMap<String, Object>> newsList;
    /**
     * Pager position of the page treated as current; content responses and messages for any other
     * position are dropped.
     */
    public int currentPosition;

    /**
     * Last delivered article as language|content, set by _refreshUI; getShareFunctionData does
     * nothing while it is empty.
     */
    private String currentContent = "";
    /**
     * Article cache keyed refid_language with values language|content, split at the first | when
     * drawn. Filled through mHandler after a fetch and cleared in onDestroyView.
     */
    private final HashMap<String, String> langByKey = new HashMap<>();
    /**
     * Maps a refid to the oldnewsid from its content response; getShareFunctionData needs it to
     * build any share URL.
     */
    private final HashMap<String, String> newsIdByRefKey = new HashMap<>();

    private final boolean loadEnabled = true;
    /**
     * Mode chosen by setData: 1 to 5 pick the more-section label and request, and in 4 and 5
     * newsList itself is the related list. 6 is only an input value and is stored as 1 or 2.
     */
    public int displayMode = 1;
    /**
     * Set by a related-row click that replaced the list and cleared when a related response for a
     * page is drawn or setData runs; while set, row clicks move the pager instead of replacing the
     * list again.
     */
    private boolean loading = false;

    /**
     * Copy of the list as passed to setData, shown as the related list for pages whose topic is
     * empty.
     */
    private ArrayList<HashMap<String, Object>> originalList;

    /**
     * Query text of the last content request; only its emptiness is checked, in
     * getShareFunctionData.
     */
    private String requestParams;

    // Insertion-ordered cache that drops its oldest entries once the capacity is reached
    static class LruCache<K, V> extends LinkedHashMap<K, V> {
        /**
         * Largest number of entries kept after each put.
         */
        private final int capacity;

        public LruCache(int capacity) {
            this.capacity = capacity;
        }

        @Override
        public V put(K key, V value) {
            // Makes room before inserting: with capacity 100 and 100 entries, 100 - 100 + 1 = 1
            // entry, the first in key order, is removed, so the map holds 100 again after
            // super.put.
            if (size() >= capacity) {
                // Keys are copied first because removing from the map while iterating its keySet
                // would throw ConcurrentModificationException.
                List<K> keys = new ArrayList<>(keySet());
                for (int i = 0; i < size()-capacity+1; i++) {
                    remove(keys.get(i));
                }
            }
            return super.put(key, value);
        }
    }

    /**
     * Scrolls the holder that draws the given pager position back to the top; position 4 selects
     * holder 1.
     */
    private void scrollToTop(int position) {
        pageHolders[position % 3].scrollView.fullScroll(View.FOCUS_UP);
    }

    /**
     * View references for one recycled page. pageKey is refid_language of the item currently drawn
     * into it, which lets late callbacks tell whether the holder still shows their item.
     */
    static class NewsPageHolder {
        ScrollView scrollView;
        TextView headlineView, timestampView;
        ArticleWebView articleView;
        View moreTitleView, relatedLayout, moreLayout;
        ImageView arrowView;
        TextView moreNewsText;
        String pageKey;

        private NewsPageHolder() {}
    }

    @Override
    public void sendRequest(boolean isLoadCacheOnly) { }
    /**
     * Makes no request; it only ends the retry helper returned by CommonUtils.getmRetry, when
     * there is one.
     */
    @Override
    public void performRequest(boolean isLoadCacheOnly) {
        if(CommonUtils.getmRetry() != null){
            CommonUtils.getmRetry().retryFinish();
        }
    }

        /**
         * Fills the holder for position % pageCount from newsList, and does nothing when newsList
         * is null. The article is cleared and the more section hidden first, so text of the item
         * the recycled holder drew before never shows. Cached text is drawn at once; otherwise
         * only the current page requests it, and neighbours stay blank until they become current
         * and are bound again.
         */
        private void bindPage(Context context, int position, boolean isCurrent) {
            if (newsList != null) {
                HashMap<String, Object> newsItem = newsList.get(position);
                String topic = (String) newsItem.get("topic");
                String headline = (String) newsItem.get("headline");
                String date = (String) newsItem.get("newsdate");
                String newsID = (String) newsItem.get("refid");
                // Key format refid_language, the same form used by langByKey, renderRelatedNews
                // and updateBookmark.
                String pageKey = newsID + "_" + newsItem.get("language");

                if (TextUtils.isEmpty(topic))
                    topic = "";
                int index = position % pageCount;
                // The topic is put straight in front of the headline; an empty or missing topic
                // was turned into an empty string above so no null text appears.
                pageHolders[index].headlineView.setText(topic + headline);
                pageHolders[index].timestampView.setText(date);
                pageHolders[index].articleView.loadArticleData(context, "",  displayMode);
                pageHolders[index].pageKey = pageKey;
                pageHolders[index].moreLayout.setVisibility(View.INVISIBLE);

                // Only the current page builds its related list, since that may start a network
                // request.
                if (isCurrent) {
                    loadMoreSection(context, topic, (String) newsItem.get("language"), pageHolders[index]);
                }

                if (langByKey.get(pageKey) != null) {
                    String content = langByKey.get(pageKey);
                    // Cached value is language|content: EN|<p>Text</p> gives language EN and body
                    // <p>Text</p>; only the first | separates them.
                    pageHolders[index].articleView.setLang(content.substring(0, content.indexOf("|")));
                    pageHolders[index].articleView.loadArticleData(context, content.substring(content.indexOf("|")+1), displayMode);
                    pageHolders[index].moreLayout.setVisibility(View.VISIBLE);
                    if (isCurrent) {
                        setLoadingVisibility(false);
                    }
                } else {
                    if (isCurrent) {
                        // Remembered so getShareFunctionData can tell that a content fetch was
                        // made.
                        requestParams = "lang=" + (String) newsItem.get("language") + "&refId=" + newsID;
                        setLoadingVisibility(true);
                        // The listener is built with position; the callback ignores the reply once
                        // the user has swiped to another page.
                        DataRequests.requestNewsContent(new StringResponseListener(position){

                            @Override
                            public void onResponse(final String response) {
                                if (currentPosition != position)
                                    return;
                                setLoadingVisibility(false);
                                // Parsing runs on a new thread; every map write and the redraw are
                                // sent back through mHandler, so the shared maps are not changed
                                // from this worker thread.
                                Thread t = new Thread() {
                                    @Override
                                    public void run() {
                                        final HashMap<String, Object> map = NewsFormatter.getJsonObject(response);
                                        try {
                                            String refid = (String) map.get("refid");
                                            String oldnewsid = (String) map.get("oldnewsid");
                                            String language = (String) map.get("language");
                                            String content = (String) map.get("content");

                                            if (!TextUtils.isEmpty(refid) && !TextUtils.isEmpty(oldnewsid))
                                                mHandler.post(() -> newsIdByRefKey.put(refid, oldnewsid));

                                            // An empty content leaves the article blank and the
                                            // more section hidden, and nothing is cached.
                                            if (!TextUtils.isEmpty(content)) {
                                                mHandler.post(() -> langByKey.put(refid + "_" + language, language + "|" + content));
                                                // Message 2015 is read by _refreshUI, which draws
                                                // the text only if arg2 still equals
                                                // currentPosition.
                                                Message msg = mHandler.obtainMessage();
                                                msg.what = 2015;
                                                msg.arg2 = requestId; // Content page position
                                                msg.obj = language + "|" + content;
                                                mHandler.sendMessage(msg);
                                            }
                                        } catch (Exception e) {
                                            // Any parse failure, including a null map, still
                                            // reveals the more section of this holder.
                                            Logger.w(e,"requestNewsContent parse failed");
                                            mHandler.post(() -> {
                                                if(pageHolders[index]!=null&&pageHolders[index].moreLayout!=null)
                                                    pageHolders[index].moreLayout.setVisibility(View.VISIBLE);
                                            });
                                        }
                                    }
                                };
                                t.start();
                            }
                        }, (String) newsItem.get("language"), newsID);
                    }
                }
            }
        }

        /**
         * Returns {topic, rest} for the first bracket pair, in the listed order, whose first
         * closing bracket lies after its first opening one; the topic keeps its brackets and text
         * before the opening bracket is dropped. "[Macro-Daily] Rates steady" gives
         * "[Macro-Daily]" and " Rates steady". Returns null for an empty headline or when no pair
         * qualifies, as in "a]b[c", where ] comes first.
         */
        private String[] splitTopicAndHeadline(String headline) {
            String[] topicAndHeadline = null;
            if (!TextUtils.isEmpty(headline)) {
                int openIndex, closeIndex;
                char[][] brackets = {{'[', ']'}, {'{', '}'}, {'【', '】'}, {'《', '》'}};
                for (char bracket[] : brackets) {
                    openIndex = headline.indexOf(bracket[0]);
                    closeIndex = headline.indexOf(bracket[1]);
                    if (openIndex >= 0 && closeIndex > openIndex) { // both found, in order
                        topicAndHeadline = new String[]{headline.substring(openIndex, closeIndex + 1), headline.substring(closeIndex + 1)};
                        break;
                    }
                }
            }
            return topicAndHeadline;
        }

        /**
         * Shows the bookmarked or plain icon and title on the parent fragment, depending on
         * whether the collections data contains the item's refid_language key. A bad position or a
         * parent that is not a BaseFragment leaves fragment null, and the UI is then left
         * unchanged.
         */
        private void updateBookmark(int position) {
            String key = "";
            BaseFragment fragment = null;
            try {
                key = newsList.get(position).get("refid") + "_" + newsList.get(position).get("language");
                fragment = (BaseFragment) getParentFragment();
            } catch (Exception e) {}
            if (fragment != null && fragment.refreshButton != null && fragment.titleText != null) {
                if (NewsCommentary.getCollectionsStr().contains(key)) {
                    fragment.refreshButton.setImageResource(R.drawable.com_talrotia_news_shortcut_bookmarked);
                    fragment.titleText.setText(CommonUtils.getString(R.string.com_talrotia_news_bookmarked));
                } else {
                    fragment.refreshButton.setImageResource(R.drawable.com_talrotia_news_shortcut_bookmark);
                    fragment.titleText.setText(CommonUtils.getString(R.string.com_talrotia_news_bookmark));
                }
            }
        }

        /**
         * Replaces the holder's related list with up to 30 rows, each followed by a 1dp divider,
         * and shows the more title when any rows were allowed. A one-item list that is the article
         * already on screen, or whose only entry is null, yields no rows and keeps the title
         * hidden.
         */
        private void renderRelatedNews(Context context, NewsPageHolder pageHolder, ArrayList<HashMap<String, Object>> lstrelateNewsData) {
            LinearLayout layout = (LinearLayout) pageHolder.relatedLayout;
            layout.removeAllViews();
            if (lstrelateNewsData != null) {
                int showSize = lstrelateNewsData.size() > 30 ? 30 : lstrelateNewsData.size();
                if (showSize == 1) {
                    HashMap<String, Object> map = lstrelateNewsData.get(0);
                    if (map != null) {
                        String pageKey = map.get("refid") + "_" +  map.get("language");
                        int index = currentPosition % 3;
                        if (pageHolders[index].pageKey.equals(pageKey)) {
                            return;
                        }
                    } else {
                        return;
                    }
                }

                // Null entries are skipped but still count towards the 30, so fewer rows can
                // appear.
                for (int i = 0; i < showSize; i++) {
                    final HashMap<String, Object> item = lstrelateNewsData.get(i);
                    if (item != null) {
                        View view = LayoutInflater.from(context).inflate(R.layout.item_related_news_content, null);
                        // Row index in lstrelateNewsData, used as the pager position when a click
                        // navigates.
                        final int position= i;
                        layout.addView(view);
                        TextView header = view.findViewById(R.id.header);
                        TextView time = view.findViewById(R.id.time);
                        View v = new View(context);
                        // 1dp converted to pixels for the divider height and truncated by
                        // intValue, so 2.625 px becomes 2.
                        Float pixels = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
                        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels.intValue());
                        v.setLayoutParams(layoutParams);
                        v.setBackgroundColor(CommonUtils.getColor(R.color.com_talrotia_news_pinned_header_listView));
                        layout.addView(v);

                        String pageKey = item.get("refid") + "_" +  item.get("language");
                        header.setText(((item.get("topic") == null ? "" : item.get("topic")) + "" + item.get("headline") + "").trim());
                        time.setText(item.get("newsdate") == null ? "" : item.get("newsdate").toString());

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Key of the article on screen, read at click time rather than
                                // when the row was built.
                                String currentKey = pageHolders[currentPosition % 3].pageKey;

                                // In modes 4 and 5, whose rows come from newsList itself, and
                                // while loading is set, the click only moves the pager to the row
                                // index.
                                if (displayMode == 4 || displayMode == 5 || loading) {
                                    if (!TextUtils.isEmpty(currentKey) && currentKey.equals(pageKey)) {
                                        // This row's article is already showing, so only scroll
                                        // up.
                                        scrollToTop(position);
                                    } else {
                                        // The jump has no animation; scrolling is posted so it
                                        // runs after the pager has switched pages.
                                        viewPager.setCurrentItem(position, false);
                                        viewPager.post(() -> {
                                            scrollToTop(position);
                                        });
                                    }
                                } else {
                                    // Otherwise the related list becomes the pager's data: setData
                                    // copies it, sets currentPosition to the row index and resets
                                    // loading, which is set again next, and a new adapter sized to
                                    // the list replaces the old one on the same three views.
                                    setData(new ArrayList<>(lstrelateNewsData), position, displayMode);
                                    loading = true;
                                    pagerAdapter = new LoopPagerAdapter(pageViews, lstrelateNewsData.size());
                                    pagerAdapter.setInstantsListener(new LoopPagerAdapter.PositionListener() {
                                        @Override
                                        public void onItemInstantiated(int position) {
                                            // This listener binds pages but, unlike the one in
                                            // initPages, does not scroll them to the top.
                                            bindPage(context, position, position == currentPosition);
                                        }
                                    });
                                    viewPager.setAdapter(pagerAdapter);
                                    viewPager.setCurrentItem(currentPosition, false);
                                    // Scrolls up when the clicked article is the one already shown
                                    // or when the new position maps to holder 0.
                                    if (!TextUtils.isEmpty(currentKey) && currentKey.equals(pageKey) || currentPosition % 3 == 0) {
                                        scrollToTop(currentPosition);
                                    }
                                }
                            }
                        });
                    }
                }
                if (showSize > 0) {
                    pageHolder.moreTitleView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Picks the related list's source in this order: modes 4 and 5 reuse newsList, an empty
         * topic reuses originalList, a cached topic reuses contentCache, and otherwise a request
         * chosen by mode is sent. The title stays hidden until renderRelatedNews draws rows.
         */
        private void loadMoreSection(Context context, String topic, String language, NewsPageHolder holder) {
            holder.moreTitleView.setVisibility(View.INVISIBLE);
            setupMoreButton(holder, topic);

            if (4 == displayMode || 5 == displayMode) {
                renderRelatedNews(context, holder, newsList);
                return;
            }

            if (TextUtils.isEmpty(topic)) {
                renderRelatedNews(context, holder, originalList);
                return;
            }

            if (contentCache != null && contentCache.containsKey(topic)) {
                renderRelatedNews(context, holder, contentCache.get(topic));
                return;
            }

            // The listener carries holder.pageKey as its tag; the holder may be rebound to another
            // item before the reply arrives, so the reply is drawn only while the key still
            // matches.
            StringResponseListener responseListener = new StringResponseListener(holder.pageKey) {
                @Override
                public void onResponse(String response) {
                    // Note: check if still the current page
                    if(holder.pageKey.equals(requestTag)) {
                        List<HashMap<String, Object>> lstrelateNewsData = new ArrayList<>();
                        // formatNewsList fills the last list; the other two arguments are
                        // throwaway containers.
                        NewsFormatter.formatNewsList(response, new ArrayList<>(), new HashMap<>(), lstrelateNewsData);

                        if(lstrelateNewsData.size() > 30){
                            // subList returns a view of the list, so copies are made for rendering
                            // and caching below.
                            lstrelateNewsData = lstrelateNewsData.subList(0, 30);
                        }

                        renderRelatedNews(context, holder, new ArrayList<>(lstrelateNewsData));
                        // Cached only after the key check passed, under the raw topic, so the next
                        // page with this topic skips the request.
                        contentCache.put(topic, new ArrayList<>(lstrelateNewsData));
                        // Ends the state set by a related-row click, so the next click may replace
                        // the list again.
                        loading = false;
                    }
                }
            };

            if (2 == displayMode) {
                // Mode 2 expects the topic to contain NewsCommentary.placeholderDash. Only the
                // text before it, with the listed brackets removed, is sent. Without the dash,
                // the whole text is sent.
                String withoutD = topic.replaceAll("[{【《》】}]", "");
                int dashIndex = withoutD.indexOf(NewsCommentary.placeholderDash);
                // With the dash at index 4 of withoutD, characters 0 to 3 are sent.
                DataRequests.requestNewsMoreComments(responseListener, language, withoutD.substring(0, dashIndex < 0 ? withoutD.length() : dashIndex));
            } else if (3 == displayMode) {
                DataRequests.requestNewsMoreRumor(responseListener,  language, topic);
            } else {
                // Mode 1 and any mode outside 2 to 5 ask for related news.
                DataRequests.requestNewsMoreRelated(responseListener,  language, topic);
            }
        }

        /**
         * Looks up the author record by the full topic text; the fallback splits the topic using
         * placeholderDash as a regular expression, as String.split does.
         */
        private NewsItem findAuthor(String topic) {
            String[] parts = topic.split(NewsCommentary.placeholderDash);
            NewsItem author = (NewsItem) NewsCommentary.getNewsAllAuthorsMap().get(topic);
            if (author == null) {
                // The fallback takes the part after placeholderDash as the author, empty when
                // topic has none. The two parts are passed in reverse order.
                author = new NewsItem(parts.length > 1 ? parts[1] : "", parts[0], null, null, topic, "");
            }
            return author;
        }

        /**
         * Sets the more title's label, arrow and click target for the current displayMode. Each
         * listed mode resets the click listener because holders are reused, so an author listener
         * from mode 2 would otherwise stay on the view. A mode outside 1 to 5 keeps the
         * related-news label and leaves the listener as it was.
         */
        private void setupMoreButton(NewsPageHolder holder, String topic) {
            // The arrow is only shown for commentary pages, whose title opens the author
            int textId = R.string.com_talrotia_news_more_related_news, arrowVisibility = View.GONE;
            switch (displayMode) {
                case 1:
                    holder.moreTitleView.setOnClickListener(null);
                    break;
                case 2:
                    // The same bracket characters are stripped as for the mode-2 request, and the
                    // result is what findAuthor later looks up.
                    String withoutD = topic.replaceAll("[{【《》】}]", "");
                    holder.moreTitleView.setOnClickListener(new AuthorClickListener(withoutD));
                    textId = R.string.com_talrotia_news_more_commentatry;
                    arrowVisibility = View.VISIBLE;
                    break;
                case 3:
                    holder.moreTitleView.setOnClickListener(null);
                    textId = R.string.com_talrotia_news_more_romours;
                    break;
                case 4:
                    holder.moreTitleView.setOnClickListener(null);
                    textId = R.string.com_talrotia_news_more_bookmark;
                    break;
                case 5:
                    holder.moreTitleView.setOnClickListener(null);
                    textId = R.string.com_talrotia_news_more_broker_report;
                    break;
            }
            holder.moreNewsText.setText(CommonUtils.getString(textId));
            holder.arrowView.setVisibility(arrowVisibility);
        }

    /**
     * Opens an author's commentary view from an article page: it finishes the current activity
     * first, then either asks an existing NewsCommentaryFragment to show the author or passes the
     * author to NewsCommentaryFragment.fromNewsContent and switches the NewsFragment menu.
     */
    class AuthorClickListener implements View.OnClickListener {
        String author;
        public AuthorClickListener(String author) {
            this.author = author;
        }

        @Override
        public void onClick(View view) {
            CommonUtils.currentActivity.finish();
            NewsFragment newsFragment = (NewsFragment) ModuleManager.getFragment(4);
            //if fragment is newscommentaryfragment
            if (newsFragment.childFM != null && newsFragment.childFM instanceof NewsCommentaryFragment) {
                NewsCommentaryFragment newsCommentaryFragment = (NewsCommentaryFragment) newsFragment.childFM;
                // When currentMode is 2 or the view has no context, the activity has already been
                // finished and nothing else happens.
                if(NewsCommentaryFragment.currentMode == 2 || view.getContext() == null) return;
                newsCommentaryFragment.onClickAuthorInfo(findAuthor(author));
            } else {
                NewsCommentaryFragment.fromNewsContent(findAuthor(author));
                newsFragment.changeMenu(1);
            }
        }
    }

    /**
     * Builds the three page views and holders, then wires the adapter and page listener to
     * viewPager, which must already exist. The adapter count comes from newsList, so setData has
     * to run first for pages to appear.
     */
    private void initPages(final LayoutInflater inflater, ViewGroup parent) {
        pageViews.clear();
        pageHolders = new NewsPageHolder[pageCount]; // three pages reused by the looping adapter
        for (int i = 0; i < pageCount; i++) {
            View root = inflater.inflate(R.layout.com_talrotia_news_normal_content, parent, false);
            pageHolders[i] = new NewsPageHolder();
            pageHolders[i].scrollView = (ScrollView)root;
            pageHolders[i].headlineView = root.findViewById(R.id.headline);
            pageHolders[i].timestampView = root.findViewById(R.id.timestamp);
            // Bottom padding of 12 scaled by screen scale and resize factor, for example 12 × 2.0
            // × 1.0 = 24 px.
            pageHolders[i].timestampView.setPadding(0,0,0,(int) (CommonUtils.screenScale * 12.0f * CommonUtils.getResize()));
            pageHolders[i].articleView = root.findViewById(R.id.content);
            pageHolders[i].arrowView = root.findViewById(R.id.right_arrow);
            pageHolders[i].moreTitleView = root.findViewById(R.id.more_title);
            pageHolders[i].relatedLayout = root.findViewById(R.id.related_news_ly);
            CommonUtils.setTextSizeCorrect(pageHolders[i].articleView, NewsCommentary.getContentSize());
            CommonUtils.setTextSizeCorrect(pageHolders[i].timestampView, NewsCommentary.getDateSize());
            CommonUtils.setTextSizeCorrect(pageHolders[i].headlineView, NewsCommentary.getHeadLineSize());

            pageHolders[i].articleView.setOnStockClickableElementClickedListener(new ArticleWebView.OnStockClickListener() {
                @Override
                public void OnStockCodeClicked(String data) {
                    StockViewHelper.setGAevent("Click", "News_toQuote");
                    // A bare six-digit code gets a prefix by its first digit: 600000 becomes
                    // SH.600000 and 000001 becomes SZ.000001; other text passes unchanged.
                    if (data.matches("[0-9]{6}")) {
                        if(data.startsWith("6"))data = "SH." + data;
                        else data = "SZ." + data;
                    }
                    // The code goes to one of two shared slots, chosen by CommonUtils.isShowSec,
                    // before the common activity is started.
                    if (CommonUtils.isShowSec()) {
                        CommonUtils.setSecQuoteCode(data);
                    } else {
                        CommonUtils.setSearchCode(data);
                    }
                    StockViewHelper.startCommonAct(1);
                }
            });

            pageHolders[i].moreLayout = root.findViewById(R.id.more_ly);
            pageHolders[i].moreNewsText = root.findViewById(R.id.more_news);
            CommonUtils.setTextSizeCorrect(pageHolders[i].moreNewsText, 16f);
            pageViews.add(root);
        }

        // Count is 0 when no data has been set, so no page is instantiated.
        pagerAdapter = new LoopPagerAdapter(pageViews, this.newsList == null ? 0 : this.newsList.size());
        pagerAdapter.setInstantsListener(new LoopPagerAdapter.PositionListener() {
            @Override
            public void onItemInstantiated(int position) {
                // Each newly instantiated page starts scrolled to the top and is then bound; only
                // the current position may fetch.
                scrollToTop(position);
                bindPage(inflater.getContext(), position, position == currentPosition);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                // Rebinds as current only on a real change; the neighbour was bound earlier
                // without fetching, so this is where its article and related list get requested.
                if (currentPosition != position) {
                    currentPosition = position;
                    bindPage(inflater.getContext(), currentPosition, true);
                }
                // Bookmark state follows every selection, including reselection.
                updateBookmark(position);
            }
        });

        // A fresh pager already sits on item 0, so setCurrentItem(0) would not report a selection
        // and the bookmark is set directly; other positions go through onPageSelected.
        if (currentPosition == 0)
            updateBookmark(0);
        else
            viewPager.setCurrentItem(currentPosition, false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pager must exist before initPages attaches the adapter and listener to it.
        viewPager = new ViewPager(inflater.getContext());
        initPages(inflater, container);
        return createView(viewPager);
    }

    /**
     * Drops views and cached data with the view; newsList becomes null, so setData must run again
     * before bindPage can draw anything.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageViews.clear();
        contentCache.clear();
        newsList = null;
        langByKey.clear();
    }

    /**
     * Reapplies the text sizes from NewsCommentary to all three pages and redraws the current one.
     * isCurrent is false, so only text already in langByKey is shown, and no request is sent and
     * no related list rebuilt.
     */
    public void setFontLine(Context context) {
      for(int i = 0; i < 3;i++){
        CommonUtils.setTextSizeCorrect(pageHolders[i].articleView, NewsCommentary.getContentSize());
        CommonUtils.setTextSizeCorrect(pageHolders[i].timestampView, NewsCommentary.getDateSize());
        CommonUtils.setTextSizeCorrect(pageHolders[i].headlineView, NewsCommentary.getHeadLineSize());
      }
      bindPage(context, currentPosition, false);
    }

    // Related news lists cached by topic
    private final LruCache<String, ArrayList<HashMap<String, Object>>> contentCache = new LruCache<>(100);

    /**
     * Must run before the view is created or a new adapter is built. Without a mode argument the
     * mode is 1. Mode 6 is stored as 1, splits bracketed topics out of each headline in place in
     * the caller's maps, and becomes 2 when any topic contains placeholderDash.
     */
    public void setData(ArrayList<HashMap<String, Object>> datas, int currentPosition, int... displayMode) {
        this.newsList = datas;
        if (displayMode != null && displayMode.length > 0) {
            this.displayMode = displayMode[0];
            if (this.displayMode == 6) {
                this.displayMode = 1;
                if (datas != null) { // split topics out of the headlines
                    for (HashMap<String, Object> data : datas) {
                        String[] topicAndHeadline = splitTopicAndHeadline((String) data.get("headline"));
                        if (topicAndHeadline != null && topicAndHeadline.length == 2) {
                            // ASCII hyphens become fullwidth ones before the placeholderDash test,
                            // so the test sees the replaced text: "[A-B] text" stores topic
                            // "[A－B]" and headline " text".
                            if (topicAndHeadline[0].contains("-"))
                                topicAndHeadline[0] = topicAndHeadline[0].replace('-', '－');
                            if (!TextUtils.isEmpty(topicAndHeadline[0]) && topicAndHeadline[0].contains(NewsCommentary.placeholderDash))
                                this.displayMode = 2;
                            data.put("topic", topicAndHeadline[0]);
                            data.put("headline", topicAndHeadline[1]);
                        }
                    }
                }
            }
        } else {
            this.displayMode = 1;
        }
        // Shallow copy: a later change to newsList's order does not affect it, but the item maps
        // are shared.
        if (this.newsList != null)
            this.originalList = new ArrayList<>(this.newsList);
        this.loading = false;
        this.currentPosition = currentPosition;
    }

    /**
     * Builds a share URL for the current article and opens the share UI. Nothing happens until an
     * article has been delivered and a content request made, or when no oldnewsid was recorded for
     * the item's refid. Type 1 uses the categorized URL for TC, SC and EN; 2 uses the author's URL
     * pattern; 3 picks a page by topic keyword. Any other type passes an empty URL.
     */
    public void getShareFunctionData(int mShareWayType) {
        if (!TextUtils.isEmpty(currentContent) && !TextUtils.isEmpty(requestParams)) {
            if (newsList != null && newsList.get(currentPosition) != null) {
                StockViewHelper.setGAevent("Article", "ActionBar_share");

                String refId = String.valueOf(newsList.get(currentPosition).get("refid"));
                String language = newsList.get(currentPosition).get("language") + "";
                String shareUrl    = "";
                // The key is the refid alone, matching how newsIdByRefKey is filled.
                String refIdAndLanguageKey = refId + "";

                String oldNewsID = newsIdByRefKey.get(refIdAndLanguageKey);
                if (TextUtils.isEmpty(oldNewsID)) {
                    return;
                }
                switch (mShareWayType) {
                    case 1:
                        switch (language) {
                            case "TC":
                                shareUrl = ShareUrl.ShareCategorizedNewsDetail.INSTANCE.getUrl() + oldNewsID;
                                break;
                            case "SC":
                                shareUrl = ShareUrl.ShareCategorizedNewsDetail.INSTANCE.getUrl() + oldNewsID;
                                break;
                            case "EN":
                                shareUrl = ShareUrl.ShareCategorizedNewsDetail.INSTANCE.getUrl() + oldNewsID;
                                break;
                        }
                        break;

                    case 2:
                        String topic = newsList.get(currentPosition).get("topic") + "";
                        if (!TextUtils.isEmpty(topic)) {
                            topic = topic.replaceAll("《","").replaceAll("》","");
                        }
                        // Authors are looked up by lowercased language, TC becoming tc, then in
                        // its all map by the topic without 《 and 》.
                        Map<String, Object> authorsMap = (Map<String, Object>) NewsCommentary.getLangAuthorsMap().get(language.toLowerCase());
                        if (authorsMap != null) {
                            Map<String, NewsItem> allAuthorMap = (Map<String, NewsItem>) authorsMap.get("all");
                            NewsItem newsItem = allAuthorMap.get(topic);
                            if (newsItem != null) {
                                // An author URL gets %@ replaced by the old news id; without one,
                                // the categorized URL with the id appended is used. An unknown
                                // author leaves the URL empty.
                                shareUrl = TextUtils.isEmpty(newsItem.getShareUrl()) ? ShareUrl.ShareCategorizedNewsDetail.INSTANCE.getUrl() + oldNewsID : newsItem.getShareUrl().replace("%@", oldNewsID);
                            }
                        }
                        break;

                    case 3:
                        String type3Topic = newsList.get(currentPosition).get("topic") + "";
                        // Keyword pairs map to the same detail page; a topic containing 魚缸博客 with
                        // id 123 gives newsUrl + rumours_blogger_detail.php?newsid=123&page=1.
                        // Checks run in order, the first match wins, and no match leaves the URL
                        // empty.
                        if (type3Topic.contains("傳聞") || type3Topic.contains("傳聞共賞")) {
                            shareUrl = NewsCommentary.newsUrl + "rumours_detail.php?newsid=" + 
                                            oldNewsID + "&page=1";
                        } else if (type3Topic.contains("传闻") || type3Topic.contains("传闻共赏")) {
                            shareUrl = NewsCommentary.newsUrl + "rumours_detail.php?newsid=" + 
                                            oldNewsID + "&page=1";
                        } else if (type3Topic.contains("魚缸博客")) {
                            shareUrl = NewsCommentary.newsUrl + "rumours_blogger_detail.php?newsid=" + 
                                            oldNewsID + "&page=1";
                        } else if (type3Topic.contains("鱼缸博客")) {
                            shareUrl = NewsCommentary.newsUrl + "rumours_blogger_detail.php?newsid=" + 
                                            oldNewsID + "&page=1";
                        } else if (type3Topic.contains("笑傲缸湖")) {
                            shareUrl = NewsCommentary.newsUrl + "rumours_xiaoaojianghu_detail.php?newsid=" + 
                                oldNewsID + "&page=1";
                        } else if (type3Topic.contains("笑傲江湖")) {
                            shareUrl = NewsCommentary.newsUrl + "rumours_xiaoaojianghu_detail.php?newsid=" + 
                                oldNewsID + "&page=1";
                        } 
                        break;
                }

                NewsCommentary.showShareInterface(newsList.get(currentPosition), currentContent, shareUrl);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * Handles the worker's message 2015: currentContent is updated even when the user has moved
     * on, but the article is drawn and its more section shown only when arg2 equals
     * currentPosition. The text splits at its first | into language and body, as in bindPage.
     */
    @Override
    public void _refreshUI(Message message) {
        if (message.what == 2015) {
            currentContent = (String) message.obj;
            if (currentPosition == message.arg2 && currentContent != null) {
                int index = currentPosition % 3;
                String style = currentContent.substring(0, currentContent.indexOf("|"));
                pageHolders[index].articleView.setLang(style);
                pageHolders[index].articleView.loadArticleData(CommonUtils.context, currentContent.substring(currentContent.indexOf("|")+1), displayMode);
                pageHolders[index].moreLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
