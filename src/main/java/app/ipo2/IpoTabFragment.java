/*
 * Builds the IPO tab's sub-pages inside a tab strip and pager, with the tab titles taken from a
 * string array. onCreateView calls initViews, which calls initSubMenu, which calls initScroll. The
 * login state at build time decides which web pages are added. A pending eIPO parameter from
 * BSWebAPI goes only to the logged-in page. The selected page index is static and can be
 * overridden once by CommonUtils.jumpPosition. childFM follows the selected page, so forced
 * refreshes and visibility changes reach it.
 */
package app.ipo2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.request.DomainReplaceUtil;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.BSWebFragment;

import app.core.AppFacade;
import app.news.ui.IpoNewsFragment;
import ipo.IpoListedFragment;
import ipo.IpoListedQuoteFragment;
import ipo.calendar.BriveToIpoFragment;

public class IpoTabFragment extends TabbedSubMenuFragment {

	/**
	 * Static, so the selection outlives this fragment instance; the default 2 is the third page,
	 * the login-dependent web page.
	 */
	private static int currentIndex = 2;

	@Override
	public void changeSubMenu(int index) {
		if(index>=subFragments.size()){
			return;
		}
		currentIndex = index;
		childFM = (RefreshContentFragment)subFragments.get(index);
		tabStrip.setCurrentItem(currentIndex);
	}

	@Override
	public void forceRefresh() {
		super.forceRefresh();
		refresh();
		if(childFM != null) {
			childFM.forceRefresh();
		}
	}

	@Override
	protected void initScroll(int index) {
		tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_calendar_eIPO_array);
		subFragments.add(new BriveToIpoFragment());
		subFragments.add(new IpoNewsFragment());
		String url;
		if (AppFacade.isLoginOn()) {
			// Only the logged-in page receives the pending parameter; an empty one is passed as
			// "".
			if (!TextUtils.isEmpty(BSWebAPI.pendingEipoParam)) {
				url = BSWebAPI.pendingEipoParam;
			} else {
				url = "";
			}
			subFragments.add(BSWebFragment
					.newInstance(DomainReplaceUtil.getReplacedUrl(BSWebAPI.ipoBaoBaoUrl), true, url));
		} else {
			subFragments.add(BSWebFragment.newInstance(DomainReplaceUtil.getReplacedUrl(BSWebAPI.ipoListBssUrl)));
		}
		// Cleared whether or not it was used, so a later rebuild does not pass the same parameter
		// again.
		BSWebAPI.pendingEipoParam = ""; //reset

		if (AppFacade.isLoginOn()) {
			subFragments.add(BSWebFragment.newInstance(DomainReplaceUtil.getReplacedUrl(BSWebAPI.ipoHistoryUrl), true));
		} else {
			// A page is added even when logged out, keeping the later pages at the same positions.
			subFragments.add(BSWebFragment.newInstance(""));
		}
		if(ConfigurationUtils.isHkQuoteTypeSs()){
			subFragments.add(new IpoListedQuoteFragment());
		}else {
			subFragments.add(new IpoListedFragment());
		}
	}

	@Override
	protected void initSubMenu(int index) {
		// Clearing first keeps the list at five pages when the menu is built again.
		subFragments.clear();
		initScroll(index);
		viewPager.setAdapter(pagerAdapter);
		// A pending jump (-1 means none) replaces the stored index once and is then cleared.
		if (CommonUtils.jumpPosition != -1) {
			currentIndex = CommonUtils.jumpPosition;
			CommonUtils.jumpPosition = -1;
		}
		childFM = (RefreshContentFragment)subFragments.get(currentIndex);
		tabStrip.setTitles(viewPager, tabTitles, tabFlags);
		tabStrip.setCurrentItem(currentIndex);
	}

	@Override
	public void setCurrentMainFragment() {

	}

	protected void initViews() {
		tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
		viewPager = (ViewPager) view.findViewById(R.id.viewpage);
		pagerAdapter = new MyFragmentPageAdapter(this,getChildFragmentManager(), subFragments);
		viewPager.addOnPageChangeListener(pageChangeListener);
		initSubMenu(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.com_talrotia_tab_viewpager_layout, container, false);
		initViews();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(childFM != null){
			childFM.setUserVisibleHint(isVisibleToUser);
		}
	}
}
