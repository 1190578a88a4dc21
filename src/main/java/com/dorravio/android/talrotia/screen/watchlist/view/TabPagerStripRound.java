/*
 * Horizontal strip of text tabs tied to a ViewPager. setTitles builds one TabItem per title inside
 * a LinearLayout and registers the strip as the pager's page listener; a tap goes through
 * setCurrentItem, which restyles the tabs, notifies the listener and moves the pager. As the pager
 * scrolls, onPageScrolled records the page and fraction and scrolls the strip to keep the active
 * tab near the centre. onMeasure shares the width equally among up to four tabs, and the selected
 * index is saved and restored through a Bundle.
 */
package com.dorravio.android.talrotia.screen.watchlist.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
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

import androidx.annotation.Keep;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

public class TabPagerStripRound extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	public interface TabSelectedListener {
		void onTabReSelected(int index);

		void onTabSelected(int index);
	}

	/**
	 * A LinearLayout that remembers its tab position, so the one shared click listener can tell
	 * which tab was tapped.
	 */
	private static class TabItem extends LinearLayout {
		private int index;

		public TabItem(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		private int getIndex() {
			return index;
		}

		static int getIndex(TabItem item) {
			return item.getIndex();
		}

		static void setIndex(TabItem item, int index) {
			item.index = index;
		}
	}

	private ViewPager viewPager;
	private TabSelectedListener tabSelectedListener;

	/**
	 * Four or fewer tabs split the width equally; with more, each tab gets width / TAB_SCALE, so
	 * the strip scrolls.
	 */
	private static final int TAB_MAX = 4;
	private static final float TAB_SCALE = 3.5f;
	private static final int TAB_TXT_SIZE = 14;
	private static final int DRAWABLE_SIZE = 18;

	private final int textColor;

	private LinearLayout tabContainer;
	private int tabCount;

	private int currentIndex;

	/**
	 * The fraction, from 0 to 1, that the pager has moved from page scrollPosition toward the next
	 * page.
	 */
	private float positionOffset;
	private int scrollPosition;
	/**
	 * Only left and right are set: the interpolated horizontal span of the tab under the pager's
	 * current position.
	 */
	private final Rect tabBounds = new Rect();
	private final Rect tabBoundsCopy = new Rect();
	/**
	 * Last scroll target, used to skip repeated scrollTo calls with the same value.
	 */
	private int lastScrollX;
	private int activeTextColor;
	private final float tabPadding;
	private final boolean enabled = false;

	/**
	 * Whether each tab has a badge image as its second child; it is sized in setTitles, so
	 * updateTabViews and taps depend on setTitles having run first.
	 */
	private boolean[] badgeFlags;
	/**
	 * 40dp in pixels, read from CommonUtils.resources when the field is initialised, before the
	 * constructor body runs.
	 */
	private final int tabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, CommonUtils.resources.getDisplayMetrics());
	private int backgroundColor;
	private int activeBackgroundColor;

	/**
	 * Fill-viewport makes the tab container stretch to the strip's width when the tabs are
	 * narrower than it.
	 */
	public TabPagerStripRound(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setClipChildren(false);
		setClipToPadding(false);

		tabContainer = new LinearLayout(context);
		addView(tabContainer);

		// The colours come from the theme of CommonUtils.currentActivity, not the context passed
		// in, and default to white when an attribute is missing.
		final TypedArray array = CommonUtils.currentActivity.obtainStyledAttributes(new int[] {
			R.attr.com_talrotia_tab_txt,
			R.attr.com_talrotia_tab_txt_active,
			R.attr.com_talrotia_tab_bg,
			R.attr.com_talrotia_tab_bg_active
		});
		textColor = array.getColor(0, Color.WHITE);
		activeTextColor = array.getColor(1, Color.WHITE);

		backgroundColor = array.getColor(2, Color.WHITE);
		activeBackgroundColor = array.getColor(3, Color.WHITE);
		array.recycle();

		tabPadding =TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());

		setBackgroundColor(backgroundColor);
	}

	/**
	 * Sizing runs only when the width is exact. For example, a width of 1080 with 3 tabs gives 360
	 * each, while 6 tabs get 1080/3.5 = 308 each, 1848 in all. The new params take effect on the
	 * next layout pass.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measure our tab containers
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			return;
		}
		final int width = getMeasuredWidth();
		final int lenth = tabContainer.getChildCount();
		for (int i = 0; i < lenth; i++) {
			TabItem item = (TabItem) tabContainer.getChildAt(i);
			ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
			layoutParams.height = tabHeight;
			if(lenth<=TAB_MAX){
				layoutParams.width = width / lenth;
			}else{
				layoutParams.width = (int) (width / TAB_SCALE);
			}
		}
		getLayoutParams().height = lenth > 0 ? tabHeight : LayoutParams.WRAP_CONTENT;
	}

	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Called repeatedly during a swipe, so the strip scrolls along with the drag.
	 */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		this.scrollPosition = position;
		this.positionOffset = positionOffset;
		scrollToSelectedTab();
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the Bundle built by onSaveInstanceState and unwraps the parent's state before
		// handing it to super. Tabs are restyled only when they exist and the restored index is
		// not 0.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			currentIndex = bundle.getInt("mSelect");
			state = bundle.getParcelable("instanceState");
			if (currentIndex != 0 && (tabContainer.getChildCount() > 0)) {
				updateTabViews();
				scrollToSelectedTab();
			}
		}
		super.onRestoreInstanceState(state);
	}


	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle outState = new Bundle();
		outState.putParcelable("instanceState", super.onSaveInstanceState());
		outState.putInt("mSelect", currentIndex);

		return outState;
	}

	/**
	 * Optional: set the background color of tabs
	 *
	 * @param color
	 */
	public void setBackground(int color) {
		// Both the selected and unselected backgrounds become the same colour; the tabs pick it up
		// the next time updateTabViews runs.
		activeBackgroundColor = color;
		backgroundColor = color;
		invalidate();
	}

	/**
	 * Optional: set current selected tab
	 *
	 * @param index
	 */
	public void setCurrentItem(int index) {
		// Order: restyle, notify the listener, then move the pager. The index is not
		// range-checked, and the pager's own scroll callbacks then recentre the strip.
		this.currentIndex = index;
		updateTabViews();
		if (tabSelectedListener != null) {
			tabSelectedListener.onTabSelected(index);
		}
		if (viewPager != null) {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * Optional: set a tab listener
	 * @param tabSelectedListener
	 */
	public void setTabSelectedListener(TabSelectedListener tabSelectedListener) {
		this.tabSelectedListener = tabSelectedListener;
	}

	@Keep
	public void setTitles(ViewPager viewPager,String[] titles,boolean... hasNoticeArr) {
		tabContainer.removeAllViews();
		tabCount = titles == null ? 0 : titles.length;
		badgeFlags = new boolean[tabCount];
		int dd = (int) (2 * CommonUtils.getResize() * CommonUtils.screenScale);
		for (int index = 0; index < tabCount; index++) {
			TabItem tabItem = new TabItem(CommonUtils.context,null);
			tabItem.setGravity(Gravity.CENTER);
			TabItem.setIndex(tabItem, index);

			TransTextView textView = new TransTextView(CommonUtils.context,null);
			textView.setTextColor(textColor);
			textView.setText(titles[index]);
			textView.setTextSize(TAB_TXT_SIZE);
			tabItem.setOnClickListener(tabClickListener);
			tabItem.addView(textView);
			tabItem.setBackgroundColor(activeTextColor);

			// Must come after addView: LinearLayout assigns the text view default LinearLayout
			// params when it is added, and those params are what get cast and edited here.
			final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
			layoutParams.weight = 1;
			layoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
			layoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
			int p = (int) (4 * CommonUtils.getResize() * CommonUtils.screenScale);
			layoutParams.setMargins(p, p, p, p);
			textView.setLayoutParams(layoutParams);

			badgeFlags[index] = hasNoticeArr != null && hasNoticeArr.length > index && hasNoticeArr[index];
			if (badgeFlags[index]) {
				ImageView image = new ImageView(CommonUtils.context,null);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setColorFilter(activeTextColor);
				image.setVisibility(View.GONE);
				tabItem.addView(image);
				CommonUtils.reSizeView(image, DRAWABLE_SIZE, DRAWABLE_SIZE);
				((LinearLayout.LayoutParams) image.getLayoutParams()).setMargins(dd, 0, dd, 0);
			}
			tabContainer.addView(tabItem);
		}
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		requestLayout();
	}

	/**
	 * Tapping another tab selects it; tapping the current tab reports a reselect only when that
	 * tab has a badge.
	 */
	private final OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final int index=TabItem.getIndex((TabItem) v);
			if (currentIndex != index) {
				setCurrentItem(index);
			} else {
				if (tabSelectedListener != null&&badgeFlags[index]) {
					tabSelectedListener.onTabReSelected(index);
				}
			}
		}
	};

	/**
	 * The selected tab gets white text, the active background and the selected drawable. A
	 * selected badge tab gets double left padding and no right padding, and every other tab gets
	 * equal padding on both sides; at 3x density, 4dp is 12px, giving (24, 0, 0, 0).
	 */
	private void updateTabViews() {
		for (int index = 0; index < tabCount; index++) {
			TabItem item = (TabItem) tabContainer.getChildAt(index);
			if(item==null)continue;
			TransTextView textView = (TransTextView) item.getChildAt(0);
			textView.setTextColor(index == currentIndex ? AuxiliaryUtil.getColor(R.color.white) : textColor);
			item.setBackgroundColor(index == currentIndex ? activeBackgroundColor : backgroundColor);
			AuxiliaryUtil.setBackgroundDrawable(textView, AuxiliaryUtil.getDrawable(index == currentIndex ? R.drawable.com_talrotia_watchlist_dark_selected_bg : R.drawable.com_talrotia_watchlist_dark_unselected_bg));

			boolean reSetPadding2 = false;
			if(badgeFlags[index] ){
				final ImageView image = (ImageView) item.getChildAt(1);
				if(image!= null){
					reSetPadding2 = index == currentIndex;
					if(!reSetPadding2){
						image.setVisibility(View.GONE);
					}
				}
			}

			if(reSetPadding2){
				item.setPadding((int)tabPadding * 2, 0, 0, 0);
			}else{
				item.setPadding((int)tabPadding, 0, (int)tabPadding, 0);
			}
		}
	}

	/**
	 * Interpolates between the current tab and the next: a tab spanning 0–300 with the next at
	 * 300–600 and an offset of 0.5 gives 150–450. The last tab has no next tab, so its bounds are
	 * used as they are.
	 */
	private void updateIndicatorBounds() {
		View selectedTitle = tabContainer.getChildAt(scrollPosition);
		float left = selectedTitle.getLeft();
		float right = selectedTitle.getRight();
		if (scrollPosition < tabCount - 1) {
			final View nextTitle = tabContainer.getChildAt(scrollPosition + 1);
			left += positionOffset * (nextTitle.getLeft() - left);
			right += positionOffset * (nextTitle.getRight() - right);

		}
		tabBounds.left = (int) left;
		tabBounds.right = (int) right;

		tabBoundsCopy.left = tabBounds.left;
		tabBoundsCopy.right = tabBounds.right;
	}
	/**
	 * Aims to put the active span's centre at the middle of the strip. For example, with width
	 * 1080, page 1 spanning 300–600 and an offset of 0.5: 300 + 150 − 540 + 150 = 60. The first
	 * tab at offset 0 scrolls to its left edge, and HorizontalScrollView clamps targets that are
	 * out of range.
	 */
	private void scrollToSelectedTab() {
		if (tabCount > 0) {
			int offset = (int) (positionOffset * tabContainer.getChildAt(scrollPosition).getWidth());

			int newScrollX = tabContainer.getChildAt(scrollPosition).getLeft() + offset;
			if (scrollPosition > 0 || offset > 0) {
				newScrollX -= getWidth() / 2 - getPaddingLeft();
				updateIndicatorBounds();
				newScrollX += (tabBoundsCopy.right - tabBoundsCopy.left) / 2;
			}
			// A target of 0 is always reissued, so the strip returns to its start even when
			// lastScrollX is already 0.
			if (newScrollX != lastScrollX || newScrollX == 0) {
				lastScrollX = newScrollX;
				scrollTo(newScrollX, 0);
			}
		}
	}

}
