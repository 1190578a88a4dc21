/*
 * Hosts the watchlist pager with three tabs, in the order HK, US and A-share, plus an IndexPanel
 * whose requests follow the fragment's base request cycle. onViewCreated finds the views, and
 * initScroll then builds the tab fragments, the page adapter and the tab strip, taking childFM
 * from the position stored in WatchlistManager. PageChangeListener keeps that position, the strip,
 * currentChildIndex and childFM in step on each page change. Refreshes, quote updates and
 * visibility are forwarded to childFM and the index panel, and the click listener handles refresh,
 * edit, quick quote and view-mode cycling.
 */
package app.watchlist;

import app.watchlist3.WatchlistManager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.watchlist.view.MyViewPagerScrollNoRefreshWhenTouch;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.talrotia.library.mq.basefragments.MarketViewPagerFragment;
import app.marketindex.IndexPanel;
import quote.QuoteItem;
import app.zalsaTo.ZalsaToFragment;
import app.watchlist.hk.ZenraTroFragment;
import app.watchlist.hk.ZenraTroSplitFragment;
import screen.ScreenRefresher;
import watchlist.AShareWatchListFragment;
import app.edit.WatchlistState;

public class WatchlistFragment extends BaseFragment {
    public IndexPanel quoteUpdater;
    /**
     * Static, so it is shared by every instance; onDestroyView nulls it so it does not keep the
     * parent's header view after this view is destroyed.
     */
    public static TransTextView headerText;
    public ImageView viewModeIcon;
    public ImageView quickQuoteIcon;
    public View tabLine;
    public TabPagerStrip tabStrip;

