/*
 * Shows an account's statements for one of the last twelve months, chosen from a spinner. Each
 * selection calls _refreshUI, which sends a statement request tagged with a new serial number; the
 * response is parsed with Gson on a worker thread and posted to a LiveData only if no newer
 * request has been made since. The observer set in onCreate updates the account-code text and
 * makes the RecyclerView adapter rebind, and the adapter reads its rows straight from the current
 * LiveData value, one row per map entry. The loading indicator is shown per request and hidden
 * when the request fails or its response has been parsed.
 */
package com.talrotia.library.mq.bs.more.statement;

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
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;

import e8.StatementResponse;

import f8.StatementItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import q7.AccountHelper;

public class StatementsFragment extends RefreshContentFragment {

    /**
     * Holds no data of its own; item count and rows both come from the statement map in
     * statementAPIObject, and it rebinds only when the observer calls notifyDataSetChanged.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        @Override
        public int getItemCount() {
            // Reports no rows until a response has been parsed, and again after a failed parse
            // posts null.
            if (getStatementAPIObject().getValue() == null)
                return 0;
            return Objects.requireNonNull(getStatementAPIObject().getValue()).getStatementList().size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            try {
                StatementResponse statementResponse = getStatementAPIObject().getValue();
                if (statementResponse == null) {
                    throw new Exception("Null object");
                }
                // Copies the map's entries on each bind to index them by position, so row order is
                // the map's iteration order.
                List<Map.Entry> entryList = new ArrayList<>(statementResponse.getStatementList().entrySet());
                // A null value binds as an empty list; any exception, including a missing response
                // or a position past the end, binds an empty row instead.
                Map.Entry item = entryList.get(position);
                ((StatementItemView) holder.itemView).update((String) item.getKey(), item.getValue() == null ? new ArrayList<>() : (List) item.getValue());
            } catch (Exception e) {
                ((StatementItemView) holder.itemView).update("", new ArrayList<>());
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            StatementItemView statementItemView = new StatementItemView(parent.getContext());
            statementItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(statementItemView) {
            };
        }
    };
    private final MutableLiveData<StatementResponse> statementAPIObject = new MutableLiveData<>();
    private ArrayAdapter<String> arrayAdapter;
    private AppCompatSpinner monthSpinner;
    /**
     * Base month for the spinner: the trading-day string parsed as yyyyMMdd, or the device's
     * current time when that string is empty.
     */
    private DateTime dateTime = TextUtils.isEmpty(AuxiliaryUtil.getHKTodayTradeDay()) ? DateTime.now() : DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(AuxiliaryUtil.getHKTodayTradeDay());
    private TransTextView clientAccCodeContainer;
    /**
     * Bumped on the main thread for each request; volatile so the parsing thread sees the latest
     * value when it compares its captured serial.
     */
    private volatile int requestSerial;

    /**
     * Public no-argument constructor the fragment framework needs to re-create the fragment.
     */
    public StatementsFragment() {

    }

    public static StatementsFragment newInstance() {
        Bundle args = new Bundle();
        StatementsFragment fragment = new StatementsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void _refreshUI(Message msg) {
        // Does nothing until onViewCreated has built the spinner and its adapter.
        if (arrayAdapter != null && monthSpinner != null) {
            // The selected year-month label is the value sent to the statement API.
            String x = arrayAdapter.getItem(monthSpinner.getSelectedItemPosition());
            // Captured per request; a reply is published only if its serial is still the newest,
            // so a slower reply for an earlier month cannot overwrite a later one.
            final int serial = ++requestSerial;
            FragmentActivity a = getActivity();
            // No request is sent while the fragment is not attached to an activity.
            if (a != null) {
                setLoadingVisibility(true);
                BSWebAPI.requestStatementAPI(a, new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // JSON is parsed off the main thread, so the result is delivered with
                        // postValue. A parse failure posts null and clears the previous
                        // statements. Responses for an older selection are ignored.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Because of excludeFieldsWithoutExposeAnnotation, only fields
                                    // of StatementResponse marked with Expose are filled from the
                                    // JSON.
                                    StatementResponse v = new GsonBuilder().serializeNulls().
                                            excludeFieldsWithoutExposeAnnotation().create().fromJson(response, StatementResponse.class);
                                    if (serial == requestSerial) getStatementAPIObject().postValue(v);

                                } catch (Exception e) {
                                    if (serial == requestSerial) getStatementAPIObject().postValue(null);
                                } finally {
                                    // Runs for stale replies and failed parses too, so the
                                    // indicator is hidden after every parse.
                                    setLoadingVisibility(false);
                                }
                            }
                        }).start();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the previous statements stay on screen; only the
                        // indicator is hidden.
                        setLoadingVisibility(false);
                    }
                }, x, BSWebAPI.getPostTokenParamsToBSServer());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Observes with the fragment as lifecycle owner; the null check below covers updates
        // before onViewCreated has found the view.
        getStatementAPIObject().observe(this, new Observer<StatementResponse>() {
            @Override
            public void onChanged(StatementResponse statementResponse) {
                if (clientAccCodeContainer != null) {
                    // A null response clears the account id that onViewCreated filled in from
                    // AccountHelper.
                    clientAccCodeContainer.setText(statementResponse == null ? "" : statementResponse.getClientAccCode());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.statements_fragment, container, false);
        return createView(v);
    }

    @Override
    public void sendRequest(boolean isSort) {

    }

    private MutableLiveData<StatementResponse> getStatementAPIObject() {
        return statementAPIObject;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clientAccCodeContainer = view.findViewById(R.id.acc_no);
        clientAccCodeContainer.setText(AccountHelper.getAccountId());
        AppCompatTextView monthText = view.findViewById(R.id.month_title);
        monthText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_connect_quota_list_header_month).concat(" : "));
        monthSpinner = view.findViewById(R.id.month_spinner);
        List<String> dates = new ArrayList<>();
        // Counts i down from 11 to 0 while inserting at index 0, so the list starts with the base
        // month and ends with the month eleven before it; each label is the year, a dash and a
        // two-digit month.
        for (int i = 11; i >= 0; i--) {
            int m = dateTime.withDayOfMonth(1).minusMonths(i).monthOfYear().get();
            int y = dateTime.withDayOfMonth(1).minusMonths(i).year().get();
            dates.add(0, String.format(Locale.getDefault(), "%d-%02d", y, m));
        }

        arrayAdapter = new ArrayAdapter<>(view.getContext(), R.layout.simple_spinner_item_layout, dates);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item_layout);
        monthSpinner.setAdapter(arrayAdapter);

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Every selection sends a new request; if the spinner also reports its first
                // selection, the serial check keeps only the newest reply.
                _refreshUI(new Message());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the first entry, which is the base month.
                adapterView.setSelection(0);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);
        // Requests the initially selected month, the base month, without waiting for a selection
        // event.
        _refreshUI(new Message());
    }
}
