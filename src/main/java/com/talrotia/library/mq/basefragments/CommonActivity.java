/*
 * Hosts one content fragment in R.id.news_content, chosen by the "activity_type" intent extra, and
 * serves as the app-wide retry target that shows and hides a retry bar. onCreate records the type
 * and title in shared StockViewHelper lists and maps, then builds the view. If a type is still
 * queued in pendingIdList, it starts the next one; otherwise it shows the streaming downgrade
 * dialog. onDestroy removes the type from the selected list, and the back key goes first to the
 * fragment that StockViewHelper reports as refresh-selected.
 */
package com.talrotia.library.mq.basefragments;

import com.talrotia.library.marketquote.basefragments.FidoLoginActivity;
import app.future.FutureMainFragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.connectionstatus.ConnectionStatusFragment;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.talrotia.library.components.ad_banner.OtherBannerAdView;
import com.dorravio.android.talrotia.screen.quote.StockQuoteFragment;
import app.sort.TradeRestorableFragment;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.tv.menu.TvChannelFragment;

import app.core.AppFacade;

import app.broker.BrokerMainFragment;

import app.news.detail.NewsDetailFragment;

import app.quote2.QuoteDetailFragment;

import app.belrotor.IndexQuoteFragment;

import quote.tabs.QuoteTabFragment;

import app.gainer.PelvaLiaBaseFragment;

import warrant.cbbc.Level2Fragment;

import warrant.cbbc.WarrantBaseFragment;

import alert.AlertListActivityFragment;

import app.quabetec.QuabetecStockFragment;

import quote.trans2.CapFlowFragment;

public class CommonActivity extends FidoLoginActivity implements RetryInterface {
    public LinearLayout retryLayout;
    private TransTextView retryButton;
    /**
     * Read from StockViewHelper.commonActTitle in onCreate, before that title is overwritten for a
     * queued page.
     */
    private String pageKey;
    /**
     * Kept as an Integer, so remove(activityType) in onDestroy passes an object; on a List that
     * removes by value, not by index.
     */
    private Integer activityType;
    private Fragment contentFragment;

