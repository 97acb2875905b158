/*
 * Fragment that builds a three-column RecyclerView of albums in code and fills it from one
 * MediaStore query made while the view is created. loadAlbums keeps the first, newest image of
 * each bucket name. AlbumAdapter receives the host activity as its listener only when the activity
 * implements ResultCallback.
 */
package app.gallery;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.callback.ResultCallback;
import app.model.AlbumItem;
import app.gallery.adapter.AlbumAdapter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Grid of the device's albums (newest photo as cover); a tap goes to the host's ResultCallback.
 */
public class PhotoPickerFragment extends Fragment {

    public static Fragment newInstance() {
        return new PhotoPickerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        // The query runs synchronously on the main thread before the adapter exists.
        AlbumAdapter adapter = new AlbumAdapter(inflater.getContext(), Glide.with(this), loadAlbums());
        if (getActivity() instanceof ResultCallback) {
            adapter.setListener((ResultCallback) getActivity());
        }
        grid.setAdapter(adapter);
        return grid;
    }

    private ArrayList<AlbumItem> loadAlbums() {
        ArrayList<AlbumItem> albums = new ArrayList<>();
        HashSet<String> names = new HashSet<>();
        // Sorted newest first, so the first row seen for a bucket is its cover.
        Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null, null, "datetaken DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // HashSet.add returns false for a name already seen, so later rows of the same
                // album are skipped; column 1 is the bucket name and column 0 the file path.
                if (names.add(cursor.getString(1))) {
                    albums.add(new AlbumItem(cursor.getString(1), cursor.getString(0)));
                }
            }
            cursor.close();
        }
        return albums;
    }
}
