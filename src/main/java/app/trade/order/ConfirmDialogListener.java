/*
 * Forwards the confirmation dialog's buttons to the order ticket fragment. Back only dismisses the
 * fragment's confirm dialog. Each submit path marks the order button as handled, shows a progress
 * dialog, sends the new or modify request through the fragment, and then dismisses the dialog.
 */
package app.trade.order;

import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;

class ConfirmDialogListener implements OrderDialog.OrderDialogCallback {
    final OrderTicketFragment fragment;

    ConfirmDialogListener(final OrderTicketFragment orderticketfragment) {
        this.fragment = orderticketfragment;
    }

    @Override
    public void onBack() {
        if(fragment.getConfirmDialog() != null) {
            fragment.getConfirmDialog().dismiss();
        }
    }

    @Override
    public void onSubmitModifyOrder(String refNumber, String exchangeCode, double price, int qty) {
        TradeOrderRequests.clickNewOrderButtonHandle();
        TradeUtil.showProgressDialog();
        // The request goes out before the dialog closes, and the progress dialog stays up until a
        // response handler in the fragment dismisses it.
        fragment.sendAPIModifyOrderRequest(refNumber, exchangeCode, price, qty);
        if(fragment.getConfirmDialog() != null) {
            fragment.getConfirmDialog().dismiss();
        }
    }

    @Override
    public void onSubmitNewOrder(String action, String stockCode, String orderType, double price, int qty, String goodTillDate, String exchangeCode, String condition, String conditionPrice) {
        TradeOrderRequests.clickNewOrderButtonHandle();
        TradeUtil.showProgressDialog();
        fragment.sendNewOrder(action, stockCode, orderType, price, qty, goodTillDate, exchangeCode, condition, conditionPrice);
        if(fragment.getConfirmDialog() != null) {
            fragment.getConfirmDialog().dismiss();
        }
    }
}
