/*
 * Passes the confirm dialog's callbacks back to the order ticket. Back only closes the dialog.
 * Each submit marks the new-order button click, shows the progress dialog, sends the request
 * through the ticket and then closes the dialog. Every dismiss is guarded because the ticket's
 * dialog may be null.
 */
package trade.ticket;

import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests;

import com.dorravio.android.talrotia.screen.trade.TradeUtil;

public class OrderActionListener implements PlaceOrderConfirmDialog.OrderActionListener {

    private final OrderTicketFragment ticket;

    /**
     * The ticket owns both the confirm dialog and the request methods; the listener keeps no other
     * state.
     */
    public OrderActionListener(OrderTicketFragment ticket) {
        this.ticket = ticket;
    }

    @Override
    public void onBack() {
        if (ticket.getConfirmDialog() != null) {
            ticket.getConfirmDialog().dismiss();
        }
    }

    @Override
    public void onSubmitModifyOrder(String ordno, String exchangeCode, double price, int qty) {
        TradeOrderRequests.clickNewOrderButtonHandle();
        TradeUtil.showProgressDialog();
        // The ticket sends a null order number as an empty string. The dialog is dismissed only
        // after the request has been queued.
        ticket.sendAPIModifyOrderRequest(ordno, exchangeCode, price, qty);
        if (ticket.getConfirmDialog() != null) {
            ticket.getConfirmDialog().dismiss();
        }
    }

    @Override
    public void onSubmitNewOrder(String bidAsk, String code, String orderType, double price, int qty, String goodTillDate,
	                               String exchangeCode, String condition, String triggerPrice) {
        TradeOrderRequests.clickNewOrderButtonHandle();
        TradeUtil.showProgressDialog();
        ticket.sendNewOrderRequest(bidAsk, code, orderType, price, qty, goodTillDate, exchangeCode, condition, triggerPrice);

        if (ticket.getConfirmDialog() != null) {
            ticket.getConfirmDialog().dismiss();
        }
    }

}
