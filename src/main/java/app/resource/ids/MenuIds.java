/*
 * Holds one menu ID, 2131558401, set in the static block at class initialization.
 */
package app.resource.ids;

public final class MenuIds {
  public static final int menu_aicut;

  static {
    menu_aicut = 2131558401;
  }
}
