/*
 * Shows two pages in a ViewPager, the IPO tab fragment at 0 and a pre-IPO order fragment at 1, and
 * keeps the two top-bar tab views selected in step with the visible page. A pending target page
 * can be posted through CommonUtils.indexG, where -1 means none. initTabs, onResume and
 * changePosition each consume it: they switch to that page, reset it to -1 and stamp
 * lastSwitchTime. Quote refreshes, UI messages and forced refreshes are forwarded to
 * currentFragment, which changeTAB sets.
 */
package app.ipo2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.market.MergeTopBarTabView;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import trade.ticket.PreIpoOrderFragment;
import quote.QuoteItem;

public class IpoMergeFragment extends BaseFragment {

	@SuppressLint("StaticFieldLeak")
	private static IpoMergeFragment instance = null;
	private MergeTopBarTabView eipoTab;
	private MergeTopBarTabView preIpoTab;
	private ViewPager viewPager;
	/**
	 * Static, so the chosen page outlives this fragment instance and initTabs restores it on the
	 * next build.
	 */
	private static int currentTab = 0;
	private IpoTabFragment ipoTabFragment;
	private MyFragmentPageAdapter pagerAdapter;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	public BaseFragment currentFragment;
	/**
	 * Time in milliseconds of the last jump driven by CommonUtils.indexG; onPageSelected undoes
	 * page changes that arrive within 300 ms of it.
	 */
	public long lastSwitchTime = 0;

	/**
	 * Runs from onViewCreated after the views are looked up, because it sets the pager adapter and
	 * calls changeTAB, which touches the tab views and the refresh button.
	 */
	private void initTabs() {
		fragments = new ArrayList<Fragment>();
		ipoTabFragment = new IpoTabFragment();
		fragments.add(ipoTabFragment);
		PreIpoOrderFragment preIpoOrderFragment = PreIpoOrderFragment.newInstance(false, 2,
				StockViewHelper.activityArgs);
		fragments.add(preIpoOrderFragment);

		pagerAdapter = new MyFragmentPageAdapter(this,getChildFragmentManager(), fragments);

		viewPager.setAdapter(pagerAdapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				long timeStamp = System.currentTimeMillis();
				// right after a programmatic jump, snap back to the chosen tab
				if (timeStamp - lastSwitchTime > 300) {
					currentTab = position;
					changeTAB(currentTab);
				} else {
					// Example: a jump stamped at 1000 ms followed by a selection event at 1200 ms
					// is within 300 ms, so the pager is moved back to currentTab and the new
					// position is dropped.
					viewPager.setCurrentItem(currentTab);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// A pending jump overrides the remembered tab and is consumed once by resetting indexG to
		// -1.
		if (CommonUtils.indexG != -1) {
			currentTab = CommonUtils.indexG;
			changeTAB(CommonUtils.indexG);
			viewPager.setCurrentItem(currentTab);
			CommonUtils.indexG = -1;
			lastSwitchTime = System.currentTimeMillis();
		} else {
			changeTAB(currentTab);
			viewPager.setCurrentItem(currentTab);
		}
	}

	public static IpoMergeFragment getInstance(){
		if(instance == null){
			instance = new IpoMergeFragment();
		}
		return instance;
	}

	/**
	 * Nothing is forwarded until changeTAB has chosen currentFragment.
	 */
	@Override
	public void _refresh(List<QuoteItem> qItemList) {
		if (currentFragment != null) {
			currentFragment._refresh(qItemList);
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		if (currentFragment != null) {
			currentFragment._refreshUI(msg);
		}
	}

	/**
	 * If the fragment is not added or the pager is not built yet, indexG is left set, so initTabs
	 * or onResume can apply the jump later.
	 */
	public void changePosition() {
		if (isAdded()) {
			if (CommonUtils.indexG != -1 && viewPager != null && fragments != null) {
				currentTab = CommonUtils.indexG;
				changeTAB(CommonUtils.indexG);
				viewPager.setCurrentItem(CommonUtils.indexG);
				CommonUtils.indexG = -1;
				lastSwitchTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * currentFragment is read from fragments at currentTab, not at index, so every caller here
	 * assigns currentTab first; index only picks the highlighted top-bar view, and values other
	 * than 0 or 1 change no highlight.
	 */
	public void changeTAB(int index) {
		if (fragments.get(currentTab) instanceof BaseFragment) {
			currentFragment = (BaseFragment) fragments.get(currentTab);
		}

		refresh.setVisibility(View.VISIBLE);
		switch (index) {
			case 0:
				eipoTab.setSelected(true);
				preIpoTab.setSelected(false);
				break;

			case 1:
				eipoTab.setSelected(false);
				preIpoTab.setSelected(true);
				break;
		}
	}

	@Override
	public void forceRefresh() {
		super.forceRefresh();
		if(currentFragment != null){
			currentFragment.forceRefresh();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String code = "";
		if(data!=null)
			code = data.getStringExtra("code");
		if(!StringUtil.isEmpty(code)) {
			onChange(code);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.com_talrotia_ipo_merge_layout, container, false);
		instance = this;
		return view;
	}

	/**
	 * Selects sub-menu 2 inside the IPO tab fragment, then shows pager page 0, which holds that
	 * fragment.
	 */
	public void onLandToPage() {
		if (ipoTabFragment != null) {
			ipoTabFragment.changeSubMenu(2);
		}
		if (viewPager != null) {
			viewPager.setCurrentItem(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (CommonUtils.indexG != -1 && viewPager != null && fragments != null) {
			currentTab = CommonUtils.indexG;
			changeTAB(CommonUtils.indexG);
			viewPager.setCurrentItem(CommonUtils.indexG);
			CommonUtils.indexG = -1;
			lastSwitchTime = System.currentTimeMillis();
		}
	}

	/**
	 * The tab clicks only move the pager; onPageSelected then updates currentTab and the
	 * highlight, unless the click comes within 300 ms of a jump.
	 */
	protected View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.eipo:
					viewPager.setCurrentItem(0);
					break;
				case R.id.preipo:
					viewPager.setCurrentItem(1);
					break;
				case R.id.refresh:
					currentFragment.refresh();
					break;
				case R.id.search:
					showPopupBar(true);
					break;
			}
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		eipoTab = view.findViewById(R.id.eipo);
		preIpoTab = view.findViewById(R.id.preipo);

		eipoTab.setOnClickListener(tabClickListener);
		preIpoTab.setOnClickListener(tabClickListener);

		viewPager = view.findViewById(R.id.viewpage);
		refresh =  (ImageView) view.findViewById(R.id.refresh);
		search = (ImageView) view.findViewById(R.id.search);
		search.setOnClickListener(tabClickListener);
		refresh.setOnClickListener(tabClickListener);

		initTabs();
	}
}
