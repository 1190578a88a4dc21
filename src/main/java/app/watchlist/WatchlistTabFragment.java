/*
 * Hosts a ViewPager of six pages, a watchlist page followed by five portfolio pages, chosen by the
 * "type" argument. Type 0 gives the HK set with portfolios 1 to 5; any other value gives the US
 * set with portfolios 7 to 11. initScroll builds the pages and tab strip and restores the last
 * selected tab from WatchlistManager, and the page listener keeps currentPosition and
 * currentFragment on the visible page. Quote data, forced refreshes and visibility changes are
 * forwarded only to currentFragment. goToEditFrag resets the current page's sort to "myOrder",
 * records the edit target in WatchlistState and opens the edit screen.
 */
package app.watchlist;

import app.watchlist3.WatchlistManager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.watchlist.view.TabPagerStripRound;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quote.QuoteItem;
import app.zalsaTo.ZalsaToFragment;
import app.watchlist.hk.ZenraTroFragment;
import app.edit.WatchlistState;
import app.portfolio.PortfolioFragment;

public class WatchlistTabFragment extends RefreshContentFragment {
    public View rootView;
    public TabPagerStripRound tabStrip;
    public ViewPager viewPager;
    public MyFragmentPageAdapter pageAdapter;
    public List<Fragment> fragments;
    
    
    /**
     * The visible page; the only child that receives forwarded data, refreshes and visibility.
     */
    public RefreshContentFragment currentFragment;
	public int type = 0;// 0 = HK, otherwise US
    /**
     * One flag per tab handed to the tab strip; all start false.
     */
    public boolean[] tabFlags;
    /**
     * Index of the visible tab; 0 is always the watchlist page.
     */
    public int currentPosition = 0;

    public static void setCurrentPosition(WatchlistTabFragment frag,int pos) {
        frag.currentPosition = pos;
    }

    @Override
    public void _refresh(List<QuoteItem> items) {
        // Empty batches are ignored; otherwise isHandlingData is set before the current page
        // handles the items.
        if (items.size() != 0) {
        	CommonUtils.isHandlingData = true;
            if(currentFragment != null)
            	currentFragment._refresh(items);
        }
    }

