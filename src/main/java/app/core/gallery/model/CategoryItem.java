/*
 * Plain serializable holder filled from search results: id, title, thumbnail URL, owner username
 * and owner link, each with a getter and a setter.
 */
package app.core.gallery.model;

import java.io.Serializable;

/**
 * A collection (title, id, cover thumb) or one of its photos (id, thumb, owner username and link).
 */
public class CategoryItem implements Serializable {

    /**
     * A fixed id keeps the serialized form readable as long as the fields keep their names and
     * types.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String thumb;
    private String username;
    private String link;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The collection's title. */
    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The cover or photo thumb URL. */
    public String getImageUrl() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Writes the same field as setThumb; both feed getImageUrl.
     */
    public void setThumbUrl(String thumbUrl) {
        this.thumb = thumbUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
