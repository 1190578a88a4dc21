/*
 * Builds a deposit form that collects a six-digit account number, a phone number, a payment method
 * with an optional amount and one or more stock rows, then posts them to a server after a
 * confirmation step. When the view is created, the form loads the account code and the
 * payment-method list from a status request. That list passes through the payMethods LiveData into
 * the spinner adapter. Each edit, row change or spinner choice leads back to updateSubmitState,
 * which enables the next-step button only when all of its checks pass. confirmSubmit repeats the
 * required-field checks and builds a form-encoded parameter string, and submitDeposit sends it at
 * most once at a time, guarded by the submitting flag.
 */
package app.deposit.isi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.stocks_transfer.isi.StocksTransferDepositISIFragmentInfo;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.PayMethod;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.ProductDepositStatusObject;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.GsonUtil;
import com.talrotia.library.component.TalroTiaCustomToast;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.BSWebResultObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import spinner.PayMethodAdapter;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("FieldCanBeLocal")
public class DepositIsiFragment extends RefreshContentFragment {
    public AppCompatTextView accNumberView;
    public AppCompatEditText  isiAccNumField;
    public AppCompatEditText  phoneField;
    public AppCompatEditText  payAmtField;
    public AppCompatTextView  resetButton;
    public Spinner            payMethodSpinner;
    public AppCompatButton    nextStepButton;
    public LinearLayoutCompat stockInfoLayout;
    public LinearLayoutCompat payAmtLayout;
    /**
     * One watcher is shared by the account, phone and amount fields, so an edit to any of them
     * re-evaluates the next-step button.
     */
    public ButtonStateWatcher             stateWatcher     = new ButtonStateWatcher();
    /**
     * Written by loadDepositStatus and observed in onCreate; it is the only path by which payment
     * methods reach the spinner adapter.
     */
    public MutableLiveData<List<PayMethod>> payMethods  = new MutableLiveData<>();
    public PayMethodAdapter                 payMethodAdapter = new PayMethodAdapter();
    /**
     * Set when a submit starts and cleared only on a failed result or a network error, so after a
     * successful submit every later call returns at once.
     */
    public final AtomicBoolean submitting = new AtomicBoolean();

