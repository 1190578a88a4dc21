package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.talrotia.library.android.util.CommonUtils;

/**
 * EditText whose text size will resize to fit available space immediately after updating text.
 */
public class AutoAdjustSizeEditText extends EditText {
	private static float defaultMinTextSize = 8f;
	
	/** The paint. */
	private Paint paint;
	
	/** The max text size. */
	private float maxTextSize;
	
	/** The min text size. */
	private float minTextSize;

	/**
	 * Instantiates a new auto adjust size edit text.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public AutoAdjustSizeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = 16f;
		initSizes();
	}
	
	/**
	 * Inits the sizes.
	 */
	private void initSizes(){
		paint = new Paint();
		// A copy of the view's paint is used for measuring, so trial sizes do not touch the
		// displayed text.
		paint.set(this.getPaint());
		Context context = CommonUtils.context;
		// Sizes are kept in sp, the unit setTextSize(float) takes, after passing through dip2px,
		// px2sp and the getResize() factor.
		this.maxTextSize = CommonUtils.px2sp(context, CommonUtils.dip2px(context, maxTextSize)) * CommonUtils.getResize();
		setTextSize(maxTextSize);
		Context minContext = CommonUtils.context;
		this.minTextSize = CommonUtils.px2sp(minContext, CommonUtils.dip2px(minContext, defaultMinTextSize)) * CommonUtils.getResize();
	}
	
	/**
	 * Adjust text size.
	 *
	 * @param text the text
	 * @param textViewWidth the text view width
	 */
	///Resize the textSize, until it makes fits width
	private void adjustTextSize(String text, int textViewWidth) {
		if (textViewWidth > 0) {
			int availableWidth = textViewWidth - this.getPaddingLeft() - this.getPaddingRight();
			float displayMetricsScaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
			float trySize = maxTextSize;
			// Converted to pixels with scaledDensity so measurement matches what setTextSize will
			// render.
			paint.setTextSize(trySize * displayMetricsScaledDensity);
			// Shrinks 1 sp per step from maxTextSize and never goes below minTextSize; the text
			// never grows past maxTextSize.
			while ((trySize > minTextSize) && (paint.measureText(text) > availableWidth)) { // Reducing font size by 1 until textView width is text width
				trySize -= 1;
				if (trySize <= minTextSize) {
					trySize = minTextSize;
					break;
				}
				paint.setTextSize(trySize * displayMetricsScaledDensity);
			}
			setTextSize(trySize);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Refits only when the width changes; height changes do not affect the fit.
		if (w != oldw) {
			adjustTextSize(getText().toString(), w);
		}
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// Before layout getWidth() is 0, so no fitting happens.
		adjustTextSize(text.toString(), getWidth());
	}
}
