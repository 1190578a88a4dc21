/*
 * Runs the form for depositing stocks by ISI transfer: an ISI account number, a contact phone, a
 * pay method with an optional payment amount, and a list of stock rows held in stockInfoLayout.
 * When the view is created it fetches the client account code and the pay methods, and the pay
 * methods reach the spinner through payMethodsLiveData. Edits to the three inputs and to any stock
 * row, and each added row, call updateNextStepState, which enables the next-step button only when
 * every field passes. The next-step button builds a form-encoded body, asks for reconfirmation,
 * then hands it to submitDeposit, where requestInFlight keeps a second submission from starting
 * while one is pending.
 */
package app.stocktransfer.isi2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.ui.spinner2.PayMethodSpinnerAdapter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.stocks_transfer.isi.StocksTransferDepositISIFragmentInfo;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.PayMethod;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.ProductDepositStatusObject;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.GsonUtil;
import com.talrotia.library.android.util.StockViewHelper;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DepositIsiFragment extends RefreshContentFragment {

    private LinearLayoutCompat stockInfoLayout;
    private LinearLayoutCompat payAmountLayout;
    private Spinner payMethodSpinner;
    private AppCompatTextView resetButton;
    private AppCompatButton nextStepButton;
    private AppCompatTextView accNumberView;
    private AppCompatEditText isiAccNumberInput;
    private AppCompatEditText phoneInput;
    private AppCompatEditText payAmountInput;
    /**
     * One watcher instance is shared by the account, phone and amount inputs, so a change in any
     * of them re-runs the same validation.
     */
    private DepositIsiFragment.InputWatcher inputWatcher = new InputWatcher();
    /**
     * Filled from the deposit-status response and observed in onCreate, which is the only path
     * that pushes pay methods into the spinner adapter.
     */
    private MutableLiveData<List<PayMethod>> payMethodsLiveData = new MutableLiveData<>();
    private PayMethodSpinnerAdapter payMethodAdapter = new PayMethodSpinnerAdapter();

    /**
     * Set when a submission starts. It is cleared only on a failed result or a network error, so
     * after a success it stays set and the confirm dialog cannot start another request.
     */
    private final AtomicBoolean requestInFlight = new AtomicBoolean(false);

    /**
     * The arguments bundle is empty, because the fragment loads everything it needs from the
     * server.
     */
    public static DepositIsiFragment newInstance() {
        Bundle bundle = new Bundle();
        DepositIsiFragment fragment = new DepositIsiFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observing with the fragment as owner delivers updates only while the fragment is active.
        // A null list is replaced with an empty one so the adapter never receives null.
        payMethodsLiveData.observe(this, new Observer<List<PayMethod>>() {
            @Override
            public void onChanged(List<PayMethod> list) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                payMethodAdapter.updateDataChanged(list);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater.inflate(R.layout.com_talrotia_stock_transfer_deposit_isi_layout, container, false));
    }

    /**
     * These base-class refresh hooks are no-ops here. Loading happens through loadDepositStatus,
     * which initViews calls instead.
     */
    @Override
    @Deprecated
    public void performRequest(boolean refreshUI) {
        // do nothing
    }

    @Override
    @Deprecated
    public void sendRequest(boolean isInit) {
        // do nothing
    }

    @Override
    @Deprecated
    public void _refreshUI(Message message) {
        // do nothing
    }

    @Override
    public void onPause() {
        super.onPause();
        // On leaving, the soft keyboard is hidden and the window no longer moves for it. onResume
        // switches back to pan mode so a focused input stays visible above the keyboard.
        if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null) {
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null) {
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViews must run first because every later step reads the fields it sets. The click,
        // focus and spinner listeners are posted, so they attach after initViews has already run.
        findViews(view);
        addListeners(view);
        view.post(new Runnable() {
            @Override
            public void run() {
                addListener(view);
            }
        });
        initViews(view);
    }

    private void findViews(View view) {
        accNumberView = view.findViewById(R.id.tv_acc_number);
        isiAccNumberInput = view.findViewById(R.id.et_isi_acc_num);
        phoneInput = view.findViewById(R.id.et_isi_phone);
        payAmountInput = view.findViewById(R.id.et_pay_amt);
        resetButton = view.findViewById(R.id.reset_btn);
        payMethodSpinner = view.findViewById(R.id.sp_pay_method);
        nextStepButton = view.findViewById(R.id.next_step_btn);
        stockInfoLayout = view.findViewById(R.id.stock_info_ll);
        payAmountLayout = view.findViewById(R.id.pay_amt_ll);
    }

    private void addListeners(View view) {
        // Each text change ends in updateNextStepState through InputWatcher.afterTextChanged.
        isiAccNumberInput.addTextChangedListener(inputWatcher);
        phoneInput.addTextChangedListener(inputWatcher);
        payAmountInput.addTextChangedListener(inputWatcher);
    }

    private void addListener(View view) {
        payAmountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the amount is reformatted through
                // TradeUtil.getFormattedIpoPercent. Text that Double.valueOf rejects, such as an
                // empty field or "1,000", throws and is left unchanged. A successful setText fires
                // the watcher again.
                if (!hasFocus) {
                    try {
                        payAmountInput.setText(String.valueOf(
                                TradeUtil.getFormattedIpoPercent(
                                        Double.valueOf(
                                                payAmountInput.getText().toString())
                                )));
                    } catch (Exception ignored) {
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
                confirmDeposit();
            }
        });
        payMethodSpinner.setAdapter(payMethodAdapter);
        payMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PayMethod item = payMethodAdapter.getItem(position);
                // A null item gives an empty key, which hides the amount row.
                String key = item != null ? item.getKey() : "";
                if (payAmountLayout != null) {
                    // The amount row is shown only when the selected key is "PayMethodYes",
                    // compared without case.
                    payAmountLayout.setVisibility("PayMethodYes".equalsIgnoreCase(key) ? View.VISIBLE : View.GONE);
                }
                if (payAmountInput != null) {
                    // Clearing the amount fires InputWatcher, so a pay method change also
                    // re-evaluates the next-step button.
                    payAmountInput.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initViews(View view) {
        resetStockItems();
        loadDepositStatus();
    }

    private void addStockItem() {
        if (stockInfoLayout != null) {
            // The anonymous subclass supplies the abstract change hook, so every edit inside this
            // row revalidates the whole form.
            StockItemView itemView = new StockItemView(stockInfoLayout.getContext()) {
                @Override
                void onStockInfoChanged(StocksTransferDepositISIFragmentInfo info) {
                    DepositIsiFragment.this.updateNextStepState();
                }
            };
            stockInfoLayout.addView(itemView);
            // Called right away because a new blank row can make the form invalid before the user
            // types anything.
            updateNextStepState();
        }
    }

    /**
     * Derives the button state from all inputs. The ISI account must be exactly 6 characters that
     * Integer.parseInt accepts: "012345" passes, while "12345a" has length 6 but fails to parse.
     * The phone must be non-empty, every stock row must report isValid, and a pay method must be
     * selected. When that method is "PayMethodYes", the amount must be non-empty.
     */
    private void updateNextStepState() {
        boolean enable = false;
        if (isiAccNumberInput != null && isiAccNumberInput.getText() != null && isiAccNumberInput.getText().length() == 6) {
            try {
                Integer.parseInt(isiAccNumberInput.getText().toString());
                enable = true;
            } catch (Exception ignored) {

            }
        }
        if (phoneInput == null || TextUtils.isEmpty(phoneInput.getText().toString())) {
            enable = false;
        }
        // Once enable is false the loop stops at that row. A row is checked only while every
        // earlier condition still holds.
        for (int i = 0; i < stockInfoLayout.getChildCount(); i++) {
            View child = stockInfoLayout.getChildAt(i);
            if (child instanceof StockItemView) {
                if (enable && ((StockItemView) child).getStockTransferDepositISIFragmentInfo().isValid()) {
                    enable = true;
                } else {
                    enable = false;
                }
                if (!enable) {
                    break;
                }
            }
        }
        PayMethod payMethod = null;
        if (payMethodSpinner != null) {
            // The selection position indexes into the same adapter the spinner uses, so the item
            // matches what is shown.
            payMethod = payMethodAdapter.getItem(payMethodSpinner.getSelectedItemPosition());
        }
        if (payMethod != null) {
            if ("PayMethodYes".equalsIgnoreCase(payMethod.getKey())) {
                if (payAmountInput != null && TextUtils.isEmpty(payAmountInput.getText().toString())) {
                    enable = false;
                }
            }
        } else {
            enable = false;
        }
        if (nextStepButton != null) {
            nextStepButton.setEnabled(enable);
        }
    }

    /**
     * The check and the set run inside one lock on requestInFlight, so a repeat confirm while a
     * request is pending returns without sending. On success the flag and the loading indicator
     * stay on, and confirming the dialog finishes the activity, then opens the stock history
     * screen. On failure both are reset so the user can retry.
     */
    private synchronized void submitDeposit(String post) {
        synchronized (requestInFlight) {
            if (requestInFlight.get()) {
                return;
            }
            requestInFlight.set(true);
        }
        setLoadingVisibility(true);
        BSWebAPI.requestProductDepositDoAPI(AuxiliaryUtil.getGlobalContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TradeMsgDialog dialog;
                BSWebResultObject webResult;
                try {
                    // A response that Gson cannot parse becomes null and is then reported as a
                    // failure.
                    webResult = GsonUtil.getGson().fromJson(response, BSWebResultObject.class);
                } catch (Exception e) {
                    webResult = null;
                }
                if (webResult != null && webResult.getIsSuccess()) {
                    dialog = new TradeMsgDialog(0);
                    dialog.setTitle(AuxiliaryUtil.getString(R.string.process_success));
                    dialog.setMsg(webResult.getRemark());
                    dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                        public void doConfirm() {
                            Activity activity = DepositIsiFragment.this.getActivity();
                            if (activity != null) {
                                activity.finish();
                            }

                            StockViewHelper.commonActTitle = AuxiliaryUtil.getString(R.string.trade_portfolio_order_Stock_History);
                            StockViewHelper.startCommonAct(10083);

                        }
                    });
                } else {
                    dialog = new TradeMsgDialog(0);
                    dialog.setTitle(AuxiliaryUtil.getString(R.string.process_fail));
                    if (webResult != null) {
                        // The failure dialog shows the server's error code only when the response
                        // parsed. Otherwise only the title is shown.
                        dialog.setMsg(webResult.getErr_code());
                    }
                    requestInFlight.set(false);
                    DepositIsiFragment.this.setLoadingVisibility(false);
                }
                dialog.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error resets the same state as a failed result and shows a toast
                // instead of a dialog.
                requestInFlight.set(false);
                DepositIsiFragment.this.setLoadingVisibility(false);
                Toast.makeText(AuxiliaryUtil.getGlobalContext(), AuxiliaryUtil.getString(R.string.system_error, "(BS)"), Toast.LENGTH_LONG).show();
            }
        }, post);
    }

    /**
     * Fetches the account code and the pay methods. The same response is parsed twice: first as
     * BSWebResultObject to check for an error code, then as ProductDepositStatusObject for the
     * data. The finally block hides loading on every path, before the fallback showBSError runs.
     */
    private void loadDepositStatus() {
        setLoadingVisibility(true);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            BSWebAPI.requestProductDepositStatusAPI(activity, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        BSWebResultObject webResult = GsonUtil.getGson().fromJson(response, BSWebResultObject.class);
                        // If the first parse returns null, this line throws, and the catch sends
                        // the flow to showBSError below.
                        if (!TextUtils.isEmpty(webResult.getErr_code())) {
                            showError(webResult.getErr_code());
                            return;
                        }

                        ProductDepositStatusObject object = GsonUtil.getGson().fromJson(response, ProductDepositStatusObject.class);
                        if (object != null) {
                            if (!TextUtils.isEmpty(object.getClientAccCode())) {
                                // A blank account code leaves whatever the layout already shows.
                                accNumberView.setText(object.getClientAccCode());
                            }
                            List<PayMethod> result = new ArrayList<>();
                            if (object.getPayMethod() != null) {
                                result = object.getPayMethod();
                            }
                            // Runs on the response callback. The observer set in onCreate forwards
                            // the list to the spinner adapter.
                            payMethodsLiveData.setValue(result);
                            return;
                        }
                    } catch (Exception ignored) {

                    } finally {
                        DepositIsiFragment.this.setLoadingVisibility(false);
                    }
                    // Reached only when the data object is null or any step threw.
                    showBSError();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showSystemError("NETWORK");
                    setLoadingVisibility(false);
                }
            }, BSWebAPI.getPostTokenParamsToBSServer());
        } else {
            // Without an activity no request is made, so loading is turned off here.
            setLoadingVisibility(false);
        }
    }

    private void resetStockItems() {
        if (stockInfoLayout != null) {
            // Every row is removed and one blank row is added. The form therefore starts with one
            // stock row, though each row's delete button can remove it.
            stockInfoLayout.removeAllViews();
            addStockItem();
        }
    }

    /**
     * Reads every field again rather than relying on the button state. It shows the need-write
     * toast when a required value is missing, including when no stock rows remain.
     */
    private void confirmDeposit() {
        PayMethod payMethod = null;
        if (payMethodSpinner != null) {
            payMethod = payMethodAdapter.getItem(payMethodSpinner.getSelectedItemPosition());
        }
        CharSequence accNumber = "";
        if (isiAccNumberInput != null) {
            accNumber = isiAccNumberInput.getText();
        }
        CharSequence phoneNumber = "";
        if (phoneInput != null) {
            phoneNumber = phoneInput.getText();
        }
        String amount = "";
        if (payAmountInput != null) {
            // Commas are stripped before sending, so "1,000.50" is posted as "1000.50".
            amount = payAmountInput.getText().toString().replace(",", "");
        }

        List<StocksTransferDepositISIFragmentInfo> stockList = new ArrayList<>();
        if (stockInfoLayout != null) {
            for (int i = 0; i < stockInfoLayout.getChildCount(); i++) {
                View child = stockInfoLayout.getChildAt(i);
                if (child instanceof StockItemView) {
                    stockList.add(((StockItemView) child).getStockTransferDepositISIFragmentInfo());
                }
            }
        }

        if (payMethod == null
                || (payMethod.getKey().equalsIgnoreCase("PayMethodYes")
                && TextUtils.isEmpty(amount))
                || TextUtils.isEmpty(accNumber)
                || TextUtils.isEmpty(phoneNumber)
                || stockList.size() <= 0) {
            TalroTiaCustomToast toast = new TalroTiaCustomToast(CommonUtils.currentActivity);
            toast.setText(R.string.need_write_alert);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // Only fields marked with Gson's @Expose annotation are written into the product_list JSON
        // for each stock row.
        Gson builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // Appends the deposit fields to the token parameters. si_name and contact_person are sent
        // empty, and the amount is sent even when the amount row is hidden.
        final String post = BSWebAPI.getPostTokenParamsToBSServer()
                + "&product_tran_type=ISI"
                + "&si_name="
                + "&isi_id=" + accNumber
                + "&contact_no=" + phoneNumber
                + "&contact_person="
                + "&payment_amt=" + amount
                + "&ddlPayMethod=" + payMethod.getKey()
                + "&product_list=" + builder.toJson(stockList);
        // The request goes out only if the user confirms this dialog.
        TradeMsgDialog dialog = new TradeMsgDialog(1);
        dialog.setMsg(AuxiliaryUtil.getString(R.string.reconfirm));
        dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            public void doConfirm() {
                submitDeposit(post);
            }
        });
        dialog.show();
    }


    /**
     * Only afterTextChanged acts, so validation sees the text after each edit has been applied.
     */
    private class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNextStepState();
        }
    }

}
