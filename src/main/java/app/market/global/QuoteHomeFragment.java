/*
 * A fragment that hosts three pages in a ViewPager: watchlist, market and quote at indices 0, 1
 * and 2. Its top tab views mirror the selected page, and it also holds refresh, search and a
 * notice banner. currentFragment tracks the active page, and refresh, data and non-notice UI
 * messages are forwarded to it. A code from search results or from changeCode goes straight to the
 * quote page when that page is active. Otherwise it is queued with preChangeCode and the pager
 * moves to page 2. The banner is requested when the view is created, delivered as message 1, and
 * hidden on any parsing problem.
 */
package app.market.global;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.market.MergeTopBarTabView;
import com.dorravio.android.talrotia.util.CodeSearchLauncher;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.notice.AccountStatusDialogs;
import app.quote2.QuoteMainFragment;
import app.request.BsSessionTokenUtil;
import app.core.AppFacade;
import app.market.base.MarketTabFragment;
import app.watchlist3.MainWatchlistFragment;
import app.watchlist3.WatchlistManager;
import logging.Logger;
import quote.QuoteItem;

public class QuoteHomeFragment extends  BaseFragment {

	public QuoteMainFragment quoteFragment;

	private View rootView;
	public ImageView modeView;
	public TextView editView;

	private MergeTopBarTabView watchListTab;
	private MergeTopBarTabView marketTab;
	private MergeTopBarTabView quoteTab;

	private ViewPager viewPager;
	private ArrayList<Fragment> fragments = new ArrayList();

	public BaseFragment currentFragment;
	/**
	 * This is static, so the last selected page survives re-creation of the fragment; it starts on
	 * the quote page.
	 */
	private static int currentTab = 2;
	public static ImageView dualQuoteButton;

	private TextView noticeTextView;
	private ImageView closeButton;
	private View noticeBarLayout;
	/**
	 * This is static, so once the banner is closed, later views skip loading it and keep it
	 * hidden.
	 */
	private static boolean noticeBarVisible = true;
	/**
	 * pageChangeGuard and lastPageChangeTime form the short window after a startup jump in which
	 * onPageSelected can revert a stray selection.
	 */
	private boolean pageChangeGuard = true;
	private long lastPageChangeTime;
	private String noticeUrl = null;
	private boolean disableKnownButton = false;

