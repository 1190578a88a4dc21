/*
 * Runs the cash withdrawal screen, in a normal form and a TT form that carries bank details. After
 * the view is created, the activity is finished if no account id is known. Two requests then run
 * in sequence: TT access first, which sets whether TT is allowed on the WithdrawView, then
 * withdraw status, which fills the view or blocks it. The next button picks the TT or the normal
 * confirm dialog; each validates its inputs and then calls its submit method. Both submit methods
 * share the submitting flag and the dialog field, so only one withdrawal of either kind is in
 * flight at once.
 */
package app.tormetor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.cash_in_out.model.withdraw.CashBal;
import com.dorravio.android.talrotia.screen.cash_in_out.model.withdraw.WithdrawStatusObject;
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

import app.core.AppFacade;
import app.tormetor.transfer.WithdrawView;
import app.notification2.NotificationReceiver;

public class WithdrawFragment extends RefreshContentFragment {
    /**
     * Static, so shared across every instance. onCreateView resets it to empty, and
     * showWithdrawConfirm rejects an empty value, so a normal withdrawal passes only once it has
     * been given a non-empty value after view creation.
     */
    public static String accType;
    private WithdrawView withdrawView;
    /**
     * The result dialog shared by both submit paths, so a reply of either kind dismisses whatever
     * result dialog is still visible.
     */
    private TradeMsgDialog dialog = null;

    /**
     * Read once when the fragment is constructed. A null id becomes "", so the emptiness check in
     * onViewCreated covers both cases.
     */
    private String accountId = AppFacade.getAccountId() == null ? "" : AppFacade.getAccountId();
    /**
     * One flag for both withdrawal kinds, so a normal and a TT withdrawal cannot overlap.
     */
    private final AtomicBoolean submitting = new AtomicBoolean(false);


    public static WithdrawFragment newInstance() {
        return new WithdrawFragment();
    }

