/*
 * Plain bean of five string fields with a getter and setter for each. It declares no constructor,
 * so every field starts null until set.
 */
package registration.model;

public class MessageInfo {

    public String date;
    public String lang;
    public String msg;
    public String refid;
    public String typeId;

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
