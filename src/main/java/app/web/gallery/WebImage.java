/*
 * Plain holder for one gallery entry's thumbnail and full-image paths.
 */
package app.web.gallery;

public class WebImage{
    public String thumbnailUrl;
    public String imageUrl;
}
