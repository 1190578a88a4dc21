/*
 * Hosts a tabbed quote screen whose ViewPager holds one list page on a game server and otherwise
 * four pages: two StockQuoteFragment lists that differ by their "type" argument, a
 * UsQuoteFragment, and a pre-IPO order page. onCreate builds the child fragments, onViewCreated
 * inflates the pager, and initViewPager wires the tab strip and sets childFM, the page that later
 * refresh, request and alert calls are forwarded to. onChange, preChangeCode and onActivityResult
 * route a code to a page by its prefix and switch tabs. Alerted codes are requested through
 * AlertManager with message IDs 205 or 206, which come back to _refreshUI.
 */
package app.quote3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.util.CodeSearch;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.marketquote.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import alert.AlertManager;
import app.marketindex.IndexPanel;
import quote.QuoteItem;
import app.core.AppFacade;
import trade.ticket.PreIpoOrderFragment;

public class QuoteMainFragment extends BaseFragment {
	/**
	 * Last code chosen for each market. They are static, so they outlive this fragment, and
	 * applyTabCode and showPopupBar read them.
	 */
	public static String hkCode = "1428";
	public static String shCode = "SH.600000";
	public static String usCode = "US.AAPL";
	/**
	 * Null until applyTabCode or preChangeCode sets it to one of the three codes above.
	 */
	public static String currentCode;

	/**
	 * Static page index shared by all instances. Index 0 is the first list, 1 is the US page, 2 is
	 * the second list and 3 is pre-IPO, matching the order of the adds in initViewPager.
	 */
	public static int currentTab = 0;
	public ViewPager viewPager;
	public Fragment primaryListFragment;
	public Fragment secondaryListFragment;
	public Fragment marketFragment;
	public IndexPanel requestManager;

	public TabPagerStrip tabStrip;

	/**
	 * lastPageSelectTime and pageChangeAllowed form the 50 ms guard in onPageSelected.
	 * firstRequest makes the first sendBaseRequest differ from later ones.
	 */
	public long lastPageSelectTime;
	public boolean pageChangeAllowed = true, firstRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null checks keep the existing child instances if onCreate runs again on this object.
		if (primaryListFragment == null) {
			primaryListFragment = new StockQuoteFragment();
			Bundle args = new Bundle();
			args.putBoolean("levelone", true);
			args.putBoolean("type", true);
			primaryListFragment.setArguments(args);
		}
		if (secondaryListFragment == null) {
			secondaryListFragment = new StockQuoteFragment();
			Bundle args = new Bundle();
			args.putBoolean("levelone", true);
			args.putBoolean("type", false);
			secondaryListFragment.setArguments(args);
		}
		if (marketFragment == null) {
			marketFragment = new UsQuoteFragment();
			Bundle args = new Bundle();
			args.putBoolean("levelone", true);
			marketFragment.setArguments(args);
		}

		// apply a pending tab selection, if any
		int curTab = CommonUtils.pendingQuoteTab;
		// -1 means no tab is pending, and resetting the value makes a pending tab apply only once.
		if(curTab!=-1) {
			currentTab = curTab;
			CommonUtils.pendingQuoteTab = -1;
		}

		// a game server has only the first page, even with a pending tab
		if(LoginUtil.isGameServer()){
			currentTab = 0;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.com_talrotia_quote_main_layout, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		requestManager = new IndexPanel(view.getContext(), view);
		tabStrip = view.findViewById(R.id.id_tab);
		// The pager is inflated from a ViewStub, and a ViewStub can be inflated only once, so this
		// runs once per created view.
		ViewStub stub = view.findViewById(R.id.stub);
		stub.setLayoutResource(R.layout.com_talrotia_viewpager_layout);
		View inflated = stub.inflate();
		viewPager = inflated.findViewById(R.id.viewpage);
		initViewPager(view.getContext());
	}

	/**
	 * Clears local marks and requests the alert map again, and _refreshUI handles the reply under
	 * ID 205.
	 */
	public void updateCurrentAlert() {
		alertedCodes.clear();
		AlertManager.requestAlertedCodeMap(uiHandler, 205);
	}

	public ArrayList<Fragment> pageFragments = new ArrayList<>();

