/*
 * Hosts a pager of index detail pages under a title bar with back, refresh, sort and view-mode
 * buttons. initViews takes its code list and starting page from the static savedState left by a
 * theme change. Failing that, it uses a selection handed over through QuoteDataUtils, and
 * otherwise the default index code alone. Each page change sets currentCode, the title and
 * childFM, and the refresh, sort, view-mode and data refresh calls all forward to that childFM.
 * updateTimeRemark fills the time line and the A-share hints for the current code.
 */
package app.belrotor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.marketquote.basefragments.MultiSortableFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.marketquote.basefragments.ViewModeQuoteListFragment;

import app.market.global.QuoteDataUtils;
import quote.QuoteItem;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.futures.cache.MarketDataCache;

import java.util.ArrayList;
import java.util.List;

public class IndexBaseFragment extends BaseFragment {
    /**
     * Indexed by QuoteDataUtils.mode, so that mode must be 0 or 1.
     */
    public final int[] viewModeIcons = {R.drawable.com_talrotia_icon_list_view, R.drawable.com_talrotia_icon_graph_view};
    public ImageView refreshIcon;
    public ImageView sortIcon;
    public LinearLayout timeLayout, ashareHintLayout, ashareSzHintLayout;
    public TransTextView timeText, ashareHintText, remarkText;
    public String currentCode;
    public ViewPager viewPager;
    public TransTextView titleText;
    public IndexPagerAdapter pagerAdapter;
    public int currentPosition;
    public List<String> codes = new ArrayList<>();