    public MyViewPagerScrollNoRefreshWhenTouch viewPager;
    /**
     * One listener instance for the fragment's whole life, so initScroll can remove it before
     * adding it again without registering it twice.
     */
    private final PageChangeListener pageChangeListener = new PageChangeListener();
    public MyFragmentPageAdapter pageAdapter;
    public List<Fragment> fragments;
    /**
     * One flag per tab title, all false, handed to the tab strip.
     */
    public boolean[] tabFlags;
    /**
     * Set at the end of onViewCreated and cleared by the first sendBaseRequest, which uses it to
     * pick the index panel's second update argument.
     */
    public boolean firstRequestPending = false;
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.refresh) {
                refresh();

            } else if (id == R.id.edit) {
                // By default the current tab fragment decides the sort field; for HK or US tabs
                // under the listed quote types, the inner current fragment of a
                // WatchlistTabFragment (or the ZenraTroFragment itself) is used instead.
                RefreshContentLibFragment f = childFM;
                int curPos = WatchlistManager.getCurPos();
                boolean editAbleHk = curPos == 0 && ConfigurationUtils.isHkQuoteTypeSs();
                boolean editAbleUs = curPos == 1 && ConfigurationUtils.isUSQuoteTypeSs();
                if (editAbleHk || editAbleUs) {//current hk or us is ss,go to tab fragment by tab pos
                    RefreshContentLibFragment childFm = childFM;
                    if (childFm instanceof WatchlistTabFragment) {
                        f = ((WatchlistTabFragment) childFm).currentFragment;
                    } else if (childFm instanceof ZenraTroFragment) {
                        f = ((ZenraTroFragment) childFm);
                    }
                }
                // Starts empty, so a fragment that is neither sortable type never counts as sorted
                // by "myOrder".
                String sortedBy = "";
                if (f instanceof SortableFieldFragment) {
                    sortedBy = ((SortableFieldFragment) f).field;
                } else if (f instanceof SortableTitleBase) {
                    sortedBy = ((SortableTitleBase) f).field;
                }
                // Sorted by "myOrder" opens the edit screen; any other sort field is reset
                // instead, so the first tap clears a custom sort and a second tap opens the
                // editor.
                if ("myOrder".equals(sortedBy)) { //to edit fragment
                    if (editAbleHk || editAbleUs) {
                        RefreshContentLibFragment f2 = childFM;
                        if (f2 instanceof WatchlistTabFragment) {
                            ((WatchlistTabFragment) f2).goToEditFrag();
                        } else {
                            goToEditFrag();
                        }
                    } else {
                        goToEditFrag();
                    }
                } else if (f instanceof SortableFieldFragment) {
                    ((SortableFieldFragment) f).reset();
                } else if (f instanceof SortableTitleBase) {
                    ((SortableTitleBase) f).reset();
                }

            } else if (id == R.id.quickQuote) {
                showPopupBar(true);
            } else if (id == R.id.mode_view) {
                // Cycles the view mode. For example, on any tab other than US it goes 0, 1, 2, 0;
                // on the US tab (position 1) it goes from 1 to 2, then to 3, and 3 wraps to 0.
                WatchlistManager.hkMode++;
                if (WatchlistManager.getCurPos() == 1) {
                    if (WatchlistManager.hkMode == 2) {//the US tab skips view mode 2
                        WatchlistManager.hkMode += 1;
                    }
                }
                if (WatchlistManager.hkMode > 2)
                    WatchlistManager.hkMode = 0;
                changeViewMode(WatchlistManager.hkMode);
                // viewModeIcon is only set when a parent MarketViewPagerFragment exists.
                if (viewModeIcon != null) {
                    viewModeIcon.setImageResource(WatchlistManager.viewModeIcons[WatchlistManager.hkMode]);
                }
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        quoteUpdater = new IndexPanel(view.getContext(), view);
        quickQuoteIcon = (ImageView) view.findViewById(R.id.quickQuote);
        quickQuoteIcon = (ImageView) view.findViewById(R.id.quickQuote);
        if (SettingHelper.floatingIcon) {
            quickQuoteIcon.setVisibility(View.VISIBLE);
        } else {
            quickQuoteIcon.setVisibility(View.GONE);
        }

        tabLine = view.findViewById(R.id.tab_line);
        tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
        tabStrip.setTabPadding(4.0F);
        // initScroll needs tabStrip and viewPager, so both must be found before it runs.
        viewPager = (MyViewPagerScrollNoRefreshWhenTouch) view.findViewById(R.id.viewpage);
        initScroll();

        //index bar
        final ViewStub indexBarStub = (ViewStub) view.findViewById(R.id.stub);
        indexBarStub.setLayoutResource(R.layout.com_talrotia_watchlist_index_bar);
        // Without a parent MarketViewPagerFragment, the refresh button, header text and view-mode
        // button are not linked, and only the quick-quote icon gets the click listener.
        MarketViewPagerFragment mkF = (MarketViewPagerFragment) getParentFragment();
        if (mkF != null) {
            refresh = mkF.refresh;
            headerText = mkF.headerText;
            viewModeIcon = mkF.viewModeButton;
            headerText.setOnClickListener(clickListener);
            viewModeIcon.setOnClickListener(clickListener);
        }
        quickQuoteIcon.setOnClickListener(clickListener);
        // Posted to the UI handler so a pending jump to the edit screen runs only after view setup
        // has finished.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (CommonUtils.goToEditPending) {
                    CommonUtils.goToEditPending = false;
                    goToEditFrag();
                }
            }
        });
        firstRequestPending = true;
    }

    /**
     * With three tabs: position 0 maps to tabType 0 (HK), 1 to 3 (US) and 2 to 1 (A-share).
     * Activity 27 is started even when no branch matches.
     */
    public void goToEditFrag() {
        // The tab checks depend on fragments.size(). With three tabs, every position passes, so
        // the tab type and title are always set before the activity starts.
        if (isFirstTab() || isLastTab() || isSecondLastTab()) {
            //自选股排序，通知跳转为编辑自选股
            if (isSecondLastTab()) { //用户在美股tab上，进入编辑自选股
                WatchlistState.tabType = 3;
                StockViewHelper.commonActTitle = (CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us));
            } else {
                boolean hk =isFirstTab();
                WatchlistState.tabType = hk ? 0 : 1;
                if (hk) {
                    StockViewHelper.commonActTitle = (CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit));
                } else {//A+ fragment
                    StockViewHelper.commonActTitle = (CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_a));
                }
            }
            // The edit screen mode is set for every matched tab, whether or not the child is
            // sortable.
            WatchlistState.screenMode = 2;
            // Only a SortableFieldFragment child has its sort reset to descending. The stored sort
            // for the matching market is then set to "myOrder" with order "D", so the list comes
            // back in the user's own order.
            if (childFM instanceof SortableFieldFragment) {
                if (childFM != null) {
                    ((SortableFieldFragment) childFM).reset();
                    ((SortableFieldFragment) childFM).order = "D";
                }
                if (WatchlistState.tabType == 0) {//HK
                    WatchlistManager.hkSortField = "myOrder";
                    WatchlistManager.hkSortOrder = "D";
                } else if (WatchlistState.tabType == 3) { //US
                    WatchlistManager.usSortField = "myOrder";
                    WatchlistManager.usSortOrder = "D";
                } else { //A-share
                    WatchlistManager.aShareSortField = "myOrder";
                    WatchlistManager.aShareSortOrder = "D";
                }
            }
        }
        StockViewHelper.startCommonAct(27);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_watchlist_main, container, false);
        // On a game server the stored tab position is forced to 0 before the view is built, and
        // initScroll later disables the tab strip.
        if (LoginUtil.isGameServer()) {
            WatchlistManager.setCurPos(0);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment list is cleared and the adapter notified before its references are dropped,
        // so the pager no longer holds the child fragments.
        fragments.clear();
        pageAdapter.notifyDataSetChanged();
        pageAdapter = null;
        viewPager.clearOnPageChangeListeners();
        viewPager = null;
        fragments = null;
        headerText = null;
    }

    /**
     * Runs from onViewCreated and again from changeMenu, rebuilding all three tab fragments each
     * time. The title at index i always matches the fragment at index i.
     */
    public void initScroll() {
        syncChartMode();
        if (ConfigurationUtils.isAShareQuoteTypeNone()) {
            if (CommonUtils.scrollTopPending)
                CommonUtils.scrollTopPending = false;
        } else {
            if (CommonUtils.scrollTopPending)
                CommonUtils.scrollTopPending = false;
        }
        List<String> titles = new ArrayList<>();
        fragments = new ArrayList<>();
        titles.add(CommonUtils.context.getString(R.string.com_talrotia_title_watchlsit_hk));
        // The HK tab depends on the quote type: a ZenraTroFragment or a WatchlistTabFragment under
        // the listed quote type, and a ZenraTroSplitFragment otherwise.
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            if (ConfigurationUtils.isUsingEnterpriseBeforeLoginStreaming()) {
                fragments.add(new ZenraTroFragment());
            } else {
                // The arguments 0 and 3 equal the tabType codes used for HK and US in
                // goToEditFrag.
                fragments.add(WatchlistTabFragment.newInstance(0));
            }
        } else
            fragments.add(new ZenraTroSplitFragment());
        titles.add(CommonUtils.context.getString(R.string.com_talrotia_title_watchlsit_us));
        if (ConfigurationUtils.isUSQuoteTypeSs()) {
            fragments.add(WatchlistTabFragment.newInstance(3));
        } else
            fragments.add(new ZalsaToFragment());

        titles.add(CommonUtils.context.getString(R.string.com_talrotia_title_watchlsit_a));
        fragments.add(new AShareWatchListFragment());
        if (LoginUtil.isGameServer()) {
            tabStrip.setTabEnable(false);
        }

        // The stored position must be 0, 1 or 2 here, or fragments.get throws.
        childFM = (RefreshContentFragment) fragments.get(WatchlistManager.getCurPos());
        pageAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // The title list is copied to an array because the tab strip takes a String array.
        String[] titleStr = new String[titles.size()];
        titles.toArray(titleStr);
        tabFlags = new boolean[titles.size()];
        Arrays.fill(tabFlags, false);
        tabStrip.setTitles(viewPager, titleStr, tabFlags);
        tabStrip.setCurrentItem(WatchlistManager.getCurPos());
    }

    /**
     * Both list base classes take the mode from WatchlistManager.hkMode, so new tab fragments
     * start in the current view mode.
     */
    public final void syncChartMode() {
        BaseWatchListFragment.setChartMode(WatchlistManager.hkMode);
        BaseStockListFragment.setChartMode(WatchlistManager.hkMode);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            quoteUpdater.update(position);
            WatchlistManager.setCurPos(position);
            tabStrip.setCurrentItem(position);
            currentChildIndex = position;
            childFM = (RefreshContentFragment) fragments.get(position);
            // The US tab has no mode 2. If hkMode is 2 when switching to the US tab, icon 1 is
            // shown, but hkMode itself stays 2.
            if (WatchlistManager.hkMode == 2) {
                if (viewModeIcon != null) {
                    int pos = WatchlistManager.getCurPos() != 1 ? WatchlistManager.hkMode : 1;
                    viewModeIcon.setImageResource(WatchlistManager.viewModeIcons[pos]);
                }
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The scrolling flag is raised while dragging or settling. Once the pager is idle it
            // is lowered and the screen is refreshed once.
            if (state == ViewPager.SCROLL_STATE_IDLE) {//no slide
                CommonUtils.isScrolling = false;

                ScreenRefresher.refreshScreen();
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {//slide
                CommonUtils.isScrolling = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {//release
                CommonUtils.isScrolling = true;
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (quoteUpdater != null)
            quoteUpdater.sendRequest();
    }

    @Override
    public void removeBaseRequest() {
        super.removeBaseRequest();
        if (quoteUpdater != null)
            quoteUpdater.stop();
    }

    @Override
    public void sendBaseRequest() {
        super.sendBaseRequest();
        if (quoteUpdater != null) {
            // The second argument is false only on the first request after view creation when the
            // current tab is not 0. For example, a view created on tab 2 first passes false, and
            // every later call passes true.
            quoteUpdater.update(currentChildIndex, !firstRequestPending || currentChildIndex == 0);
            firstRequestPending = false;
        }
    }

    @Override
    public void changeMenu(int i) {
        super.changeMenu(i);
        WatchlistManager.setCurPos(i);
        // Read before initScroll, because initScroll clears CommonUtils.scrollTopPending.
        boolean scrollTop = CommonUtils.scrollTopPending;
        initScroll();
        if (scrollTop) {
            refreshBaseAndScrollTop();
            CommonUtils.scrollTopPending = false;
        }
        if (CommonUtils.goToEditPending) {
            CommonUtils.goToEditPending = false;
            goToEditFrag();
        }
    }

    @Override
    public void refreshBaseAndScrollTop() {
        // childFM must already be set by initScroll or by a page change.
        childFM.refreshChildAndScrollTop();
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        if (quoteUpdater != null)
            quoteUpdater.sendRequest();
        if (childFM != null)
            childFM.forceRefresh();
    }

    public final boolean isFirstTab() {
        return WatchlistManager.getCurPos() == 0;
    }

    public final boolean isLastTab() {
        // With three fragments, the last tab is position 2 and the second-last is position 1, the
        // US tab.
        return WatchlistManager.getCurPos() == fragments.size() - 1;
    }

    public final boolean isSecondLastTab() {
        return WatchlistManager.getCurPos() == fragments.size() - 2;
    }

    @Override
    public void _refresh(List<QuoteItem> updateList) {
        // An empty list returns early, so CommonUtils.isHandlingData is not set.
        if (updateList.size() == 0)
            return;
        CommonUtils.isHandlingData = true;
        if (childFM != null)
            childFM._refresh(updateList);

        if (quoteUpdater != null) {
            quoteUpdater.handleSSData(updateList);
        }

    }

    @Override
    public void _refreshUI(Message msg) {

    }

    public void changeViewMode(int mode) {
        // Static modes are set first, then only fragments with a created view are switched. Such a
        // fragment must be one of the three handled types, or the final cast fails.
        BaseStockListFragment.setChartMode(mode);
        BaseWatchListFragment.setChartMode(mode);
        for (Fragment f : fragments) {
            if (f.getView() != null) {
                if (f instanceof BaseStockListFragment) {
                    ((BaseStockListFragment) f).showListViewOrGridView(mode);
                } else if (f instanceof WatchlistTabFragment) {
                    ((WatchlistTabFragment) f).changeViewMode(mode);
                } else {
                    ((BaseWatchListFragment) f).showListViewOrGridView(mode);
                }

            }
        }
        if (childFM != null) {
            childFM.performRequest(false);
            // After the new request the loading indicator is hidden, except in mode 2 or when
            // SettingLibHelper.updateType is not 1.
            if (mode != 2 && SettingLibHelper.updateType == 1) {
                childFM.setLoadingVisibility(false);
            }
        }
        // Saves the new mode through WatchlistManager.
        WatchlistManager.writeViewMode();
    }

    @Override
    public void setCurrentMainFragment() {
        //不需要
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint is passed on to the current tab fragment.
        if (childFM != null)
            childFM.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void dismissAllLoading() {
        // Assumes childFM has already been set.
        childFM.setLoadingVisibility(false);
    }
}
