/*
 * Turns confirm-dialog actions into calls on its USOrderTicket. Back only dismisses the dialog.
 * Each submit runs the shared new-order click handling, shows a progress dialog, sends the new or
 * modified order through the ticket's static helpers, and then dismisses the dialog. The dialog is
 * null-checked before every dismiss.
 */
package app.trade.order;

import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;

class OrderDialogListener implements PlaceOrderConfirmDialog.ActionListener {
    final USOrderTicket ticket;

    OrderDialogListener(final USOrderTicket ticket) {
        this.ticket = ticket;
    }

    public void onBack() {
        if (USOrderTicket.getConfirmDialog(this.ticket) != null) {
            USOrderTicket.getConfirmDialog(this.ticket).dismiss();
        }
    }

    public void onSubmitModifyOrder(String orderId, String stockCode, double price, int volume) {
        TradeOrderRequests.clickNewOrderButtonHandle();
        TradeUtil.showProgressDialog();
        final USOrderTicket ticket = this.ticket;
        // The order is sent before the dismiss, so the dialog stays up until the send call
        // returns.
        USOrderTicket.sendModifyOrder(ticket, orderId, stockCode, price, volume);
        if (USOrderTicket.getConfirmDialog(ticket) != null) {
            USOrderTicket.getConfirmDialog(ticket).dismiss();
        }
    }

    public void onSubmitNewOrder(String code, String bidAsk, String orderType, double orderPrice, int orderVolume, 
            String validity, String validityTime, String validityDate, String openPlusCode) {
        TradeOrderRequests.clickNewOrderButtonHandle();
        TradeUtil.showProgressDialog();
        final USOrderTicket ticket = this.ticket;
        USOrderTicket.sendNewOrderWithArgs(ticket, code, bidAsk, orderType, orderPrice, orderVolume, 
                validity, validityTime, validityDate, openPlusCode);
        if (USOrderTicket.getConfirmDialog(ticket) != null) {
            USOrderTicket.getConfirmDialog(ticket).dismiss();
        }
    }
}
