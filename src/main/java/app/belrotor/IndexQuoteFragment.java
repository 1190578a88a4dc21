/*
 * Pages through the quotes of a list of index codes, one MarketIndexFragment2 per code, under a
 * title bar with back, refresh, sort and view-mode icons. initViews takes the codes and start page
 * from QuoteDataUtils, from the default chart code, or from state saved before a theme change.
 * Each page change runs loadCurrentCode, which points childFM at the page shown. The refresh, sort
 * and mode icons, and incoming quote updates through _refresh, all act on childFM.
 * updateTimeRemark rewrites the time line and the A-share hints according to the prefix of
 * currentCode.
 */
package app.belrotor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.BaseStreamingQuoteFragment;
import com.talrotia.library.mq.basefragments.MultiSortArrowFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import app.futures.cache.MarketDataCache;
import app.market.global.QuoteDataUtils;
import quote.QuoteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment paging through the quotes of a list of indexes
 */
public class IndexQuoteFragment extends BaseFragment {
    /**
     * Static so it outlives the fragment. configChangeByThemeSavaData fills it before a theme
     * change, and initViews of the next instance reads it once and clears it.
     */
    private static Bundle savedBundle;
    private ImageView sortIcon;
    private List<String> codes = new ArrayList<>();
    private LinearLayout ashareSzHintLayout, ashareHintLayout, timeLayout;
    private TransTextView ashareHintText, titleText3, timeText, remarkText;

    /**
     * Indexed by QuoteDataUtils.mode, so that mode must be 0 or 1.
     */
    protected final int[] modeIcons = new int[]{R.drawable.com_talrotia_icon_list_view, R.drawable.com_talrotia_icon_graph_view};

    private int currentPosition;

    /**
     * Code of the page shown, set by loadCurrentCode. updateTimeRemark reads its prefix.
     */
    public String currentCode;

