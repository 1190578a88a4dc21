/*
 * Builds a company-information panel with a row of text tabs above a WebView that shows one remote
 * page per tab. The constructor picks the tab set from marketType: two tabs when it is 0, six
 * otherwise. It sends every tab's click to one listener. updateCode must run with a non-empty code
 * before any tab is used: it classifies the code, fills the title, URL and tracking-key lists
 * through loadTabData, then picks and highlights a tab and loads its page. Each finished page
 * calls back into resize through a JavaScript bridge, which sizes the WebView and hides the
 * loading bar.
 */
package com.dorravio.android.talrotia.screen.quote.parts.info;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.url.UrlRequest;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;

import java.util.Arrays;
import java.util.List;

public class Quote_Part_Info {
    // 0 for a numeric (HK) code, 1 otherwise (A share), -1 before the first code
    public int codeType = -1;
    /**
     * Tab labels read from a string array; index i lines up with pageUrls[i] and tabKeys[i].
     */
    public List<String> infoTitles;
    public LinearLayout info1Layout, info2Layout;
    public View progressBarView, rootView;
    public WebView webView;
    /**
     * Sized from infoTitles, so that string array must hold at least as many entries as
     * loadTabData assigns.
     */
    public String[] pageUrls;
    public String[] tabKeys;
    /**
     * Index into pageUrls and tabKeys, not into tabTextViews; when marketType isn't 0, the row
     * position is selectedTab minus 2 plus codeType.
     */
    public int selectedTab;
    public String stockCode = "";
    public TextView[] tabTextViews;
    public Drawable selectedBackground, unselectedBackground;
    public int activeTextColor, inactiveTextColor;
    public TextView companyProfileText, businessOverviewText, financialRatioText, profitLossText, financialPositionText, profitEstimateText,
            shortSellText, dividendText;
    /**
     * 0 selects the two-tab layout in info1; any other value selects the six-tab layout in info2.
     */
    public int marketType;
    /**
     * Progress bar height in pixels while a page loads; 0 means not set yet.
     */
    public int loadingHeight;

    /**
     * marketType is stored before initViews because initViews branches on it to find the tab
     * views.
     */
    public Quote_Part_Info(int marketType) {
        this.marketType = marketType;
        inactiveTextColor = CommonUtils.getColor(R.color.com_talrotia_sub_section_inactive_txt);
        activeTextColor = CommonUtils.getColor(R.color.com_talrotia_sub_section_active_txt);
        selectedBackground = CommonUtils.getDrawable(R.drawable.com_talrotia_market_hk_select_bg);
        unselectedBackground = CommonUtils.getDrawable(R.drawable.com_talrotia_market_hk_unselect_bg);
        initViews();
    }

    public View getTab_InfoView() {
        return rootView;
    }

