/*
 * Hands a fixed list of prepared views to a ViewPager, using each view itself as its page's key
 * object.
 */
package com.dorravio.android.talrotia.screen.search;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages the code search's hot lists: one prepared view a page, in the order given.
 */
public class IndexPagerAdapter extends PagerAdapter {
    private final List<View> views;

    public IndexPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works because instantiateItem returns the list's view itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // The view must have no parent yet, as addView throws otherwise; destroyItem detaches it
        // so the same view can be added again later.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
