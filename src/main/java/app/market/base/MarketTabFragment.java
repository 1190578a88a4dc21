/*
 * Hosts the market tabs in a ViewPager and tracks one active child fragment (childFM) that
 * receives quote refreshes, forced refreshes and visibility changes. onCreateView inflates the
 * layout, and initViews finds the tab strip and pager before setupTabs builds the pages, since
 * setupTabs uses both. In game-server mode only the HK and US pages are added and the tab strip is
 * disabled. The selected tab is kept in a static index, and jump positions read from AppFacade
 * override it at setup and on page changes.
 */
package app.market.base;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

import app.core.AppFacade;

import app.market.global.AShareFragment;
import app.market.global.GlobalMarketFragment;
import app.market.global.HkMarketFragment;
import app.market.global.MarketConnectFragment;
import app.market.global.USMarketFragment;
import quote.QuoteItem;

public class MarketTabFragment extends BaseFragment {
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private MyFragmentPageAdapter pagerAdapter;
	private ViewPager viewPager;
	public TabPagerStrip tabStrip;
    /**
     * Static, so the last selected tab is shared by every instance and reused when the fragment is
     * rebuilt.
     */
    private static int selectedIndex;
	private String[] tabTitles;
	private boolean switchGuard = true;
	/**
	 * Set at the end of setupTabs. Together with switchGuard it lets onPageSelected undo one page
	 * change that arrives within 50 ms of setup.
	 */
	private long lastSwitchTime;

	
	private void setupTabs(){
		fragments = new ArrayList<Fragment>();
		// Five titles are built in every mode, while game-server mode adds only two fragments.
		tabTitles = new String[]{CommonUtils.getString(R.string.com_talrotia_market_hk), CommonUtils.getString(R.string.com_talrotia_market_us), CommonUtils.getString(R.string.com_talrotia_market_sh_sz_connect), CommonUtils.getString(R.string.com_talrotia_market_sh_sz), CommonUtils.getString(R.string.com_talrotia_market_global)};
		fragments.add(new HkMarketFragment());
		fragments.add(new USMarketFragment());
		if(!LoginUtil.isGameServer()){
			fragments.add(new MarketConnectFragment());
			fragments.add(new AShareFragment());
			fragments.add(new GlobalMarketFragment());
		}else{
			// Relies on initViews having assigned tabStrip before calling here.
			tabStrip.setTabEnable(false);
		}
		pagerAdapter = new MyFragmentPageAdapter(MarketTabFragment.this,this.getChildFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // a page change arriving right after setup keeps the previously selected tab once
                if (switchGuard && System.currentTimeMillis() - lastSwitchTime < 50L
                        && i != selectedIndex) {
                    switchGuard = false;
                    i = selectedIndex;
                }
                // A pending jump position wins over the page the user picked. It is not cleared
                // here, so while it stays set every page change goes to that position.
                if (AppFacade.getmJumpPosition() != -1) {
                    changeMenu(AppFacade.getmJumpPosition());
                }else {
                    selectedIndex = i;
                    changeMenu(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
		// Game-server mode has only pages 0 and 1, so a jump target above 1 is dropped.
		if(LoginUtil.isGameServer()&&AppFacade.getJumpMarketPosition()>1){
			AppFacade.setJumpMarketPosition(-1);
		}
		// The jump target is used once: it becomes the selected tab and is reset to -1.
		if (AppFacade.getJumpMarketPosition() != -1) {
			selectedIndex = AppFacade.getJumpMarketPosition();
			AppFacade.setJumpMarketPosition(-1);
		}
		// selectedIndex must be below fragments.size() here. onCreateView resets it to 0 in
		// game-server mode, where only two pages exist.
		childFM = (RefreshContentFragment) fragments.get(selectedIndex);
		tabStrip.setFixCount(tabTitles.length);
		tabStrip.setTitles(viewPager,tabTitles);
		tabStrip.setCurrentItem(selectedIndex, false);
		// Armed after setCurrentItem, so the 50 ms window starts once the pager has been
		// positioned.
		switchGuard = true;
		lastSwitchTime = System.currentTimeMillis();
	}
	


	private void initViews() {
		tabStrip = view.findViewById(R.id.id_tab);
		viewPager = view.findViewById(R.id.viewpage);
		setupTabs();
	}

	
	@Override
	public void _refresh(List<QuoteItem> quoteList) {
		// Empty lists are dropped, and only the active child gets the data.
		if(quoteList.size() != 0){
			if(childFM != null){
				childFM._refresh(quoteList);
			}
		}
	}


	@Override
	public void changeMenu(int position) {
		super.changeMenu(position);
		// Out-of-range positions, such as 2 in game-server mode, leave the selection and childFM
		// unchanged, although super.changeMenu has already run.
		if (position >= fragments.size()) {
			return ;
		}
		selectedIndex = position;
		childFM = (RefreshContentFragment) fragments.get(position);
		tabStrip.setCurrentItem(selectedIndex, false);
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (childFM != null) {
			childFM.setUserVisibleHint(isVisibleToUser);
		}
	}
	@Override
	public void forceRefresh() {
		super.forceRefresh();
		if(childFM!=null){
			childFM.forceRefresh();
		}
	}
	@Override
	public void _refreshUI(Message msg) {
	}
	
	@Override
	public void setCurrentMainFragment() {
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inherited view field must be set before initViews, which looks up the tab strip and
		// pager inside it.
		view = inflater.inflate(R.layout.com_talrotia_a_market_base, container, false);
		if (LoginUtil.isGameServer()) {
			selectedIndex = 0;
		}
		initViews();
		return view;
	}
}