    /**
     * Rebuilds titles, URLs and keys for the current codeType; within this class only updateCode
     * calls it, and only when the type changes.
     */
    public final void loadTabData() {
        if (codeType > 0) {
            infoTitles = Arrays.asList(CommonUtils.resources.getStringArray(R.array.com_talrotia_companyinfo_ashare));
            pageUrls = new String[infoTitles.size()];
            final String language = SettingHelper.getFramingLanguage();
            pageUrls[0] = UrlRequest.MarketInfoRequest.CompanyInfoRequest.CompanyFinancialRequest.Summary.INSTANCE.getReplacedDomain(language);
            pageUrls[1] = UrlRequest.MarketInfoRequest.CompanyInfoRequest.CompanyFinancialRequest.Dividend.INSTANCE.getReplacedDomain(language);
            pageUrls[2] = UrlRequest.MarketInfoRequest.CompanyInfoRequest.CompanyFinancialRequest.ProfitLoss.INSTANCE.getReplacedDomain(language);
            pageUrls[3] = UrlRequest.MarketInfoRequest.CompanyInfoRequest.CompanyFinancialRequest.FinancialPosition.INSTANCE.getReplacedDomain(language);
            pageUrls[4] = UrlRequest.MarketInfoRequest.CompanyInfoRequest.CompanyFinancialRequest.CashFlow.INSTANCE.getReplacedDomain(language);
            pageUrls[5] = UrlRequest.MarketInfoRequest.CompanyInfoRequest.CompanyFinancialRequest.Ratio.INSTANCE.getReplacedDomain(language);
            tabKeys = new String[infoTitles.size()];
            tabKeys[0] = "Quote_compInfo_compro";
            tabKeys[1] = "Quote_compInfo_dividend";
            tabKeys[2] = "Quote_compInfo_profitloss";
            tabKeys[3] = "Quote_compInfo_finpo";
            tabKeys[4] = "Quote_compInfo_cashflow";
            tabKeys[5] = "Quote_compInfo_finratio";
            // With six tabs, row index 0 maps to 0 + 2 - 1 = 1 for this list, so entry 0 has no
            // tab here.
            selectedTab = marketType == 0 ? 0 : 1;
            // For marketType 0 with a non-numeric code, neither layout is shown.
            info1Layout.setVisibility(View.GONE);
            info2Layout.setVisibility(marketType == 0 ? View.GONE : View.VISIBLE);
            // Labels shift down one entry compared with the numeric list, matching the selectedTab
            // arithmetic in the click listener.
            if (marketType == 1) {
                financialRatioText.setText(infoTitles.get(1));
                profitLossText.setText(infoTitles.get(2));
                financialPositionText.setText(infoTitles.get(3));
                profitEstimateText.setText(infoTitles.get(4));
                shortSellText.setText(infoTitles.get(5));
                // The list ends at index 5, and the sixth tab would map to 7 - 1 = 6, so it is
                // hidden.
                dividendText.setVisibility(View.INVISIBLE);
            }
            return;
        }
        infoTitles = Arrays.asList(CommonUtils.resources.getStringArray(R.array.com_talrotia_companyinfo_hk));
        pageUrls = new String[infoTitles.size()];
        final String language = SettingHelper.getFramingLanguage();
        pageUrls[0] = UrlRequest.MarketInfoRequest.CompanyInfoRequest.CompanyQuoteRequest.CompanyProfile.INSTANCE.getReplacedDomain(language);
        pageUrls[1] = UrlRequest.MarketInfoRequest.CompanyInfoRequest.CompanyQuoteRequest.BusinessReview.INSTANCE.getReplacedDomain(language);
        pageUrls[2] = UrlRequest.MarketInfoRequest.CompanyInfoRequest.CompanyQuoteRequest.FinancialRatio.INSTANCE.getReplacedDomain(language);
        pageUrls[3] = UrlRequest.MarketInfoRequest.CompanyInfoRequest.CompanyQuoteRequest.ProfitLoss.INSTANCE.getReplacedDomain(language);
        pageUrls[4] = UrlRequest.MarketInfoRequest.CompanyInfoRequest.CompanyQuoteRequest.FinancialPosition.INSTANCE.getReplacedDomain(language);
        pageUrls[5] = UrlRequest.MarketInfoRequest.CompanyInfoRequest.CompanyQuoteRequest.ProfitEstimation.INSTANCE.getReplacedDomain(language);
        pageUrls[6] = UrlRequest.MarketInfoRequest.CompanyInfoRequest.CompanyQuoteRequest.ShortSell.INSTANCE.getReplacedDomain(language);
        pageUrls[7] = UrlRequest.MarketInfoRequest.CompanyInfoRequest.CompanyQuoteRequest.Dividend.INSTANCE.getReplacedDomain(language);
        tabKeys = new String[infoTitles.size()];
        tabKeys[0] = "Quote_compInfo_compro";
        tabKeys[1] = "Quote_compInfo_busreview";
        tabKeys[2] = "Quote_compInfo_finratio";
        tabKeys[3] = "Quote_compInfo_profitloss";
        tabKeys[4] = "Quote_compInfo_finpo";
        tabKeys[5] = "Quote_compInfo_profitest";
        tabKeys[6] = "Quote_compInfo_shortsell";
        tabKeys[7] = "Quote_compInfo_dividend";
        // 2 is where the six-tab row starts for a numeric code: infofr maps to 2 - 0.
        selectedTab = marketType == 0 ? 0 : 2;
        info1Layout.setVisibility(marketType == 0 ? View.VISIBLE : View.GONE);
        info2Layout.setVisibility(marketType == 0 ? View.GONE : View.VISIBLE);
        if (marketType == 0) {
            companyProfileText.setText(infoTitles.get(0));
            businessOverviewText.setText(infoTitles.get(1));
        } else {
            financialRatioText.setText(infoTitles.get(2));
            profitLossText.setText(infoTitles.get(3));
            financialPositionText.setText(infoTitles.get(4));
            profitEstimateText.setText(infoTitles.get(5));
            shortSellText.setText(infoTitles.get(6));
            dividendText.setText(infoTitles.get(7));
            // Made visible again because the non-numeric path hides it.
            dividendText.setVisibility(View.VISIBLE);
        }
    }

