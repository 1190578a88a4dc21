/*
 * Draws a row of dot indicators for a paged banner and keeps them in step with the ViewPager it
 * listens to. The constructor reads the active and inactive colors from the current activity's
 * theme. It then draws two circle bitmaps and adds one ImageView per page to the container.
 * Selecting a page forwards the position to an optional listener and moves the active bitmap to
 * the matching dot. Scroll-state changes switch pull-to-refresh on the surrounding layout and set
 * a shared scrolling flag. All dots share the two bitmaps, which are released only through
 * recycleBitmap.
 */
package app.banner;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.PullToRefreshLayout;

import screen.ScreenRefresher;

/**
 * 首页自动轮播Adapter 监听事件
 */
public class BannerIndicator implements ViewPager.OnPageChangeListener {
    private PageSelectedListener pageListener;
    private LinearLayout dotContainer;
    private PullToRefreshLayout pullToRefreshLayout;
    private ImageView[] dots;

    private boolean canPull = true;

    private int activeColor, inactiveColor;

    /**
     * All sizes scale by the resize factor times the screen scale and are truncated to int. For
     * example, a product of 1.5 gives a 15px bitmap, center 9, and radii 6 and 4 (4.5 truncated).
     * With a product of 1, the active circle spans 2 to 10 inside a 10px bitmap.
     */
    private int dotBitmapSize = Float.valueOf(10 * CommonUtils.getResize() * CommonUtils.screenScale).intValue();
    private int dotCenter = Float.valueOf(6 * CommonUtils.getResize() * CommonUtils.screenScale).intValue();
    //小圆点活动状态
    private int activeRadius = Float.valueOf(4 * CommonUtils.getResize() * CommonUtils.screenScale).intValue();
    //小圆点非活动状态
    private int inactiveRadius = Float.valueOf(3 * CommonUtils.getResize() * CommonUtils.screenScale).intValue();

    /**
     * Created in createDots and shared by every dot; they stay null when the page count is zero or
     * less.
     */
    Bitmap inactiveBitmap, activeBitmap;
    /**
     * 首页自动轮播Adapter 监听事件 构造函数
     *
     * @param size         指示器size
     * @param pageListener 轮播Adapter 监听事件
     * @param dotContainer 指示器容器
     */
    public BannerIndicator(int size, PageSelectedListener pageListener, LinearLayout dotContainer, PullToRefreshLayout pullToRefreshLayout) {
        this.pageListener = pageListener;
        this.dotContainer = dotContainer;
        this.pullToRefreshLayout = pullToRefreshLayout;
        // Indexes 0 and 1 of the returned array follow the order of the two attributes here. Blue
        // and gray are used when the theme does not set them.
        TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_home_page_active, R.attr.com_talrotia_home_page_inactive});
        activeColor = typedArray.getColor(0, Color.BLUE);
        inactiveColor = typedArray.getColor(1, Color.GRAY);
        typedArray.recycle();
        createDots(size);
    }

    /**
     * With a count of zero or less, it returns before touching the container, leaving dots null.
     * onPageSelected then skips all dot updates.
     */
    private void createDots(int count) {
        if (count <= 0)
            return;
        dots = new ImageView[count];

        inactiveBitmap = Bitmap.createBitmap(dotBitmapSize, dotBitmapSize, Bitmap.Config.ARGB_8888);
        activeBitmap = Bitmap.createBitmap(dotBitmapSize, dotBitmapSize, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(inactiveColor);
        Canvas canvas = new Canvas(inactiveBitmap);
        canvas.drawCircle(dotCenter, dotCenter, inactiveRadius, paint);
        paint.setColor(activeColor);
        canvas = new Canvas(activeBitmap);
        canvas.drawCircle(dotCenter, dotCenter, activeRadius, paint);

        // Clears earlier children so that building indicators into the same container does not
        // stack old dots.
        dotContainer.removeAllViews();

        for (int i = 0; i < count; i++) {
            dots[i] = new ImageView(CommonUtils.currentActivity);

            // The first dot starts active, matching page 0 before any selection callback arrives.
            if (i == 0) {
                dots[i].setImageBitmap(activeBitmap);
            } else {
                dots[i].setImageBitmap(inactiveBitmap);
            }
            // The padding is scaled the same way as the bitmaps and sets the spacing between
            // neighbouring dots.
            int dp5 = (int) (5 * CommonUtils.getResize() * CommonUtils.screenScale);
            dots[i].setPadding(dp5, dp5, dp5, dp5);
            dotContainer.addView(dots[i]);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the idle state turns pulling back on and refreshes the screen. Settling just keeps
        // the scrolling flag set.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            canPull = true;
            if (pullToRefreshLayout != null) {
                pullToRefreshLayout.setPullable(true);
            }
            CommonUtils.isScrolling = false;
            ScreenRefresher.refreshScreen();
        } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // Dragging clears canPull, and until the pager is idle again every scroll callback
            // disables pull-to-refresh.
            canPull = false;
            CommonUtils.isScrolling = true;
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
            CommonUtils.isScrolling = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float scrollRate, int positionOffsetPixels) {
        // This runs on every scroll frame and can only disable pulling; re-enabling is left to the
        // idle state.
        if (pullToRefreshLayout != null && !canPull) {
            pullToRefreshLayout.setPullable(false);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageListener != null) {
            pageListener.onPageSelectedListener(position);
        }
        // The position is compared directly with the dot index. A position outside 0 to count-1
        // leaves every dot inactive.
        if (dots != null && dots.length > 0) {
            for (int i = 0; i < dots.length; i++) {
                if (i == position)
                    dots[i].setImageBitmap(activeBitmap);
                else
                    dots[i].setImageBitmap(inactiveBitmap);
            }
        }
    }

    public void recycleBitmap() {
        // Each bitmap is checked first, so calling this more than once does not recycle a bitmap
        // twice.
        if (inactiveBitmap != null && !inactiveBitmap.isRecycled())
            inactiveBitmap.recycle();
        if (activeBitmap != null && !activeBitmap.isRecycled())
            activeBitmap.recycle();
    }
}
