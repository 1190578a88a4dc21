/*
 * Horizontal LinearLayout that pairs an ImageView with a TransTextView built from the same XML
 * attributes. Attribute 0 picks the icon side: "right" puts the text first, and any other value or
 * none puts the icon first. A margin separates the two. The public setters forward to one child.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;

public class IconTextView extends LinearLayout {
	private ImageView iconView;
	private TransTextView textView;
	private Drawable icon;
	private String iconSide;

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iconView = new ImageView(context);
		// Gets the container's attrs, so text attributes set in XML apply to it.
		textView = new TransTextView(context, attrs);
		LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Five scaled by both factors; for example resize 1 and screenScale 2 give 10 pixels.
		int margin = (int) (5 * CommonUtils.getResize() * CommonUtils.screenScale);
		// Index 0 is read as the side string and index 1 as the drawable.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
		icon = typedArray.getDrawable(1);
		iconSide = typedArray.getString(0);
		this.setOrientation(HORIZONTAL);
		if ("right".equals(iconSide)) {
			addView(textView);
			linearLayoutParams.setMargins(margin,0,0,0);
			iconView.setLayoutParams(linearLayoutParams);
			addView(iconView);
		} else {
			addView(iconView);
			linearLayoutParams.setMargins(0,0,margin,0);
			iconView.setLayoutParams(linearLayoutParams);
			addView(textView);
		}
		if (icon != null) {
			iconView.setImageDrawable(icon);
			// Only an XML icon is resized here; setImage does not resize.
			CommonUtils.reSizeView(iconView, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		}
		typedArray.recycle();
	}

	public void setImage(Drawable icon) {
		this.icon = icon;
		iconView.setImageDrawable(icon);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
		invalidate();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Also applies to the text child, while the icon keeps its own visibility from
		// setIconVisible.
		textView.setVisibility(visibility);
	}

	public void setIconVisible(boolean visible) {
		iconView.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setTextSize(float size) {
		textView.setTextSize(size);
	}
}
