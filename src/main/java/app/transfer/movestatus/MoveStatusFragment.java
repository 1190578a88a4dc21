/*
 * Loads a paged list of product move status records into a ListView, asking the BS web API for 20
 * records at a time, starting from the number of rows the adapter already holds. sendRequest
 * resets paging and fetches the first page, and the scroll listener fetches the next page when the
 * list nears its end. Each response is parsed with Gson off the UI thread, then appended to the
 * adapter and reflected in the account code and no-data views. An atomic loading flag allows one
 * request at a time, a generation counter drops completions from before the latest reset, and
 * endReached stops paging once the adapter holds the reported total.
 */
package app.transfer.movestatus;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import async.BackgroundTask;
import async.Threads;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.ProductMoveStatus;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.ProductMoveStatusObject;
import com.talrotia.library.android.util.GsonUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MoveStatusFragment extends RefreshContentFragment {

    private ListView recordList;
    private TextView noDataView;
    private TransTextView accCodeView;

    /**
     * The adapter's row count is also the paging offset: it is sent as start_index on every
     * request.
     */
    private ProductMoveStatusAdapter itemAdapter = new ProductMoveStatusAdapter();

    /**
     * Set after each parsed page once the adapter holds at least the reported total; only
     * sendRequest clears it.
     */
    private boolean endReached = false;
    /**
     * True while a request is in flight; every completion path of the current request (error, null
     * response, null result, finished parse) sets it back to false so paging can continue.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);
    /** Incremented by sendRequest so completions of earlier requests are ignored. */
    private int requestGeneration = 0;
    /**
     * Its scrollState is written by the list on the UI thread and polled by the background parse
     * in requestMoveStatus.
     */
    private final EndlessScrollListener scrollListener = new EndlessScrollListener();

    /**
     * Returns without a request when there is no activity, the end has been reached, or a request
     * is already running. The check and set of loading share one lock, so two callers cannot both
     * start a request.
     */
    private void requestMoveStatus() {
        FragmentActivity activity = getActivity();
        if (activity == null || endReached)
            return;
        synchronized (loading) {
            if (loading.get())
                return;
            loading.set(true);
        }
        setLoadingVisibility(true);
        // The generation captured here is compared in every callback. For example, if sendRequest
        // raises the counter from 2 to 3 while a page requested under 2 is in flight, its
        // callbacks see 2 != 3 and return without touching the fresh list or the loading flag.
        final int generation = requestGeneration;
        BSWebAPI.requestProductMoveStatusAPI(activity,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if (generation != requestGeneration)
                            return;
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // A non-empty err_code is shown to the user, but the response
                                // still goes on to the Gson parse below. A body that is not a JSON
                                // object is ignored at this step.
                                if(!TextUtils.isEmpty(json.optString("err_code"))){
                                    String errInfo =  json.optString("err_code");
                                    showError(errInfo);
                                }
                            }catch (Exception e){

                            }
                            // The parse and the scroll wait run in doWork. Their result is then
                            // handed to thenDoUiRelatedWork, which updates the views.
                            Threads.onBackgroundThread().execute(new BackgroundTask<ProductMoveStatusObject>() {
                                @Override
                                protected ProductMoveStatusObject doWork() {
                                    ProductMoveStatusObject result = null;
                                    try {
                                        // A Gson failure leaves result null, which takes the
                                        // branch that only clears the loading state.
                                        result = GsonUtil.getGson().fromJson(response, ProductMoveStatusObject.class);
                                    } catch (Exception e) {
                                    }
                                    // hold the result back until the list has stopped scrolling
                                    while (scrollListener.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                        try {
                                            Thread.sleep(500);
                                        } catch (Exception e) {
                                        }
                                    }
                                    return result;
                                }

                                @Override
                                protected void thenDoUiRelatedWork(ProductMoveStatusObject result) {
                                    // Checked again because a reset can happen during the parse or
                                    // the scroll wait.
                                    if (generation != requestGeneration)
                                        return;
                                    if (result != null) {
                                        try {
                                            if (!TextUtils.isEmpty(result.getClientAccCode())) {
                                                accCodeView.setText(result.getClientAccCode());
                                            }
                                            // A missing or empty page hides the list and shows the
                                            // no-data text, whatever rows earlier pages appended.
                                            if ( result.getProductMoveStatus() == null || result.getProductMoveStatus().size() <= 0) {
                                                noDataView.setVisibility(View.VISIBLE);
                                                noDataView.setText(AuxiliaryUtil.getString(R.string.no_stock_record));
                                                recordList.setVisibility(View.GONE);

                                            } else {
                                                noDataView.setVisibility(View.GONE);
                                                recordList.setVisibility(View.VISIBLE);
											List<ProductMoveStatus> productMoveStatus = result.getProductMoveStatus();
                                                if (productMoveStatus != null)
                                                    itemAdapter.append(productMoveStatus);
                                            }
											// Example: with a total of 45, pages of 20, 20 and 5
											// bring the count to 45, so endReached becomes true
											// and scrolling stops requesting.
											endReached = itemAdapter.getCount() >= result.getTotalCount();
                                        } finally {
                                            synchronized (loading) {
                                                loading.set(false);
                                            }
                                            setLoadingVisibility(false);
                                        }
                                    } else {
                                        synchronized (loading) {
                                            loading.set(false);
                                        }
                                        setLoadingVisibility(false);
                                    }
                                }
                            });
                        } else {
                            synchronized (loading) {
                                loading.set(false);
                            }
                            setLoadingVisibility(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (generation != requestGeneration)
                            return;
                        synchronized (loading) {
                            loading.set(false);
                        }
                        setLoadingVisibility(false);
                    }
                }, BSWebAPI.getPostTokenParamsToBSServer() + "&start_index=" + itemAdapter.getCount() + "&request_count=20");
    }

    public MoveStatusFragment() {
        super();
    }

    /**
     * The arguments bundle is empty. The fragment reads no arguments.
     */
    public static MoveStatusFragment newInstance() {
        Bundle args = new Bundle();
        MoveStatusFragment fragment = new MoveStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.com_talrotia_stock_transfer_move_status_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recordList = view.findViewById(R.id.record_list);
        noDataView = view.findViewById(R.id.no_data);
        accCodeView = view.findViewById(R.id.acc_code);

        // Posting defers attaching the adapter and scroll listener until the view has been laid
        // out. Until then, scroll events cannot start paging.
        view.post(new Runnable() {
            @Override
            public void run() {
                recordList.setAdapter(itemAdapter);
                recordList.setOnScrollListener(scrollListener);
            }
        });

    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void sendRequest(final boolean partial) {
        endReached = false;
        requestGeneration++;
        loading.set(false);
        itemAdapter.clear();
        requestMoveStatus();
    }

    /**
     * Starts the next page near the list's end and records the scroll state that the background
     * parse waits on.
     */
    private class EndlessScrollListener implements AbsListView.OnScrollListener {

        private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: 20 rows with row 12 first visible gives 8 < 10, so a request is made.
            // requestMoveStatus re-checks loading and endReached itself.
            if ((totalItemCount - firstVisibleItem) < 10 && !loading.get()) {
                requestMoveStatus();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView v, int scrollState) {
            this.scrollState = scrollState;
        }
    }
}
