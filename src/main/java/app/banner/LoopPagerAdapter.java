/*
 * Maps pager positions onto a list of views by taking the position modulo the list size, so a page
 * count larger than the list repeats the views. Each instantiated view is detached from any old
 * parent, tagged with its pager position and added to the pager. destroyItem removes a view only
 * if its tag still matches the position being destroyed. An optional listener receives each
 * instantiated position. Because getItemPosition answers POSITION_NONE, notifyDataSetChanged
 * recreates every page.
 */
package app.banner;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class LoopPagerAdapter extends PagerAdapter {
    private PositionListener instantiateListener;

    public interface PositionListener {
        void onItemInstantiated(int position);
    }


    private int count = Integer.MAX_VALUE;
    private final List<View> views;

    public void setInstantsListener(PositionListener instantsListener) {
        instantiateListener = instantsListener;

    }

    public LoopPagerAdapter(List<View> views) {
        this.views = views;
        // Null is rejected after the field is assigned, so no adapter is returned for a null list.
        if (views == null)
            throw new ClassCastException("mViewList's null");
        count = views.size();
    }

    /**
     * The count is the caller's start value, not the list size. With 3 views and start 1000, there
     * are 1000 pages cycling through views 0, 1 and 2.
     */
    public LoopPagerAdapter(List<View> views, int start) {
        this.views = views;
        if (views == null || views.size() < 3)
            throw new ClassCastException("mViewList's size must above 3");
        count = start;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (views == null || views.isEmpty()) {
            return;
        }
        // With 3 views, position 7 maps to view 1.
        View itemView = views.get(position % views.size());

        // The tag holds the last position this view was instantiated for. If the view has since
        // been reused for another position, it stays attached.
        if (((Integer) itemView.getTag()) == position) {
            container.removeView(itemView);
        }
        int currentItem = ((ViewPager) container).getCurrentItem();
        // When the destroyed position shares a view with the current item, that view is removed
        // and added again so the current page stays attached.
        if (currentItem % views.size() == position % views.size()) {
            View temp = views.get(currentItem % views.size());
            container.removeView(temp);
            container.addView(temp);
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = views.get(position % views.size());
        if (instantiateListener != null) {
            // Posted to the view's queue, so the listener runs after this method has added the
            // view.
            itemView.post(() -> instantiateListener.onItemInstantiated(position));
        }
        ViewGroup parent = (ViewGroup) itemView.getParent();
        if (parent != null) {
            parent.removeView(itemView);
        }
        itemView.setTag(position);
        container.addView(itemView);

        return itemView;
    }

}
