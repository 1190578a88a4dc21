/*
 * Backs the move status ListView with a growing in-memory list of ProductMoveStatus records. The
 * fragment appends each page and clears the list on reset. getView binds a record into a
 * MoveStatusItemHolder row, reusing a recycled row when its tag is a holder. List changes are made
 * under the list's lock and followed by notifyDataSetChanged.
 */
package app.transfer.movestatus;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.request.util.ChinaDateFormats;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.ProductMoveStatus;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductMoveStatusAdapter extends BaseAdapter {

    private final List<ProductMoveStatus> items;

    public ProductMoveStatusAdapter() {
        items = new ArrayList<>();
    }

    public void append(List<ProductMoveStatus> item) {
        synchronized (items) {
            items.addAll(item);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        synchronized (items) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoveStatusItemHolder holder = null;
        // A recycled view is reused only if its tag is a holder. Otherwise a new row is inflated.
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof MoveStatusItemHolder) {
                holder = (MoveStatusItemHolder) tag;
            }
        }
        if (holder == null) {
            holder = new MoveStatusItemHolder(parent);
            convertView = holder.getItemView();
        }

        ProductMoveStatus item = getItem(position);
        if (item != null) {
			if(!TextUtils.isEmpty(item.getCREATETIME())) {
				// The T separator is replaced with a space, then the text is parsed with a pattern
				// ending in a literal ".00". If that parse fails, the raw text is kept and cut to
				// 19 characters, which keeps the layout up to whole seconds.
				String ctDt = item.getCREATETIME().replace("T"," ");
				try{
					SimpleDateFormat ctDtSdf = ChinaDateFormats.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.00");
					Date ctDate = ctDtSdf.parse(ctDt);
					SimpleDateFormat otDtSdf = ChinaDateFormats.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					ctDt = otDtSdf.format(ctDate);

				}catch (Exception e){
					// unparseable time: fall back to the raw text
				}
				if(ctDt.length() > 19){
					ctDt = ctDt.substring(0,19);
				}
				holder.getTvMovestatusTime().setText(ctDt);
		} else {
				holder.getTvMovestatusTime().setText("--");
		}

			String productid = item.getPRODUCTID();
			// The product id holds a market prefix and a code joined by a colon. For "AB:1234",
			// the market shows "AB" and the code shows "1234". Without a colon the market is blank
			// and the code shows the whole id.
			if (!TextUtils.isEmpty(productid) && productid.contains(":")) {
				productid = productid.substring(0, productid.indexOf(":"));
				holder.getTvMovestatusMarket().setText(productid);
			} else {
				holder.getTvMovestatusMarket().setText("");
			}
            holder.getTvMovestatusInout().setText(!TextUtils.isEmpty(item.getTranTypeName()) ? item.getTranTypeName() : "");
            holder.getTvMovestatusType().setText(!TextUtils.isEmpty(item.getPRODUCTTRANTYPE()) ? item.getPRODUCTTRANTYPE() : "");
            holder.getTvMovestatusCode().setText(!TextUtils.isEmpty(item.getPRODUCTID()) ? ((item.getPRODUCTID().contains(":") ? item.getPRODUCTID().split(":")[1] : item.getPRODUCTID())) : "");
            // The quantity is formatted with no decimals and followed by the unit string. getQTY
            // must not be null here.
            holder.getTvMovestatusOnhold().setText(TradeUtil.getFormattedAmountMoneyNoDec(item.getQTY().doubleValue()) + AuxiliaryUtil.getString(R.string.stock_unit));
            holder.getTvMovestatusStatus().setText(!TextUtils.isEmpty(item.getStatusName())? item.getStatusName():"");
        }
        convertView.setFocusableInTouchMode(true);
        convertView.requestFocus();

        return convertView;
    }

    @Override
    public ProductMoveStatus getItem(int i) {
        try {
            return items.get(i);
        } catch (Exception e) {
            return null;
        }
    }
}
