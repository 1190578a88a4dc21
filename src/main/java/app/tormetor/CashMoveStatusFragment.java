/*
 * Shows a paged list of cash movement status records and lets the user cancel an eligible one.
 * Records are loaded from a web API twenty at a time. They live in a SparseArray keyed by each
 * record's idx, and the adapter reads them by position, so binding a row near the end starts the
 * next page from the last record's idx. sendRequest clears the list and loads from the start, and
 * loadStatusPage merges each reply into the array by key. The loadInProgress and cancelInProgress
 * flags let only one page request and one cancel request run at a time, and every reply path
 * clears its flag.
 */
package app.tormetor;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.cash_in_out.model.status.CashMoveStatus;
import com.dorravio.android.talrotia.screen.cash_in_out.model.status.CashMoveStatusObject;
import com.talrotia.library.android.util.GsonUtil;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.BSWebResultObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.core.AppFacade;

public class CashMoveStatusFragment extends RefreshContentFragment {
    private RecyclerView recordList;
    private TextView noDataView;
    /**
     * Upper bound on the records the server holds, taken from each reply; it starts at
     * Integer.MAX_VALUE so paging continues until the first reply reports the real total.
     */
    private int totalCount = Integer.MAX_VALUE;
    /**
     * Keyed by record idx; because SparseArray keeps its keys sorted, an adapter position is the
     * rank of that idx among the loaded records.
     */
    private final SparseArray<CashMoveStatus> statusList = new SparseArray<>();
    private final RecyclerView.Adapter<CashMoveStatusViewHolder> adapter = new RecyclerView.Adapter<CashMoveStatusViewHolder>() {
        @Override
        public int getItemCount() {
            return statusList.size();
        }

        @Override
        public void onBindViewHolder(CashMoveStatusViewHolder holder, int position) {
            try {
                // Fetch the next page when the list is close to its end
                if (position > (getItemCount() - 10) && !loadInProgress.get()) {
                    loadNextPage();
                }

                // A row whose record is missing, or whose binding throws, falls through to be
                // hidden with its cancel listener removed, so a recycled holder keeps no stale
                // action.
                if (statusList.size() > position) {
                    final CashMoveStatus status = statusList.valueAt(position);
                    if (null != status) {
                        holder.update(holder.itemView.getContext(), status);
                        holder.itemView.setVisibility(View.VISIBLE);
                        // The listener captures this record, so a tap confirms cancelling the
                        // record shown in this row.
                        holder.setOnCancelClickedListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmCancel(status);
                            }
                        });
                        return;
                    }
                }
            } catch (Exception e) {
                // NO-OP
            }
            holder.itemView.setVisibility(View.GONE);
            holder.setOnCancelClickedListener(null);
        }

        @Override
        public CashMoveStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CashMoveStatusViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.com_talrotia_tormetor_move_status_item, parent, false));
        }
    };

    /**
     * Each flag is set while its request is outstanding, and is read and set inside a block
     * synchronized on itself so the check and the set happen together.
     */
    private final AtomicBoolean cancelInProgress = new AtomicBoolean(false);
    private final AtomicBoolean loadInProgress = new AtomicBoolean(false);

    public static CashMoveStatusFragment newInstance() {
        Bundle args = new Bundle();
        CashMoveStatusFragment fragment = new CashMoveStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater.inflate(R.layout.com_talrotia_tormetor_move_status_layout, container, false));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The account code view is optional in the layout; when present it shows the current
        // account id, or nothing if there is none.
        if (null != view.findViewById(R.id.acc_code)) {
            if (!TextUtils.isEmpty(AppFacade.getAccountId())) {
                ((TransTextView) view.findViewById(R.id.acc_code)).setText(AppFacade.getAccountId());
            } else {
                ((TransTextView) view.findViewById(R.id.acc_code)).setText("");
            }
        }

        recordList = view.findViewById(R.id.record_list);

        if (recordList != null) {
            recordList.setLayoutManager(new LinearLayoutManager(view.getContext()));
            // Setup the Decoration for this list
            recordList.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
            recordList.setAdapter(adapter);
            // The list stays hidden and the no-data text stays shown until a reply brings at least
            // one record.
            recordList.setVisibility(View.GONE);
        }
        noDataView = view.findViewById(R.id.no_data);

        if (noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void sendRequest(boolean background) {
        // Resets paging under the load lock: clearing the flag lets the first page start even
        // while an older page request is still outstanding, and restoring MAX_VALUE re-enables
        // loadNextPage.
        synchronized (loadInProgress) {
            statusList.clear();
            adapter.notifyDataSetChanged();
            totalCount = Integer.MAX_VALUE;
            loadInProgress.set(false);
        }
        loadNextPage();
    }

    /**
     * Sends the cancel request for one record; a second call while one is pending returns at once.
     * On success it reloads one record starting at idx, so if the reply carries that idx again the
     * merge in loadStatusPage replaces the row in place.
     */
    private void cancelInstruction(final int idx, final String instrId, final String instrStatus, final String creationTime) {
        synchronized (cancelInProgress) {
            if (cancelInProgress.get()) {
                return;
            }
            cancelInProgress.set(true);
        }
        setLoadingVisibility(true);
        FragmentActivity activity = getActivity();
        if (null != activity) {
            BSWebAPI.requestCancelTormeTorInstruction(activity, instrId, instrStatus, creationTime, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    // Success is detected by searching the raw reply text for the success flag
                    // rather than parsing it; any other non-empty reply is parsed for an error
                    // code, falling back to its remark.
                    if (json.contains("\"is_success\":\"Y\"")) {
                        loadStatusPage(idx, 1);
                    } else if (!TextUtils.isEmpty(json)) {
                        try {
                            final BSWebResultObject response = GsonUtil.getGson().fromJson(json, BSWebResultObject.class);
                            final String errCode = response.getErr_code();
                            if (TextUtils.isEmpty(errCode)) {
                                showError(response.getRemark());
                            } else {
                                showError(errCode);
                            }
                        } catch (Exception e) {
                            showBSError();
                        }
                    } else {
                        showBSError();
                    }
                    // Cleared on every outcome so that later cancel taps are accepted again.
                    synchronized (cancelInProgress) {
                        cancelInProgress.set(false);
                    }
                    setLoadingVisibility(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showBSError();
                    synchronized (cancelInProgress) {
                        cancelInProgress.set(false);
                    }
                    setLoadingVisibility(false);
                }
            });
        } else {
            // Without an attached activity no request is sent, so the flag and loading indicator
            // are reset at once.
            synchronized (cancelInProgress) {
                cancelInProgress.set(false);
            }
            setLoadingVisibility(false);
        }
    }

    private void loadNextPage() {
        // Stops once the loaded count reaches the total from the last reply; before any reply
        // totalCount is MAX_VALUE, so this check cannot stop the first load.
        if (totalCount <= statusList.size()) {
            return;
        }
        // The next page starts at the idx of the last loaded record; on an empty list the lookup
        // throws and idx stays 0, so the first page is requested with start index 0.
        int idx = 0;
        try {
            idx = statusList.valueAt(Math.max(0, adapter.getItemCount() - 1)).getIdx();
        } catch (Exception e) {
            // NO_OP
        }
        loadStatusPage(idx, 20);
    }

    private void loadStatusPage(final int startIndex, int loadCount) {
        synchronized (loadInProgress) {
            if (loadInProgress.get()) {
                return;
            }
            loadInProgress.set(true);
        }
        // The loading indicator covers only the first page; later pages load while the current
        // rows stay visible.
        if (statusList.size() <= 0) {
            setLoadingVisibility(true);
        }
        if (null != getContext()) {
            BSWebAPI.requestCashMoveStatusAPI(getContext(), startIndex, loadCount, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    try {
                        // A reply carrying err_code shows that code and ends here; text that is
                        // not a JSON object throws, is ignored, and goes on to the Gson parse
                        // below.
                        final JSONObject jsonObj = new JSONObject(json);
                        if (!TextUtils.isEmpty(jsonObj.optString("err_code"))) {
                            showError(jsonObj.optString("err_code"));
                            setLoadingVisibility(false);
                            synchronized (loadInProgress) {
                                loadInProgress.set(false);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        // NO_OP
                    }
                    CashMoveStatusObject resp = null;
                    try {
                        resp = GsonUtil.getGson().fromJson(json, CashMoveStatusObject.class);
                    } catch (Exception e) {
                        // NO_OP
                    }
                    // If the reply cannot be parsed, the error is shown only when nothing is
                    // loaded yet; already loaded rows stay and totalCount keeps its last value.
                    if (null == resp) {
                        if (statusList.size() <= 0) {
                            showBSError();
                            if (null != noDataView) {
                                noDataView.setVisibility(View.VISIBLE);
                            }
                            if (null != recordList) {
                                recordList.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        final List<CashMoveStatus> list = resp.getCashMoveStatus();
                        if ((null != list) && (list.size() > 0)) {

                            for (CashMoveStatus status : list) {
                                // Merges by idx: a record already in the array is replaced and its
                                // row refreshed, and a new one is appended and announced as
                                // inserted at the end.
                                int position = statusList.indexOfKey(status.getIdx());
                                if (position >= 0) {
                                    statusList.setValueAt(position, status);
                                    adapter.notifyItemChanged(position);
                                } else {
                                    statusList.append(status.getIdx(), status);
                                    adapter.notifyItemInserted(statusList.size() - 1);
                                }
                            }

                            // Switches between the no-data text and the list; the current
                            // visibility is checked first so no view is set to the state it
                            // already has.
                            if(statusList.size() == 0) {
                                if(noDataView!=null && noDataView.getVisibility()!=View.VISIBLE){
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                                if(recordList!=null && recordList.getVisibility()!=View.GONE){
                                    recordList.setVisibility(View.GONE);
                                }
                            } else {
                                if(noDataView!=null&& noDataView.getVisibility()!=View.GONE){
                                    noDataView.setVisibility(View.GONE);
                                }
                                if(recordList!=null && recordList.getVisibility()!=View.VISIBLE){
                                    recordList.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // Updated even when the page was empty, so a reported total no larger than
                        // the loaded count stops further paging in loadNextPage.
                        totalCount = resp.getTotalCount();
                    }
                    setLoadingVisibility(false);
                    synchronized (loadInProgress) {
                        loadInProgress.set(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network failure nothing is shown to the user; the flag is cleared so
                    // the next bind near the end retries the page.
                    setLoadingVisibility(false);
                    synchronized (loadInProgress) {
                        loadInProgress.set(false);
                    }
                }
            });
        } else {
            // With no context no request is made, so the lock taken above is released here.
            setLoadingVisibility(false);
            synchronized (loadInProgress) {
                loadInProgress.set(false);
            }
        }
    }

    /**
     * Asks for confirmation before cancelling; a record with an empty ID shows the generic error
     * instead. A null status or creation time is sent as an empty string.
     */
    private void confirmCancel(final CashMoveStatus status) {
        final int idx = status.getIdx();
        final String id = status.getID();
        final String state = null == status.getSTATUS() ? "" : status.getSTATUS();
        final String createTime = null == status.getCREATETIME() ? "" : status.getCREATETIME();
        if (!TextUtils.isEmpty(id)) {
            TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
            dialog.setMsg(AuxiliaryUtil.getString(R.string.reconfirm));
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    // The dialog may be confirmed after the fragment is detached, so the activity
                    // is checked before sending.
                    if (null != getActivity()) {
                        cancelInstruction(idx, id, state, createTime);
                    }
                }
            });
            dialog.show();
        } else {
            showBSError();
        }
    }
}