	protected View.OnClickListener tabClickListener= new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Tab clicks move the pager without animation; onPageSelected then updates currentTab
			// and the tab states.
			switch (v.getId()){
				case R.id.watchList:
					viewPager.setCurrentItem(0,false);
					break;
				case R.id.market:
					viewPager.setCurrentItem(1,false);
					break;
				case R.id.quote:
					viewPager.setCurrentItem(2,false);
					break;
				case R.id.search:
					showPopupBar(true);
					break;
				case R.id.refresh:
					currentFragment.refresh();
					break;
				case R.id.close:
					noticeBarVisible = false;
					noticeBarLayout.setVisibility(noticeBarVisible ? View.VISIBLE : View.GONE);
					break;
				case R.id.notice_bar_ll:
					Context context = getContext();
					if (context != null) {
						// The capitalised scheme prefix is lowercased before the URL reaches the
						// dialog.
						if (!TextUtils.isEmpty(noticeUrl) && noticeUrl.startsWith("Baobao://")) {
							noticeUrl = noticeUrl.replace("Baobao://", "baobao://");
						}
						String noticeText = "";
						// The dialog gets an empty string when the banner has no text.
						if (noticeTextView != null && !TextUtils.isEmpty(noticeTextView.getText().toString())) {
							noticeText = noticeTextView.getText().toString();
						}
						AccountStatusDialogs.createNoticeBarDialog(context, null, noticeText, noticeUrl, disableKnownButton).show();
					}
				default:
					break;
			}
		}
	};

	/**
	 * An empty code is ignored. When the quote page is not active, the code is queued and the
	 * pager switches to page 2, so the quote page applies it when shown.
	 */
	public void changeCode(String code){
		if(StringUtil.isEmpty(code)) return;
		if (currentFragment == quoteFragment) {
			quoteFragment.fromActivityResult = false;
			quoteFragment.onChange(code);
		}else {
			quoteFragment.preChangeCode(code);
			if(viewPager != null)
				viewPager.setCurrentItem(2, false);
		}
	}
	@Override
	public void forceRefresh() {
		super.forceRefresh();
		if(currentFragment != null)
			currentFragment.forceRefresh();
	}
	/**
	 * currentFragment is first set by changeTAB at the end of setupViewPager, which runs from
	 * onCreateView.
	 */
	@Override
	public void _refresh(List<QuoteItem> request) {
			currentFragment._refresh(request);
	}

	/**
	 * currentFragment is taken from the static currentTab, not from position. onPageSelected
	 * stores currentTab first, so both agree on that path. position only drives the tab highlights
	 * and the visibility of the edit and mode controls, which are shown on the watchlist page
	 * alone.
	 */
	public void changeTAB(int position){

		currentFragment = (BaseFragment) fragments.get(currentTab);

		switch (position){
			case 0:
				editView.setVisibility(View.VISIBLE);
				modeView.setVisibility(View.VISIBLE);
				watchListTab.setSelected(true);
				marketTab.setSelected(false);
				quoteTab.setSelected(false);
				break;
			case 1:
				editView.setVisibility(View.GONE);
				modeView.setVisibility(View.GONE);
				watchListTab.setSelected(false);
				marketTab.setSelected(true);
				quoteTab.setSelected(false);
				break;
			case 2:
				editView.setVisibility(View.GONE);
				modeView.setVisibility(View.GONE);
				watchListTab.setSelected(false);
				marketTab.setSelected(false);
				quoteTab.setSelected(true);
				break;
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		// Message 1 is the one loadScreenTip posts with the notice JSON, or null when parsing
		// failed; every other message goes to the active page.
		if (msg.what == 1) {
			JSONObject jsonObject = (JSONObject) msg.obj;
			showNotice(jsonObject);
		} else {
			currentFragment._refreshUI(msg);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(com.dorravio.android.talrotia.R.layout.com_talrotia_merge_layout, container, false);
		// initViews must run first, because the notice check below uses noticeBarLayout, which it
		// binds.
		initViews();
		if (noticeBarVisible) {
			loadScreenTip();
		} else {
			noticeBarLayout.setVisibility(View.GONE);
		}

		BSWebAPI.requestBindAppUserDailyPromo();

		return rootView;
	}

	private void initViews() {
		dualQuoteButton = rootView.findViewById(R.id.dualquote);
		dualQuoteButton.setOnClickListener(v -> StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_title_dual_quote, 996));

		noticeTextView = rootView.findViewById(R.id.notice_tv);
		closeButton = rootView.findViewById(R.id.close);
		noticeBarLayout = rootView.findViewById(R.id.notice_bar_ll);
		closeButton.setOnClickListener(tabClickListener);
		noticeBarLayout.setOnClickListener(tabClickListener);

		editView = rootView.findViewById(R.id.edit);
		modeView = rootView.findViewById(R.id.mode_view);
		// The mode icon is picked from viewModeIcons using the current hkMode index.
		modeView.setImageResource(WatchlistManager.viewModeIcons[WatchlistManager.hkMode]);
		// The icon is tinted with the theme's active tab text colour, falling back to white. The
		// TypedArray is recycled straight after the colour is read.
		TypedArray typedArray = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{R.attr.com_talrotia_tab_txt_active});
		modeView.setColorFilter(typedArray.getColor(0, Color.WHITE));
		typedArray.recycle();

		watchListTab = rootView.findViewById(R.id.watchList);
		marketTab = rootView.findViewById(R.id.market);
		quoteTab = rootView.findViewById(R.id.quote);

		watchListTab.setOnClickListener(tabClickListener);
		marketTab.setOnClickListener(tabClickListener);
		quoteTab.setOnClickListener(tabClickListener);

		viewPager = rootView.findViewById(R.id.viewpage);

		// Search opens code search and refresh refreshes the active page, both through
		// tabClickListener.
		refresh = rootView.findViewById(R.id.refresh);
		search = rootView.findViewById(R.id.search);
		search.setOnClickListener(tabClickListener);
		refresh.setOnClickListener(tabClickListener);

		setupViewPager();
	}

	/**
	 * call bs api to get notice banner MSG
	 */
	private void loadScreenTip() {
		// The request carries the pre-login session token, a language chosen by the checkLan
		// result, and a headline key that depends on whether the user is logged in.
		String sessionToken = BsSessionTokenUtil.getBeforeLoginSessionToken();
		String language = com.talrotia.library.external.utils.SettingLibHelper.checkLan(1) ? "gb" : "big5";
		String headLine = AppFacade.isLoginOn() ? "HomeScreenHeadlineAfterLogin" : "HomeScreenHeadline";
		MergeScreenTipRequestObject bulletinObject = new MergeScreenTipRequestObject(sessionToken, language, headLine);
		Gson gson = new GsonBuilder().create();
		String jsonData = gson.toJson(bulletinObject);
		BSWebAPI.requestScreenTip(rootView.getContext(), jsonStr -> {
			JSONObject jsonObject = null;
			try {
				// A parse failure leaves jsonObject null. It is still posted as message 1, so
				// showNotice hides the banner.
				jsonObject = new JSONObject(jsonStr);
			} catch (JSONException e) {
				// do not need throw exception
			}
			Message msg = uiHandler.obtainMessage(1);
			msg.obj = jsonObject;
			msg.sendToTarget();
		}, volleyError -> Logger.w(volleyError, "getQuoteHeadLine failed"), jsonData);
	}

	/**
	 * Any failure hides the banner: a non-JSON argument, a missing "msg" or "url" (getString
	 * throws), or a blank message.
	 */
	private void showNotice(Object jsonObject) {
		String noticeMsg = null;

		try {
			if (jsonObject instanceof JSONObject) {
				JSONObject noticeObject = (JSONObject) jsonObject;
				noticeMsg = noticeObject.getString("msg");
				// noticeUrl is stored before the message is validated, so it is updated even when
				// the banner ends up hidden.
				noticeUrl = noticeObject.getString("url");

				if (noticeObject.has("disable_known_button")) {
					String knownButtonFlag = noticeObject.getString("disable_known_button");
					// Only the exact value "Y" turns the flag on; an empty or absent value leaves
					// it off.
					disableKnownButton = TextUtils.isEmpty(knownButtonFlag) ? false : knownButtonFlag.equals("Y");
				} else {
					disableKnownButton = false;
				}
				if(TextUtils.isEmpty(noticeMsg)) {
					throw new Exception("Invalid noticeMsg");
				}

				// This removes all whitespace, so a message made only of spaces or newlines is
				// rejected.
				String stripped = noticeMsg.replaceAll("\\s*", "");

				if(TextUtils.isEmpty(stripped)) {
                    throw new Exception("Invalid noticeMsg");
                }

				noticeTextView.setText(noticeMsg);
				// This respects noticeBarVisible, so a banner the user has already closed stays
				// hidden.
				noticeBarLayout.setVisibility(noticeBarVisible ? View.VISIBLE : View.GONE);
			} else {
				throw new Exception("Empty Response");
			}
		} catch (Exception ex) {
			noticeBarLayout.setVisibility(View.GONE);
		}
	}

	private void setupViewPager() {

		// The existing quote page is reused when present, so codes queued on it are kept.
		if (quoteFragment == null) quoteFragment = new QuoteMainFragment();

		// The list order sets the page indices 0, 1 and 2 that the tab handler, changeCode and
		// switchTab rely on.
		fragments = new ArrayList<>();
		fragments.add(new MainWatchlistFragment());
		fragments.add(new MarketTabFragment());
		fragments.add(quoteFragment);
		MyFragmentPageAdapter myFragmentPageAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);

		viewPager.setAdapter(myFragmentPageAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// lastPageChangeTime starts at 0, so without a jump the elapsed time is never under 50
			// ms and the guard never fires.
			@Override
			public void onPageSelected(int position) {
				// a page change within 50ms of a jump is reverted to the jump target
				if(pageChangeGuard)
				if(System.currentTimeMillis() - lastPageChangeTime < 50)
					if(position != currentTab){
						// The guard is switched off so the corrective selection, and any later
						// one, is accepted normally.
						pageChangeGuard = false;
						position = currentTab;
						viewPager.setCurrentItem(position);
						return;
					}

				currentTab = position;

				changeTAB(currentTab);
			}
		});

		// A pending jump position overrides the stored tab once. It is reset to -1 so later setups
		// fall back to currentTab.
		if (CommonUtils.getJumpPosition() != -1) {
			currentTab = CommonUtils.getJumpPosition();
			// For a jump to the quote page, the target code is queued before the page is shown.
			if(currentTab == 2 )
				quoteFragment.preChangeCode(CommonUtils.getQuoteCode());
			viewPager.setCurrentItem(currentTab, false);
			CommonUtils.setJumpPosition(-1);
			pageChangeGuard = true;
			// This timestamp opens the 50 ms window checked in onPageSelected.
			lastPageChangeTime = System.currentTimeMillis();
		} else {
			viewPager.setCurrentItem(currentTab, false);
		}
		// Called directly as well, because onPageSelected may not fire when the pager is already
		// on that page; this makes sure currentFragment is set.
		changeTAB(currentTab);
	}

	@Override
	public void showPopupBar(boolean isshow){
		if (isshow) {
			// flagR is true while the code search is open and false otherwise.
			CommonUtils.flagR = true;

			CodeSearchLauncher.CodeSearchIntentBuilder builder = new CodeSearchLauncher.CodeSearchIntentBuilder(getActivity())
					.isFromQuoteOrRefresh(true);
			builder.build(this);

		} else {
			CommonUtils.flagR = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String code="";
		if(data!=null){
			code=data.getStringExtra("code");
		}
		// A missing intent or an empty "code" extra is ignored.
		if(StringUtil.isEmpty(code)) return;
		if(currentFragment == quoteFragment) {
			// fromActivityResult is true only for the duration of this onChange call.
			quoteFragment.fromActivityResult = true;
			quoteFragment.onChange(code);
			quoteFragment.fromActivityResult = false;
		}else{
			quoteFragment.preChangeCode(code);
			if(viewPager != null)
				viewPager.setCurrentItem(2, false);
		}
	}

	public void landToQuotePage(int requestCode) {
		switchTab(2, requestCode);
	}

	/**
	 * changeTAB runs before the pager moves, so currentFragment reflects currentTab at that
	 * moment. The instanceof checks let changeMenu run only when the tracked fragment is the page
	 * for index.
	 */
	private void switchTab(int index, int requestCode){
		changeTAB(index);
		viewPager.setCurrentItem(index, false);
		if ((index == 0 && currentFragment instanceof MainWatchlistFragment)
				|| (index == 1 && currentFragment instanceof MarketTabFragment)
				|| (index == 2 && currentFragment instanceof QuoteMainFragment)) {
			currentFragment.changeMenu(requestCode);
		}
	}

}
