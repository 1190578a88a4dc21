/*
 * Base for fragments that list price alerts. sendRequest asks AlertManager.getAlerts for this
 * fragment's alertType, and the shared callback stores the returned code list and passes the
 * grouped data to the subclass's setData. Quote pushes reach _refresh, which runs a
 * QuoteNameUpdater on CommonUtils.taskExecutor. The updater copies name fields for codes in that
 * list into the static AlertManager.codeNames map, then posts setNameMap back through mHandler.
 * Name updates are matched against whichever code list the latest alert response stored.
 */
package alert;

import android.os.Message;
import android.text.TextUtils;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quote.QuoteItem;

import app.price.keypad.PriceEditListener;

public abstract class AlertContentFragment extends RefreshContentFragment {
    public int alertType;
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat dateFormat;
    public HashMap<String, String> typeNames = new HashMap<String, String>();
    public boolean namesChanged = false;
    public boolean namesLoaded = false;

    /**
     * Only setData has a body here; the delete, edit and loading events from the listener are
     * ignored by list fragments.
     */
    public final PriceEditListener callback = new PriceEditListener() {
        @Override
        public void setData(Map<String, Object> dataMap, List<String> codeList) {
            // The code list is stored before the subclass sees the data, so later name updates
            // match the newest codes. For resultCode -1 or -3, dataMap is null and codeList is
            // empty.
            codes = codeList;
            AlertContentFragment.this.setData(dataMap);
            // Marks that at least one alert response has been delivered; nothing in this class
            // sets it back to false.
            namesLoaded = true;
        }

        @Override
        public void delPasAtPosition(int position) {

        }

        @Override
        public void editSuccess() {

        }

        @Override
        public void showLoading(boolean flag) {

        }
    };


    public abstract void setData(Map<String, Object> dataMap);

    public abstract void setNameMap(Map<String, String> nameMap);

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void sendRequest(boolean changed) {
        // Each refresh fetches the whole alert list again. The answer arrives later through
        // callback, not through _refreshUI.
        AlertManager.getAlerts(alertType, callback);
    }


    @Override
    public void _refresh(List<QuoteItem> list) {
        // A new updater is made for each batch. setQuotes copies the list into a new ArrayList, so
        // the caller may reuse its own list while the task runs in the background.
        QuoteNameUpdater nameUpdater = new QuoteNameUpdater();
        nameUpdater.setQuotes(list);
        CommonUtils.taskExecutor.execute(nameUpdater);
    }


    public void initTypeNames() {
        typeNames = AlertManager.getTypeNames();
    }

    public void initTimeFormats() {
        timeFormat = StringUtil.getSimpleDateFormat("HH:mm");
        dateFormat = StringUtil.getSimpleDateFormat("MM-dd");
    }

    public class QuoteNameUpdater implements Runnable {
        public List<QuoteItem> quotes;

        public final void setQuotes(List<QuoteItem> quotes) {
            this.quotes = new ArrayList<QuoteItem>(quotes);
        }

        @Override
        public void run() {
            // Only QuoteQueue items are scanned, and empty queues are skipped; other QuoteItem
            // types carry no names here.
            for (QuoteItem qi : quotes) {
                if (qi instanceof QuoteQueue) {
                    QuoteQueue qq = (QuoteQueue) qi;
                    if (qq.size() > 0) {
                        for (QuoteStruct qs : qq.getQueue()) {
                            String nextCode = qs.getCode();
                            Map<String, Object> valueMap = qs.getFieldValueMap();

                            // Codes that are not in the current alert list are ignored, so
                            // codeNames only gains names for alerted codes. Any of the keys "2",
                            // "3" or "4" counts as a change, and processCodeName gets all three
                            // values, with null for any missing key.
                            if (!TextUtils.isEmpty(nextCode) && codes.contains(nextCode)) {
                                if (valueMap.containsKey("2") || valueMap.containsKey("3") || valueMap.containsKey("4")) {
                                    namesChanged = true;
                                    AlertManager.codeNames.put(nextCode, CommonUtils.processCodeName(valueMap.get("2"), valueMap.get("3"), valueMap.get("4")));
                                }
                            }
                        }
                    }
                }
            }

            // setNameMap is posted to mHandler so it runs on that handler's thread, and it
            // receives the whole shared map. The flag is cleared after posting so the next batch
            // starts unset.
            if (namesChanged) {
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
