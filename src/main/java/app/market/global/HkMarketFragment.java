/*
 * Builds and drives a Hong Kong market dashboard: one scrolling page of collapsible sections
 * (index, short sell, turnover bars, industry, hot sector, and stock, warrant and CBBC lists),
 * each backed by its own part object. Quote data comes in through handleQuoteStruct,
 * handleSortStruct and handleUI. Each is sent to the index part every time, and to any other part
 * only while that part's static expanded flag is 0. Parts post numeric message codes that
 * _refreshUI turns into UI updates. Expanding or collapsing a section starts or stops its requests
 * once the 200 ms animation ends. In SS quote mode the superclass timer handles refreshes;
 * otherwise a refresh is a single request.
 */
package app.market.global;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.animation.ExpandCollapseAnimation;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.talrotia.library.components.ad_banner.MarketBannerAdView;
import com.dorravio.android.talrotia.screen.market.parts.menu.MarketHkMenuPart;
import com.dorravio.android.talrotia.screen.market.parts.warrants.MarketHkWarrantCbbcTypeItemView;
import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayPage;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.TalroTiaQuoteRemarkView;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.core.AppFacade;
import app.belrotor.BelroTorPart;
import app.market.base.BaseQuoteSection;
import app.market.hotsector.HotSectorView;
import app.market.hsi.HsiTurnoverBars;
import app.market.industry.IndustryPart;
import app.market.rank.HkFenmeTroView;
import app.shortsell.ShortSellPartView;
import sort.SortResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The surrounding QuoteRefreshFragment supplies swipe, mHandler, commandType, isRefreshing and
 * isNeedRefresh, which this class reads and writes.
 */
public class HkMarketFragment extends QuoteRefreshFragment {
    /**
     * Each section part is created once per fragment and keeps its data across view rebuilds;
     * initViews binds each part to the newly inflated views.
     */
    private final MarketHkMenuPart indexMenu = new MarketHkMenuPart();
    private final BelroTorPart indexSection = new BelroTorPart();
    private final ShortSellPartView shortSellSection = new ShortSellPartView();
    private final HsiTurnoverBars warCbbcSection = new HsiTurnoverBars();
    private final IndustryPart industrySection = new IndustryPart();
    private final HotSectorView hotSectorSection = new HotSectorView();
    private final HkFenmeTroView stockSection = new HkFenmeTroView();
    private final HkFenmeTroView warrantSection = new HkFenmeTroView();
    private final HkFenmeTroView cbbcSection = new HkFenmeTroView();
    /**
     * One gate shared by every section, so only one expand or collapse animation can run at a
     * time; it is cleared in animateSection and set again in onAnimationEnd.
     */
    private boolean animationIdle = true;
    private View rootView;
    private LinearLayout indexLayout;//这里是大板块的layout
    private LinearLayout shortSellLayout;
    private LinearLayout warCbbcTitleLayout;
    private LinearLayout industryLayout;
    private LinearLayout hotSectorLayout;
    private LinearLayout stockLayout;//这里是大板块的layout
    private LinearLayout warrantLayout;
    private LinearLayout cbbcLayout;
    private LinearLayout indexMenuLayout;//这里是工具条
    private LinearLayout shortSellContent;
    private LinearLayout warCbbcContent;
    private LinearLayout industryContent;
    private LinearLayout hotSectorContent;
    private LinearLayout stockContent;//这里是具体内容
    private LinearLayout warrantContent;
    private LinearLayout cbbcContent;
    private ImageView shortSellIcon;
    private ImageView hsiBullIcon;
    private ImageView industryIcon;
    private ImageView hotSectorIcon;
    private ImageView stockIcon;
    private ImageView warrantIcon;
    private ImageView cbbcIcon;
    private ImageView indexMoreIcon;//这里是更多
    private ImageView shortSellMoreIcon;
    private ImageView hsiBullMoreIcon;
    private ImageView industryMoreIcon;
    private ImageView hotSectorMoreIcon;
    private ImageView stockMoreIcon;
    private ImageView warrantMoreIcon;
    private ImageView cbbcMoreIcon;
    private MyScrollView scrollView;
    private TextView shortSellText;
    private TextView industryText;
    private TextView hotSectorText;
    private MarketHkWarrantCbbcTypeItemView bullView;
    private MarketHkWarrantCbbcTypeItemView bearView;
    private MarketBannerAdView marketBannerAd;
    private TalroTiaQuoteRemarkView remarkView;
    /**
     * Cached once in onCreateView; initViews, _refreshUI and removeRequest read this cached value.
     */
    private boolean isSsQuoteType = false;

