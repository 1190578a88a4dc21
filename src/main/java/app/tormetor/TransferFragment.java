/*
 * Runs the screen for moving cash between two of the user's accounts. onCreateView builds a
 * CashTransferView whose next button opens a confirm dialog, and onViewCreated fetches the
 * transfer status. A good status goes into statusData, which the observer set up in onCreate
 * pushes into the view; an error code, a parse failure or a network error puts a blocker on the
 * view instead. Confirming calls doTransfer, which sends one request at a time, guarded by
 * submitting. It then shows a success or failure dialog unless a notification is on screen.
 */
package app.tormetor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.cash_in_out.model.transfer.Account;
import com.dorravio.android.talrotia.screen.cash_in_out.model.transfer.TransferStatusObject;
import com.dorravio.android.talrotia.screen.cash_in_out.model.withdraw.CashBal;
import com.talrotia.library.android.util.GsonUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.BSWebResultObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.atomic.AtomicBoolean;

import app.tormetor.transfer.CashTransferView;
import app.notification2.NotificationReceiver;

public class TransferFragment extends RefreshContentFragment {
    /**
     * Holds the latest valid status response. It is observed with the fragment as lifecycle owner,
     * so the view only receives values while the fragment is active.
     */
    private final MutableLiveData<TransferStatusObject> statusData = new MutableLiveData<>();
    private CashTransferView transferView;
    /**
     * The result dialog from the latest transfer reply, kept so the next reply can dismiss it if
     * it is still visible.
     */
    private TradeMsgDialog dialog = null;

    /**
     * True while a transfer request is in flight. It is read and set under its own lock, so two
     * quick confirms cannot both send a request.
     */
    private final AtomicBoolean submitting = new AtomicBoolean(false);

