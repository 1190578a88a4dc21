/*
 * Shows a two-tab warrant screen backed by a ViewPager: a WarrantCbbcFragment first and, in
 * portrait only, a WarrantDistributionFragment. onViewCreated() reads the requested orientation,
 * wires the title bar and tab buttons, then calls setupViewPager(). That method builds the pages,
 * applies any pending CommonUtils.jumpPosition, and syncs tab selection, the refresh button and
 * the orientation listener to currentTab. Each page change repeats that sync, and childFM follows
 * the current page so _refresh() and forceRefresh() reach it. The BaseOrientationListener runs
 * only while the first tab is shown and the fragment is resumed.
 */
package warrant.cbbc;

import quote.QuoteItem;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.warrant.WarrantCbbcFragment;
import app.warrant.distribution.WarrantDistributionFragment;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.market.MergeTopBarTabView;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.LandActivity;

import java.util.ArrayList;
import java.util.List;

import app.quote2.QuoteData;

public class WarrantBaseFragment extends BaseFragment {

    private MergeTopBarTabView warrantTab;
    private MergeTopBarTabView cbbcTab;

    private ViewPager viewPager;

    private int currentTab = 0;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Set true, with lastSwitchTime stamped, only in setupViewPager() when a jump is applied;
     * onPageSelected() clears it after reverting one page change.
     */
    public boolean pageSwitchEnabled = true;

    public long lastSwitchTime;

    private boolean landscape = false;

    @Override
    public void _refresh(List<QuoteItem> vos) {
        if (vos != null && !vos.isEmpty()) {
            if (childFM != null) {
                childFM._refresh(vos);
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        if (childFM != null) {
            childFM.forceRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_warrant_cbbc_base_layout, container, false);
        return view;
    }

    private OrientationEventListener orientationListener;
    private int requestedOrientation;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.disable();
            orientationListener = null;
        }
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // Passes false here, while Level2Fragment passes true; it runs only when the requested
            // orientation was portrait.
            WarrantCbbcFragment.clearBundle(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike Level2Fragment, resuming re-enables the listener only when the first tab is
        // current, matching updateOrientationListenerState().
        if (orientationListener != null && orientationListener.canDetectOrientation() && currentTab == 0) {
            orientationListener.enable();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup titleLy = view.findViewById(R.id.title_ly);
        ImageView back = view.findViewById(R.id.back);
        refresh = view.findViewById(R.id.refresh);
        if (getActivity() != null) {
            requestedOrientation = getActivity().getRequestedOrientation();
            // 6 is ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE. landscape must be known
            // before setupViewPager(), which leaves out the second page in landscape.
            landscape = (requestedOrientation == 6);

            titleLy.setVisibility(landscape ? View.GONE : View.VISIBLE);
            back.setOnClickListener(v -> {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
                // Leaving from landscape sets isLanguageSwitched, so the listener won't reopen the
                // landscape screen until a portrait reading clears it.
                StockViewHelper.isLanguageSwitched = landscape;
                StockViewHelper.isSplitMode = false;
            });
            orientationListener = new BaseOrientationListener(this, getActivity());
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        }
        refresh.setOnClickListener(v -> refresh());
        warrantTab = view.findViewById(R.id.tab_warrant);
        cbbcTab = view.findViewById(R.id.tab_cbbc);
        // These lambdas read the viewPager field at click time, so its assignment two lines later
        // is enough.
        warrantTab.setOnClickListener(v -> viewPager.setCurrentItem(0));
        cbbcTab.setOnClickListener(v -> viewPager.setCurrentItem(1));
        viewPager = view.findViewById(R.id.viewpage);
        // Must run after viewPager, both tabs, refresh and orientationListener are set, since it
        // uses all of them.
        setupViewPager();
    }

    private void changeTAB(int index) {
        // Reads currentTab, not index; every caller passes currentTab, so the two agree.
        childFM = (RefreshContentLibFragment) fragments.get(currentTab);
        switch (index) {
            case 0:
                warrantTab.setSelected(true);
                cbbcTab.setSelected(false);
                break;
            case 1:
                warrantTab.setSelected(false);
                cbbcTab.setSelected(true);
                break;
        }
    }

    /**
     * Only the first tab reacts to tilt; moving to the second tab stops sensor callbacks until the
     * user returns.
     */
    private void updateOrientationListenerState() {
        if (orientationListener == null) return;
        if (currentTab == 0) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    private void setupViewPager() {
        fragments = new ArrayList<>();
        WarrantCbbcFragment cbbcFragment = new WarrantCbbcFragment();
        cbbcFragment.setVertical(!landscape);
        // Both pages get the same arguments Bundle, which may be null.
        cbbcFragment.setArguments(getArguments());
        fragments.add(cbbcFragment);
        if (!landscape) {
            WarrantDistributionFragment distributionFragment = new WarrantDistributionFragment();
            distributionFragment.setArguments(getArguments());
            fragments.add(distributionFragment);
        }

        MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Right after a jump, a page change within 50 ms is undone once
                if (pageSwitchEnabled && (System.currentTimeMillis() - lastSwitchTime < 50) && position != currentTab) {
                    pageSwitchEnabled = false;
                    // Selecting currentTab again fires onPageSelected with position equal to
                    // currentTab, which passes the guard and resyncs the tab state.
                    viewPager.setCurrentItem(currentTab);
                    return;
                }
                currentTab = position;
                changeTAB(currentTab);
                updateRefreshVisibility(currentTab);
                updateOrientationListenerState();

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A pending jump is used once: it is reset to -1 here, so the next fragment built does not
        // reuse it.
        int jumpPosition = CommonUtils.jumpPosition;
        if (jumpPosition != -1) {
            // Clamped to the last page; for example a jump to 1 lands on 0 in landscape, where
            // only one page exists.
            currentTab = Math.min(jumpPosition, fragments.size() - 1);
            viewPager.setCurrentItem(currentTab);
            CommonUtils.jumpPosition = -1;
            pageSwitchEnabled = true;
            lastSwitchTime = System.currentTimeMillis();
        } else {
            viewPager.setCurrentItem(currentTab);
        }
        changeTAB(currentTab);
        updateRefreshVisibility(currentTab);
        updateOrientationListenerState();
    }

    private void updateRefreshVisibility(int position) {
        boolean showRefresh;
        if (position == 0) {
            // On the first tab the refresh button is hidden when
            // ConfigurationUtils.isHkQuoteTypeSs() is true; the distribution tab always shows it.
            showRefresh = !ConfigurationUtils.isHkQuoteTypeSs();
            refresh.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
        } else {
            refresh.setVisibility(View.VISIBLE);
        }
    }

    public void startLandAct() {
        Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), LandActivity.class);
        // Passes 52, whereas Level2Fragment passes 53 for the same LandActivity.
        intent.putExtra("activity_type", 52);
        AuxiliaryUtil.getCurActivity().startActivity(intent);
    }

}
