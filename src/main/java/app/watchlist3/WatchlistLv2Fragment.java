/*
 * Hosts an inner pager of six tabs, a watchlist page followed by five portfolio pages, for HK when
 * listType is 0 and for US otherwise. listType is read from the "type" argument only in
 * setUserVisibleHint; until that has run it keeps its default 0, which initScroll treats as HK.
 * onCreateView builds the pager at once and restores the tab saved per market in WatchlistManager.
 * Refreshes and visibility go to currentChild, and goToEditFrag sets the editor's market, mode and
 * title from the current tab.
 */
package app.watchlist3;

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
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenratro.ZenraTroGridFragment;
import app.portfolio.PortfolioFragment;
import quote.QuoteItem;
import app.watchlist.us.ZalsaToFragment2;
import app.watchlist4.WatchListEditFragment;

/**
 * Level-two watchlist with its portfolio tabs, for the HK or the US market.
 */
public class WatchlistLv2Fragment extends RefreshContentFragment {

	private ViewPager viewPager;
	public List<Fragment> pageFragments;
	private MyFragmentPageAdapter pagerAdapter;

	public RefreshContentFragment currentChild;
	public TabPagerStripRound tabStrip;
	protected boolean[] tabSelected;
	
	/**
	 * 0 means HK; any other value (newInstance is passed 3) means US.
	 */
	public int listType ;


	/**
	 * Inner page index; 0 is the watchlist page and 1 to 5 are portfolios.
	 */
	private int currentIndex;

	private void updateChartModes() {
		AbstractQuoteListFragment.setChartMode(WatchlistManager.hkMode);
		WatchListFragment.setChartMode(WatchlistManager.hkMode);
	}

	private boolean isFirstTab() {
		return currentIndex == 0;
	}

	@Override
	public void forceRefresh() {
		super.forceRefresh();
		if (currentChild != null)
			currentChild.forceRefresh();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		// The nested layout hides its quick-quote button.
		rootView.findViewById(R.id.quickQuote).setVisibility(View.GONE);

		tabStrip = rootView.findViewById(R.id.id_tab);
		viewPager = rootView.findViewById(R.id.viewpage);
		initScroll();
		// Runs r on the next handler pass, after the pager has been built, so a pending edit can
		// use currentChild.
		mHandler.post(r);
	}

	Runnable r = new Runnable() {
		@Override
		public void run() {
			if (CommonUtils.goToEditPending) {
				CommonUtils.goToEditPending = false;
				goToEditFrag();
			}
		}
	};

