/*
 * Shows a grid of photo thumbnails, each a CategoryItem whose image URL is loaded into a square
 * one screen column wide. The tapped item is handed to a CollectionCallback. updateColumnWidth
 * derives the square's edge from the display width and column count, and the four-argument
 * constructor applies it again with its own count. Recycled rows have their pending image request
 * cleared through the same RequestManager.
 */
package app.gallery.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.km.waterfallframes.R;

import app.callback.CollectionCallback;
import app.core.gallery.model.CategoryItem;
import app.util.ActivityUtils;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    private LayoutInflater inflater;
    /**
     * Edge in pixels of each square. For example, a 720-pixel-wide display with 4 columns gives
     * 180.
     */
    private int columnWidth;
    private RequestManager imageManager;
    private CollectionCallback listener=null;

    private int columnCount = 3;
    /**
     * Held by reference. The click handler reads it at tap time, so it must still match what the
     * adapter shows.
     */
    private final List<CategoryItem> photos;

    /**
     * imageRequestManager must be non-null, since bind and onViewRecycled call it without a check.
     */
    public PhotoAdapter(final Context context, final RequestManager imageRequestManager, final List<CategoryItem> photos) {
        this.photos = photos;
        imageManager = imageRequestManager;
        inflater = LayoutInflater.from(context);
        updateColumnWidth(context, columnCount);
    }
    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
        if (ActivityUtils.isContextAlive(holder.imageView.getContext())) {
            imageManager
                    .load(photos.get(position).getImageUrl())
                    .centerCrop()
                    .dontAnimate()
                    .thumbnail(0.5f)
                    .override(columnWidth, columnWidth)
                    .placeholder(R.drawable.dexati_default_loader)
                    .into(holder.imageView);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The index comes from holder.getAdapterPosition() at click time, not from the position
                    // captured at bind, and it shadows that parameter.
                    int position = holder.getAdapterPosition();
                    // A row being removed or re-laid out has no position; the tap is then ignored.
                    if (position != RecyclerView.NO_POSITION) listener.deliverCollection(photos.get(position));
                }
            }
        });
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItemView = inflater.inflate(R.layout.__gallery_item_photo, parent, false);
        return new PhotoViewHolder(listItemView);
    }

    @Override
    public void onViewRecycled(PhotoViewHolder holder) {
        imageManager.clear(holder.imageView);
        super.onViewRecycled(holder);
    }

    /**
     * Integer division drops the remainder. For example, 1080 pixels over 7 columns gives 154,
     * filling 1078 pixels. A count of zero throws ArithmeticException.
     */
    public void updateColumnWidth(final Context context, final int columnCount) {
        this.columnCount = columnCount;

        // Update image size
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        columnWidth = displayMetrics.widthPixels / columnCount;
    }

    public void setListener(CollectionCallback callback) {
        listener = callback;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * The delegated constructor sizes for 3 columns first, and this call then resizes for the
     * given count.
     */
    public PhotoAdapter(final Context context, final RequestManager imageRequestManager, final List<CategoryItem> photos, int columnCount) {
        this(context, imageRequestManager, photos);
        updateColumnWidth(context, columnCount);
    }

    public static class PhotoViewHolder
            extends RecyclerView.ViewHolder {

        private AppCompatImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
        }
    }
}
