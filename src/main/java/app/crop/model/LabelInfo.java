/*
 * Plain data holder for a title, a caption and a count.
 */
package app.crop.model;

public class LabelInfo {
    public String title;
    public String caption;
    public int count;

}
