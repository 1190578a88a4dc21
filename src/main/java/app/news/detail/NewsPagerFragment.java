/*
 * Shows articles from newsList in a ViewPager that recycles three page views, picking the view for
 * each list position by position modulo three. Only the current page holds a WebView, and showPage
 * rebuilds it each time the current position is shown. The WebView is filled from contentCache or,
 * when needReq is set, by a request: ContentRequestCallback and ContentFetchThread fill the cache
 * and post message 2015 to _refreshUI. That handler loads the HTML only if the response's position
 * still equals currentPos, and it keeps a formatted copy in content for sharing.
 */
package app.news.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.url.FeatureEndpoint;
import app.banner.LoopPagerAdapter;
import app.url.ApiEndpoint;
import app.url.ShareUrl;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.request.DomainReplaceUtil;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.NewsCommentary;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsPagerFragment extends RefreshContentFragment {

    /**
     * Holds the three recycled page views given to the adapter; pageHolders keeps their inner
     * views at the same index.
     */
    private final List<View> pageViews = new ArrayList<>();
    /**
     * Maps newsid to article HTML. ContentFetchThread writes it and showPage reads it, so
     * returning to an article skips the request.
     */
    private final HashMap<String, String> contentCache = new HashMap<>();
    public int currentPos;
    public String content;
    public ArrayList<HashMap<String, Object>> newsList;

    private PageHolder[] pageHolders;
    private ViewPager pager;
    private WebView webView;

    /**
     * pendingHeadline is set by ContentFetchThread and cleared by _refreshUI once it has been
     * shown.
     */
    private String styleHtml, imageStyle, baseUrl, currentUrl, lang, pendingHeadline;

    /**
     * This is the number of recycled views; for example, position 4 uses holder 4 % 3 = 1.
     */
    private final int pageCount = 3;

    private static class PageHolder {
        TextView headlineView, timestampView;
        LinearLayout contentLayout;
    }

    // used by ContentFetchThread to store a loaded article
    static HashMap<String, String> getContentCache(NewsPagerFragment fragment) {
        return fragment.contentCache;
    }

    static void setPendingHeadline(NewsPagerFragment fragment, String headline) {
        fragment.pendingHeadline = headline;
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2015:
                if (pageHolders != null) {
                    // arg2 holds the position that made the request, so a response for a page the
                    // user has already left is not loaded into the WebView.
                    if (currentPos == msg.arg2) {
                        if (pendingHeadline != null) {
                            pageHolders[currentPos % pageCount].headlineView.setText(pendingHeadline);
                            // The headline is also written into the list entry, so showing this
                            // page again displays it without a new response.
                            newsList.get(currentPos).put("hl", pendingHeadline);
                            pendingHeadline = null;
                        }
                        loadHtml(webView, (String) msg.obj);
                    }
                    content = NewsCommentary.formatNewsContent((String) msg.obj);
                    // replace removes every <p> in the text, not only the leading one that
                    // triggered the check.
                    if (content.startsWith("<p>")) {
                        content = content.replace("<p>", "");
                    }
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new ViewPager(inflater.getContext());
        setupPager(inflater, container);
        return createView(pager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageViews.clear();
        newsList = null;
        contentCache.clear();
        pageHolders = null;
    }

    @Override
    public void performRequest(boolean isBG) {
        if (CommonUtils.getmRetry() != null)
            CommonUtils.getmRetry().retryFinish();
    }

    public void getShareFunctionData() {
        // Returns early only when content, newsList and currentUrl are all empty at the same time.
        if ((TextUtils.isEmpty(content) && newsList.isEmpty()) && TextUtils.isEmpty(currentUrl))
            return;
        StockViewHelper.setGAevent("Article", "ActionBar_share");
        String catalias = newsList.get(currentPos).get("catalias") == null ? "" : "" + newsList.get(currentPos).get("catalias");
        String newsid = newsList.get(currentPos).get("newsid") == null ? "" : "" + newsList.get(currentPos).get("newsid");
        String shareUrl = ShareUrl.ShareTopicNewsDetail.INSTANCE.getUrl();
        // No share sheet is shown unless both values are present; for example, catalias markets
        // with newsid 9 appends category=markets&newsid=9.
        if (!TextUtils.isEmpty(catalias) && !TextUtils.isEmpty(newsid)) {
            shareUrl = shareUrl + "category=" + catalias + "&newsid=" + newsid;
            NewsCommentary.showShareInterface(newsList.get(currentPos), content, shareUrl);
        }
    }

    @Override
    public void sendRequest(boolean isBG) {
    }

    /**
     * Must be called before the view is created, because setupPager reads newsList for the page
     * count and currentPos for the first item.
     */
    public void setData(ArrayList<HashMap<String, Object>> newsList, int currentPos) {
        this.newsList = newsList;
        this.currentPos = currentPos;
    }

    public void setFontLine(Context context) {
        styleHtml = "<style>" + String.format(CommonUtils.getString(R.string.com_talrotia_content_webstyle), 1d * NewsCommentary.getFeatureFontSize(), NewsCommentary.getLineSpace()) + "</style>";
        // pageHolders is null before onCreateView and after onDestroyView, so this loop must run
        // while the view exists.
        for (int i = 0; i < pageCount; i++) {
            CommonUtils.setTextSizeCorrect(pageHolders[i].timestampView, NewsCommentary.getDateSize());
            CommonUtils.setTextSizeCorrect(pageHolders[i].headlineView, NewsCommentary.getHeadLineSize());
        }
        // Showing the current page again without a request rebuilds its WebView, which then loads
        // the new style with cached HTML if there is any.
        showPage(context, currentPos, false);
    }

    private void setupPager(final LayoutInflater inflater, ViewGroup container) {
        pageViews.clear();
        pageHolders = new PageHolder[pageCount];
        for (int i = 0; i < pageCount; i++) {
            View pageView = inflater.inflate(R.layout.com_talrotia_news_webview_content, container, false);
            pageHolders[i] = new PageHolder();
            pageHolders[i].headlineView = pageView.findViewById(R.id.headline);
            pageHolders[i].timestampView = pageView.findViewById(R.id.timestamp);
            pageHolders[i].timestampView.setPadding(0, 0, 0, (int) (CommonUtils.screenScale * 12.0F * CommonUtils.getResize())); // 12dp
            pageHolders[i].contentLayout = pageView.findViewById(R.id.content_ll);

            CommonUtils.setTextSizeCorrect(pageHolders[i].timestampView, NewsCommentary.getDateSize());
            CommonUtils.setTextSizeCorrect(pageHolders[i].headlineView, NewsCommentary.getHeadLineSize());

            pageViews.add(pageView);
        }
        // A null list gives the adapter zero items.
        int count = (newsList == null ? 0 : newsList.size());
        LoopPagerAdapter pagerAdapter = new LoopPagerAdapter(pageViews, count);
        pagerAdapter.setInstantsListener(new LoopPagerAdapter.PositionListener() {
            @Override
            public void onItemInstantiated(int position) {

                // A request is made only for the page at currentPos. Neighbouring pages only get
                // their headline and time.
                showPage(inflater.getContext(), position, position == currentPos);
            }
        });
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Selecting the page that is already current starts no new request.
                if (currentPos != position) {
                    currentPos = position;
                    showPage(inflater.getContext(), currentPos, true);
                }
            }
        });
        styleHtml = "<style>" + String.format(CommonUtils.getString(R.string.com_talrotia_content_webstyle), 1d * NewsCommentary.getFeatureFontSize(), NewsCommentary.getLineSpace()) + "</style>";
        imageStyle = "<style>" + CommonUtils.getString(R.string.com_talrotia_content_webimgstyle) + "</style>";
        // showPage builds each article URL from this base plus the news id, a lang value and a
        // product parameter.
        baseUrl = DomainReplaceUtil.getReplacedUrl(FeatureEndpoint.PlatformEndpoint.FeatureList.INSTANCE.getReplacedDomain()) + "?type=topic_detail&id=";
        // The checks run in this order: 2 gives en, 1 gives sc, and anything else gives tc.
        if (SettingLibHelper.checkLan(2)) {
            lang = "en";
        } else if (SettingLibHelper.checkLan(1)) {
            lang = "sc";
        } else {
            lang = "tc";
        }
        // This runs after the adapter and listeners are attached, so the pager opens on the
        // requested article.
        pager.setCurrentItem(currentPos, false);
    }

    private void loadHtml(WebView wv, String html) {
        wv.loadDataWithBaseURL(null, styleHtml + html + imageStyle, "text/html", "utf-8", null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showPage(Context context, final int position, boolean needReq) {
        if (newsList != null) {
            HashMap<String, Object> map = newsList.get(position);
            String hl = (String) map.get("hl");
            String timestamp = NewsCommentary.formatTime((String) map.get("timestamp"));
            int bufferPos = position % pageCount;
            pageHolders[bufferPos].headlineView.setText(hl);
            pageHolders[bufferPos].timestampView.setText(timestamp);
            // Clearing the reused layout removes any WebView left over from the article this view
            // showed before.
            pageHolders[bufferPos].contentLayout.removeAllViews();
            if (position == currentPos) {
                if (webView != null) {
                    if (webView.getParent() != null) {
                        ((ViewGroup) webView.getParent()).removeView(webView);
                    }
                    // Only one WebView exists at a time. The old one is detached and destroyed
                    // before a new one is made for the current page.
                    webView.destroy();
                }
                webView = new WebView(context);
                webView.setVerticalScrollBarEnabled(false);
                webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                pageHolders[bufferPos].contentLayout.addView(webView);
            }
            String newsID = (String) map.get("newsid");
            // A cached body is loaded at once, but only into the current page's WebView.
            if (contentCache.get(newsID) != null) {
                String code = contentCache.get(newsID);
                if (position == currentPos) {
                    loadHtml(webView, code);
                }
            } else if (needReq) {
                // needReq is only true when position equals currentPos, so webView was created
                // just above. Blanking it stops the previous article from showing while the new
                // one loads.
                webView.loadUrl("about:blank");
                currentUrl = baseUrl + newsID + "&lang=" + lang;
                currentUrl = (currentUrl + "&product=trade");
                setLoadingVisibility(true);
                // The position becomes the request id, which _refreshUI compares with currentPos
                // when the response arrives.
                RequestCommand.send4StringData(new ContentRequestCallback(this, position), null, currentUrl, "");
            }
        }
    }
}
