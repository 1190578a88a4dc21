/*
 * Relays the US order ticket's confirm-dialog choices. A new or modified order records the click
 * through TradeOrderRequests, shows the progress dialog, passes the values to the owning
 * UsTradeTicketFragment's send method, then dismisses the confirm dialog. Going back only
 * dismisses it.
 */
package trade.ticket;

import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests;

import com.dorravio.android.talrotia.screen.trade.TradeUtil;

public class OrderDialogListener implements PlaceOrderConfirmDialog.OrderActionListener {

    private final UsTradeTicketFragment fragment;

    public OrderDialogListener(UsTradeTicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubmitModifyOrder(String orderId, String orderNo,  double quantity, int price) {
        TradeOrderRequests.clickNewOrderButtonHandle();
        TradeUtil.showProgressDialog();

        UsTradeTicketFragment.sendModifyOrder(fragment, orderId, orderNo, quantity, price);
        // The dialog is dismissed only after the order has been handed off, and only if the
        // fragment still holds one; getConfirmDialog is read again for the call rather than kept
        // in a local.
        if (UsTradeTicketFragment.getConfirmDialog(fragment) != null) {
            UsTradeTicketFragment.getConfirmDialog(fragment).dismiss();
        }
    }

    @Override
    public void onSubmitNewOrder(String code, String side, String market, double quantity, int price, String term, String tif,
                                 String currency, String fxRate) {
        TradeOrderRequests.clickNewOrderButtonHandle();
        TradeUtil.showProgressDialog();
        UsTradeTicketFragment.sendNewOrder(fragment, code, side, market, quantity, price, term, tif, currency, fxRate);
        if (UsTradeTicketFragment.getConfirmDialog(fragment) != null) {
            UsTradeTicketFragment.getConfirmDialog(fragment).dismiss();
        }
    }

    @Override
    public void onBack() {
        if (UsTradeTicketFragment.getConfirmDialog(fragment) != null) {
            UsTradeTicketFragment.getConfirmDialog(fragment).dismiss();
        }

    }



}