    /**
     * Posts a normal withdrawal built from the token query plus account, type, currency, amount
     * and remark. Its only caller passes an empty remark, so the URL ends in "&remark=".
     */
    private void submitWithdraw(final Activity activity, String accCode, String accType, String ccy, double amt, String remark) {
        // The try covers both URL building and the send call, so an exception before any reply
        // still shows the network error and releases the guard. The early return inside the
        // synchronized block leaves without reaching the catch.
        try {
            synchronized (submitting) {
                if (submitting.get()) return;
                else submitting.set(true);
            }
            setLoadingVisibility(true);
            String url = BSWebAPI.getPostTokenParamsToBSServer() + "&cacc=" + accCode + "&acc_type=" + accType + "&ccy=" + ccy + "&amt=" + amt + "&remark=" + remark;
            BSWebAPI.requestWithdrawDoAPI(activity, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    BSWebResultObject resultObject = null;
                    try {
                        // A parse failure leaves resultObject null, which produces the failure
                        // dialog with no message.
                        resultObject = GsonUtil.getGson().fromJson(response, BSWebResultObject.class);
                    } catch (Exception e) {
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Checks the activity captured at confirm time.
                    if (!isNotificationShowing(activity)) {
                        if (resultObject != null && resultObject.getIsSuccess()) {
                            dialog = new TradeMsgDialog(TradeMsgDialog.ONLY_CONFIRM_BTN);
                            dialog.setTitle(AuxiliaryUtil.getString(R.string.tormetor_submit_success_title));
                            dialog.setMsg(AuxiliaryUtil.getString(R.string.tormetor_submit_success_message));
                            // On success, finishes the captured activity and opens the cash
                            // history screen, setting the helper's static title first.
                            dialog.setConfirmListener(() -> {
                                activity.finish();
                                StockViewHelper.commonActTitle = AuxiliaryUtil.getString(R.string.trade_portfolio_cash_hist);
                                StockViewHelper.startCommonAct(10065);
                            });
                        }
                        else {
                            dialog = new TradeMsgDialog(TradeMsgDialog.ONLY_CONFIRM_BTN);
                            dialog.setTitle(AuxiliaryUtil.getString(R.string.upload_fail));
                            if (resultObject != null) {
                                // The server error code becomes the dialog message.
                                dialog.setMsg(resultObject.getErr_code());
                            }
                        }
                        dialog.show();
                    }
                    setLoadingVisibility(false);
                    // The guard is cleared only after the reply is fully handled.
                    synchronized (submitting) {
                        submitting.set(false);
                    }
                }
            }, error -> {
                // A network failure shows the generic error and releases the guard; no result
                // dialog appears.
                showSystemError("NETWORK");
                this.setLoadingVisibility(false);
                synchronized (submitting) {
                    submitting.set(false);
                }
            }, url);
        } catch (Exception ex) {
            showSystemError("NETWORK");
            this.setLoadingVisibility(false);
            synchronized (submitting) {
                submitting.set(false);
            }
        }
    }

    /**
     * Same flow as submitWithdraw, but sends the bank name, account number, address and SWIFT
     * code, with no account type or remark.
     */
    private void submitTtWithdraw(final Activity activity, String accCode, String ccy, String ttBankName, String ttBankAC, String ttBankAddr, String swiftBic, double amt) {
        try {
            synchronized (submitting) {
                if (submitting.get()) return;
                else submitting.set(true);
            }
            setLoadingVisibility(true);
            String url = BSWebAPI.getPostTokenParamsToBSServer() + "&cacc=" + accCode + "&ccy=" + ccy + "&bank_name=" + ttBankName + "&bank_acc_no=" + ttBankAC + "&bank_address=" + ttBankAddr + "&amt=" + amt + "&swift_text=" + swiftBic;
            BSWebAPI.requestWithdrawDoTTAPI(activity, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    BSWebResultObject resultObject = null;
                    try {
                        resultObject = GsonUtil.getGson().fromJson(response, BSWebResultObject.class);
                    } catch (Exception e) {
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Uses the activity the fragment is attached to when the reply arrives, not
                    // the captured one.
                    if (!isNotificationShowing(getActivity())) {
                        if (resultObject != null && resultObject.getIsSuccess()) {
                            dialog = new TradeMsgDialog(TradeMsgDialog.ONLY_CONFIRM_BTN);
                            dialog.setTitle(AuxiliaryUtil.getString(R.string.tormetor_submit_success_title));
                            dialog.setMsg(AuxiliaryUtil.getString(R.string.tormetor_submit_success_message));
                            // Success here only finishes the activity; no history screen is
                            // opened.
                            dialog.setConfirmListener(() -> activity.finish());
                        }
                        else {
                            dialog = new TradeMsgDialog(TradeMsgDialog.ONLY_CONFIRM_BTN);
                            dialog.setTitle(AuxiliaryUtil.getString(R.string.upload_fail));
                            if (resultObject != null) {
                                dialog.setMsg(resultObject.getErr_code());
                            }
                        }
                        dialog.show();
                    }
                    setLoadingVisibility(false);
                    synchronized (submitting) {
                        submitting.set(false);
                    }
                }
            }, error -> {
                showSystemError("NETWORK");
                this.setLoadingVisibility(false);
                synchronized (submitting) {
                    submitting.set(false);
                }
            }, url);
        } catch (Exception ex) {
            showSystemError("NETWORK");
            this.setLoadingVisibility(false);
            synchronized (submitting) {
                submitting.set(false);
            }
        }
    }

    /**
     * First step of the loading chain. Both the success and error listeners go on to
     * loadWithdrawStatus, so status is always fetched after TT access is decided.
     * loadWithdrawStatus turns loading on again and turns it off at its end.
     */
    private void loadTtAccess() {
        setLoadingVisibility(true);
        FragmentActivity activity = getActivity();
        if (null != activity) {
            BSWebAPI.requestTTAccessAPI(activity, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    if(null != withdrawView) {
                        // TT is allowed only when the raw text contains the exact substring
                        // "status":"Y", with no JSON parsing. {"status":"Y"} gives true;
                        // {"status": "Y"}, with a space, gives false.
                        withdrawView.setTTAllowed(null != response && response.contains("\"status\":\"Y\""));
                    }
                    loadWithdrawStatus(); //continue
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(null != withdrawView) {
                        // A failed access check disables TT but still continues the chain.
                        withdrawView.setTTAllowed(false);
                    }
                    loadWithdrawStatus(); //continue
                }
            });
        } else {
            this.setLoadingVisibility(false);
        }
    }

    /**
     * Second step of the chain. A parsed error code shows the blocker with that code, and any
     * other result, null included, goes to setData along with accountId. A parse exception or a
     * network error shows the plain blocker.
     */
    private void loadWithdrawStatus() {
        this.setLoadingVisibility(true);
        FragmentActivity activity = getActivity();
        if (null != activity) {
            BSWebAPI.requestWithdrawStatusAPI(activity, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    try {
                        WithdrawStatusObject withdrawStatusObject = GsonUtil.getGson().fromJson(response, WithdrawStatusObject.class);
                        if (withdrawStatusObject != null && !TextUtils.isEmpty(withdrawStatusObject.getErrorCode())) {
                            if(null != withdrawView) {
                                withdrawView.showBlocker(withdrawStatusObject.getErrorCode());
                            }
                        } else {
                            if (null != withdrawView) {
                                withdrawView.setData(getActivity(), accountId, withdrawStatusObject);
                            }
                        }
                    } catch (Exception e) {
                        if(null != withdrawView) {
                            withdrawView.showBlocker();
                        }
                    } finally {
                        // Runs on every reply path, including exceptions, so loading never stays
                        // on after a reply.
                        setLoadingVisibility(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(null != withdrawView) {
                        withdrawView.showBlocker();
                    }
                    setLoadingVisibility(false);
                }
            }, BSWebAPI.getPostTokenParamsToBSServer());
        } else {
            // With no attached activity no request is sent; loading is just turned off.
            this.setLoadingVisibility(false);
        }
    }

    /**
     * Reads the selected source account and amount; a missing view or selection becomes an empty
     * string or 0. An activity is required because the submit path uses it for the notification
     * check and to finish the screen.
     */
    private void showWithdrawConfirm() {
        final Activity activity = getActivity();
        CashBal bankAccountFrom = withdrawView == null ? null : withdrawView.getBankAccountFrom();
        final String accCode = bankAccountFrom == null ? "" : bankAccountFrom.getClientAccId();
        final String ccy = bankAccountFrom == null ? "" : bankAccountFrom.getCcy();
        final double amt = withdrawView == null ? 0 : withdrawView.getTransferAmount();
        // An empty static accType fails here even when the account, currency and amount are valid.
        // !(amt > 0) rejects 0, negative values and NaN.
        if (activity == null || TextUtils.isEmpty(accCode) || TextUtils.isEmpty(ccy) || TextUtils.isEmpty(accType) || !(amt > 0)) {
            showError(AuxiliaryUtil.getString(R.string.data_invalid_error_msg));
        } else {
            // A local dialog that shadows the field, so a later reply does not dismiss this
            // confirm dialog.
            TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
            dialog.setMsg(AuxiliaryUtil.getString(R.string.reconfirm));
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    submitWithdraw(activity, accCode, accType, ccy, amt, "");
                }
            });
            dialog.show();
        }
    }

    /**
     * Same as showWithdrawConfirm, but also requires non-empty bank name, account, address and
     * SWIFT code. accType is not checked on this path.
     */
    private void showTtWithdrawConfirm() {
        final Activity activity = getActivity();
        CashBal bankAccountFrom = withdrawView == null ? null : withdrawView.getBankAccountFrom();
        final String accCode = bankAccountFrom == null ? "" : bankAccountFrom.getClientAccId();
        final String ccy = bankAccountFrom == null ? "" : bankAccountFrom.getCcy();
        final String ttBankName = withdrawView == null ? "" : withdrawView.getTTBankName();
        final String ttBankAC = withdrawView == null ? "" : withdrawView.getTTBankAccount();
        final String ttBankAddr = withdrawView == null ? "" : withdrawView.getTTBankAddress();
        final String swiftBic = withdrawView == null ? "" : withdrawView.getTTBankCode();
        final double amt = withdrawView == null ? 0 : withdrawView.getTransferAmount();
        if (activity == null || TextUtils.isEmpty(accCode) || TextUtils.isEmpty(ccy) || TextUtils.isEmpty(ttBankName) || TextUtils.isEmpty(ttBankAC) || TextUtils.isEmpty(ttBankAddr) || TextUtils.isEmpty(swiftBic) || !(amt > 0)) {
            showError(AuxiliaryUtil.getString(R.string.data_invalid_error_msg));
        } else {
            TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
            dialog.setMsg(AuxiliaryUtil.getString(R.string.reconfirm));
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    submitTtWithdraw(activity, accCode, ccy, ttBankName, ttBankAC, ttBankAddr, swiftBic, amt);
                }
            });
            dialog.show();
        }
    }

    /**
     * These three overrides are empty and final, so subclasses cannot attach loading to the base
     * fragment's hooks.
     */
    @Deprecated
    @Override
    public final void sendRequest(boolean justSend) {
    }

    @Deprecated
    @Override
    public final void _refreshUI(Message msg) {
    }

    @Deprecated
    @Override
    public final void performRequest(boolean isShow4Errors) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared on each view creation, so a value from an earlier screen never carries over.
        accType = "";
        withdrawView = new WithdrawView(inflater.getContext());
        withdrawView.setOnNextButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (null != withdrawView) {
                    // Position 2 takes the TT path only when TT access was granted. Position 2
                    // without access falls back to the normal confirm.
                    if (withdrawView.getWithdrawTypeSelectedPosition() == 2 && withdrawView.isTTAllowed()) {
                        showTtWithdrawConfirm();
                    } else {
                        showWithdrawConfirm();
                    }
                }
                else {
                    // Reached only if the view field is null when the button fires.
                    showBSError();
                }
            }
        });
        return createView(withdrawView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Finishing is requested when no account id is known, but loadTtAccess still runs
        // afterwards.
        if (TextUtils.isEmpty(accountId) && getActivity() != null) getActivity().finish();
        loadTtAccess();
    }

    /**
     * Same rule as the transfer screen: true only for an Application that implements
     * NotificationStateProvider and reports a notification; otherwise false.
     */
    public boolean isNotificationShowing(Activity activity) {
        if (activity != null && activity.getApplication() instanceof NotificationReceiver.NotificationStateProvider)
            return ((NotificationReceiver.NotificationStateProvider) activity.getApplication()).isNotificationShowing();
        return false;
    }
}
