/*
 * Shows a web page in a fragment, or a tap-to-log-in prompt when no url was given. newInstance
 * sets url, useToken and extraParams, and onCreate reads them back from the arguments.
 * onCreateView builds a WebView inside a ScrollView and calls loadPage, which sends a POST when
 * there are parameters and a plain GET otherwise. sendRequest reloads the same page on the main
 * thread. BSWebViewClient decides where each clicked link opens and also drives the loading
 * indicator and the page background colour. BSWebChromeClient answers page file pickers through
 * PhotoPickerDialog.
 */
package com.talrotia.library.mq.bs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import async.Threads;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.dorravio.android.request.DomainReplaceUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import logging.Logger;

import login2.LoginOrLogoutInterface;

import app.chart.imagepicker.PhotoPickerDialog;

import app.core.AppFacade;

public class BSWebFragment extends RefreshContentFragment {

    /**
     * Left empty, so messages passed here change nothing in this fragment.
     */
    @Override
    public void _refreshUI(Message msg) {

    }

    /**
     * Both views are created only when url is non-empty and are set back to null in onDestroyView,
     * which is why every later use checks them for null.
     */
    private ScrollView scrollView;
    private WebView webView;
    /**
     * url, useToken and extraParams are set by newInstance and also kept in the arguments bundle so
     * they are restored when the system recreates the fragment.
     */
    private static final String ARG_URL = "url";
    private static final String ARG_USE_TOKEN = "useToken";
    private static final String ARG_EXTRA_PARAMS = "extraParams";
    /**
     * An empty url selects the login prompt in onCreateView instead of a WebView.
     */
    private String url = "";
    private boolean useToken = false;
    private String extraParams = null;

    /**
     * Builds the POST body from the optional token parameters and extraParams, joined with "&".
     * For example, token params "a=1" and extraParams "b=2" give "a=1&b=2" and a POST. With no
     * token and no extras the page loads by GET.
     */
    private void loadPage() {
        if (webView == null) {
            return;
        }
        String postParams = useToken ? BSWebAPI.getPostTokenParamsToBSServer() : "";
        if (!TextUtils.isEmpty(extraParams)) {
            if (TextUtils.isEmpty(postParams)) {
                postParams = extraParams;
            } else {
                postParams = postParams + "&" + extraParams;
            }
        }
        if (TextUtils.isEmpty(postParams)) {
            webView.loadUrl(url);
        } else {
            // If encoding yields nothing, the page still loads, but by GET and without any
            // parameters.
            byte[] postData = BsWebExtensionsKt.encodeToByteArray(postParams, false);
            if (postData == null || postData.length == 0) {
                Logger.w("loadUrl encode failed %s", url);
                webView.loadUrl(url);
            } else {
                Logger.i("loadUrl postUrl %s", url);
                webView.postUrl(url, postData);
            }
        }
    }

    /**
     * The field is set directly as well as in the arguments, so the instance holds the url before
     * onCreate runs. useToken stays false and extraParams stays null.
     */
    public static BSWebFragment newInstance(String url) {
        Bundle args = new Bundle();
        BSWebFragment fragment = new BSWebFragment();
        fragment.setArguments(args);
        fragment.url = url;
        args.putString(ARG_URL, url);
        return fragment;
    }

