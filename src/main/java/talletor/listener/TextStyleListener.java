/*
 * A callback that receives the position of the picked style preset.
 */
package talletor.listener;

/** Receives the index of a picked style preset. */
public interface TextStyleListener {
    void onStyleSelected(int styleIndex);
}
