/*
 * Screen for requesting a physical stock withdrawal. When the view is created it loads the
 * withdraw status from the server: the account code, the products (listed as held stock and fed to
 * each row's product spinner) and the branches for the branch spinner. It then resets the form to
 * one empty StockItemView row. Every row change and every branch selection re-runs
 * updateNextButton. "Next step" collects each row's info, builds form parameters with the rows as
 * JSON, asks for confirmation, and submits through a guard that allows one request in flight.
 */
package app.stocktransfer.withdrawal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.Branch;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.Product;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.ProductWithdrawStatusObject;
import com.dorravio.android.talrotia.screen.stocks_transfer.withdrawal.phy.StocksTransferWithdrawPhyFragmentInfo;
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class StockWithdrawPhyFragment extends RefreshContentFragment {

    private AppCompatTextView accountNumberText;
    private Spinner branchSpinner;
    private AppCompatTextView addButton;
    private AppCompatTextView resetButton;
    private AppCompatTextView remarkText;
    private AppCompatButton nextStepButton;
    private LinearLayoutCompat stockInfoLayout;
    private AppCompatTextView showStockText;
    private View showStockIndicator;
    private LinearLayoutCompat stockListLayout;
    private LinearLayoutCompat showStockLayout;

    /**
     * Prints held quantities as whole numbers with no grouping, e.g. 1200000 becomes "1200000".
     */
    private NumberFormat qtyFormat = new DecimalFormat("#######");
    /**
     * Both adapters read these values on every call, so setting a new value and notifying the
     * adapter is enough to refresh the spinners.
     */
    private MutableLiveData<List<Product>> productsLiveData = new MutableLiveData<>();
    private MutableLiveData<List<Branch>> branchesLiveData = new MutableLiveData<>();

    private final BranchAdapter branchAdapter = new BranchAdapter();
    private final ProductAdapter productAdapter = new ProductAdapter();

    /**
     * Set when a submit starts. It is cleared only on a failed result or a network error.
     */
    private final AtomicBoolean requestInProgress = new AtomicBoolean(false);

    /**
     * The arguments bundle is created empty.
     */
    public static StockWithdrawPhyFragment newInstance() {
        final Bundle argument = new Bundle();
        final StockWithdrawPhyFragment fragment = new StockWithdrawPhyFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    /**
     * The base class's request and refresh hooks are final no-ops here; this screen loads its data
     * through loadWithdrawStatus instead.
     */
    @Override
    @Deprecated
    public final void performRequest(final boolean isUserRefresh) {
    }

    @Override
    @Deprecated
    public final void sendRequest(final boolean isUserRefresh) {
    }

    @Override
    @Deprecated
    public final void _refreshUI(final Message msg) {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The observers follow the fragment's lifecycle. Setting a value in loadWithdrawStatus
        // triggers notifyDataSetChanged, so the spinners recount their items.
        productsLiveData.observe(this, new Observer<List<Product>>() {
            @Override
            public void onChanged(final List<Product> products) {
                productAdapter.notifyDataSetChanged();
            }
        });

        branchesLiveData.observe(this, new Observer<List<Branch>>() {
            @Override
            public void onChanged(final List<Branch> branches) {
                branchAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.com_talrotia_stock_transfer_withdraw_phy_layout, container, false);
        return createView(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, the window keeps the keyboard hidden and does not adjust its layout for
        // it. onResume switches to pan mode so the focused field stays visible above the keyboard.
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
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountNumberText = view.findViewById(R.id.tv_acc_number);
        branchSpinner = view.findViewById(R.id.sp_phy_branch);
        addButton = view.findViewById(R.id.add_btn);
        resetButton = view.findViewById(R.id.reset_btn);
        remarkText = view.findViewById(R.id.tv_remark);
        nextStepButton = view.findViewById(R.id.next_step_btn);
        stockInfoLayout = view.findViewById(R.id.stock_info_ll);
        showStockText = view.findViewById(R.id.show_stock);
        showStockIndicator = view.findViewById(R.id.show_stock_indicator);
        stockListLayout = view.findViewById(R.id.stockList_ll);
        showStockLayout = view.findViewById(R.id.show_stock_ll);

        // Listeners are attached in a posted runnable, so they run after onViewCreated returns.
        // loadWithdrawStatus below has already started by then.
        view.post(new Runnable() {
            @Override
            public void run() {
                branchSpinner.setAdapter(branchAdapter);
                branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                        updateNextButton();
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {

                    }
                });

                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        addStockItemView();
                    }
                });

                resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        clearStockViews();
                    }
                });

                nextStepButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        confirmWithdraw();
                    }
                });

                // Toggles the held-stock list. The indicator turns to -180 degrees when the list
                // opens and back to 0 when it closes.
                showStockText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (showStockLayout != null) {
                            final int visibility = showStockLayout.getVisibility();
                            if (visibility == View.VISIBLE) {
                                showStockLayout.setVisibility(View.GONE);
                                if (showStockIndicator != null) {
                                    showStockIndicator.animate().rotation(0F).start();
                                }
                            } else {
                                showStockLayout.setVisibility(View.VISIBLE);
                                if (showStockIndicator != null) {
                                    showStockIndicator.animate().rotation(-180F).start();
                                }
                            }
                        }
                    }
                });
            }
        });

        loadWithdrawStatus();
    }

    // Enabled only when a branch is chosen and every stock row is filled in validly
    private void updateNextButton() {
        // Position 0 is the placeholder, so "please select" keeps the button disabled. With no
        // rows at all, the button is enabled as soon as a branch is chosen.
        boolean enable = true;
        if (branchSpinner == null || branchSpinner.getSelectedItemPosition() == 0) {
            enable = false;
        }

        // Only StockItemView children count, and the loop stops at the first invalid row.
        for (int index = 0; index < stockInfoLayout.getChildCount(); index++) {
            final View child = stockInfoLayout.getChildAt(index);
            if (child instanceof StockItemView) {
                if (enable && ((StockItemView) child).isValid()) {
                    enable = true;
                } else {
                    enable = false;
                }
                if (!enable) {
                    break;
                }
            }
        }

        if (nextStepButton != null) {
            nextStepButton.setEnabled(enable);
        }
    }

    /**
     * The check and the set happen together under the lock, so a second confirm while a request is
     * pending returns without sending anything.
     */
    private synchronized void submitWithdraw(final String params) {
        synchronized (requestInProgress) {
            if (requestInProgress.get()) {
                return;
            }

            requestInProgress.set(true);
        }
        setLoadingVisibility(true);
        BSWebAPI.requestProductWithdrawDoAPI(AuxiliaryUtil.getGlobalContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                TradeMsgDialog dialog = null;
                BSWebResultObject resultObject;
                try {
                    // A response that cannot be parsed becomes null, which takes the failure
                    // branch and shows a dialog with no message.
                    resultObject = GsonUtil.getGson().fromJson(response, BSWebResultObject.class);
                } catch (Exception e) {
                    resultObject = null;
                }
                if (resultObject != null && resultObject.getIsSuccess()) {
                    // On success the guard and the loading indicator stay as they are. Confirming
                    // the dialog finishes the activity and opens the order-history screen through
                    // StockViewHelper.
                    dialog = new TradeMsgDialog(0);
                    dialog.setTitle(AuxiliaryUtil.getString(R.string.process_success));
                    dialog.setMsg(resultObject.getRemark());
                    dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            final Activity activity = getActivity();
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
                    if (resultObject != null) {
                        dialog.setMsg(resultObject.getErr_code());
                    }
                    // Clearing the guard and hiding the loading indicator lets the user retry
                    // after a rejected request.
                    requestInProgress.set(false);
                    setLoadingVisibility(false);
                }

                dialog.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // A network failure also clears the guard, so the user can submit again.
                requestInProgress.set(false);
                setLoadingVisibility(false);
                Toast.makeText(AuxiliaryUtil.getGlobalContext(), AuxiliaryUtil.getString(R.string.system_error, "(BS)"), Toast.LENGTH_LONG).show();
            }
        }, params);
    }

    private void loadWithdrawStatus() {
        // If there is no activity, the loading indicator is hidden again and no request is sent.
        setLoadingVisibility(true);

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            BSWebAPI.requestProductWithdrawStatusAPI(activity, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    boolean bsError = false;
                    try {
                        // A null parse result throws on getErr_code. The catch turns that into the
                        // BS error path.
                        final BSWebResultObject resultObject = GsonUtil.getGson().fromJson(response, BSWebResultObject.class);
                        // A non-empty error code is shown, and the status part of the response is
                        // not read.
                        if (!TextUtils.isEmpty(resultObject.getErr_code())) {
                            showError(resultObject.getErr_code());
                        } else {
                            // The same response text is parsed a second time, this time as the
                            // status object.
                            final ProductWithdrawStatusObject statusObject = GsonUtil.getGson().fromJson(response, ProductWithdrawStatusObject.class);
                            if (statusObject != null) {
                                if (!TextUtils.isEmpty(statusObject.getClientAccCode())) {
                                    accountNumberText.setText(statusObject.getClientAccCode());
                                }

                                // setValue is the main-thread setter, which fits here because
                                // Volley delivers listener callbacks on the main thread.
                                productsLiveData.setValue(statusObject.getProduct());
                                branchesLiveData.setValue(statusObject.getBranch());

                                if (statusObject.getProduct() != null) {
                                    // Each product adds one inflated line to the held-stock list,
                                    // showing its id and formatted quantity. The lines are
                                    // appended to whatever the list already holds.
                                    for (final Product product : statusObject.getProduct()) {
                                        final View productView = LayoutInflater.from(getContext()).inflate(R.layout.com_talrotia_stock_transfer_withdraw_stock_item, stockListLayout, false);
                                        final TextView productCodeText = productView.findViewById(R.id.stock_code);
                                        final TextView product_onHold = productView.findViewById(R.id.stock_onhold);
                                        productCodeText.setText(product.getProductId());
                                        product_onHold.setText(qtyFormat.format(product.getQty()));
                                        stockListLayout.addView(productView);
                                    }
                                }

                                // The rows are rebuilt now because addStockItemView only attaches
                                // the product adapter once product data is present.
                                clearStockViews();
                            } else {
                                bsError = true;
                            }
                        }
                    } catch (Exception e) {
                        bsError = true;
                    } finally {
                        // The finally block hides the loading indicator on every outcome,
                        // including a caught exception.
                        setLoadingVisibility(false);
                    }

                    if (bsError) {
                        showBSError();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    setLoadingVisibility(false);
                    showSystemError("NETWORK");
                }
            }, BSWebAPI.getPostTokenParamsToBSServer());
        } else {
            setLoadingVisibility(false);
        }
    }

    /**
     * After a reset the form always holds exactly one empty row, and the next button is
     * re-evaluated.
     */
    private void clearStockViews() {
        if (stockInfoLayout != null) {
            stockInfoLayout.removeAllViews();
            addStockItemView();
        }
    }

    private void confirmWithdraw() {
        final Branch branch;
        if (branchSpinner != null) {
            // Placeholder position 0 maps to null through getItem. That null leads to the "need to
            // fill in" toast below.
            branch = branchAdapter.getItem(branchSpinner.getSelectedItemPosition());
        } else {
            branch = null;
        }

        final List<StocksTransferWithdrawPhyFragmentInfo> list = new ArrayList<>();
        for (int index = 0; index < stockInfoLayout.getChildCount(); index++) {
            final View child = stockInfoLayout.getChildAt(index);
            if (child instanceof StockItemView) {
                // Every row's live info object is collected, in the order the rows appear on
                // screen.
                list.add(((StockItemView) child).getStocksTransferWithdrawPhyInfo());
            }
        }

        // A missing branch, a branch without a code-table key, or an empty row list stops here
        // with a toast instead of a request.
        if (branch == null || TextUtils.isEmpty(branch.getCodeTableKey()) || list.size() <= 0) {
            new TalroTiaCustomToast(CommonUtils.currentActivity)
                    .setText(R.string.need_write_alert)
                    .setDuration(1)
                    .show();
            return;
        }

        // Only fields marked with the Expose annotation go into the product_list JSON.
        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // The transfer type and payment fields are fixed values and the contact fields are sent
        // empty. The branch is sent by its description, not by its code-table key.
        final String params =
                BSWebAPI.getPostTokenParamsToBSServer()
                        + "&product_tran_type=" + "PHY"
                        + "&si_name=" + ""
                        + "&isi_id=" + ""
                        + "&contact_no=" + ""
                        + "&contact_person=" + ""
                        + "&payment_amt=" + "0"
                        + "&ddlPayMethod=" + "PayMethodNo"
                        + "&product_list=" + gson.toJson(list)
                        + "&branch=" + branch.getDescription();

        // The parameters are built once, before confirmation, so edits made while the dialog is
        // open are not included.
        final TradeMsgDialog dialog = new TradeMsgDialog(1);
        dialog.setMsg(AuxiliaryUtil.getString(R.string.reconfirm));
        dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                submitWithdraw(params);
            }
        });
        dialog.show();
    }

    private void addStockItemView() {
        if (stockInfoLayout != null) {
            // The anonymous subclass routes every row change into updateNextButton.
            final StockItemView itemView = new StockItemView(stockInfoLayout.getContext()) {
                @Override
                void onInfoChanged(final StocksTransferWithdrawPhyFragmentInfo info) {
                    updateNextButton();
                }
            };

            // A row created before any products have loaded gets no adapter, so its spinner cannot
            // record a product.
            if (productsLiveData.getValue() != null) {
                itemView.setAdapter(productAdapter);
            }

            stockInfoLayout.addView(itemView);
        }

        // This runs even when the layout is missing, so the button still reflects the current
        // state.
        updateNextButton();
    }

    // Position 0 is the "please select" placeholder; real branches start at 1
    class BranchAdapter extends BaseAdapter {

        /**
         * With no data an empty list is used, so the count is 1 (the placeholder only) and getItem
         * returns null.
         */
        private List<Branch> getBranchList() {
            List<Branch> list = branchesLiveData.getValue();
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        }

        @Override
        public int getCount() {
            // The extra slot is the placeholder at position 0. For example, 3 branches give 4
            // items.
            return getBranchList().size() + 1;
        }

        @Override
        public long getItemId(final int position) {
            // Every item reports id 0, so callers rely on the position rather than the id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A recycled view is reused only if it is a TextView; anything else is replaced by a
            // freshly inflated item.
            if (!(convertView instanceof TextView)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item_layout, parent, false);
            }

            if (position == 0) {
                ((TextView) convertView).setText(R.string.please_select);
                convertView.setVisibility(View.VISIBLE);
                return convertView;
            }

            // Position n shows list entry n-1. An entry that cannot be found shows "N/A" and is
            // hidden.
            final Branch branch = getItem(position);
            if (branch != null) {
                ((TextView) convertView).setText(branch.getDescription());
                convertView.setVisibility(View.VISIBLE);
            } else {
                ((TextView) convertView).setText("N/A");
                convertView.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            // The dropdown rows use the same rendering as the selected view, placeholder included.
            return getView(position, convertView, parent);
        }

        @Override
        public Branch getItem(final int position) {
            try {
                // Position 0 asks for index -1. The exception that throws is caught, which is how
                // the placeholder maps to null.
                return getBranchList().get(position - 1);
            } catch (Exception e) {
                return null;
            }
        }
    }

    // Position 0 is the "please select" placeholder; real products start at 1
    class ProductAdapter extends BaseAdapter {

        /**
         * Falls back to an empty list when nothing is loaded, leaving only the placeholder.
         */
        private List<Product> getProductList() {
            List<Product> list = productsLiveData.getValue();
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        }

        @Override
        public int getCount() {
            // One extra slot for the placeholder, so 5 products give 6 items.
            return getProductList().size() + 1;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (!(convertView instanceof TextView)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item_layout, parent, false);
            }

            if (position == 0) {
                ((TextView) convertView).setText(R.string.please_select);
                convertView.setVisibility(View.VISIBLE);
                return convertView;
            }

            // Position n shows product n-1 by its id. A missing product shows as a hidden "N/A".
            final Product product = getItem(position);
            if (product != null) {
                ((TextView) convertView).setText(product.getProductId());
                convertView.setVisibility(View.VISIBLE);
            } else {
                ((TextView) convertView).setText("N/A");
                convertView.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public Product getItem(final int position) {
            try {
                // Out-of-range positions, including placeholder 0, return null instead of
                // throwing. StockItemView treats that null as "no product".
                return getProductList().get(position - 1);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
