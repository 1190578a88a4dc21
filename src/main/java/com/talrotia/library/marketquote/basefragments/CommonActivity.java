/*
 * A single host activity whose page is picked by the integer activity_type extra. onCreate records
 * the type and the shared activityParam in StockViewHelper's global lists, fits the root to the
 * system insets, and wires back handling and the retry bar. initView then maps the type to a
 * fragment and places it in the content container. Afterwards, the first queued pending type, if
 * there is one, is started through startCommonAct with its saved parameter. The activity also acts
 * as the retry interface, showing or hiding a retry bar whose button refreshes the current main
 * fragment, and it shows a banner ad for some types when no user is logged in.
 */
package com.talrotia.library.marketquote.basefragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import order.StockOrderFragment;

import alert.AlertPriceFragment;

import app.connectionstatus.ConnectionStatusFragment;
import app.belrotor.IndexBaseFragment;
import pelvalia.PelvaLiaFragment;
import app.galritix.CapFlowFragment;
import app.menu.ChannelFragment;
import quote.QuoteDetailFragment;
import quote.QuoteMainFragment;
import app.sort.TradeRestorableFragment;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import warrantfilter.WarrantFilterFragment;
import warrantfilter.WarrantFilterResultFragment;

import stockquote.QuoteFragment;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.talrotia.library.components.ad_banner.OtherBannerAdView;
import com.dorravio.android.talrotia.util.WindowInsetsUtil;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import logging.Logger2;

import device.DeviceTokenUtil;

import futures.IndexFuturesFragment;

import kotlin.Unit;

import app.core.AppFacade;

import home.HomeFragment;

public class CommonActivity extends FidoLoginActivity implements RetryInterface {
    public Fragment currentFragment;
    /**
     * A boxed Integer from the activity_type extra, 0 when the extra is absent; it is also this
     * activity's key in activeActivityTypes and activityParamMap.
     */
    public Integer activityType;
    /**
     * A copy of StockViewHelper.activityParam taken in onCreate and passed to the fragments that
     * accept a parameter.
     */
    public String param;
    public TransTextView retryText;
    public LinearLayout retryLayout;

