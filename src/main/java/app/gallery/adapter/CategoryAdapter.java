/*
 * Shows category thumbnails with their names in a RecyclerView and lets them be filtered by name.
 * Two lists are kept: allCategories holds every category given to the constructor, and
 * filteredCategories holds what is on screen. Both start as copies of the input, and bind and
 * getItemCount read only the filtered list. The Filter from getFilter replaces that list with a
 * new one and redraws. Thumbnails are loaded from each category's image URL through the supplied
 * RequestManager, and a tap reports the position and item to an OnCategoryClickListener.
 */
package app.gallery.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.km.waterfallframes.R;

import app.core.gallery.model.CategoryItem;
import app.util.ActivityUtils;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> implements Filterable {

    private LayoutInflater inflater;
    private OnCategoryClickListener listener=null;

    private int columnCount=3;
    /**
     * Source list for every filter pass. Its elements are copied in by the constructor, so later
     * changes to the caller's list are not seen here.
     */
    private ArrayList<CategoryItem> allCategories=new ArrayList<>();
    /**
     * The list that is displayed. publishResults assigns a new list object to this field rather
     * than editing the existing one.
     */
    private ArrayList<CategoryItem> filteredCategories=new ArrayList<>();
    RequestManager imageManager;


    /**
     * categories must be non-null, since addAll dereferences it. Each list gets its own copy of
     * the same element references.
     */
    public CategoryAdapter(final Context context, ArrayList<CategoryItem> categories,final RequestManager imageManager) {
        this.inflater = LayoutInflater.from(context);
        updateColumnWidth(context, columnCount);
        this.imageManager=imageManager;
        allCategories.addAll(categories);
        filteredCategories.addAll(categories);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        holder.imageView.setVisibility(View.VISIBLE);
        if (ActivityUtils.isContextAlive(holder.imageView.getContext())) {
            // Thumbnails are always requested at 150 by 150 pixels with DiskCacheStrategy.ALL,
            // whatever the column count.
            imageManager
                    .load(filteredCategories.get(position).getImageUrl())
                    .centerCrop()
                    .dontAnimate()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(150,150)
                    .placeholder(R.drawable.dexati_default_loader)
                    .thumbnail(0.5f)
                    .into(holder.imageView);
        }
        holder.nameView.setText(filteredCategories.get(position).getName());

        // The handler captures the position given at bind and reads filteredCategories at tap
        // time, so it reports whatever sits at that index then.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCategoryClick(position,filteredCategories.get(position));
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItemView = inflater.inflate(R.layout.adapter_categories_items, parent, false);
        return new CategoryViewHolder(listItemView);
    }

    @Override
    public void onViewRecycled(final CategoryViewHolder holder) {
        if (imageManager != null) {
            imageManager.clear(holder.imageView);
        }
        super.onViewRecycled(holder);
    }

    /**
     * Stores the column count. The thumbnail size used in bind is fixed at 150 and does not read
     * this count.
     */
    public void updateColumnWidth(final Context context, final int columnCount) {
        this.columnCount = columnCount;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int columnWidth = displayMetrics.widthPixels / columnCount;
    }

    /**
     * Null until set, and a tap with no listener does nothing.
     */
    public void setListener(CategoryAdapter.OnCategoryClickListener callback) {
        this.listener = callback;
    }

    public void setCallback(CategoryAdapter.CategoryCallback callback) {
    }
    @Override
    public int getItemCount() {
        return filteredCategories.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint is dereferenced directly, so filter must be given a non-null
                // value. Passing an empty string restores the full list.
                String charString = constraint.toString();
                // This runs on a worker thread, so it builds a new list and leaves the displayed
                // one to publishResults. An empty constraint gives the full list.
                ArrayList<CategoryItem> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    filteredList.addAll(allCategories);
                } else {
                    // A non-empty constraint keeps the matching rows, leaving allCategories
                    // untouched.
                    for (CategoryItem row : allCategories) {

                        // The match is a case-insensitive substring test on the name. For example,
                        // the constraint "Flo" keeps "Flowers" and "Wildflowers" and drops
                        // "Trees".
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread with the list built in performFiltering, then redraws
                // everything.
                filteredCategories = (ArrayList<CategoryItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public CategoryViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_cover_recent);
            nameView=itemView.findViewById(R.id.txt_name);
        }

        private AppCompatImageView imageView;
        private TextView nameView;

    }

    /**
     * Receives the index within filteredCategories captured at bind, together with the item read
     * at that index when tapped.
     */
    public interface OnCategoryClickListener {
        /**
         * Callback to catch clicks on the category images.
         */
        void onCategoryClick(final int position,CategoryItem item);
    }

    public interface CategoryCallback {
    }
}