    /**
     * Sends nothing itself; data reaches the pages through _refresh and forceRefresh.
     */
    @Override
    public void sendRequest(boolean isLoadmore) {
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    private void setChartModes() {
        // Both list base classes get the same chart mode from hkMode before any page is built.
        BaseWatchListFragment.setChartMode(WatchlistManager.hkMode);
        BaseStockListFragment.setChartMode(WatchlistManager.hkMode);
    }

    @SuppressLint("NewApi")
    private void initViews() {
        rootView.findViewById(R.id.quickQuote).setVisibility(View.GONE);
        tabStrip = rootView.findViewById(R.id.id_tab);
        viewPager = rootView.findViewById(R.id.viewpage);
        // initScroll uses tabStrip and viewPager, so it must run after they are found.
        initScroll();
        // Posted so the jump to the edit screen happens after view creation; the flag is cleared
        // first so a pending request is acted on once.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
			if(CommonUtils.pendingEditWatchlist){
				CommonUtils.pendingEditWatchlist = false;
                goToEditFrag();
			}
            }
        });
    }

    public void changeViewMode(int type) {
        // Every page is cast to BaseStockListFragment, and pages whose view is not created yet are
        // skipped. In hkMode 2 each switched page also reloads.
        for(Fragment frag: fragments) {
            if (frag.getView() != null) {
                BaseStockListFragment f = (BaseStockListFragment)frag;
                f.showListViewOrGridView(type);
                if (WatchlistManager.hkMode == 2) {
                    f.sendRequest(false);
                }
            }
		}

    }

    /**
     * type is stored only in the arguments; it is copied into the field in onCreateView and
     * setUserVisibleHint.
     */
    public static WatchlistTabFragment newInstance(int type) {
        WatchlistTabFragment frag = new WatchlistTabFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public void forceRefresh() {
        super.forceRefresh();
        if (currentFragment != null) {
            currentFragment.forceRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_watchlist_main_lv2, container, false);
        // type must be read before initViews, since initScroll chooses the page set from it.
        if(getArguments()!=null)
            type = getArguments().getInt("type");
        initViews();
        return rootView;
    }

    public void goToEditFrag() {
        // isHkTab is true for the first tab in either market, so this branch handles the watchlist
        // page and the else branch the portfolio pages.
        if (isHkTab()){
            // Copies type into tabType and picks the title from it: 0 gives the HK edit title,
            // anything else the US one.
            StockViewHelper.pageTitle = (WatchlistState.tabType = type) == 0 ? CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit) : CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us);
            WatchlistState.screenMode = 2;
            // The page's sort goes back to "myOrder", which reloads it, and order is forced to D.
            // The stored sort pair for the market is reset as well: tabType 0 resets the HK pair,
            // 3 the US pair, and any other value the A-share pair.
            if(currentFragment instanceof SortableFieldFragment){
            	if(currentFragment != null){
            		((SortableFieldFragment)currentFragment).reset();
            		((SortableFieldFragment)currentFragment).order = "D";
            	}
                // Sort state is kept per market in WatchlistManager; tabType picks which
                // field/order pair is reset.
                if (WatchlistState.tabType == 0) {
                    WatchlistManager.hkSortField = "myOrder";
                    WatchlistManager.hkSortOrder = "D";
                } else if(WatchlistState.tabType == 3) {
                    WatchlistManager.usSortField = "myOrder";
                    WatchlistManager.usSortOrder = "D";
                } else {
                    WatchlistManager.aShareSortField = "myOrder";
                    WatchlistManager.aShareSortOrder = "D";
                }
            }else{
            	
            	// Any other first-page type is reset through SortableTitleBase, with the same
            	// per-market reset of the stored sort.
            	if(currentFragment != null){
            		((SortableTitleBase)currentFragment).reset();
            		((SortableTitleBase)currentFragment).order = "D";
            	}
                if (WatchlistState.tabType == 0) {
                    WatchlistManager.hkSortField = "myOrder";
                    WatchlistManager.hkSortOrder = "D";
                } else if(WatchlistState.tabType == 3) {
                    WatchlistManager.usSortField = "myOrder";
                    WatchlistManager.usSortOrder = "D";
                } else {
                    WatchlistManager.aShareSortField = "myOrder";
                    WatchlistManager.aShareSortOrder = "D";
                }
            
            }

        } else {
            // Only a PortfolioFragment page is handled here; it is reset through the
            // SortableFieldFragment type.
            if (currentFragment instanceof PortfolioFragment){
                PortfolioFragment frag = (PortfolioFragment)currentFragment;
                WatchlistState.screenMode = 3;
                WatchlistState.portfolioNumber = frag.portfolioType;
                ((SortableFieldFragment)currentFragment).reset();
                ((SortableFieldFragment)currentFragment).order = "D";
                // Numbers below 6 are HK portfolios and the rest US ones, numbered from 1 within
                // their market: portfolio 9 gives tabType 3 and a title ending in " 3".
                if(WatchlistState.portfolioNumber < 6){
                    WatchlistState.tabType = 0;
                    StockViewHelper.pageTitle = CommonUtils.getString(R.string.com_talrotia_portfolio) + " " + WatchlistState.portfolioNumber;
                    WatchlistManager.hkPortfolioSortField = "myOrder";
                    WatchlistManager.hkPortfolioSortOrder = "D";
                }else{
                    WatchlistState.tabType = 3;
                    StockViewHelper.pageTitle = CommonUtils.getString(R.string.com_talrotia_us_portfolio) + " " + (WatchlistState.portfolioNumber-6);
                    WatchlistManager.usPortfolioSortField = "myOrder";
                    WatchlistManager.usPortfolioSortOrder = "D";
                }
            }
        }
        // Runs on every path, even when the current page matched none of the branches above.
        StockViewHelper.startCommonAct(27);
    }

    public final boolean isHkTab(){
        return currentPosition == 0;
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentPosition and currentFragment on the selected page so forwarding reaches
            // it.
            setCurrentPosition(WatchlistTabFragment.this,position);
            currentFragment = (RefreshContentFragment) fragments.get(position);
            tabStrip.setCurrentItem(position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pages and listeners with the view; fragments, pageAdapter and viewPager stay null
        // until onCreateView runs again, so methods that use them need a live view.
        fragments.clear();
        pageAdapter.notifyDataSetChanged();
        pageAdapter = null;
        viewPager.clearOnPageChangeListeners();
        viewPager = null;
        fragments = null;
    }

    public void initScroll() {
        setChartModes();
        List<String> mTitles = new ArrayList<>();
        fragments = new ArrayList<>();

        // Insertion order sets the tab index: index 0 is the watchlist page, 1 to 5 the
        // portfolios.
        if (type == 0) {
            mTitles.add(CommonUtils.context.getString(R.string.com_talrotia_title_watchlist_lv2_hk));
            fragments.add(new ZenraTroFragment());
            mTitles.add(CommonUtils.context.getString(R.string.com_talrotia_title_portfolio1));
            fragments.add(PortfolioFragment.newInstance(1));
            mTitles.add(CommonUtils.context.getString(R.string.com_talrotia_title_portfolio2));
            fragments.add(PortfolioFragment.newInstance(2));
            mTitles.add(CommonUtils.context.getString(R.string.com_talrotia_title_portfolio3));
            fragments.add(PortfolioFragment.newInstance(3));
            mTitles.add(CommonUtils.context.getString(R.string.com_talrotia_title_portfolio4));
            fragments.add(PortfolioFragment.newInstance(4));
            mTitles.add(CommonUtils.context.getString(R.string.com_talrotia_title_portfolio5));
            fragments.add(PortfolioFragment.newInstance(5));
        } else {
            mTitles.add(CommonUtils.context.getString(R.string.com_talrotia_title_watchlist_lv2_us));
            fragments.add(new ZalsaToFragment());
            mTitles.add(CommonUtils.context.getString(R.string.com_talrotia_title_us_portfolio1));
            fragments.add(PortfolioFragment.newInstance(7));
            mTitles.add(CommonUtils.context.getString(R.string.com_talrotia_title_us_portfolio2));
            fragments.add(PortfolioFragment.newInstance(8));
            mTitles.add(CommonUtils.context.getString(R.string.com_talrotia_title_us_portfolio3));
            fragments.add(PortfolioFragment.newInstance(9));
            mTitles.add(CommonUtils.context.getString(R.string.com_talrotia_title_us_portfolio4));
            fragments.add(PortfolioFragment.newInstance(10));
            mTitles.add(CommonUtils.context.getString(R.string.com_talrotia_title_us_portfolio5));
            fragments.add(PortfolioFragment.newInstance(11));
        }

        // The saved index picks currentFragment directly, so it must be between 0 and 5.
        if(type == 0)
            currentPosition = WatchlistManager.hkSelectedTab;
        else
            currentPosition = WatchlistManager.usSelectedTab;


        currentFragment = (RefreshContentFragment) fragments.get(currentPosition);
        pageAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        String[] t = new String[mTitles.size()];
        mTitles.toArray(t);
        tabFlags = new boolean[mTitles.size()];
        Arrays.fill(tabFlags, false);
        tabStrip.setTitles(viewPager, t, tabFlags);
        tabStrip.setTabSelectedListener(new TabPagerStripRound.TabSelectedListener() {
            @Override
            public void onTabReSelected(int position) {

            }

            @Override
            public void onTabSelected(int position) {
                // Tab-strip selections are saved per market, so the same tab is restored the next
                // time initScroll runs.
                if(type == 0)
                    WatchlistManager.hkSelectedTab = position;
                else
                    WatchlistManager.usSelectedTab = position;
            }
        });
        tabStrip.setCurrentItem(currentPosition);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(getArguments()!=null)
            type = getArguments().getInt("type");

        super.setUserVisibleHint(isVisibleToUser);

        // Nested pages do not see this host's visibility, so only the current page is told.
        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

}
