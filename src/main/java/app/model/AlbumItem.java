/*
 * Immutable pair of an album's name and the path of its cover photo; both are set once in the
 * constructor and are only read afterwards.
 */
package app.model;

/**
 * One device album: its name and the path of the photo shown as its cover.
 */
public class AlbumItem {

    private final String name;
    private final String coverPath;

    public AlbumItem(String name, String coverPath) {
        this.name = name;
        this.coverPath = coverPath;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
