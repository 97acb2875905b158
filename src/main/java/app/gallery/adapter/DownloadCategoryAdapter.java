/*
 * Shows a single-selection strip of category thumbnails in which at most one row is highlighted. A
 * boolean array parallel to the category list marks the chosen index. selectPosition sets only
 * that index and redraws every row, and bind paints the chosen row's container with the accent
 * color and the others white. The constructor selects index 0. When a listener is set, a tap moves
 * the selection, highlights the tapped row straight away and reports the position and item.
 * Thumbnails load at 100 by 100 pixels and the names are hidden.
 */
package app.gallery.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.km.waterfallframes.R;

import app.core.gallery.model.CategoryItem;
import app.util.ActivityUtils;

import java.util.ArrayList;

public class DownloadCategoryAdapter extends RecyclerView.Adapter<DownloadCategoryAdapter.DownloadCategoryViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<CategoryItem> categories;
    /**
     * Sized from categories at construction and indexed by bind position, so the list must keep
     * the same length for as long as this adapter uses it.
     */
    private boolean[] selected;
    private OnDownloadCategoryClickListener listener = null;
    private int columnCount = 3;
    private RequestManager imageManager;

    /**
     * The imageManager argument is not kept. The manager comes from Glide.with on the stored
     * context instead.
     */
    public DownloadCategoryAdapter(final Context context, ArrayList<CategoryItem> categories, final RequestManager imageManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        updateColumnWidth(context, columnCount);
        if (this.context != null) {
            this.imageManager = Glide.with(this.context);
        }

        this.categories = categories;
        selected = new boolean[categories.size()];

        // Index 0 is highlighted from the start. With an empty list the array has no slots and
        // nothing is marked.
        selectPosition(0);
    }


    @Override
    public void onBindViewHolder(final DownloadCategoryViewHolder holder, final int position) {
        holder.imageView.setVisibility(View.VISIBLE);
        if (ActivityUtils.isContextAlive(holder.imageView.getContext())) {
            imageManager
                    .load(categories.get(position).getImageUrl())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(100, 100)
                    .placeholder(R.drawable.dexati_default_loader)
                    .into(holder.imageView);
        }


        // Both branches set a color because a recycled container keeps the color of the row it
        // last showed.
        if (selected[position]) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        holder.nameView.setVisibility(View.GONE);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // selectPosition rewrites the whole array and redraws every row. The next line
                    // colors this row at once, before that redraw reaches it.
                    selectPosition(position);
                    holder.container.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                    listener.onCategoryClick(position, categories.get(position));
                }

            }
        });
    }

    @Override
    public DownloadCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItemView = inflater.inflate(R.layout.adapter_download_categories_items, parent, false);
        return new DownloadCategoryViewHolder(listItemView);
    }

    @Override
    public void onViewRecycled(final DownloadCategoryViewHolder holder) {
        if (imageManager != null) {
            imageManager.clear(holder.imageView);
        }
        super.onViewRecycled(holder);
    }

    public void updateColumnWidth(final Context context, final int columnCount) {
        this.columnCount = columnCount;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int columnWidth = displayMetrics.widthPixels / columnCount;
    }

    public void setListener(OnDownloadCategoryClickListener callback) {
        this.listener = callback;
    }

    /**
     * Sets selected[position] and clears every other slot, so a position outside 0 to length-1
     * leaves nothing selected. For example, with 4 items, selectPosition(2) gives false, false,
     * true, false.
     */
    public void selectPosition(int position) {
        for (int i = 0; i < selected.length; i++) {
            if (i == position)
                selected[i] = true;
            else
                selected[i] = false;
        }

        // Every row is rebound, so the old highlight is cleared as well as the new one drawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class DownloadCategoryViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imageView;
        private TextView nameView;
        private RelativeLayout container;

        public DownloadCategoryViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_cover_recent);
            nameView = itemView.findViewById(R.id.txt_name);
            container = itemView.findViewById(R.id.relativelayout_cover);
        }
    }

    public interface OnDownloadCategoryClickListener {
        /**
         * Callback to catch clicks on the category images.
         */
        void onCategoryClick(final int position, CategoryItem item);
    }
}
