/*
 * Mutable holder for a message's date, language, text, reference id and type id. The fields are
 * package-private, so code in the same package can set them directly as well as through the
 * setters.
 */
package app.model;

/**
 * 消息实体类
 */
public class PushMessage {
    String date;
    String lang;
    String msg;
    String refid;
    String typeId;

    public String getDate() {
        return date;
    }

    public String getLang() {
        return lang;
    }

    public String getMsg() {
        return msg;
    }

    public String getRefid() {
        return refid;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