    private ViewPager viewPager;
    private ImageView refreshIcon;
    private ContentPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_a_index_base, container, false);
        initViews();
        return view;
    }

    private void initViews() {
        ImageView backIcon = view.findViewById(R.id.back);
        refreshIcon = view.findViewById(R.id.refresh);
        refreshIcon.setVisibility((ConfigurationUtils.isHkQuoteTypeSs()) ? View.GONE : View.VISIBLE);
        ImageView modeIcon = view.findViewById(R.id.mode);
        modeIcon.setImageResource(modeIcons[QuoteDataUtils.mode]);
        modeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeViewMode();
            }
        });
        // Pushes the stored mode to BaseStreamingQuoteFragment before any page fragment is
        // created.
        applyViewMode();
        sortIcon = view.findViewById(R.id.sort);
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // childFM is read at tap time, so the popup belongs to whichever page is shown
                // then.
                RefreshContentLibFragment childFM = IndexQuoteFragment.this.childFM;
                if (childFM instanceof MultiSortArrowFragment) {
                    SortByFieldPopupWindow popupWindow = ((MultiSortArrowFragment) childFM).sortPopupWindow;
                    if (popupWindow != null) {
                        popupWindow.show();
                    }
                }
            }
        });
        CommonUtils.reSizeView(backIcon, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        CommonUtils.reSizeView(refreshIcon, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        CommonUtils.reSizeView(sortIcon, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        CommonUtils.reSizeView(modeIcon, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);

        timeLayout = view.findViewById(R.id.time_ll);
        timeText = view.findViewById(com.qualevik.fidosdklib.R.id.time);
        ashareHintLayout = view.findViewById(R.id.ashare_hint);
        ashareSzHintLayout = view.findViewById(R.id.ashare_sz_hint);
        ashareHintText = view.findViewById(R.id.ashare_hint_tv);
        remarkText = view.findViewById(R.id.talrotia_remark);

        // Layouts that include the remark view show it in place of the time text until
        // updateTimeRemark makes the time visible again.
        if (remarkText != null) {
            timeText.setVisibility(View.GONE);
            remarkText.setVisibility(View.VISIBLE);
        }
        timeLayout.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the current page to request data, passing whether
                // SettingLibHelper.updateType is 1.
                childFM.performRequest(SettingLibHelper.updateType == 1);
            }
        });
        titleText3 = view.findViewById(com.qualevik.fidosdklib.R.id.title);
        codes.clear();
        // A selected position from QuoteDataUtils is used only once and then reset to -1. A later
        // fragment with no new selection falls back to the default chart code alone.
        if (QuoteDataUtils.selectedIndexPos != -1) {
            codes.addAll(QuoteDataUtils.indexCodeList);
            currentPosition = QuoteDataUtils.selectedIndexPos;
            QuoteDataUtils.selectedIndexPos = -1;
        } else {
            codes.add(StockViewHelper.defaultChartCode);
            currentPosition = 0;
        }
        // State saved across a theme change takes priority over both sources above.
        if (savedBundle != null) {
            currentPosition = savedBundle.getInt("POSITION");
            codes = savedBundle.getStringArrayList("CODES");
            savedBundle = null;
        }

        viewPager = view.findViewById(R.id.view_pager);
        pagerAdapter = new ContentPagerAdapter(getChildFragmentManager());
        // A new pager starts on page 0, and setCurrentItem(0) then fires no onPageSelected. So the
        // first page is loaded here, and any other start page is loaded by the listener.
        if (currentPosition == 0) {
            loadCurrentCode();
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                loadCurrentCode();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Must follow addOnPageChangeListener, so that moving to a saved non-zero page runs
        // loadCurrentCode.
        viewPager.setCurrentItem(currentPosition);
    }

    private void loadCurrentCode() {
        currentCode = codes.get(currentPosition);
        Object obj = StockViewHelper.extraParamMap.get(currentCode);
        String name = obj != null ? obj.toString() : "";
        // The title comes from StockViewHelper.extraParamMap for the code, or from MarketDataCache
        // when that entry is missing or empty.
        name = StringUtil.isEmpty(name) ? MarketDataCache.getIndexName(currentCode) : name;
        titleText3.setText(name);
        // childFM always tracks the page shown, so the refresh, sort and view-mode actions reach
        // it. The page is committed at once, so the pager's own instantiateItem finds it by its tag
        // instead of adding it a second time.
        childFM = (RefreshContentFragment) pagerAdapter.instantiateItem(viewPager, currentPosition);
        pagerAdapter.finishUpdate(viewPager);
    }

    /**
     * updateTime must be a String[]. It is passed to QuoteUtils.getAllRefreshTime with the market
     * picked from the current code: HK for codes starting with HSIS, SZ for codes starting with
     * SZ, and SH for the rest.
     */
    public void updateTimeRemark(Object updateTime, boolean ashare) {
        String[] timeInfo = (String[]) updateTime;
        timeLayout.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        if (currentCode.startsWith("HSIS")) {
            ashareHintLayout.setVisibility(View.GONE);
            ashareSzHintLayout.setVisibility(View.GONE);
            String remark = CommonUtils.getString(R.string.com_talrotia_tip_realtime);
            // This branch puts a space between the remark and the time, while the A-share branch
            // below joins them without one.
            String date = String.format("%s %s", remark, QuoteUtils.getAllRefreshTime(timeInfo, "HK"));
            timeText.setText(date);
        } else {
            ashareHintLayout.setVisibility(ashare ? View.VISIBLE : View.GONE);
            String remark = CommonUtils.getString(R.string.com_talrotia_market_indexquote_index15);
            // Only SZ codes show the SZ hint layout, and both SZ and SH codes show the shared hint
            // layout when ashare is true.
            boolean isSZ = currentCode.startsWith("SZ");
            if (isSZ) {
                ashareSzHintLayout.setVisibility(ashare ? View.VISIBLE : View.GONE);
                ashareHintText.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sz));
            } else {
                ashareSzHintLayout.setVisibility(View.GONE);
                ashareHintText.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sh));
            }
            String date = remark + QuoteUtils.getAllRefreshTime(timeInfo, isSZ ? "SZ" : "SH");
            timeText.setText(date);
        }
    }

    private void applyViewMode() {
        BaseStreamingQuoteFragment.setViewMode(QuoteDataUtils.mode);
    }

    public void changeViewMode() {
        // Only a MarketIndexFragment2 page switches mode, so taps on other child types do nothing.
        if (childFM instanceof MarketIndexFragment2) {
            ((MarketIndexFragment2) childFM).changeViewMode();
        }
    }

    @Override
    public void _refresh(List<QuoteItem> quoteItems) {
        // An empty update is dropped and never reaches the page.
        if (quoteItems.size() == 0) {
            return;
        }
        if (childFM != null) {
            childFM._refresh(quoteItems);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    public void setHasConstituents(boolean has) {
        sortIcon.setVisibility(has ? View.VISIBLE : View.GONE);
    }

    @Override
    public void configChangeByThemeSavaData() {
        // Replaces any earlier saved state. The cast holds because codes is only ever an
        // ArrayList, either from its initialiser or from getStringArrayList.
        savedBundle = new Bundle();
        savedBundle.putInt("POSITION", currentPosition);
        savedBundle.putStringArrayList("CODES", (ArrayList<String>) this.codes);
    }


    /**
     * Adapter to generate pages for tabs
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {
        private SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();

        public ContentPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions beyond codes give null. Fragments are cached by position, one
            // MarketIndexFragment2 instance for each page.
            if (codes.size() > position) {
                int index = position;
                if (fragmentCache.get(index) == null) {
                    fragmentCache.put(index, new MarketIndexFragment2());
                }
                return fragmentCache.get(index);
            }
            return null;
        }

        @Override
        public int getCount() {
            // One page per code. codes only changes inside initViews, so the page count is set
            // before the adapter is attached.
            return codes.size();
        }

    }

    public void setRefreshIconStasu(boolean state) {
        // Overrides the visibility that initViews set from isHkQuoteTypeSs.
        refreshIcon.setVisibility(state ? View.VISIBLE : View.GONE);

    }
}