    /**
     * extraParams stays null, so only the token parameters can be posted.
     */
    public static BSWebFragment newInstance(String url, boolean useToken) {
        Bundle args = new Bundle();
        BSWebFragment fragment = new BSWebFragment();
        fragment.setArguments(args);
        fragment.url = url;
        fragment.useToken = useToken;
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_USE_TOKEN, useToken);
        return fragment;
    }

    public static BSWebFragment newInstance(String url, boolean useToken, String extraParams) {
        Bundle args = new Bundle();
        BSWebFragment fragment = new BSWebFragment();
        fragment.setArguments(args);
        fragment.url = url;
        fragment.useToken = useToken;
        fragment.extraParams = extraParams;
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_USE_TOKEN, useToken);
        args.putString(ARG_EXTRA_PARAMS, extraParams);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Each key falls back to the current field value, so a fragment built with fewer
            // arguments keeps the defaults for the missing keys.
            url = args.getString(ARG_URL, url);
            useToken = args.getBoolean(ARG_USE_TOKEN, useToken);
            extraParams = args.getString(ARG_EXTRA_PARAMS, extraParams);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no url, no WebView is created and webView stays null, so loadPage and sendRequest
        // do nothing for this fragment.
        if (TextUtils.isEmpty(url)) {
            RelativeLayout mRoot1 = new RelativeLayout(getContext());
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setPadding(24, 8, 24, 8);
            view.setText(getString(R.string.com_talrotia_alert_lohin_first));
            view.setTextColor(AuxiliaryUtil.getColor(R.color.bs_orange));
            ViewCompat.setBackground(view, ContextCompat.getDrawable(inflater.getContext(), R.drawable.login_open_account_bg));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the login flow on whatever activity is current, not necessarily this
                    // fragment's host.
                    LoginOrLogoutInterface.show(AuxiliaryUtil.getCurActivity());
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mRoot1.addView(view, params);
            return mRoot1;
        }
        scrollView = new ScrollView(inflater.getContext());
        scrollView.setBackgroundColor(Color.WHITE);
        webView = new WebView(inflater.getContext());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webView.setWebViewClient(new BSWebViewClient());
        webView.setWebChromeClient(new BSWebChromeClient());
        // Scale 1, together with wide viewport and overview mode, makes the page start zoomed out
        // to its full width, and the user can zoom in by pinching.
        webView.setInitialScale(1);
        webView.getSettings().setUseWideViewPort(true); //Zoomview
        webView.getSettings().setLoadWithOverviewMode(true); //Zoomview
        webView.getSettings().setSupportZoom(true); //Zoomview
        webView.getSettings().setBuiltInZoomControls(true); //Zoomview
        webView.getSettings().setDisplayZoomControls(false); //Zoomview

        // Loading starts before the view is attached, which is possible because webView already
        // exists at this point.
        loadPage();

        // The url and each of the three IPO page addresses both go through getReplacedUrl before
        // the substring test, so they are compared in the same form. A match gives both views a
        // black background.
        if (DomainReplaceUtil.getReplacedUrl(url).contains(DomainReplaceUtil.getReplacedUrl(BSWebAPI.ipoHistoryUrl))
                || DomainReplaceUtil.getReplacedUrl(url).contains(DomainReplaceUtil.getReplacedUrl(BSWebAPI.ipoBaoBaoUrl))
                || DomainReplaceUtil.getReplacedUrl(url).contains(DomainReplaceUtil.getReplacedUrl(BSWebAPI.ipoListBssUrl))) {
            webView.setBackgroundColor(Color.BLACK);
            scrollView.setBackgroundColor(Color.BLACK);
        }

        scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return createView(scrollView);
    }

    @Override
    public void onDestroyView() {
        // The WebView is detached from its parent before destroy, and the field is cleared so that
        // later callbacks skip it.
        if (webView != null) {
            if (scrollView != null) {
                scrollView.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        scrollView = null;
        super.onDestroyView();
    }

    @Override
    public void sendRequest(boolean fragmentVisible) {
        // The work is posted to the main thread because WebView calls must run there. isAdded
        // guards against running after the fragment has been detached.
        Threads.onMainThread().execute(() -> {
            if (!TextUtils.isEmpty(url) && webView != null && isAdded()) {
                setLoadingVisibility(true);
                loadPage();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When a logged-out user sees this tab, the ad shown is IpoRecords if there is no url and
        // IpoLogin otherwise, and the login flow opens only when there is no url.
        if (isVisibleToUser && !AppFacade.isLoginOn()) {
            BSAdAPI.Ad1LinkPage page = TextUtils.isEmpty(url) ? BSAdAPI.Ad1LinkPage.IpoRecords
                    : BSAdAPI.Ad1LinkPage.IpoLogin;
            if (CommonUtils.getMenuChangedCallback() != null) {
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), page));
            }
            if (TextUtils.isEmpty(url)) {
                LoginOrLogoutInterface.show(AuxiliaryUtil.getCurActivity());
            }
            CommonUtils.hideSideBar();
        }
    }

    public class BSWebViewClient extends WebViewClient {
        public BSWebViewClient() {
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String clickedUrl = request.getUrl().toString();
            UrlQuerySanitizer myUrlQuerySanitizer = new UrlQuerySanitizer(clickedUrl);
            Logger.i("shouldOverrideUrlLoading %s", clickedUrl);
            // Holds the value of the "external" query parameter, or null when the link has no such
            // parameter.
            String openByApp = myUrlQuerySanitizer.getValue("external") != null ? myUrlQuerySanitizer.getValue("external") : null;
            // Only baobao links containing "landing" are acted on. Other baobao links and any
            // exception are swallowed, but the link is still consumed.
            if (!TextUtils.isEmpty(clickedUrl) && clickedUrl.startsWith("baobao://")) {
                try {
                    if (clickedUrl.contains("landing")) {
                        BSWebAPILanding.deepLinkLandingHandle(view.getContext(), myUrlQuerySanitizer);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            } else if (openByApp != null) {
                // external=false opens the link in BSWebDetailActivity with request code 8900. Any
                // other value, such as "true", opens it in a Custom Tab.
                if ("false".equalsIgnoreCase(openByApp)) {
                    Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), BSWebDetailActivity.class);
                    intent.putExtra("url", clickedUrl);
                    AuxiliaryUtil.getCurActivity().startActivityForResult(intent, 8900);
                } else {
                    new CustomTabsIntent.Builder()
                            .build()
                            .launchUrl(AuxiliaryUtil.getCurActivity(), Uri.parse(clickedUrl));
                }
                return true;
            } else if (clickedUrl.contains("mailto:")) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickedUrl)));
                return true;
            } else if (clickedUrl.contains(".pdf")) {
                new CustomTabsIntent.Builder()
                        .build()
                        .launchUrl(BSWebFragment.this.getContext(), Uri.parse(clickedUrl));
                return true;
            } else {
                // The views may already be gone after onDestroyView, so the colour change is
                // skipped then.
                if (webView != null && scrollView != null) {
                    // The three IPO pages get a black background only when the user is logged in.
                    // Every other page, and these pages while logged out, reset the background to
                    // white.
                    if (AppFacade.isLoginOn()
                            && (clickedUrl.contains("/VendorIPOdirect.aspx")
                            || clickedUrl.contains("/VendorIPOBaoBao.aspx")
                            || clickedUrl.contains("/IPOList_BaoBao.aspx"))) {
                        webView.setBackgroundColor(Color.BLACK);
                        scrollView.setBackgroundColor(Color.BLACK);
                    } else {
                        webView.setBackgroundColor(Color.WHITE);
                        scrollView.setBackgroundColor(Color.WHITE);
                    }
                }
                // The indicator is hidden again in onPageFinished or onReceivedError.
                setLoadingVisibility(true);
                view.loadUrl(clickedUrl);
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setLoadingVisibility(false);
            // Each finished page scrolls the outer ScrollView back to the top.
            if (scrollView != null && isAdded()) {
                scrollView.scrollTo(0, 0);
            }
        }

        /**
         * This overload can fire for any failed resource, not only the main page, and each call
         * hides the loading indicator.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            setLoadingVisibility(false);
        }
    }

    public class BSWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            PhotoPickerDialog photoPickerDialog = new PhotoPickerDialog();
            photoPickerDialog
                    .setImageSelectListener(selected -> {
                        try {
                            filePathCallback.onReceiveValue(selected == null ? new Uri[]{} : new Uri[]{selected});
                        } catch (Exception ex) {
                            filePathCallback.onReceiveValue(null);
                            ex.printStackTrace();
                        }
                    });
            photoPickerDialog.show(getChildFragmentManager());
            return true;
        }
    }
}
