/*
 * Hosts the forex exchange form. On view creation it builds an FxExchangeForm around the layout,
 * routes the form's next button to validation, and requests forex status to fill the form or show
 * its blocker. Validation builds the request parameters and asks for reconfirmation;
 * submitFxRequest then posts them, and FxDoResponseListener handles the reply. The submitting flag
 * blocks concurrent submissions. It is cleared by this class's network-error callback and by a
 * failed reply in FxDoResponseListener.
 */
package app.tormetor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.cash_in_out.model.forex.FxStatusObject;
import com.talrotia.library.android.util.GsonUtil;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import app.tormetor.transfer.FxExchangeForm;
import app.notification2.NotificationReceiver;

public class TormeTorFxFragment extends RefreshContentFragment {
    /**
     * Same check as in TormeTorDepositFragment: false for a null activity or for an Application
     * that does not provide notification state.
     */
    public boolean isNotificationShowing(Activity activity) {
        return (activity != null && activity.getApplication() instanceof NotificationReceiver.NotificationStateProvider)
                ? ((NotificationReceiver.NotificationStateProvider) activity.getApplication()).isNotificationShowing()
                : false;
    }

    private FxExchangeForm fxInputView = null;
    /**
     * Shared with FxDoResponseListener through getSubmitting; both sides lock on this object while
     * reading or writing it.
     */
    private final AtomicBoolean submitting = new AtomicBoolean(false);

    /**
     * Ignores the call while a submission is in flight. The request is sent with the global
     * context. On a network error, the inline callback clears submitting, hides loading and shows
     * a long system-error toast.
     */
    private void submitFxRequest(@NonNull String postParams) {
        synchronized (submitting) {
            if (submitting.get()) return;
            else  submitting.set(true);
        }

        setLoadingVisibility(true);

        BSWebAPI.requestFXDoAPI(AuxiliaryUtil.getGlobalContext(), new FxDoResponseListener(this),  error ->  {

            synchronized (submitting) {
                submitting.set(false);
            }
            setLoadingVisibility(false);
            Toast.makeText(AuxiliaryUtil.getGlobalContext(), AuxiliaryUtil.getString(R.string.system_error, "(BS)"), Toast.LENGTH_LONG).show();

        }, postParams);

    }

    /**
     * Loads forex status with loading shown. A non-empty error code goes to the form's blocker,
     * and any exception, including a parse failure, shows the generic blocker. Otherwise the form
     * is updated with the parsed object, which may be null for an empty reply. Network errors go
     * to FxStatusErrorListener, and loading is hidden on every path.
     */
    private void requestFxStatus() {
        setLoadingVisibility(true);

        Activity activity  = getActivity();

        if (activity != null) {
            BSWebAPI.requestFXStatusAPI(activity, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        FxStatusObject statusObject = GsonUtil.getGson().fromJson(response, FxStatusObject.class);
                        if (statusObject != null && !TextUtils.isEmpty(statusObject.getErrorCode())) {
                            if (fxInputView != null)
                                fxInputView.showBlocker(statusObject.getErrorCode());
                        } else {

                            if (fxInputView != null)
                                fxInputView.update(activity, statusObject);
                        }

                    } catch (Exception e) {
                        if (fxInputView != null)
                            fxInputView.showBlocker();
                    } finally {
                        setLoadingVisibility(false);
                    }
                }
            }, new FxStatusErrorListener(this), BSWebAPI.getPostTokenParamsToBSServer());
        } else {
            setLoadingVisibility(false);
        }
    }

    /**
     * Every currency code must be non-empty and every rate and amount above zero, or one generic
     * error toast is shown. Only the remark is URL-encoded. Codes and rates are appended through
     * Java string conversion: 7.8f gives "7.8". Amounts are appended as plain decimals: 1000.0
     * gives "1000.0" and 1.0E7 gives "10000000".
     */
    private void validateAndConfirmFx() {
            // Only a form that reports its own data as valid is checked further; every failure
            // below falls through to the toast at the end.
            if (fxInputView != null && fxInputView.isUIDataValid()) {
                String  remark      = fxInputView.getRemark();
                String  fromFxCode  = fxInputView.getSelectFxFrom();
                String  toFxCode    = fxInputView.getSelectFxTo();
                float   fromRate    = fxInputView.getFromRate();
                float   toRate      = fxInputView.getToRate();
                double  toAmt       = fxInputView.getFxToValue();
                double  fromAmt     = fxInputView.getFxFromValue();

                if (!TextUtils.isEmpty(fromFxCode) && !TextUtils.isEmpty(toFxCode) &&
                    fromRate >   0 && toRate    > 0 &&
                    toAmt    >   0 && fromAmt   > 0 ) {

                    // Each parameter is appended after the token parameters from BSWebAPI, so each
                    // one starts with '&'.
                    String postParams =
                            BSWebAPI.getPostTokenParamsToBSServer() +
                                    "&from_ccy=" + fromFxCode +
                                    "&from_amt=" + BigDecimal.valueOf(fromAmt).toPlainString() +
                                    "&from_rate=" + fromRate +
                                    "&to_ccy=" + toFxCode +
                                    "&to_amt=" + BigDecimal.valueOf(toAmt).toPlainString() +
                                    "&to_rate=" + toRate +
                                    "&remark=" + encodeParam(remark)
                            ;

                    TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
                    dialog.setMsg(AuxiliaryUtil.getString(R.string.reconfirm));
                    dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            // submitting...
                            submitFxRequest(postParams);
                        }
                    });
                    dialog.show();
                    // Returning here means the error toast below is shown only when validation
                    // fails.
                    return ;
                }
            }

            Toast.makeText(getContext(), AuxiliaryUtil.getString(R.string.system_error, "(BS)"), Toast.LENGTH_LONG).show();
    }

    /**
     * A null remark becomes the text "null" through String.valueOf before encoding. UTF-8 is a
     * charset every Java platform must support, so the empty fallback is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static TormeTorFxFragment newInstance() {
        return new TormeTorFxFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView( inflater.inflate(R.layout.com_talrotia_tormetor_fx_layout, container, false) );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built before requestFxStatus is called, so the status callbacks find a form to update.
        fxInputView = new FxExchangeForm(view);
        fxInputView.setOnUIDataUpdateListener(new FxExchangeForm.FormListener() {
            @Override
            public void onNextButtonClicked() {
                TormeTorFxFragment.onNextClicked(TormeTorFxFragment.this);
            }

            @Override
            public void onUpdated(FxExchangeForm formView) {

            }
        });
        requestFxStatus();
    }

    /**
     * Left empty; loading is done by requestFxStatus from onViewCreated.
     */
    @Override
    public void performRequest(boolean isLoadCacheOnly) {

    }
    @Override
    public void _refreshUI(Message message) {

    }
    @Override
    public void sendRequest(boolean isLoadCacheOnly) {
    }

    /**
     * Package-level accessors used by the listener classes; relaySubmit and onNextClicked forward
     * to the private submit and validation steps.
     */
    static AtomicBoolean getSubmitting(TormeTorFxFragment fragment) { return fragment.submitting; }
    static FxExchangeForm getFxInputView(TormeTorFxFragment fragment) { return fragment.fxInputView; }
    static void relaySubmit(TormeTorFxFragment fragment,  String postParams) { fragment.submitFxRequest(postParams); }
    static void onNextClicked(TormeTorFxFragment fragment) { fragment.validateAndConfirmFx(); }
}
