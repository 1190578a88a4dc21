/*
 * Hosts a pager of quote pages, one page per code in a list, together with an index panel and a
 * set of alerted codes. The list comes from QuoteUtils' pending list and index, from a single
 * pending value, or from the current quote code. A static bundle saved before a theme change
 * overrides all of these. Each page change runs setupCurrentCode, which sets currentCode and
 * currentType, adjusts the refresh button and picks the child fragment that receives forwarded
 * quote data and alert messages. Choosing a new code through search collapses the list to that one
 * code.
 */
package com.dorravio.android.talrotia.screen.quote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.talrotia.util.CodeSearchLauncher;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import app.core.AppFacade;
import app.marketindex.IndexPanel;
import app.quote2.QuoteTradeFragment;
import app.watchlist3.WatchlistManager;
import alert.AlertManager;
import quote.QuoteItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StockQuoteFragment extends BaseFragment {
	private boolean pageReady;
	/**
	 * Set when the first page shown is not page 0, so that the onPageSelected fired by the initial
	 * setCurrentItem is skipped; setupCurrentCode has already run for that page.
	 */
	private boolean pendingSelect;
	/**
	 * The ViewPager that will host the section contents.
	 */
	private ViewPager viewPager;
	private ImageView backButton, quickQuoteButton;
	private QuotePagerAdapter pagerAdapter;
	
	/**
	 * Current viewing index
	 */
	private int position;
	/**
	 * Static, so it outlives the fragment instance. configChangeByThemeSavaData writes it, and the
	 * next onViewCreated reads it and then clears it.
	 */
	private static Bundle savedState;
	
	private List<String> codes = new ArrayList<>();

	public String currentCode;
	/**
	 * Holds -1 until setupCurrentCode runs; after that it holds 0, 1 or 2 from getCodeTypeOf.
	 */
	private int currentType = -1;
	/**
	 * True only while onActivityResult is calling onChange, so the same-type branch there skips
	 * re-requesting data.
	 */
	private boolean fromActivityResult;

	/**
	 * Codes flagged by handleNotification. When the current code is in this set, it is cleared and
	 * the alert map is requested again.
	 */
	public Set<String> alertedCodes = new HashSet<>();
	/**
	 * Read from the "selfselect" argument in onCreate and passed on to every QuoteFragment the
	 * adapter creates.
	 */
	private boolean selfSelect = false;

	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.search || id == R.id.quickQuote) {
				showPopupBar(true);
			} else if (id == R.id.refresh) {
				refresh();
			} else if (id == R.id.back_title) {
				// Back finishes the activity held in CommonUtils.currentActivity instead of
				// popping this fragment.
				CommonUtils.currentActivity.finish();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			selfSelect = bundle.getBoolean("selfselect");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.com_talrotia_a_stock_base, container, false);

		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (ssDataHandler != null)
			ssDataHandler.stop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StockViewHelper.isSplitMode = false;
		
		// The index panel is resumed with the current code type here and stopped in onPause.
		if (ssDataHandler != null) {
			ssDataHandler.update(currentType);
			pageReady = false;
		}
		// Alerts are fetched again only for a logged-in user with the SS quote type; the result
		// comes back to _refreshUI as message 205.
		if(AppFacade.isLoginOn() && ConfigurationUtils.isHkQuoteTypeSs()){
			alertedCodes.clear();
			AlertManager.requestAlertedCodeMap(uiHandler, 205);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ssDataHandler = new IndexPanel(view.getContext(), view);

		backButton = view.findViewById(R.id.back_title);
		refresh = view.findViewById(R.id.refresh);
		search = view.findViewById(R.id.search);
		ViewStub viewstub = view.findViewById(R.id.stub);
		viewstub.setLayoutResource(R.layout.com_talrotia_quote_second_content);
		viewstub.inflate();
		quickQuoteButton = view.findViewById(R.id.quickQuote);
		backButton.setOnClickListener(clickListener);
		search.setOnClickListener(clickListener);
		refresh.setOnClickListener(clickListener);
		quickQuoteButton.setOnClickListener(clickListener);
		
		if (SettingHelper.floatingIcon) {
			quickQuoteButton.setVisibility(View.VISIBLE);
        } else {
        	quickQuoteButton.setVisibility(View.GONE);
        }
		
		
		codes.clear();
		// A pending list from QuoteUtils takes priority over a single pending code. quoteIndex and
		// quoteValue are reset after use so that a later view creation does not reuse them. For
		// example, three quoteCodes with quoteIndex 2 open on the third code.
		if (QuoteUtils.quoteIndex != -1) {
			codes.addAll(QuoteUtils.quoteCodes);
			position = QuoteUtils.quoteIndex;
			QuoteUtils.quoteIndex = -1;
		} else {
			if(!TextUtils.isEmpty(QuoteUtils.quoteValue)){
			    codes.add(QuoteUtils.quoteValue);
				QuoteUtils.quoteValue = null;
			}else{
				codes.add(CommonUtils.getQuoteCode());
			}
			position = 0;
		}
		// A theme-change snapshot replaces whatever list and position were chosen above.
		if (savedState != null) {
			position = savedState.getInt("POSITION");
			codes = savedState.getStringArrayList("CODES");
			savedState = null;
		}
		
		viewPager = view.findViewById(R.id.view_pager);
		
		pagerAdapter = new QuotePagerAdapter(getChildFragmentManager());
		// Example: position 2 sets this flag, so the onPageSelected(2) from setCurrentItem below
		// only records the position and does not reload the page.
		pendingSelect = position != 0;
		// Runs before setAdapter so that currentCode, currentType and childFM are set when the
		// pager creates its pages.
		setupCurrentCode(true);
		
		viewPager.setAdapter(pagerAdapter);
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int pageIndex, float offset, int offsetPixels) {
			}

			@Override
			public void onPageSelected(int pageIndex) {
				position = pageIndex;
				if (pendingSelect){
					pendingSelect = false;
					return;
				}
				reloadPage();
			}
		});

		viewPager.setCurrentItem(position);
		pageReady = true;
	}
	
	@Override
	public void refresh() {
		// The RT flag is read again from configuration only when RT is on and the RT data already
		// holds a code.
		if(QuoteUtils.needRt && QuoteUtils.getRtData().getCode() != null){
			boolean needRt = ConfigurationUtils.isHkQuoteTypeRT();
		    QuoteUtils.configNeedRt(needRt);
		}
		super.refresh();
		if (ssDataHandler != null)
			ssDataHandler.sendRequest();
	}
	
	public void updateCurrentAlert() {
		alertedCodes.clear();
		AlertManager.requestAlertedCodeMap(uiHandler, 205);
	}

	/**
	 * A notification for the code on screen fetches the alert map again under message 206; a
	 * notification for any other code is only remembered in alertedCodes.
	 */
	public void handleNotification(String code) {
		if (!TextUtils.isEmpty(code)) {
			if (code.equals(currentCode)) {
				alertedCodes.clear();
				AlertManager.requestAlertedCodeMap(uiHandler, 206);
				return;
			}
			alertedCodes.add(code);
		}
	}

	  @Override
	    public void _refreshUI(Message message) {
	        // Both messages store the fetched map in AlertManager.alertsByCode and pass the same
	        // message number to the current child when it is a QuoteFragment. A null result leaves
	        // the old map in place.
	        switch (message.what) {
	            case 205:
                    if(message.obj != null) {
                        AlertManager.alertsByCode= ((Map) message.obj);
                        if(childFM!= null && childFM instanceof QuoteFragment) {
                            childFM.mHandler.sendEmptyMessage(205);
                        }
                    }
                    break;
                case 206:
                    if(message.obj != null) {
                        AlertManager.alertsByCode= ((Map) message.obj);
                        if(childFM!= null && childFM instanceof QuoteFragment) {
                            childFM.mHandler.sendEmptyMessage(206);
                        }
                    }
                    break;
	        }
	    }

    @Override
    public void _refresh(List<QuoteItem> queue) {
        // Empty batches are dropped before they reach the child or the index panel.
        if (queue.size() == 0) return;
		if (childFM != null) {
            childFM._refresh(queue);
		}
		if (ssDataHandler != null)
		    ssDataHandler.handleSSData(queue);

    }

	@Override
	public void onChange(String code) {
		StockViewHelper.setGAevent("Quote", "FN_Quote_ChgCode");
		if(CommonUtils.isShowSec())
			CommonUtils.setSecQuoteCode(code);
		else {
		    CommonUtils.setSearchCode(code);
		    WatchlistManager.writeSearchCode();
        }
		int type = getCodeTypeOf(code);
		// The pages are rebuilt when several codes were being paged or the new code's type
		// differs. For example, going from a numeric code (type 0) to "SZ.1" (type 2) takes the
		// rebuild branch.
		boolean typeDiffer = codes.size() > 1 || type != currentType;

		codes.clear();
        // The list is refilled from CommonUtils.getQuoteCode(), not from the code argument.
        codes.add(CommonUtils.getQuoteCode());
		position = 0;
		setupCurrentCode(false);
		
		if (typeDiffer) {
			viewPager.setAdapter(pagerAdapter);
            childFM = (RefreshContentFragment) pagerAdapter.getItem(position);
			childFM.setUserVisibleHint(true);
		} else if (!fromActivityResult) {
			if (childFM instanceof QuoteRefreshFragment)
				((QuoteRefreshFragment)childFM).removeRequest();
			childFM.performRequest(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing intent or an empty code leaves everything unchanged.
		String code = data != null ? data.getStringExtra("code") : "";
		if (!StringUtil.isEmpty(code)) {
			fromActivityResult = true;
			onChange(code);
			fromActivityResult = false;
			// A pending theme snapshot is updated so that recreation restores the newly chosen
			// code instead of the old list.
			if(savedState!=null) {
				savedState.putInt("POSITION", position);
				savedState.putStringArrayList("CODES", (ArrayList<String>) codes);
			}

		}
	}

	@Override
	public void showPopupBar(boolean viewSplit) {
		if (viewSplit) {
			CommonUtils.popupBarShowing = true;
			
			new CodeSearchLauncher.CodeSearchIntentBuilder(getActivity())
					.isFromQuoteOrRefresh(true).setType(currentType)
					.build(this);
		} else {
			CommonUtils.popupBarShowing = false;
		}
	}

	@Override
	public void configChangeByThemeSavaData() {
		savedState = new Bundle();
		savedState.putInt("POSITION", position);
		savedState.putStringArrayList("CODES", (ArrayList<String>) codes);
	}

	/**
	 * onChange passes false here because it then either sets childFM itself or keeps the current
	 * child.
	 */
	private void setupCurrentCode(boolean reloadChild) {
		currentCode = codes.get(position);
		// An empty entry falls back to a fixed default code.
		if (StringUtil.isEmpty(currentCode))
			currentCode = "1428";

		currentType = getCodeTypeOf(currentCode);

		// Refresh button visibility depends on the code type
        if (currentType == 0 /* numeric code */) {
        	refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
			if(CommonUtils.needRtOnLoad && !ConfigurationUtils.isHkQuoteTypeSs())
				QuoteUtils.configNeedRt(ConfigurationUtils.isHkQuoteTypeRT());
		} else if (currentType == 2 /* SH / SZ code */) {
			refresh.setVisibility(View.VISIBLE);
		}


		if (reloadChild) {
			childFM = (RefreshContentFragment) pagerAdapter.getItem(position);
		}
		if(null != alertedCodes) {
			if (alertedCodes.contains(currentCode)) {
				alertedCodes.clear();
				AlertManager.requestAlertedCodeMap(uiHandler, 205);
			}
		}
	}
	private void reloadPage() {
		setupCurrentCode(true);
	}
	
	/**
	 * Classifies a code: digits only give 0, an "SH." or "SZ." prefix gives 2, and anything else
	 * gives 1.
	 */
	private int getCodeTypeOf(String code) {
		if (StringUtil.isNumeric(code))
			return 0; // numeric code
		if(code!=null && (code.startsWith("SH.") || code.startsWith("SZ."))){
			return 2;  // SH / SZ code
		}
		// any other code
		return 1;
	}
	public IndexPanel ssDataHandler;
	/**
	 * Pages are counted from the codes list, so a new list shows up after setAdapter is called
	 * again.
	 */
	class QuotePagerAdapter extends FragmentStatePagerAdapter {

		private SparseArray<Fragment> quoteFragments = new SparseArray<Fragment>(),otherFragments = new SparseArray<Fragment>();

		public QuotePagerAdapter(FragmentManager mgr) {
			super(mgr);
		}

		@Override
		public int getCount() {
			return codes.size();
		}

		@Override
		public Fragment getItem(int position) {
			if (codes.size() > position) {
				int codeType = getCodeTypeOf(codes.get(position));
				// Fragments are cached in at most four slots per kind, keyed by position modulo 4,
				// so pages 1 and 5 share one instance. Type 1 codes get a QuoteTradeFragment;
				// types 0 and 2 get a QuoteFragment.
				position %= 4;
				if (codeType == 1) {
					if(otherFragments.get(position) == null) {
						otherFragments.put(position, new QuoteTradeFragment());
					}

					return otherFragments.get(position);
				}else {
					if (quoteFragments.get(position) == null){
						if(selfSelect){
							QuoteFragment quoteFragment = new QuoteFragment();
							Bundle bundle = new Bundle();
							bundle.putBoolean("selfselect", true);
							quoteFragment.setArguments(bundle);
							quoteFragments.put(position, quoteFragment);
						} else{
							quoteFragments.put(position, new QuoteFragment());
						}
					}
					return quoteFragments.get(position);
				}
			}else{
				// A position past the end of the list yields null.
				return null;
			}
		}

	}
}
