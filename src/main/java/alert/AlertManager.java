/*
 * Wraps the price-alert servlets. Each request method builds a form-encoded POST body, sends it
 * with RequestCommand.postForString, parses the reply with AlertResponseParser and reports through
 * a PriceEditListener, a Handler message, toasts or static fields. Search replies go through
 * groupAlerts, which filters, formats and sorts raw rows into AlertData lists and a code list, or
 * through groupTriggeredAlerts, which keeps one triggered alert per code. monitorCount and
 * codeNames are shared static state: the grouping and delete paths change the count, and codeNames
 * is filled from quote pushes and read to skip name requests.
 */
package alert;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.notification.NotificationUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.TalroTiaUserUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.TradeDayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chart2.ChartDataUtils;

import alertdata.AlertData;

import app.price.keypad.PriceEditListener;
import app.price.keypad.PriceEditPopup;

import app.url.DomainUrl;
import app.url.UrlRequest2;

import app.dividend.AlertResponseParser;

import app.futures.cache.MarketDataCache;

public class AlertManager {

    /**
     * -1 means no count has been made yet. groupAlerts resets it to 0 and counts up, and a -1
     * resultCode in getAlertForQuotePage sets it to 0.
     */
    public static int monitorCount = -1;
    /**
     * Keyed by code in the same normalized form groupAlerts produces. AlertContentFragment writes
     * it from background tasks, and getAlerts reads it in its response callback.
     */
    public static Map<String, String> codeNames = new HashMap<String, String>();
    public static Map<String, AlertItem> alertsByCode;

