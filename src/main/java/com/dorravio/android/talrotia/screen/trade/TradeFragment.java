/*
 * Hosts the trade screen: a four-page ViewPager with a tab strip holding place-order, portfolio,
 * today's-order and history pages, plus refresh, search and back buttons in the header. initTabs
 * builds the pages and picks the starting tab from a jump index, a restore flag or a static saved
 * bundle, then marks that page as childFM. Page selections and changeMenu calls both end in
 * changeFragment, which keeps currentIndex, childFM and the pager in step. Quote refreshes, UI
 * messages, loading dismissal and forced refreshes are passed on to childFM, so they reach only
 * the page currently shown.
 */
package com.dorravio.android.talrotia.screen.trade;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.util.CodeSearchLauncher;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import tradehistory.TradeHistoryFragment;

import app.trade.orderstatus.OrderStatusFragment;

import java.util.ArrayList;
import java.util.List;

import app.trade.order.TradeTabFragment;

import app.portfolio3.PortfolioFragment;

import quote.QuoteItem;

import app.core.AppFacade;

public class TradeFragment extends BaseFragment{
	
	/**
	 * Position of the shown tab in fragments and tabTitles (0 place order, 1 portfolio, 2 today
	 * order, 3 history); also the value saved across a theme change.
	 */
	public int currentIndex = 0;
	/**
	 * TabFragment - view pager
	 */
	private ViewPager viewPager;
	/**
	 * TabFragment - TabStrip
	 */
	public TabPagerStrip tabStrip;
	/**
	 * TabFragment - string array
	 */
	private String[] tabTitles;
	/**
	 * TabFragment - Fragment List
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * TabFragment Adapter
	 */
	private MyFragmentPageAdapter pagerAdapter;
	
	/**
	 * Static so it outlives this instance: configChangeByThemeSavaData writes the tab position,
	 * and the next initTabs reads it once and clears it.
	 */
	private static Bundle savedBundle;

	public PortfolioFragment portfolioFragment;
	public TradeTabFragment placeOrderFragment;
	public OrderStatusFragment todayOrderFragment;
	public TradeHistoryFragment historyFragment;

	/**
	 * Time initTabs finished; onPageSelected treats a selection less than 50 ms later as one
	 * caused by setup rather than by the user.
	 */
	private long lastPageSwitchTime;
	/**
	 * Set again at the end of each initTabs; cleared only when a page selection inside the 50 ms
	 * window is overridden.
	 */
	private boolean pendingSwitch = true;
	LinearLayout mainContent;

