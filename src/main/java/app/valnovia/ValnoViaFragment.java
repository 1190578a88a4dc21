/*
 * Shows a 15-minute interval table for one futures contract, chosen by future and month.
 * structList loads the future list and each future's month codes from MarketDataCache, resolves
 * currentCode as "<future>.<month code>" with currentPreCode as that plus "_Pre", then sets up the
 * selector label. sendRequest starts two requests. The quote callback keeps nearQuote and farQuote
 * in step with those two codes, and the history callback turns rows into display arrays. Both post
 * message 2, which _refreshUI uses to push records and quotes to the adapter. The selection
 * indices are static, so they outlive the fragment. A dialog choice clears the table and calls
 * selectFuture, which resolves the codes again and re-requests.
 */
package app.valnovia;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import app.futures2.ValnoViaAdapter;
import app.quote.DataRequests;
import app.chart2.ChartDataUtils;
import app.future.FutureUtils;
import app.future.FutureDataStruct;
import app.futures.cache.MarketDataCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValnoViaFragment extends RefreshContentFragment {
    /**
     * Filled by FutureUtils.initFutureCodesAndNames alongside futureList and indexed by the same
     * selection index to build the label.
     */
    private String[] futureCodes;
    private final List<String> futureList = new ArrayList<>();
    private String currentCode;
    private String currentPreCode;
    private ValnoViaAdapter adapter;
    private View rootView;

    /**
     * nearQuote follows currentCode and farQuote follows currentPreCode; both are set to null when
     * the contract changes.
     */
    private FutureDataStruct nearQuote;
    private FutureDataStruct farQuote;

    private TransTextView futureSpinner;
    /**
     * Created lazily on the first tap and then reused.
     */
    private ValnoViaDialog monthDialog;

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);

                // The pull-to-refresh animation is ended only when a swipe started this load.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                // The quote callback posts with no obj, so existing rows stay and only the quotes
                // refresh; a history message replaces all rows.
                if (msg.obj != null) {
                    records.clear();
                    records.addAll((List) msg.obj);
                }
                if (adapter != null)
                    adapter.setList(records, nearQuote, farQuote);

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_future_record_bmp, container, false);
        code108 = new String[]{"37", "39", "41", "43"};
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed so it does not stay on screen after its view is gone.
        if (monthDialog != null && monthDialog.isShowing()) {
            monthDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.disableOrientationEventListener();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
        CommonUtils.reSizeView(arrow, 17, 17);
        swipe = (PullToRefreshLayout) v.findViewById(R.id.refresh_layout);
        // Sets isRefreshing so _refreshUI can end the swipe animation once data arrives.
        swipe.setOnRefreshListener(() -> {
            isRefreshing = true;
            sendRequest(SettingLibHelper.updateType == 1);
        });

        final MyListViewItemNoMove listView = (MyListViewItemNoMove) v.findViewById(R.id.list);
        listView.setSwipe(swipe);
        adapter = new ValnoViaAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void sendRequest(boolean changeBase) {
        // The spinner shown here is hidden again in _refreshUI when message 2 arrives.
        setLoadingVisibility(true);

        RefreshContentLibFragment.RefreshCallback callback = new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleTime(String[] timeStrings) {

            }

            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                // Each quote is checked against both codes. An empty or null queue posts nothing,
                // so the loading view stays until the history reply arrives.
                if (quoteQueue != null && quoteQueue.size() > 0) {
                    for (QuoteStruct quoteStruct : quoteQueue.getQueue()) {
                        if (quoteStruct.getCode().equals(currentCode)) {
                            // A new struct is created when none exists or when the old one belongs
                            // to another code, so data from a previous contract is never merged
                            // in.
                            if (nearQuote == null || !nearQuote.getCode().equals(currentCode)) {
                                nearQuote = new FutureDataStruct();
                                nearQuote.setCode(currentCode);
                            }
                            nearQuote.upDate(quoteStruct);
                        }
                        if (quoteStruct.getCode().equals(currentPreCode)) {
                            if (farQuote == null || !farQuote.getCode().equals(currentPreCode)) {
                                farQuote = new FutureDataStruct();
                                farQuote.setCode(currentPreCode);
                            }
                            farQuote.upDate(quoteStruct);
                        }
                    }
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void errorResponse() {

            }
        };
        // Both codes are sent comma-joined; for code "F.A" the argument is "F.A,F.A_Pre".
        DataRequests.requestValnoViaDaily(callback, currentCode + "," + currentPreCode);
        // The code is captured here so that a reply for a contract the user has since left is
        // dropped in onResponse.
        final String requestCode = currentCode;
        DataRequests.requestValnoViaHistory(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                if (!TextUtils.equals(requestCode, currentCode)) return;
                List<String[]> tmpList = new ArrayList<>();
                if (response != null) {
                    Double high = null, low = null;
                    String highStr, lowStr, closeStr, volumStr, turStr;
                    for (int i = 0; i < response.size(); i++) {
                        String[] temp = response.get(i).split(",");
                        // Rows with fewer than eight fields are skipped. Field 0 is the time, 2
                        // and 3 feed the high and low, 4 the close, 5 the last column rounded to 0
                        // places, and 7 the third column.
                        if (temp != null && temp.length >= 8) {
                            String time;
                            // Only the first row's time is an epoch value formatted as HH:mm.
                            // Other rows are grouped with "I15", and the last four characters are
                            // split, so a value ending "0930" becomes "09:30"; a shorter value is
                            // kept as it is.
                            if (i == 0) {
                                time = timeFormat.format(StringUtil.parseToLong(temp[0]));
                            } else {
                                time = ChartDataUtils.getGroupTime(currentCode, "I15", temp[0], false);
                                if (!TextUtils.isEmpty(time) && time.length() >= 4) {
                                    time = time.substring(time.length() - 4, time.length() - 2) + ":" + time.substring(time.length() - 2);
                                }
                            }

                            highStr = StringUtil.formatRoundNumber(temp[2], digits);
                            lowStr = StringUtil.formatRoundNumber(temp[3], digits);

                            closeStr = StringUtil.formatRoundNumber(temp[4], digits);

                            // For codes starting with "CUS", a zero (or unparsable) field 7 is
                            // shown blank rather than as a rounded zero.
                            if (currentCode.startsWith("CUS") && StringUtil.parseDouble(temp[7], 0.0) == 0.0) {
                                volumStr = "";
                            } else
                                volumStr = StringUtil.formatRoundNumber(temp[7], digits, true);

                            turStr = StringUtil.formatRoundNumber(temp[5], 0);

                            if (high == null || (high <= StringUtil.parseDouble(highStr)))
                                high = StringUtil.parseDouble(highStr);
                            if (low == null || (low >= StringUtil.parseDouble(lowStr)))
                                low = StringUtil.parseDouble(lowStr);

                            // Column order must match what ValnoViaAdapter expects: time, close,
                            // field 7, high, low, field 5.
                            tmpList.add(new String[]{time, closeStr, volumStr, highStr, lowStr, turStr});
                        }
                    }
                }

                // A message is sent even for a null reply, so the table is then cleared to an
                // empty list.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = tmpList;
                mHandler.sendMessage(msg);
            }
        }, currentCode);
    }

    /**
     * Decimal places for the current contract, set by resolveContractCode and used for rounding
     * the history columns.
     */
    private int digits = 0;
    private List<String[]> records = new ArrayList<>();
    private final SimpleDateFormat timeFormat = StringUtil.getSimpleDateFormat("HH:mm");

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            CommonUtils.disableOrientationEventListener();
    }

    @Override
    public void structList() {
        super.structList();
        futureCodes = FutureUtils.initFutureCodesAndNames(futureList);
        // Setup runs only when the stored selection index is within the loaded futures.
        if (futureList != null && futureList.size() > selectedDraviNix) {
            loadMonthNames();

            final String code = futureList.get(selectedDraviNix);
            // GA log: 15min interval
            StockViewHelper.setGAscreen("Futures_15mInterval_F" + code);

            currentCode = resolveContractCode(code);
            currentPreCode = currentCode + "_Pre";
            // The label setup is posted to the handler instead of run inline.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setupFutureSpinner();
                }
            });
        }
    }


    private final Map<String, List<String>> monthMap = new HashMap<>();
    private final Map<String, String[]> monthNamesMap = new HashMap<>();
    /**
     * Static, so the chosen future and month are shared by every instance and survive recreation
     * of the fragment.
     */
    private static int selectedDraviNix;
    private static int selectedMonthIndex;

    /**
     * Clamps an out-of-range month index to the last month, for example 5 with three months gives
     * 2. With no months the result is null. It relies on the adapter created in onViewCreated.
     */
    private String resolveContractCode(String code) {
        String newCode = null;
        List<String> list = monthMap.get(code);
        if ((list != null) && (list.size() > 0)) {
            if (selectedMonthIndex >= list.size()) {
                selectedMonthIndex = list.size() - 1;
            }
            newCode = (code + "." + list.get(selectedMonthIndex));
        }
        digits = FutureUtils.getFutureDP(newCode);
        adapter.setDigit(digits);

        return newCode;
    }

    private void setupFutureSpinner() {
        if (futureCodes == null) return;

        futureSpinner = (TransTextView) rootView.findViewById(R.id.future_spinner);
        futureSpinner.setText(buildSpinnerText());
        futureSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's static selection is seeded from the current choice only when it is
                // first built; later opens reuse the same dialog.
                if (monthDialog == null) {
                    ValnoViaDialog.selectedIndex = selectedDraviNix;
                    ValnoViaDialog.selectedMonth = selectedMonthIndex;
                    monthDialog = new ValnoViaDialog(
                            monthNamesMap,
                            futureList,
                            futureCodes);

                    monthDialog.setmCallback(new ValnoViaDialog.FutureChangeListener() {
                        @Override
                        public void onFuturechange(int index, int month) {
                            // Rows and quotes are cleared and the adapter emptied before the new
                            // contract loads, so old data is not shown meanwhile.
                            records.clear();
                            nearQuote = null;
                            farQuote = null;
                            adapter.setList(records, null, null);
                            selectFuture(index, month);
                        }
                    });
                }
                monthDialog.show();
            }
        });
    }

    private void selectFuture(int draviNix, int monthIndex) {
        selectedDraviNix = draviNix;
        selectedMonthIndex = monthIndex;

        // An out-of-range index leaves the codes unchanged, though the selected indices have
        // already been stored.
        if (futureList != null && futureList.size() > draviNix) {
            currentCode = resolveContractCode(futureList.get(draviNix));
            StockViewHelper.setGAscreen("Futures_15mInterval_F" + futureList.get(draviNix));
            currentPreCode = currentCode + "_Pre";

            futureSpinner.setText(buildSpinnerText());
            sendRequest(false);
        }
    }

    /**
     * Returns "code(month)", with either part empty when its index is out of range; for example, a
     * missing month name gives "F()".
     */
    private String buildSpinnerText() {
        String code = "";
        if (futureCodes != null && futureCodes.length > selectedDraviNix) {
            code = futureCodes[selectedDraviNix];
        }

        String month = "";
        if (futureList != null && futureList.size() > selectedDraviNix) {
            final String future = futureList.get(selectedDraviNix);
            final String[] months = monthNamesMap.get(future);
            if (months != null && months.length > selectedMonthIndex) {
                month = months[selectedMonthIndex];
            }
        }

        return code + "(" + month + ")";
    }

    private void loadMonthNames() {
        if (futureList != null) {
            CommonUtils.getArray(R.array.com_talrotia_future_record_month);

            int size = futureList.size();
            for (int i = 0; i < size; i++) {
                String future = futureList.get(i);
                Map<String, List<String>> futureMap = MarketDataCache.getFutureMap();
                // Futures absent from the cache get no month entries, so resolveContractCode
                // returns null for them.
                if (futureMap != null && futureMap.containsKey(future)) {
                    List<String> temp = futureMap.get(future);
                    monthMap.put(future, temp);
                    if (temp != null && temp.size() > 0) {
                        String[] months = new String[temp.size()];
                        monthNamesMap.put(future, months);

                        for (int j = 0; j < temp.size(); j++) {
                            String code = temp.get(j);
                            if (!TextUtils.isEmpty(code) && code.length() >= 2) {
                                // The year is the text between the first "." and the last two
                                // characters, and the month is those two digits; code "X.1203"
                                // gives year "12" and month "03". English uses
                                // FutureUtils.MonthEng, and other languages add a month suffix
                                // string.
                                String year = code.substring(code.indexOf(".") + 1, code.length() - 2);
                                String month = "eng".equals(SettingLibHelper.getLang()) ?
                                        FutureUtils.MonthEng(Integer.valueOf(code.substring(code.length() - 2))) :
                                        code.substring(code.length() - 2) + CommonUtils.getString(R.string.com_talrotia_future_mth);
                                months[j] = year + CommonUtils.getString(R.string.com_talrotia_future_year) + " " + month;
                            }
                        }
                    }
                }
            }
        }
    }
}