    /**
     * Handles the "more" icons next to section titles, and each branch opens a full screen for its
     * section. A more icon is clickable only while its section is expanded, because animateSection
     * and collapseWithoutAnimation switch clickability.
     */
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.img_index_more) {
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_market_hk_index, 6);
            }
            if (view.getId() == R.id.img_industry_more){
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_market_hk_industry,16);
            }

            // The turnover bars screen is opened with a jump position of 1 and a preset chart code
            // through static fields, so those fields must be set before startCommonAct runs.
            if (view.getId() == R.id.hsi_bull_more){
                AppFacade.setmJumpPosition(1);

                StockViewHelper.currentChartCode = "HSIS.HSI";
                StockViewHelper.startCommonAct(52);
            }
            if (view.getId() == R.id.img_hotsector_more){
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_market_hk_hotsector,17);
            }
            // For the three list sections, the tab index saved in HkFenmeTroView is copied into
            // the part and into CommonUtils.jumpPosition before the screen opens.
            if (view.getId() == R.id.img_stock_more) {
                stockSection.setLastIndex(HkFenmeTroView.savedStockIndex);
                CommonUtils.jumpPosition = HkFenmeTroView.savedStockIndex;
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_guide_menu_stock, 18);
            }
            if (view.getId() == R.id.img_warrant_more) {
                warrantSection.setLastIndex(HkFenmeTroView.savedWarrantIndex);
                CommonUtils.jumpPosition = HkFenmeTroView.savedWarrantIndex;
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_menu_warrant, 19);
            }
            if (view.getId() == R.id.img_cbbc_more) {
                cbbcSection.setLastIndex(HkFenmeTroView.savedCbbcIndex);
                CommonUtils.jumpPosition = HkFenmeTroView.savedCbbcIndex;
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_menu_cbbc, 20);
            }

        }
    };

    /**
     * Toggles a section when its title row is tapped. The direction comes from the content view's
     * current visibility, not from the static flag. For example, a tap on a stock section whose
     * content is GONE sets stockExpanded to 0 and animates in mode 0 with sequence 32137.
     */
    private final View.OnClickListener sectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps during an animation are dropped, so a fast second tap can't start an opposite
            // animation on half-sized content.
            if (!animationIdle) {
                return;
            }
            //当点击大板块的layout时
            if (view.getId() == R.id.layout_shortsell) {
                /**
                 * 这里判断点击后是收起还是展开
                 * 如果原本是展开的，那么点击代表收起
                 * 反正反之
                 */
                if (shortSellContent.getVisibility() == View.VISIBLE) {//如果原本时展开状态
                    // The static flag changes right away, before the animation ends. From then on,
                    // incoming quote data and sendRequest calls skip this section (or include it),
                    // even though its request is only added or removed in onAnimationEnd.
                    shortSellExpanded = 1;//那么点击后收起，1表示收起
                    animateSection(shortSellSection, 0, shortSellContent, 1, shortSellIcon, shortSellMoreIcon);//收起
                } else {//否则点击后展开，0表示展开
                    shortSellExpanded = 0;
                    animateSection(shortSellSection, 0, shortSellContent, 0, shortSellIcon, shortSellMoreIcon);
                }

            }
            // The first five sections pass sequence 0. The stock, warrant and CBBC sections pass
            // 32137, 32138 and 32139, which come back as message codes that _refreshUI sends to
            // handleCode.
            if (view.getId() == R.id.title_warCbbc) {
                if (warCbbcContent.getVisibility() == View.VISIBLE) {//如果原本时展开状态
                    warCbbcExpanded = 1;
                    animateSection(warCbbcSection, 0, warCbbcContent, 1, hsiBullIcon, hsiBullMoreIcon);
                } else {
                    warCbbcExpanded = 0;
                    animateSection(warCbbcSection, 0, warCbbcContent, 0, hsiBullIcon, hsiBullMoreIcon);
                }
            }
            if (view.getId() == R.id.layout_industry) {
                if (industryContent.getVisibility() == View.VISIBLE) {//如果原本时展开状态
                    industryExpanded = 1;
                    animateSection(industrySection, 0, industryContent, 1, industryIcon, industryMoreIcon);
                } else {
                    industryExpanded = 0;
                    animateSection(industrySection, 0, industryContent, 0, industryIcon, industryMoreIcon);
                }
            }
            if (view.getId() == R.id.layout_hotsector) {
                if (hotSectorContent.getVisibility() == View.VISIBLE) {//如果原本时展开状态
                    hotSectorExpanded = 1;
                    animateSection(hotSectorSection, 0, hotSectorContent, 1, hotSectorIcon, hotSectorMoreIcon);
                } else {
                    hotSectorExpanded = 0;
                    animateSection(hotSectorSection, 0, hotSectorContent, 0, hotSectorIcon, hotSectorMoreIcon);
                }
            }
            if (view.getId() == R.id.layout_stock) {
                if (stockContent.getVisibility() == View.VISIBLE) {//如果原本时展开状态
                    stockExpanded = 1;
                    animateSection(stockSection, 32137, stockContent, 1, stockIcon, stockMoreIcon);
                } else {
                    stockExpanded = 0;
                    animateSection(stockSection, 32137, stockContent, 0, stockIcon, stockMoreIcon);
                }
            }
            if (view.getId() == R.id.layout_warrant) {
                if (warrantContent.getVisibility() == View.VISIBLE) {//如果原本时展开状态
                    warrantExpanded = 1;
                    animateSection(warrantSection, 32138, warrantContent, 1, warrantIcon, warrantMoreIcon);
                } else {
                    warrantExpanded = 0;
                    animateSection(warrantSection, 32138, warrantContent, 0, warrantIcon, warrantMoreIcon);
                }
            }
            if (view.getId() == R.id.layout_cbbc) {
                if (cbbcContent.getVisibility() == View.VISIBLE) {//如果原本时展开状态
                    cbbcExpanded = 1;
                    animateSection(cbbcSection, 32139, cbbcContent, 1, cbbcIcon, cbbcMoreIcon);
                } else {
                    cbbcExpanded = 0;
                    animateSection(cbbcSection, 32139, cbbcContent, 0, cbbcIcon, cbbcMoreIcon);
                }
            }

        }
    };
    /**
     * Animates one section open (mode 0) or closed (mode 1) over 200 ms. At the same time it
     * rotates the arrow icon between -90 and 0 degrees and fades the more icon. When the animation
     * finishes it makes the more icon clickable and sends the part's request with seqNo, or makes
     * it unclickable and removes the request. A null part skips the request step.
     */
    private void animateSection(final BaseQuoteSection baseQuoteSection, final int seqNo, final View view, final int mode, final ImageView iconImageView, final ImageView moreImageView) {
        // This check repeats the one in sectionClickListener, so direct callers are also held to
        // one animation at a time.
        if (animationIdle) {
            animationIdle = false;
            // The animation starts before the listener is attached. This still works because
            // Android delivers animation callbacks while drawing frames, which happens after this
            // method returns.
            ExpandCollapseAnimation a = new ExpandCollapseAnimation(view, mode);
            a.setDuration(200);
            view.startAnimation(a);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    animationIdle = true;
                    // Requests are sent only once the content is fully open, so no data arrives
                    // for a half-visible section.
                    if (mode == 0) {
                        moreImageView.setClickable(true);
                        if (baseQuoteSection != null) {
                            baseQuoteSection.sendRequest(seqNo, mHandler, commandType,false);
                        }
                    } else {
                        moreImageView.setClickable(false);
                        if (baseQuoteSection != null) {
                            baseQuoteSection.removeRequest();
                        }
                    }
                }
            });
            // Both animators are always replaced in one of the two branches below, so the start
            // calls never see null.
            ObjectAnimator rotateAnimator = null;
            ObjectAnimator alphaAnimator = null;
            if (mode == 0) {
                rotateAnimator = ObjectAnimator.ofFloat(iconImageView, "rotation", -90, 0).setDuration(200);
                alphaAnimator = ObjectAnimator.ofFloat(moreImageView, "alpha", 0, 1).setDuration(200);
            } else {// 收起
                rotateAnimator = ObjectAnimator.ofFloat(iconImageView, "rotation", 0, -90).setDuration(200);
                alphaAnimator = ObjectAnimator.ofFloat(moreImageView, "alpha", 1, 0).setDuration(200);
            }
            rotateAnimator.start();
            alphaAnimator.start();
        }
    }

    /**
     * Puts a section straight into its collapsed look with no visible motion. The content goes to
     * GONE, and zero-duration animators set the arrow to -90 degrees and the more icon to fully
     * transparent. It does not remove requests, so it fits only during view setup, before any
     * requests go out.
     */
    private void collapseWithoutAnimation(ImageView iconImageView, ImageView moreImageView, View view) {
        view.setVisibility(View.GONE);
        ObjectAnimator rotateAnimator = null;
        ObjectAnimator alphaAnimator = null;
        rotateAnimator = ObjectAnimator.ofFloat(iconImageView, "rotation", 0, -90).setDuration(0);
        alphaAnimator = ObjectAnimator.ofFloat(moreImageView, "alpha", 1, 0).setDuration(0);
        moreImageView.setClickable(false);
        rotateAnimator.start();
        alphaAnimator.start();
    }

    /**
     * In these flags 0 means expanded and 1 means collapsed. Because they are static, every
     * instance of this fragment shares them, and they survive view rebuilds while the process
     * lives. That lets initViews restore each section's last state. The three lists start
     * collapsed and the other sections start expanded.
     */
    private static int shortSellExpanded = 0;
    private static int warCbbcExpanded = 0;
    private static int industryExpanded = 0;
    private static int hotSectorExpanded = 0;
    private static int stockExpanded = 1;
    private static int warrantExpanded = 1;
    private static int cbbcExpanded = 1;


    /**
     * Finds and wires every view and binds each part to its container. It then collapses the
     * sections whose flag is 1, sets the labels and shows the banner ad when the user is not
     * logged in. It needs rootView to be inflated and isSsQuoteType to be set first, both done in
     * onCreateView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(){
        bullView=rootView.findViewById(R.id.bull_view);
        bearView=rootView.findViewById(R.id.bear_view);

        /**
         * 初始化ScrollView和SwipeRefreshLayout
         */
        scrollView=rootView.findViewById(R.id.scrollview);
        // With a pull-to-refresh and updateType 1, the spinner is closed after a fixed 1000 ms.
        // With any other updateType it stays open until _refreshUI sees code 32131 or 32136 while
        // isRefreshing is still true.
        swipe=rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing=true;
                performRequest(SettingLibHelper.updateType == 1);
                if (SettingLibHelper.updateType == 1 && isRefreshing) {
                    isRefreshing=false;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.refreshFinish(0);
                        }
                    }, 1000);
                }
            }
        });
        // The scroll view gets the swipe layout only when the swipe layout reports it can pull, so
        // the scroll view can coordinate scroll position with the pull gesture.
        if (swipe.getPullable()) {
            scrollView.setSwipe(swipe);
        }

        /**
         * 初始化大板块的layout，这里的板块是能够上下展开和收起的
         * 分别为指数，卖空，窝轮&界内证，行业，热门板块，股票，窝轮，界内证
         */
        indexLayout=rootView.findViewById(R.id.layout_index);
        shortSellLayout=rootView.findViewById(R.id.layout_shortsell);
        warCbbcTitleLayout=rootView.findViewById(R.id.title_warCbbc);
        industryLayout=rootView.findViewById(R.id.layout_industry);
        hotSectorLayout=rootView.findViewById(R.id.layout_hotsector);
        stockLayout=rootView.findViewById(R.id.layout_stock);
        warrantLayout=rootView.findViewById(R.id.layout_warrant);
        cbbcLayout=rootView.findViewById(R.id.layout_cbbc);
        /**
         * 给大板块的layout加入点击事件
         */
        indexLayout.setOnClickListener(sectionClickListener);
        shortSellLayout.setOnClickListener(sectionClickListener);
        warCbbcTitleLayout.setOnClickListener(sectionClickListener);
        industryLayout.setOnClickListener(sectionClickListener);
        hotSectorLayout.setOnClickListener(sectionClickListener);
        stockLayout.setOnClickListener(sectionClickListener);
        warrantLayout.setOnClickListener(sectionClickListener);
        cbbcLayout.setOnClickListener(sectionClickListener);
        /**
         * 初始化放大板块Layout中的内容布局和工具条
         */
        indexMenuLayout=rootView.findViewById(R.id.layout_index_menu);
        shortSellContent=rootView.findViewById(R.id.shortsell_ll);
        warCbbcContent=rootView.findViewById(R.id.warCbbc_ll);
        industryContent=rootView.findViewById(R.id.industry_ll);
        hotSectorContent=rootView.findViewById(R.id.hotsector_ll);
        stockContent=rootView.findViewById(R.id.stock_ll);
        warrantContent=rootView.findViewById(R.id.warrant_ll);
        cbbcContent=rootView.findViewById(R.id.cbbc_ll);

        /**
         * 在指数里
         * 初始化第一层级的工具条和内容布局
         * 初始化版块里的数据和模型
         * 各个版块的模型是不同的
         *      指数是一个模型
         *      卖空是一个模型
         *      领先行业是一个模型
         *      窝轮&界内证是一个模型
         *      热门板块是一个模型
         *      股票，窝轮，界内证是一个模型
         */
        indexMenu.initView(indexMenuLayout);
        //子布局里的子布局
        indexSection.initView(rootView.findViewById(R.id.index_ll_index));
        // The three list parts share one class, and the second argument (0 stock, 1 warrant, 2
        // CBBC) picks their type; onResume passes the same indices to initBtn.
        shortSellSection.initView(shortSellContent);
        warCbbcSection.initView(warCbbcContent);
        industrySection.initView(industryContent);
        hotSectorSection.initView(hotSectorContent);
        stockSection.initView(stockContent,0);
        warrantSection.initView(warrantContent,1);
        cbbcSection.initView(cbbcContent,2);
        /**
         * 在指数里
         * 初始化工具条上的more图标，以及做点击事件
         * 初始化指数之外的各种图标及工具条
         */
        indexMoreIcon=rootView.findViewById(R.id.img_index_more);
        shortSellMoreIcon=rootView.findViewById(R.id.img_shortsell_more);
        hsiBullMoreIcon=rootView.findViewById(R.id.hsi_bull_more);
        shortSellIcon=rootView.findViewById(R.id.img_shortsell);
        hsiBullIcon=rootView.findViewById(R.id.img_hsi_bull);
        industryIcon=rootView.findViewById(R.id.img_industry);
        industryMoreIcon=rootView.findViewById(R.id.img_industry_more);
        hotSectorIcon=rootView.findViewById(R.id.img_hotsector);
        hotSectorMoreIcon=rootView.findViewById(R.id.img_hotsector_more);
        stockIcon=rootView.findViewById(R.id.img_stock);
        stockMoreIcon=rootView.findViewById(R.id.img_stock_more);
        warrantIcon=rootView.findViewById(R.id.img_warrant);
        warrantMoreIcon=rootView.findViewById(R.id.img_warrant_more);
        cbbcIcon=rootView.findViewById(R.id.img_cbbc);
        cbbcMoreIcon=rootView.findViewById(R.id.img_cbbc_more);
        // setOnClickListener makes a view clickable. The listeners therefore go on before the
        // collapse calls below, which set clickable to false for collapsed sections and must not
        // be undone.
        indexMoreIcon.setOnClickListener(menuClickListener);
        shortSellMoreIcon.setOnClickListener(menuClickListener);
        hsiBullMoreIcon.setOnClickListener(menuClickListener);
        industryMoreIcon.setOnClickListener(menuClickListener);
        hotSectorMoreIcon.setOnClickListener(menuClickListener);
        stockMoreIcon.setOnClickListener(menuClickListener);
        warrantMoreIcon.setOnClickListener(menuClickListener);
        cbbcMoreIcon.setOnClickListener(menuClickListener);

        // A flag of 1 means collapsed, so only these sections are hidden at startup; sections with
        // a flag of 0 keep the layout's default visibility.
        if (industryExpanded == 1) {
            collapseWithoutAnimation(industryIcon,industryMoreIcon,industryContent);
        }

        if (shortSellExpanded == 1) {

            collapseWithoutAnimation(shortSellIcon,shortSellMoreIcon,shortSellContent);

        }
        if (warCbbcExpanded == 1) {
            collapseWithoutAnimation(hsiBullIcon,hsiBullMoreIcon,warCbbcContent);
        }
        if (hotSectorExpanded == 1) {
            collapseWithoutAnimation(hotSectorIcon,hotSectorMoreIcon,hotSectorContent);
        }
        if (stockExpanded == 1) {
            collapseWithoutAnimation(stockIcon,stockMoreIcon,stockContent);
        }
        if (warrantExpanded == 1) {
            collapseWithoutAnimation(warrantIcon,warrantMoreIcon,warrantContent);
        }
        if (cbbcExpanded == 1) {
            collapseWithoutAnimation(cbbcIcon,cbbcMoreIcon,cbbcContent);
        }

        shortSellText = rootView.findViewById(R.id.tv_shortSell);
        industryText = rootView.findViewById(R.id.tv_industry);
        hotSectorText = rootView.findViewById(R.id.tv_hotsector);
        // The short sell, industry and hot sector titles get a "#" suffix only in non-SS mode; in
        // SS mode the layout's own text stays.
        if (!isSsQuoteType) {
            shortSellText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_dashboard_market_analysis) + "#");
            industryText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_industry) + "#");
            hotSectorText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_hotsector) + "#");
        }
        marketBannerAd = rootView.findViewById(R.id.bs_banner_ad_hk_market_putcall_ratio);
        // The banner ad is loaded only when the user is not logged in; logged-in users see it
        // hidden and no URL is loaded.
        if (!AppFacade.isLoginOn()) {
            String marketHkRatioBannerAdLink = BSAdAPI.getMarketHkRatioBannerAdLink();
            marketBannerAd.setVisibility(View.VISIBLE);
            marketBannerAd.loadUrl(marketHkRatioBannerAdLink);
        } else {
            marketBannerAd.setVisibility(View.GONE);
        }
        remarkView = rootView.findViewById(R.id.remark_view);
        // The remark view reads the quote mode again from configuration instead of using the
        // cached isSsQuoteType.
        remarkView.setState(ConfigurationUtils.isHkQuoteTypeSs() ? TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
    }

    /**
     * Sends the message codes posted during a refresh to the part that owns them. The superclass
     * handler runs first for every message. Codes that match no case are left to that superclass
     * call.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what){
            // Index data is the one refresh always sent in handleUI, so this case also closes the
            // pull-to-refresh spinner when one is active.
            case 32131:
                if (isRefreshing) {
                    isRefreshing=false;
                    swipe.refreshFinish(0);
                }
                setLoadingVisibility(false);
                indexSection.setList();
                break;
            // In SS mode the hot sector data is refreshed directly. In other modes its codes are
            // re-sorted.
            case 32133:
                setLoadingVisibility(false);
                if (isSsQuoteType){
                    hotSectorSection.refreshData();
                }else {
                    hotSectorSection.sortSshotSectorCodes();
                }

                break;
            // The list parts only notify their adapters here, because their row data was already
            // updated by handleQuoteStruct.
            case 32134:
                stockSection.adapter.notifyDataSetChanged();
                break;
            case 32135:
                warrantSection.adapter.notifyDataSetChanged();
                break;
            // The CBBC list also closes the pull-to-refresh spinner. That is the last case in
            // handleUI's order, for a refresh where the lists are expanded.
            case 32136:
                if (isRefreshing) {
                    isRefreshing=false;
                    swipe.refreshFinish(0);
                }
                cbbcSection.adapter.notifyDataSetChanged();
                break;
            // msg.obj must be a String for these three codes, or the cast throws
            // ClassCastException.
            case 32137:
                stockSection.handleCode((String)msg.obj);
                break;
            case 32138:
                warrantSection.handleCode((String)msg.obj);
                break;
            case 32139:
                cbbcSection.handleCode((String)msg.obj);
                break;
            case 32140:
                hotSectorSection.initViewPagerData();
                break;
        }
    }


    /**
     * Passes one quote record to each part whose section is open; the index part gets every
     * record. It then sets isNeedRefresh if any part still has data to show. The industry part
     * reports pending changes in two flags (up and down), while the others use hasPendingData.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> return_code) {
        String code = quoteStruct.getCode();
        Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();
        indexSection.setReturnData(code,fieldValueMap);
        // A collapsed section's part gets no quote data at all, so its content may be stale when
        // it reopens until its request is answered.
        if (shortSellExpanded==0) {
            shortSellSection.setReturnData(quoteStruct, return_code);
        }
        if (warCbbcExpanded==0){
            warCbbcSection.handleQuoteStruct(quoteStruct,return_code);
        }
        if (industryExpanded==0){
            industrySection.handleQuoteStruct(quoteStruct,return_code);
        }
        if (hotSectorExpanded==0){
            hotSectorSection.setReturnData(code,fieldValueMap);
        }
        if(stockExpanded==0){
            stockSection.handleQuoteStruct(quoteStruct,return_code);
        }
        if(warrantExpanded==0){
            warrantSection.handleQuoteStruct(quoteStruct,return_code);
        }
        if(cbbcExpanded==0){
            cbbcSection.handleQuoteStruct(quoteStruct,return_code);
        }
        // This covers every part, including the collapsed ones, so pending data left in a
        // collapsed part still counts.
        isNeedRefresh=indexSection.hasPendingData||shortSellSection.hasPendingData||warCbbcSection.hasPendingData||industrySection.upChanged||industrySection.downChanged||hotSectorSection.hasPendingData||stockSection.hasPendingData||warrantSection.hasPendingData||cbbcSection.hasPendingData;
    }

    /**
     * Routes a sort result by comparing its sequence number with each part's last sort request id.
     * The checks don't exclude each other, so a result whose number matches more than one id goes
     * to each matching part. A result that matches no id is ignored.
     */
    @Override
    public void handleSortStruct(SortResult sortStruct, HashMap<String, Object> return_code) {
        // The industry part keeps separate ids for its rising and falling lists, and the boolean
        // tells sendLeadingIndustry which list the result fills.
        if(industrySection.upRequestId==sortStruct.getSeqNo()) {
            industrySection.sendLeadingIndustry(true, sortStruct.getList());
        }

        if(industrySection.downRequestId==sortStruct.getSeqNo()) {
            industrySection.sendLeadingIndustry(false, sortStruct.getList());
        }

        if(stockSection.sortRequestId==sortStruct.getSeqNo()) {
            stockSection.handleSortStruct(sortStruct,return_code);
        }

        if(warrantSection.sortRequestId==sortStruct.getSeqNo()) {
            warrantSection.handleSortStruct(sortStruct, return_code);
        }

        if(cbbcSection.sortRequestId==sortStruct.getSeqNo()) {
            cbbcSection.handleSortStruct(sortStruct, return_code);
        }
    }

    /**
     * Runs once a batch of quote data has been handled. It hides the loading indicator and asks
     * each open part to post its refresh code (or to handle the UI itself), in the same order as
     * handleQuoteStruct.
     */
    @Override
    public void handleUI(HashMap<String, Object> return_code) {
        setLoadingVisibility(false);
        // 32131, 32133, 32134, 32135 and 32136 are the same codes handled in _refreshUI.
        indexSection.sendMessage(32131);
        if (shortSellExpanded==0) {
            shortSellSection.handleUI(return_code);
        }
        if (warCbbcExpanded==0) {
            warCbbcSection.handleUI(return_code);
        }
        if (industryExpanded==0) {
            industrySection.handleUI(return_code);
        }
        if (hotSectorExpanded==0) {
            hotSectorSection.sendMessage(32133);
        }
        if (stockExpanded==0) {
            stockSection.sendMessage(32134);
        }
        if (warrantExpanded==0) {
            warrantSection.sendMessage(32135);
        }
        if (cbbcExpanded==0) {
            cbbcSection.sendMessage(32136);
        }
    }

    /**
     * Inflates the page, caches the quote mode, builds the views and, in SS mode only, starts the
     * hot sector sort timer. The result comes from createView, so the superclass can wrap
     * rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.com_talrotia_market_hk_layout,container,false);
        // This must come before initViews, which reads isSsQuoteType to choose the section labels.
        isSsQuoteType = ConfigurationUtils.isHkQuoteTypeSs();
        initViews();
        if (isSsQuoteType) {
            hotSectorSection.initSortTimer();
        }
        return createView(rootView);
    }

    /**
     * Only the industry and hot sector parts clear data here, and the menu part is dismissed; the
     * other parts keep their state for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        industrySection.clearData();
        hotSectorSection.clearData();
        indexMenu.dismiss();
    }

    /**
     * Rebuilds the list buttons and reapplies the up and down colours before the superclass resume
     * runs. It relies on onCreateView having run, because updateBarColor uses views found in
     * initViews.
     */
    @Override
    public void onResume() {
        // 1. 初始化按鈕
        stockSection.initBtn(0);
        warrantSection.initBtn(1);
        cbbcSection.initBtn(2);
        // 2. 刷新顔色
        updateBarColor();
        // The turnover bars part applies its own colours, apart from the bull and bear views
        // updated just above.
        warCbbcSection.updateBarColor();
        super.onResume();
    }

    /**
     * scrollView is null until initViews has run, so the scroll is skipped before the view exists
     * and only the superclass refresh runs.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if(scrollView != null){
            scrollView.scrollTo(0, 0);
        }
        return super.refreshChildAndScrollTop();
    }

    /**
     * Part requests are removed only in SS mode; in other modes only the superclass removal runs.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        if (isSsQuoteType) {
            indexSection.removeRequest();
            shortSellSection.removeRequest();
            warCbbcSection.removeRequest();
            industrySection.removeRequest();
            hotSectorSection.removeRequest();
            stockSection.removeRequest();
            warrantSection.removeRequest();
            cbbcSection.removeRequest();
        }
    }

    /**
     * Sends the index request every time, and requests for the other sections only while their
     * flags are 0. The first five parts use sequence 0. The three lists use 32137, 32138 and 32139
     * so that their replies reach handleCode through _refreshUI.
     */
    @Override
    public void sendRequest(boolean isManual) {

        indexSection.sendRequest(0, mHandler, commandType,isManual);
        if (shortSellExpanded==0) {
            shortSellSection.sendRequest(0,mHandler,commandType,isManual);
        }
        if(warCbbcExpanded==0){
            warCbbcSection.sendRequest(0,mHandler,commandType,isManual);
        }
        if(industryExpanded==0){
            industrySection.sendRequest(0,mHandler,commandType,isManual);
        }
        if(hotSectorExpanded==0){
            hotSectorSection.sendRequest(0,mHandler,commandType,isManual);
        }
        if(stockExpanded==0){
            stockSection.sendRequest(32137,mHandler,commandType,isManual);
        }
        if(warrantExpanded==0){
            warrantSection.sendRequest(32138,mHandler,commandType,isManual);
        }
        if(cbbcExpanded==0){
            cbbcSection.sendRequest(32139,mHandler,commandType,isManual);
        }
    }



    /**
     * When the page becomes visible, pull-to-refresh is enabled only outside SS mode. The page ad
     * is updated only if a menu callback is registered, and the side bar is set for this page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setRefreshVisibility(!ConfigurationUtils.isHkQuoteTypeSs());
            if (CommonUtils.getMenuChangedCallback() != null) {
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.MarketHk));
            }
            CommonUtils.showSideBar(BsSideBarDisplayPage.QUOTE_MARKET_HK);
        }
    }

    /**
     * Outside SS mode no repeating timer starts; a single non-manual request is sent. In SS mode
     * the superclass timer runs with the given chart flag. The mode is read from configuration at
     * call time.
     */
    @Override
    public void startMyTimer(boolean sendChartRequest) {
        if (!ConfigurationUtils.isHkQuoteTypeSs()) {
            sendRequest(false);
        } else {
            super.startMyTimer(sendChartRequest);
        }
    }

    /**
     * Colours the bull view with the up colour and the bear view with the down colour. Both views
     * are found in initViews, so this can only run after the view is created.
     */
    public void updateBarColor() {
        int upColor = CommonUtils.getColorByUpDown(true);
        int downColor = CommonUtils.getColorByUpDown(false);
        bullView.setColor(upColor);
        bearView.setColor(downColor);
    }
}
