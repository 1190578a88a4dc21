/*
 * Hosts a tabbed futures screen: onViewCreated looks up the header views, attaches one shared
 * click listener and builds the tabs, and every tab selection goes through changeMenu, which swaps
 * the child fragment shown in the future_content container. Quote lists given to _refresh are
 * passed on to the current child and to the index bar when they exist. The number of tabs and the
 * child classes chosen depend on two ConfigurationUtils permission checks, and setupTabs and
 * changeMenu must apply them the same way so each tab position maps to the right page. childFM,
 * indexbar, refresh, currentChildIndex and lastChildIndex are inherited from BaseFragment and
 * shared with it.
 */
package app.future;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.google.android.material.tabs.TabLayout;

import app.futures.watchlist.FutureWatchlistFragment2;
import app.futures.watchlist.FutureWatchlistFragment;
import app.futures3.FutureQuoteFragmentIndex;
import app.futures3.FutureQuoteFragment;
import valnovia.ValnoViaFragment;
import futures.depth.FutureDepthFragment;
import quote.QuoteItem;

import java.util.List;

public class FutureMainFragment extends BaseFragment {
	protected TextView titleView;

	/**
	 * Set true in onCreateView and cleared in onResume, so onResume can tell the first resume
	 * after a view was created.
	 */
	public boolean viewCreated = false;
	private TabLayout tabLayout;
	private ImageView backButton;
	private View indexbarContent;
	private ImageView editButton;
	public ImageView backTitleButton;

	@Override
	public void _refresh(List<QuoteItem> _list) {
		// Empty lists are dropped so the children keep their last data; childFM and indexbar are
		// checked because either can be null, and changeMenu clears indexbar for most pages.
		if (_list.size() != 0) {
			if (childFM != null)
				childFM._refresh(_list);
			if (indexbar != null)
				indexbar._refresh(_list);
		}
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void changeMenu(int index) {
		// Once a switch has already happened, choosing the tab that is already active does not
		// rebuild the child; the existing child refreshes and scrolls to the top instead.
		if (lastChildIndex != -1 && currentChildIndex == index) {
			if (childFM != null) {
				childFM.refreshChildAndScrollTop();
			}
			return;
		}
		// With the SS right the refresh button is hidden on each switch, and only the record page
		// (index 3) shows it again.
		if (ConfigurationUtils.isFutureSsRight()){
			refresh.setVisibility(View.GONE);
		}
		super.changeMenu(index);
		// Unless both rights are held, only three tabs exist (quote, watchlist, record), so
		// position 2 is the record tab; for example, tapping the third of three tabs loads
		// ValnoViaFragment instead of FutureDepthFragment.
		if (!ConfigurationUtils.isFutureSsRight() || !ConfigurationUtils.isFutureDepthRight())
			if (index == 2) {
				index = 3;
			}

		if (index == 0) {//quotes
			editButton.setVisibility(View.GONE);
			childFM = ConfigurationUtils.isFutureSsRight() ? new FutureQuoteFragmentIndex() : new FutureQuoteFragment();
		} else if (index == 1) {//watchlist
			editButton.setVisibility(View.VISIBLE);
			childFM = ConfigurationUtils.isFutureSsRight() ? new FutureWatchlistFragment2() : new FutureWatchlistFragment();
		} else if (index == 2) {//depth
			editButton.setVisibility(View.GONE);
			childFM = new FutureDepthFragment();
		}
		else if (index == 3) {
			editButton.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			childFM = new ValnoViaFragment();
		}
		// For an index above 3 no branch runs and childFM keeps the previous child, which is
		// switched in again.
		CommonUtils.switchFragment(this, R.id.future_content, childFM);
		// All three branches hide the index bar; the last two also drop the indexbar reference so
		// _refresh and onDestroyView skip it.
		if (childFM instanceof FutureWatchlistFragment2) {
			indexbarContent.setVisibility(View.GONE);
		} else if (childFM instanceof FutureDepthFragment) {
			indexbarContent.setVisibility(View.GONE);
			indexbar = null;
		} else {
			indexbarContent.setVisibility(View.GONE);
			indexbar = null;
		}
	}

	@Override
	public void dismissAllLoading() {
		if (childFM != null) {
			childFM.setLoadingVisibility(false);
		}
	}

	@Override
	public void forceRefresh() {
		super.forceRefresh();
		if (childFM != null) {
			childFM.forceRefresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Stores this instance in a static CommonUtils field so other code can reach the main
		// futures fragment.
		CommonUtils.mainFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewCreated = true;
		return inflater.inflate(R.layout.com_talrotia_future_main_bmp, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The index bar and the current child are removed through CommonUtils when this view goes
		// away.
		if (indexbar != null) {
			CommonUtils.removeFragment(this, indexbar);
		}
		if (childFM != null) {
			CommonUtils.removeFragment(this, childFM);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The orientation listener is turned off while the screen is paused.
		CommonUtils.disableOrientationEventListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared only when the view was just created or CommonUtils.defaultIndex is
		// not -1.
		if (!viewCreated && CommonUtils.defaultIndex == -1) {
			return;
		}
		viewCreated = false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tabLayout = view.findViewById(R.id.tab_layout);
		titleView = view.findViewById(com.qualevik.fidosdklib.R.id.title);
		refresh = (ImageView) view.findViewById(R.id.refresh);
		backButton = view.findViewById(R.id.back);
		refresh.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		indexbarContent = view.findViewById(R.id.indexbar_content);

		editButton = view.findViewById(R.id.edit);
		backTitleButton = view.findViewById(R.id.back_title);
		// The refresh button starts visible only when the SS right is absent.
		refresh.setVisibility(ConfigurationUtils.isFutureSsRight() ? View.GONE : View.VISIBLE);

		editButton.setOnClickListener(clickListener);
		// setupTabs calls changeMenu, which uses editButton, refresh and indexbarContent, so it
		// must run after those views are found.
		setupTabs();
		// The listener reads the title's window position once, then unregisters itself; returning
		// false cancels that single draw pass.
		titleView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// called once before the view is drawn, then unregistered
						int[] screenLocation = new int[2];
						titleView.getLocationInWindow(screenLocation);

						titleView.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return false;
					}
				});
	}

	private void setupTabs(){
		String[] tabTitles = null;
		// Four titles when both rights are held, otherwise three; this must match the position
		// remap in changeMenu.
		if(ConfigurationUtils.isFutureSsRight() && ConfigurationUtils.isFutureDepthRight())
			tabTitles =  new String[]{CommonUtils.getString(R.string.com_talrotia_future_quote_title),
					CommonUtils.getString(R.string.com_talrotia_future_watchlist_title),
					CommonUtils.getString(R.string.com_talrotia_future_depth_title),
					CommonUtils.getString(R.string.com_talrotia_future_record)};
		else
			tabTitles =  new String[]{CommonUtils.getString(R.string.com_talrotia_future_quote_title),
					CommonUtils.getString(R.string.com_talrotia_future_watchlist_title),
					CommonUtils.getString(R.string.com_talrotia_future_record)};

		// The tab background comes from a theme attribute, falling back to black, and the
		// TypedArray is recycled right after reading.
		TypedArray ta = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_tab_bg});
		int bg = ta.getColor(0, Color.BLACK);
		ta.recycle();

