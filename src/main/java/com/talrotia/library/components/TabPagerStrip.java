/*
 * Builds a horizontally scrolling row of title tabs bound to a ViewPager, with an indicator bar
 * that slides between tabs as the pager moves. setTitles fills an inner LinearLayout with one
 * TabItem per title and registers the strip as the pager's page-change listener. onPageScrolled
 * stores the page position and fraction, scrolls the strip and redraws, and onDraw interpolates
 * the indicator from those two values. Tab clicks and setCurrentItem restyle the tabs through
 * updateTabStyles, notify the OnTabSelectedListener and move the pager. The selected index is kept
 * across state save and restore in a Bundle.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.talrotia.library.android.util.CommonUtils;

public class TabPagerStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * A tab cell whose index is assigned in setTitles and read back by tabClickListener to know
     * which tab was tapped.
     */
    private class TabItem extends LinearLayout{
        private int index;

        public TabItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private int getIndex(){
            return index;
        }
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel, e.g. 2dp at density 1.5 gives 3 + 0.5
     * = 3.5, truncated to 3.
     */
    protected int dp2px(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Same rounding as dp2px but with scaledDensity, so the result also follows the user's font
     * scale.
     */
    protected int sp2px(float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * Only left and right are ever set here; both are x positions inside tabStrip and are
     * interpolated by updateIndicatorRect.
     */
    private Rect currentTabRect = new Rect();
    private Rect indicatorRect = new Rect();
    private GradientDrawable indicatorDrawable = new GradientDrawable();

    /**
     * The paints and drawable are reused by each onDraw and recoloured there, so colour setters
     * only need to call invalidate.
     */
    private Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 指示器高度
    private float indicatorHeight;

    // Tab中间竖向分割线的宽度
    private float dividerWidth;
    // Tab中间竖向分割线的上下边距
    private float dividerPadding;
    // Tab之间的左右内边距
    private float tabPadding;

    // 指示器 左边距
    private float indicatorMarginLeft;
    // 指示器 上边距
    private float indicatorMarginTop;
    // 指示器 右边距
    private float indicatorMarginRight;
    // 指示器 下边距
    private float indicatorMarginBottom;
    // 指示器圆角
    private float indicatorCornerRadius;

    // 底部线条的高度
    private float underlineHeight;

    // 指示器颜色
    private int indicatorColor;

    // 分割线颜色
    private int dividerColor;

    // 底部线条颜色
    private int underlineColor;

    // 滑动中的下标
    private int currentPosition;
    // 滑动下标的偏移量
    private float positionOffset;

    // 标题文字大小
    private float textSize;
    /**
     * Used for non-selected tabs only while tabEnabled is false on a game server; see
     * updateTabStyles.
     */
    private int textSelectColor;
    private int textUnselectColor;
    private int disabledTextColor;
    /**
     * Both backgrounds are applied to tab cells by updateTabStyles; the strip itself is painted
     * once with unselectedBg in the constructor.
     */
    private int unselectedBg;
    private int selectedBg;
    private boolean textBold;

    // tab的数量
    private int tabCount;
    /**
     * Sole child of this scroll view and parent of every TabItem; child i is always the tab with
     * index i.
     */
    private LinearLayout tabStrip;

    // 缓存的x偏移
    private int lastScrollX;

    // 指示器位置 底部还是顶部
    private int indicatorGravity = Gravity.BOTTOM;
    // 底部线条位置 底部还是顶部
    private int underlineGravity;

    /**
     * The pager this strip listens to; setTitles unregisters from the old one before switching so
     * a strip is never registered twice.
     */
    private ViewPager viewPager;
    // 选择的下标
    private int currentItem;
    private OnTabSelectedListener tabSelectedListener;
    // 标题旁边的icon的标记
    private boolean[] iconFlags;
    // 是否可切换Tab
    private boolean tabEnabled = true;

    /**
     * While tabEnabled is false only tab 0 reacts to clicks. Tapping the tab that is already
     * selected does not reselect it, and fires onTabReSelected only when that tab was created with
     * an icon.
     */
    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = ((TabItem)v).getIndex();
            if(tabEnabled || index <= 0){
                if (currentItem != index) {
                    setCurrentItem(index);
                } else {
                    if(tabSelectedListener != null && iconFlags[index]) tabSelectedListener.onTabReSelected(index);
                }
            }
        }
    };
    /**
     * Default tab height of 36dp; replaced by setmHeight and applied to each tab and to this view
     * in onMeasure.
     */
    private int tabHeight = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36.0f, CommonUtils.resources.getDisplayMetrics())).intValue();

    /**
     * Maximum number of tabs that share the width evenly; above it each tab is 1/3.5 of the width
     * and the strip scrolls.
     */
    private int fixCount = 4;
    private Context context;

    /**
     * Theme colours are read from CommonUtils.currentActivity rather than the passed context, with
     * indexes 0 to 3 matching the order of the attribute array. The indicator height is set before
     * the strip's bottom padding so the padding uses the converted pixel value and the tabs leave
     * room for the bar.
     */
    public TabPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Fill the viewport so a few tabs stretch across the whole width; the non-clipping and
        // will-draw flags let onDraw paint dividers and the indicator over the children.
        setFillViewport(true);
        setWillNotDraw(false);
        setClipChildren(false);
        setClipToPadding(false);
        this.context = context;
        tabStrip = new LinearLayout(context);
        addView(tabStrip);

        TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_tab_txt, R.attr.com_talrotia_tab_txt_active, R.attr.com_talrotia_tab_bg,  R.attr.com_talrotia_tab_bg_active});
        textUnselectColor = typedArray.getColor(0, Color.WHITE);
        textSelectColor = typedArray.getColor(1, Color.WHITE);
        disabledTextColor= Color.rgb(38, 50, 56);
        unselectedBg = typedArray.getColor(2,Color.WHITE);
        selectedBg = typedArray.getColor(3, Color.WHITE);
        typedArray.recycle();

        setBackgroundColor(unselectedBg);

        setIndicatorColor(textSelectColor);
        setIndicatorHeight(2);
        tabStrip.setPadding(0, 0, 0, (int) indicatorHeight);
    }

    public int getCurrentTab() {
        return currentPosition;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public float getDividerPadding() {
        return dividerPadding;
    }

    public float getDividerWidth() {
        return dividerWidth;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public float getIndicatorCornerRadius() {
        return indicatorCornerRadius;
    }

    public float getIndicatorHeight() {
        return indicatorHeight;
    }

    public float getIndicatorMarginBottom() {
        return indicatorMarginBottom;
    }

    public float getIndicatorMarginLeft() {
        return indicatorMarginLeft;
    }

    public float getIndicatorMarginRight() {
        return indicatorMarginRight;
    }

    public float getIndicatorMarginTop() {
        return indicatorMarginTop;
    }

    public int getTabCount() {
        return tabCount;
    }

    public float getTabPadding() {
        return tabPadding;
    }

    public int getTextSelectColor() {
        return textSelectColor;
    }

    public int getTextUnselectColor() {
        return textUnselectColor;
    }

    public float getTextsize() {
        return textSize;
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public float getUnderlineHeight() {
        return underlineHeight;
    }

    /**
     * Linear interpolation between the current tab and the next one. With the current tab at
     * 0..200, the next at 200..350 and an offset of 0.5, the bar spans 100..275. It needs a child
     * at currentPosition, so callers check tabCount first.
     */
    private void updateIndicatorRect() {

        View currentTabView = tabStrip.getChildAt(currentPosition);

        float left = currentTabView.getLeft();
        float right = currentTabView.getRight();
        if (currentPosition < tabCount - 1) {
            View nextTabView = tabStrip.getChildAt(currentPosition + 1);
            float nextTabLeft = nextTabView.getLeft();
            float nextTabRight = nextTabView.getRight();
            left = left + positionOffset * (nextTabLeft - left);
            right = right + positionOffset * (nextTabRight - right);
        }
        currentTabRect.left = (int) left;
        currentTabRect.right = (int) right;

        // 计算矩形的边界
        indicatorRect.left = currentTabRect.left;
        indicatorRect.right =  currentTabRect.right;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode() || tabCount <= 0) {
            return;
        }

        int height = getHeight();
        int paddingLeft = getPaddingLeft();

        // 画竖向分割线
        if (dividerWidth > 0) {
            dividerPaint.setStrokeWidth(dividerWidth);
            dividerPaint.setColor(dividerColor);
            // A divider sits on the right edge of every tab except the last.
            for (int i = 0; i < tabCount - 1; i++) {
                View tab = tabStrip.getChildAt(i);
                canvas.drawLine(paddingLeft + tab.getRight(), dividerPadding, paddingLeft + tab.getRight(), height - dividerPadding, dividerPaint);
            }
        }

        // 画底部线条
        if (underlineHeight > 0) {
            underlinePaint.setColor(underlineColor);
            // underlineGravity starts at 0, which is not Gravity.BOTTOM, so the underline is drawn
            // along the top until setUnderlineGravity(Gravity.BOTTOM) is called.
            if (underlineGravity == Gravity.BOTTOM) {
                canvas.drawRect(paddingLeft, height - underlineHeight, tabStrip.getWidth() + paddingLeft, height, underlinePaint);
            } else {
                canvas.drawRect(paddingLeft, 0, tabStrip.getWidth() + paddingLeft, underlineHeight, underlinePaint);
            }
        }
        updateIndicatorRect();

        // 画指示器
        if (indicatorHeight > 0) {
            indicatorDrawable.setColor(indicatorColor);

            if (indicatorGravity == Gravity.BOTTOM) {
                // At the bottom the bar ends indicatorMarginBottom above the view's bottom edge
                // and is indicatorHeight tall; left and right margins inset it within the tab
                // span, and indicatorMarginTop applies only in the top case below.
                indicatorDrawable.setBounds(paddingLeft + (int) indicatorMarginLeft + indicatorRect.left, height - (int) indicatorHeight - (int) indicatorMarginBottom, paddingLeft + (int) indicatorRect.right - (int) indicatorMarginRight, height - (int) indicatorMarginBottom);
            } else {
                indicatorDrawable.setBounds(paddingLeft + (int) indicatorMarginLeft + indicatorRect.left, (int) indicatorMarginTop, paddingLeft + (int) indicatorRect.right - (int) indicatorMarginRight, (int) indicatorHeight + (int) indicatorMarginTop);
            }
            indicatorDrawable.setCornerRadius(indicatorCornerRadius);
            indicatorDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Tab sizes are only fixed when the width is exact. The tabs are measured again with them below, so a strip
        // given its titles before its first layout does not show them at their words' widths.
        if (widthMode != MeasureSpec.EXACTLY) {
            return;
        }
        int width = getMeasuredWidth();

        // Counts the actual children rather than the field, so it matches what setTitles has
        // added.
        int tabCount = tabStrip.getChildCount();
        for(int i = 0;i<tabCount;i++){
            TabItem tabItem = (TabItem) tabStrip.getChildAt(i);
            ViewGroup.LayoutParams tabLayoutParams = tabItem.getLayoutParams();
            tabLayoutParams.height = tabHeight;
            if(tabCount <= fixCount){
                // E.g. width 1080 with 3 tabs gives 360 each; with 6 tabs and fixCount 4 each is
                // (int)(1080 / 3.5) = 308.
                tabLayoutParams.width = width/tabCount;
            }else {
                tabLayoutParams.width = (int)(width / 3.5);
            }
        }
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // The strip takes the tab height once tabs exist and wraps its content while empty.
        layoutParams.height = tabCount > 0 ? tabHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left of the current drag and positionOffset its fraction
        // from 0 to 1 towards the next page; both feed scrollToCurrentTab and onDraw.
        this.currentPosition = position;
        this.positionOffset = positionOffset;
        scrollToCurrentTab();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The Bundle's keys match onSaveInstanceState; the inner state is unwrapped before calling
        // super, which expects the state the parent saved.
        if (state instanceof Bundle) {
            Bundle mBundle = (Bundle) state;
            currentItem = mBundle.getInt("mSelect");
            state = mBundle.getParcelable("instanceState");
            // Index 0 is the default styling, so tabs are restyled and scrolled only for a
            // non-zero selection once tabs exist.
            if (currentItem != 0 && tabStrip.getChildCount() > 0) {
                updateTabStyles();
                scrollToCurrentTab();
            }
        }
        super.onRestoreInstanceState(state);

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("instanceState", super.onSaveInstanceState());
        mBundle.putInt("mSelect", currentItem);// 保存选择的下标
        return  mBundle;
    }

    /**
     * Aims to put the indicator's centre at the view's centre. With view width 1080, no padding
     * and tab 2 at left 720 and width 360 at rest, the target is 720 - 540 + 180 = 360. The first
     * tab at rest keeps 0 and scrolls to the start.
     */
    private void scrollToCurrentTab() {
        if (tabCount <= 0) {
            return;
        }
        int offset = (int) (positionOffset * tabStrip.getChildAt(currentPosition).getWidth());
        int newScrollX = tabStrip.getChildAt(currentPosition).getLeft() + offset;
        if (currentPosition > 0 || offset > 0) {
            newScrollX -= getWidth() / 2 - getPaddingLeft();
            updateIndicatorRect();
            newScrollX += (indicatorRect.right - indicatorRect.left) / 2;
        }
        // Skips repeated scrolls to the same position, but 0 is always reapplied so the strip
        // returns to its start.
        if (newScrollX != lastScrollX || newScrollX == 0) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }

    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorCornerRadius(float indicatorCornerRadius) {
        // Dimension setters take dp and store pixels via dp2px; colour and gravity setters store
        // values unchanged.
        this.indicatorCornerRadius = dp2px(indicatorCornerRadius);
        invalidate();
    }

    public void setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
        invalidate();
    }

    public void setIndicatorHeight(float indicatorHeight) {
        this.indicatorHeight = dp2px(indicatorHeight);
        invalidate();
    }

    public void setBackground(int bg){
        selectedBg = bg;
        unselectedBg = bg;
        invalidate();
    }

    public void setTabPadding(float tabPadding) {
        this.tabPadding = dp2px(tabPadding);
        // Padding is applied per tab, so this restyles all tabs instead of just redrawing.
        updateTabStyles();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerPadding(float dividerPadding) {
        this.dividerPadding = dp2px(dividerPadding);
        invalidate();
    }

    public void setDividerWidth(float dividerWidth) {
        this.dividerWidth = dp2px(dividerWidth);
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineGravity(int underlineGravity) {
        this.underlineGravity = underlineGravity;
        invalidate();
    }

    public void setUnderlineHeight(float underlineHeight) {
        this.underlineHeight = dp2px(underlineHeight);
        invalidate();
    }

    /**
     * Moves the selection and indicator position without notifying the listener or moving the
     * pager.
     */
    public void setCurrentTab(int currentTab) {
        this.currentPosition = currentTab;
        currentItem = currentTab;

        updateTabStyles();
    }

    public void setTabSelectedListener(OnTabSelectedListener listener){
        tabSelectedListener = listener;
    }

    /**
     * Applies currentItem to every tab: text colour, background, weight, size, icon visibility and
     * padding. It does nothing until setTitles has set tabCount, which also guarantees iconFlags
     * exists.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TabItem toTab = (TabItem)tabStrip.getChildAt(i);
            if(toTab == null){
                continue;
            }
            TextView mTab = (TextView) toTab.getChildAt(0);
            // Selected tab takes textSelectColor; others take disabledTextColor only when
            // LoginUtil.isGameServer() is true and tabs are disabled, otherwise textUnselectColor.
            mTab.setTextColor(i == currentItem ? textSelectColor : (LoginUtil.isGameServer() && !tabEnabled ? disabledTextColor :textUnselectColor));
            toTab.setBackgroundColor(i == currentItem ? selectedBg : unselectedBg);
            mTab.setTypeface(null, textBold ? Typeface.BOLD : Typeface.NORMAL);
            applyTextSize(mTab);
            // 只有选中的Tab显示icon
            boolean iconShown = false;
            // Icons of non-selected tabs are hidden here, but the selected one is only made
            // visible by setItemIcon.
            if(iconFlags[i]){
                ImageView v = (ImageView) toTab.getChildAt(1);
                if(v != null){
                    iconShown = i == currentItem;
                    if(!iconShown) v.setVisibility(View.GONE);
                }

            }
            // With the icon showing, the left padding doubles and the right is 0 because the
            // icon's own margins fill that side, e.g. tabPadding 12 gives 24/0 instead of 12/12.
            if(iconShown)
                toTab.setPadding(((int) tabPadding)*2, 0, 0, 0);
            else
                toTab.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
        }

    }

    public void setTextSelectColor(int textSelectColor) {
        this.textSelectColor = textSelectColor;
        updateTabStyles();
    }

    public void setTextUnselectColor(int textUnselectColor) {
        this.textUnselectColor = textUnselectColor;
        updateTabStyles();
    }

    public void setTextsize(float textSize) {
        this.textSize = sp2px(textSize);
        updateTabStyles();
    }

    /**
     * textSize 0 leaves the 8–16sp auto-size from setTitles in place. E.g. setTextsize(14) at
     * scaledDensity 3 stores 42px; the floor is 24px, so the text auto-sizes between 24 and 42px
     * in 1px steps.
     */
    private void applyTextSize(TextView mTab) {
        if ((int) textSize <= 0) {
            return;
        }
        int minPx = sp2px(8);
        if ((int) textSize > minPx) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mTab, minPx, (int) textSize, 1, TypedValue.COMPLEX_UNIT_PX);
        } else {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mTab, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
            mTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
        updateTabStyles();
    }

    @Keep
    public void setTitles(ViewPager mViewPager,String[] titles, boolean... iconFlag){
        // Rebuilds every tab from scratch; iconFlag entries missing beyond its length count as
        // false.
        tabStrip.removeAllViews();
        tabCount = titles == null ? 0 : titles.length;
        TabItem[] mTabs = new TabItem[tabCount];
        iconFlags = new boolean[tabCount];
        // Horizontal margin on each side of an icon, scaled by the same CommonUtils factors as
        // setmHeight.
        int type = (int) (2 * CommonUtils.getResize() * CommonUtils.screenScale);
        for(int i = 0;i<tabCount;i++){
            TabItem mTabItem = new TabItem(CommonUtils.context, null);
            mTabItem.setGravity(Gravity.CENTER);
            mTabItem.index = i;
            TextView mTab = new TextView(CommonUtils.context,null);
            mTab.setTextColor(this.textUnselectColor);
            mTab.setText(titles[i]);
            mTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            mTab.setMaxLines(1);
            // A title wider than its tab (English "Trade History", "Stock Connect") shrinks to fit on its one line, down
            // to 8sp, instead of losing the words past the line's break.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mTab, 8, 16, 1, TypedValue.COMPLEX_UNIT_SP);
            applyTextSize(mTab);
            mTab.setGravity(Gravity.CENTER);
            mTabItem.setOnClickListener(tabClickListener);
            mTabItem.addView(mTab);
            ((LinearLayout.LayoutParams)mTab.getLayoutParams()).weight = 1.0f;
            iconFlags[i] = iconFlag != null && iconFlag.length > i && iconFlag[i];
            if(iconFlags[i]){
                ImageView icon = new ImageView(CommonUtils.context,null);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Icons are tinted with the selected text colour and stay hidden until setItemIcon
                // supplies a drawable.
                icon.setColorFilter(textSelectColor);
                icon.setVisibility(GONE);
                mTabItem.addView(icon);
                CommonUtils.reSizeView(icon,18,18);
                ((LinearLayout.LayoutParams)icon.getLayoutParams()).setMargins(type, 0, type, 0);
            }
            mTabs[i] = mTabItem;
            tabStrip.addView(mTabItem);
        }
        // mViewPager must be non-null, since it is registered as listener right away.
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager =mViewPager;
        viewPager.addOnPageChangeListener(this);
        // The new tabs get their widths and height only in the next onMeasure.
        requestLayout();
    }

    public void setmHeight(int mHeight){
        // Stored only; the new height is applied at the next measure pass.
        tabHeight = (int)(mHeight*CommonUtils.getResize()*CommonUtils.screenScale);
    }

    /**
     * These background setters take effect at the next updateTabStyles.
     */
    public void setmSelectBg(int selectBg){
        selectedBg = selectBg;
    }

    public void setmUnSelectBg(int unSelectBg){
        unselectedBg = unSelectBg;
    }

    public void setItemIcon(int index, int resouId){
        Drawable mDrawable = CommonUtils.getDrawable(resouId);
        setItemIcon(index, mDrawable);
    }

    /**
     * Casting failures and a missing tab are caught so a bad index leaves the tabs unchanged; only
     * a tab created with an icon flag shows the drawable.
     */
    public void setItemIcon(int index, Drawable drawable){
        ImageView icon = null;
        try {
            TabItem toTab = (TabItem) tabStrip.getChildAt(index);
            icon = (ImageView) toTab.getChildAt(1);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (tabCount > index && iconFlags[index] && icon != null) {
            icon.setVisibility(VISIBLE);
            icon.setImageDrawable(drawable);
        }
    }

    /**
     * With tabs disabled the styling always marks tab 0, while the listener and pager still
     * receive the requested position.
     */
    public void setCurrentItem(int position){
        currentItem = position;
        if(!tabEnabled) currentItem = 0;
        updateTabStyles();
        if (tabSelectedListener != null)
            tabSelectedListener.onTabSelected(position);
        if (viewPager != null)
            viewPager.setCurrentItem(position);
    }

    /**
     * Same as the one-argument form, but fs is passed to the pager as its smooth-scroll flag.
     */
    public void setCurrentItem(int position,boolean fs){
        currentItem = position;
        if(!tabEnabled) currentItem = 0;
        updateTabStyles();
        if (tabSelectedListener != null)
            tabSelectedListener.onTabSelected(position);
        if (viewPager != null)
            viewPager.setCurrentItem(position, fs);
    }

    public void setFixCount(int fixCount){
        this.fixCount = fixCount;
    }

    /**
     * Does not restyle; the disabled text colour appears at the next updateTabStyles.
     */
    public void setTabEnable(boolean tabEnabled){
        this.tabEnabled = tabEnabled;
    }

    public interface OnTabSelectedListener{
        void onTabSelected(int position);
        void onTabReSelected(int position);
    }
}