    /**
     * Picks an ad link for the type. initView calls this only for types that each have a case
     * here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadAdBanner(int activityType) {
        String ad1Str = "";
        switch (activityType) {
            case 1009:
                ad1Str = BSAdAPI.getAd1Link(BSAdAPI.Ad1LinkPage.InformationBsTv);
                break;

            case 1006:
            case 100610:
            case 100620:
                ad1Str = BSAdAPI.getAd1Link(BSAdAPI.Ad1LinkPage.MfsDepositWithdraw);
                break;
            case 10024:
                ad1Str = BSAdAPI.getAd1Link(BSAdAPI.Ad1LinkPage.MfsOffer);
                break;
            case 1005:
                ad1Str = BSAdAPI.getAd1Link(BSAdAPI.Ad1LinkPage.MfsStockMarginRatioEnquiry);
                break;
        }

        OtherBannerAdView adsWebView = findViewById(R.id.bs_webview_ad);

        // The banner shows only while logged out; when logged in it is hidden and nothing is
        // loaded.
        if (!AppFacade.isLoginOn()) {
            adsWebView.setVisibility(View.VISIBLE);
            adsWebView.loadUrl(ad1Str);
        } else {
            adsWebView.setVisibility(View.GONE);
        }
    }

    public void initView() {
        // Each case either builds a fragment or joins a shared group, and the result is swapped in
        // at the end.
        switch (activityType) {
            // These types load a banner, then fall into the container group: 1006 gets the
            // deposit/withdraw banner and then QuoteContainerFragment with setParam(1006,
            // pageKey).
            case 1005:
            case 1006:
            case 10024:
            case 100610:
            case 100620:
                loadAdBanner(activityType);
                // these pages also use the common sub-page fragment
            case 2:
            case 3:
            case 6:
            case 12:
            case 13:
            case 15:
            case 17:
            case 21:
            case 22:
            case 23:
            case 27:
            case 28:
            case 35:
            case 36:
            case 37:
            case 40:
            case 41:
            case 42:
            case 43:
            case 64:
            case 121:
            case 996:
            case 997:
            case 998:
            case 999:
            case 1000:
            case 1001:
            case 1008:
            case 1010:
            case 1013:
            case 1014:
            case 1017:
            case 1019:
            case 1020:
            case 1021:
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
            case 2007:
            case 2008:
            case 2009:
            case 2100:
            case 3001:
            case 9991:
            case 9993:
            case 9994:
            case 9995:
            case 10011:
            case 10012:
            case 10013:
            case 10014:
            case 10061:
            case 10062:
            case 10063:
            case 10064:
            case 10065:
            case 10066:
            case 10081:
            case 10082:
            case 10083:
            case 10084:
            case 10111:
            case 10112:
            case 10121:
            case 10123:
            case 10132:
            case 10133:
            case 10134:
            case 10138:
            case 10139:
            case 10140:
            case 10141:
            case 10142:
            case 10143:
            case 10171:
            case 10172:
            case 10201:
            case 12223:
            case 21002:
            case 100240:
            case 100241:
            case 100242:
            case 100621:
            case 100811:
            case 100812:
            case 100821:
            case 100822:
            case 101311:
            case 101415:
                // Every type listed above shares QuoteContainerFragment, set up with the type and the page
                // key.
                QuoteContainerFragment subActivity = new QuoteContainerFragment();
                subActivity.setParam(activityType, pageKey);
                contentFragment = subActivity;
                break;
            // 1009 also gets a banner, but it uses its own TV fragment instead of the container.
            case 1009:
                loadAdBanner(activityType);
                contentFragment = new TvChannelFragment();
                break;
            case 52:
                contentFragment = new WarrantBaseFragment();
                // Types 52 and 53 pass the intent extras on as fragment arguments; LandActivity
                // builds the same fragments without them.
                contentFragment.setArguments(getIntent().getExtras());
                break;
            case 0:
                contentFragment = new NewsDetailFragment();
                break;
            case 100:
                contentFragment = new CapFlowFragment();
                break;
            case 9992:
                contentFragment = new AlertListActivityFragment();
                break;
            case 10051:
            case 10052:
            case 10053:
                // One fragment class serves 10051–10053, told apart by the type passed to
                // newInstance.
                contentFragment = QuabetecStockFragment.newInstance(activityType);
                break;
            case 10:
                contentFragment = new BrokerMainFragment();
                break;
            case 11:
                contentFragment = new FutureMainFragment();
                break;
            case 7:
                contentFragment = new IndexQuoteFragment();
                break;
            case 1:
                contentFragment = new StockQuoteFragment();
                break;
            // Same fragment as type 1, but with the "selfselect" argument set to true.
            case 101:
                contentFragment = new StockQuoteFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("selfselect", true);
                contentFragment.setArguments(bundle);
                break;
            case 26:
                contentFragment = new QuoteDetailFragment();
                break;
            case 38:
                contentFragment = new QuoteTabFragment();
                break;
            case 39:
                contentFragment = new PelvaLiaBaseFragment();
                break;
            case 8:
            case 14:
            case 16:
            case 18:
            case 19:
            case 20:
            case 31:
            case 33:
            case 34:
            case 60:
            case 61:
            case 62:
            case 63:
            case 65:
            case 66:
            case 993:
            case 994:
            case 995:
                // Each market pager type gets its type and page key through setParams.
                MarketViewPagerFragment marketFragment = new MarketViewPagerFragment();
                marketFragment.setParams(activityType, pageKey);
                contentFragment = marketFragment;
                break;
            case 53:
                contentFragment = new Level2Fragment();
                contentFragment.setArguments(getIntent().getExtras());
                break;
            case 2001:
                contentFragment = new TradeRestorableFragment();
                // Arguments are read from the shared StockViewHelper.activityArgs at this moment.
                contentFragment.setArguments(StockViewHelper.activityArgs);
                break;
            case 4001:
                contentFragment = ConnectionStatusFragment.newInstance(true);
                break;
        }
        CommonUtils.switchFragment(this, R.id.news_content, contentFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which opens NewsDetailFragment.
        activityType = getIntent().getIntExtra("activity_type", 0);
        pageKey = StockViewHelper.commonActTitle;
        StockViewHelper.selectedIdList.add(activityType);
        // The type-to-title entry is what a later queued launch uses to restore its title.
        StockViewHelper.codeToNameMap.put(activityType, StockViewHelper.commonActTitle);
        setContentView(R.layout.com_talrotia_common_activity);
        // Retry buttons refresh the fragment that AppFacade reports as current, not necessarily
        // this activity's content.
        AppFacade.setRetryInterface(this);
        retryLayout = findViewById(R.id.retry_Layout);
        retryButton = findViewById(R.id.retry);
        retryButton.setOnClickListener(v -> AppFacade.getCurrentMainFragment().refresh());
        initView();

        // The head of the queue is taken off and launched with its saved title: a queue of [38,
        // 26] launches 38 and leaves [26]. The downgrade dialog appears only when the queue is
        // empty.
        if (StockViewHelper.pendingIdList.size() > 0) {

            Integer pendingType = StockViewHelper.pendingIdList.get(0);
            StockViewHelper.pendingIdList.remove(0);
            StockViewHelper.commonActTitle = StockViewHelper.codeToNameMap.get(pendingType);
            StockViewHelper.startCommonAct(pendingType);
        } else {
            TradeUtil.showNonChinaRegionStreamingDowngradeDialog(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the add from onCreate so the shared list tracks only open pages.
        if (null != StockViewHelper.selectedIdList) {
            StockViewHelper.selectedIdList.remove(activityType);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (null != StockViewHelper.getRefreshSelectedFragment()) {
            // Only a back key-down is offered to the fragment; if it returns true, the key is
            // consumed, otherwise normal handling runs.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                return StockViewHelper.getRefreshSelectedFragment().onBackPressed() || super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        StockViewHelper.jumpToMenuFromNotification();
    }

    @Override
    public void retry() {
        // Posted on retryLayout, so callers on any thread update the UI on the main thread.
        // Loading is dismissed each time, but the bar is set up only if it is not already visible.
        retryLayout.post(() -> {
            AppFacade.getCurrentMainFragment().dismissAllLoading();
            if (retryLayout.getVisibility() != View.VISIBLE) {
                retryButton.setText(AuxiliaryUtil.getString(R.string.com_talrotia_retry));
                retryLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void retryFinish() {
        retryLayout.post(() -> {
            if (retryLayout.getVisibility() != View.GONE) {
                retryLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setMargin(int bottomMargin) {
        // The cast assumes a ConstraintLayout parent; any exception is printed and the margin
        // stays as it was. requestLayout applies the new margin.
        try {
            ((ConstraintLayout.LayoutParams) retryLayout.getLayoutParams()).bottomMargin = bottomMargin;
            retryLayout.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
