/*
 * Draws a bar split into four segments for up, down, unchanged and no-trv counts, colored from
 * theme attributes and sized by count. update() stores the latest count, writes each number and
 * layout weight, and refreshes the breadth dialog if it is open. Tapping the bar shows that dialog
 * once data exists. setCode hides the bar when the code changes, and detaching dismisses the
 * dialog and drops it.
 */
package com.dorravio.android.talrotia.screen.market.parts.industry.adui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.breadth.MarketBreadthDialog;

import app.futures.data.UpDownCount;

public class QuoteADUIBar extends FrameLayout {
	private String code;
	private TransTextView upBar, downBar, noChangeBar, noTrvBar;
	private MarketBreadthDialog dialog;
	private UpDownCount data;

	public QuoteADUIBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QuoteADUIBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.com_talrotia_adui_bar_layout, this, true);

		upBar = root.findViewById(R.id.up_bar);
		downBar = root.findViewById(R.id.down_bar);
		noChangeBar = root.findViewById(R.id.nochg_bar);
		noTrvBar = root.findViewById(R.id.no_trv_bar);

		CommonUtils.reSizeView(upBar, 0, 18);
		CommonUtils.reSizeView(downBar, 0, 18);
		CommonUtils.reSizeView(noChangeBar, 0, 18);
		CommonUtils.reSizeView(noTrvBar, 0, 18);

		int upColor;
		int downColor;
		int noChgColor;
		int noTrvColor;
		// Attributes are requested in the order up, unchanged, down, notrv, so indices 0 to 3
		// follow that order; white is used when the theme has no value, and the theme comes from
		// CommonUtils.currentActivity rather than the passed context.
		TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_up_txt, R.attr.com_talrotia_unchange_txt, R.attr.com_talrotia_down_txt, R.attr.com_talrotia_notrv_txt});
		// Under RED_UP the up bar takes index 2 and the down bar index 0, swapping the two colors;
		// unchanged and notrv keep indices 1 and 3.
		if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
			upColor = typedArray.getColor(2, Color.WHITE);
			noChgColor = typedArray.getColor(1, Color.WHITE);
			downColor = typedArray.getColor(0, Color.WHITE);
			noTrvColor = typedArray.getColor(3, Color.WHITE);
		} else {
			upColor = typedArray.getColor(0, Color.WHITE);
			noChgColor = typedArray.getColor(1, Color.WHITE);
			downColor = typedArray.getColor(2, Color.WHITE);
			noTrvColor = typedArray.getColor(3, Color.WHITE);
		}
		typedArray.recycle();

		upBar.setBackgroundColor(upColor);
		downBar.setBackgroundColor(downColor);
		noChangeBar.setBackgroundColor(noChgColor);
		noTrvBar.setBackgroundColor(noTrvColor);

		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on the first tap and reused; a tap before any update builds
				// it but shows nothing.
				if (dialog == null)
					dialog = new MarketBreadthDialog(CommonUtils.currentActivity);
				if (data != null) {
					dialog.setData(data);
					dialog.show();
				}
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
			// Clearing the field makes a later tap after reattaching build a fresh dialog.
			dialog = null;
		}
	}

	public void setCode(String code) {
		// Only a non-null code that differs from the stored one hides the bar, and this class
		// never makes it visible again; a null code leaves visibility alone but clears the stored
		// code.
		if (code != null && !code.equals(this.code))
			setVisibility(View.GONE);
		this.code = code;
	}

	public void update(UpDownCount data) {
		// A null update is ignored, keeping the previous numbers and the dialog's data.
		if (null != data) {
			this.data = data;
			// Each segment's weight is set to its count below, so counts of 30 up, 10 down, 0 and
			// 0 give the up segment 30 of 40 weight units.
			upBar.setText(this.data.getUp().toString());
			downBar.setText(this.data.getDown().toString());
			noChangeBar.setText(this.data.getNo().toString());
			noTrvBar.setText(this.data.getNoTrv().toString());
			((LinearLayout.LayoutParams) upBar.getLayoutParams()).weight = this.data.getUp().longValue();
			((LinearLayout.LayoutParams) downBar.getLayoutParams()).weight = this.data.getDown().longValue();
			((LinearLayout.LayoutParams) noChangeBar.getLayoutParams()).weight = this.data.getNo().longValue();
			((LinearLayout.LayoutParams) noTrvBar.getLayoutParams()).weight = this.data.getNoTrv().longValue();
			// An open dialog is given the new counts at once; a closed one receives them on the
			// next tap.
			if (dialog != null && dialog.isShowing())
				dialog.setData(this.data);
		}
	}
}
