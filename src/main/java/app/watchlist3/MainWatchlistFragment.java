/*
 * Builds a three-page tab pager for HK, US and A-share watchlists, choosing each page's fragment
 * from the configured quote types, and forwards refreshes, visibility and forced refreshes to the
 * current page (childFM) and to an IndexPanel built over the view. initScroll builds the page
 * list, adapter and tab titles; it runs from onViewCreated and again on every changeMenu, so
 * viewPager and tabStrip must already be looked up. The current tab index lives in
 * WatchlistManager and is shared by the page listener, the edit routing and the view-mode click
 * handler. CommonUtils flags (scrollTopPending, goToEditPending, isScrolling) pass requests
 * between this screen and others.
 */
package app.watchlist3;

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
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenratro.ZenraTroFragment;
import zenratro.ZenraTroGridFragment;
import app.market.global.QuoteHomeFragment;
import app.marketindex.IndexPanel;
import quote.QuoteItem;
import screen.ScreenRefresher;
import app.watchlist.us.ZalsaToFragment;
import app.watchlist4.WatchListEditFragment;

/**
 * Watchlist screen with HK, US and A-share tabs.
 */
public class MainWatchlistFragment extends BaseFragment {

	/**
	 * Pages in tab order: index 0 HK, 1 US, 2 A-share. Each initScroll replaces the list, and
	 * onDestroyView sets it to null.
	 */
	public List<Fragment> pageFragments;
	private MyFragmentPageAdapter pagerAdapter;

	public TabPagerStrip tabStrip;

	protected boolean[] tabSelected;
	public ImageView modeViewIcon;
	public static TextView headerTextView;
	ImageView quickQuoteIcon;
	private MyViewPagerScrollNoRefreshWhenTouch viewPager;
	/**
	 * One listener instance is kept so that initScroll can remove it before adding it again, which
	 * leaves exactly one registration however many times the pager is rebuilt.
	 */
	private final MainPageChangeListener pageChangeListener = new MainPageChangeListener();
	View tabLine;
	public IndexPanel ssDataManager;

	/**
	 * Copies the shared WatchlistManager.hkMode into the static chart mode of both list types, so
	 * pages built afterwards open in the current view mode.
	 */
	private void updateChartModes() {
		AbstractQuoteListFragment.setChartMode(WatchlistManager.hkMode);
		WatchListFragment.setChartMode(WatchlistManager.hkMode);
	}

	/**
	 * With the three pages built by initScroll, the last tab is index 2 (A-share) and the
	 * second-last is index 1 (US); goToEditFrag maps tabs to markets through these checks.
	 */
	private boolean isLastTab() {
		return WatchlistManager.getCurPos() == pageFragments.size() - 1;
	}

	private boolean isFirstTab() {
		return WatchlistManager.getCurPos() == 0;
	}

	private boolean isSecondLastTab() {
		return WatchlistManager.getCurPos() == pageFragments.size() - 2;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// childFM stays null until initScroll has picked a page, so visibility is only forwarded
		// once a page exists.
		if (childFM != null) {
			childFM.setUserVisibleHint(isVisibleToUser);
		}
	}

	@Override
	public void refreshBaseAndScrollTop() {
		childFM.refreshChildAndScrollTop();
	}

