/*
 * Draws a navigation-bar item: a background fill, an icon below a top margin, and a bold label
 * centred beneath it. The icon is scaled to half the menu width and reduced to an alpha mask, so
 * the paint's shader decides its colour. setShade turns a shade code into one-colour linear
 * gradients for both the icon and the text. The constructor must run initColor before setShade,
 * which reads the theme colours, and must decode the bitmap first, because the icon gradient spans
 * its height.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.talrotia.library.android.util.CommonUtils;

@Keep
public class RadioStateDrawable extends Drawable {
	private Bitmap bitmap;
	private final String label;

	/**
	 * Read from the theme in initColor; the orange and white shades overwrite the selected and
	 * unselected colours.
	 */
	private int selectedColor, unSelectedColor, bgColor, disableColor;
	private Shader shader, textShader;
	private final int iconWidth;
	private final boolean isHighlight;
	/**
	 * Shade codes understood by setShade; any other value gives transparent gradients.
	 */
	public static final int
			SHADE_WHITE = 0,
			SHADE_ORANGE = 6,
			UNSELECTED_COLOR = 2,
			DISABLE_COLOR = 3,
			SELECTED_COLOR = 11;

	public RadioStateDrawable(Context context, int iconWidth, int res, int icon, boolean hasHighlight, int shade) {
		this.iconWidth = iconWidth;
		this.isHighlight = hasHighlight;
		initColor();
		this.label = context.getString(res);
		bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
		Matrix matrix = new Matrix();
		matrix.reset();
		// Scales the icon so its width is half of menuWidth, keeping the aspect ratio; for
		// example, a 30-pixel-wide icon with a menu width of 120 is scaled by 2.
		float scaleFactor = ((CommonUtils.menuWidth / 2.0f) / bitmap.getWidth());
		matrix.postScale(scaleFactor, scaleFactor);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// Keeps only the alpha channel, so drawBitmap tints the icon with the paint's shader
		// colour.
		bitmap = bitmap.extractAlpha();
		setShade(shade);
	}
	private void initColor() {
		int[] attrsArray = { R.attr.com_talrotia_nav_bar_bg, // 0
				R.attr.com_talrotia_nav_icon_active, // 1
				R.attr.com_talrotia_nav_icon, // 2
		};
		TypedArray obtainStyledAttributes = CommonUtils.currentActivity.obtainStyledAttributes(attrsArray);
		bgColor = obtainStyledAttributes.getColor(0, Color.BLACK);
		selectedColor = obtainStyledAttributes.getColor(1, Color.BLACK);
		unSelectedColor = obtainStyledAttributes.getColor(2, Color.BLACK);
		disableColor = Color.rgb(0x26,0x32,0x38);
		obtainStyledAttributes.recycle();
	}

	/**
	 * Shrinks the size in 0.3 steps until the text fits the width. It returns 1 as soon as the
	 * size would drop to 1 or below, and otherwise returns the first size that fits.
	 */
	private float refitText(String text, float textSize, float width, Paint pn) {
		pn.setTextSize(textSize);
		while (textSize > 0.7 && pn.measureText(text) > width) {
			if ((textSize = (float) (textSize - 0.3)) <= 1) {
				return 1;
			}
			pn.setTextSize(textSize);
		}
		return textSize;
	}

	@Override
	public void setAlpha(int i) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {

	}

	@Override
	public int getOpacity() {
		// 0 is the value of PixelFormat.UNKNOWN.
		return 0;
	}

	@Override
	public void draw(Canvas c) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int centerX = (int) ((iconWidth - w) / 2.0f);
		c.drawColor(bgColor);
		Paint pn = new Paint();
		pn.setColor(selectedColor);
		pn.setStyle(Paint.Style.FILL);
		float textSize = CommonUtils.menuItemSpacing;
		textSize = refitText(label, textSize, iconWidth, pn);
		pn.setTextSize(textSize);
		pn.setTypeface(Typeface.DEFAULT_BOLD);
		pn.setFakeBoldText(true);
		pn.setTextAlign(Paint.Align.CENTER);
		pn.setAntiAlias(true);
		pn.setShader(textShader);
		// Example: with a menu width of 120, an icon height of 60 and a text size of 20, padding
		// is 10, the icon top is at 15 and the text baseline is at 100.
		float padding = (CommonUtils.menuWidth - h - textSize - 20f) / 2.0f;
		c.drawText(label, (iconWidth / 2.0f), h + padding + textSize + 10f, pn);
		pn.setShader(shader);
		c.drawBitmap(bitmap, centerX, padding + 5f, pn);
	}



	public void setShade(int shade) {
		int[] gradient;
		switch (shade) {
			case RadioStateDrawable.SHADE_ORANGE:
				int orange = Color.rgb(0xFF, 0x7E, 0x00);
				gradient = new int[]{orange, orange};
				selectedColor = orange;
				unSelectedColor = orange;
				break;
			case RadioStateDrawable.SHADE_WHITE:
				gradient = new int[]{Color.WHITE, Color.WHITE};
				selectedColor = Color.WHITE;
				unSelectedColor = Color.WHITE;
				break;
			case RadioStateDrawable.UNSELECTED_COLOR:
				gradient = new int[]{unSelectedColor, unSelectedColor};
				break;
			case RadioStateDrawable.DISABLE_COLOR:
				gradient = new int[]{disableColor, disableColor};
				break;
			case RadioStateDrawable.SELECTED_COLOR:
				gradient = new int[]{selectedColor, selectedColor};
				break;
			default:
				gradient = new int[2];
		}

		// Both gradient stops are the same colour, so the shader is a solid fill over the icon's
		// height; the default case's zeroed stops make it transparent.
		shader = new LinearGradient(0, 0, 0, bitmap.getHeight(), gradient, null, Shader.TileMode.MIRROR);
		// This runs after the switch, so the orange and white shades have already replaced
		// selectedColor and unSelectedColor used below.
		if (isHighlight) {
			textShader = new LinearGradient(0, 0, 0, 10, new int[]{selectedColor, selectedColor}, null, Shader.TileMode.MIRROR);
		}else if (LoginUtil.isGameServer() && shade == RadioStateDrawable.DISABLE_COLOR){
			textShader = new LinearGradient(0, 0, 0, 10, new int[]{disableColor, disableColor}, null, Shader.TileMode.MIRROR);
		} else {
			textShader = new LinearGradient(0, 0, 0, 10, new int[]{unSelectedColor, unSelectedColor}, null, Shader.TileMode.MIRROR);
		}
	}
}
