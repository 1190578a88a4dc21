/*
 * Shows the short-sell page in a MyWebView. onViewCreated configures the view and builds the URL
 * from the short-sell domain and the framing language. sendRequest then loads that URL on
 * mHandler. Pause and resume are forwarded to the web view, and a refresh request scrolls it back
 * to the top and reloads.
 */
package app.shortsell;

import app.url.UrlRequest;
import app.url.DomainUrl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

public class ShortSellWebFragment extends RefreshContentFragment {

    private MyWebView webView;
    /**
     * Set in onViewCreated; while it is null, sendRequest loads nothing.
     */
    private String url;

    @Override
    public void _refreshUI(Message msg) {
        //do nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.com_talrotia_market_short_sell, container, false);
        return createView(content);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers lifecycle calls that happen before onViewCreated has bound the
        // view.
        if (webView != null) webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.mywebview);
        webView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading indicator is hidden once a page finishes.
                setLoadingVisibility(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String stringUrl) {
                // Every link is loaded inside this same view instead of being handed to another
                // app.
                view.loadUrl(stringUrl);
                return true;
            }
        });
        url= UrlRequest.MarketInfoRequest.GlobalIndexRequest.ShortSell.INSTANCE.getReplacedDomain(SettingHelper.getFramingLanguage());
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when already at the top, so the caller can handle the refresh itself;
        // otherwise it scrolls up and reloads the page.
        if (webView.getScrollY() == 0) return false;
        webView.scrollTo(0,0);
        performRequest(true);
        return true;
    }

    @Override
    public void sendRequest(boolean tcp) {
        // The load is posted to mHandler, so the web view is touched on that handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (url != null)
                    webView.loadUrl(url);
            }
        });
    }
}
