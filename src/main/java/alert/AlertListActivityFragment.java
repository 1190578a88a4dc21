/*
 * Shows a two-page alert screen, with an AlertedFragment at index 0 and an EvroRexFragment at
 * index 1 in a ViewPager, plus an edit mode that swaps the main content for a PriceEditFragment.
 * onViewCreated looks up the views, attaches the search fragment and then calls initScroll, which
 * builds the pages and picks the starting tab. Page changes from the pager and calls to changeMenu
 * keep childFM, the tab strip and the shared static edit icon in step. Entering edit mode copies
 * the EvroRexFragment list into the search fragment, and leaving it copies that list back.
 */
package alert;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import alertdata.AlertData;
import app.price.keypad.PriceEditFragment;
import app.pricealert.ui.AlertedFragment;
import app.evrorex.EvroRexFragment;
import quote.QuoteItem;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

public class AlertListActivityFragment extends BaseFragment {
    /**
     * Static, so it is shared across every instance of this screen; onViewCreated overwrites it
     * with the newest view's icon.
     */
    public static ImageView editIcon;
    public boolean editMode = false;
    /**
     * Set when the view is destroyed; the next onPageSelected then reselects the remembered tab
     * instead of the page the pager reports.
     */
    public boolean pendingIndexRestore = false;
    private int initialIndex;
    public PriceEditFragment searchFragment;
    private List<Fragment> fragments;
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private View normalTitle, editTitle;
    private ImageView backIcon, backTitleIcon;
    private View mainContent;
    private View editContent;
    private MyFragmentPageAdapter pagerAdapter;
    /**
     * One listener serves the edit icon and the back arrow in the edit title; it dispatches on
     * view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.edit) {
                changeEditMode();
            } else if (id == R.id.search) {
                showPopupBar(true);
            } else if (id == R.id.back_title) {
                StockViewHelper.setGAevent("Back", "Back_button");
                AlertListActivityFragment.this.onKeyBack();
            }

        }
    };

    static void syncEditIconVisibility(final AlertListActivityFragment screen, final int index) {
        screen.setEditIconVisibility(index);
    }

    /**
     * Only indexes 0 and 1 change the icon: it is hidden on the AlertedFragment page and shown on
     * the EvroRexFragment page; any other index leaves it as it was.
     */
    private void setEditIconVisibility(final int index) {
        if (index == 0) {
            editIcon.setVisibility(View.GONE);
        } else if (index == 1) {
            editIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void _refresh(List<QuoteItem> quteReturnItems) {
        if (childFM != null) {
            childFM._refresh(quteReturnItems);
        }
        if (searchFragment != null) {
            searchFragment._refresh(quteReturnItems);
        }

    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Hides the normal title and main content and shows the edit title and edit content.
     */
    public void changeEditMode() {
        normalTitle.setVisibility(View.GONE);
        editTitle.setVisibility(View.VISIBLE);
        editContent.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.GONE);
        editMode = true;

        if (searchFragment != null) {
            //refresh
            StockViewHelper.setRefreshSelectedFragment(searchFragment);
        }
        // The copy runs only when the active page is an EvroRexFragment whose data is ready. The
        // new ArrayList gives the search adapter its own list object holding the same elements.
        if (childFM != null && (childFM instanceof EvroRexFragment) && ((AlertBaseFragment) childFM).dataReady) {
            List<AlertData> list = new ArrayList<>(((EvroRexFragment) childFM).adapter.getmList());
            searchFragment.adapter.setList(list);
        }

    }

    @Override
    public void changeMenu(int index) {
        if (normalTitle.getVisibility() == View.GONE) {
            onKeyBack();
        }
        // Selecting the tab that is already current, once lastChildIndex has been set, refreshes
        // that page and scrolls it to the top instead of switching. Resetting lastChildIndex to -1
        // bypasses this branch.
        if (lastChildIndex != -1 && currentChildIndex == index) {
            childFM.refreshChildAndScrollTop();
            return;
        }
        super.changeMenu(index);
        childFM = (RefreshContentFragment) fragments.get(index);
        tabStrip.setCurrentItem(index);
        setEditIconVisibility(index);
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
        if (searchFragment != null) {
            searchFragment.setLoadingVisibility(false);
        }
    }

    /**
     * The titles array and the fragments list must stay in the same order, because the tab strip
     * pairs them by position.
     */
    public void initScroll() {
        fragments = new ArrayList<>();
        final Resources res = CommonUtils.resources;
        String[] titles = {res.getString(R.string.com_talrotia_menu_alerted), res.getString(R.string.com_talrotia_menu_monitoring)};

        fragments.add(new AlertedFragment());
        fragments.add(new EvroRexFragment());

        initialIndex = 0;
        // A pending jump position is used once and then reset to -1. Without one, the screen
        // reopens on currentChildIndex, which onDestroyView does not reset.
        if (CommonUtils.jumpPosition != -1) {
            initialIndex = CommonUtils.jumpPosition;
            CommonUtils.jumpPosition = -1;
        } else {
            initialIndex = currentChildIndex;
        }
        pagerAdapter = new MyFragmentPageAdapter(AlertListActivityFragment.this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        childFM = (RefreshContentFragment) fragments.get(initialIndex);

        tabStrip.setTitles(viewPager, titles);
        tabStrip.setCurrentItem(initialIndex);
        setEditIconVisibility(initialIndex);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // AlertManager.codeNames is emptied each time this view is inflated.
        final View v = inflater.inflate(R.layout.com_talrotia_price_alert_main, container, false);
        AlertManager.codeNames.clear();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is told the list is empty before the references are dropped, so it stops
        // serving the old pages.
        fragments.clear();
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter = null;
        viewPager = null;
        childFM = null;
        if (searchFragment != null) {
            CommonUtils.removeFragment(this, searchFragment);
            searchFragment = null;
        }
        fragments = null;
        // Together with lastChildIndex = -1, this makes the next onPageSelected restore
        // currentChildIndex and skip the refresh-only branch of changeMenu.
        pendingIndexRestore = true;
        lastChildIndex = -1;
        // The shared icon is released only while it is still this screen's own.
        if (getView() != null && editIcon == getView().findViewById(R.id.edit)) {
            editIcon = null;
        }
    }

    /**
     * Reverses changeEditMode and points refreshes back at the active page. When the active page
     * is an EvroRexFragment with ready data, it receives a copy of the search fragment's list.
     */
    public void onKeyBack() {
        normalTitle.setVisibility(View.VISIBLE);
        editTitle.setVisibility(View.GONE);
        editContent.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
        editMode = false;
        StockViewHelper.setRefreshSelectedFragment((RefreshContentFragment) childFM);
        if (searchFragment != null) {
            searchFragment.dismissKeyboard();
            List<AlertData> list = new ArrayList<>(searchFragment.adapter.getmList());
            //update list
            if (childFM != null && (childFM instanceof EvroRexFragment) && ((AlertBaseFragment) childFM).dataReady) {
                ((EvroRexFragment) childFM).adapter.setList(list);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        normalTitle = view.findViewById(R.id.normal_title);
        editTitle = view.findViewById(R.id.edit_title);

        editIcon = view.findViewById(R.id.edit);
        backIcon = view.findViewById(R.id.back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockViewHelper.setGAevent("Back", "Back_button");
                // The fragment may already be detached, in which case there is no activity to
                // finish.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.finish();
            }
        });
        backTitleIcon = view.findViewById(R.id.back_title);

        editIcon.setOnClickListener(clickListener);
        backTitleIcon.setOnClickListener(clickListener);

        tabStrip = view.findViewById(R.id.id_tab);
        viewPager = view.findViewById(R.id.viewpage);

        mainContent = view.findViewById(R.id.main_content);
        editContent = view.findViewById(R.id.edit_content);

        // The search fragment must be attached and the pager and tab strip looked up before
        // initScroll, which uses them.
        CommonUtils.switchFragment(this, R.id.edit_content, searchFragment = new PriceEditFragment());
        initScroll();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(final int state) {
        }

        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        public void onPageSelected(final int position) {
            // While a restore is pending, a selection that differs from currentChildIndex is
            // replaced by currentChildIndex and the flag is cleared. A matching selection falls
            // through to the normal path and leaves the flag set.
            if (pendingIndexRestore) {
                if (position != currentChildIndex) {
                    lastChildIndex = -1;
                    changeMenu(currentChildIndex);
                    pendingIndexRestore = false;
                    return;
                }
            }
            changeMenu(position);
            syncEditIconVisibility(AlertListActivityFragment.this, position);
        }
    }
}
