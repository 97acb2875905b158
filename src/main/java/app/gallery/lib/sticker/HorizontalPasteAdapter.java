/*
 * Shows saved sticker images in a horizontal RecyclerView. Each item's label is a file path, and
 * the image at that path is loaded from disk into a cropped thumbnail. A tap on a thumbnail passes
 * that same path to a StickerClickListener. The caller's RequestManager is used both to load on
 * bind and to clear on recycle.
 */
package app.gallery.lib.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.km.waterfallframes.R;

import com.bumptech.glide.RequestManager;
import app.util.ActivityUtils;
import app.crop.model.TimedLabel;

import java.io.File;
import java.util.ArrayList;

public class HorizontalPasteAdapter  extends  RecyclerView.Adapter<HorizontalPasteAdapter.PasteViewHolder>{

    private LayoutInflater inflater;

    /**
     * The caller's list, held by reference rather than copied.
     */
    private final ArrayList<TimedLabel> items;

    private RequestManager imageManager;

    private StickerListFragment.StickerClickListener clickListener=null;

    /**
     * imageManager must be non-null, since bind and onViewRecycled use it without a check.
     */
    public HorizontalPasteAdapter(final Context context, final RequestManager imageManager, final ArrayList<TimedLabel> items) {
        this.items = items;
        this.imageManager = imageManager;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onViewRecycled(PasteViewHolder holder) {
        imageManager.clear(holder.imageView);
        super.onViewRecycled(holder);
    }

    /**
     * May stay null. Taps are then ignored, because bind passes the null on and the handler checks
     * for it.
     */
    public void setClickListener(final StickerListFragment.StickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PasteViewHolder holder, int position) {
        // The item is chosen by holder.getAdapterPosition() rather than by the position argument.
        holder.bind(imageManager, items.get(holder.getAdapterPosition()), this.clickListener);
    }

    @Override
    public PasteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItemView =inflater.inflate(R.layout.item_horizontallist_paste, parent, false);
        return new PasteViewHolder(listItemView);
    }


    public static class PasteViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imageView;
        public PasteViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
        }

        public void bind(final RequestManager imageRequestManager, final TimedLabel item, final StickerListFragment.StickerClickListener listener) {
            // When the context is no longer alive the load is skipped, but the click handler is
            // still attached. No override size is given, so the request uses the image view's own
            // laid-out size.
            if (ActivityUtils.isContextAlive(this.imageView.getContext())) {
                imageRequestManager
                        .load(new File(item.getLabel()))
                        .centerCrop()
                        .dontAnimate()
                    .thumbnail(0.5f)
                        .placeholder(R.drawable.ic_loader_01)
                        .into(imageView);
            }

            this.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the path string, not the TimedLabel itself.
                    if (listener != null) listener.onItemClick(item.getLabel());
                }
            });
        }
    }
}
