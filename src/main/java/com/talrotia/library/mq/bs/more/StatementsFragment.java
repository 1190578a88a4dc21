/*
 * Shows the account's statement entries for a month picked from the last twelve months. Selecting
 * a month calls _refreshUI, which sends the month and token parameters through BSWebAPI. A String
 * response body is parsed with Gson on a background thread and posted into the statementAPIObject
 * LiveData. An observer registered in onCreate reacts to each new value by updating the account
 * code text and redrawing the RecyclerView, whose adapter reads the statement map straight from
 * the LiveData, one row per map entry. The loading indicator is shown before each request and
 * hidden when parsing ends or the request fails.
 */
package com.talrotia.library.mq.bs.more;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.openacc.Common.BSWebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class StatementsFragment extends RefreshContentFragment {

    private TransTextView clientAccCodeContainer;
    private AppCompatSpinner monthSpinner;
    private ArrayAdapter<String> arrayAdapter;
    /**
     * Keeps no list of its own: each call reads the current statementAPIObject value, so a
     * notifyDataSetChanged after each post is enough to refresh the rows.
     */
    private final RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = new StatementItemView(parent.getContext());
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            try {
                // The entry list is rebuilt from the map on every bind, so row order follows the
                // map's iteration order. A null value binds as an empty list, and any failure,
                // such as no response yet or a value that is not a List, binds a row with empty
                // text and no items.
                ArrayList<Map.Entry> arrayList = new ArrayList<>(Objects.requireNonNull(statementAPIObject.getValue()).getStatementMap().entrySet());
                Map.Entry item = arrayList.get(position);
                ((StatementItemView) holder.itemView).setData((String) item.getKey(), item.getValue() == null ? new ArrayList<>() : (List) item.getValue());
            } catch (Exception ignore) {
                ((StatementItemView) holder.itemView).setData("", new ArrayList<>());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first response is posted.
            return statementAPIObject.getValue() == null ? 0 : statementAPIObject.getValue().getStatementMap().size();
        }
    };
    /**
     * Written from the parsing thread with postValue and read on the main thread by the adapter
     * and the observer.
     */
    private final MutableLiveData<StatementResponse> statementAPIObject = new MutableLiveData<>();

    /**
     * The arguments bundle is empty; the fragment gets its state from the spinner and the
     * response.
     */
    public static StatementsFragment newInstance() {
        Bundle args = new Bundle();
        StatementsFragment fragment = new StatementsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void _refreshUI(Message message) {
        // Does nothing before onViewCreated has built the spinner and its adapter, or while the
        // fragment has no activity.
        if (arrayAdapter != null && monthSpinner != null) {
            String month = arrayAdapter.getItem(monthSpinner.getSelectedItemPosition());
            FragmentActivity activity = getActivity();
            if (activity != null) {
                setLoadingVisibility(true);
                BSWebAPI.requestStatementAPI(activity, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        if (response instanceof String) {
                            final String body = (String) response;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Only fields marked with Gson's @Expose annotation are
                                        // filled. A parse error is swallowed and leaves the
                                        // previous statement on screen, while finally still hides
                                        // the loading indicator.
                                        final StatementResponse statementResponse = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create().fromJson(body, StatementResponse.class);
                                        statementAPIObject.postValue(statementResponse);

                                    } catch (Exception ignore) {
                                    } finally {
                                        setLoadingVisibility(false);
                                    }
                                }
                            }).start();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setLoadingVisibility(false);
                    }
                }, month, BSWebAPI.getTokenParamsToBSServer());
            }

        }
    }

    @Override
    public void sendRequest(boolean otherFilter) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the fragment's lifecycle, so changes arrive on the main thread and only while
        // the fragment is at least started.
        statementAPIObject.observe(this, new Observer<StatementResponse>() {
            @Override
            public void onChanged(StatementResponse s) {
                if (clientAccCodeContainer != null) {
                    // Replaces the account id set in onViewCreated with the code from the
                    // response.
                    clientAccCodeContainer.setText(s == null ? "" : s.getClientAccCode());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Anchor for the month list: the trade day from AuxiliaryUtil parsed as yyyyMMdd, or the
     * current time when that value is empty. It is evaluated once, when the fragment object is
     * created.
     */
    private DateTime dateTime = TextUtils.isEmpty(AuxiliaryUtil.getHKTodayTradeDay()) ? DateTime.now() : DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(AuxiliaryUtil.getHKTodayTradeDay());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.statements_fragment, container, false);
        return super.createView(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clientAccCodeContainer = view.findViewById(R.id.acc_no);
        clientAccCodeContainer.setText(MainHelper.getAccountId());
        final AppCompatTextView monthTitle = view.findViewById(R.id.month_title);
        monthTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_connect_quota_list_header_month).concat(" : "));
        monthSpinner = view.findViewById(R.id.month_spinner);

        List<String> monthArray = new ArrayList<>();
        // Each entry is the first day of dateTime's month minus i months, inserted at index 0.
        // Going from i = 11 down to i = 0 leaves the current month first and the month eleven back
        // last. The year comes from the same shifted date, so stepping back from January gives
        // December of the previous year. Each entry is written as year-month with a two-digit
        // month, such as 03 for March.
        for (int i = 11; i >= 0; i--) {
            int month = dateTime.withDayOfMonth(1).minusMonths(i).monthOfYear().get();
            int year = dateTime.withDayOfMonth(1).minusMonths(i).year().get();
            monthArray.add(0, String.format(Locale.getDefault(), "%d-%02d", year, month));
        }

        arrayAdapter = new ArrayAdapter<>(view.getContext(), R.layout.simple_spinner_item_layout, monthArray);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item_layout);
        monthSpinner.setAdapter(arrayAdapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every new selection sends a fresh request for that month.
                _refreshUI(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the newest month.
                parent.setSelection(0);
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);

        // Requests the statement for the initially selected month at index 0, which is the newest.
        _refreshUI(null);
    }
}