	/**
	 * Updates currentIndex, currentChild and the strip. The saved tab in WatchlistManager is
	 * written by the strip's TabSelectedListener, not here.
	 */
	private class Lv2PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			setCurrentIndex(WatchlistLv2Fragment.this, position);
			currentChild = (RefreshContentFragment) pageFragments.get(position);
			tabStrip.setCurrentItem(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	public static WatchlistLv2Fragment newInstance(int type) {
		WatchlistLv2Fragment sub = new WatchlistLv2Fragment();
		Bundle bdl = new Bundle();
		// Stored under "type" and read into listType by setUserVisibleHint.
		bdl.putInt("type", type);
		sub.setArguments(bdl);
		return sub;
	}

	public void initScroll() {
		updateChartModes();
		List<String> source = new ArrayList<String>();
		pageFragments = new ArrayList<Fragment>();
		// HK
		if (listType == 0) {
			source.add(CommonUtils.resources.getString(R.string.com_talrotia_title_watchlist_lv2_hk));
			pageFragments.add(new ZenraTroGridFragment());
			source.add(CommonUtils.resources.getString(R.string.com_talrotia_title_portfolio1));
			// HK portfolios are numbered 1 to 5 and US ones 7 to 11; goToEditFrag tells them apart
			// with a split at 6.
			pageFragments.add(PortfolioFragment.newInstance(1));
			source.add(CommonUtils.resources.getString(R.string.com_talrotia_title_portfolio2));
			pageFragments.add(PortfolioFragment.newInstance(2));
			source.add(CommonUtils.resources.getString(R.string.com_talrotia_title_portfolio3));
			pageFragments.add(PortfolioFragment.newInstance(3));
			source.add(CommonUtils.resources.getString(R.string.com_talrotia_title_portfolio4));
			pageFragments.add(PortfolioFragment.newInstance(4));
			source.add(CommonUtils.resources.getString(R.string.com_talrotia_title_portfolio5));
			pageFragments.add(PortfolioFragment.newInstance(5));
		} else {
			source.add(CommonUtils.resources.getString(R.string.com_talrotia_title_watchlist_lv2_us));
			pageFragments.add(new ZalsaToFragment2());
			source.add(CommonUtils.resources.getString(R.string.com_talrotia_title_us_portfolio1));
			pageFragments.add(PortfolioFragment.newInstance(7));
			source.add(CommonUtils.resources.getString(R.string.com_talrotia_title_us_portfolio2));
			pageFragments.add(PortfolioFragment.newInstance(8));
			source.add(CommonUtils.resources.getString(R.string.com_talrotia_title_us_portfolio3));
			pageFragments.add(PortfolioFragment.newInstance(9));
			source.add(CommonUtils.resources.getString(R.string.com_talrotia_title_us_portfolio4));
			pageFragments.add(PortfolioFragment.newInstance(10));
			source.add(CommonUtils.resources.getString(R.string.com_talrotia_title_us_portfolio5));
			pageFragments.add(PortfolioFragment.newInstance(11));
		}
		
		// Restores the tab saved for this market; it must be 0 to 5 to index the six pages.
		int curPos = listType == 0 ? WatchlistManager.hkSelectedTab :  WatchlistManager.usSelectedTab;
		this.currentIndex = curPos;
		currentChild = (RefreshContentFragment) pageFragments.get(curPos);

		pagerAdapter = new MyFragmentPageAdapter(WatchlistLv2Fragment.this, getChildFragmentManager(), pageFragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new Lv2PageChangeListener());
		String[] titles = new String[source.size()];
		source.toArray(titles);
		tabSelected = new boolean[source.size()];
		Arrays.fill(tabSelected, false);
		tabStrip.setTitles(viewPager, titles, tabSelected);
		// Saves the chosen tab per market so that the next initScroll restores it.
		tabStrip.setTabSelectedListener(new TabPagerStripRound.TabSelectedListener() {
			@Override
			public void onTabSelected(int selected) {
				if(listType == 0){
					WatchlistManager.hkSelectedTab = selected;
				}else{
					WatchlistManager.usSelectedTab = selected;
				}
			}

			@Override
			public void onTabReSelected(int selected) {
			}
		});
		tabStrip.setCurrentItem(curPos);
	}

	/**
	 * Each page with a view is handled as a WatchListFragment; in mode 2 each page also
	 * re-requests without clearing.
	 */
	public void changeViewMode(int position) {
		for (Fragment child : pageFragments) {
			if (child.getView() != null) {
				((WatchListFragment)child).showListViewOrGridView(position);
				if(WatchlistManager.hkMode == 2){
					((WatchListFragment)child).sendRequest(false);
				}
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (getArguments() != null) {
			// The only place listType is set; onCreateView uses whatever value it holds at that
			// moment.
			listType = getArguments().getInt("type");
		}
		super.setUserVisibleHint(isVisibleToUser);
		if (currentChild != null)
			currentChild.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * On the watchlist tab, marketType copies listType (0 or 3) and listMode is 2; the current
	 * page's sort resets to "D" and that market's sort becomes "myOrder"/"D". On a portfolio tab,
	 * listMode is 3 and the group comes from portfolioType.
	 */
	public void goToEditFrag() {
		if (isFirstTab()) {
			WatchListEditFragment.marketType = listType;
			StockViewHelper.commonActTitle = listType == 0 ? CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit) : CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us);
			WatchListEditFragment.listMode = 2;
			if(currentChild instanceof SortPopupTitleBase){
				if(currentChild!=null){
					((SortPopupTitleBase) currentChild).reset();	
					((SortPopupTitleBase) currentChild).sortOrder = "D";						
				}
				if (WatchListEditFragment.marketType == 0) {
					WatchlistManager.hkSortField = "myOrder";
					WatchlistManager.hkSortOrder = "D";							
				} else if (WatchListEditFragment.marketType == 3) {
					WatchlistManager.usSortField = "myOrder";
					WatchlistManager.usSortOrder = "D";							
				} else {
					WatchlistManager.aShareSortField = "myOrder";
					WatchlistManager.aShareSortOrder = "D";							
				}		
			}else{
				if(currentChild!=null){
					((SortTitleBase) currentChild).reset();
					((SortTitleBase) currentChild).sortOrder = "D";	
				}
				if (WatchListEditFragment.marketType == 0) {
					WatchlistManager.hkSortField = "myOrder";
					WatchlistManager.hkSortOrder = "D";							
				} else if (WatchListEditFragment.marketType == 3) {
					WatchlistManager.usSortField = "myOrder";
					WatchlistManager.usSortOrder = "D";							
				} else {
					WatchlistManager.aShareSortField = "myOrder";
					WatchlistManager.aShareSortOrder = "D";							
				}	
			}		
		} else {
			if(currentChild instanceof PortfolioFragment){
				PortfolioFragment frag = (PortfolioFragment)currentChild;
				WatchListEditFragment.listMode = 3;
				WatchListEditFragment.portfolioGroup = frag.portfolioType;
				((SortPopupTitleBase) currentChild).reset();
				((SortPopupTitleBase) currentChild).sortOrder = "D";
				// groups below 6 are HK portfolios, the rest US portfolios
				if (WatchListEditFragment.portfolioGroup < 6) {
					WatchListEditFragment.marketType = 0;
					StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_portfolio) + " " + WatchListEditFragment.portfolioGroup;
					WatchlistManager.hkPortfolioSortField = "myOrder";
					WatchlistManager.hkPortfolioSortOrder = "D";
				} else {
					WatchListEditFragment.marketType = 3;
					// US groups are numbered from 7, so subtracting 6 gives the displayed number.
					// Example: group 9 gives the title suffix " 3", while HK group 3 keeps " 3".
					StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_us_portfolio) + " " + (WatchListEditFragment.portfolioGroup - 6);
					WatchlistManager.usPortfolioSortField = "myOrder";
					WatchlistManager.usPortfolioSortOrder = "D";
				}				
			}
			
		}
		// Starts activity 27 on every path, even when a portfolio tab's page is not a
		// PortfolioFragment.
		StockViewHelper.startCommonAct(27);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_watchlist_main_lv2, container, false);
		// The pager is built during view creation, so listType must already be set by then.
		initViews();
		return rootView;
	}

	View rootView;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Same teardown order as the main fragment: the pager is told the pages are gone before
		// the adapter and list are dropped.
		pageFragments.clear();
		pagerAdapter.notifyDataSetChanged();
		pagerAdapter = null;
		viewPager.clearOnPageChangeListeners();
		viewPager = null;
		pageFragments = null;
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void sendRequest(boolean isClear) {
		
	}

	@Override
	public void _refresh(List<QuoteItem> list) {
		// Empty lists are ignored; a non-empty list sets CommonUtils.flagR and goes only to the
		// current inner page.
		if (list.size() != 0) {
			CommonUtils.flagR = true;
			if (currentChild != null)
				currentChild._refresh(list);
		}
	}

	/**
	 * Writes currentIndex, which isFirstTab and goToEditFrag read.
	 */
	private static void setCurrentIndex(WatchlistLv2Fragment fragment, int currentIndex) {
		fragment.currentIndex = currentIndex;
	}
}
