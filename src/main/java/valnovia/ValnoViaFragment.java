/*
 * Shows one future contract's prices in 15-minute rows, with a spinner-like text that opens
 * FutureSelectDialog to pick the future and its month. structList builds the future lists, the
 * month lists and the current contract code, then posts setupSpinner to the handler. sendRequest
 * makes two requests for that code: one fills currentQuote and preQuote from the "_Pre" code, the
 * other builds the rows. Both replies post message 2, and _refreshUI hands rows and quotes to the
 * adapter. The selected future and month are static, so they carry over to later instances of this
 * fragment.
 */
package valnovia;

import app.future.FutureUtils;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import app.futures.cache.MarketDataCache;
import app.future.FutureDataStruct;
import futures.ValnoViaAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chart2.ChartDataUtils;

/**
 * Future record screen with 15-minute interval data.
 */
public class ValnoViaFragment extends RefreshContentFragment {
    /**
     * Index into futureNames and futureCodes; copied into the dialog's static fields before the
     * dialog is built.
     */
    private static int selectedFuture;
    /**
     * Index into the month list of the selected future; buildCode and the dialog both pull it back
     * when it runs past the end of the list.
     */
    private static int selectedMonth;
    private View rootView;
    private TransTextView futureSpinner;
    private FutureSelectDialog popup;
    private ValnoViaAdapter recordAdapter;
    private List<String[]> records = new ArrayList<>();
    private String currentCode;
    private String preCode;
    private FutureDataStruct currentQuote, preQuote;
    private String[] futureCodes;
    private final List<String> futureNames = new ArrayList<>();
    /**
     * Future name to the display month strings built in loadMonthNames; this map is handed to the
     * dialog.
     */
    private final Map<String, String[]> monthNamesMap = new HashMap<String, String[]>();
    /**
     * Future name to its raw contract list from MarketDataCache; buildCode reads the entry at
     * selectedMonth.
     */
    private final Map<String, List<String>> monthMap = new HashMap<String, List<String>>();
    /**
     * Decimal places for the current contract, set in buildCode and used to round prices in the
     * history rows.
     */
    private int digit = 0;
    private final SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("HH:mm");

    /**
     * Builds the request code as name + "." + the selected entry; with entries ["A","B"] and
     * selectedMonth 3, the index drops to 1 and the code is name + ".B". With no entries the code
     * stays null. Either way the decimal places are looked up again and passed to the adapter, so
     * recordAdapter must already exist.
     */
    private String buildCode(String name) {
        List<String> value = monthMap.get(name);
        String code = null;
        if (value != null && value.size() > 0) {
            if (selectedMonth >= value.size()) {
                selectedMonth = value.size() - 1;
            }
            code = name + "." + value.get(selectedMonth);
        }
        digit = FutureUtils.getFutureDP(code);
        recordAdapter.setDigit(digit);
        return code;
    }

    private String buildSpinnerText() {
        String month = "";
        // Guarded lookups let this run before the lists are filled; a miss gives an empty part,
        // such as "(" + ")" when both lookups fail.
        String future = futureCodes != null && futureCodes.length > selectedFuture ? futureCodes[selectedFuture] : "";
        if (futureNames != null && futureNames.size() > selectedFuture) {
            String futureName = futureNames.get(selectedFuture);
            String[] monthList = monthNamesMap.get(futureName);
            if (monthList != null && monthList.length > selectedMonth) {
                month = monthList[selectedMonth];
            }
        }
        return future + "(" + month + ")";
    }