    /**
     * Fields are joined into the body exactly as given. On resultCode "0" the list is fetched
     * again as type 1 into the same callback, so the listener sees the new alert through setData
     * rather than being told directly.
     */
    public static void addAlert(String code, String alertType, String value, final PriceEditListener callback) {
        String url = DomainUrl.MessageManagerUrl.MobilePriceAlertServlet.INSTANCE.getReplacedDomain();
        String body = "pid=" + NotificationUtils.getGcm_pid();
        body += "&uid=" + TalroTiaUserUtil.getUID();
        body += "&htoken=" + TalroTiaUserUtil.getToken();
        body += "&code=" + code;
        body += "&alerttype=" + alertType;
        body += "&value=" + value;

        RequestCommand.postForString(response -> {
            if (!TextUtils.isEmpty(response)) {
                AlertResponseParser responseParser = new AlertResponseParser();
                HashMap<String, String> getMsg = responseParser.formatAddMsges(response);
                // An empty response, or a parsed map with no entries, ends silently with no toast;
                // only a non-zero or missing resultCode in a non-empty map shows the failure
                // toast.
                if (getMsg != null && getMsg.size() > 0) {
                    String resultCode = getMsg.get("resultCode");
                    if (resultCode != null && resultCode.equals("0")) {
                        if (callback != null) {
                            getAlerts(1, callback);
                        }
                        StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_alert_msg_success_add));
                        return;
                    }
                    StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_alert_msg_fail_add));
                }
            }
        }, error -> StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_alert_msg_fail_add)), url, body);
    }

    /**
     * pos is only handed back through delPasAtPosition. groupAlerts calls this with pos -1 and a
     * null callback for deletes that no listener tracks.
     */
    public static void deleteAlert(final String aid, final int pos, final PriceEditListener callback) {
        String url = DomainUrl.MessageManagerUrl.DeletePriceAlertServlet.INSTANCE.getReplacedDomain();
        String body = "aid=" + aid;
        if (callback != null)
            callback.showLoading(true);
        RequestCommand.postForString(response -> {
            if (!TextUtils.isEmpty(response)) {
                AlertResponseParser responseParser = new AlertResponseParser();
                int delResult = responseParser.formatDelMsg(response);
                // -1 and -3 count as failures and 0 as success; any other parsed value changes
                // nothing. The success branch works only when a callback was given, so deletes
                // without a callback show no success toast and leave monitorCount as it is.
                if (delResult == -3 || delResult == -1) {
                    if (callback != null)
                        callback.showLoading(false);
                    StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_alert_msg_fail_del));

                } else if (delResult == 0) {
                    if (callback != null) {
                        StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_alert_msg_success_del));
                        callback.delPasAtPosition(pos);
                        monitorCount--;
                    }
                }
            } else {
                StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_alert_msg_fail_del));
                if (callback != null)
                    callback.showLoading(false);
            }
        }, error -> {
            if (callback != null)
                callback.showLoading(false);
            StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_alert_msg_fail_del));
        }, url, body);
    }

    /**
     * Unlike addAlert, the body carries no htoken, and success calls editSuccess instead of
     * fetching the list again. An empty reply shows the failure toast, while a parsed map with no
     * entries shows nothing.
     */
    public static void editAlert(String code, String aid, String alertType, String value, final PriceEditListener callback) {
        String url = DomainUrl.MessageManagerUrl.ChangePriceAlertServlet.INSTANCE.getReplacedDomain();
        String body = "aid=" + aid;
        body += "&uid=" + TalroTiaUserUtil.getUID();
        body += "&pid=" + NotificationUtils.getGcm_pid();
        body += "&code=" + code;
        body += "&alerttype=" + alertType;
        body += "&value=" + value;

        RequestCommand.postForString(response -> {
            if (!TextUtils.isEmpty(response)) {
                AlertResponseParser responseParser = new AlertResponseParser();
                HashMap<String, String> getMsg = responseParser.formatModifyMsges(response);
                if (getMsg != null && getMsg.size() > 0) {
                    String resultCode = getMsg.get("resultCode");
                    if (resultCode != null && resultCode.equals("0")) {
                        StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_alert_msg_success_modify));
                        if (callback != null) {
                            callback.editSuccess();
                        }
                    } else {
                        StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_alert_msg_fail_modify));
                    }
                }
            } else {
                StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_alert_msg_fail_modify));
            }
        }, error -> StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_alert_msg_fail_modify)), url, body);
    }

    /**
     * The popup is shown at once, before any reply. The reply only affects static state:
     * resultCode "0" runs groupAlerts with type 1, which recounts monitorCount and may delete
     * unsynced SH/SZ alerts, and "-1" sets the count to 0. Errors are not handled, since the error
     * listener is null.
     */
    public static void getAlertForQuotePage(final PriceEditPopup view, final View parent, final String code) {

        if (view != null) {
            view.show(parent, 0, code);
        }
        String url = DomainUrl.MessageManagerUrl.SearchMessageServlet.INSTANCE.getReplacedDomain();
        String body = "uid=" + TalroTiaUserUtil.getUID();
        body += "&htoken=" + TalroTiaUserUtil.getToken();
        body += "&type=1";
        RequestCommand.postForString(response -> {
            if (!TextUtils.isEmpty(response)) {
                AlertResponseParser responseParser = new AlertResponseParser();
                Map<String, Object> getMsg = responseParser.formatSearchMessages(response);
                ArrayList<String> codeList = new ArrayList<>();
                if (getMsg != null && getMsg.size() > 0) {
                    String resultCode = (String) getMsg.get("resultCode");
                    if (resultCode != null && !resultCode.equals("")) {
                        if (resultCode.equals("0")) {
                            Map<String, Object> alerts = groupAlerts((ArrayList<HashMap<String, String>>) getMsg.get("list"), 1);

                        } else if (resultCode.equals("-1")) {
                            monitorCount = 0;

                        } else if (resultCode.equals("-3")) {

                        }
                    }
                }
            }
        }, null, url, body);
    }

    /**
     * The request always asks the server for type=1; the type argument only selects how
     * groupAlerts sorts and shapes the rows. An empty reply or a network error never reaches the
     * callback.
     */
    public static void getAlerts(final int type, final PriceEditListener callback) {
        String url = DomainUrl.MessageManagerUrl.SearchMessageServlet.INSTANCE.getReplacedDomain();
        String body = "uid=" + TalroTiaUserUtil.getUID();
        body += "&htoken=" + TalroTiaUserUtil.getToken();
        body += "&type=1";
        RequestCommand.postForString(response -> {
            if (!TextUtils.isEmpty(response)) {
                AlertResponseParser responseParser = new AlertResponseParser();
                Map<String, Object> getMsg = responseParser.formatSearchMessages(response);
                ArrayList<String> codeList = new ArrayList<>();
                if (getMsg != null && getMsg.size() > 0) {
                    String resultCode = (String) getMsg.get("resultCode");
                    if (resultCode != null && !resultCode.equals("")) {
                        if (resultCode.equals("0")) {
                            Map<String, Object> alerts = groupAlerts((ArrayList<HashMap<String, String>>) getMsg.get("list"), type);
                            List<String> codes = (List<String>) alerts.get("codeList");
                            // Codes that already have a name in codeNames are skipped, and the
                            // rest are joined with a trailing comma. For example, codes 5 and 700
                            // with only 5 named give "700,". If every code is named, an empty
                            // string is sent.
                            String ric = "";
                            for (int i = 0, len = codes.size(); i < len; i++) {
                                String code = codes.get(i);
                                if (codeNames != null && !TextUtils.isEmpty(codeNames.get(code))) {
                                    continue;
                                }
                                ric += code + ",";
                            }
                            RequestCommand.send4CodesData(UrlRequest2.StockName.INSTANCE.getReplacedDomain(RequestCommand.contentKey), ric, null, null, false);
                            if (callback != null)
                                callback.setData(alerts, codes);
                        } else if (resultCode.equals("-1")) {
                            // For -1 and -3 the listener still gets setData, with null data and an
                            // empty list, so it can clear its view.
                            if (callback != null)
                                callback.setData(null, codeList);

                        } else if (resultCode.equals("-3")) {
                            if (callback != null)
                                callback.setData(null, codeList);
                        }
                    }
                }

            }
        }, null, url, body);
    }

    /**
     * Returns -1 until a search reply has been grouped.
     */
    public static int getCurMonitorCount() {
        return monitorCount;
    }

    /**
     * Keys are the alerttype strings found in alert rows, and values are localized labels. A new
     * map is built on each call, so a caller may change its copy. Types not listed here map to
     * null.
     */
    public static HashMap<String, String> getTypeNames() {
        HashMap<String, String> names = new HashMap<>();
        names.put("36", CommonUtils.getString(R.string.com_talrotia_price_chg_per));
        names.put("38", CommonUtils.getString(R.string.com_talrotia_price_volume));
        names.put("40", CommonUtils.getString(R.string.com_talrotia_price_chg));
        names.put("52", CommonUtils.getString(R.string.com_talrotia_price_ask));
        names.put("53", CommonUtils.getString(R.string.com_talrotia_price_bid));
        names.put("202", CommonUtils.getString(R.string.com_talrotia_price_to_call));
        return names;
    }

    /**
     * True only for a non-empty code of at most five characters whose MarketDataCache.getSecType is 2.
     */
    public static boolean isCBBCCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        if (code.length() > 5 || MarketDataCache.getSecType(code) != 2) {
            return false;
        }

        return true;
    }

    /**
     * Keeps, for each normalized code, the latest alert among rows whose status is SS, SF, NS, CM
     * or PS, ignoring case. Alerts triggered before the time TradeDayUtil derives from
     * ChartDataUtils.getToday(code) are dropped. Returns an empty map for a null or empty list.
     */
    public static Map<String, AlertData> groupTriggeredAlerts(ArrayList<HashMap<String, String>> list) {
        Map<String, AlertData> groupMap = new HashMap<String, AlertData>();
        if (list != null && list.size() > 0) {
            for (HashMap<String, String> map : list) {
                if (map == null || map.size() <= 0)
                    continue;

                AlertData alert = new AlertData();
                String status = map.get("status");
                if (status != null && !status.equals("")) {
                    if (status.equalsIgnoreCase("SS") || status.equalsIgnoreCase("SF") || status.equalsIgnoreCase("NS") || status.equalsIgnoreCase("CM") || status.equalsIgnoreCase("PS")) {
                        String code = map.get("stock").toString();
                        if (StringUtil.isNumeric(code)) {
                            // Numeric codes are passed through parseToInt so leading zeros go
                            // away, e.g. "00700" becomes "700", matching the keys used elsewhere.
                            code = "" + StringUtil.parseToInt(code);
                        }
                        String triggerTime = map.get("triggerTime");
                        AlertData prevAlert = groupMap.get(code);
                        // Trigger times are compared as strings, so newer wins reliably only when
                        // the times have the same length, such as millisecond counts. On a tie,
                        // the later row replaces the stored one.
                        if (prevAlert != null && prevAlert.getTriggerTime().compareTo(triggerTime) > 0) {
                            continue;
                        }

                        long triggerTimeInLong = StringUtil.parseToLong(triggerTime);
                        String userTime = ChartDataUtils.getToday(code);
                        long userTimeInLong = TradeDayUtil.parseTradeDayToLongTime(userTime);

                        if (userTimeInLong > triggerTimeInLong) {
                            continue;
                        }

                        // The map entry is stored first, and the same AlertData object is then
                        // filled in place.
                        groupMap.put(code, alert);
                        alert.setCode(code);
                        alert.setId(map.get("aid"));
                        String alerttype = map.get("alerttype");
                        alert.setAlerttype(alerttype);
                        alert.setPid(map.get("pid"));
                        alert.setStatus(status);
                        alert.setTriggerTime(triggerTime);

                        // Codes starting with SH. or SZ. round to 2 decimals and all others to 3.
                        // Type 38 keeps its raw strings, and for other non-null types a null or
                        // empty value becomes "".
                        int count = 3;
                        if (code.startsWith("SH.") || code.startsWith("SZ.")) {
                            count = 2;
                        }
                        String triggerValue = map.get("triggerValue");
                        if (alerttype != null && !alerttype.equals("38")) {
                            if (triggerValue != null && !triggerValue.equals("")) {
                                triggerValue = StringUtil.formatRoundNumber(triggerValue, count);
                            } else
                                triggerValue = "";
                        }
                        alert.setTriggerValue(triggerValue);
                        alert.setTime(map.get("time"));
                        String value = map.get("value");
                        if (alerttype != null && !alerttype.equals("38")) {
                            if (value != null && !value.equals("")) {
                                value = StringUtil.formatRoundNumber(value, count);
                            } else {
                                value = "";
                            }
                        }
                        alert.setValue(value);
                    }

                }

            }
        }
        return groupMap;
    }

    /**
     * With type 0, rows with status SS, SF, NS, CM or PS are kept and every other non-empty status
     * adds to monitorCount. With type 1, only U or M rows are kept, up to 20, and SH/SZ rows go to
     * notSync when that market's quote type is not SS. Other types keep nothing. A null or empty
     * list returns an empty map; otherwise the result holds "codeList", "data" and, for type 0,
     * "sections".
     */
    public static Map<String, Object> groupAlerts(ArrayList<HashMap<String, String>> list, int type) {
        Map<String, Object> groupMap = new HashMap<String, Object>();
        if (list != null && list.size() > 0) {
            ArrayList<AlertData> ssList = new ArrayList<AlertData>();
            ArrayList<AlertData> notSync = new ArrayList<>();
            // The count is reset only when the list has rows; a null or empty list leaves the
            // previous count unchanged.
            monitorCount = 0;
            for (HashMap<String, String> map : list) {
                // The check runs at the start of the next row, so the 20th kept alert still gets
                // its fields filled before the loop stops.
                if (type == 1 && ssList.size() == 20)
                    break;
                if (map == null || map.size() <= 0)
                    continue;
                AlertData alert = new AlertData();
                String status = map.get("status");
                if (status != null && !status.equals("")) {
                    if (type == 0) {
                        if (status.equalsIgnoreCase("SS") || status.equalsIgnoreCase("SF") || status.equalsIgnoreCase("NS") || status.equalsIgnoreCase("CM") || status.equalsIgnoreCase("PS")) {
                            ssList.add(alert);
                        } else {
                            monitorCount++;
                        }
                    } else if (type == 1) {
                        if (status.equalsIgnoreCase("U") || status.equalsIgnoreCase("M")) {
                            if (ssList.size() == 20)
                                continue;
                            if (map.get("stock").startsWith("SH.") && !ConfigurationUtils.isShQuoteTypeSs()) {
                                notSync.add(alert);
                            } else if (map.get("stock").startsWith("SZ.") && !ConfigurationUtils.isSzQuoteTypeSs()) {
                                notSync.add(alert);
                            } else {
                                monitorCount++;
                                ssList.add(alert);
                            }
                        }
                    }
                }
                // Fields are filled for every non-empty row, whether or not it was kept above.
                alert.setId(map.get("aid"));
                String alerttype = map.get("alerttype");
                alert.setAlerttype(alerttype);
                String code = map.get("stock").toString();
                if (StringUtil.isNumeric(code)) {//如果数字字符串去0
                    code = "" + StringUtil.parseToInt(code);
                }
                alert.setCode(code);
                int count = 3;
                if (code.startsWith("SH.") || code.startsWith("SZ.")) {
                    count = 2;
                }
                alert.setPid(map.get("pid"));
                alert.setStatus(status);
                // Trigger time and trigger value are set only for type 0, which needs the time to
                // group alerts into day sections.
                if (type == 0) {
                    alert.setTriggerTime(map.get("triggerTime"));
                    String triggerValue = map.get("triggerValue");
                    if (alerttype != null && !alerttype.equals("38")) {
                        if (triggerValue != null && !triggerValue.equals("")) {
                            triggerValue = StringUtil.formatRoundNumber(triggerValue, count);
                        } else
                            triggerValue = "";
                    }
                    alert.setTriggerValue(triggerValue);
                }
                alert.setTime(map.get("time"));
                String value = map.get("value");
                if (alerttype != null && !alerttype.equals("38")) {
                    if (value != null && !value.equals("")) {
                        value = StringUtil.formatRoundNumber(value, count);
                    } else {
                        value = "";
                    }
                }
                alert.setValue(value);


            }
            SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
            Map<String, Object> datas = new HashMap<String, Object>();
            List<String> codeList = new ArrayList<String>();
            List<String> sections = new ArrayList<String>();
            if (ssList.size() >= 1) {
                // After sorting, type 0 puts each alert in a bucket keyed by its trigger time in
                // milliseconds formatted as yyyy-MM-dd. sections records each key the first time
                // it appears, so the section order follows the sort order.
                Collections.sort(ssList, new AlertComparator(type));
                for (AlertData alertData : ssList) {
                    if (type == 0) {
                        String triggerTime = alertData.getTriggerTime();
                        String section = sdf.format(new Date(Long.valueOf(triggerTime)));
                        List dataList = (List) datas.get(section);
                        if (dataList == null) {
                            dataList = new ArrayList();
                            dataList.add(alertData);
                            datas.put(section, dataList);
                            sections.add(section);
                        } else {
                            dataList.add(alertData);
                        }
                    }
                    // codeList follows the sort order and lists a code once for each of its
                    // alerts, so a code can appear more than once.
                    codeList.add(alertData.getCode());
                }
            }
            groupMap.put("codeList", codeList);

            if (type == 0) {
                groupMap.put("data", datas);
                groupMap.put("sections", sections);
            } else if (type == 1) {
                // For type 1, "data" is the flat sorted list rather than a map of day sections.
                groupMap.put("data", ssList);
            }
            // SH/SZ alerts without SS quote access are removed from the server
            if (notSync.size() > 0) {
                // Each delete uses pos -1 and no listener, so monitorCount is not decremented for
                // it; failure toasts still appear.
                for (AlertData data : notSync) {
                    deleteAlert(data.getId(), -1, null);
                }
            }
        }
        return groupMap;
    }


    /**
     * Built by requestAlertedCodeMap. date and time are the two halves of the trigger time
     * formatted as yyyyMMdd HH:mm, and type holds the display label, not the raw alerttype.
     */
    public static class AlertItem {
        public String code;
        public String time;
        public String date;
        public String value;
        public String type;
        public String aid;

        /**
         * Arguments come as date then time, the reverse of the field order above.
         */
        public AlertItem(String code, String date, String time, String value, String type, String aid) {
            this.code = code;
            this.time = time;
            this.value = value;
            this.type = type;
            this.date = date;
            this.aid = aid;
        }

        public AlertItem() {
        }

        public String getCode() {
            return code;
        }

        public String getDate() {
            return date;
        }

        public String getAid() {
            return aid;
        }

        public String getTime() {
            return time;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Values below 10000 are returned unchanged, e.g. "8500". Larger values, including ones that
     * formatKMBToDouble reads from a K/M/B suffix, are reformatted by bigNumVolumeFormatEx4Double
     * with count, true and 10000.
     */
    public static String formatVolume(String volume, int count) {
        if (TextUtils.isEmpty(volume))
            return "";
        Double d = StringUtil.formatKMBToDouble(volume);
        if (d >= 10000) {
            return StringUtil.bigNumVolumeFormatEx4Double(StringUtil.formatKMBToDouble(volume), count, true, 10000);
        } else {
            return volume;
        }
    }

    /**
     * Runs the same search as getAlerts, keeps one triggered alert per code, and sends a Message
     * with the given what. Its obj is a code-to-AlertItem map, or null when the reply is empty,
     * unparsed or has a non-zero resultCode. A network error sends nothing, because the error
     * listener is null.
     */
    public static void requestAlertedCodeMap(final Handler handler, final int what) {
        String url = DomainUrl.MessageManagerUrl.SearchMessageServlet.INSTANCE.getReplacedDomain();
        String body = "uid=" + TalroTiaUserUtil.getUID();
        body += "&htoken=" + TalroTiaUserUtil.getToken();
        body += "&type=1";
        RequestCommand.postForString(response -> {
            Map<String, AlertItem> result = null;
            if (!TextUtils.isEmpty(response)) {
                AlertResponseParser responseParser = new AlertResponseParser();
                Map<String, Object> getMsg = responseParser.formatSearchMessages(response);
                Map<String, AlertData> alertMap = null;
                if (getMsg != null && getMsg.size() > 0) {
                    String resultCode = (String) getMsg.get("resultCode");
                    if (resultCode != null && !resultCode.equals("")) {
                        if (resultCode.equals("0")) {
                            alertMap = groupTriggeredAlerts((ArrayList<HashMap<String, String>>) getMsg.get("list"));
                            if (alertMap != null) {
                                result = new HashMap<String, AlertItem>();
                                Map<String, String> typeMap = getTypeNames();
                                SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("yyyyMMdd HH:mm");
                                for (String code : alertMap.keySet()) {
                                    AlertData data = alertMap.get(code);
                                    String time = data.getTriggerTime();
                                    // The label comes from getTypeNames, so an alerttype missing
                                    // from that map gives a null type.
                                    String type = typeMap.get(data.getAlerttype());
                                    String value = data.getValue();

                                    // Only type 38 is run through formatVolume here; other values
                                    // keep the rounding applied in groupTriggeredAlerts.
                                    if ("38".equals(data.getAlerttype())) {
                                        value = formatVolume(value, 3);
                                    }
                                    // The trigger time is read as milliseconds, formatted with a
                                    // single space between date and time, and split on that space
                                    // into the date half and the time half.
                                    String tempDate = dateFormat.format(new Date(Long.valueOf(time)));
                                    String[] timeList = tempDate.split(" ");
                                    AlertItem alert = new AlertItem(code, timeList[0], timeList[1], value, type, data.getId());
                                    result.put(code, alert);
                                }
                            }

                        } else if (resultCode.equals("-1")) {

                        } else if (resultCode.equals("-3")) {

                        }
                    }
                }
            }

            Message msg = new Message();
            msg.what = what;
            msg.obj = result;
            handler.sendMessage(msg);
        }, null, url, body);
    }
}