    /**
     * Appends the transfer parameters to the token query from BSWebAPI and posts it. The amount
     * uses Java's double formatting, so 100 is sent as "amt=100.0".
     */
    private void doTransfer(String ccy, String fromAccId, String fromClientType, String toAccId, String toClientType, double transferAmount) {
        // Check and set happen inside one synchronized block so they act as a single step. A call
        // made while a request is pending returns without doing anything.
        synchronized (submitting) {
            if (submitting.get()) return;
            else submitting.set(true);
        }
        setLoadingVisibility(true);
        String url = BSWebAPI.getPostTokenParamsToBSServer() + "&ccy=" + ccy + "&amt=" + transferAmount +
                "&FromCacc=" + fromAccId + "&ToCacc=" + toAccId + "&FromClientType=" +
                fromClientType + "&ToClientType=" + toClientType;
        BSWebAPI.requestTransferDoAPI(AuxiliaryUtil.getGlobalContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BSWebResultObject resultObject = null;
                try {
                    // A parse failure leaves resultObject null, which falls into the failure
                    // dialog below with no message.
                    resultObject = GsonUtil.getGson().fromJson(response, BSWebResultObject.class);
                } catch (Exception e) {/**/}
                // Closes any dialog left by an earlier reply, so only one result dialog is on
                // screen.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                // While the app reports a notification showing, no result dialog appears. The
                // loading indicator and the submitting flag are still reset below.
                if (!isNotificationShowing(getActivity())) {
                    if (resultObject != null && resultObject.getIsSuccess()) {
                        dialog = new TradeMsgDialog(TradeMsgDialog.ONLY_CONFIRM_BTN);
                        dialog.setTitle(AuxiliaryUtil.getString(R.string.tormetor_submit_success_title));
                        dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                            @Override
                            public void doConfirm() {
                                // On success, closes the host activity if still attached, then
                                // opens the cash history screen. The helper's static title is set
                                // before the start call.
                                Activity act = getActivity();
                                if (act != null) act.finish();
                                StockViewHelper.commonActTitle = AuxiliaryUtil.getString(R.string.trade_portfolio_cash_hist);
                                StockViewHelper.startCommonAct(10065);
                            }
                        });
                    } else {
                        dialog = new TradeMsgDialog(TradeMsgDialog.ONLY_CONFIRM_BTN);
                        dialog.setTitle(AuxiliaryUtil.getString(R.string.upload_fail));
                        if (resultObject != null) {
                            // The server's error code is shown as the dialog message.
                            dialog.setMsg(resultObject.getErr_code());
                        }
                    }
                    dialog.show();
                }
                setLoadingVisibility(false);
                // The guard is released only after the reply is handled, so no new transfer can
                // start in between.
                synchronized (submitting) {
                    submitting.set(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows only the generic error; no result dialog is built, and
                // the guard is released.
                showSystemError("NETWORK");
                setLoadingVisibility(false);
                synchronized (submitting) {
                    submitting.set(false);
                }
            }
        }, url);
    }

    public static TransferFragment newInstance() {
        return new TransferFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statusData.observe(this, value -> {
            if (transferView != null) {
                transferView.update(value);
            }
        });
    }

    @Override
    public void sendRequest(boolean justSend) {

    }

    @Override
    public void performRequest(boolean isShow4Errors) {

    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is built on each view creation. The field is replaced, so the observer and
        // the loaders always reach the current view.
        transferView = new CashTransferView(inflater.getContext());
        transferView.setOnNextButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransferConfirm();
            }
        });
        return createView(transferView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so transferView is already set when the status reply arrives.
        loadTransferStatus();
    }

    /**
     * A reply with a non-empty error code shows the blocker with that code. Any other parsed
     * result, null included, goes to statusData. A parse exception or a network error shows the
     * plain blocker, and the finally block hides the loading indicator on every reply path.
     */
    private void loadTransferStatus() {
        setLoadingVisibility(true);
        Activity activity = getActivity();
        if (activity != null) {
            BSWebAPI.requestTransferStatusAPI(AuxiliaryUtil.getGlobalContext(), new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    try {
                        TransferStatusObject transferStatusObject = GsonUtil.getGson().fromJson(response, TransferStatusObject.class);
                        if (transferStatusObject != null && !TextUtils.isEmpty(transferStatusObject.getErrorCode())) {

                            if (transferView != null) {
                                transferView.showBlocker(transferStatusObject.getErrorCode());
                            }

                        } else {
                            statusData.setValue(transferStatusObject);
                        }
                    } catch (Exception e) {
                        if (transferView != null) {
                            transferView.showBlocker();
                        }

                    } finally {
                        setLoadingVisibility(false);

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setLoadingVisibility(false);
                    //in case status request fails, don't allow to go next step
                    if (transferView != null) {
                        transferView.showBlocker();
                    }
                }
            }, BSWebAPI.getPostTokenParamsToBSServer());
        } else {
            // With no attached activity no request is sent; only the loading indicator is hidden.
            setLoadingVisibility(false);
        }
    }

    private void showTransferConfirm() {
        // Each input falls back to an empty string or 0 when the view or a selection is missing,
        // so the single check below catches every missing value.
        Account fromAccount = transferView == null ? null : transferView.getFromAccount();
        Account toAccount = transferView == null ? null : transferView.getToAccount();
        CashBal cashBal = transferView == null ? null : transferView.getCashBal();
        final String ccy = cashBal == null ? "" : cashBal.getCcy();
        final String fromAccId = fromAccount == null ? "" : fromAccount.getClientAccId();
        final String fromClientType = fromAccount == null ? "" : fromAccount.getClientType();
        final String toAccId = toAccount == null ? "" : toAccount.getClientAccId();
        final String toClientType = toAccount == null ? "" : toAccount.getClientType();
        final double transferAmount = transferView == null ? 0 : transferView.getTransferAmount();
        if (TextUtils.isEmpty(ccy) || TextUtils.isEmpty(fromAccId) || TextUtils.isEmpty(fromClientType) || TextUtils.isEmpty(toAccId) ||
                TextUtils.isEmpty(toClientType) || !(transferAmount > 0)) {
            showError(AuxiliaryUtil.getString(R.string.data_invalid_error_msg));
        } else {
            // This local dialog shadows the field, so the reply handler in doTransfer does not
            // dismiss the confirm dialog.
            TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
            dialog.setMsg(AuxiliaryUtil.getString(R.string.reconfirm));
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    Activity activity = getActivity();
                    // The transfer is sent only if the fragment is still attached when the user
                    // confirms.
                    if (activity != null) {
                        doTransfer(ccy, fromAccId, fromClientType, toAccId, toClientType, transferAmount);
                    }

                }
            });
            dialog.show();
        }
    }

    /**
     * Returns true only when the Application implements NotificationStateProvider and reports a
     * notification showing. A null activity or any other Application type gives false.
     */
    public boolean isNotificationShowing(final Activity activity) {
        if (activity != null && activity.getApplication() instanceof NotificationReceiver.NotificationStateProvider) {
            return ((NotificationReceiver.NotificationStateProvider) activity.getApplication()).isNotificationShowing();
        } else
            return false;
    }
}
