/*
 * Builds a tabbed pager screen of market lists for a numeric category, which setParams must supply
 * together with the title before onCreateView runs. onCreateView stores itself in the static
 * instance, copies the shared QuoteDataUtils.mode into one list fragment class's static view mode,
 * inflates the layout and calls initViews. initViews binds the toolbar buttons, tab strip and
 * pager adapter, then calls initSubMenu(category). initScroll maps a category to tab titles, tab
 * flags, refresh-button visibility and the child fragments added to subFragments. The mode button
 * and re-selecting a tab toggle the shared mode and push it into the current child (childFM),
 * while selecting a tab saves the index into a static settings field chosen by category.
 */
package com.talrotia.library.marketquote.basefragments;

import ipo.IpoFragment;
import ipo.IpoStreamingFragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;

import app.market.global.QuoteDataMapper;
import app.market.global.QuoteDataUtils;
import app.market.constituent.UsConstituentFragment;
import app.galritix.TransPieFragment;
import app.fenmetro.ConstituentListFragment;
import app.fenmetro.HkFenmeTroFragment;
import app.fenmetro.HkFenmeTroPageFragment;
import app.fenmetro.MarketTabSettings;
import app.fenmetro.RankListFragment;
import app.fenmetro.RankModeSettings;
import app.fenmetro.RankTabSettings;
import quote.QuoteItem;
import app.turnover2.TurnoverFragment;
import industry.IndustryFragment;
import industry.IndustryHkFragment;
import industry.IndustryListFragment;
import industry.IndustryUpDownFragment;
import market.sector.SectorEtfFragment;
import market.sector.SectorListFragment;

import ipocalendar.CalendarIpoFragment;
import marketindex.MarketIndexFragment;
import dividendcalendar.CalendarDividendFragment;
import extratab.ExtraTabFragment;
import dividend.DividendSplitFragment;

import java.util.List;

public class MarketFragment extends SubMenuFragment {
	/**
	 * Numeric screen code from setParams; initViews passes it to initSubMenu, the tab listener
	 * uses it to choose which static setting records the tab, and categories 993 to 995 hand it to
	 * their child fragments.
	 */
	public int category;
	public String title;
	public ImageView modeButton;
	public ImageView backButton;
	/**
	 * Static, so it refers to whichever MarketFragment last ran onCreateView.
	 */
	public static MarketFragment instance;

	// toggles between view mode 0 and 1
	private void changeViewMode() {
		// A mode other than 0 or 1 is left unchanged by this toggle.
		if (QuoteDataUtils.mode == 0) {
			QuoteDataUtils.mode = 1;
		} else if (QuoteDataUtils.mode == 1) {
			QuoteDataUtils.mode = 0;
		}
		// Updates the static listMode flag shared by every QuoteListFragment; mode 1 sets it true.
		QuoteListFragment.setViewMode(QuoteDataUtils.mode);
		modeButton.setImageResource(iconResIds[QuoteDataUtils.mode]);
		// The current child asks for its data again after the mode change.
		if (childFM != null && childFM instanceof QuoteListFragment) {
			childFM.performRequest(false);
		}
		// The ViewModeQuoteListFragment class gets its own static mode, and mode 0 also cancels
		// the child's timer.
		if (childFM != null && childFM instanceof ViewModeQuoteListFragment) {
			ViewModeQuoteListFragment.setViewMode(QuoteDataUtils.mode);
			childFM.performRequest(false);
			if (QuoteDataUtils.mode == 0) {
				((ViewModeQuoteListFragment) childFM).cancelTimer();
			}
			// Message 2 is the same message QuoteListFragment sends to its handler after new
			// quotes or chart images arrive.
			childFM.mHandler.sendEmptyMessage(2);
			childFM.setLoadingVisibility(false);
		}
		SettingHelper.changeMarketViewMode();
	}

	@Override
	public void _refresh(List<QuoteItem> defaultStatus) {
		super._refresh(defaultStatus);
	}