		for(int i=0; i < tabTitles.length;++i){
			TabLayout.Tab tab = tabLayout.newTab();
			tab.setCustomView(R.layout.com_talrotia_a_stock_tab_item);
			tab.setText(tabTitles[i]);

			// The tab matching currentChildIndex is selected while it is added; the selection
			// listener is not yet registered, so this does not call changeMenu.
			boolean isCurrentIndex = i == currentChildIndex;
			tabLayout.addTab(tab,isCurrentIndex);
		}

		tabLayout.setBackgroundColor(bg);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				changeMenu(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		// Loads the initial child explicitly, because adding the tabs above did not trigger the
		// listener.
		changeMenu(currentChildIndex);
	}

	final private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int clickId = v.getId();
			if (clickId == R.id.search) {
				showPopupBar(true);
			} else if (clickId == R.id.refresh) {
				refresh();
			} else if (clickId == R.id.edit) {
				// Sets the pending flag on whichever watchlist class is shown, then opens the
				// common activity with screen code 28 and the watchlist title.
				if (childFM != null && childFM instanceof FutureWatchlistFragment2) {
					((FutureWatchlistFragment2) childFM).initPending = true;
				}
				if (childFM != null && childFM instanceof FutureWatchlistFragment) {
					((FutureWatchlistFragment) childFM).pendingInit = true;
				}
				StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_future_watchlist_title);
				StockViewHelper.startCommonAct(28);
			} else if (clickId == R.id.back) {
				// Back closes the host activity only while the fragment is still attached to one.
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
				}
			}
		}
	};

}
