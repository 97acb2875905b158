/*
 * Copies three R.array ids into constants of the same names; the two background arrays are used as
 * a pair.
 */
package app.resource.ids;

import com.km.waterfallframes.R;

public final class ResArrays {
  public static final int background_options = R.array.background_options;
  public static final int background_options_values = R.array.background_options_values;
  public static final int category_types = R.array.category_types;
}