	private void initViewPager(Context context) {
		pageFragments = new ArrayList<>();
		// There are always four titles even when only one page exists, which is why the tab strip
		// is disabled on a game server.
		String titles[] = {context.getString(R.string.com_talrotia_market_hk),
				context.getString(R.string.com_talrotia_place_order_us),
				context.getString(R.string.com_talrotia_market_sh_sz),
				context.getString(R.string.com_talrotia_menu_preipo)
		};
		// The order of these adds fixes the tab indices used by onChange, preChangeCode and
		// applyTabCode.
		pageFragments.add(primaryListFragment);
		if(!LoginUtil.isGameServer()) {
			pageFragments.add(marketFragment);
			pageFragments.add(secondaryListFragment);
			PreIpoOrderFragment fra;
			fra = PreIpoOrderFragment.newInstance(false, 1, StockViewHelper.preIpoSource);
			pageFragments.add(fra);
		} else {
			tabStrip.setTabEnable(false);
		}

		MyFragmentPageAdapter pageAdapter = new MyFragmentPageAdapter(this, this.getChildFragmentManager(), pageFragments);
		viewPager.setAdapter(pageAdapter);
		tabStrip.setTabSelectedListener(new TabPagerStrip.TabSelectedListener() {
			@Override
			public void onTabSelected(int position) {
				onTabSelected2(position);
			}

			@Override
			public void onTabReSelected(int position) {

			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// a page change fired right after setup keeps the current tab
				if (isPageChangeAllowed() && System.currentTimeMillis() - getLastPageSelectTime() < 50L)
					if ((position != getCurrentTab())) {
						position = getCurrentTab();
						setPageChangeAllowed(false);
					}
				// The static tab is set before changeMenu, which sets it again only when the
				// position is within the pages.
				setCurrentTab(position);
				changeMenu(position);

			}
		});
		// currentTab must index an existing page here, and the game-server reset in onCreate keeps
		// it at 0 when only one page exists. Every page is cast to RefreshContentFragment.
		childFM = (RefreshContentFragment) pageFragments.get(currentTab);
		tabStrip.setTitles(viewPager, titles);
		tabStrip.setCurrentItem(currentTab);
		// Stamps the setup time that onPageSelected compares against, and re-arms the
		// first-request behaviour of sendBaseRequest.
		pageChangeAllowed = true;
		firstRequest = true;
		lastPageSelectTime = System.currentTimeMillis();
	}

	public Set<String> alertedCodes = new HashSet<>();

	/**
	 * If the notified code is on screen, the alert map is requested again with ID 206. Otherwise
	 * the code is remembered so that applyTabCode requests the map when that code becomes current.
	 */
	public void handleNotification(String code) {
		if (!TextUtils.isEmpty(code)) {
			if (code.equals(currentCode)) {
				alertedCodes.clear();
				AlertManager.requestAlertedCodeMap(uiHandler, 206);
			} else {
				alertedCodes.add(code);
			}
		}
	}

	/**
	 * Position 0 maps to hkCode, 1 to usCode, and any other position, including 3, maps to shCode.
	 */
	public final void applyTabCode(int position) {
		if (position == 0) {
			currentCode = QuoteMainFragment.hkCode;
		} else if (position == 1) {
			currentCode = QuoteMainFragment.usCode;
		} else {
			currentCode = QuoteMainFragment.shCode;
		}
		if (alertedCodes != null && alertedCodes.contains(currentCode)) {
			alertedCodes.clear();
			AlertManager.requestAlertedCodeMap(uiHandler, 205);
		}
	}

	/**
	 * Tab-strip taps only update the current code here. Page switches go through onPageSelected
	 * and changeMenu.
	 */
	public void onTabSelected2(int position) {
		applyTabCode(position);
	}

	@Override
	public void changeMenu(int position) {
		super.changeMenu(position);
		// The index panel is updated before the bounds check, so it also sees positions that have
		// no page.
		requestManager.update(position);
		if (position >= pageFragments.size()) return;
		currentTab = position;
		childFM = (RefreshContentFragment) pageFragments.get(currentTab);
		if (childFM instanceof StockQuoteFragment) {
			((StockQuoteFragment) childFM).onTabChanged();
		} else if (childFM instanceof UsQuoteFragment) {
			((UsQuoteFragment) childFM).onTabChanged();
		}
		tabStrip.setCurrentItem(currentTab, false);
	}

