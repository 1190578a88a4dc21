/*
 * Shows the current choice from a list as a title row, and opens that list in a popup under the
 * row when the row is tapped. The constructor reads styled attributes, inflates the title layout
 * into this view, and inflates a separate ListView that later becomes the popup's content. A
 * SpinnerAdapter supplies the rows and keeps the selected index. setSelection keeps the title text
 * and that index in step, and a tap on a popup row must pass the adapter's selectable check before
 * it reaches OnItemClickedListener. StringSpinnerAdapter renders an array of strings and marks the
 * selected row with a tick, a background colour or a text colour.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.shadow.ShadowProperty;

import java.util.List;

import shadow.ShadowHelper;

public class CustomSpinner extends LinearLayout {

	
	/**
	 * Padding in pixels that setListViewPadding(boolean) applies to all four sides of the list.
	 */
	public static int listPadding = 10;
	public Context context;
	public ListView listView;
	public SpinnerAdapter adapter;

	
	public float titleTextSize = 16f;
	
	public TextView titleView;
	public ImageView iconView;
	public ImageView iconDownView;
	public OnItemClickedListener onItemClickListener;
	
	public int popupBackgroundColor = Color.WHITE;
	public Drawable popupBackgroundDrawable;
	public PopupWindow popupWindow;
	
	/**
	 * The default popup width is half the screen width read when the spinner is built, e.g. 1080
	 * px gives 540, and the height wraps its rows.
	 */
	public int popupWidth = (int) (CommonUtils.screenWidth * 0.5), popupHeight = LayoutParams.WRAP_CONTENT;
	public final int minHeight = (int) (CommonUtils.getResize() * 10 * CommonUtils.screenScale);
	public View titleLayout;
	public View rootView;
	/**
	 * In special mode the down arrow replaces the left icon. While the popup is open the title row
	 * is hidden and the arrow shows the collapse image, and onDismiss restores both.
	 */
	public boolean specialMode = false;
	
	/**
	 * When false, a tap does not open the popup.
	 */
	public boolean needShowPop=true;
	public boolean clickable=true;
	
	/**
	 * Put in front of every title that setSpinnerText shows.
	 */
	public String titlePrefix="";
	
	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TestView);
		// Styleable values are read by index. These indices must stay in step with the order of
		// R.styleable.TestView.
		int color = a.getColor(R.styleable.TestView_textColor, Color.WHITE);
		titleTextSize = a.getDimension(R.styleable.TestView_textSize, titleTextSize);
		boolean iconVisibility = a.getBoolean(R.styleable.TestView_iconVisibility, true);
		boolean showShadow = a.getBoolean(R.styleable.TestView_showShadow, false);
		// This local flag hides the static listPadding and only decides whether the padding is
		// applied at the end of the constructor.
		boolean listPadding = a.getBoolean(R.styleable.TestView_listPadding, false);
		specialMode=a.getBoolean(R.styleable.TestView_specialMode, false);
		a.recycle();

		// Inflating with this view as root attaches the layout and returns this spinner, so the
		// click listener covers the whole control.
		rootView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_custom_spinner, this);
		rootView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(specialMode){
					titleLayout.setVisibility(View.GONE);
					iconDownView.setImageResource(R.drawable.com_talrotia_nav_collapse);
				}
				if(needShowPop){
					togglePopup();
				}
			}
		});

		// title
		titleView = rootView.findViewById(com.qualevik.fidosdklib.R.id.title);
		iconView = rootView.findViewById(com.qualevik.fidosdklib.R.id.icon);
		iconDownView = rootView.findViewById(R.id.icon_down);
		titleLayout=rootView.findViewById(R.id.ll_title);
		// Inflated without a parent because togglePopup hands it to the PopupWindow as its content
		// view.
		listView = (ListView) LayoutInflater.from(context).inflate(R.layout.com_talrotia_custom_spinner_listview, null);
		
		// Must run after the findViewById calls above, since both setters use titleView.
		setSpinnerTextColor(color);
		setSpinnerTextSize(titleTextSize);
		
		if(!iconVisibility)
			iconView.setVisibility(View.GONE);
		if(specialMode){
			iconView.setVisibility(View.GONE);
			iconDownView.setVisibility(View.VISIBLE);
		}
		CommonUtils.reSizeView(iconView, 15, 15);
		CommonUtils.reSizeView(iconDownView, 10, 10);
		
		// The divider is one scaled unit, e.g. resize 1.0 and scale 3.0 give 3 px.
		listView.setDividerHeight((int) (1 * CommonUtils.getResize() * CommonUtils.screenScale));
		if(showShadow){
			ShadowHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x88000000).setShadowDy(5).setShadowRadius(10), listView, Color.WHITE);
		}
		if(listPadding){
			setListViewPadding(true);
		}
	}
	
	/**
	 * The popup is created on the first call only, so width, height and background set later do
	 * not reach an existing popup.
	 */
	public final void togglePopup() {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(listView, popupWidth, popupHeight, true);
			// A non-null drawable wins over popupBackgroundColor.
			popupWindow.setBackgroundDrawable(popupBackgroundDrawable != null ? popupBackgroundDrawable
					: new ColorDrawable(popupBackgroundColor));
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				public void onDismiss() {
					if(specialMode){
						titleLayout.setVisibility(View.VISIBLE);
						iconDownView.setImageResource(R.drawable.com_talrotia_nav_expand);
					}
				}
			});
		}
		
		// A second tap while the popup is open closes it instead of reopening it.
		if (popupWindow.isShowing())
			popupWindow.dismiss();
		else if(android.os.Build.VERSION.SDK_INT==android.os.Build.VERSION_CODES.N ){
			int[] location = new int[2];
			getLocationOnScreen(location); //获取在整个屏幕内的绝对坐标
			popupWindow.showAtLocation(CustomSpinner.this, Gravity.NO_GRAVITY, 0, location[1]+getHeight());
		}
		else
			popupWindow.showAsDropDown(rootView);
	}

	/**
	 * Closes an open popup so it does not outlive the view's window.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
	}

	/**
	 * Shows item 0 as the title without changing the adapter's selectedPosition, and a null
	 * adapter leaves the title as it was. An empty StringSpinnerAdapter returns an empty string
	 * here, so the title becomes just the prefix.
	 */
	public void setAdapter(SpinnerAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
		if (adapter != null) {
			setSpinnerText(adapter.getItem(0));
		}
	}
	
	public void setGravity(){
		if(titleView!=null){
			titleView.setGravity(Gravity.LEFT);
		}
	}
	
	public void setRightIconVisibility(boolean b){
		iconView.setVisibility(b?View.VISIBLE:View.GONE);
	}
	
	public void setIconVisibility(boolean b){
		if(b)
			iconView.setVisibility(View.VISIBLE);
		else 
			iconView.setVisibility(View.GONE);
	}
	
	public void setTextViewVisibility(boolean b){
		if(b)
			titleView.setVisibility(View.VISIBLE);
		else
			titleView.setVisibility(View.GONE);
	}
	
	public void setSpinnerTextSize(float size) {
		titleTextSize = size;
		CommonUtils.setTextSizeCorrect(titleView, size);
	}

	public void setSpinnerTextColor(int textColor) {
		titleView.setTextColor(textColor);
	}
	
	public void setSpecialMode(boolean f){
		specialMode=f;
		iconDownView.setVisibility(f?View.VISIBLE:View.GONE);
	}

	/**
	 * Items that are not Strings are ignored, and while the title is not visible the text is left
	 * unchanged, so showing the title later still shows the older text. Example: prefix "Sort: "
	 * and title "Name" give "Sort: Name".
	 */
	public void setSpinnerText(Object title) {
		if (title != null && title instanceof String){
			if ( titleView.getVisibility() == View.VISIBLE)
				titleView.setText(titlePrefix +  title);
		}
	}
	
	/**
	 * Where the constructor sizes the icon at 15×15, this enlarges it to 25×25 before setting the
	 * image.
	 */
	public void setSpinnerIconRight(int res){
		CommonUtils.reSizeView(iconView, 25, 25);
		iconView.setImageResource(res);
	}
	
	// the flag is not consulted; the default padding is always applied
	public void setListViewPadding(boolean b){
		listView.setPadding(listPadding, listPadding, listPadding,
				listPadding);
	}
	
	public void setListViewPadding(int left,int top,int right,int bottom){
		listView.setPadding(left, top, right, bottom);
	}
	
	/**
	 * Updates the title and the adapter's index but neither redraws the list nor calls the item
	 * listener, and with no adapter it does nothing.
	 */
	public void setSelection(int position){
		if (adapter == null)
			return;
		setSpinnerText(adapter.getItem(position));
		adapter.setSelection(position);
	}
	
	/**
	 * Works like setSelection but also fires the listener, and negative positions such as a
	 * not-found index of -1 are ignored.
	 */
	public void setSelectionAndClick(int position){
		if (adapter == null)
			return;
		if(position>=0){
			setSpinnerText(adapter.getItem(position));
			adapter.setSelection(position);
			if(onItemClickListener!=null)
				onItemClickListener.onItemClick(position);
		}
	}

	/**
	 * Each call replaces the ListView's item listener, so only the latest OnItemClickedListener is
	 * used.
	 */
	public void setOnItemClickListener( OnItemClickedListener onItemClickListener) {
			this.onItemClickListener=onItemClickListener;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView< ?> parent, View view, int position, long id) {
				// The popup closes on every tap, even when the selection is not reported.
				popupWindow.dismiss();
				// With selectable false, tapping the row that is already selected only closes the
				// popup, e.g. with selectedPosition 2 a tap on row 2 fires nothing.
				if(adapter.selectable||position!=adapter.selectedPosition){
					setSelection(position);
					CustomSpinner.this.onItemClickListener.onItemClick(position);
				}
				
			}
		});
	}

	public void setNeedshowPop(boolean needShowPop) {
		this.needShowPop = needShowPop;
	}

	/**
	 * Passes the drawable to the Drawable overload, which also resets the colour.
	 */
	public void setPopupBackGroundDrawable(int res) {
		setPopupBackGroundDrawable(context.getResources().getDrawable(res));
	}

	/**
	 * Clearing the drawable lets this colour take effect in togglePopup.
	 */
	public void setPopupBackgroundColor(int color) {
		popupBackgroundColor = color;
		popupBackgroundDrawable = null;
	}

	public void setPopupWidth(int width) {
		popupWidth = width;
	}

	public void setPopupBackGroundDrawable(Drawable drawable) {
		popupBackgroundDrawable = drawable;
		popupBackgroundColor = Color.WHITE;
	}
	
	public void setTitleTextPrefix(String prefix){
		titlePrefix = prefix;
	}

	public void setListViewBackground(Drawable d) {
		CommonUtils.setBackgroundDrawable(listView, d);
	}

	@Keep
	public interface OnItemClickedListener {
		public void onItemClick(int position);
	}

	/**
	 * Holds the selected index, 0 by default, and whether choosing that same row again still
	 * counts as a choice.
	 */
	public static abstract class SpinnerAdapter extends BaseAdapter {
		public int selectedPosition = 0;
		public boolean selectable;
		
		public void setSelection(int position) {
			selectedPosition = position;
		}
	}
	
	/**
	 * Rows are built from itemLayoutRes, which must contain the item_layout, text_view and tick
	 * views.
	 */
	public static class StringSpinnerAdapter extends SpinnerAdapter {

		/**
		 * Values for displayMode, where the default 0 selects tick mode.
		 */
		public final int modeTick = 0, modeBackground = 1, modeText = 2;

		/**
		 * Row height in dp, which getView converts to pixels, e.g. 40 dp at density 2.0 becomes 80
		 * px.
		 */
		public int itemHeight = 40;

		public float textSize = 16f;

		public int normalBgColor, selectedBgColor;
		public String[] items;
		public int displayMode;

		public int selectedTextColor, unselectedTextColor;

		public int pullDownBgColor;

		public int itemLayoutRes = R.layout.com_talrotia_custom_spinner_item;

		/**
		 * The list is copied into the array, and an optional first layoutRes replaces the default
		 * row layout while any further values are ignored.
		 */
		public StringSpinnerAdapter(List<String> items, int... layoutRes) {
			this.items= new String[items.size()];
			items.toArray(this.items);
			if(layoutRes!=null&&layoutRes.length>0){
				this.itemLayoutRes = layoutRes[0];
			}
			loadAttributes();
		}
		
		/**
		 * Keeps the given array itself, not a copy.
		 */
		public StringSpinnerAdapter(String[] items, int... layoutRes){
			this.items=items;
			if(layoutRes!=null&&layoutRes.length>0){
				this.itemLayoutRes = layoutRes[0];
			}
			loadAttributes();
		}
		
		/**
		 * Reads theme colours by their position in the requested attribute array: index 0 is the
		 * pull-down background, 1 the selected text colour and 2 the unselected text colour, each
		 * falling back to white. The normal row background follows the pull-down background, while
		 * the selected background is a fixed colour.
		 */
		public final void loadAttributes(){
			TypedArray a = CommonUtils.context.obtainStyledAttributes(new int[] { R.attr.com_talrotia_pull_down_bg,
					R.attr.com_talrotia_chart_dropdown_list_selected_txt_color, R.attr.com_talrotia_chart_dropdown_list_unselected_txt_color,
					R.attr.com_talrotia_dropdown_txt, });

			pullDownBgColor = a.getColor(0, Color.WHITE);
			selectedTextColor = a.getColor(1, Color.WHITE);
			unselectedTextColor = a.getColor(2, Color.WHITE);
			normalBgColor = pullDownBgColor;
			selectedBgColor = Color.rgb(37, 144, 251);
			a.recycle();
		}

		public int getCount() {
			return items.length;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the view-holder pattern, and background, height and text size are applied only when
		 * a row is inflated, so later changes to itemHeight or textSize only affect rows created
		 * afterwards.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(CommonUtils.context).inflate(itemLayoutRes, parent, false);
				
				holder = new ViewHolder();

				holder.itemLayout =  convertView.findViewById(R.id.item_layout);
				holder.textView = convertView.findViewById(R.id.text_view);
				holder.tickView = convertView.findViewById(R.id.tick);

				// Every row starts with the pull-down background, and only background mode changes
				// it when binding.
				holder.itemLayout.setBackgroundColor(pullDownBgColor);

				convertView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						itemHeight, CommonUtils.resources.getDisplayMetrics());
				CommonUtils.setTextSizeCorrect(holder.textView, textSize);

				convertView.setTag(holder);

			} else
				holder = (ViewHolder) convertView.getTag();
			
			// Runs on every bind, recycled rows included.
			CommonUtils.reSizeView(holder.tickView, 15, 15);

			// Tick mode uses INVISIBLE rather than GONE, so unselected rows keep the tick's space.
			if (displayMode == modeTick) {
				if (selectedPosition == position) {
					holder.tickView.setVisibility(View.VISIBLE);
				}
				else
					holder.tickView.setVisibility(View.INVISIBLE);

			} else if (displayMode == modeBackground) {

				holder.tickView.setVisibility(View.GONE);

				if (selectedPosition == position)
					holder.itemLayout.setBackgroundColor(selectedBgColor);
				else
					holder.itemLayout.setBackgroundColor(normalBgColor);

			} else if (displayMode == modeText) {

				holder.tickView.setVisibility(View.GONE);
				if (selectedPosition == position)
					holder.textView.setTextColor(selectedTextColor);
				else
					holder.textView.setTextColor(unselectedTextColor);
			}
			if(items!=null&&items.length>0){
				holder.textView.setText(items[position]);
			}
			return convertView;
		}
		
		/**
		 * Replaces the strings and asks the list to rebind its rows, and selectedPosition is kept
		 * as it is.
		 */
		public void setTitles(String[] titles){
			this.items=titles;
			notifyDataSetChanged();
		}

		/**
		 * An empty array yields an empty string rather than an index error.
		 */
		public String getItem(int position) {
			return items.length>0?items[ position ]:"";
		}

		public static class ViewHolder {
			public View itemLayout;
			public TextView textView;
			public ImageView tickView;
		}
	}
}
