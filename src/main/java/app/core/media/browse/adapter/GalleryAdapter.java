/*
 * RecyclerView adapter that shows each file path in the list as a centre-cropped thumbnail loaded
 * by Glide. The host sets an OnItemClickListener. Each bound image's click handler looks up the
 * holder's current position when tapped and passes it on with the path from the same list.
 */
package app.core.media.browse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.waterfallframes.R;

import java.io.File;
import java.util.List;

/**
 * Grid of image files; a tap reports the position and path.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, String path);
    }

    /**
     * Read directly on every bind and count, so changes to the caller's list need a matching
     * notify call.
     */
    private final List<String> paths;
    private final Context context;
    private OnItemClickListener listener;

    public GalleryAdapter(List<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView adds the item view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.__gallery_item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Glide.with(context).load(new File(paths.get(position))).centerCrop().into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time because the bound position goes stale once items move;
                // NO_POSITION during a pending layout change is ignored.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(pos, paths.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
        }
    }
}
