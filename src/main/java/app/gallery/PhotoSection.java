/*
 * Groups web images under a title; both public fields stay null until assigned.
 */
package app.gallery;

import app.web.gallery.WebImage;

import java.util.ArrayList;

public class PhotoSection {
	public String title;

	public ArrayList<WebImage> items;
}
