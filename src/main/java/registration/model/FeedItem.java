/*
 * Plain data holder for a feed entry, filled once through the constructor and read through
 * getters; the fields stay public and writable.
 */
package registration.model;

public class FeedItem {

    public String author;
    public String title;
    public String imageUrl;
    public String summary;
    public String topic;
    public String shareUrl;

    public FeedItem(String author, String title, String imageUrl, String summary, String topic, String shareUrl) {
        this.author = author;
        this.title = title;
        this.imageUrl = imageUrl;
        this.summary = summary;
        this.topic = topic;
        this.shareUrl = shareUrl;
    }

    public String getAuthor()
    {
        return author;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getShareUrl()
    {
        return shareUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public String getTopic() {
        return topic;
    }

    @Override
    public String toString() {
        // Joins author, title, summary, image URL and share URL with two or three spaces between
        // them, leaving topic out.
        return author + "  " + title + "   " + summary + "  " + imageUrl + " " + shareUrl;
    }
}
