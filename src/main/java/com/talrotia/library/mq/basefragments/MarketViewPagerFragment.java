/*
 * Shows a tabbed pager of child fragments for one market type, which setParams must supply before
 * the view is created. onCreateView inflates the layout, and initViews wires the back, refresh,
 * sort and view-mode buttons, the tab strip and the pager, then hands marketType to initSubMenu.
 * initScroll then fills subFragments and tabTitles for that type. The view-mode toggle flips the
 * shared static QuoteDataUtils.mode between 0 and 1, pushes it into the list-fragment classes,
 * re-requests the current child (childFM) and swaps the icons. Selecting a tab copies currentPage
 * into static sort-index fields on other classes, chosen by market type.
 */
package com.talrotia.library.mq.basefragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;


import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;

import java.util.List;

import app.market.global.QuoteDataMapper;
import app.market.global.QuoteDataUtils;
import app.market.rank.AShareRankView;
import app.market.rank.HKFenmeTroFragment;
import app.market.rank.HkFenmeTroView;
import app.market.rank.FenmeTroFragment;
import app.market.rank.FenmeTroFragment2;
import app.market.rank.USRankFragment;
import app.market.rank.USRankTabFragment;
import app.sector.SectorEtfFragment;
import app.sector.SectorQuoteFragment;
import app.dividend.DividendFragment;
import app.dividend.personal.DividendPersonalFragment;
import app.news.ui.IpoNewsFragment;
import app.calendar.IpoCalendarFragment;
import app.turnover.TurnoverFragment;
import app.shortsell.ShortSellWebFragment;
import quote.trans2.TransPieFragment;
import industry.IndustryListFragment;
import industry.IndustryFragment2;
import industry.IndustryFragment3;
import industry.IndustryUpFragment;
import ipo.IpoListedFragment;
import ipo.IpoListedQuoteFragment;
import market.constituent.ConstituentListFragment;
import quote.QuoteItem;

public class MarketViewPagerFragment extends TabbedSubMenuFragment {

    /**
     * Set only by setParams. Both initSubMenu and the tab listener read it, so setParams must be
     * called before onCreateView. Left at 0, it matches no case in initScroll, so no fragments are
     * added.
     */
    private int marketType;
    /**
     * Written into the title TransTextView during initViews, so it must also be set before the
     * view is created.
     */
    private String title;
    /**
     * Reassigned on every onCreateView, so it points to the most recently created instance of this
     * fragment.
     */
    public static MarketViewPagerFragment instance;
    /**
     * Its icon is viewModeIcons indexed by QuoteDataUtils.mode, so mode must stay a valid index
     * into that array.
     */
    public ImageView viewModeButton;
    private ImageView backButton;