    /**
     * Fills monthMap and monthNamesMap for each future that MarketDataCache knows; futures missing
     * from the cache get neither entry.
     */
    private void loadMonthNames() {
        if (futureNames != null) {
            CommonUtils.getArray(R.array.com_talrotia_future_record_month);
            int futureSize = futureNames.size();
            for (int i = 0; i < futureSize; i++) {
                String futureCode = futureNames.get(i);
                Map<String, List<String>> futureListMap = MarketDataCache.getFutureMap();
                if (futureListMap != null && futureListMap.containsKey(futureCode)) {
                    List<String> futureList = futureListMap.get(futureCode);
                    monthMap.put(futureCode, futureList);
                    if (futureList != null && futureList.size() > 0) {
                        int monthSize = futureList.size();
                        String[] months = new String[monthSize];
                        monthNamesMap.put(futureCode, months);
                        for (int j = 0; j < monthSize; j++) {
                            String contract = futureList.get(j);
                            if (!TextUtils.isEmpty(contract) && contract.length() >= 2) {
                                // For a contract "AB.2406" the year is the text from after the dot
                                // up to the last two characters, "24", and the month is the last
                                // two, "06". Without a dot, indexOf gives -1 and the year is
                                // everything except the last two characters.
                                String year = contract.substring((contract.indexOf(".") + 1), contract.length() - 2);
                                final String month;
                                if ("eng".equals(SettingLibHelper.getLang()))
                                    month = FutureUtils.MonthEng(Integer.valueOf(contract.substring(contract.length() - 2)));
                                else {
                                    month = contract.substring(contract.length() - 2) + CommonUtils.getString(R.string.com_talrotia_future_mth);
                                }
                                // Contracts that are empty or shorter than 2 characters leave
                                // their slot null, so the dialog shows a null entry at that
                                // position.
                                months[j] = year + CommonUtils.getString(R.string.com_talrotia_future_year) + " " + month;
                            }
                        }
                    }
                }

            }
        }
    }

