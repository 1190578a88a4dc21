/*
 * Hosts the deposit form. On view creation it shows the form, posts DepositViewInitializer to wire
 * listeners, and fetches deposit status, which either fills the form or replaces it with an input
 * blocker. The next-step button validates the form's fields, asks for reconfirmation in a
 * two-button dialog, and then sends the deposit with its optional statement image. The submitting
 * flag is set before the request and cleared in showSubmitResult, which the success, error and
 * exception paths all reach, so a second confirmation while one is in flight is dropped. Static
 * accessors give the other classes in this package access to the private views and steps.
 */
package app.tormetor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.cash_in_out.model.AccountType;
import com.dorravio.android.talrotia.screen.cash_in_out.model.BankInfo;
import com.dorravio.android.talrotia.screen.cash_in_out.model.deposit.DepositChannel;
import com.dorravio.android.talrotia.screen.cash_in_out.model.deposit.DepositStatusObject;
import com.dorravio.android.talrotia.screen.cash_in_out.view.TormeTorDepositFragmentContentView;
import com.dorravio.android.talrotia.screen.cash_in_out.view.TormeTorInputBlockerView;
import com.talrotia.library.android.util.GsonUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.BSWebResultObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import app.notification2.NotificationReceiver;

public class TormeTorDepositFragment extends RefreshContentFragment {

    /**
     * Container of the form, hidden while the blocker is shown and made visible again by
     * hideBlocker.
     */
    private View scrollView = null;
    private TormeTorDepositFragmentContentView contentView;
    private AppCompatButton nextStepButton;
    /**
     * Overlay that replaces the form when deposit status cannot be loaded or carries an error
     * code.
     */
    private TormeTorInputBlockerView inputBlocker = null;
    /**
     * True from the moment sendDeposit starts a request until showSubmitResult finishes; it is
     * read and written under its own monitor so the check-then-set in sendDeposit is atomic.
     */
    private final AtomicBoolean submitting = new AtomicBoolean(false);

    /**
     * The result dialog last shown, kept so that a new result can dismiss an old dialog still on
     * screen.
     */
    private TradeMsgDialog dialog = null;

    /**
     * Returns true only when the activity's Application implements NotificationStateProvider and
     * reports a notification as showing. A null activity, or any other Application type, gives
     * false. Result dialogs are skipped while this is true.
     */
    public boolean isNotificationShowing(Activity activity) {
        return (activity != null && activity.getApplication() instanceof NotificationReceiver.NotificationStateProvider)
                    ? ((NotificationReceiver.NotificationStateProvider) activity.getApplication()).isNotificationShowing()
                    : false;
    }

    /**
     * An empty message falls back to the generic network-error string, so an empty server error
     * code still shows readable text. Each view is null-checked because findViewById may have
     * returned null.
     */
    public void showBlocker(@NonNull String message) {
        if (inputBlocker != null) {
            inputBlocker.setVisibility(View.VISIBLE);
            inputBlocker.setBlockerMessage(TextUtils.isEmpty(message) ? AuxiliaryUtil.getString(R.string.cash_in_out_network_error) : message);
        }
        if (scrollView != null) {
            scrollView.setVisibility(View.GONE);
        }
    }
    public void showBlocker() {
        showBlocker(AuxiliaryUtil.getString(R.string.cash_in_out_network_error));
    }
    public void hideBlocker() {
        if (inputBlocker != null) {
            inputBlocker.setVisibility(View.GONE);
        }

        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These request-cycle hooks of RefreshContentFragment are final and empty, so calls from the
     * base class do nothing and subclasses cannot override them; requestDepositStatus loads the
     * data instead.
     */
    @Override
    @Deprecated
    public final void performRequest(boolean isLoadCacheOnly) {

    }
    @Override
    @Deprecated
    public final void dispatchRequest(boolean isClearCache) { }
    @Override
    @Deprecated
    public final void _refreshUI(Message message) { }
    @Override
    @Deprecated
    public final void sendRequest(boolean isLoadCacheOnly) { }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without being attached to the container, as a fragment's view
        // must be, and is then passed to the base class's createView.
        return createView(inflater.inflate(R.layout.com_talrotia_tormetor_layout,  container, false));
    }

    @Override
    public void onViewCreated(@NonNull View view,@Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        scrollView = view.findViewById(R.id.scroll_view);

        contentView = view.findViewById(R.id.content_view);
        nextStepButton = view.findViewById(R.id.next_step_btn);
        inputBlocker = view.findViewById(R.id.disable_blocker);

        // Starts in the form-visible state; requestDepositStatus may switch to the blocker later.
        hideBlocker();


        if (nextStepButton != null)
            nextStepButton.setText(getString(R.string.deposits_confirm));

        // Posting defers listener wiring until the current UI-thread work has finished.
        view.post(new DepositViewInitializer(this));


        // Runs after the views are found, so the status callbacks can reach contentView and the
        // blocker.
        requestDepositStatus();

    }