    /**
     * Used to switch the view mode
     */
    private void changeViewMode() {
        // Only 0 and 1 are toggled. Any other value is left unchanged and is then used as is to
        // pick the icon.
        if (QuoteDataUtils.mode == 0) {
            QuoteDataUtils.mode = 1;
        } else if (QuoteDataUtils.mode == 1) {
            QuoteDataUtils.mode = 0;
        }
        // The static mode is updated before the child is asked to reload, so that reload runs with
        // the new mode already set.
        BaseQuoteListFragment.setViewMode(QuoteDataUtils.mode);
        viewModeButton.setImageResource(viewModeIcons[QuoteDataUtils.mode]);
        // childFM is the page currently shown. The two type checks below are independent, so a
        // child that matches both types is requested twice.
        final RefreshContentLibFragment fragment = childFM;
        if (fragment != null && fragment instanceof BaseQuoteListFragment) {
            ((BaseQuoteListFragment) fragment).performRequest(false);
        }
        if (fragment != null && fragment instanceof QuoteListFragment) {
            final QuoteListFragment qListFragment = ((QuoteListFragment) fragment);
            QuoteListFragment.setViewMode(QuoteDataUtils.mode);
            qListFragment.performRequest(false);
            // The timer is cancelled only when switching to mode 0. In mode 1 it is left running.
            if (QuoteDataUtils.mode == 0) {
                qListFragment.cancelTimer();
            }
            // After the reload, message 2 is posted to the child's handler and its loading
            // indicator is hidden.
            qListFragment.mHandler.sendEmptyMessage(2);
            qListFragment.setLoadingVisibility(false);
        }
        SettingHelper.changeMarketViewMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, including after the view is recreated.
        instance = this;
        // The stored mode goes to QuoteListFragment when isHkQuoteTypeSs is true and to
        // BaseQuoteListFragment otherwise, so list pages start in the saved mode.
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            QuoteListFragment.setViewMode(QuoteDataUtils.mode);
        } else {
            BaseQuoteListFragment.setViewMode(QuoteDataUtils.mode);
        }
        view = inflater.inflate(R.layout.com_talrotia_viewpager_basefrag, container, false);
        // These parent-class fields are set before initViews attaches pageChangeListener to the
        // pager.
        skipPageChange = true;
        lastPageChangeTime = System.currentTimeMillis();
        initViews();
        return view;
    }

    /**
     * refresh and logoImage are looked up first because initScroll changes the visibility of both.
     * Any view it touches must already be found.
     */
    protected void initViews() {
        refresh = view.findViewById(R.id.refresh);
        viewModeButton = view.findViewById(R.id.mode);
        backButton = view.findViewById(R.id.back);
        logoImage = view.findViewById(R.id.sort);
        logoImage.setOnClickListener(clickListener);
        refresh.setOnClickListener(clickListener);
        MarketViewPagerFragment fragment = this;
        // Back closes the host activity. getActivity returns null once the fragment is detached,
        // so a click at that point does nothing.
        backButton.setOnClickListener(view -> {
            Activity activity = fragment.getActivity();
            if (null != activity) {
                activity.finish();
            }
        });
        // The starting icon reflects the mode restored earlier in onCreateView.
        viewModeButton.setImageResource(viewModeIcons[QuoteDataUtils.mode]);
        viewModeButton.setOnClickListener(view -> fragment.changeViewMode());

        tabStrip = view.findViewById(R.id.id_tab);
        tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int position) {
                // The icon and the saved index both use the parent's currentPage, not the position
                // argument. For example, with marketType 60 and currentPage 2,
                // USRankTabFragment.sortIndexNasdaq becomes 2. Types other than 18, 19, 20, 33, 34
                // and 60 to 63 store nothing.
                tabStrip.setItemIcon(currentPage, viewModeIcons[QuoteDataUtils.mode]);

                if (marketType == 18) {
                    HkFenmeTroView.savedStockIndex = currentPage;
                }

                if (marketType == 19) {
                    HkFenmeTroView.savedWarrantIndex = currentPage;
                }

                if (marketType == 20) {
                    HkFenmeTroView.savedCbbcIndex = currentPage;
                }

                if (marketType == 33) {
                    AShareRankView.hkSortIndex = currentPage;
                }

                if (marketType == 34) {
                    AShareRankView.ssSortIndex = currentPage;
                }

                if (marketType == 60) {
                    USRankTabFragment.sortIndexNasdaq = currentPage;
                }
                if (marketType == 61) {
                    USRankTabFragment.sortIndexNyse = currentPage;
                }
                if (marketType == 62) {
                    USRankTabFragment.sortIndexNyseM = currentPage;
                }
                if (marketType == 63) {
                    USRankTabFragment.sortIndexArca = currentPage;
                }
            }

            @Override
            public void onTabReSelected(int position) {
                changeViewMode();
                tabStrip.setItemIcon(position, viewModeIcons[QuoteDataUtils.mode]);
            }
        });

        viewPager = view.findViewById(R.id.viewpage);
        // The adapter is built over subFragments while the list is still empty, because initScroll
        // adds the pages later through initSubMenu.
        pagerAdapter = new MyFragmentPageAdapter(MarketViewPagerFragment.this, getChildFragmentManager(), subFragments);
        viewPager.addOnPageChangeListener(pageChangeListener);

        ((TransTextView) view.findViewById(com.qualevik.fidosdklib.R.id.title)).setText(title);
        leftText = view.findViewById(com.qualevik.fidosdklib.R.id.time);
        headerText = view.findViewById(R.id.time2);
        titleText2 = view.findViewById(R.id.remark_forex_rate);
        remarkText = view.findViewById(R.id.talrotia_remark);
        // Called last, once refresh, logoImage and the header texts are bound, because the
        // per-type setup depends on them.
        initSubMenu(marketType);

    }

    /**
     * Fills subFragments in tab order. For cases that set tabFlags, its length matches the number
     * of fragments added, for example 8 for markets 33 and 34. An unlisted market type adds no
     * fragments.
     */
    @Override
    protected void initScroll(int marketType) {
        switch (marketType) {
            // Cases 33 and 34 differ only in the first newInstance argument (0 or 1). The second
            // argument is the tab index 0 to 7, one for each of the eight titles.
            case 33: {
                tabFlags = new boolean[]{true, true, true, true, true, true, true, true};
                tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_ashare_rank_title_array);
                refresh.setVisibility(View.VISIBLE);

                subFragments.add(FenmeTroFragment.newInstance(0, 0));
                subFragments.add(FenmeTroFragment.newInstance(0, 1));
                subFragments.add(FenmeTroFragment.newInstance(0, 2));
                subFragments.add(FenmeTroFragment.newInstance(0, 3));
                subFragments.add(FenmeTroFragment.newInstance(0, 4));
                subFragments.add(FenmeTroFragment.newInstance(0, 5));
                subFragments.add(FenmeTroFragment.newInstance(0, 6));
                subFragments.add(FenmeTroFragment.newInstance(0, 7));
                break;
            }
            case 34: {
                tabFlags = new boolean[]{true, true, true, true, true, true, true, true};
                tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_ashare_rank_title_array);
                refresh.setVisibility(View.VISIBLE);

                subFragments.add(FenmeTroFragment.newInstance(1, 0));
                subFragments.add(FenmeTroFragment.newInstance(1, 1));
                subFragments.add(FenmeTroFragment.newInstance(1, 2));
                subFragments.add(FenmeTroFragment.newInstance(1, 3));
                subFragments.add(FenmeTroFragment.newInstance(1, 4));
                subFragments.add(FenmeTroFragment.newInstance(1, 5));
                subFragments.add(FenmeTroFragment.newInstance(1, 6));
                subFragments.add(FenmeTroFragment.newInstance(1, 7));
                break;
            }
            case 65: {
                tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_marketus_constituent_array);
                logoImage.setVisibility(View.VISIBLE);
                // In US Ss quote mode the refresh button is hidden. Each tab is a constituent list
                // for one index code.
                refresh.setVisibility(ConfigurationUtils.isUSQuoteTypeSs() ? View.GONE : View.VISIBLE);
                showTalroTiaRemark();
                subFragments.add(ConstituentListFragment.newInstance("US.DJI30"));
                subFragments.add(ConstituentListFragment.newInstance("US.NDI3K"));
                subFragments.add(ConstituentListFragment.newInstance("US.SPI500"));
                break;
            }
            // Refresh is always hidden here. The second tab is IpoListedQuoteFragment only when
            // the streaming right is available and the HK quote type is Ss; otherwise it is
            // IpoListedFragment.
            case 8: {
                refresh.setVisibility(View.GONE);
                subFragments.add(new IpoCalendarFragment());
                tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_calendar_IPO_array);
                if (CommonUtils.isStreamingRightAvailable() && ConfigurationUtils.isHkQuoteTypeSs()) {
                    subFragments.add(new IpoListedQuoteFragment());
                } else {
                    subFragments.add(new IpoListedFragment());
                }
                subFragments.add(new IpoNewsFragment());
                break;
            }
            // The three types share one branch. Each fragment receives the field this.marketType
            // rather than the parameter, and the two match when initScroll is given the field's
            // value.
            case 993:
            case 994:
            case 995: {
                tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_calendar_dividend_array);
                subFragments.add(DividendFragment.newInstance(this.marketType));
                subFragments.add(DividendPersonalFragment.newInstance(this.marketType));
                break;
            }
            case 100: {
                tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_market_analysis);
                refresh.setVisibility(View.VISIBLE);
                subFragments.add(new TransPieFragment());
                subFragments.add(new TurnoverFragment());
                subFragments.add(new ShortSellWebFragment());
                break;
            }
            case 31: {
                tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_market_industry_downup_array);
                refresh.setVisibility(View.VISIBLE);
                // Both tabs get the current QuoteDataMapper.sortType, which is then reset to 0. A
                // later build of this case therefore starts from 0 unless sortType is set again.
                subFragments.add(IndustryListFragment.newInstance(0, QuoteDataMapper.sortType));
                subFragments.add(IndustryListFragment.newInstance(1, QuoteDataMapper.sortType));
                QuoteDataMapper.sortType = 0;
                break;
            }
            case 16: {
                tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_market_industry_downup_array);
                // In HK Ss mode, IndustryUpFragment pages are used and refresh is hidden.
                // Otherwise IndustryFragment2 pages are used and refresh is shown. Both follow the
                // "up" then "down" order of the two titles.
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                    subFragments.add(IndustryUpFragment.newInstance("up"));
                    subFragments.add(IndustryUpFragment.newInstance("down"));
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    subFragments.add(IndustryFragment2.newInstance("up"));
                    subFragments.add(IndustryFragment2.newInstance("down"));
                }
                break;
            }
            case 66: {
                tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_market_industry_downup_array);
                // The pages are IndustryFragment3 in every mode. Only the refresh button's
                // visibility depends on the US quote type.
                if (ConfigurationUtils.isUSQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                } else {
                    refresh.setVisibility(View.VISIBLE);
                }
                subFragments.add(IndustryFragment3.newInstance("up"));
                subFragments.add(IndustryFragment3.newInstance("down"));
                showTalroTiaRemark();
                break;
            }
            case 14: {
                // The titles are built from two single strings instead of an array, one for each
                // of the ETF and LIP tabs.
                tabFlags = new boolean[]{true, true};
                logoImage.setVisibility(View.VISIBLE);
                tabTitles = new String[]{CommonUtils.getString(R.string.com_talrotia_market_hk_etf), CommonUtils.getString(R.string.com_talrotia_market_hk_lip)};
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                    subFragments.add(SectorQuoteFragment.newInstance("ETF"));
                    subFragments.add(SectorQuoteFragment.newInstance("LIP"));
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    subFragments.add(SectorEtfFragment.newInstance("ETF"));
                    subFragments.add(SectorEtfFragment.newInstance("LIP"));
                }
                break;
            }
            // Cases 18, 19 and 20 use first arguments 0, 1 and 2 with the tab index as the second.
            // HK Ss mode picks HKFenmeTroFragment and hides refresh; otherwise FenmeTroFragment2
            // is used with refresh shown.
            case 19: {
                tabFlags = new boolean[]{true, true, true, true};
                tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_market_rank_title_array2);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                    subFragments.add(HKFenmeTroFragment.newInstance(1, 0));
                    subFragments.add(HKFenmeTroFragment.newInstance(1, 1));
                    subFragments.add(HKFenmeTroFragment.newInstance(1, 2));
                    subFragments.add(HKFenmeTroFragment.newInstance(1, 3));

                } else {
                    refresh.setVisibility(View.VISIBLE);
                    subFragments.add(FenmeTroFragment2.newInstance(1, 0));
                    subFragments.add(FenmeTroFragment2.newInstance(1, 1));
                    subFragments.add(FenmeTroFragment2.newInstance(1, 2));
                    subFragments.add(FenmeTroFragment2.newInstance(1, 3));
                }

                break;
            }
            case 20: {
                tabFlags = new boolean[]{true, true, true, true};
                tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_market_rank_title_array2);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                    subFragments.add(HKFenmeTroFragment.newInstance(2, 0));
                    subFragments.add(HKFenmeTroFragment.newInstance(2, 1));
                    subFragments.add(HKFenmeTroFragment.newInstance(2, 2));
                    subFragments.add(HKFenmeTroFragment.newInstance(2, 3));
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    subFragments.add(FenmeTroFragment2.newInstance(2, 0));
                    subFragments.add(FenmeTroFragment2.newInstance(2, 1));
                    subFragments.add(FenmeTroFragment2.newInstance(2, 2));
                    subFragments.add(FenmeTroFragment2.newInstance(2, 3));
                }

                break;
            }
            case 18: {
                tabFlags = new boolean[]{true, true, true, true, true, true, true};
                tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_market_rank_title_array);

                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                    subFragments.add(HKFenmeTroFragment.newInstance(0, 0));
                    subFragments.add(HKFenmeTroFragment.newInstance(0, 1));
                    subFragments.add(HKFenmeTroFragment.newInstance(0, 2));
                    subFragments.add(HKFenmeTroFragment.newInstance(0, 3));
                    subFragments.add(HKFenmeTroFragment.newInstance(0, 4));
                    subFragments.add(HKFenmeTroFragment.newInstance(0, 5));
                    subFragments.add(HKFenmeTroFragment.newInstance(0, 6));
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    subFragments.add(FenmeTroFragment2.newInstance(0, 0));
                    subFragments.add(FenmeTroFragment2.newInstance(0, 1));
                    subFragments.add(FenmeTroFragment2.newInstance(0, 2));
                    subFragments.add(FenmeTroFragment2.newInstance(0, 3));
                    subFragments.add(FenmeTroFragment2.newInstance(0, 4));
                    subFragments.add(FenmeTroFragment2.newInstance(0, 5));
                    subFragments.add(FenmeTroFragment2.newInstance(0, 6));
                }

                break;
            }
            // These four US types match the ones the tab listener saves into USRankTabFragment's
            // per-board sort indexes.
            case 61:
                addUsFragments("US.NYSE");
                break;
            case 60:
                addUsFragments("US.NASDAQ");
                break;
            case 62:
                addUsFragments("US.NYSE-M");
                break;
            case 63:
                addUsFragments("US.ARCA");
                break;
        }
    }

    /**
     * Adds three rank pages for the given board code, with tab indexes 0 to 2. Refresh is hidden
     * when the US quote type is Ss.
     */
    private void addUsFragments(String boardName) {
        tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_us_rank_title_array);
        refresh.setVisibility(ConfigurationUtils.isUSQuoteTypeSs() ? View.GONE : View.VISIBLE);
        subFragments.add(USRankFragment.newInstance(boardName, 0));
        subFragments.add(USRankFragment.newInstance(boardName, 1));
        subFragments.add(USRankFragment.newInstance(boardName, 2));
    }

    @Override
    public void forceRefresh() {
        // The parent refresh runs first, then the visible child's. childFM is null when no page is
        // current.
        super.forceRefresh();
        if (null != childFM)
            childFM.forceRefresh();
    }

    @Override
    public void _refresh(List<QuoteItem> quoteItemList) {
        super._refresh(quoteItemList);
    }

    /**
     * Hides only the current child's loading indicator. The parent implementation is not called.
     */
    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }

    }

    /**
     * Must be called before onCreateView, since both values are read while the views are built.
     */
    public void setParams(int marketType, String title) {
        this.marketType = marketType;
        this.title = title;
    }
}
