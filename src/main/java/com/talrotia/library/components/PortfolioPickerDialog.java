/*
 * Shows a title-less dialog listing five numbered portfolio rows and reports which row was tapped.
 * onCreate sizes the window, attaches the adapter and click handler, and reads the row text color
 * from the current activity's theme. The adapter reads that textColor field when it builds rows,
 * which happens when the list lays out after onCreate returns. A tap passes the row's 1-based
 * number to the OnSelectListener, if one is set, and then dismisses the dialog either way.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;

public class PortfolioPickerDialog extends Dialog{
	
	private OnSelectListener listener;
	private ListView listView;
	private int textColor;
	

	public PortfolioPickerDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.com_talrotia_portfolio_picker);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width is taken from 70% of the screen height, at most the screen width.
		lp.width = (int) Math.min(CommonUtils.screenHeight*0.7, getContext().getResources().getDisplayMetrics().widthPixels); 
		// Changing the fetched attributes has no effect until they are written back to the window.
		getWindow().setAttributes(lp); 
		// A ColorDrawable with no color is transparent, so only the inflated layout's own
		// background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable());
		
		listView = findViewById(R.id.por_list);
		listView.setAdapter(new PortfolioAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(listener!=null){
					// Maps list positions 0 to 4 onto the 1 to 5 range promised by
					// OnSelectListener; for example, tapping the third row reports 3.
					listener.onSelect(position+1);
				}
				PortfolioPickerDialog.this.dismiss();
			}
		});
		
		// The theme is read from CommonUtils.currentActivity, not from the dialog context, and
		// falls back to white when the attribute is unset; recycle hands the array back after the
		// single read.
		TypedArray array = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01});
		textColor = array.getColor(0, Color.WHITE);
		array.recycle();
	}

	/**
	 * The click handler reads this field at tap time, so it may be set before or after the dialog
	 * is shown.
	 */
	public void setOnSelectListener(OnSelectListener l){
		listener = l;
	}
	
	/**
	 * A fixed list of five rows with no backing items: getItem returns null and each id equals its
	 * position.
	 */
	private class PortfolioAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(CommonUtils.context);
			tv.setGravity(Gravity.CENTER);
			// Vertical padding of 5 units scaled by the same resize and screen factors used
			// elsewhere in this package.
			int p = (int) ( 5 * CommonUtils.getResize() * CommonUtils.screenScale);
			tv.setPadding(0,p,0,p);
			tv.setTextColor(textColor);
			CommonUtils.setTextSize(tv, 18);
			// Row text is the localized portfolio label, a space and the 1-based number, so
			// position 2 shows the label followed by 3.
			tv.setText(CommonUtils.getString(R.string.com_talrotia_portfolio)+" "+(position+1));
			return tv;
		}
		
	}
	
	
	public interface OnSelectListener{
		/**
		 * 
		 * @param position 1-5
		 */
		public void onSelect(int position);
	}


}
