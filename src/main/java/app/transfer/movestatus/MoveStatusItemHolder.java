/*
 * Inflates one move status row and looks up its eight text views once. It stores itself as the
 * row's tag so the adapter can recover it when the list recycles the row. The getters expose the
 * views for binding.
 */
package app.transfer.movestatus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorravio.android.talrotia.R;

public class MoveStatusItemHolder {

	private View itemView;
	private AppCompatTextView timeView;
	private AppCompatTextView marketView;
	private AppCompatTextView inoutView;
	private AppCompatTextView typeView;
	private AppCompatTextView codeView;
	private AppCompatTextView nameView;
	private AppCompatTextView onholdView;
	private AppCompatTextView statusView;

	public MoveStatusItemHolder(ViewGroup parent) {

		itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_talrotia_stock_transfer_move_status_item, parent, false);
		timeView = itemView.findViewById(R.id.tv_movestatus_time);
		marketView = itemView.findViewById(R.id.tv_movestatus_market);
		inoutView = itemView.findViewById(R.id.tv_movestatus_inout);
		typeView = itemView.findViewById(R.id.tv_movestatus_type);
		codeView = itemView.findViewById(R.id.tv_movestatus_code);
		nameView = itemView.findViewById(R.id.tv_movestatus_name);
		onholdView = itemView.findViewById(R.id.tv_movestatus_onhold);
		statusView = itemView.findViewById(R.id.tv_movestatus_status);

		// ProductMoveStatusAdapter.getView reads this tag from a recycled convertView to skip
		// inflating and looking up the views again.
		itemView.setTag(this);
	}

	public View getItemView() {
		return itemView;
	}

	public AppCompatTextView getTvMovestatusCode() {
		return codeView;
	}

	public AppCompatTextView getTvMovestatusInout() {
		return inoutView;
	}

	public AppCompatTextView getTvMovestatusMarket() {
		return marketView;
	}

	public AppCompatTextView getTvMovestatusOnhold() {
		return onholdView;
	}

	public AppCompatTextView getTvMovestatusStatus() {
		return statusView;
	}

	public AppCompatTextView getTvMovestatusTime() {
		return timeView;
	}

	public AppCompatTextView getTvMovestatusType() {
		return typeView;
	}
}