    /**
     * The arguments bundle stays empty; the fragment reads nothing from it.
     */
    public static DepositIsiFragment newInstance() {
        Bundle             args     = new Bundle();
        DepositIsiFragment fragment = new DepositIsiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater.inflate(R.layout.com_talrotia_stock_transfer_deposit_isi_layout, container, false));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The current activity comes from AuxiliaryUtil rather than getActivity, and the call is
        // skipped when that activity or its window is null; onResume applies a different mode the
        // same way.
        if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null) {
            // adjust nothing, keyboard always hidden
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(51);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null) {
            // adjust pan
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(32);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is bound to the fragment's lifecycle, so adapter updates arrive only while
        // the fragment is at least started.
        payMethods.observe(this, new Observer<List<PayMethod>>() {
            @Override
            public void onChanged(List<PayMethod> payMethods) {
                // A null list is replaced by an empty one, so the adapter never receives null.
                payMethods = payMethods == null ? new ArrayList<PayMethod>() : payMethods;
                payMethodAdapter.updateDataChanged(payMethods);
            }
        });
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        accNumberView = (AppCompatTextView) view.findViewById(R.id.tv_acc_number);
        isiAccNumField = (AppCompatEditText) view.findViewById(R.id.et_isi_acc_num);
        phoneField = (AppCompatEditText) view.findViewById(R.id.et_isi_phone);
        payAmtField = (AppCompatEditText) view.findViewById(R.id.et_pay_amt);
        resetButton = (AppCompatTextView) view.findViewById(R.id.reset_btn);
        payMethodSpinner = (Spinner) view.findViewById(R.id.sp_pay_method);
        nextStepButton = (AppCompatButton) view.findViewById(R.id.next_step_btn);
        stockInfoLayout = (LinearLayoutCompat) view.findViewById(R.id.stock_info_ll);
        payAmtLayout = (LinearLayoutCompat) view.findViewById(R.id.pay_amt_ll);

        // Wired before the posted block below, so text watching is active from the start, while
        // the click, focus and spinner listeners are attached only after this method has returned.
        isiAccNumField.addTextChangedListener(stateWatcher);
        phoneField.addTextChangedListener(stateWatcher);
        payAmtField.addTextChangedListener(stateWatcher);

        view.post(new Runnable() {
            @Override
            public void run() {
                payAmtField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            try {
                                // When focus leaves the amount field, the text is parsed as a
                                // double and rewritten through TradeUtil.getFormattedIpoPercent;
                                // if the text is empty or contains commas, for example "1,000",
                                // the parse throws and the text is left unchanged.
                                payAmtField.setText(String.valueOf(TradeUtil.getFormattedIpoPercent(Double.valueOf(payAmtField.getText().toString()))));
                            } catch (Exception ex) {
                            }
                        }
                    }
                });

                view.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addStockItem();
                    }
                });

                resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetStockItems();
                    }
                });

                nextStepButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmSubmit();
                    }
                });

                payMethodSpinner.setAdapter(payMethodAdapter);
                // Each selection clears the amount field, and that clear reaches updateSubmitState
                // through the shared watcher.
                payMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        PayMethod  item = payMethodAdapter.getItem(position);
                        String key = item == null ? "" : item.getKey();

                        if (payAmtLayout != null) {
                            // The amount row is shown only when the key matches "PayMethodYes",
                            // ignoring case; a null item gives an empty key, so the row is hidden.
                            payAmtLayout.setVisibility("PayMethodYes".equalsIgnoreCase(key) ? View.VISIBLE : View.GONE);
                        }

                        if (payAmtField != null) {
                            payAmtField.setText("");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        });

        // The form starts with one blank stock row before the status request goes out.
        resetStockItems();
        loadDepositStatus();
    }

    /**
     * Each new row is an anonymous StockItemView whose every field change reruns
     * updateSubmitState; the button is checked once more right after the row is added, so the new
     * row is counted.
     */
    public final void addStockItem() {
        if (stockInfoLayout == null) return;
        View item = new StockItemView(stockInfoLayout.getContext()) {
            @Override
            public void onInfoChanged(StocksTransferDepositISIFragmentInfo stockTransferInfo) {
                updateSubmitState();
            }
        };
        stockInfoLayout.addView(item);
        updateSubmitState();
    }

    /**
     * Recomputes whether the next-step button may be enabled. Later checks can only turn enable
     * off, never back on.
     */
    public final void updateSubmitState() {
        boolean enable;

        // The account number must be exactly six characters that Integer.parseInt accepts:
        // "012345" passes, "12a456" fails, and "-12345" also passes because parseInt allows a
        // sign.
        if (isiAccNumField != null && isiAccNumField.getText() != null && isiAccNumField.getText().length() == 6) {
            try {
                Integer.parseInt(isiAccNumField.getText().toString());
                enable = true;
            } catch (Exception e) {
                enable = false;
            }
        } else {
            enable = false;
        }

        if (phoneField == null || TextUtils.isEmpty(phoneField.getText().toString())) {
            enable = false;
        }

        // The loop stops at the first row that is not valid. With zero rows it leaves enable
        // unchanged; confirmSubmit rejects an empty row list instead.
        for (int i = 0, count = stockInfoLayout.getChildCount(); i < count; i++) {
            View view = stockInfoLayout.getChildAt(i);
            if (view instanceof StockItemView) {
                enable = enable && ((StockItemView) view).getStockTransferDepositISIFragmentInfo().isValid();
                if (!enable) {
                    break;
                }
            }
        }

        // No selected method disables the button. For "PayMethodYes" the amount must also be
        // non-empty, while other keys do not look at the amount at all.
        PayMethod selectedPayMethod = payMethodSpinner != null ? payMethodAdapter.getItem(payMethodSpinner.getSelectedItemPosition()) : null;
        if (selectedPayMethod == null) {
            enable = false;
        } else if ("PayMethodYes".equalsIgnoreCase(selectedPayMethod.getKey())) {
            if (payAmtField != null) {
                String payAmt = payAmtField.getText().toString();
                if (TextUtils.isEmpty(payAmt)) {
                    enable = false;
                }
            }
        }
        if (nextStepButton != null) {
            nextStepButton.setEnabled(enable);
        }
    }

    /**
     * Only afterTextChanged acts, so the check sees the text after the edit has been applied.
     */
    public class ButtonStateWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSubmitState();
        }
    }

    /**
     * The check-and-set runs inside a lock on the flag, so a second call made while a request is
     * pending returns without sending anything.
     */
    public final synchronized void submitDeposit(String requestParams) {
        synchronized (submitting) {
            if (submitting.get()) {
                return;
            }
            submitting.set(true);
        }
        setLoadingVisibility(true);
        BSWebAPI.requestProductDepositDoAPI(AuxiliaryUtil.getGlobalContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BSWebResultObject result;
                try {
                    // A body that does not parse is treated as a failure, and the failure dialog
                    // then shows no message.
                    result = GsonUtil.getGson().fromJson(response, BSWebResultObject.class);
                } catch (Exception e) {
                    result = null;
                }
                TradeMsgDialog dialog;
                // On success the flag and the loading indicator are both left set; the user can
                // only leave through the dialog's confirm button.
                if (result != null && result.getIsSuccess()) {
                    dialog = new TradeMsgDialog(0);
                    dialog.setTitle(AuxiliaryUtil.getString(R.string.process_success));
                    dialog.setMsg(result.getRemark());
                    dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            // Confirming success finishes the hosting activity, if there is one,
                            // and then opens another screen through StockViewHelper after setting
                            // its shared static title.
                            Activity requireActivity = getActivity();
                            if (requireActivity != null) {
                                requireActivity.finish();
                            }
                            StockViewHelper.commonActTitle = AuxiliaryUtil.getString(R.string.trade_portfolio_order_Stock_History);
                            StockViewHelper.startCommonAct(10083);
                        }
                    });
                } else {
                    dialog = new TradeMsgDialog(0);
                    dialog.setTitle(AuxiliaryUtil.getString(R.string.process_fail));
                    if (result != null) {
                        // The failure path clears the flag and hides the loading indicator, so the
                        // user can correct the form and submit again.
                        dialog.setMsg(result.getErr_code());
                    }
                    submitting.set(false);
                    setLoadingVisibility(false);
                }
                dialog.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error also resets the flag and loading, then shows a long toast with
                // the system-error text tagged "(BS)".
                submitting.set(false);
                setLoadingVisibility(false);
                Toast.makeText(AuxiliaryUtil.getGlobalContext(), AuxiliaryUtil.getString(R.string.system_error, "(BS)"), Toast.LENGTH_LONG).show();
            }
        }, requestParams);
    }

    /**
     * Shows the loading indicator and requests the account code and payment methods with the token
     * parameters. If there is no activity, it hides the indicator and sends nothing.
     */
    public final void loadDepositStatus() {
        setLoadingVisibility(true);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            BSWebAPI.requestProductDepositStatusAPI(activity,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            boolean failed;
                            try {
                                // The same body is parsed twice: first as a generic result to
                                // check for an error code, then as the status object. If Gson
                                // returns null for an empty body, the getErr_code call throws and
                                // lands in the catch, which marks the load as failed.
                                BSWebResultObject result = GsonUtil.getGson().fromJson(response, BSWebResultObject.class);
                                if (!TextUtils.isEmpty(result.getErr_code())) {
                                    // Returning here still runs the finally block, so the loading
                                    // indicator is hidden, but no further error is shown.
                                    showError(result.getErr_code());
                                    return;
                                }
                                ProductDepositStatusObject object = GsonUtil.getGson().fromJson(response, ProductDepositStatusObject.class);
                                if (object == null) {
                                    failed = true;
                                } else {
                                    // An empty client account code leaves the account view's
                                    // existing text in place.
                                    if (!TextUtils.isEmpty(object.getClientAccCode())) {
                                        accNumberView.setText(object.getClientAccCode());
                                    }
                                    List<PayMethod> payMethodList = new ArrayList<>();
                                    // A missing method list is published as an empty list, which
                                    // clears the spinner.
                                    if (object.getPayMethod() != null) {
                                        payMethodList = object.getPayMethod();
                                    }
                                    payMethods.setValue(payMethodList);
                                    failed = false;
                                }
                            } catch (Exception e) {
                                failed = true;
                            } finally {
                                setLoadingVisibility(false);
                            }
                            // missing or unparsable response
                            if (failed) {
                                showBSError();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showSystemError("NETWORK");
                            setLoadingVisibility(false);
                        }
                    },
                    BSWebAPI.getPostTokenParamsToBSServer());
        } else {
            setLoadingVisibility(false);
        }
    }

    /**
     * Removes every row and adds one blank row, so after a reset exactly one row remains. It does
     * nothing until the layout has been bound.
     */
    public final void resetStockItems() {
        if (stockInfoLayout != null) {
            stockInfoLayout.removeAllViews();
            addStockItem();
        }
    }

    public final void confirmSubmit() {
        PayMethod selectedPayMethod = payMethodSpinner != null ? payMethodAdapter.getItem(payMethodSpinner.getSelectedItemPosition()) : null;
        CharSequence isiAccNum = isiAccNumField != null ? isiAccNumField.getText() : "";
        CharSequence phoneNumber = phoneField != null ? phoneField.getText() : "";
        // Commas are removed from the amount before sending, so "1,000.5" is sent as "1000.5".
        String payAmt = payAmtField != null ? payAmtField.getText().toString().replace(",", "") : "";
        List<StocksTransferDepositISIFragmentInfo> products = new ArrayList<>();
        if (stockInfoLayout != null) {
            for (int i = 0, count = stockInfoLayout.getChildCount(); i < count; i++) {
                View view = stockInfoLayout.getChildAt(i);
                if (view instanceof StockItemView) {
                    products.add(((StockItemView) view).getStockTransferDepositISIFragmentInfo());
                }
            }
        }
        // These checks only require the fields to be non-empty and at least one row to exist; the
        // six-digit and per-row rules are applied by updateSubmitState.
        if (selectedPayMethod == null ||
                (selectedPayMethod.getKey().equalsIgnoreCase("PayMethodYes") && TextUtils.isEmpty(payAmt)) ||
                TextUtils.isEmpty(isiAccNum) ||
                TextUtils.isEmpty(phoneNumber) ||
                products.size() <= 0) {
            new TalroTiaCustomToast(CommonUtils.context).setText(Integer.valueOf(R.string.need_write_alert)).setDuration(Toast.LENGTH_LONG).show();
        } else {
            // Only fields marked with Expose are written into product_list.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            // si_name and contact_person are always sent empty. The other values are appended to
            // the token parameters exactly as they were entered.
            final String requestParams = BSWebAPI.getPostTokenParamsToBSServer() +
                    "&product_tran_type=ISI" +
                    "&si_name=" +
                    "&isi_id=" + isiAccNum +
                    "&contact_no=" + phoneNumber +
                    "&contact_person=" +
                    "&payment_amt=" + payAmt +
                    "&ddlPayMethod=" + selectedPayMethod.getKey() +
                    "&product_list=" + gson.toJson(products);

            final TradeMsgDialog dialog = new TradeMsgDialog(1);
            dialog.setMsg(AuxiliaryUtil.getString(R.string.reconfirm));

            // Nothing is sent until the user confirms this dialog.
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    submitDeposit(requestParams);
                }
            });
            dialog.show();
        }
    }

    /**
     * The base class's refresh hooks are left empty here; this screen loads its data through
     * loadDepositStatus instead.
     */
    @Override
    @Deprecated
    public void _refreshUI(Message msg) {
    }

    @Override
    @Deprecated
    public void performRequest(boolean isForceUpdate) {

    }

    @Override
    @Deprecated
    public void sendRequest(boolean firstTime) {

    }
}
