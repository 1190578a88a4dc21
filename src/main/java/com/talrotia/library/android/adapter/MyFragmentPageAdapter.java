/*
 * Pages a caller-supplied list of fragments in a ViewPager, adding a page's fragment to the
 * container in instantiateItem and removing it in destroyItem. Both calls queue onto one shared
 * FragmentTransaction that is opened lazily, and finishUpdate commits it and runs it at once, so
 * each update batch lands as a single commit. setPrimaryItem moves menu visibility and the
 * user-visible hint from the old primary page to the new one, and grants them only while the
 * parent fragment is itself user-visible.
 */
package com.talrotia.library.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link androidx.viewpager.widget.PagerAdapter} that
 * represents each page as a {@link Fragment} taken from a given list.
 * Fragments are added to the fragment manager when instantiated and
 * removed when destroyed.
 *
 * <p>When using this adapter the host ViewPager must have a
 * valid ID set.</p>
 */
public class MyFragmentPageAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Open only from the first add or remove of a batch until finishUpdate; null means the next
     * call must begin a new one.
     */
    private FragmentTransaction curTransaction = null;

    private Fragment currentPrimary = null;//在内存中的fragment的实例，resume中的

    private List<Fragment> fragments = new ArrayList<Fragment>();

    private Fragment parentFragment;//父

    @Keep
    public MyFragmentPageAdapter(Fragment parentFragment, FragmentManager fragmentManager, List<Fragment> fragmentList) {
        this.fragmentManager = fragmentManager;
        // The caller's list is kept rather than copied, so changes the caller makes show up in
        // getCount and getItem.
        this.fragments = fragmentList;
        this.parentFragment = parentFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        curTransaction.remove(fragment);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // When the parent has lost its activity, it is passed with CommonUtils.currentActivity
            // to reassociateWithActivity before the commit.
            if (parentFragment.getActivity() == null) {
                CommonUtils.reassociateWithActivity(parentFragment, CommonUtils.currentActivity);
            }
            try {
                curTransaction.commitAllowingStateLoss();
                // Cleared before executing so that the next batch opens a fresh transaction.
                curTransaction = null;
                fragmentManager.executePendingTransactions();//保证提交fragment每次都是正确的顺序
            } catch (Exception e) {
                e.printStackTrace();
                // On a failed commit the stack trace is printed and ModuleManager.changeMainMenu
                // is called with MERGER_QUOTE.
                ModuleManager.changeMainMenu(ModuleManager.MERGER_QUOTE);
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and re-instantiate all
        // pages instead of keeping any.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        while (fragments.size() <= position) {//list的长度小于此卡片的position时
            fragments.add(null);
        }
        // New pages start hidden; only setPrimaryItem can reveal one.
        fragment.setMenuVisibility(false);//set visibility to false
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        curTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Repeat calls for the same object do nothing, so a page left hidden because the parent
        // was not visible stays hidden until a different page becomes primary.
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);//当前可见后为前一个fragment设置为不可见，并且传递给他的子fragmnet
                currentPrimary.setUserVisibleHint(false);
            }
            if (fragment != null && parentFragment != null && parentFragment.getUserVisibleHint()) {//本身可见且当前fragment設置為可見才可以
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);//这里状态为当前可见，所以也要让子fragment相同。
            }
            currentPrimary = fragment;
        }
    }


}