    /**
     * Reports a submission outcome. A null result, which comes from a network error, an unparsable
     * reply or an exception while sending, shows a short system-error toast instead of a dialog.
     * The finally block hides loading and clears submitting on every path, even if building the
     * dialog throws, so the form can be submitted again.
     */
    private void showSubmitResult(BSWebResultObject result) {
        try {
            if (result != null) {
                // Dismisses a result dialog from an earlier submission that is still on screen
                // before a new one is created.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                
                if (!isNotificationShowing(getActivity())) {
                    dialog = new TradeMsgDialog(TradeMsgDialog.ONLY_CONFIRM_BTN);
                    if (result.getIsSuccess()) {
                        dialog.setTitle(AuxiliaryUtil.getString(R.string.tormetor_submit_success_title));
                        // On success, confirming closes the hosting activity, sets
                        // StockViewHelper's shared title to cash history and calls
                        // startCommonAct(10065).
                        dialog.setConfirmListener(() -> {
                            Activity activity = getActivity();
                            if (activity != null)
                                activity.finish();
                            StockViewHelper.commonActTitle = AuxiliaryUtil.getString(R.string.trade_portfolio_cash_hist);
                            StockViewHelper.startCommonAct(10065);
                        });
                    } else {
                        dialog.setTitle(AuxiliaryUtil.getString(R.string.upload_fail));
                        dialog.setMsg(result.getErr_code());
                    }

                    dialog.show();
                }
            } else {
                FragmentActivity activity = getActivity();
                if (activity != null)
                    Toast.makeText(activity, AuxiliaryUtil.getString(R.string.system_error, "(BS)"), Toast.LENGTH_SHORT).show();
            }
        } finally {
            setLoadingVisibility(false);
            synchronized (submitting) {
                submitting.set(false);
            }
        }
    }