    /**
     * 展示banner ad
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void showBannerAd(int activityType) {
        // Each listed type picks an ad page, and 100610 and 100620 share the page of 1006;
        // initView calls this only with types listed here.
        String url = "";
        switch (activityType) {
            case 1005:
                url = BSAdAPI.getAd1Link(BSAdAPI.Ad1LinkPage.MfsStockMarginRatioEnquiry);
                break;
            case 1006:
                url = BSAdAPI.getAd1Link(BSAdAPI.Ad1LinkPage.MfsDepositWithdraw);
                break;
            case 1009:
                url = BSAdAPI.getAd1Link(BSAdAPI.Ad1LinkPage.InformationBsTv);
                break;
            case 10024:
                url = BSAdAPI.getAd1Link(BSAdAPI.Ad1LinkPage.MfsOffer);
                break;
            case 100610:
            case 100620:
                url = BSAdAPI.getAd1Link(BSAdAPI.Ad1LinkPage.MfsDepositWithdraw);
                break;
        }
        OtherBannerAdView webView = findViewById(R.id.bs_webview_ad);
        // The banner is shown and loaded only while no user is logged in; otherwise it is hidden
        // and the URL is not loaded.
        if (!AppFacade.isLoginOn()) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StockViewHelper.setTheme(this, false);
        // A missing extra gives 0, which initView maps to HomeFragment.
        activityType = getIntent().getIntExtra("activity_type", 0);
        param = StockViewHelper.activityParam;
        // The map keeps the latest parameter per type, so a second activity of the same type
        // overwrites the first one's entry; onDestroy removes the type from the active list again.
        StockViewHelper.activeActivityTypes.add(activityType);
        StockViewHelper.activityParamMap.put(activityType, StockViewHelper.activityParam);
        setContentView(R.layout.com_talrotia_common_activity);
        View root = findViewById(R.id.root);
        // Insets of the system bars, display cutout and keyboard become the root's margins on all
        // four sides, so the content stays clear of them.
        WindowInsetsUtil.setInsetForView(root, WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime(), (params, margin) -> {
            params.topMargin = margin.top;
            params.leftMargin = margin.left;
            params.bottomMargin = margin.bottom;
            params.rightMargin = margin.right;
            return Unit.INSTANCE;
        });
        // Back goes first to the selected refresh fragment; the activity finishes only when that
        // fragment returns false, as BaseFragment's onBackPressed does.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (StockViewHelper.getRefreshSelectedFragment() != null
                        && StockViewHelper.getRefreshSelectedFragment().onBackPressed())
                    return;
                finish();
            }
        });
        // Makes this activity the target of retry, retryFinish and setMargin calls.
        AppFacade.setRetryInterface(this);
        retryLayout = findViewById(R.id.retry_Layout);
        retryText = findViewById(R.id.retry);
        // Tapping retry refreshes whatever fragment AppFacade reports as the current main one,
        // which need not be currentFragment.
        retryText.setOnClickListener(view -> AppFacade.getCurrentMainFragment().refresh());
        initView();

        // The local activityType shadows the field, which keeps this activity's own type. The
        // first pending type is removed by index and started with the parameter saved for it in
        // activityParamMap, and the downgrade dialog appears only when nothing is pending.
        if (!StockViewHelper.pendingActivityTypes.isEmpty()) {
            int activityType = StockViewHelper.pendingActivityTypes.get(0);//get first
            StockViewHelper.pendingActivityTypes.remove(0);
            StockViewHelper.activityParam = StockViewHelper.activityParamMap.get(activityType);
            StockViewHelper.startCommonAct(activityType);
        } else {
            TradeUtil.showNonChinaRegionStreamingDowngradeDialog(this);
        }
    }

    // picks the page fragment for the activity type
    public void initView() {
        // Many case groups build the same AppUtil and call setParam(activityType, param), so the
        // fragment learns which type opened it; MarketFragment gets the same pair through
        // setParams. Types with a banner call showBannerAd before creating their fragment.
        switch (activityType){
            case 0:
                currentFragment = new HomeFragment();
                break;
            case 1009:
                showBannerAd(activityType);
                currentFragment = new ChannelFragment();
                break;
            case 1:
                currentFragment = new QuoteMainFragment();
                break;
            case 11:
                currentFragment = new IndexFuturesFragment();
                break;
            case 52:
                currentFragment = new WarrantFilterResultFragment();
                // Warrant filter pages receive this activity's intent extras as their arguments.
                currentFragment.setArguments(this.getIntent().getExtras());
                break;
            case 53:
                currentFragment = new WarrantFilterFragment();
                currentFragment.setArguments(this.getIntent().getExtras());
                break;
            case 7:
                currentFragment = new IndexBaseFragment();
                break;
            case 10:
                currentFragment = new DeviceTokenUtil();
                break;
            case 21:
            case 12:
            case 13:
            case 15:
            case 17:
            case 22:
            case 23:
            case 121:
            case 1008:
            case 1010:
            case 1013:
            case 1014:
            case 1017:
            case 1019:
            case 1020:
            case 1021:
            case 100240:
            case 100242:
            case 100241:
            case 10011:
            case 10012:
            case 10013:
            case 10014:
            case 101311:
            case 101415:
            case 100621:
            case 1000:
            case 100811:
            case 100812:
            case 100821:
            case 100822:
            case 10201:
            case 10065:
            case 10066:
            case 10083:
            case 10084:
            case 10061:
            case 10063:
            case 10082:
            case 10062:
            case 10064:
            case 10081:
            case 10142:
            case 10143:
            case 10141:
            case 10132:
            case 10133:
            case 10140:
            case 10111:
            case 10112:
            case 10138:
            case 10139:
            case 10171:
            case 10172:
            case 10134:
            case 10123:
            case 12223:
            case 2002:
            case 2004:
            case 2006:
            case 2008:
            case 2009:
            case 2005:
            case 2003:
            case 21002:
            case 2100:
            case 3001:
            case 9991:
            case 9993:
            case 9994:
            case 9995:
                AppUtil appUtil = new AppUtil();
                currentFragment = appUtil;
                appUtil.setParam(activityType, param);
                break;
            case 10121:
                appUtil = new AppUtil();
                currentFragment = appUtil;
                appUtil.setParam(activityType, param);
                break;
            case 100:
                currentFragment = new CapFlowFragment();
                break;
            case 101:
                currentFragment = new QuoteMainFragment();
                Bundle bundle = new Bundle();
                // This is the same fragment as type 1, but with the selfselect argument set to
                // true.
                bundle.putBoolean("selfselect", true);
                currentFragment.setArguments(bundle);
                break;
            case 8:
            case 31:
            case 60:
            case 61:
            case 62:
            case 63:
            case 65:
            case 66:
            case 993:
            case 994:
            case 995:
            case 14:
            case 16:
            case 18:
            case 19:
            case 20:
            case 33:
            case 34:
                MarketFragment fragment = new MarketFragment();
                currentFragment = fragment;
                fragment.setParams(activityType,param);
                break;
            case 38:
                currentFragment = new QuoteFragment();
                break;
            case 39:
                currentFragment = new PelvaLiaFragment();
                break;
            case 26:
                currentFragment = new QuoteDetailFragment();
                break;
            case 2001:
                currentFragment = new TradeRestorableFragment();
                // Its arguments come from the global StockViewHelper.tradeArguments rather than
                // from the intent.
                currentFragment.setArguments(StockViewHelper.tradeArguments);
                break;
            case 2007:
            case 2:
            case 3:
            case 6:
            case 27:
            case 28:
                appUtil = new AppUtil();
                currentFragment = appUtil;
                appUtil.setParam(activityType, param);
                break;
            case 996:
            case 997:
            case 998:
            case 999:
            case 1001:
            case 35:
            case 36:
            case 37:
            case 40:
            case 41:
            case 42:
            case 43:
            case 64:
                appUtil = new AppUtil();
                currentFragment = appUtil;
                appUtil.setParam(activityType, param);
                break;
            case 10052:
            case 10051:
            case 10053:
                // The order fragment is created with the activity type itself.
                currentFragment = StockOrderFragment.newInstance(activityType);
                break;
            case 10024:
            case 1005:
            case 1006:
            case 100610:
            case 100620:
                showBannerAd(activityType);
                appUtil = new AppUtil();
                currentFragment = appUtil;
                appUtil.setParam(activityType, param);
                break;
            case 9992:
                currentFragment = new AlertPriceFragment();
                break;
            case 4001:
                currentFragment = ConnectionStatusFragment.newInstance(true);
                break;
        }
        // Installs the chosen fragment into the news_content container.
        CommonUtils.switchFragment(this, R.id.news_content, currentFragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // activityType is a boxed Integer, so remove receives the object itself rather than an int
        // position.
        if (StockViewHelper.activeActivityTypes != null) {
            StockViewHelper.activeActivityTypes.remove(activityType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, including returns from other activities, not only after
        // onCreate.
        StockViewHelper.jumpToMenuFromNotification();
    }


    @Override
    public void retry() {
        // View.post runs the work on the UI thread, so retry may be called from any thread.
        // Loading indicators of the current main fragment are dismissed first, and the text and
        // visibility are set only when the bar is not already shown.
        retryLayout.post(() -> {
            AppFacade.getCurrentMainFragment().dismissAllLoading();
            if (retryLayout.getVisibility() != View.VISIBLE) {
                retryText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_retry));
                retryLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void retryFinish() {
        // Hides the bar on the UI thread, touching it only when it is not already GONE.
        retryLayout.post(() -> {
            if (retryLayout.getVisibility() != View.GONE)
                retryLayout.setVisibility(View.GONE);
        });
    }

    @Override
    public void setMargin(int margin) {
        try {
            // The cast assumes a ConstraintLayout parent; a failing cast or a missing view is
            // caught and logged, leaving the margin as it was.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) retryLayout.getLayoutParams();
            layoutParams.bottomMargin = margin;
            retryLayout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            Logger2.w(e, "setMargin failed");
        }
    }
}
