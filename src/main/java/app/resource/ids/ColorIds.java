/*
 * Copies three R.color ids into constants of the same names, for code outside the app package.
 */
package app.resource.ids;

import com.km.waterfallframes.R;

public final class ColorIds {
  public static final int LightGrey = R.color.LightGrey;
  public static final int dropdown_colorstatelist = R.color.dropdown_colorstatelist;
  public static final int semitransparent = R.color.semitransparent;
}