    private void initViews() {
        ImageView back = view.findViewById(R.id.back);
        refreshIcon = view.findViewById(R.id.refresh);
        // The manual refresh button is hidden when isHkQuoteTypeSs reports true;
        // setRefreshIconStasu can change this later.
        refreshIcon.setVisibility(!ConfigurationUtils.isHkQuoteTypeSs() ? View.VISIBLE : View.GONE);
        ImageView mode = view.findViewById(R.id.mode);
        mode.setImageResource(viewModeIcons[QuoteDataUtils.mode]);
        mode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeViewMode();
            }
        });
        // Pushes the shared mode into ViewModeQuoteListFragment before any page is created, so new
        // pages open in that mode.
        applyViewMode();
        sortIcon = view.findViewById(R.id.sort);
        sortIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a MultiSortableFragment child offers a sort popup; otherwise, or while its
                // popup is null, the tap does nothing.
                if (childFM instanceof MultiSortableFragment) {
                    SortByFieldPopupWindow sortByFieldPopupWindow = ((MultiSortableFragment) childFM).sortPopup;
                    if (sortByFieldPopupWindow != null)
                        sortByFieldPopupWindow.show();
                }
            }
        });
        CommonUtils.reSizeView(back, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        CommonUtils.reSizeView(refreshIcon, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        CommonUtils.reSizeView(sortIcon, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        CommonUtils.reSizeView(mode, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        timeLayout = view.findViewById(R.id.time_ll);
        timeText = view.findViewById(com.qualevik.fidosdklib.R.id.time);
        ashareHintLayout = view.findViewById(R.id.ashare_hint);
        ashareSzHintLayout = view.findViewById(R.id.ashare_sz_hint);
        ashareHintText = view.findViewById(R.id.ashare_hint_tv);
        remarkText = view.findViewById(R.id.talrotia_remark);
        // A layout with a remark view shows it in place of the time text; updateTimeRemark makes
        // the time text visible again.
        if (remarkText != null) {
            timeText.setVisibility(View.GONE);
            remarkText.setVisibility(View.VISIBLE);
        }
        timeLayout.setVisibility(View.VISIBLE);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity act = getActivity();
                if (act != null) {
                    act.finish();
                }
            }
        });
        refreshIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag passed is true only when SettingLibHelper.updateType is 1.
                childFM.performRequest(SettingLibHelper.updateType == 1);
            }
        });
        titleText = view.findViewById(com.qualevik.fidosdklib.R.id.title);
        codes.clear();
        // A value of -1 means no selection was handed over. The position is reset to -1 after
        // reading, so the handover is used once and a later open falls back to the default index
        // code.
        if (QuoteDataUtils.selectedIndexPos != -1) {
            codes.addAll(QuoteDataUtils.indexCodeList);
            currentPosition = QuoteDataUtils.selectedIndexPos;
            QuoteDataUtils.selectedIndexPos = -1;
        } else {
            codes.add(StockViewHelper.defaultIndexCode);
            currentPosition = 0;
        }
        // State saved before a theme change wins over both sources above and is dropped after one
        // use; codes is replaced by the saved list, not refilled.
        if(savedState != null){
            currentPosition = savedState.getInt("POSITION");
            codes = savedState.getStringArrayList("CODES");
            savedState = null;
        }
        viewPager = view.findViewById(R.id.view_pager);
        pagerAdapter = new IndexPagerAdapter(getChildFragmentManager());
        // Page 0 is the pager's starting item, so setCurrentItem(0) below does not change the item
        // and fires no onPageSelected; the title and child are set here instead. Any other start
        // page reaches showCurrentPage through that listener.
        if (currentPosition == 0) showCurrentPage();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept up to date so showCurrentPage and configChangeByThemeSavaData use the page
                // the user is on.
                currentPosition = position;
                showCurrentPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void _refresh(List<QuoteItem> quotes) {
        // Empty updates, and updates that arrive before any page is shown, are dropped.
        if (quotes.size() != 0 && childFM != null) {
            childFM._refresh(quotes);
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    public void changeViewMode() {
        // Only a MarketIndexFragment child can switch view mode; for any other child the tap does
        // nothing.
        if (childFM instanceof MarketIndexFragment) {
            ((MarketIndexFragment) childFM).changeViewMode();
        }
    }

    @Override
    public void configChangeByThemeSavaData() {
        // when change theme ,Use index data
        savedState = new Bundle();
        savedState.putInt("POSITION", currentPosition);
        // The cast holds because this class only sets codes to an ArrayList, either created here
        // or taken from the bundle.
        savedState.putStringArrayList("CODES", (ArrayList<String>) codes);
    }

    public final void applyViewMode() {
        ViewModeQuoteListFragment.setViewMode(QuoteDataUtils.mode);
    }

    public final void showCurrentPage() {
        // currentPosition must lie within codes, or get throws.
        currentCode = codes.get(currentPosition);
        // The title comes from indexNameMap; when that has no entry or an empty name,
        // MarketDataCache.getIndexName is asked instead.
        Object tempZcode = StockViewHelper.indexNameMap.get(currentCode);
        String tempName = tempZcode != null ? tempZcode.toString() : "";
        if (StringUtil.isEmpty(tempName)) {
            tempName = MarketDataCache.getIndexName(currentCode);
        }
        titleText.setText(tempName);
        // instantiateItem hands back the fragment already held for this page when there is one,
        // otherwise it asks getItem; the result becomes childFM for all forwarded calls.
        childFM = (RefreshContentFragment) pagerAdapter.instantiateItem(viewPager, currentPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_a_index_base, container, false);
        initViews();
        return view;
    }

    public void setHasConstituents(boolean hasConstituents) {
        // The sort icon is shown only while the current index has constituents to sort.
        sortIcon.setVisibility(hasConstituents ? View.VISIBLE : View.GONE);
    }

    /**
     * Static, so it outlives the fragment instance that a theme change recreates; the next
     * initViews reads it and sets it back to null.
     */
    public static Bundle savedState;

    public void setRefreshIconStasu(boolean flag) {
        refreshIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void updateTimeRemark(Object timeString, boolean showBtn) {
        // The caller must pass a String[], or this cast throws.
        String src[] = (String[]) timeString;
        timeLayout.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        // Codes starting with HSIS use HK refresh times, hide both A-share hints and skip the
        // remark text.
        if (currentCode.startsWith("HSIS")) {
            ashareHintLayout.setVisibility(View.GONE);
            ashareSzHintLayout.setVisibility(View.GONE);
            timeText.setText(String.format("%s %s", CommonUtils.getString(R.string.com_talrotia_tip_realtime), QuoteUtils.getAllRefreshTime(src, "HK")));
            return;
        }
        ashareHintLayout.setVisibility(showBtn ? View.VISIBLE : View.GONE);
        // The market comes from the code prefix: "SZ399001" gives SZ, and any code not starting
        // with SZ, such as "SH000001", gives SH.
        String RtName = QuoteUtils.getAllRefreshTime(src, currentCode.startsWith("SZ") ? "SZ" : "SH");
        String remark = CommonUtils.getString(R.string.com_talrotia_market_indexquote_index15);
        if (currentCode.startsWith("SZ")) {
            // The extra SZ hint follows showBtn only for SZ codes; for every other code it is
            // hidden.
            ashareSzHintLayout.setVisibility(showBtn ? View.VISIBLE : View.GONE);
            ashareHintText.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sz));
        } else {
            ashareSzHintLayout.setVisibility(View.GONE);
            ashareHintText.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sh));
        }
        timeText.setText(remark + RtName);
    }

    public class IndexPagerAdapter extends FragmentPagerAdapter {
        /**
         * Caches one MarketIndexFragment per position, so getItem returns the same instance each
         * time it is asked for that page.
         */
        public SparseArray<Fragment> fragments = new SparseArray<>();

        public IndexPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // each page has its own fragment instance
        @Override
        public Fragment getItem(int position) {
            // Positions past the end of codes get no fragment.
            if (codes.size() > position) {
                // Each page maps to its own key and gets its own MarketIndexFragment.
                int key = position;
                if (fragments.get(key) == null) {
                    fragments.put(key, new MarketIndexFragment());
                }
                return fragments.get(key);
            }
            return null;
        }

        @Override
        public int getCount() {
            return codes.size();
        }
    }
}
