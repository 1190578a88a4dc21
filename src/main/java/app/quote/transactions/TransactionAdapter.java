/*
 * Feeds a list of exactly five rows, each showing a number and one or two comma-formatted counts
 * beside a bar whose width grows with the count. setFiveTopTurnoverData sets the bar scale from
 * the largest value, copies the rows, pads them with a shared empty row up to five and refreshes
 * the list. Until it is called scale is 0, so getView lays out rows without reading items.
 */
package app.quote.transactions;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends BaseAdapter {
	private final Context context;
	List<String[]> items = new ArrayList<>();
	String[] emptyRow = new String[]{};
	int count;
	private double scale;
	private boolean dualColumn = true;

	public TransactionAdapter(Context context) {
		this.context = context;
	}

	private int getMinScreenDimension() {
		return CommonUtils.screenHeight < CommonUtils.screenShortSide ? CommonUtils.screenHeight : CommonUtils.screenShortSide;
	}

	/**
	 * Raises any positive width below one two-hundredth of the minimum screen dimension to that
	 * minimum, so that small counts stay visible; with 1080 pixels, a width of 2 becomes 5. A zero
	 * width stays 0.
	 */
	private int clampWidth(double widthPixels) {
		if (widthPixels > 0 && getMinScreenDimension() / widthPixels > 200)
			widthPixels = getMinScreenDimension() / 200;

		return (int) widthPixels;
	}

	@Override
	public int getCount() {
		// Always five, matching the padding; rows beyond five stay in items but are never shown.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_quote_transactions_listitem, parent, false);

			AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
			params.height = (int) (CommonUtils.screenScale * 28.0F * CommonUtils.getResize());
			view.setLayoutParams(params);
			view.requestLayout();

			holder = new ViewHolder();
			holder.remarkChange = view.findViewById(R.id.remark_change);
			holder.amsColor = view.findViewById(R.id.ams_color);
			holder.ams = view.findViewById(R.id.AMS);
			if (dualColumn) {
				holder.nonAmsColor = view.findViewById(R.id.nonams_color);
				holder.nonAms = view.findViewById(R.id.Non_AMS);
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (scale != 0) {
			String[] item = items.get(position);
			// Padding rows and rows with fewer than four entries clear the texts and bars, since a
			// recycled view would otherwise keep the previous row's content.
			if (item.length < 4) {
				holder.remarkChange.setText("");
				holder.ams.setText("");
				holder.amsColor.setWidth(0, 0);
				if (dualColumn) {
					holder.nonAms.setText("");
					holder.nonAmsColor.setWidth(0, 0);
				}
			} else {
				holder.remarkChange.setText(StringUtil.formatRoundNumber(item[1], dualColumn ? 3 : 2));
				// item[2] and item[3] must be null or parse as a long, because Long.parseLong
				// throws otherwise.
				holder.ams.setText(item[2] == null ? "" : StringUtil.bigNumFormatByComma(Long.parseLong(item[2])));
				double width = scale * StringUtil.parseDouble(item[2], 0.0);
				holder.amsColor.setWidth(clampWidth(width), -1);
				CommonUtils.reSizeView(holder.amsColor, 0, Gravity.CENTER);

				if (dualColumn) {
					holder.nonAms.setText(item[3] == null ? "" : StringUtil.bigNumFormatByComma(Long.parseLong(item[3])));
					width = scale * StringUtil.parseDouble(item[3], 0.0);
					holder.nonAmsColor.setWidth(clampWidth(width), -1);
					CommonUtils.reSizeView(holder.nonAmsColor, 0, Gravity.CENTER);
				}
			}
		}
		return view;
	}

	public void setFiveTopTurnoverData(List<String[]> values, double topVal) {
		// Bar width is value times scale, so topVal maps to 0.49375 of the minimum screen
		// dimension; with 1080 pixels that is about 533.
		this.scale = (getMinScreenDimension() * 0.49375) / topVal;
		items.clear();
		items.addAll(values);
		count = items.size();
		// pad with empty rows so there are always five
		if (count < 5) {
            for (int i = 0; i < (5 - count); i++) {
                items.add(emptyRow);
            }
        }
		notifyDataSetChanged();
	}

	class ViewHolder {
		TransTextView remarkChange;
		TransTextView ams;
		TransTextView amsColor;
		TransTextView nonAmsColor;
		TransTextView nonAms;
	}
}
