/*
 * Holds one news entry's six text fields. They are set only through the constructor, and five of
 * them have getters; date is readable only through toString.
 */
package app.model;

/**
 * 新闻item实体类
 */
public class NewsItem {
    private String author;
    private String title;
    private String imageUrl;
    private String date;
    private String topic;
    private String shareUrl;

    public NewsItem(String author, String title, String imageUrl, String date, String topic, String shareUrl) {
        this.author = author;
        this.title = title;
        this.imageUrl = imageUrl;
        this.date = date;
        this.topic = topic;
        this.shareUrl = shareUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTopic() {
        return topic;
    }

    @Override
    public String toString() {
        // Joins the fields with uneven spacing. Topic is left out, and a null field prints as
        // "null".
        return author + "  " + title + "   " + date + "  " + imageUrl + " " + shareUrl;
    }
}
