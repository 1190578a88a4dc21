/*
 * Shows a centered, title-less two-list picker: the left list shows futureNames, and the right
 * list shows the months that dataMap stores under the key at the same index in keys. The picks
 * live in the static selectedIndex and selectedMonth, so they carry over between dialog instances,
 * and getStr clamps them each time the month array is fetched. Tapping the left list swaps the
 * month array into the month adapter. Tapping the sure button reports both indexes to the listener
 * set by setmCallback and then dismisses the dialog. The constructor runs initWindow before
 * initViews because initViews finds its views inside the contentView that initWindow inflates.
 */
package app.valnovia;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValnoViaDialog extends Dialog{

	public String[] futureNames; 
	public List<String> keys = new ArrayList<String>();
	public Map<String, String[]> dataMap = new HashMap<String, String[]>();
	public ListView futureList;
	public ListView monthList;
	// 监听器
	public FutureChangeListener listener;
	// 将要展示的View 
	public View contentView;
	
	/**
	 * Static, so the chosen future and month indexes outlive a dismissed dialog and become the
	 * starting selection of the next one; getStr lowers them when they no longer fit the data.
	 */
	public static int selectedIndex = 0;
	public static int selectedMonth = 0;
	public TransTextView sureButton;
	/**
	 * Fallback row colors; getColor overwrites them with theme values when the theme defines the
	 * attributes.
	 */
	public int selectedColor = Color.rgb(0, 132, 255);
	public int unselectedColor = Color.rgb(100, 99, 99);
	public SelectionAdapter futureAdapter;
	public SelectionAdapter monthAdapter;
	/**
	 * 初始化窗口
	 * **/
	public ValnoViaDialog( Map<String, String[]> dataMap, List<String> keys,String[] futureNames) {
		// The dialog is built on the shared CommonUtils.context, not on a context passed in by the
		// caller.
		super(CommonUtils.context);
		this.dataMap = dataMap;
		this.keys = keys;
		this.futureNames=futureNames;
		initWindow();
		initViews();
	}

	/**
	 * Inflates the popup layout and removes the title bar before setContentView, since a window
	 * feature must be requested before content is set. The window is then centered at four fifths
	 * of the screen width with a wrapping height; for example, 1080 px gives 1080/5*4 = 864 px.
	 */
	@SuppressWarnings("deprecation")
	public final void initWindow() {
		contentView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_future_record_pop, null);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
	     setContentView(contentView);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = CommonUtils.screenWidth/5 * 4;
		lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		// An empty BitmapDrawable replaces the default dialog background.
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		 this.setCanceledOnTouchOutside(true);
	}

	/**
	 * Clamps the static selections to the current data and returns the month array of the selected
	 * future. An index past the end of keys drops to the last key, e.g. 5 with three keys becomes
	 * 2, and selectedMonth drops likewise to the last month of the array found. Adapter highlights
	 * move too, once the adapters exist; they do not exist yet during the first call from
	 * initViews. Expects keys to be non-empty. A key with no dataMap entry returns null, which the
	 * adapter shows as no rows.
	 */
	public final String[] getStr(){
		if(selectedIndex>=keys.size()){
			selectedIndex=keys.size()-1;
			if(futureAdapter!=null){
				futureAdapter.setSelectedPosition(selectedIndex);
			}
		}
		int pos=selectedIndex;
		String key=keys.get(pos);
		String[] str=dataMap.get(key);
		if(str!=null){
			if(selectedMonth>=str.length){
				selectedMonth=str.length-1;
				if(monthAdapter!=null){
					monthAdapter.setSelectedPosition(selectedMonth);
				}
					
			}
				
		}
		return str;
	}
	/**
	 * Reads the selected and unselected colors from the current theme. Indexes 0 and 1 follow the
	 * order of the attribute array, and the current field values act as defaults when an attribute
	 * is absent.
	 */
	public final void getColor() {
		TypedArray type = CommonUtils.context.obtainStyledAttributes( new int[]{R.attr.com_talrotia_sort_selected_color, R.attr.com_talrotia_sort_unSelected_color});
		selectedColor=type.getColor(0, selectedColor);
		unselectedColor=type.getColor(1, unselectedColor);
		type.recycle();
	}
	public void initViews() {
		getColor();
		sureButton = (TransTextView)contentView.findViewById(R.id.sure);
		sureButton.setOnClickListener(onSureClick);
		futureList = (ListView)contentView.findViewById(R.id.future_list);
		monthList = (ListView)contentView.findViewById(R.id.montgh_list);
		futureAdapter=new SelectionAdapter(futureNames);
		futureAdapter.setSelectedPosition(selectedIndex);
		futureList.setAdapter(futureAdapter);
		monthAdapter=new SelectionAdapter(getStr());
		monthAdapter.setSelectedPosition(selectedMonth);
		monthList.setAdapter(monthAdapter);
		
		futureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex=position;
				futureAdapter.setSelectedPosition(position);
				// A new future refetches its month array, and getStr also lowers selectedMonth
				// when the new array is shorter.
				monthAdapter.setStr(getStr());
				monthAdapter.notifyDataSetChanged();
				futureAdapter.notifyDataSetChanged();
			}
		});
		monthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedMonth=position;
				monthAdapter.setSelectedPosition(position);
				monthAdapter.notifyDataSetChanged();
			}
		});
	}
	//确定
	public android.view.View.OnClickListener onSureClick  = new  android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the sure view triggers the callback with the static indexes; the dialog is
			// dismissed whether or not a listener is set.
			if (v.getId() == R.id.sure) {
				if(listener!=null){
					listener.onFuturechange(selectedIndex,selectedMonth);
				}
				dismiss();
			}
		}
	};
	
	
	// 期货及月份选择的回调方法
	public static interface FutureChangeListener {
		/**
		 * future is a position in futureNames; month is a position in that future's month array
		 * from dataMap.
		 */
		public abstract void onFuturechange(int future,int month);
	}

	/**
	 * 设置监听器
	 */
	public  void setmCallback( FutureChangeListener listener) {
		this.listener = listener;
	}


	@Override
	public void show() {
		super.show();
	}
	public class SelectionAdapter extends BaseAdapter {

		public String[] items;
		public int selectedPosition = 0;

		public SelectionAdapter(String[] items) {
			this.items=items;
		}

		@Override
		public int getCount() {
			// A null array, such as dataMap having no entry for a key, counts as zero rows.
			return items==null?0:items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public void setStr(String[] items) {
			this.items=items;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and then recycled, and the ViewHolder kept in the tag spares
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						CommonUtils.context).inflate(
						R.layout.com_talrotia_sort_listitem, parent,
						false);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				holder.radioView = (ImageView) convertView
						.findViewById(R.id.radioButton);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(items[position]);
			
			// Only the row at selectedPosition gets the active bullet and selectedColor; every
			// other row is reset explicitly, because a recycled view may still carry the
			// highlight.
			if (position == selectedPosition) {
				holder.radioView
						.setImageResource(R.drawable.com_talrotia_bullet_active);
				holder.nameView.setTextColor(selectedColor);// 设置颜色
			} else {
				holder.radioView
						.setImageResource(R.drawable.com_talrotia_bullet_inactive);
				holder.nameView.setTextColor(unselectedColor);// 设置颜色
			}
			return convertView;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		public class ViewHolder {
			public TextView nameView;
			public ImageView radioView;
		}

	}
}
