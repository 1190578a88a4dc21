/*
 * Carries one news entry's id, date, message, headline, topic, type and reference strings through
 * plain setters and getters.
 */
package app.news.model;

import com.talrotia.library.android.util.StringUtil;

public class NewsItem {

    private String newsId;
    private String date;
    private String msg;
    private String headline;
    private String topic;
    private String typeId;
    private String refId;

    /**
     * Date, message and type id getters return an empty string whenever StringUtil.isEmpty judges
     * the stored value empty, so these three never hand back null.
     */
    public String getDate() {
        if (!StringUtil.isEmpty(date))
            return date;
        return "";
    }

    /**
     * Headline, topic and reference id are returned as stored, so they are null until set.
     */
    public String getHeadline() {
        return headline;
    }

    public String getMsg() {
        if (!StringUtil.isEmpty(msg))
        return msg;
        else return "";
    }

    public String getRefID() {
        return refId;
    }

    public String getTopic() {
        return topic;
    }

    public String getTypeId() {
        if (!StringUtil.isEmpty(typeId))
            return typeId;
        else
            return "";
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNewsID(String newsId) {
        this.newsId = newsId;
    }

    public void setRefID(String refId) {
        this.refId = refId;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

}
