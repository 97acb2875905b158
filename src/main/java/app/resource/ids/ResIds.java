/*
 * Copies the app's R.id values for these screens into constants of the same names. Each field
 * holds the same int as its R entry, so renaming a view in a layout means renaming it here too.
 */
package app.resource.ids;

import com.km.waterfallframes.R;

/** View and menu item ids of the AI cut screens. */
public final class ResIds {
  public static final int action_save_ai = R.id.action_save_ai;
  public static final int adViewBottom = R.id.adViewBottom;
  public static final int button_newImage = R.id.button_newImage;
  public static final int button_retry = R.id.button_retry;
  public static final int ctv_name = R.id.ctv_name;
  public static final int iv_progress = R.id.iv_progress;
  public static final int iv_response = R.id.iv_response;
  public static final int layoutErrorMsgs = R.id.layoutErrorMsgs;
  public static final int layout_extract_options = R.id.layout_extract_options;
  public static final int layout_progress = R.id.layout_progress;
  public static final int spinner_extract_all = R.id.spinner_extract_all;
  public static final int textViewMsg = R.id.textViewMsg;
  /**
   * Holds the same value as IdRes.toolbar, since both copy R.id.toolbar.
   */
  public static final int toolbar = R.id.toolbar;
  public static final int tv_items = R.id.tv_items;
  public static final int tv_process_msg = R.id.tv_process_msg;
  public static final int txtCounter = R.id.txtCounter;
}