	/**
	 * True only while onChange runs from onActivityResult, which makes onChange skip the immediate
	 * child request.
	 */
	public boolean fromActivityResult;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String code = "";
		if (data != null) {
			code = data.getStringExtra("code");
		}
		if (!StringUtil.isEmpty(code)) {
			fromActivityResult = true;
			onChange(code);
			fromActivityResult = false;
		}
	}

	/**
	 * Routes by prefix: "SH.600000" stores shCode and selects id 2, "US.AAPL" selects id 1, and
	 * anything else, such as "1428", becomes hkCode with id 0. The request is repeated in place
	 * only when that tab is already current.
	 */
	@Override
	public void onChange(String code) {
		int id = 0;
		if (code.startsWith("SH") || code.startsWith("SZ")) {
			shCode = code;
			id = 2;
		} else if (code.startsWith("US")) {
			usCode = code;
			id = 1;
		} else {
			hkCode = code;
		}

		if (id == currentTab) {
			applyTabCode(id);
			if (!fromActivityResult) {
				if (childFM instanceof BaseQuoteFragment)
					(((BaseQuoteFragment) childFM)).removeRequest();
				// The old request is removed first for quote fragments, then a new one is sent.
				childFM.performRequest(false);
			}
		} else {
			tabStrip.setCurrentItem(id, false);
		}
	}

	@Override
	public void forceRefresh() {
		super.forceRefresh();
		// Refreshes the index panel first, then forces the current child.
		refresh();
		if (childFM != null)
			childFM.forceRefresh();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (childFM != null)
			childFM.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void refresh() {
		super.refresh();
		if (requestManager != null) {
			requestManager.sendRequest();
		}
	}

	@Override
	public void _refresh(List<QuoteItem> dataRefresh) {
		// An empty batch is ignored. Otherwise the same list goes to both the current child and
		// the index panel.
		if(dataRefresh.size()!=0){
			if (childFM != null) {
				childFM._refresh(dataRefresh);
			}
			if (requestManager != null) {
				requestManager.handleSSData(dataRefresh);
			}
		}

	}

	@Override
	public void _refreshUI(Message msg) {
		// Both alert replies store the map globally and forward the same ID to the child's
		// handler, but only for a StockQuoteFragment. Other message IDs are ignored.
		switch (msg.what) {
			case 205:
				if (msg.obj != null) {
					AlertManager.alertsByCode = (Map) msg.obj;
					if (childFM instanceof StockQuoteFragment) {
						childFM.mHandler.sendEmptyMessage(205);
					}
				}
				break;
			case 206:
				if (msg.obj != null) {
					AlertManager.alertsByCode = (Map) msg.obj;
					if (childFM instanceof StockQuoteFragment) {
						childFM.mHandler.sendEmptyMessage(206);
					}
				}
				break;
		}

	}

	@Override
	public void removeBaseRequest() {
		super.removeBaseRequest();
		if (requestManager != null) {
			requestManager.stop();
		}
	}

	@Override
	public void sendBaseRequest() {
		super.sendBaseRequest();
		if (requestManager != null) {
			// The flag is false only on the first call when the tab is not 0. For example, with
			// currentTab 1 the calls are update(1, false) and then update(1, true).
			requestManager.update(currentTab, !firstRequest || currentTab == 0);
			firstRequest = false;
		}
		// Alerts are requested only when logged in and when the HK quote configuration check
		// passes.
		if (AppFacade.isLoginOn() && ConfigurationUtils.isHkQuoteTypeSs()) {
			alertedCodes.clear();
			AlertManager.requestAlertedCodeMap(uiHandler, 205);
		}
	}

	@Override
	public void setCurrentMainFragment() {

	}

	@Override
	public void showPopupBar(boolean show) {
		if (show) {
			CommonUtils.popupBarShowing = true;
			int type = 0;
			// The search type uses the same indices as the tabs: 2 for the SH/SZ code, 1 for the
			// US code, 0 otherwise.
			if(shCode.equals(currentCode)){
				type =2;
			} else if(usCode.equals(currentCode)){
				type =1;
			}
			new CodeSearch.CodeSearchBuilder(getActivity())
					.isFromQuoteOrRefresh(true)
					.setType(type)
					.build(this);
		} else {
			CommonUtils.popupBarShowing = false;
		}
	}

	private boolean isPageChangeAllowed() {
		return pageChangeAllowed;
	}

	private void setPageChangeAllowed(boolean b) {
		pageChangeAllowed = b;
	}

	public long getLastPageSelectTime() {
		return lastPageSelectTime;
	}

	public static int getCurrentTab() {
		return currentTab;
	}

	public static void setCurrentTab(int currentTab) {
		QuoteMainFragment.currentTab = currentTab;
	}

	/**
	 * Works like onChange but sets currentCode and currentTab directly and sends no request. The
	 * tabStrip null check lets it run before the view exists.
	 */
	public void preChangeCode(String code) {
		int id = 0;
		if (code.startsWith("SH") || code.startsWith("SZ")) {
			shCode = code;
			currentCode = code;
			id = 2;
		} else if (code.startsWith("US")) {
			usCode = code;
			currentCode = code;
			id = 1;
		} else {
			hkCode = code;
			currentCode = code;
		}
		if (id != currentTab) {
			currentTab = id;
			if(tabStrip!=null){
				tabStrip.setCurrentItem(id, false);
			}
		}
	}
}
