/*
 * Carries one photo's title, thumbnail URL and full URL, set by the constructor, plus a
 * description and source that stay null until their setters run.
 */
package app.gallery.adapter;

public class PhotoItem {

	public String thumbUrl, title, description, url;
	public String source;

	/**
	 * Arguments come as title, then thumbnail URL, then full URL, which differs from the field
	 * order above; swapping the last two would show the full image as the thumbnail.
	 */
	public PhotoItem(String title, String thumbURL, String url) {
		this.thumbUrl = thumbURL;
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getSource() {
		return source;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