	/**{@inheritDoc}*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.com_talrotia_trade_main, container, false);
		return view;
	}
	
	 /**{@inheritDoc}*/
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	 
	 /**{@inheritDoc}*/
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the listener so the header button no longer calls back into this fragment after
		// its view is gone.
		refresh.setOnClickListener(null);
		AuxiliaryUtil.setArgumentsNull(this);
	}
	
	/**{@inheritDoc}*/
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mainContent = (LinearLayout) view.findViewById(R.id.main_content);
		refresh = (ImageView) view.findViewById(R.id.refresh);
		search = (ImageView) view.findViewById(R.id.search);
		ImageView back = (ImageView) view.findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(clickListener);
		search.setOnClickListener(clickListener);
		back.setOnClickListener(clickListener);

		// The refresh button is made visible only when the quote type check is false; otherwise it
		// keeps the visibility set by the layout.
		if(!ConfigurationUtils.isHkQuoteTypeSs()){
			refresh.setVisibility(View.VISIBLE);
		}
		initTabs();
	}

	private void initTabs() {
		tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
		viewPager = (ViewPager) view.findViewById(R.id.viewpage);
		fragments = new ArrayList<Fragment>();
		// Titles follow the same order as the pages added below, and the tab strip pairs them by
		// position.
		tabTitles = new String[]{
				AuxiliaryUtil.getString(R.string.com_talrotia_trade_place_order),
				AuxiliaryUtil.getString(R.string.com_talrotia_trade_portfolio),
				AuxiliaryUtil.getString(R.string.com_talrotia_trade_today_order),
				AuxiliaryUtil.getString(R.string.com_talrotia_trade_history_record)
		};
		// create Fragment for viewPager
		portfolioFragment = new PortfolioFragment();
		placeOrderFragment = TradeTabFragment.newInstance(2001);
		todayOrderFragment = new OrderStatusFragment();
		historyFragment = new TradeHistoryFragment();
		fragments.add(placeOrderFragment);
		fragments.add(portfolioFragment);
		fragments.add(todayOrderFragment);
		fragments.add(historyFragment);
		pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
		// A limit of 3 with four pages keeps every page alive, so switching tabs does not rebuild
		// a page.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				int index = pos;
				// a page selection right after setup keeps the restored tab
				if (pendingSwitch) {
					// Example: a selection of page 0 arriving 20 ms after setup while currentIndex
					// is 2 is replaced by 2, and the guard is switched off.
					long delta = System.currentTimeMillis() - lastPageSwitchTime;
					if (delta < 50) {
						if (index != currentIndex) {
							pendingSwitch = false;
							index = currentIndex; 
						}
					}
				}

				// A pending jump position from AppFacade wins over the selected page; only the
				// plain path moves the tab strip itself.
				if(AppFacade.getmJumpPosition() != -1){
					changeMenu(AppFacade.getmJumpPosition());
				}else {
					tabStrip.setCurrentItem(index);
					changeMenu(index);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});

		// The jump index is consumed and reset to -1 so it applies to one setup only; the restore
		// flag and then the saved bundle can still override it.
		int paramT = CommonUtils.jumpTabIndex;
		if (paramT != -1) {
			currentIndex = paramT;
			CommonUtils.jumpTabIndex = -1;
		}
		tabStrip.setTitles(viewPager, tabTitles);
		if(CommonUtils.restoreChildIndex){
			currentIndex = currentChildIndex;
		}
		if (savedBundle != null) {
			currentIndex = savedBundle.getInt("POSITION");
			savedBundle = null;
		}

		// childFM must be set before the first refresh arrives, since the pager listener only
		// updates it on a selection.
		childFM = (RefreshContentFragment) fragments.get(currentIndex);
		tabStrip.setCurrentItem(currentIndex);
		// Arms the 50 ms guard in onPageSelected against selections fired by the setup above.
		pendingSwitch = true;
		lastPageSwitchTime = System.currentTimeMillis();
	}
	 
	/**{@inheritDoc}*/
	@Override
	public void _refresh(List<QuoteItem> quotes) {
		// An empty quote list is dropped rather than passed to the page.
		if(quotes.size() != 0){
			if (childFM != null) {
				childFM._refresh(quotes);
			}
		}
	}
	
	/**{@inheritDoc}*/
	@Override
	public void _refreshUI(Message msg) {
		childFM._refreshUI(msg);
	}
	
	public void changeFragment(int position){
		// Positions past the last page are ignored, leaving the current tab unchanged.
		if (position >= fragments.size()) {
			return;
		}
		currentIndex = position;
		if(AppFacade.isJumpFromMenu()){
			AppFacade.setJumpFromMenu(false);
		}
		// childFM is switched before the pager moves, so refreshes from here on go to the new
		// page.
		childFM = (RefreshContentFragment) fragments.get(currentIndex);
		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void changeMenu(int position) {
		// Runs the base class handling first, then switches the page; onPageSelected also routes
		// through here.
		super.changeMenu(position);
		changeFragment(position);
	}

	/**{@inheritDoc}*/
	@Override
	public void dismissAllLoading() {
		if (childFM != null) {
			childFM.setLoadingVisibility(false);
		}
	}

	/**{@inheritDoc}*/
	@Override
	public void configChangeByThemeSavaData() {
		// Read back once by the next initTabs so the same tab reopens after the theme change
		// recreates the screen.
		savedBundle = new Bundle();
		savedBundle.putInt("POSITION", currentIndex);
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if (vId == R.id.refresh) {
				refresh();
			} else if (vId == R.id.search) {
				new CodeSearchLauncher.CodeSearchIntentBuilder(getActivity()).build(TradeFragment.this);
			} else if (vId == R.id.back) {
				Activity curActivity = getActivity();
				// getActivity can be null once the fragment is detached, so back only finishes an
				// attached activity.
				if (curActivity != null) {
					curActivity.finish();
				}
			}
		}
	};

	@Override
	public void forceRefresh() {
		// The base class refresh runs first, then the shown page's own forced refresh.
		super.forceRefresh();
		if(childFM != null){
			childFM.forceRefresh();
		}
	}

	/**{@inheritDoc}*/
	@Override
	public void refresh() {
		RefreshContentLibFragment libFragment = childFM;
		if(libFragment!= null) {
			// The place-order page refreshes its own children; other pages re-request data, with
			// the flag true only when the update type is 1.
			if (libFragment instanceof TradeTabFragment) {
				((TradeTabFragment) libFragment).refreshChild();
			} else {
				libFragment.performRequest(SettingLibHelper.updateType == 1);
			}
		}
	}

	@Override
	public void refreshBaseAndScrollTop() {
		super.refreshBaseAndScrollTop();
	}
}
