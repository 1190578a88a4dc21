/*
 * Hosts a two-tab alert screen: a pager with an alerted page and a monitoring page, plus an edit
 * pane that replaces the pager while edit mode is on. Edit mode is entered and left by swapping
 * view visibility. Entering copies the active monitoring list into the edit fragment, and leaving
 * copies the edited list back. Page selection goes through changeMenu, which updates childFM, the
 * tab strip and the edit icon, and quote refreshes are forwarded to childFM and the edit fragment.
 * After the view is destroyed, pendingMenuRestore makes the next page selection restore
 * currentChildIndex.
 */
package alert;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import alert2.AlertedFragment;
import alertedit.AlertEditFragment;
import quote.QuoteItem;
import monitoring.MonitoringFragment;

import java.util.ArrayList;
import java.util.List;

public class AlertPriceFragment extends BaseFragment {

    public View normalTitle;
    public ImageView backButton;
    public ImageView backTitleIcon;
    /**
     * Static and shared by every instance; each onViewCreated reassigns it, so the most recently
     * created screen owns it.
     */
    public static ImageView editIcon;
    public View editTitle;
    public TabPagerStrip tabStrip;
    public ViewPager viewPager;
    public MyFragmentPageAdapter pagerAdapter;
    public boolean editMode = false;
    public View mainContent;
    public View editContent;
    public List<Fragment> fragments;
    public int initialTabIndex;
    public AlertEditFragment editFragment;
    /**
     * Set in onDestroyView and consumed by the next onPageSelected, which then restores
     * currentChildIndex instead of the selected page.
     */
    public boolean pendingMenuRestore = false;
    public final View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.edit) {
                changeEditMode();
            } else if (id == R.id.search) {
                showPopupBar(true);
            } else if (id == R.id.back_title) {
                StockViewHelper.setGAevent("Back","Back_button");
                onKeyBack();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_talrotia_price_alert_main, container, false);

        AlertManager.codeNames.clear();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        normalTitle = view.findViewById(R.id.normal_title);
        editTitle = view.findViewById(R.id.edit_title);
        editIcon = (ImageView) view.findViewById(R.id.edit);

        backButton = (ImageView) view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StockViewHelper.setGAevent("Back","Back_button");

                // The click can arrive after detach, when getActivity returns null; then nothing
                // is finished.
                Activity act = getActivity();
                if ( act == null ) {
                    return;
                }

                act.finish();
            }
        });
        backTitleIcon = (ImageView) view.findViewById(R.id.back_title);
        editIcon.setOnClickListener(toolbarClickListener);
        backTitleIcon.setOnClickListener(toolbarClickListener);

        tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
        viewPager = (ViewPager) view.findViewById(R.id.viewpage);
        mainContent = view.findViewById(R.id.main_content);
        editContent = view.findViewById(R.id.edit_content);

        editFragment = new AlertEditFragment();

        // The edit fragment is attached to edit_content once, up front; after that only the
        // visibility of its container changes.
        CommonUtils.switchFragment(this, R.id.edit_content, editFragment);

        // Must run after the lookups above, since it configures viewPager and tabStrip.
        initScroll();
    }

    public void changeEditMode() {
        normalTitle.setVisibility(View.GONE);
        editTitle.setVisibility(View.VISIBLE);
        editContent.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.GONE);
        editMode = true;
        if ( editFragment != null )
            StockViewHelper.setRefreshSelectedFragment(editFragment);

        // The list is copied, so edits act on a separate list until onKeyBack writes it back. A
        // child that is not an active MonitoringFragment leaves the edit list untouched.
        if ( (childFM != null) &&
                (childFM instanceof MonitoringFragment) && ((MonitoringFragment) childFM).active ) {
            List<String> editList = new ArrayList<String>(((MonitoringFragment) childFM).monitorAdapter.getmList());
            editFragment.editAdapter.setList(editList);
        }
    }
    public void onKeyBack() {
        normalTitle.setVisibility(View.VISIBLE);
        editTitle.setVisibility(View.GONE);
        editContent.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
        editMode = false;
        // Points setRefreshSelectedFragment back at the current page, undoing the switch to
        // editFragment made in changeEditMode.
        StockViewHelper.setRefreshSelectedFragment((RefreshContentFragment) childFM);
        if ( editFragment != null ) {
            editFragment.dismissKeyboard();
            // The edited list is copied back only into an active monitoring child; otherwise it is
            // not carried over when edit mode ends.
            List<String> editList = new ArrayList<String>(editFragment.editAdapter.getmList());
            if ( (childFM != null) &&
                    (childFM instanceof MonitoringFragment) && ((MonitoringFragment) childFM).active ) {
                ((MonitoringFragment) childFM).monitorAdapter.setList(editList);
            }
        }
    }
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageSelected(int position) {
            // After a view rebuild, selecting a different page is overridden. Setting
            // lastChildIndex to -1 defeats changeMenu's same-page shortcut, so it switches fully
            // to currentChildIndex, and the flag is cleared for later selections.
            if(pendingMenuRestore && position != currentChildIndex){
                lastChildIndex = -1;
                changeMenu(currentChildIndex);
                pendingMenuRestore = false;
            }else{
                changeMenu(position);
                // Reapplied even when changeMenu returned early because the current page was
                // reselected.
                updateEditIcon(AlertPriceFragment.this,position);
            }
        }
    }

    public void initScroll() {
        fragments = new ArrayList<Fragment>();
        String[] startLables = {CommonUtils.context.getString(R.string.com_talrotia_menu_alerted), CommonUtils.context.getString(R.string.com_talrotia_menu_monitoring)};

        fragments.add(new AlertedFragment());
        fragments.add(new MonitoringFragment());
        initialTabIndex = 0;
        // pendingChildIndex is a one-shot request that is consumed and reset to -1; without it the
        // last currentChildIndex is kept. The chosen index must be 0 or 1, matching the two
        // fragments added above.
        if (CommonUtils.pendingChildIndex != -1) {
            initialTabIndex = CommonUtils.pendingChildIndex;
            CommonUtils.pendingChildIndex = -1;
        }else{
            initialTabIndex = currentChildIndex;
        }
        pagerAdapter = new MyFragmentPageAdapter(this, this.getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        childFM = (RefreshContentFragment) fragments.get(initialTabIndex);

        tabStrip.setTitles(viewPager, startLables);
        tabStrip.setCurrentItem(initialTabIndex);

        setEditIconVisible(initialTabIndex);
    }

    @Override
    public void changeMenu(int position) {
        // Switching pages while editing leaves edit mode first, so the edited list is copied back
        // before childFM changes.
        if ( normalTitle.getVisibility() == View.GONE ) {
            onKeyBack();
        }
        // Reselecting the current page while lastChildIndex is set only refreshes that page and
        // scrolls it to the top, skipping the switch below.
        if (lastChildIndex != -1 && currentChildIndex == position) {
            childFM.refreshChildAndScrollTop();
            return;
        }

        super.changeMenu(position);
        childFM = (RefreshContentFragment) fragments.get(position);

        tabStrip.setCurrentItem(position);

        setEditIconVisible(position);
    }
    /**
     * Static entry point used by PageChangeListener to reach the instance method.
     */
    public static void updateEditIcon(AlertPriceFragment self,int position) {
        self.setEditIconVisible(position);
    }

    @Override
    public void _refresh(List<QuoteItem> quoteItems) {
        if ( childFM != null ) {
            childFM._refresh(quoteItems);
        }

        if ( editFragment != null ) {
            editFragment._refresh(quoteItems);
        }
    }
    @Override
    public void _refreshUI(Message message) {

    }
    public final void setEditIconVisible(int position) {
        // Only positions 0 and 1 change the icon: it is hidden on the alerted page and shown on
        // the monitoring page. Any other position leaves it as it is.
        switch(position) {
            case 0:
                editIcon.setVisibility(View.GONE);
                break;
            case 1:
                editIcon.setVisibility(View.VISIBLE);
                break;
        }
    }
    @Override
    public void dismissAllLoading() {
        if ( childFM != null ) {
            childFM.setLoadingVisibility(false);
        }
        if ( editFragment != null ) {
            editFragment.setLoadingVisibility(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter is notified after the list is emptied and before its reference is dropped.
        fragments.clear();
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter = null;
        viewPager = null;
        // The shared icon is released only while it is still this screen's own.
        if (getView() != null && editIcon == getView().findViewById(R.id.edit)) {
            editIcon = null;
        }
        childFM = null;
        if ( editFragment != null ) {
            CommonUtils.removeFragment(this, editFragment);
            editFragment = null;
        }
        fragments = null;

        // These two make the first onPageSelected after recreation restore currentChildIndex
        // through a full changeMenu rather than the same-page shortcut.
        pendingMenuRestore = true;
        lastChildIndex = -1;
    }
}
