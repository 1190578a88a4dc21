package alertdata;

/**
 * One price alert as the alert servlets list it: id (aid), stock code, alert type (the field id:
 * 36 change %, 38 volume, 40 change, 52 ask, 53 bid, 202 distance to call), pid, status, the
 * set value and time, and, once fired, the trigger value and time (epoch milliseconds).
 */
public class AlertData {
    private String id;
    private String code;
    private String alerttype;
    private String pid;
    private String status;
    private String value;
    private String time;
    private String triggerValue;
    private String triggerTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAlerttype() {
        return alerttype;
    }

    public void setAlerttype(String alerttype) {
        this.alerttype = alerttype;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTriggerValue() {
        return triggerValue;
    }

    public void setTriggerValue(String triggerValue) {
        this.triggerValue = triggerValue;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }
}
