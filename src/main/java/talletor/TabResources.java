/*
 * Gives the ids of the text-art screens' strings, including the tab titles, a second name in the
 * talletor package, taken straight from R.string.
 */
package talletor;

import com.km.waterfallframes.R;

/** Strings of the text-art screens. */
public final class TabResources {
    public static final int please_write_something = R.string.please_write_something;
    public static final int tab_candy = R.string.tab_candy;
    public static final int tab_hotmetal = R.string.tab_hotmetal;
    public static final int tab_text = R.string.tab_text;
    public static final int txt_dexati = R.string.txt_dexati;
}