	@Override
	public void _refresh(List<QuoteItem> list) {
		// Empty lists are ignored. A non-empty list sets CommonUtils.flagR and goes to both the
		// current page and the index panel.
		if (list.size() != 0) {
			CommonUtils.flagR = true;
			if (childFM != null) {
				childFM._refresh(list);
			}
			if (ssDataManager != null)
				ssDataManager.handleSSData(list);
		}
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void changeMenu(int pos) {
		super.changeMenu(pos);
		WatchlistManager.setCurPos(pos);
		// The flag is read before initScroll because initScroll clears scrollTopPending; if it
		// were read afterwards, the scroll-to-top would never run.
		boolean scrollTop = CommonUtils.scrollTopPending;
		initScroll();
		if (scrollTop) {
			refreshBaseAndScrollTop();
			CommonUtils.scrollTopPending = false;
		}
		// A pending edit request set elsewhere is consumed once: the flag is cleared before
		// navigating.
		if (CommonUtils.goToEditPending) {
			CommonUtils.goToEditPending = false;
			goToEditFrag();
		}
	}

	@Override
	public void dismissAllLoading() {
		childFM.setLoadingVisibility(false);
	}

	@Override
	public void removeBaseRequest() {
		super.removeBaseRequest();
		if (ssDataManager != null) {
			ssDataManager.stop();
		}
	}

	// true until the first request after the view has been created
	private boolean viewCreated = false;

	@Override
	public void sendBaseRequest() {
		super.sendBaseRequest();
		if (ssDataManager != null) {
			// On the first request after onViewCreated, the second argument is true only on tab 0;
			// every later request passes true. Example: the view is created on tab 1, so the first
			// call is update(1, false) and the next is update(1, true).
			ssDataManager.update(currentChildIndex, !viewCreated || currentChildIndex == 0);
			viewCreated = false;
		}
	}

	@Override
	public void forceRefresh() {
		super.forceRefresh();
		if (ssDataManager != null) {
			ssDataManager.sendRequest();
		}
		if (childFM != null) {
			childFM.forceRefresh();
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		if (ssDataManager != null) {
			ssDataManager.sendRequest();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.com_talrotia_watchlist_main, container, false);

		// On a game server the stored position is forced to the HK tab before initScroll reads it.
		if(LoginUtil.isGameServer())
		{
			WatchlistManager.setCurPos(0);
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// initScroll adds a page change listener to the pager, so all listeners are removed
		// here. The lists and adapter are dropped only after the pager has been told the pages are
		// gone.
		pageFragments.clear();
		pagerAdapter.notifyDataSetChanged();
		pagerAdapter = null;
		viewPager.clearOnPageChangeListeners();
		viewPager = null;
		pageFragments = null;
	}

	@Override
	@SuppressLint("NewApi")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Created before initScroll registers the page listener, which calls ssDataManager.update
		// on every page selection.
		ssDataManager = new IndexPanel(view.getContext(), view);
		quickQuoteIcon = view.findViewById(R.id.quickQuote);
		quickQuoteIcon = view.findViewById(R.id.quickQuote);
		// The floating-icon setting decides whether the quick-quote button is visible.
		if (SettingHelper.floatingIcon) {
			quickQuoteIcon.setVisibility(View.VISIBLE);
		} else {
			quickQuoteIcon.setVisibility(View.GONE);
		}
		tabLine = view.findViewById(R.id.tab_line);
		tabStrip = view.findViewById(R.id.id_tab);
		tabStrip.setTabPadding(4.0F);
		viewPager = view.findViewById(R.id.viewpage);
		initScroll();

		// Only the layout resource is assigned here; this method does not inflate the stub.
		ViewStub stub = view.findViewById(R.id.stub);
		stub.setLayoutResource(R.layout.com_talrotia_watchlist_index_bar);
		// The header text and mode icon belong to the parent QuoteHomeFragment. Without a parent
		// their click listeners are not set and modeViewIcon stays null, which the page listener
		// and the mode handler both check.
		QuoteHomeFragment parentFM = (QuoteHomeFragment) getParentFragment();
		if (parentFM != null) {
			refresh = parentFM.refresh;
			headerTextView = parentFM.editView;
			modeViewIcon = parentFM.modeView;
			headerTextView.setOnClickListener(clickListener);
			modeViewIcon.setOnClickListener(clickListener);
		}
		quickQuoteIcon.setOnClickListener(clickListener);

		// Posted to the handler so that a pending edit navigation runs after the current view
		// setup has finished.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (CommonUtils.goToEditPending) {
					CommonUtils.goToEditPending = false;
					goToEditFrag();
				}
			}
		});

		viewCreated = true;
	}

	/**
	 * Keeps the WatchlistManager position, tab strip, currentChildIndex and childFM in step with
	 * the page the user lands on.
	 */
	private class MainPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			ssDataManager.update(position);
			WatchlistManager.setCurPos(position);
			tabStrip.setCurrentItem(position);
			currentChildIndex = position;

			childFM = (RefreshContentFragment) pageFragments.get(position);
			// In mode 2 the icon is updated per page. The US page (position 1) shows icon 1,
			// because mode 2 is skipped there; other pages show icon 2. Example: swiping to US in
			// mode 2 sets viewModeIcons[1].
			if (WatchlistManager.hkMode == 2) {
				if (modeViewIcon != null) {
					int pos = WatchlistManager.getCurPos();
					modeViewIcon.setImageResource(WatchlistManager.viewModeIcons[pos == 1 ? 1 : WatchlistManager.hkMode]);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// isScrolling stays true while dragging or settling. Reaching idle clears it and
			// triggers ScreenRefresher.refreshScreen, so the screen refresh happens once the swipe
			// ends.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				CommonUtils.isScrolling = false;
				ScreenRefresher.refreshScreen();
			} else {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					CommonUtils.isScrolling = true;
				} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
					CommonUtils.isScrolling = true;
				}
			}
		}
	}

	/**
	 * Rebuilds every page. HK uses ZenraTroGridFragment when HK quote type Ss and enterprise
	 * streaming before login both hold, WatchlistLv2Fragment(0) when only Ss holds, and
	 * ZenraTroFragment otherwise. US uses WatchlistLv2Fragment(3) or ZalsaToFragment. A-share
	 * always uses WatchListFragment. Titles are added to source in the same order, so titles[i]
	 * labels page i.
	 */
	public void initScroll() {
		updateChartModes();
		if (ConfigurationUtils.isAShareQuoteTypeNone()) {
			if (CommonUtils.scrollTopPending) {
				CommonUtils.scrollTopPending = false;
			}
		} else {
			if (CommonUtils.scrollTopPending) {
				CommonUtils.scrollTopPending = false;
			}
		}
		List<String> source = new ArrayList<String>();
		pageFragments = new ArrayList<Fragment>();
		
		// HK
		source.add(CommonUtils.resources.getString(R.string.com_talrotia_title_watchlsit_hk));
		WatchlistLv2Fragment tempItem;
		if (ConfigurationUtils.isHkQuoteTypeSs()) {
			if(ConfigurationUtils.isUsingEnterpriseBeforeLoginStreaming()){
				ZenraTroGridFragment mZenraTroGridFragment = new ZenraTroGridFragment();
				pageFragments.add(mZenraTroGridFragment);
			}else{
				// Argument 0 becomes the child's listType, which makes it build the HK level-two
				// tabs.
				tempItem = WatchlistLv2Fragment.newInstance(0);
				pageFragments.add(tempItem);
			}
		} else {
			pageFragments.add(new ZenraTroFragment());
		}

		// US
		source.add(CommonUtils.resources.getString(R.string.com_talrotia_title_watchlsit_us));
		if (ConfigurationUtils.isUSQuoteTypeSs()) {
			// A non-zero type makes the child build the US level-two tabs.
			tempItem = WatchlistLv2Fragment.newInstance(3);
			pageFragments.add(tempItem);
		} else {
			pageFragments.add(new ZalsaToFragment());
		}
		
		// A share
		source.add(CommonUtils.resources.getString(R.string.com_talrotia_title_watchlsit_a));
		pageFragments.add(new watchlist2.WatchListFragment());

		if(LoginUtil.isGameServer())
		{
			tabStrip.setTabEnable(false);
		}

		// The stored position must be 0 to 2 here; any other value makes get throw.
		childFM = (RefreshContentFragment) pageFragments.get(WatchlistManager.getCurPos());

		pagerAdapter = new MyFragmentPageAdapter(MainWatchlistFragment.this, getChildFragmentManager(), pageFragments);
		viewPager.setAdapter(pagerAdapter);
		// Removing before adding keeps a single registration across repeated initScroll calls.
		viewPager.removeOnPageChangeListener(pageChangeListener);
		viewPager.addOnPageChangeListener(pageChangeListener);
		String[] titles = new String[source.size()];
		source.toArray(titles);
		tabSelected = new boolean[source.size()];
		Arrays.fill(tabSelected, false);
		tabStrip.setTitles(viewPager, titles, tabSelected);
		tabStrip.setCurrentItem(WatchlistManager.getCurPos());
	}

	/**
	 * Sets both static chart modes, then switches only pages whose views exist; the others pick up
	 * the static mode when they are created. It then re-requests the current page without
	 * clearing, hides its loader for modes other than 2 when updateType is 1, and saves the mode.
	 */
	public void changeViewMode(int position) {
		WatchListFragment.setChartMode(position);
		AbstractQuoteListFragment.setChartMode(position);
		for (Fragment child : pageFragments) {
			if (child.getView() != null) {
				// Pages that are neither WatchListFragment nor WatchlistLv2Fragment are handled as
				// AbstractQuoteListFragment.
				if (child instanceof WatchListFragment) {
					((WatchListFragment) child).showListViewOrGridView(position);
				} else if (child instanceof WatchlistLv2Fragment) {
					((WatchlistLv2Fragment) child).changeViewMode(position);
				} else {
					((AbstractQuoteListFragment) child).showListViewOrGridView(position);
				}
			}
		}
		if (childFM != null) {
			childFM.performRequest(false);
			if (position != 2) {
				if (SettingLibHelper.updateType == 1) {
					childFM.setLoadingVisibility(false);
				}
			}
		}
		WatchlistManager.writeViewMode();
	}

	/**
	 * Maps the tab to a market: second-last (index 1) gives 3 (US), first (0) gives 0 (HK), and
	 * last (2) gives 1 (A-share), each with its own title. If the page is a SortPopupTitleBase, it
	 * resets its sort to "D" and stores "myOrder"/"D" for that market, so the editor opens in the
	 * user's own order.
	 */
	public void goToEditFrag() {
		if (isFirstTab() || isLastTab() || isSecondLastTab()) {
			if (isSecondLastTab()) {
				WatchListEditFragment.marketType = 3;
				StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us);
			} else {
				boolean value = isFirstTab();
				WatchListEditFragment.marketType = value ? 0 : 1;
				if (value) {
					StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit);
				} else {
					StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_a);
				}
			}
			WatchListEditFragment.listMode = 2;
			if (childFM instanceof SortPopupTitleBase) {
				if (childFM != null) {
					((SortPopupTitleBase) childFM).reset();
					((SortPopupTitleBase) childFM).sortOrder = "D";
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
		}
		// Starts activity 27 in every case, including when no tab check matched.
		StockViewHelper.startCommonAct(27);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.refresh) {
				refresh();
			} else if (id == R.id.edit) {
				RefreshContentLibFragment currentFragment = childFM;
				boolean isShowEditButton = false;
				// On the HK or US tab with Ss quote type, the visible list is the level-two
				// wrapper's inner page, so the sort field is read from currentChild rather than
				// from the wrapper.
				boolean isNoHSObtainedAndShowEditButton = WatchlistManager.getCurPos() == 0 && ConfigurationUtils.isHkQuoteTypeSs();
				if (isNoHSObtainedAndShowEditButton) isShowEditButton = true;
				boolean isNoUSObtainedAndShowEditButton = WatchlistManager.getCurPos() == 1 && ConfigurationUtils.isUSQuoteTypeSs();
				if (isNoUSObtainedAndShowEditButton) isShowEditButton = true;

				if (isShowEditButton) {
					if (childFM instanceof WatchlistLv2Fragment) {
						currentFragment = ((WatchlistLv2Fragment) childFM).currentChild;
					} else if (childFM instanceof ZenraTroGridFragment) {
						currentFragment = childFM;
					}
				}
				String sortField = "";
				if (currentFragment instanceof SortPopupTitleBase) {
					sortField = ((SortPopupTitleBase) currentFragment).sortField;
				} else if (currentFragment instanceof SortTitleBase) {
					sortField = ((SortTitleBase) currentFragment).sortField;
				}

				// Pressing edit opens the editor only when the list is already sorted by
				// "myOrder"; with any other sort field, the press resets the sort instead.
				if ("myOrder".equals(sortField)) {
					if (ConfigurationUtils.isHkQuoteTypeSs() && isShowEditButton && childFM instanceof WatchlistLv2Fragment) {
						((WatchlistLv2Fragment) childFM).goToEditFrag();
					} else {
						goToEditFrag();
					}
				}// other sort field: reset to default
				else {
					if (currentFragment instanceof SortPopupTitleBase) {
						((SortPopupTitleBase) currentFragment).reset();
					} else if (currentFragment instanceof SortTitleBase) {
						((SortTitleBase) currentFragment).reset();
					}
				}
			} else if (id == R.id.quickQuote) {
				showPopupBar(true);
			} else if (id == R.id.mode_view) {

				// Cycles the mode 0, 1, 2, 0. On the US tab mode 2 is skipped: 1 becomes 2, then
				// 3, which wraps to 0.
				WatchlistManager.hkMode++;
				if (WatchlistManager.getCurPos() == 1) {
					if (WatchlistManager.hkMode == 2) {
						WatchlistManager.hkMode++;
					}
				}
				if (WatchlistManager.hkMode > 2) {
					WatchlistManager.hkMode = 0;
				}
				changeViewMode(WatchlistManager.hkMode);
				if (modeViewIcon != null) {
					modeViewIcon.setImageResource(WatchlistManager.viewModeIcons[WatchlistManager.hkMode]);
				}
			}
		}
	};

	@Override
	public void setCurrentMainFragment() {

	}

}
