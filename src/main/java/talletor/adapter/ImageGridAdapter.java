/*
 * Adapts a list of drawable resource ids to a grid of image cells. getView builds a cell only when
 * none can be recycled, then sets the drawable at that position; the list can be swapped whole.
 */
package talletor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/** Square cells showing the pattern drawables of the shader grid. */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Drawable resource ids; the item's id is its position, not its resource.
     */
    private ArrayList<Integer> items;

    public ImageGridAdapter(Context context, ArrayList<Integer> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<Integer> items) {
        // Only the reference is swapped; getCount and getView read the new list from then on.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // The cell's height is 64 dp truncated to whole pixels; its width comes from the grid
            // column, through MATCH_PARENT.
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            // CENTER_CROP fills the cell and crops the pattern instead of letterboxing it.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // This runs for recycled cells too, so a reused cell always shows its new position's
        // image.
        imageView.setImageResource(items.get(position));
        return imageView;
    }
}