    public void initViews() {
        // Inflated with no parent; the caller attaches rootView through getTab_InfoView.
        rootView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_a_stock_tab_info, null);
        info1Layout = rootView.findViewById(R.id.info1);
        info2Layout = rootView.findViewById(R.id.info2);
        if (marketType == 0) {
            companyProfileText = rootView.findViewById(R.id.infocp);
            businessOverviewText = rootView.findViewById(R.id.infobo);
            tabTextViews = new TextView[]{companyProfileText, businessOverviewText};
        } else {
            financialRatioText = rootView.findViewById(R.id.infofr);
            profitLossText = rootView.findViewById(R.id.infopl);
            financialPositionText = rootView.findViewById(R.id.infofp);
            profitEstimateText = rootView.findViewById(R.id.infope);
            shortSellText = rootView.findViewById(R.id.infoss);
            dividendText = rootView.findViewById(R.id.infodr);
            tabTextViews = new TextView[]{financialRatioText, profitLossText, financialPositionText, profitEstimateText, shortSellText, dividendText};
        }
        // Tabs that aren't found in this layout stay null, so both branches list only their own
        // views.
        for (TextView textView : tabTextViews)
            textView.setOnClickListener(tabClickListener);
        progressBarView = rootView.findViewById(R.id.myprogressbar_id);
        // The constructor runs this while loadingHeight is still 0, so it only applies if
        // initViews runs again after setLoadingHeight.
        if (loadingHeight != 0)
            progressBarView.getLayoutParams().height = loadingHeight;
        webView = rootView.findViewById(R.id.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        // JavaScript is needed for onPageFinished to call back into resize.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBarView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps link navigation inside this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Sends the page's rendered height to resize through the App bridge registered
                // below.
                webView.loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)");
            }
        });
        // Exposes this object to page scripts as window.App; only resize carries
        // @JavascriptInterface, so it is the only callable method.
        webView.addJavascriptInterface(this, "App");
    }

    /**
     * Field initializers run before the constructor body, so this listener is already set when
     * initViews attaches it.
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab sets an index into the page lists and a row position to highlight; the
            // six-tab cases subtract codeType to address the shorter non-numeric lists.
            int id = v.getId();
            if (id == R.id.infocp) {
                selectedTab = 0;
                highlightTab(0);
            } else if (id == R.id.infobo) {
                selectedTab = 1;
                highlightTab(1);
            } else if (id == R.id.infofr) {
                // Example: tapping infofp gives 4 - 0 = 4 for a numeric code and 4 - 1 = 3
                // otherwise, both the financial-position entry of their list.
                selectedTab = 2 - codeType;
                highlightTab(0);
            } else if (id == R.id.infopl) {
                selectedTab = 3 - codeType;
                highlightTab(1);
            } else if (id == R.id.infofp) {
                selectedTab = 4 - codeType;
                highlightTab(2);
            } else if (id == R.id.infope) {
                selectedTab = 5 - codeType;
                highlightTab(3);
            } else if (id == R.id.infoss) {
                selectedTab = 6 - codeType;
                highlightTab(4);
            } else if (id == R.id.infodr) {
                selectedTab = 7 - codeType;
                highlightTab(5);
            }
            // Throws if tabKeys is still null, that is, if updateCode hasn't yet run with a
            // non-empty code.
            StockViewHelper.setGAscreen(tabKeys[selectedTab]);
            loadPage();
        }
    };

    /**
     * position is a row index into tabTextViews; every other tab gets the unselected look.
     */
    public final void highlightTab(int position) {
        for (int i = 0; i < tabTextViews.length; i++) {
            if (i == position) {
                CommonUtils.setBackgroundDrawable(tabTextViews[i], selectedBackground);
                tabTextViews[i].setTextColor(activeTextColor);
            } else {
                CommonUtils.setBackgroundDrawable(tabTextViews[i], unselectedBackground);
                tabTextViews[i].setTextColor(inactiveTextColor);
            }
        }
    }

    /**
     * The length check skips loading when selectedTab falls past the list. Example: code 12345 at
     * index 4 loads pageUrls[4] + "?code=12345&style=big".
     */
    public final void loadPage() {
        if (pageUrls.length > selectedTab)
            webView.loadUrl(pageUrls[selectedTab] + "?code=" + stockCode + "&style=big");
    }

    /**
     * Page scripts call this on a WebView background thread, so the view work is posted to
     * rootView's UI thread and runs 50 ms later.
     */
    @JavascriptInterface
    @Keep
    public void resize(final float height) {
        // A zero height is ignored and the progress bar stays visible.
        if (height == 0) return;
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int newHeight = (int) (webView.getContentHeight() * webView.getScale());
                // The page reports CSS pixels, scaled here to device pixels. Example: screenScale
                // 3 and height 400 give 1200. A measured 1210 differs by 10 < 45 and is kept; a
                // measured 1300 differs by 100, so 1200 is used.
                int originalHeight = (int) (height * CommonUtils.screenScale);
                // keep the measured height only while it stays within 15dp of the page's reported height
                newHeight = Math.abs(newHeight - originalHeight) < 15 * CommonUtils.screenScale ? newHeight : originalHeight;
                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                layoutParams.width = CommonUtils.screenWidth;
                layoutParams.height = newHeight;
                progressBarView.setVisibility(View.GONE);
                // The bar takes the same height, so the next load covers the same area.
                progressBarView.getLayoutParams().height = newHeight;
            }
        }, 50);
    }

    /**
     * Resizes a live progress bar only on the first nonzero setting; later calls just store the
     * value.
     */
    public void setLoadingHeight(int height) {
        if (loadingHeight == 0 && progressBarView != null)
            progressBarView.getLayoutParams().height = height;
        loadingHeight = height;
    }

    public void updateCode(String code) {
        if (TextUtils.isEmpty(code)) return;
        int oldType = codeType;
        // Example: "12345" gives 0 and "ABC" gives 1.
        codeType = StringUtil.isNumeric(code) ? 0 : 1;
        // codeType starts at -1, so the first non-empty code always builds the lists.
        if (oldType != codeType) loadTabData();
        // Reselecting the same code keeps the tab the user last chose.
        if (!code.equals(stockCode)) {
            stockCode = code;
            selectedTab = marketType == 0 ? 0 : 2 - codeType;
        }
        // Converts selectedTab back to a row index. Example: marketType 1, codeType 1, selectedTab
        // 3 gives 3 - 2 + 1 = 2, the infofp tab.
        highlightTab(marketType == 0 ? selectedTab : selectedTab - 2 + codeType);
        loadPage();
    }
}
