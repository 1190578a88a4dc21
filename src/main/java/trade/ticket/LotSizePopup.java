/*
 * Shows a centered popup offering four buy or four sell quantities: the full amount, a half, a
 * third and a quarter, each rounded down to whole lots. The caller feeds amounts through setData
 * and the user picks a row. setData turns the amount into formatted strings, stores them in
 * buyValues or sellValues and passes the same array to that side's LotAdapter, which draws it. A
 * row click reads the same array, reports the index and text to the listener and closes the popup.
 * show and the dismiss listener add the popup to and remove it from the shared
 * CommonUtils.popupWindows list.
 */
package trade.ticket;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class LotSizePopup extends PopupWindow {
	public View popupView;
	public ListView buyList;
    public ListView sellList;
	public LotAdapter buyAdapter;
	public LotAdapter sellAdapter;
	/**
	 * These colors stay white until initViews reads the real ones from resources and the theme.
	 */
	public int bidColor=0xFFFFFFFF;
	public int askColor=0xFFFFFFFF;
	public int bidNoDataColor=0xFFFFFFFF;
	public int askNoDataColor=0xFFFFFFFF;
	public int valueNoDataColor=0xFFFFFFFF;
	public int defaultTextColor;
	public OnLotSelectListener listener;
	public View anchor;
	/**
	 * Each side always holds four entries (full, half, third, quarter), and "--" marks a row that
	 * cannot be picked.
	 */
	public String[] buyValues = new String[4];
	public String[] sellValues = new String[4];
	/**
	 * Uses grouping separators and no decimals, so 1234567 becomes "1,234,567".
	 */
	public NumberFormat numberFormat = new DecimalFormat("#,###,###");
	public LotSizePopup(View anchor) {
		super(AuxiliaryUtil.getCurActivity());
		this.anchor = anchor;
		initViews();
	}
	// Offers the full, half, third and quarter quantity, rounded down to whole lots
	public void setData(double value,int lotSize,boolean buy){
		String[] vs = new String[4];
		// Zero, a negative value or NaN fails this test and gives four "--" rows.
		if(value>0){
			double full=0,half=0,third=0,quarter=0;
			if(lotSize>0){
				// With value 700 and lotSize 100 this gives full 700, half 300, third 200 and
				// quarter 100.
				full = (Math.floor(value/lotSize))*lotSize;
				half = (Math.floor(value/(lotSize*2)))*lotSize;
				third = (Math.floor(value/(lotSize*3)))*lotSize;
				quarter = (Math.floor(value/(lotSize*4)))*lotSize;
			}else{
				// With no lot size, each share is rounded down to whole units instead of whole
				// lots.
				full = value;
				half = Math.floor(value/2);
				third = Math.floor(value/3);
				quarter = Math.floor(value/4);
			}
			
			// A share equal to the one above it is dropped so no two rows show the same amount.
			// With value 3 and no lot size, half and third are both 1, so third and quarter become
			// 0 and show as "--".
			if(full==half){
				half = 0;third = 0;quarter = 0;
			}
			if(half==third){
				third = 0;quarter = 0;
			}
			if(third==quarter){
				quarter = 0;
			}
			vs[0]= full==0?"--":numberFormat.format(full);
			vs[1]= half==0?"--":numberFormat.format(half);
			vs[2]= third==0?"--":numberFormat.format(third);
			vs[3]= quarter==0?"--":numberFormat.format(quarter);
		}else{
			vs[0]="--";
			vs[1]="--";
			vs[2]="--";
			vs[3]="--";
		}
		// Replacing the field as well as the adapter data keeps the click handler reading the same
		// strings the list shows.
		if(buy){
			buyValues = vs;
			buyAdapter.setData(vs,buy);
		}else{
			sellValues = vs;
			sellAdapter.setData(vs,buy);
		}
	}
	public void initViews(){
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Removes the popup from the shared list that show adds it to, whether it closes
				// by a row click or from outside.
				CommonUtils.popupWindows.remove(LotSizePopup.this);
			}
		});
		LayoutInflater inflater = LayoutInflater.from(AuxiliaryUtil.getCurActivity());
		popupView = inflater.inflate(R.layout.com_talrotia_select_lot_popup, null);
		setContentView(popupView);
		// The popup is the screen width less 30 pixels.
		setWidth(AuxiliaryUtil.getCurActivity().getResources().getDisplayMetrics().widthPixels-30);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, with focus on, a touch outside or the back key
		// dismisses the popup.
		setBackgroundDrawable(new ColorDrawable());
		setFocusable(true);
		buyList = popupView.findViewById(R.id.list_buy);
		// At first each adapter wraps the field array itself, so later in-place writes such as
		// clearData show up after a notify.
		buyAdapter = new LotAdapter(buyValues, true);
		sellList = popupView.findViewById(R.id.list_sell);
		sellAdapter = new LotAdapter(sellValues, false);
		bidColor = AuxiliaryUtil.getColor(R.color.com_talrotia_trade_bid);
		askColor = AuxiliaryUtil.getColor(R.color.com_talrotia_trade_ask);
		int[] attrs = new int[] { R.attr.com_talrotia_txt01
				,R.attr.com_talrotia_bid_nodata
				,R.attr.com_talrotia_ask_nodata
				,R.attr.com_talrotia_valnodata};
		TypedArray ta = CommonUtils.context.obtainStyledAttributes(attrs);
		// The TypedArray indexes follow the order of attrs: text color, bid no-data, ask no-data,
		// then value no-data.
		defaultTextColor = ta.getColor(0, 0xFFFFFFFF);
		bidNoDataColor = ta.getColor(1, 0xFFFFFFFF);
		askNoDataColor = ta.getColor(2, 0xFFFFFFFF);
		valueNoDataColor = ta.getColor(3, 0xFFFFFFFF);
		// The TypedArray must be recycled after its colors are read.
		ta.recycle();
		buyList.setAdapter(buyAdapter);
		buyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Placeholder rows are ignored. Otherwise the listener gets the row index and the
				// formatted text, such as "1,000", and the popup closes.
				if(StringUtil.isEmpty(buyValues[position])
						||"--".equals(buyValues[position]))
					return;
				listener.changeSelect(position, buyValues[position]);
				dismiss();
			}
		});

		sellList.setAdapter(sellAdapter);
		sellList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(StringUtil.isEmpty(sellValues[position])
						||"--".equals(sellValues[position]))
					return;
				listener.changeSelect(position, sellValues[position]);
				dismiss();
			}
		});
	}
	public void clearData(){
		// clearData overwrites the current arrays in place and then passes them back to the
		// adapters so the lists redraw.
		for(int i=0;i<4;i++){
			buyValues[i]="--";
		}
		buyAdapter.setData(buyValues,true);
		for(int i=0;i<4;i++){
			sellValues[i]="--";
		}
		sellAdapter.setData(sellValues,false);
	}
	public class LotAdapter extends BaseAdapter {
		public String[] values;
		public String[] titles;
		public boolean buy;

		public LotAdapter(String[] values,boolean buy){
			this.values = values;
			// The row titles come from the buy or sell string array.
			titles = AuxiliaryUtil.getArray(buy?R.array.trade_buy:R.array.trade_sell);
			this.buy = buy;
		}
		@Override
		public int getCount() {
			// The row count comes from the titles, not from values.
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LotViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(R.layout.com_talrotia_onhand_item, parent, false);
				holder = new LotViewHolder();
				holder.title = convertView.findViewById(R.id.title);
				holder.value = convertView.findViewById(R.id.value);
				convertView.setTag(holder);
			} else {
				holder = (LotViewHolder) convertView.getTag();
			}
			holder.title.setText(titles[position]);
			// A missing, empty or "--" value is drawn as "--" in the no-data colors for its side.
			if(values==null||StringUtil.isEmpty(values[position])
					||values[position].equals("--")){
				holder.value.setText("--");
				if(buy){
					holder.title.setTextColor(bidNoDataColor);
					holder.value.setTextColor(valueNoDataColor);
				}else{
					holder.title.setTextColor(askNoDataColor);
					holder.value.setTextColor(valueNoDataColor);
				}
			}else{
				// A real quantity gets the share-unit string appended, and its title takes the bid
				// or ask color.
				holder.value.setText(values[position]+ AuxiliaryUtil.getString(R.string.share));
				if(buy){
					holder.title.setTextColor(bidColor);
					holder.value.setTextColor(defaultTextColor);
				}else{
					holder.title.setTextColor(askColor);
					holder.value.setTextColor(defaultTextColor);
				}

			}

			return convertView;
		}
		public void setData(String[] values,boolean buy){
			this.values = values;
			this.buy = buy;
			// Titles are reloaded because setData can switch the adapter between buy and sell.
			titles = AuxiliaryUtil.getArray(buy?R.array.trade_buy:R.array.trade_sell);
			notifyDataSetChanged();
		}

		public class LotViewHolder {
			public TransTextView title;
			public TransTextView value;
		}
	}
	public void setItemSelectChangeListener(OnLotSelectListener l) {
		listener = l;
	}
	
	public interface OnLotSelectListener {
		public void changeSelect(int id, String name);
	}
	public void show(){
		// It is registered before display, and the dismiss listener removes it again.
		CommonUtils.popupWindows.add(this);
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