    /**
     * Fetches deposit status with loading shown. A reply with a non-empty error code shows that
     * code on the blocker. A null reply or a parse exception shows the generic blocker. Otherwise
     * the content view is filled. Loading is hidden on every branch, including when there is no
     * activity and no request is made.
     */
    private void requestDepositStatus() {
        setLoadingVisibility(true);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            BSWebAPI.requestDepositStatusAPI(activity,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Read when the reply arrives, since the response comes back
                            // asynchronously.
                            TormeTorDepositFragmentContentView contentView = getContentView(TormeTorDepositFragment.this);
                            try {
                                DepositStatusObject depositStatus = GsonUtil.getGson().fromJson(response, DepositStatusObject.class);
                                if (depositStatus != null && !TextUtils.isEmpty(depositStatus.getErrorCode())) {
                                    showBlocker(depositStatus.getErrorCode());
                                } else {
                                    if (depositStatus == null)
                                        showBlocker();
                                    else if (contentView != null) {
                                        contentView.updateData(depositStatus);
                                    }
                                }
                            } catch (Exception e) {
                                showBlocker();
                            } finally {
                                setLoadingVisibility(false);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showBlocker();
                            setLoadingVisibility(false);
                        }
                    }
            );
        } else {
            setLoadingVisibility(false);
        }
    }

    /**
     * Allows only one deposit at a time: if submitting is already true, the call returns without
     * any feedback. The reply is parsed in the listener and handed to showSubmitResult; a parse
     * failure or a network error is passed on as null.
     */
    private void sendDeposit(Context context, String deposit_account, String accountType,
                             String amt, String deposit_bank, String deposit_ccy,
                             String bank_code, String trx_type, String ref_no,
                             Date deposit_date, @Nullable Bitmap imageBitmap, String remark) {
        synchronized (submitting) {
            if (submitting.get())
                return;
            submitting.set(true);
        }

        setLoadingVisibility(true, 30_000);
        try {
            BSWebAPI.requestTormeTorDepositAPI(context,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String  response) {
                            try {
                                BSWebResultObject  resultObject =  GsonUtil.getGson().fromJson(response, BSWebResultObject.class);
                                relaySubmitResult(TormeTorDepositFragment.this, resultObject);
                            } catch (Exception  e ) {
                                relaySubmitResult(TormeTorDepositFragment.this, null);
                            }
                        }
                        
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            relaySubmitResult(TormeTorDepositFragment.this, null);
                        }
                    },
                    deposit_account, accountType, amt,
                    deposit_bank, deposit_ccy, bank_code,
                    trx_type, ref_no,
                    deposit_date,
                    imageBitmap,
                    remark
                );
            } catch (Exception e ) {
                // If starting the request throws, the same null-result path reports the error and
                // clears submitting.
                showSubmitResult(null);
                e.printStackTrace();
            }
    }

    public static TormeTorDepositFragment newInstance() {
        return new TormeTorDepositFragment();
    }

    /**
     * Collects the form's values and accepts them only if account, account type, bank code,
     * amount, currency and deposit date are all present. A channel key and a transaction type are
     * also required unless the bank code starts with "FPS_", ignoring case. For example, bank code
     * "fps_x" with no channel gives vaBankCode and trxType of "", and the check still passes.
     * Valid input opens a reconfirm dialog; invalid input shows a data-invalid error.
     */
    private void confirmDeposit() {
        TormeTorDepositFragmentContentView contentView = getContentView(this);

        if (contentView == null)
            return;

        String account = contentView.getAccount();
        AccountType type = contentView.getAccountType();
        String accountType = (type == null) ? "" : type.getAccType();
        String depositValue = contentView.getDepositValue();
        BankInfo bankInfo = contentView.getBankInfo();
        String currency = bankInfo.getCurrency();
        String bankCode = bankInfo.getBankCode();
        DepositChannel depositChannel = contentView.getDepositChannel();
        String vaBankCode = (depositChannel == null) ? "" : depositChannel.getKey();
        String trxType = depositChannel != null ? depositChannel.getTranType() : "";
        String checkNumber = contentView.getCheckNumber();
        Date depositDate = contentView.getDepositDate();
        // May be null; sendDeposit accepts a missing statement image.
        Bitmap depositBitmap = contentView.getDepositBitmap();
        String remark = contentView.getRemark();

        if (!TextUtils.isEmpty(account) &&
            !TextUtils.isEmpty(accountType) &&
            !TextUtils.isEmpty(bankCode) &&
            !TextUtils.isEmpty(depositValue) &&
            !TextUtils.isEmpty(currency)
            &&
            (!TextUtils.isEmpty(vaBankCode) || (!TextUtils.isEmpty(bankCode) && bankCode.toUpperCase().startsWith("FPS_")))
            &&
            (!TextUtils.isEmpty(trxType) || (!TextUtils.isEmpty(bankCode) && bankCode.toUpperCase().startsWith("FPS_")))
            &&
            depositDate != null
        ) {
            TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
            dialog.setMsg(AuxiliaryUtil.getString(R.string.reconfirm));
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    // The values were captured when the dialog opened, so edits made while it is
                    // showing are not sent.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        submitDepositFromDialog(
                                TormeTorDepositFragment.this,
                                activity,
                                account,
                                accountType,
                                depositValue,
                                vaBankCode,
                                currency,
                                bankCode,
                                trxType,
                                checkNumber,
                                depositDate,
                                depositBitmap,
                                remark
                        );
                    }
                }
            });
            dialog.show();
        } else {
            showError(AuxiliaryUtil.getString(R.string.data_invalid_error_msg));
        }
    }

    /**
     * Static bridges that let other classes in this package reach the private submit and result
     * steps; a null result means the request failed.
     */
    static void relaySubmitResult(TormeTorDepositFragment fragment, BSWebResultObject bswebresultobject) {
        fragment.showSubmitResult(bswebresultobject);
    }

    /**
     * Passes vaBankCode on as sendDeposit's deposit_bank and checkNumber as its ref_no.
     */
    static void submitDepositFromDialog(TormeTorDepositFragment fragment, Context context, String account, String accountType, String depositValue, String vaBankCode, String currency, String bankCode, String trxType, String checkNumber, Date depositDate, Bitmap depositBitmap, String remark) {
        fragment.sendDeposit(context,
                account,
                accountType,
                depositValue,
                vaBankCode,
                currency,
                bankCode,
                trxType,
                checkNumber,
                depositDate,
                depositBitmap,
                remark);
    }



    static void confirmDepositFromButton(TormeTorDepositFragment fragment) {
        fragment.confirmDeposit();
    }



    /**
     * Returns the field as it stands, which is null before onViewCreated has run or when the
     * layout lacks the view, so callers must check for null.
     */
    static TormeTorDepositFragmentContentView getContentView(TormeTorDepositFragment fragment) {
        return fragment.contentView;
    }

    static AppCompatButton getNextStepButton(TormeTorDepositFragment fragment) {
        return fragment.nextStepButton;
    }
}
