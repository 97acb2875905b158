/*
 * Binds a list of photos to list rows, each showing a title and a thumbnail. getView reuses a
 * recycled row when one is passed in, finds its two views only once and caches them in a holder
 * stored as the row's tag, then fills them from the item at that position. The thumbnail is handed
 * to the shared image loader instance rather than decoded here.
 */
package app.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.IdRes;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotoListAdapter extends ArrayAdapter<PhotoItem> {

	public int layoutId;
	public Context context;
	public ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
	public ImageLoader imageLoader = ImageLoader.getInstance();

	public PhotoListAdapter(Context context, int layoutId,
			ArrayList<PhotoItem> items) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			// The context must be an Activity, since it is cast to one to get its inflater; any
			// other kind of context throws ClassCastException on the first new row.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();

			holder.titleView = convertView.findViewById(IdRes.text);
			holder.imageView = convertView.findViewById(IdRes.image);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		PhotoItem item = items.get(position);
		holder.titleView.setText(item.getTitle());
		imageLoader.displayImage(item.getThumbUrl(),
				holder.imageView);

		return convertView;
	}

	public static class ViewHolder {
		public TextView titleView;
		public ImageView imageView;
	}
}
