/*
 * Shows a grid of albums in a RecyclerView. Each row loads the album's cover file into a square
 * the width of one screen column, shows the album name over a dark gradient, and passes the album
 * to a ResultCallback when the cover is tapped. The column width is worked out in
 * updateColumnWidth from the display width and column count, then handed to every bind. Loads go
 * through the supplied Glide RequestManager, or through Glide.with on the view's context when none
 * was given, and recycled rows have their pending load cleared.
 */
package app.gallery.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.km.waterfallframes.R;

import app.callback.ResultCallback;
import app.model.AlbumItem;
import app.util.ActivityUtils;

import java.io.File;
import java.util.List;

public class AlbumAdapter extends
        RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * Held by reference to the caller's list, not copied, so the caller's later edits show here
     * once the adapter is notified.
     */
    protected final List<AlbumItem> albums;
    private LayoutInflater inflater;
    /**
     * Edge in pixels of each square cover, set by updateColumnWidth. For example, a
     * 1080-pixel-wide display with 3 columns gives 360.
     */
    private int columnWidth;
    private RequestManager imageManager;
    /**
     * Null until setListener is called. bind passes it on, and a tap with no listener does
     * nothing.
     */
    private ResultCallback listener=null;

    /**
     * Count used by the three-argument constructor before any other count is applied.
     */
    private int columnCount = 3;


    public AlbumAdapter(final Context context, final RequestManager imageRequestManager, final List<AlbumItem> albums) {
        this.albums = albums;
        imageManager = imageRequestManager;
        inflater = LayoutInflater.from(context);
        updateColumnWidth(context, columnCount);
    }

    @Override
    public void onViewRecycled(AlbumViewHolder holder) {
        // The manager may be null (bind then loads through Glide.with), so the call is guarded.
        if (imageManager != null) {
            imageManager.clear(holder.imageView);
        }
        super.onViewRecycled(holder);
    }

    /**
     * Stores the count and recomputes columnWidth by integer division of the display width. Rows
     * already bound keep their old size until they are bound again. A count of zero throws
     * ArithmeticException.
     */
    public void updateColumnWidth(final Context context, final int columnCount) {
        this.columnCount = columnCount;

        // Update image size
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        columnWidth = displayMetrics.widthPixels / columnCount;
    }

    public void setListener(ResultCallback callback) {
        listener = callback;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // The item is picked by holder.getAdapterPosition() rather than by the position argument,
        // and the current width and listener are passed in on every bind.
        holder.bind(imageManager, columnWidth, albums.get(holder.getAdapterPosition()), this.listener);
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItemView = inflater.inflate(R.layout.__gallery_item_album, parent, false);
        return new AlbumViewHolder(listItemView);
    }

    /**
     * The three-argument constructor first sizes for 3 columns, and this call then replaces that.
     * For example, a count of 4 on a 1080-pixel display leaves columnWidth at 270.
     */
    public AlbumAdapter(final Context context, final RequestManager imageRequestManager, final List<AlbumItem> albums, int columnCount) {
        this(context, imageRequestManager, albums);
        updateColumnWidth(context, columnCount);
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        public AlbumViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
            nameView = itemView.findViewById(R.id.albumName);
            gradientView=itemView.findViewById(R.id.imageViewgradient);
        }

        private AppCompatImageView imageView;
        private AppCompatImageView gradientView;
        private TextView nameView;
        /**
         * One gradient per holder, going from fully transparent at the top to opaque black at the
         * bottom, reused on every bind of this holder.
         */
        private Drawable gradientOverlay = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x00000000, 0xFF000000 });

        public void bind(final RequestManager imageRequestManager, final int columnWidth, final AlbumItem item, final ResultCallback listener) {
            // The image load is skipped when the view's context is no longer alive or the album
            // has no cover path. The name, overlay and click handler below are still set in both
            // cases.
            if (ActivityUtils.isContextAlive(this.imageView.getContext()) && !TextUtils.isEmpty(item.getCoverPath())) {
                if (imageRequestManager == null) {
                    Glide
                            .with(this.imageView.getContext())
                            .load(new File(item.getCoverPath()))
                            .centerCrop()
                            .dontAnimate()
                            .thumbnail(0.5f)
                            .override(columnWidth, columnWidth)
                            .placeholder(R.drawable.dexati_default_loader)
                            .into(this.imageView);
                } else {
                    imageRequestManager
                            .load(new File(item.getCoverPath()))
                            .centerCrop()
                            .dontAnimate()
                            .thumbnail(0.5f)
                            .override(columnWidth, columnWidth)
                            .placeholder(R.drawable.dexati_default_loader)
                            .into(this.imageView);
                }
            }
            this.nameView.setText(item.getName());
            this.gradientView.setBackgroundDrawable(gradientOverlay);
            // Each bind attaches a new listener in place of the old one, so a tap delivers the
            // album this holder shows now.
            this.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.deliverPhoto(item);
                }
            });
        }
    }
}
