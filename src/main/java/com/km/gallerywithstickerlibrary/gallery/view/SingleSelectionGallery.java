/*
 * Builds a two-pane picker inside a given layout: one row per MediaStore image bucket, and a grid
 * holding the file paths of the selected bucket. The constructor loads the albums, attaches the
 * album adapter, wires both click listeners and then opens album 0. Each album tap queries that
 * bucket again, replaces the photos list and installs a new grid adapter. A photo tap hands its
 * path to the listener. One inner adapter class serves both panes and reads the shared albums and
 * photos fields live.
 */
package com.km.gallerywithstickerlibrary.gallery.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.km.waterfallframes.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.gallery.listener.OnResultListener;
import gallery.multiselect.MultiSelectGallery.AlbumItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Device albums beside a grid of the chosen album's photos; a tap on a photo reports its path to
 * the listener. Needs no Activity (GalleryTabActivity passes its base context).
 */
public class SingleSelectionGallery {

    private final Context context;
    private final OnResultListener listener;
    private final GridView photoGrid;
    private final TextView emptyText;
    private final ArrayList<AlbumItem> albums = new ArrayList<>();
    private ArrayList<String> photos = new ArrayList<>();
    private final BaseAdapter albumAdapter;

    public SingleSelectionGallery(Context context, LinearLayout root, OnResultListener listener, boolean landscape) {
        this.context = context;
        this.listener = listener;
        ListView albumList = root.findViewById(R.id.listViewImage);
        photoGrid = root.findViewById(R.id.gridGallery);
        emptyText = root.findViewById(R.id.textview_no_gallery_image);
        // In landscape the grid uses three columns; otherwise the layout's own column count stays.
        if (landscape) {
            photoGrid.setNumColumns(3);
        }
        // Albums must be loaded before the adapter is created and before selectAlbum(0), which
        // reads the list.
        loadAlbums();
        albumAdapter = new ListAdapter(true);
        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectAlbum(position);
            }
        });
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the photos field at tap time, so the index always refers to the album open
                // now.
                SingleSelectionGallery.this.listener.onResult(photos.get(position));
            }
        });
        // The first album (by name) is open at start.
        selectAlbum(0);
    }

    private void loadAlbums() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
        // Rows come newest first, so the first row seen for each bucket supplies that album's
        // cover, its most recent photo.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "datetaken DESC");
        HashSet<String> buckets = new HashSet<>();
        // A null cursor skips the loop and leaves the album list empty.
        while (cursor != null && cursor.moveToNext()) {
            // HashSet.add returns false for a bucket id already seen, so each bucket becomes
            // exactly one album.
            if (buckets.add(cursor.getString(2))) {
                AlbumItem album = new AlbumItem();
                album.setCoverPath(cursor.getString(0));
                album.setName(cursor.getString(1));
                album.bucketId = cursor.getString(2);
                albums.add(album);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Sorts by name, ignoring case. String.valueOf turns a null name into the text "null", so
        // the comparator does not throw.
        Collections.sort(albums, (a, b) -> String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName())));
    }

    private void selectAlbum(int position) {
        photos = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            // Marks exactly one album as selected, or none when position is past the end. The
            // album adapter draws the border from this flag.
            albums.get(i).setSelected(i == position);
        }
        // Covers the case of no albums at start: selectAlbum(0) then loads no photos and shows the
        // empty text.
        if (position < albums.size()) {
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.BUCKET_ID + "=?",
                    new String[]{albums.get(position).bucketId}, "datetaken DESC");
            while (cursor != null && cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // Redraws the album rows so the border moves to the new selection.
        albumAdapter.notifyDataSetChanged();
        photoGrid.setAdapter(new ListAdapter(false));
        emptyText.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the grid's space in the layout while the empty text shows in its place.
        photoGrid.setVisibility(photos.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    /** Rows of the album list (cover and name) or cells of the photo grid. */
    private class ListAdapter extends BaseAdapter {
        /**
         * True makes this adapter serve the album list; false makes it serve the photo grid.
         */
        private final boolean albumRows;

        ListAdapter(boolean albumRows) {
            this.albumRows = albumRows;
        }

        @Override
        public int getCount() {
            return albumRows ? albums.size() : photos.size();
        }

        @Override
        public Object getItem(int position) {
            return albumRows ? albums.get(position) : photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates only when no recycled view is given, choosing the layout for the current
            // mode.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(albumRows ? R.layout.gallery_lib_row_album_item : R.layout.gallery_lib_item_web_image, parent, false);
            }
            String path;
            if (albumRows) {
                AlbumItem album = albums.get(position);
                path = AlbumItem.getCoverPath(album);
                ((TextView) view.findViewById(R.id.albumName)).setText(album.getName());
                // Both branches set the background, because a recycled row may still carry the
                // border of an earlier row.
                if (album.isSelected()) {
                    view.setBackgroundResource(R.drawable.border);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                path = photos.get(position);
            }
            ImageView image = view.findViewById(albumRows ? R.id.imageView1 : R.id.imageview_web_image);
            ImageLoader.getInstance().displayImage("file://" + path, image);
            return view;
        }
    }
}
