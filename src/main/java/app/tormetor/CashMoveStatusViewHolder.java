/*
 * Binds one cash movement status record to a list row and holds the cancel listener that the
 * fragment sets on each bind. Any looked-up view may be absent from the layout, so each is
 * null-checked before use. The two timestamps are formatted the same way, and empty fields show
 * "--". A remark adds a tinted icon and a tap that opens it in a dialog.
 */
package app.tormetor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.cash_in_out.model.status.CashMoveStatus;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.talrotia.library.components.TradeMsgDialog;

import org.joda.time.DateTime;

class CashMoveStatusViewHolder extends RecyclerView.ViewHolder {

    private AppCompatTextView timeView;
    private AppCompatTextView ccyView;
    private AppCompatTextView typeView;
    private AppCompatTextView valueView;
    private AppCompatTextView remarkView;
    private AppCompatTextView statusView;
    private AppCompatTextView bankTimeView;
    private AppCompatTextView cancelView;

    /**
     * Read when the cancel view is tapped rather than when it is bound, so the listener most
     * recently set by the fragment is the one called; null makes the tap do nothing.
     */
    private View.OnClickListener cancelClickListener = null;

    public CashMoveStatusViewHolder(View itemView) {
        super(itemView);
        timeView = itemView.findViewById(R.id.tv_movestatus_time);
        ccyView = itemView.findViewById(R.id.tv_movestatus_ccy);
        typeView = itemView.findViewById(R.id.tv_movestatus_type);
        valueView = itemView.findViewById(R.id.tv_movestatus_value);
        remarkView = itemView.findViewById(R.id.tv_movestatus_remark);
        statusView = itemView.findViewById(R.id.tv_movestatus_status);
        bankTimeView = itemView.findViewById(R.id.tv_movestatus_banktime);
        cancelView = itemView.findViewById(R.id.tv_movestatus_cancel);
    }

    public void setOnCancelClickedListener(View.OnClickListener listener) {
        cancelClickListener = listener;
    }

    @SuppressWarnings("ConstantConditions")
    public void update(Context ctx, CashMoveStatus status) {

        if (null != cancelView) {
            // The cancel view appears only for records that allow a cancel; otherwise its click
            // handler is removed as well as the view hidden, since holders are reused.
            if (status.getIsAllowedCancelWithdraw()) {
                cancelView.setVisibility(View.VISIBLE);
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != cancelClickListener) {
                            cancelClickListener.onClick(view);
                        }
                    }
                });
            } else {
                cancelView.setVisibility(View.GONE);
                cancelView.setOnClickListener(null);
            }
        }

        if (null != timeView) {
            if (!TextUtils.isEmpty(status.getCREATETIME())) {
                String createTime = "";
                try {
                    // Joda parses the text as an ISO date-time and prints it in the device's
                    // default zone. Text it cannot parse falls back to replacing the T separator
                    // with a space and cutting to 19 characters, the length of the yyyy-MM-dd
                    // HH:mm:ss pattern.
                    final DateTime dateTime = new DateTime(status.getCREATETIME());
                    createTime = dateTime.toString("yyyy-MM-dd HH:mm:ss");
                } catch (Exception e) {
                    createTime = status.getCREATETIME().replace("T", " ");
                    if(createTime.length()>19) {
                        createTime = createTime.substring(0, 19);
                    }
                }
                timeView.setText(createTime);
            } else {
                timeView.setText("--");
            }
        }
        if (null != bankTimeView) {
            if (!TextUtils.isEmpty(status.getBANKTIME())) {
                String bankTime = "";
                try {
                    // Same parsing and fallback as the creation time above.
                    final DateTime dateTime = new DateTime(status.getBANKTIME());
                    bankTime = dateTime.toString("yyyy-MM-dd HH:mm:ss");
                } catch (Exception e) {
                    bankTime = status.getBANKTIME().replace("T", " ");
                    if(bankTime.length()>19) {
                        bankTime = bankTime.substring(0, 19);
                    }
                }
                bankTimeView.setText(bankTime);
            } else {
                bankTimeView.setText("--");
            }
        }
        if (null != ccyView) {
            ccyView.setText(status.getCCY());
        }
        if (null != typeView) {
            typeView.setText(status.getTranTypeName());
        }
        if (null != valueView) {
            valueView.setText(TradeUtil.getFormattedAmountMoney(status.getAMOUNT().doubleValue()));
        }
        final String remark = status.getREMARK();
        if (null != remarkView) {
            if (!TextUtils.isEmpty(remark)) {
                remarkView.setText(remark);
                Drawable drawable = ContextCompat.getDrawable(ctx, R.drawable.icon_question_mark);
                if (null != drawable) {
                    // Converts 15 density-independent pixels to pixels, e.g. 30 at density 2.0.
                    // The bounds must be set because setCompoundDrawables draws with the
                    // drawable's own bounds, and multiplying by opaque black draws the icon black
                    // while keeping its transparency.
                    int square = Math.round(15 * Resources.getSystem().getDisplayMetrics().density);
                    drawable.setBounds(0,0,square,square);
                    drawable.setColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY);
                }
                remarkView.setCompoundDrawables(null, null, drawable, null);
                // The lambda captures this row's remark, so tapping the remark opens it in a
                // dialog with only a confirm button.
                remarkView.setOnClickListener(v -> {
                    TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.ONLY_CONFIRM_BTN);
                    dialog.setMsg(remark);
                    dialog.show();
                });
            } else {
                // Clears the icon and click handler a reused holder may carry from a previous
                // record with a remark.
                remarkView.setText("--");
                remarkView.setCompoundDrawables(null, null,null, null);
                remarkView.setOnClickListener(null);
            }
        }
        if (null != statusView) {
            statusView.setText(status.getStatusName());
        }
    }
}
