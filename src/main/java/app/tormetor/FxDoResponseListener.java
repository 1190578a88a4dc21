/*
 * Handles the server reply to a forex exchange submission made by TormeTorFxFragment. The reply
 * body is parsed into a result object, and a parse failure is treated the same as a missing
 * result. Unless an app-level notification is already on screen, a one-button dialog reports the
 * outcome. On success, its confirm button closes the current activity and opens the cash-history
 * screen. On failure, it shows the error code, if any, and clears the fragment's submitting flag
 * so another submission can start. The loading indicator is hidden on every path.
 */
package app.tormetor;

import android.app.Activity;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.GsonUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.bs.BSWebResultObject;
import com.android.volley.Response;

class  FxDoResponseListener implements Response.Listener<String> {
    final  TormeTorFxFragment fragment;

    FxDoResponseListener(TormeTorFxFragment fragment) { this.fragment = fragment; }

    @Override
    public void onResponse(String response) {
        BSWebResultObject resultObject;
        try {
            resultObject = GsonUtil.getGson().fromJson(response, BSWebResultObject.class);
        } catch (Exception e) {
            resultObject = null;
        }
        TradeMsgDialog dialog;
        if (!fragment.isNotificationShowing(fragment.getActivity())) {
            if (resultObject != null && resultObject.getIsSuccess()) {
                dialog = new TradeMsgDialog(TradeMsgDialog.ONLY_CONFIRM_BTN);
                dialog.setTitle(AuxiliaryUtil.getString(R.string.tormetor_submit_success_title));
                dialog.showMsg(resultObject.getRemark());
                dialog.setConfirmListener(() -> {
                    Activity activity = fragment.getActivity();
                    if (activity != null)
                        activity.finish();
                    StockViewHelper.commonActTitle = AuxiliaryUtil.getString(R.string.trade_portfolio_cash_hist);
                    StockViewHelper.startCommonAct(10065);
                });
            } else {
                dialog = new TradeMsgDialog(TradeMsgDialog.ONLY_CONFIRM_BTN);
                dialog.setTitle(AuxiliaryUtil.getString(R.string.upload_fail));
                if (resultObject != null) {
                    dialog.setMsg(resultObject.getErr_code());
                }

                // Locks the same AtomicBoolean that submitFxRequest checks and sets, so this reset
                // is ordered with that check-then-set.
                synchronized (TormeTorFxFragment.getSubmitting(fragment)) {
                    TormeTorFxFragment.getSubmitting(fragment).set(false);
                }
            }
            dialog.show();

        }
        fragment.setLoadingVisibility(false);
    }
}