    private void setupSpinner() {
        // futureCodes comes from structList; without it there is nothing to choose from, and
        // futureSpinner stays unset.
        if (futureCodes == null)
            return;
        futureSpinner = rootView.findViewById(R.id.future_spinner);
        futureSpinner.setText(buildSpinnerText());
        futureSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once and then reused, so its lists keep the data they had
                // when it was first opened.
                if (popup == null) {
                    FutureSelectDialog.selectedDraviNix = selectedFuture;
                    FutureSelectDialog.selectedMonthIndex = selectedMonth;
                    popup = new FutureSelectDialog(monthNamesMap, futureNames, futureCodes);

                    popup.setmCallback(new FutureSelectDialog.OnFutureChangeListener() {
                        @Override
                        public void onFuturechange(int future, int index) {
                            // Rows and quotes of the old contract are cleared and shown before the
                            // new request, so the old prices never appear beside the new contract
                            // name.
                            records.clear();
                            currentQuote = null;
                            preQuote = null;
                            recordAdapter.setList(records, null, null);
                            selectFuture(future, index);
                        }
                    });



                }
                popup.show();
            }
        });
    }

    /**
     * Requires setupSpinner to have run, because it writes to futureSpinner; the dialog callback
     * is its only caller here.
     */
    private void selectFuture(int future, int month) {
        selectedFuture = future;
        selectedMonth = month;
        if (futureNames != null && futureNames.size() > future) {
            currentCode = buildCode(futureNames.get(future));
            StockViewHelper.setGAscreen("Futures_15mInterval_F" + futureNames.get(future));
            // The previous-close data is requested under the same code with "_Pre" added.
            preCode = currentCode + "_Pre";
            futureSpinner.setText(buildSpinnerText());
            sendRequest(false);
        }

    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Both request callbacks post this message. The quote reply posts it with no object,
            // so the rows are kept and only the quotes are refreshed; the history reply carries
            // the new row list.
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                if (msg.obj != null) {
                    records.clear();
                    records.addAll((List<String[]>) msg.obj);
                }
                if (recordAdapter != null) {
                    recordAdapter.setList(records, currentQuote, preQuote);
                }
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
        // The dialog is shown on the activity, not inside this view, so it is closed here so that
        // it does not stay open after the view is gone.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.disableOrientationEventListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CommonUtils.reSizeView((ImageView) view.findViewById(R.id.arrow), 17, 17);
        swipe = view.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(() -> {
            isRefreshing = true;
            // A pull refresh counts as an automatic request only when the update type setting is
            // 1.
            sendRequest(SettingLibHelper.updateType == 1);
        });
        MyListViewItemNoMove qrr = view.findViewById(R.id.list);
        qrr.setSwipe(swipe);
        // The adapter is created here, so buildCode, which calls setDigit, works only after this
        // method has run.
        recordAdapter = new ValnoViaAdapter();
        qrr.setAdapter(recordAdapter);
    }

    @Override
    public void sendRequest(boolean isAuto) {
        setLoadingVisibility(true);
        // One request covers both codes, joined as "current,pre"; each returned quote is routed by
        // its code.
        DataRequests.requestValnoViaDaily(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleQuoteData(QuoteQueue queue) {
                // 获取QuoteStruct
                if (queue != null && queue.size() > 0) {
                    for (QuoteStruct quote : queue.getQueue()) {
                        // 先判断是哪个请求发回来的数据
                        if (quote.getCode().equals(currentCode)) {// 当前的Data
                            // A struct is reused while its code still matches, so later replies
                            // update it; a new code gets a new struct.
                            if (currentQuote == null || !(currentQuote.getCode().equals(currentCode))) {
                                currentQuote = new FutureDataStruct();
                                currentQuote.setCode(currentCode);
                            }
                            currentQuote.upDate(quote);
                        } else if (quote.getCode().equals(preCode)) {// 昨收的Data
                            if (preQuote == null || !(preQuote.getCode().equals(preCode))) {
                                preQuote = new FutureDataStruct();
                                preQuote.setCode(preCode);
                            }
                            preQuote.upDate(quote);
                        }
                    }
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void handleTime(String[] times) {

            }

            @Override
            public void errorResponse() {
            }
        }, currentCode + "," + preCode);
        // The history request uses the code that is current at send time; a reply that comes
        // after another contract was picked is dropped.
        String code = currentCode;
        DataRequests.requestValnoViaHistory(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                if (!TextUtils.equals(code, currentCode)) return;
                List<String[]> list = new ArrayList<String[]>();
                if (response != null) {
                    Double[] maxAndMin = new Double[2];// 数组里面存放的顺序为:最大值最小值
                    for (int i = 0; i < response.size(); i++) {
                        String temp = response.get(i);
                        String[] array = temp.split(",");
                        // Fields used: 0 time, 2 high, 3 low, 4 close, 5 volume and 7 open
                        // interest; rows with fewer than 8 fields are skipped.
                        if (array != null && array.length >= 8) {// 8个数据字段
                            String time;
                            if (i == 0) {// first row: format the timestamp as HH:mm
                                time = dateFormat.format(StringUtil.parseToLong(array[0]));
                            } else {// 按照15mInterval 的code 取得时间
                                time = ChartDataUtils.getGroupTime(currentCode, "I15", array[0], false);
                                // The last four characters of the group time are read as hours and
                                // minutes, so "...0915" becomes "09:15"; shorter or empty times
                                // are shown as returned.
                                if (!TextUtils.isEmpty(time) && time.length() >= 4) {
                                    int len = time.length();
                                    time = time.substring(len - 4, len - 2) + ":" + time.substring(len - 2);
                                }
                            }
                            String high = StringUtil.formatRoundNumber(array[2], digit);
                            String low = StringUtil.formatRoundNumber(array[3], digit);
                            String close = StringUtil.formatRoundNumber(array[4], digit);
                            // For CUS, an open interest of 0 is shown as empty
                            String openInt = currentCode.startsWith("CUS") && StringUtil.parseDouble(array[7], 0.0) == 0.0 ? "" : StringUtil.formatRoundNumber(array[7], digit, true);
                            String volume = StringUtil.formatRoundNumber(array[5], 0);
                            //为了求该日的最高最低价
                            if (maxAndMin[0] == null || maxAndMin[0] <= StringUtil.parseDouble(high)) {
                                maxAndMin[0] = StringUtil.parseDouble(high);
                            }
                            if (maxAndMin[1] == null || maxAndMin[1] >= StringUtil.parseDouble(low)) {
                                maxAndMin[1] = StringUtil.parseDouble(low);
                            }
                            // Row order for the adapter: time, close, open interest, high, low,
                            // volume.
                            list.add(new String[]{time, close, openInt/*持仓量*/, high, low, volume});
                        }
                    }
                }
                // A null response still posts an empty list, which clears the rows in _refreshUI.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        }, code);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            CommonUtils.disableOrientationEventListener();
        }

    }

    @Override
    public void structList() {
        super.structList();
        // Fills futureNames and returns the matching codes, which appear in the spinner text and
        // as labels in the dialog.
        futureCodes = FutureUtils.initFutureCodesAndNames(futureNames);
        // A saved selectedFuture that is past the end of the new list stops the setup here,
        // leaving currentCode and the spinner unset.
        if (futureNames == null || futureNames.size() <= selectedFuture)
            return;
        loadMonthNames();
        String futureName = futureNames.get(selectedFuture);
        StockViewHelper.setGAscreen("Futures_15mInterval_F" + futureName);
        currentCode = buildCode(futureName);
        preCode = currentCode + "_Pre";
        // setupSpinner is posted to the handler instead of being called here, so the view work
        // runs when the handler processes the message.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setupSpinner();
            }
        });
    }
}