	@Override
	public void dismissAllLoading() {
		// Only the current child's loading indicator is hidden; other pages are not touched.
		if (childFM != null) {
			childFM.setLoadingVisibility(false);
		}
	}

	@Override
	public void forceRefresh() {
		// The superclass refresh runs first, then the current child is refreshed.
		super.forceRefresh();
		if (childFM != null) {
			childFM.forceRefresh();
		}
	}

	/**
	 * Adds three ConstituentListFragment tabs for one exchange code, with second arguments 0, 1
	 * and 2; the refresh button is hidden when the US quote type is Ss, and tabFlags is left as it
	 * was.
	 */
	public final void addMarketTabs(String nasdaq) {
		tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_us_rank_title_array);
		refresh.setVisibility(ConfigurationUtils.isUSQuoteTypeSs() ? View.GONE: View.VISIBLE);
		subFragments.add(ConstituentListFragment.newInstance(nasdaq, 0));
		subFragments.add(ConstituentListFragment.newInstance(nasdaq, 1));
		subFragments.add(ConstituentListFragment.newInstance(nasdaq, 2));
	}

	@Override
	public void initScroll(int index) {
		// Each case appends to subFragments in tab order without clearing it first; a category not
		// listed adds no tabs and changes nothing.
		switch (index) {
			case 33:
				// One flag per tab, so this array's length matches the eight fragments added
				// below.
				tabFlags = new boolean[]{true, true, true, true, true, true, true, true};
				tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_ashare_rank_title_array);
				refresh.setVisibility(View.VISIBLE);
				// The first argument is 0 for category 33 and 1 for category 34; the second
				// argument is the tab position, 0 to 7.
				subFragments.add(RankListFragment.newInstance(0, 0));
				subFragments.add(RankListFragment.newInstance(0, 1));
				subFragments.add(RankListFragment.newInstance(0, 2));
				subFragments.add(RankListFragment.newInstance(0, 3));
				subFragments.add(RankListFragment.newInstance(0, 4));
				subFragments.add(RankListFragment.newInstance(0, 5));
				subFragments.add(RankListFragment.newInstance(0, 6));
				subFragments.add(RankListFragment.newInstance(0, 7));
				break;
			case 34:
				tabFlags = new boolean[]{true, true, true, true, true, true, true, true};
				tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_ashare_rank_title_array);
				refresh.setVisibility(View.VISIBLE);
				subFragments.add(RankListFragment.newInstance(1, 0));
				subFragments.add(RankListFragment.newInstance(1, 1));
				subFragments.add(RankListFragment.newInstance(1, 2));
				subFragments.add(RankListFragment.newInstance(1, 3));
				subFragments.add(RankListFragment.newInstance(1, 4));
				subFragments.add(RankListFragment.newInstance(1, 5));
				subFragments.add(RankListFragment.newInstance(1, 6));
				subFragments.add(RankListFragment.newInstance(1, 7));
				break;
			case 19:
				tabFlags = new boolean[]{true, true, true, true};
				tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_market_rank_title_array2);
				// With the HK quote type Ss the page variants are used and refresh is hidden;
				// otherwise the refreshable variants are used. The first argument is 1 here, 2 for
				// category 20 and 0 for category 18.
				if (ConfigurationUtils.isHkQuoteTypeSs()) {
					refresh.setVisibility(View.GONE);
					subFragments.add(HkFenmeTroPageFragment.newInstance(1, 0));
					subFragments.add(HkFenmeTroPageFragment.newInstance(1, 1));
					subFragments.add(HkFenmeTroPageFragment.newInstance(1, 2));
					subFragments.add(HkFenmeTroPageFragment.newInstance(1, 3));
				} else {
					refresh.setVisibility(View.VISIBLE);
					subFragments.add(HkFenmeTroFragment.newInstance(1, 0));
					subFragments.add(HkFenmeTroFragment.newInstance(1, 1));
					subFragments.add(HkFenmeTroFragment.newInstance(1, 2));
					subFragments.add(HkFenmeTroFragment.newInstance(1, 3));
				}
				break;
			case 20:
				tabFlags = new boolean[]{true, true, true, true};
				tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_market_rank_title_array2);
				if (ConfigurationUtils.isHkQuoteTypeSs()) {
					refresh.setVisibility(View.GONE);
					subFragments.add(HkFenmeTroPageFragment.newInstance(2, 0));
					subFragments.add(HkFenmeTroPageFragment.newInstance(2, 1));
					subFragments.add(HkFenmeTroPageFragment.newInstance(2, 2));
					subFragments.add(HkFenmeTroPageFragment.newInstance(2, 3));
				} else {
					refresh.setVisibility(View.VISIBLE);
					subFragments.add(HkFenmeTroFragment.newInstance(2, 0));
					subFragments.add(HkFenmeTroFragment.newInstance(2, 1));
					subFragments.add(HkFenmeTroFragment.newInstance(2, 2));
					subFragments.add(HkFenmeTroFragment.newInstance(2, 3));
				}
				break;
			case 18:
				// Category 18 has seven tabs and uses the first rank title array, unlike the
				// four-tab array of categories 19 and 20.
				tabFlags = new boolean[]{true, true, true, true, true, true, true};
				tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_market_rank_title_array);
				if (ConfigurationUtils.isHkQuoteTypeSs()) {
					refresh.setVisibility(View.GONE);
					subFragments.add(HkFenmeTroPageFragment.newInstance(0, 0));
					subFragments.add(HkFenmeTroPageFragment.newInstance(0, 1));
					subFragments.add(HkFenmeTroPageFragment.newInstance(0, 2));
					subFragments.add(HkFenmeTroPageFragment.newInstance(0, 3));
					subFragments.add(HkFenmeTroPageFragment.newInstance(0, 4));
					subFragments.add(HkFenmeTroPageFragment.newInstance(0, 5));
					subFragments.add(HkFenmeTroPageFragment.newInstance(0, 6));
				} else {
					refresh.setVisibility(View.VISIBLE);
					subFragments.add(HkFenmeTroFragment.newInstance(0, 0));
					subFragments.add(HkFenmeTroFragment.newInstance(0, 1));
					subFragments.add(HkFenmeTroFragment.newInstance(0, 2));
					subFragments.add(HkFenmeTroFragment.newInstance(0, 3));
					subFragments.add(HkFenmeTroFragment.newInstance(0, 4));
					subFragments.add(HkFenmeTroFragment.newInstance(0, 5));
					subFragments.add(HkFenmeTroFragment.newInstance(0, 6));
				}
				break;
			case 66:
				// Two tabs, "up" then "down", with the remark shown.
				tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_market_industry_downup_array);
				refresh.setVisibility(ConfigurationUtils.isUSQuoteTypeSs()?View.GONE : View.VISIBLE);
				subFragments.add(IndustryFragment.newInstance("up"));
				subFragments.add(IndustryFragment.newInstance("down"));
				SubMenuFragment.showTalroTiaRemark();
				break;
			case 16:
				tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_market_industry_downup_array);
				if (ConfigurationUtils.isHkQuoteTypeSs()) {
					refresh.setVisibility(View.GONE);
					subFragments.add(IndustryHkFragment.newInstance("up"));
					subFragments.add(IndustryHkFragment.newInstance("down"));
				} else {
					refresh.setVisibility(View.VISIBLE);
					subFragments.add(IndustryUpDownFragment.newInstance("up"));
					subFragments.add(IndustryUpDownFragment.newInstance("down"));
				}
				break;
			case 31:
				tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_market_industry_downup_array);
				refresh.setVisibility(View.VISIBLE);
				// Both tabs take the pending sortType, which is then reset to 0. For example, a
				// pending sortType of 2 reaches both fragments, and the next creation of this
				// category starts from 0.
				subFragments.add(IndustryListFragment.newInstance(0, QuoteDataMapper.sortType));
				subFragments.add(IndustryListFragment.newInstance(1, QuoteDataMapper.sortType));
				QuoteDataMapper.sortType = 0;
				break;
			case 65:
				// Shows the sort button that initViews binds to the static
				// SubMenuFragment.imageView2.
				SubMenuFragment.imageView2.setVisibility(View.VISIBLE);
				tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_marketus_constituent_array);
				refresh.setVisibility(ConfigurationUtils.isUSQuoteTypeSs() ? View.GONE: View.VISIBLE);
				SubMenuFragment.showTalroTiaRemark();
				subFragments.add(UsConstituentFragment.newInstance("US.DJI30"));
				subFragments.add(UsConstituentFragment.newInstance("US.NDI3K"));
				subFragments.add(UsConstituentFragment.newInstance("US.SPI500"));
				break;
			case 14:
				tabFlags = new boolean[]{true, true};
				SubMenuFragment.imageView2.setVisibility(View.VISIBLE);
				// The two titles are built from single strings instead of an array, in the same
				// ETF then LIP order as the fragments.
				tabTitles = new String[] { CommonUtils.getString(R.string.com_talrotia_market_hk_etf), CommonUtils.getString(R.string.com_talrotia_market_hk_lip) };
				if (ConfigurationUtils.isHkQuoteTypeSs()) {
					refresh.setVisibility(View.GONE);
					subFragments.add(SectorListFragment.newInstance("ETF"));
					subFragments.add(SectorListFragment.newInstance("LIP"));
				} else {
					refresh.setVisibility(View.VISIBLE);
					subFragments.add(SectorEtfFragment.newInstance("ETF"));
					subFragments.add(SectorEtfFragment.newInstance("LIP"));
				}
				break;
			case 100:
				tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_market_analysis);
				refresh.setVisibility(View.VISIBLE);
				subFragments.add(new TransPieFragment());
				subFragments.add(new TurnoverFragment());
				subFragments.add(new MarketIndexFragment());
				break;
			case 993:
			case 994:
			case 995:
				// The three dividend categories share these two tabs and pass the category on to
				// tell them apart; refresh visibility is not set here.
				tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_calendar_dividend_array);
				subFragments.add(CalendarDividendFragment.newInstance(category));
				subFragments.add(DividendSplitFragment.newInstance(category));
				break;
			case 60:
				// Categories 60 to 63 differ only in the exchange code passed to addMarketTabs.
				addMarketTabs("US.NASDAQ");
				break;
			case 61:
				addMarketTabs("US.NYSE");
				break;
			case 62:
				addMarketTabs("US.NYSE-M");
				break;
			case 63:
				addMarketTabs("US.ARCA");
				break;
			case 8:
				// IPO screen: three tabs, calendar first and an extra tab last.
				refresh.setVisibility(View.GONE);
				subFragments.add(new CalendarIpoFragment());
				tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_calendar_IPO_array);
				// The streaming IPO tab is used only when the streaming right is available and the
				// HK quote type is Ss; otherwise the plain IPO tab is used.
				if (CommonUtils.isStreamingRightAvailable() && ConfigurationUtils.isHkQuoteTypeSs())
					subFragments.add(new IpoStreamingFragment());
				else
					subFragments.add(new IpoFragment());
				subFragments.add(new ExtraTabFragment());
				break;
		}
	}

	/**
	 * Needs view to be inflated first and reads title and category, so setParams must already have
	 * run.
	 */
	public void initViews() {
		refresh = (ImageView) view.findViewById(R.id.refresh);
		modeButton = (ImageView) view.findViewById(R.id.mode);
		backButton = (ImageView) view.findViewById(R.id.back);
		// Reassigns the static SubMenuFragment.imageView2, so it points at the sort button of the
		// screen created last.
		imageView2 = (ImageView) view.findViewById(R.id.sort);
		imageView2.setOnClickListener(toolbarClickListener);
		refresh.setOnClickListener(toolbarClickListener);
		final MarketFragment fragment_this = this;
		// Back closes the host activity, but only while the fragment is still attached to one.
		backButton.setOnClickListener(v -> {
			Activity activity = fragment_this.getActivity();
			if (activity != null) {
				activity.finish();
			}
		});
		// The icon index follows the shared mode, so the icon matches the mode carried over from
		// earlier screens.
		modeButton.setImageResource(iconResIds[QuoteDataUtils.mode]);
		modeButton.setOnClickListener(v -> fragment_this.changeViewMode());
		// viewPager
		tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
		tabStrip.setTabSelectedListener(new TabPagerStrip.TabSelectedListener() {
			@Override
			public void onTabReSelected(int position) {
				changeViewMode();
				tabStrip.setItemIcon(position, iconResIds[QuoteDataUtils.mode]);
			}

			@Override
			public void onTabSelected(int position) {
				// Saves currentIndex from the superclass, not the position argument: 18, 19 and 20
				// go to RankTabSettings, 33 and 34 to RankModeSettings, 60 to 63 to
				// MarketTabSettings, and other categories save nothing.
				tabStrip.setItemIcon(currentIndex, iconResIds[QuoteDataUtils.mode]);
				if (category == 18) {
					RankTabSettings.firstRankTab = currentIndex;
				}
				if (category == 19) {
					RankTabSettings.secondRankTab = currentIndex;
				}
				if (category == 20) {
					RankTabSettings.thirdRankTab = currentIndex;
				}
				if (category == 33) {
					RankModeSettings.firstAshareRankTab = currentIndex;
				}
				if (category == 34) {
					RankModeSettings.secondAshareRankTab = currentIndex;
				}
				if (category == 60) {
					MarketTabSettings.nasdaqTab = currentIndex;
				}
				if (category == 61) {
					MarketTabSettings.nyseTab = currentIndex;
				}
				if (category == 62) {
					MarketTabSettings.nyseMTab = currentIndex;
				}
				if (category == 63) {
					MarketTabSettings.arcaTab = currentIndex;
				}

			}
		});
		viewPager = (ViewPager) view.findViewById(R.id.viewpage);
		// The adapter is given this fragment, the child fragment manager and the subFragments list
		// that initScroll fills.
		pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), subFragments);
		viewPager.addOnPageChangeListener(pageChangeListener);
		((TransTextView) view.findViewById(com.qualevik.fidosdklib.R.id.title)).setText(title);
		centerTitle = (TransTextView) view.findViewById(com.qualevik.fidosdklib.R.id.time);
		rightSubTitle = (TransTextView) view.findViewById(R.id.time2);
		leftTitle = (TransTextView) view.findViewById(R.id.remark_forex_rate);
		remarkView = (TransTextView) view.findViewById(R.id.talrotia_remark);
		// Runs last, after every view and the adapter are bound.
		initSubMenu(category);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		// Only the class that matches the HK quote type gets the mode at creation; changeViewMode
		// updates the other class when it is toggled.
		if (ConfigurationUtils.isHkQuoteTypeSs()) {
			ViewModeQuoteListFragment.setViewMode(QuoteDataUtils.mode);
		} else {
			QuoteListFragment.setViewMode(QuoteDataUtils.mode);
		}
		view = inflater.inflate(R.layout.com_talrotia_viewpager_basefrag, container, false);
		// Swiping is re-enabled and the page-change timestamp reset before the views and listeners
		// are built.
		pageSwipeAllowed = true;
		lastPageChangeTime = System.currentTimeMillis();
		initViews();
		return view;
	}

	public void setParams(int category, String dataString) {
		this.category = category;
		this.title = dataString;
	}
}
