/*
 * Plain holder for one news entry (index, id, title, creation time, body, content, URL and link
 * type), stored as given with no checks and left at Java's 0 and null until set.
 */
package app.news7;

public class NewsItem {
    
	 private int idx;
	 private String id;
	 private String title ;
	 private String createTime;
	 private String body;
	 private String content;
	 private String url;
	 private String linkType;
	 
	 public String getBody() {
		return body;
	}
	public String getContent() {
		return content;
	}
	/**
	 * The creation-time accessors use the name create_time while the field is createTime, so
	 * bean-style property lookups see create_time.
	 */
	public String getCreate_time() {
		return createTime;
	}
	public int getIdx() {
		return idx;
	}
	public String getLinkType() {
		return linkType;
	}
	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreate_time(String createTime) {
		this.createTime = createTime;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIdx(int idx) {
		this.idx = idx;
	}
	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUrl(String url) {
		this.url = url;
	}


	 
}
