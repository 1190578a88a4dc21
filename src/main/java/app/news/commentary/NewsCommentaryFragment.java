/*
 * Shows news commentary in two modes kept in the static currentMode: 0 lists the latest commentary
 * in a pinned-header list, and 2 shows one author's header and that author's articles. Choosing an
 * author in AuthorPopup, or through the adapter's AuthorListener callback, ends in
 * onClickAuthorInfo. That method switches to mode 2, stores the author and a URL-encoded title in
 * statics, and calls sendRequest, which picks its request by currentMode. Because mode and author
 * are static, onViewCreated can restore them after the view is rebuilt. Replies to author requests
 * carry a sequence number so that stale ones are dropped.
 */
package app.news.commentary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.dividend.NewsFormatter;
import logging.Logger;
import app.model.NewsItem;
import app.news3.NewsCommentaryAdapter;
import app.news3.NewsListAdapter;
import app.news8.StringResponseListener;
import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.NewsCommentary;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsCommentaryFragment extends RefreshContentFragment implements NewsCommentaryAdapter.AuthorListener {
    /**
     * Only 0 and 2 are used; updateMode has no branch for any other value, so such a value would
     * change nothing on screen.
     */
    public static int currentMode = 0;
    /**
     * selectedAuthor lets a rebuilt view show the same author again; pendingAuthor is waiting to
     * be opened once by onResume.
     */
    private static NewsItem selectedAuthor, pendingAuthor = null;
    private static final DrawableTransitionOptions crossFadeOptions = DrawableTransitionOptions.withCrossFade();

    /**
     * Nothing opens here; the item waits until a resume finds the news type list loaded.
     */
    public static void fromNewsContent(NewsItem item) {
        pendingAuthor = item;
    }

    //region for lasted commentary list
    private PinnedHeaderListView pinnedListView;
    private NewsCommentaryAdapter commentaryAdapter;

    private void openArticle(ArrayList<HashMap<String, Object>> allItems, long newsId) {
        // The long row id is narrowed to int for the content call, and the whole list goes along
        // with it.
        StockViewHelper.startNewsContentAct(2, allItems, (int) newsId);
    }
    //endregion

    //region for author articles list
    private View articleView;
    private ImageView imageView;
    private TextView nameView;
    private TextView titleView;
    private TextView authorsButton;
    private NewsListAdapter authorArticleAdapter;
    private final ArrayList<HashMap<String, Object>> articleList = new ArrayList<>();

    /**
     * Both modes dismiss the popup. Mode 0 resets the button to the latest title, while mode 2
     * leaves the button text for showAuthorInfo to set.
     */
    private void updateMode(int newMode) {
        switch (newMode) {
            case 0: {
                pinnedListView.setVisibility(View.VISIBLE);
                articleView.setVisibility(View.GONE);
                authorsButton.setText(CommonUtils.getString(R.string.com_talrotia_news_lasted_commentary_title));
                if (authorPopup != null) {
                    authorPopup.dismiss();
                }
                break;
            }
            case 2: {
                pinnedListView.setVisibility(View.GONE);
                articleView.setVisibility(View.VISIBLE);
                if (authorPopup != null) {
                    authorPopup.dismiss();
                }
                break;
            }
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onImageLoad(ImageView imageView, String url) {
        // Called both from the commentary adapter and from the popup listener, so a missing view
        // simply ends the call.
        if (imageView == null) {
            return;
        }

        try {
            // Any exception from Glide is logged and swallowed, which leaves the image view as it
            // was; the avatar drawable is the placeholder while loading.
            Glide.with(this).load(url).transition(crossFadeOptions).placeholder(R.drawable.com_talrotia_commentary_avator).into(imageView);
        } catch (Exception e) {
            Logger.w(e, "loadImage failed");
        }
    }

    /**
     * With null input all three text views are cleared and a null URL is loaded. The author goes
     * to nameView, and the title goes to both titleView and the authors button, so in mode 2 the
     * button shows the chosen author's title.
     */
    private void showAuthorInfo(NewsItem selected) {
        String topic = null, name = null, imageUrl = null;
        if (selected != null) {
            topic = selected.getAuthor();
            name = selected.getTitle();
            imageUrl = selected.getImageUrl();
        }
        nameView.setText(topic);
        titleView.setText(name);
        authorsButton.setText(name);

        onImageLoad(imageView, imageUrl);
    }

    //endregion

    //region for popup window
    private AuthorPopup authorPopup;

    private final AuthorPopup.Listener popupListener = new AuthorPopup.Listener() {
        @Override
        public void onItemClick(int position, NewsItem authorInfo) {
            // The image is loaded before the null check, so a null item loads a null URL into the
            // header.
            String imageUrl = (authorInfo == null) ? null : authorInfo.getImageUrl();
            onImageLoad(imageView, imageUrl);

            // selectedPosition records the chosen author position before onClickAuthorInfo runs.
            if (authorInfo != null) {
                selectedPosition = position;
                imageView.setTag(authorInfo.getTopic());
                onClickAuthorInfo(authorInfo);
                StockViewHelper.setGAscreen("News_Commentary");
            } else {
                // With no item the header and the article list are cleared, but the mode stays as
                // it was.
                nameView.setText(null);
                titleView.setText(null);
                authorArticleAdapter.clearData();
            }
        }

        @SuppressLint("CheckResult")
        @Override
        public void onLatestCommentaryClick() {
            // The mode must be set before sendRequest, because sendRequest chooses its request by
            // reading currentMode.
            currentMode = 0;
            updateMode(0);
            sendRequest(false); // To refresh
            StockViewHelper.setGAscreen("News_Commentary_Latest");
        }
    };
    private int selectedPosition;
    /**
     * Goes up once for each author request; AuthorArticlesResponse compares its requestId with
     * this to find the newest reply.
     */
    private int authorRequestSeq;

    @Override
    public void onClickAuthorInfo(NewsItem selected) {
        // The order matters: the mode is set before sendRequest, and encodedTitle is set before
        // the request reads it.
        selectedAuthor = selected;
        currentMode = 2;
        updateMode(2);
        showAuthorInfo(selected);
        String author = selected == null ? null : selected.getTitle();
        // The raw title is kept first so encodedTitle still holds a value if encoding throws. As
        // an example, a title "A B" becomes "A+B".
        encodedTitle = author;
        try {
            encodedTitle = URLEncoder.encode(author, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.w(e, "onClickAuthorInfo failed");
        }
        sendRequest(false);
    }

    /**
     * Runs on the handler after the wait thread sees types loaded. Dropping the popup makes the
     * next button tap build one with the loaded authors.
     */
    public void notifyNewsData() {
        if (commentaryAdapter != null) {
            commentaryAdapter.notifyDataSetChanged();
        }
        authorPopup = null;
    }

    /**
     * Static, so every instance shares it; sendRequest in mode 2 sends it as the author parameter.
     */
    private static String encodedTitle = null;

    //endregion

    //region for view life cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.com_talrotia_news_commentary, container, false);
        return createView(root);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        Context context = root.getContext();

        pinnedListView = root.findViewById(R.id.pinnedHeaderListView1);
        ArrayList<String> sectionTitles = new ArrayList<>();
        HashMap<String, ArrayList<HashMap<String, Object>>> sectionItems = new HashMap<>();
        ArrayList<HashMap<String, Object>> allItems = new ArrayList<>();
        // The adapter starts with empty containers. sendRequest later clears and refills the
        // adapter's own sectionTitles, sectionItems and allItems fields in place.
        commentaryAdapter = new NewsCommentaryAdapter(context, this);
        commentaryAdapter.setData(sectionTitles, sectionItems, allItems);
        pinnedListView.setAdapter(commentaryAdapter);
        pinnedListView.setOnItemClickListener((parent, view, position, id) -> {
            openArticle(commentaryAdapter.allItems, id);
            StockViewHelper.setGAscreen("News_CommentaryContent");
        });

        articleView = root.findViewById(R.id.article_view);
        ListView listView = root.findViewById(R.id.listView1);
        authorArticleAdapter = new NewsListAdapter(context);
        listView.setAdapter(authorArticleAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // articleList is the fragment's copy of the last accepted author reply, so clicks open
            // with the same data the list shows.
            openArticle(articleList, id);
            StockViewHelper.setGAscreen("News_CommentaryContent");
        });
        imageView = root.findViewById(R.id.imageView1);
        titleView = root.findViewById(R.id.topic);
        nameView = root.findViewById(R.id.name);
        authorsButton = root.findViewById(R.id.button1);
        authorsButton.setOnClickListener(v -> {
            // The popup is built lazily and reused. notifyNewsData, setUserVisibleHint and
            // onDestroyView set it to null so that it gets rebuilt.
            if (authorPopup == null) {
                authorPopup = new AuthorPopup(context, popupListener);
            }
            authorPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        });

        // Restores the static mode on a rebuilt view, and in mode 2 the static author header; the
        // article list is not requested again here.
        updateMode(currentMode);
        if (currentMode == 2) {
            showAuthorInfo(selectedAuthor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending author is only opened once news types exist; if they don't, it stays pending
        // for a later resume.
        if (getContext() != null && NewsCommentary.getNewsTypeList() != null && !NewsCommentary.getNewsTypeList().isEmpty()) {
            // open the author requested from the news content page, once
            if (pendingAuthor != null) {
                onClickAuthorInfo(pendingAuthor);
                pendingAuthor = null;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is dismissed and dropped only while it is showing; a cached popup that is
        // hidden is kept.
        if (authorPopup != null && authorPopup.isShowing()) {
            authorPopup.dismiss();
            authorPopup = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            return;
        }
        if (CommonUtils.getMenuChangedCallback() != null) {
            CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.InformationComment));
        }
        // The screen name is posted to the handler and matches the current mode.
        mHandler.post(() -> {
            if (currentMode == 0) {
                StockViewHelper.setGAscreen("News_Commentary_Latest");
            } else if (currentMode == 2) {
                StockViewHelper.setGAscreen("News_Commentary");
            }
        });
        if (NewsCommentary.getNewsTypeList() == null || NewsCommentary.getNewsTypeList().isEmpty()) {

            // wait for the news types to load, then refresh
            new Thread() {
                @Override
                public void run() {
                    while (NewsCommentary.getNewsTypeList() == null || NewsCommentary.getNewsTypeList().isEmpty()) {
                        try {
                            sleep(100);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyNewsData();
                        }
                    });
                }
            }.start();
            CommonUtils.hideSideBar();
        } else if (authorPopup != null && authorPopup.noNewsTypes) {
            authorPopup = null;
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Only acts when the pinned list is scrolled: it jumps to the top, requests again, and
        // returns true to report that it handled the call.
        if (pinnedListView != null && pinnedListView.getScroll() != 0) {
            pinnedListView.setSelection(0);
            performRequest(false);
            return true;
        }
        return false;
    }

    //endregion

    //region for receiving data
    @Override
    public void sendRequest(boolean reload) {
        // The reload argument is not read; the request depends only on currentMode.
        setLoadingVisibility(true);
        switch (currentMode) {
            case 0: {
                DataRequests.requestNewsCommentaryList(loaded -> {
                    // The three containers are cleared before NewsFormatter fills them, so each
                    // reply replaces the list instead of appending to it.
                    commentaryAdapter.sectionTitles.clear();
                    commentaryAdapter.sectionItems.clear();
                    commentaryAdapter.allItems.clear();
                    NewsFormatter.formatNewsList(loaded, commentaryAdapter.sectionTitles, commentaryAdapter.sectionItems, commentaryAdapter.allItems);
                    NewsCommentaryFragment.this.setLoadingVisibility(false);
                    commentaryAdapter.notifyDataSetChanged();
                });
                break;
            }
            case 2: {
                // The request carries a sequence number so a late reply can be matched to the
                // latest request.
                DataRequests.requestNewsCommentaryAuthorArticleList(new AuthorArticlesResponse(++authorRequestSeq), encodedTitle);
                break;
            }
        }
    }

    class AuthorArticlesResponse extends StringResponseListener {
        AuthorArticlesResponse(int authorPosition) {
            super(authorPosition);
        }

        @Override
        public void onResponse(String loaded) {
            // ignore responses for an author that is no longer selected
            if (authorRequestSeq != requestId) {
                return;
            }
            // A current reply replaces both the adapter data and articleList with the same
            // formatted list.
            List<HashMap<String, Object>> list = NewsFormatter.formatNewsCommentaryList(loaded);
            authorArticleAdapter.setData(list);
            articleList.clear();
            articleList.addAll(list);
            // Hiding the loading view and refreshing the list are posted through mHandler.
            mHandler.post(() -> {
                setLoadingVisibility(false);
                authorArticleAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Left empty; this fragment updates its UI through callbacks and mHandler posts instead.
     */
    @Override
    public void _refreshUI(Message msg) {

    }

    //endregion
}
