/*
 * Builds the screen for withdrawing stocks to an ISI account. It loads the client account code,
 * payment methods and products from the server, lets the user add product rows, then posts the
 * withdrawal. Products and pay methods are held in LiveData observed in onCreate, which refreshes
 * the product adapter, the stock summary and the pay-method adapter. onViewCreated binds the
 * views, defers listener wiring through view.post, and starts loadWithdrawStatus; a successful
 * load resets the rows to one blank row. Text edits and row edits rerun updateNextButtonState, and
 * the next button leads through confirmWithdrawal and a confirmation dialog to
 * submitWithdrawRequest.
 */
package app.stocktransfer.isi;

import android.app.Activity;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.PayMethod;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.Product;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.ProductWithdrawStatusObject;
import com.dorravio.android.talrotia.screen.stocks_transfer.view.StockSummary;
import com.dorravio.android.talrotia.screen.stocks_transfer.withdrawal.isi.StocksTransferWithdrawISIFragmentInfo;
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

import app.ui.spinner2.PayMethodSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class StocksTransferWithdrawISIFragment extends RefreshContentFragment {
    private AppCompatTextView accNumberView;
    private AppCompatTextView addBtn;
    private AppCompatTextView resetBtn;
    private AppCompatTextView remarkView;
    private AppCompatButton nextStepButton;
    private LinearLayoutCompat stockInfoLayout;
    private Spinner payMethodSpinner;
    private LinearLayoutCompat payAmountLayout;
    private AppCompatEditText payAmountEdit;
    private AppCompatEditText isiAccNumEdit;
    private AppCompatEditText isiPhoneEdit;
    private AppCompatTextView stockToggleView;
    private View stockToggleIndicator;
    private StockSummary stockSummary;

    /**
     * One watcher is shared by the account, phone and amount fields; each edit rechecks the form.
     */
    private InputChangeWatcher inputWatcher = new InputChangeWatcher();
    /**
     * Filled from the status response; the observer in onCreate pushes it into payMethodAdapter.
     */
    private MutableLiveData<List<PayMethod>> payMethods = new MutableLiveData<>();
    private PayMethodSpinnerAdapter payMethodAdapter = new PayMethodSpinnerAdapter();
    /**
     * ProductAdapter reads this list on every call rather than copying it, so a new value plus
     * notifyDataSetChanged updates the spinners in all rows at once.
     */
    private MutableLiveData<List<Product>> products = new MutableLiveData<>();
    private ProductAdapter productAdapter = new ProductAdapter();
    /**
     * Set when a request starts and cleared only on a failed or erroring response; after success
     * it stays set, so further presses send nothing while the success dialog leads to finishing
     * the activity.
     */
    private final AtomicBoolean submitting = new AtomicBoolean(false);

    /**
     * Each row is an anonymous subclass whose hook rechecks the form. All rows share
     * productAdapter, so they offer the same product list.
     */
    private void addStockItemRow() {
        if (stockInfoLayout != null) {
            StockItemInputView inputView = new StockItemInputView(stockInfoLayout.getContext()) {
                @Override
                void onInfoChanged(StocksTransferWithdrawISIFragmentInfo info) {
                    updateNextButtonState();
                }
            };
            inputView.setAdapter(productAdapter);
            stockInfoLayout.addView(inputView);
            // A new row starts blank and therefore invalid, so adding one disables the next button
            // until it is filled.
            updateNextButtonState();
        }
    }

    /**
     * update the enable/disable state
     */
    private void updateNextButtonState() {
        if (nextStepButton != null) {
            nextStepButton.setEnabled(isFormValid());
        }
    }

    /**
     * Checks run in order and return false at the first failure: account and phone are non-empty,
     * a pay method is selected, an amount is present when the method is "PayMethodYes", every row
     * is valid, and then the account format. With no rows at all the row loop passes.
     */
    private boolean isFormValid() {
        if (isiAccNumEdit == null || TextUtils.isEmpty(isiAccNumEdit.getText())) {
            return false;
        }
        if (isiPhoneEdit == null || TextUtils.isEmpty(isiPhoneEdit.getText())) {
            return false;
        }
        if (payMethodSpinner == null) {
            return false;
        }
        // The selected position is passed straight to the adapter; a null item fails the form.
        PayMethod payMethod = payMethodAdapter.getItem(payMethodSpinner.getSelectedItemPosition());
        if (payMethod == null) {
            return false;
        }
        if ("PayMethodYes".equalsIgnoreCase(payMethod.getKey())) {
            if (payAmountEdit == null || TextUtils.isEmpty(payAmountEdit.getText().toString())) {
                return false;
            }
        }
        if (stockInfoLayout != null) {
            for (int i = 0; i < stockInfoLayout.getChildCount(); i++) {
                View child = stockInfoLayout.getChildAt(i);
                if (child instanceof StockItemInputView) {
                    if (!((StockItemInputView) child).isValid()) {
                        return false;
                    }
                }
            }
        }

        //ISI account must have 6 characters and parse as an integer
        if (isiAccNumEdit == null || isiAccNumEdit.getText() == null || isiAccNumEdit.getText().length() != 6) {
            return false;
        } else {
            try {
                Integer.parseInt(isiAccNumEdit.getText().toString());
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the withdrawal request; ignored while a request is still running.
     *
     * @param postParams the post parameters of the request
     */
    private synchronized void submitWithdrawRequest(String postParams) {
        synchronized (submitting) {
            if (submitting.get()) {
                return;
            }
            submitting.set(true);
        }
        setLoadingVisibility(true);
        BSWebAPI.requestProductWithdrawDoAPI(AuxiliaryUtil.getGlobalContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BSWebResultObject result;
                try {
                    // A response that Gson cannot parse becomes null and is handled like a failed
                    // result.
                    result = GsonUtil.getGson().fromJson(response, BSWebResultObject.class);
                } catch (Exception e) {
                    result = null;
                }
                TradeMsgDialog dialog;
                if (result != null && result.getIsSuccess()) {
                    dialog = new TradeMsgDialog(0);
                    dialog.setTitle(AuxiliaryUtil.getString(R.string.process_success));
                    dialog.setMsg(result.getRemark());
                    dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            // The history screen is opened even when the activity is already gone;
                            // only finish() depends on the activity.
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                            // The title goes through a static field, so it has to be set before
                            // startCommonAct is called.
                            StockViewHelper.commonActTitle = AuxiliaryUtil.getString(R.string.trade_portfolio_order_Stock_History);
                            StockViewHelper.startCommonAct(10083);
                        }
                    });
                } else {
                    dialog = new TradeMsgDialog(0);
                    dialog.setTitle(AuxiliaryUtil.getString(R.string.process_fail));
                    if (result != null) {
                        dialog.setMsg(result.getErr_code());
                    }
                    // Only the failure paths clear the flag and hide loading, which lets the user
                    // try again; on success the loading view stays up until the dialog is
                    // confirmed.
                    submitting.set(false);
                    setLoadingVisibility(false);
                }
                dialog.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error releases the submit flag as well and reports a generic system
                // error tagged "(BS)".
                submitting.set(false);
                setLoadingVisibility(false);
                Toast.makeText(AuxiliaryUtil.getGlobalContext(), AuxiliaryUtil.getString(R.string.system_error, "(BS)"), Toast.LENGTH_LONG).show();
            }
        }, postParams);
    }

    /**
     * api to get the product withdraw status info
     */
    private void loadWithdrawStatus() {
        // Loading is shown first and hidden on every path: in the finally block, in the error
        // listener, or in the no-activity branch.
        setLoadingVisibility(true);
        Context context = null;
        // The request goes out only while the fragment is attached to an activity, although it
        // uses the global context.
        if (null != getActivity()) {
            context = AuxiliaryUtil.getGlobalContext();
            BSWebAPI.requestProductWithdrawStatusAPI(context, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    boolean failed = false;
                    try {
                        // The response is parsed twice: first as a generic result to look for an
                        // error code, then as the full status object. A non-empty error code shows
                        // it and returns, and the finally block still hides loading.
                        BSWebResultObject statusRes = GsonUtil.getGson().fromJson(response, BSWebResultObject.class);
                        if (!TextUtils.isEmpty(statusRes.getErr_code())) {
                            showError(statusRes.getErr_code());
                            return;
                        }
                        ProductWithdrawStatusObject statusObj = GsonUtil.getGson().fromJson(response, ProductWithdrawStatusObject.class);
                        if (statusObj != null) {

                            // The account code is shown only when it is non-empty; otherwise the
                            // view keeps its previous text.
                            if (!TextUtils.isEmpty(statusObj.getClientAccCode())) {
                                accNumberView.setText(statusObj.getClientAccCode());
                            }
                            List<PayMethod> payMethodList = statusObj.getPayMethod();
                            if (payMethodList != null) {
                                // setValue notifies the observers registered in onCreate while the
                                // fragment is active.
                                payMethods.setValue(payMethodList);
                            }
                            List<Product> products = statusObj.getProduct();
                            if (products != null) {
                                StocksTransferWithdrawISIFragment.this.products.setValue(products);
                            }
                            // Every successful load resets the form to one blank row built on the
                            // new product list.
                            clearStockItems();
                        } else {
                            failed = true;
                        }
                    } catch (Exception e) {
                        // Any exception lands here, including a parse that returns null and then
                        // throws on getErr_code, and it is reported as a server error once loading
                        // is hidden.
                        failed = true;
                    } finally {
                        setLoadingVisibility(false);
                    }
                    // the error is shown after the loading view is hidden
                    if (failed) {
                        showBSError();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setLoadingVisibility(false);
                    showSystemError("NETWORK");
                }
            }, BSWebAPI.getPostTokenParamsToBSServer());
        } else {
            setLoadingVisibility(false);
        }
    }

    /**
     * clear all the stock items and add a default row
     */
    private void clearStockItems() {
        // Removing all rows and adding one means reset never leaves the form without a row.
        if (stockInfoLayout != null) {
            stockInfoLayout.removeAllViews();
            addStockItemRow();
        }
    }

    /**
     * Collects the info objects held by the rows themselves and rechecks only the required fields
     * and the row count before building the request.
     */
    private void confirmWithdrawal() {
        List<StocksTransferWithdrawISIFragmentInfo> productInfos = new ArrayList<>();
        for (int i = 0; i < stockInfoLayout.getChildCount(); i++) {
            View view = stockInfoLayout.getChildAt(i);
            if (view instanceof StockItemInputView) {
                productInfos.add(((StockItemInputView) view).getStocksTransferWithdrawISIFragmentInfo());
            }
        }

        String accNum = isiAccNumEdit == null ? "" : isiAccNumEdit.getText().toString();
        String contactNum = isiPhoneEdit == null ? "" : isiPhoneEdit.getText().toString();
        String amt = payAmountEdit == null ? "" : payAmountEdit.getText().toString().replace(",", "");
        PayMethod payMethod = payMethodSpinner == null ? null : payMethodAdapter.getItem(payMethodSpinner.getSelectedItemPosition());
        if (payMethod == null
                || (payMethod.getKey().equalsIgnoreCase("PayMethodYes") && TextUtils.isEmpty(amt))
                || TextUtils.isEmpty(accNum)
                || TextUtils.isEmpty(contactNum)
                || productInfos.size() <= 0) {
            // Reports missing input as a toast and sends nothing.
            new TalroTiaCustomToast(CommonUtils.currentActivity).setText(R.string.need_write_alert).setDuration(1).show();
            return;
        }
        // This Gson serializes only the info fields marked with @Expose, producing the JSON array
        // for product_list.
        Gson gson2 = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        StringBuilder paramsBuff = new StringBuilder();
        // Fields are appended after the token parameters as key=value pairs; keys such as si_name,
        // contact_person and branch are sent empty. For example:
        // ...&isi_id=012345&contact_no=...&payment_amt=1200&ddlPayMethod=PayMethodYes&branch=&product_list=[...].
        paramsBuff.append(BSWebAPI.getPostTokenParamsToBSServer())
                .append("&product_tran_type=ISI")
                .append("&si_name=")
                .append("&isi_id=").append(accNum)
                .append("&contact_no=").append(contactNum)
                .append("&contact_person=")
                .append("&payment_amt=").append(amt)
                .append("&ddlPayMethod=").append(payMethod.getKey())
                .append("&branch=")
                .append("&product_list=").append(gson2.toJson(productInfos));
        String params = paramsBuff.toString();
        // Nothing is sent until the user confirms this dialog.
        final TradeMsgDialog msgDialog = new TradeMsgDialog(1);
        msgDialog.setMsg(AuxiliaryUtil.getString(R.string.reconfirm));
        msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                //执行网络请求
                submitWithdrawRequest(params);
            }
        });
        msgDialog.show();
    }

    /**
     * 处理输入框的输入状态变化
     */
    class InputChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNextButtonState();
        }
    }

    /**
     * 显示所有产品的产品列表的adapter
     */
    class ProductAdapter extends BaseAdapter {

        /**
         * A null LiveData value is treated as an empty list, so the spinner then holds only the
         * placeholder.
         */
        private List<Product> getProductList() {
            List<Product> productList = products.getValue();
            return productList == null ? new ArrayList<Product>() : productList;
        }

        @Override
        public int getCount() {
            return getProductList().size() + 1;
        }

        @Override
        public Product getItem(int position) {
            try {
                // For position 0, get(-1) throws; the exception is caught and null is returned,
                // which callers treat as "no product".
                return getProductList().get(position - 1);
            } catch (Exception e) {
                // ignore
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the row listener looks items up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is a TextView; anything else is replaced by a
            // fresh inflation.
            if (!(convertView instanceof TextView)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item_layout, parent, false);
            }
            if (position == 0) {
                ((TextView) convertView).setText(R.string.please_select);
                convertView.setVisibility(View.VISIBLE);
            } else {
                Product item = getItem(position);
                if (item != null) {
                    ((TextView) convertView).setText(item.getProductId());
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    ((TextView) convertView).setText("N/A");
                    // A position with no product is hidden rather than left as a visible "N/A"
                    // entry.
                    convertView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown list uses the same views as the closed spinner, including the
            // placeholder text.
            return getView(position, convertView, parent);
        }

    }


    /**
     * get the instance of the fragment
     *
     * @return a new fragment with empty arguments
     */
    public static StocksTransferWithdrawISIFragment newInstance() {
        Bundle args = new Bundle();
        StocksTransferWithdrawISIFragment fragment = new StocksTransferWithdrawISIFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both observers are bound to the fragment's lifecycle. They use views bound in
        // onViewCreated, which the data only reaches after the status request started there has
        // answered.
        products.observe(this, new Observer<List<Product>>() {
            @Override
            public void onChanged(List<Product> products) {
                if (products == null) {
                    products = new ArrayList<>();
                }
                // A null list is replaced by an empty one before it reaches the summary and the
                // adapter.
                stockSummary.update(products);
                productAdapter.notifyDataSetChanged();
            }
        });
        payMethods.observe(this, new Observer<List<PayMethod>>() {
            @Override
            public void onChanged(List<PayMethod> payMethods) {
                if (payMethods == null) {
                    payMethods = new ArrayList<>();
                }
                payMethodAdapter.updateDataChanged(payMethods);
                // The selection listener is installed again with each new list. Choosing a method
                // shows the amount field only for "PayMethodYes" and clears the amount, which
                // fires inputWatcher and rechecks the form.
                payMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        PayMethod payMethod = payMethodAdapter.getItem(position);
                        if (payMethod != null) {
                            payAmountLayout.setVisibility(payMethod.getKey().equalsIgnoreCase("PayMethodYes") ? View.VISIBLE : View.GONE);
                            payAmountEdit.setText("");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // ignore
                    }
                });
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.com_talrotia_stock_transfer_withdraw_isi_layout, container, false);
        // The inflated layout is passed through the base class's createView before it is returned.
        return createView(root);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null) {
            // While paused, the window keeps the keyboard hidden and does not resize; onResume
            // switches back to pan mode so focused inputs stay visible.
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accNumberView = view.findViewById(R.id.tv_acc_number);
        addBtn = view.findViewById(R.id.add_btn);
        resetBtn = view.findViewById(R.id.reset_btn);
        remarkView = view.findViewById(R.id.tv_remark);
        nextStepButton = view.findViewById(R.id.next_step_btn);
        stockInfoLayout = view.findViewById(R.id.stock_info_ll);
        payMethodSpinner = view.findViewById(R.id.sp_pay_method);
        payAmountLayout = view.findViewById(R.id.pay_amt_ll);
        payAmountEdit = view.findViewById(R.id.et_pay_amt);
        isiAccNumEdit = view.findViewById(R.id.et_isi_acc_num);
        isiPhoneEdit = view.findViewById(R.id.et_isi_phone);
        stockToggleView = view.findViewById(R.id.show_stock);
        stockToggleIndicator = view.findViewById(R.id.show_stock_indicator);
        stockSummary = view.findViewById(R.id.stock_summary);
        // Adapter and listener wiring runs in a later main-thread message after onViewCreated
        // returns, while the status request below starts right away.
        view.post(new Runnable() {
            @Override
            public void run() {
                payMethodSpinner.setAdapter(payMethodAdapter);
                isiAccNumEdit.addTextChangedListener(inputWatcher);
                isiPhoneEdit.addTextChangedListener(inputWatcher);
                payAmountEdit.addTextChangedListener(inputWatcher);
                payAmountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {// 失去焦点
                            String value;
                            try {
                                // When focus leaves the amount field, the text is parsed as a
                                // double and reformatted through TradeUtil; text that cannot be
                                // parsed clears the field. Either way, setText fires inputWatcher
                                // again.
                                value = String.valueOf(TradeUtil.getFormattedIpoPercent(Double.valueOf(payAmountEdit.getText().toString())));
                            } catch (Exception e) {
                                value = "";
                            }
                            payAmountEdit.setText(value);
                        }
                    }
                });
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addStockItemRow();
                    }
                });
                resetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearStockItems();
                    }
                });
                nextStepButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmWithdrawal();
                    }
                });
                stockToggleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the summary's visibility and rotates the indicator to match:
                        // -180 degrees when shown, 0 when hidden.
                        if (stockSummary != null) {
                            if (stockSummary.getVisibility() == View.VISIBLE) {
                                stockSummary.setVisibility(View.GONE);
                                if (stockToggleIndicator != null) {
                                    stockToggleIndicator.animate().rotation(0).start();
                                }
                            } else {
                                stockSummary.setVisibility(View.VISIBLE);
                                if (stockToggleIndicator != null) {
                                    stockToggleIndicator.animate().rotation(-180).start();
                                }
                            }
                        }
                    }
                });
            }
        });
        loadWithdrawStatus();
    }

    /**
     * Request and refresh hooks from the base class are left empty and made final so subclasses
     * cannot bring them back.
     */
    @Deprecated
    @Override
    public final void _refreshUI(Message msg) {
    }

    @Override
    @Deprecated
    public final void sendRequest(boolean getLead) {
        // do nothing
    }

    @Deprecated
    @Override
    public final void performRequest(boolean flag) {
        // do nothing
    }
}
