/*
 * Loads the alerts for listType through AlertManager and passes the resulting map to the
 * subclass's setData, storing the returned codes and setting dataReady. Quote updates given to
 * _refresh are copied and handled on a single-thread pool. For each tracked code whose struct has
 * key "2", "3" or "4", the task rewrites that code's entry in AlertManager.codeNames. If any entry
 * changed, setNameMap is posted to mHandler with that shared map. Names are only updated for codes
 * stored by an earlier alert response.
 */
package alert;

import app.price.keypad.PriceEditListener;

import android.os.Message;
import android.text.TextUtils;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import quote.QuoteItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AlertBaseFragment extends RefreshContentFragment {
    /**
     * Set on the pool thread while a task runs and cleared once the UI post is queued, so each
     * pass reports only its own changes.
     */
    boolean namesChanged = false;
    protected boolean dataReady = false;
    public int listType;
    protected HashMap<String, String> typeNames = new HashMap<String, String>();
    protected SimpleDateFormat timeFormat, dateFormat;
    protected abstract void setData(Map<String, Object> bean);

    protected abstract void setNameMap(Map<String,String> map);
    protected void initTimeFormats() {
        timeFormat = StringUtil.getSimpleDateFormat("HH:mm");
        dateFormat = StringUtil.getSimpleDateFormat("MM-dd");
    }
    protected void initTypeNames() {
        typeNames = AlertManager.getTypeNames();
    }

    @Override
    public void sendRequest(boolean run) {
        // The run flag is not used; results arrive later through alertCallback.
        AlertManager.getAlerts(listType,alertCallback);
    }

    /**
     * Only setData does work here; the other three callbacks are empty.
     */
    private final PriceEditListener alertCallback = new PriceEditListener() {
        @Override
        public void editSuccess() {

        }

        @Override
        public void delPasAtPosition(int position) {

        }

        @Override
        public void showLoading(boolean isShow) {

        }

        @Override
        public void setData(Map<String, Object> map, List<String> codes) {
            // Codes are stored before the subclass receives the map, so later refresh tasks can
            // filter against them.
            AlertBaseFragment.this.codes = codes;
            AlertBaseFragment.this.setData(map);
            dataReady = true;
        }
    };

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void _refresh(List<QuoteItem> items) {
        NameRefreshTask task = new NameRefreshTask();
        NameRefreshTask.setItems(task, items);
        CommonUtils.singleThreadPool.execute(task);
    }

    class NameRefreshTask implements Runnable {

        private List<QuoteItem> quoteItems;

        static void setItems(NameRefreshTask task, List items) {
            task.storeItems(items);
        }

        private void storeItems(List<QuoteItem> items) {
            // Copies the list so that later changes by the caller do not affect the background
            // pass.
            this.quoteItems = new ArrayList<QuoteItem>(items);

        }

        @Override
        public void run() {
            String code;
            Map<String, Object> fieldValueMap;
            for (QuoteItem structure : quoteItems) {
                // Only QuoteQueue items hold per-code structs; other items are skipped.
                if (!(structure instanceof QuoteQueue))
                    continue;
                QuoteQueue queue = (QuoteQueue) structure;
                if(queue.size() > 0){
                    for (QuoteStruct struct : queue.getQueue()) {
                        code = struct.getCode();
                        fieldValueMap = struct.getFieldValueMap();
                        if(!TextUtils.isEmpty(code) && codes.contains(code)){
                            // One of the three keys is enough; a missing key reaches
                            // processCodeName as null from Map.get.
                            if((fieldValueMap.containsKey("2") || fieldValueMap.containsKey("3") || fieldValueMap.containsKey("4"))){
                                namesChanged = true;
                                AlertManager.codeNames.put(code,CommonUtils.processCodeName(fieldValueMap.get("2"),fieldValueMap.get("3"),fieldValueMap.get("4")));

                            }
                        }
                    }
                }
            }
            if (namesChanged) {
                // Runs setNameMap on the handler's thread rather than the pool thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setNameMap(AlertManager.codeNames);
                    }
                });
                namesChanged = false;
            }
        }
    }
}
