/*
 * Builds a photo picker over the device's MediaStore image index, with three views: an album list,
 * a grid of the open album's photos, and a horizontal strip of picked photos. The constructor
 * looks up its views, then calls loadAlbums. That groups images by album name, sorts the albums
 * and opens a default one through selectLargestAlbum and loadBucketPhotos. Tapping an album marks
 * it and reloads photoPaths and the grid adapter. Tapping a photo either appends it to
 * SelectedPhotosAdapter, capped at maxSelection, or in single mode hands the path straight to the
 * activity. The done button returns the strip only once it holds at least minSelection photos.
 */
package gallery.multiselect;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringIds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class MultiSelectGallery implements View.OnClickListener {

    public int maxSelection = 5;
    public int minSelection = 1;
    public LinearLayout rootLayout;
    public HListView hostHListView;
    public LinearLayout doneContainer;

    /**
     * The list view. fill with available albums
     */
    public ListView albumList;
    public boolean multiSelect;
    public GridView photoGrid;
    public GalleryMultiSelectionActivity activity;
    public ArrayList<AlbumItem> albums;
    public ArrayList<String> photoPaths;
    public SelectedPhotosAdapter selectedAdapter;
    public AlbumAdapter albumAdapter;
    public PhotoGridAdapter photoAdapter;
    public HListView selectedList;
    public ArrayList<String> selectedPaths = new ArrayList<String>();
    public boolean loadImages = true;
    public LinearLayout bottomLayout;
    public TextView emptyText;
    public ImageView doneImage;
    public ImageLoader imageLoader;
    public boolean albumsLoaded;
    public DisplayImageOptions displayOptions;

    public MultiSelectGallery(final Context context, LinearLayout rootLayout, HListView horizontalSelection, LinearLayout doneContainer, int minimumSelection, int maximumSelection, boolean showThumb, int doneImageResId) {
        this.maxSelection = maximumSelection;
        this.minSelection = minimumSelection;
        this.rootLayout = rootLayout;
        this.hostHListView = horizontalSelection;
        this.doneContainer = doneContainer;
        // The context must be a GalleryMultiSelectionActivity; any other context fails this cast
        // with a ClassCastException.
        this.activity = (GalleryMultiSelectionActivity) context;
        this.imageLoader = ImageLoader.getInstance();

        albumList = this.rootLayout.findViewById(IdRes.listViewImage);
        emptyText = this.rootLayout.findViewById(IdRes.textview_no_gallery_image);
        // Every image load in the three adapters shares these options: ic_menu_gallery shows while
        // a file loads or when the URI is empty, and results are cached on disk.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(android.R.drawable.ic_menu_gallery);
        builder.showImageForEmptyUri(android.R.drawable.ic_menu_gallery);
        builder.cacheOnDisk(true);
        displayOptions = builder.build();

        selectedList = this.hostHListView.findViewById(IdRes.hListView1);
        selectedList.setHeaderDividersEnabled(true);
        selectedList.setFooterDividersEnabled(true);
        photoGrid = this.rootLayout.findViewById(IdRes.gridGallery);


        // Without showThumb the grid keeps whatever column count its layout defines.
        if (showThumb) {
            photoGrid.setNumColumns(3);

        }
        bottomLayout = this.hostHListView.findViewById(IdRes.linearBottom);

        doneImage = this.doneContainer.findViewById(IdRes.imageDone1);
        doneImage.setImageResource(doneImageResId);

        // This must follow the findViewById calls for emptyText, photoGrid and albumList.
        // loadAlbums can open an album at once, and loadBucketPhotos uses those views. The album
        // adapter is built only afterwards, so it picks up the selected flag that
        // selectLargestAlbum already set.
        loadAlbums();

        albumAdapter = new AlbumAdapter(this.rootLayout.getContext(), albums);
        selectedAdapter = new SelectedPhotosAdapter(context, new ArrayList<String>());
        selectedList.setAdapter(selectedAdapter);

        doneImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With minSelection 2 and one photo picked, this shows a toast built from the
                // "select at least" string, the number 2 and the photo string, and nothing is
                // returned.
                if (getSelectedAdapter(MultiSelectGallery.this).selectedPhotos.size() >= getMinSelection(MultiSelectGallery.this)) {
                    ((GalleryMultiSelectionActivity) context).returnImages(getSelectedAdapter(MultiSelectGallery.this).selectedPhotos);
                } else {
                    Toast.makeText(context, context.getString(StringIds.select_atleast) + getMinSelection(MultiSelectGallery.this) + context.getString(StringIds.photo), Toast.LENGTH_SHORT).show();
                }
            }
        });

        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // loadAlbums sets albumsLoaded at its start, and the constructor has already run
                // it by the time a tap can arrive.
                if ((isAlbumsLoaded(MultiSelectGallery.this))) {
                    selectAlbumItem(MultiSelectGallery.this, position);
                    openAlbumPhotos(MultiSelectGallery.this, getAlbums(MultiSelectGallery.this).get(position).bucketId);
                    // This is cleared after selectAlbum has called notifyDataSetChanged. The
                    // rebind that follows on a later layout pass therefore leaves the covers
                    // already shown on recycled rows alone. The scroll listener or a newly
                    // inflated row turns it back on.
                    loadImages = false;
                }
            }
        });
        albumList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                loadImages = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            }
        });

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes photoPaths, the same list the current PhotoGridAdapter
                // counts. It is replaced whenever another album is opened.
                String selectedPath = getPhotoPaths(MultiSelectGallery.this).get(position);
                // multiSelect defaults to false, so grid taps return a single path until
                // setMultiSelect(true) is called.
                if (isMultiSelect(MultiSelectGallery.this)) {
                    addSelectedPhotoItem(MultiSelectGallery.this, selectedPath);
                    ((GalleryMultiSelectionActivity) context).updatePhotoCounter(getSelectedAdapter(MultiSelectGallery.this).getCount());
                } else {
                    ((GalleryMultiSelectionActivity) context).returnPath(selectedPath);

                }
            }
        });

    }

    /**
     * These static helpers take the instance explicitly and forward to its fields or instance
     * methods. The anonymous listeners and inner adapters call them with MultiSelectGallery.this.
     */
    public static void addSelectedPhotoItem(MultiSelectGallery multiSelectGallery, String selectedPath) {
        multiSelectGallery.addSelectedPhoto(selectedPath);

    }

    public static boolean isMultiSelect(MultiSelectGallery multiSelectGallery) {
        return multiSelectGallery.multiSelect;
    }

    public static ArrayList<String> getPhotoPaths(MultiSelectGallery multiSelectGallery) {
        return multiSelectGallery.photoPaths;
    }

    public static void openAlbumPhotos(MultiSelectGallery multiSelectGallery, String bucketId) {
        multiSelectGallery.loadBucketPhotos(bucketId);

    }

    public static ArrayList<AlbumItem> getAlbums(MultiSelectGallery multiSelectGallery) {
        return multiSelectGallery.albums;
    }

    public static void selectAlbumItem(MultiSelectGallery multiSelectGallery, int position) {
        multiSelectGallery.selectAlbum(position);

    }

    public static boolean isAlbumsLoaded(MultiSelectGallery multiSelectGallery) {
        return multiSelectGallery.albumsLoaded;
    }

    public static ListView getAlbumList(MultiSelectGallery multiSelectGallery) {
        return multiSelectGallery.albumList;
    }

    public static void removeSelectedItem(MultiSelectGallery multiSelectGallery, int position) {
        multiSelectGallery.removeSelectedAt(position);

    }

    public static int getMaxSelection(MultiSelectGallery multiSelectGallery) {
        return multiSelectGallery.maxSelection;
    }

    public static PhotoGridAdapter getPhotoAdapter(MultiSelectGallery multiSelectGallery) {
        return multiSelectGallery.photoAdapter;
    }

    public static int getMinSelection(MultiSelectGallery multiSelectGallery) {
        return multiSelectGallery.minSelection;
    }

    public static SelectedPhotosAdapter getSelectedAdapter(MultiSelectGallery multiSelectGallery) {
        return multiSelectGallery.selectedAdapter;
    }

    public static DisplayImageOptions getDisplayOptions(MultiSelectGallery multiSelectGallery) {
        return multiSelectGallery.displayOptions;
    }

    /**
     * One entry in the album list. loadAlbums fills name, coverPath and bucketId from the first
     * cursor row seen for that name, and with the query sorted newest first that row is the most
     * recent image. selected controls the highlight border in AlbumAdapter.
     */
    public static class AlbumItem {
        public String name;
        public String coverPath;
        public String bucketId;
        public boolean selected;

        public static String getCoverPath(AlbumItem albumItem) {
            return albumItem.coverPath;
        }

        public static String getAlbumName(AlbumItem albumItem) {
            return albumItem.name;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCoverPath(String coverPath) {
            this.coverPath = coverPath;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }


    /**
     * Grid adapter for the open album. Each cell carries a ToggleButton whose state is kept in
     * checkedStates by position; that state is separate from the selection strip. loadBucketPhotos
     * builds a new instance per album, so the checked states start empty each time.
     */
    public class PhotoGridAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;
        public SparseBooleanArray checkedStates;
        public ArrayList<String> photos;

        public PhotoGridAdapter(Context context, ArrayList<String> photos) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.checkedStates = new SparseBooleanArray();
            this.photos = new ArrayList<String>();
            // The list passed in is kept by reference rather than copied. getCount reads the outer
            // photoPaths, which loadBucketPhotos passes in as this same list.
            this.photos = photos;
        }

        /**
         * Walks every position and collects the paths whose flag is set. SparseBooleanArray.get
         * returns false for positions never toggled.
         */
        public ArrayList<String> getCheckedPhotos() {
            ArrayList<String> selectedPhotos = new ArrayList<String>();
            for (int i = 0; i < photos.size(); i++) {
                if (checkedStates.get(i) == true) {
                    selectedPhotos.add(photos.get(i));
                }
            }
            return selectedPhotos;
        }

        @Override
        public int getCount() {
            return getPhotoPaths(MultiSelectGallery.this).size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.gallery_lib_row_multiphoto_item_multiselection, null);
            }

            ToggleButton checkbox = convertView.findViewById(IdRes.toggleButton1);
            ImageView image = convertView.findViewById(IdRes.imageView1);
            imageLoader.displayImage("file://" + getPhotoPaths(MultiSelectGallery.this).get(position), image, getDisplayOptions(MultiSelectGallery.this), new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);


                }


            });
            // The tag is set before setChecked. On a recycled cell the shared checkListener is
            // still attached, and if setChecked fires it, it writes under the new position with
            // the value already stored there.
            checkbox.setTag(position);
            checkbox.setChecked(checkedStates.get(position));
            checkbox.setOnCheckedChangeListener(checkListener);

            return convertView;
        }

        /**
         * A single listener serves every cell and reads the cell's position from the button tag to
         * find the key in checkedStates.
         */
        public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedStates.put((Integer) buttonView.getTag(), isChecked);
                getPhotoAdapter(MultiSelectGallery.this).getCheckedPhotos().size();
            }
        };


    }

    /**
     * Backs the horizontal strip of picked paths, kept in tap order. addPhoto does not look for an
     * existing entry, so a photo tapped twice takes two slots and counts twice toward both limits.
     */
    public class SelectedPhotosAdapter extends BaseAdapter {

        public Context context;
        public LayoutInflater inflater;
        public ArrayList<String> selectedPhotos;

        public SelectedPhotosAdapter(Context context, ArrayList<String> selectedPhotos) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.selectedPhotos = new ArrayList<String>();
            this.selectedPhotos = selectedPhotos;
        }

        @Override
        public int getCount() {
            return selectedPhotos.size();
        }

        @Override
        public String getItem(int position) {
            return selectedPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        public static void addPhotoToAdapter(SelectedPhotosAdapter selectedPhotosAdapter, String selectedPath) {
            selectedPhotosAdapter.addPhoto(selectedPath);

        }

        public final void addPhoto(String path) {

            // With maxSelection 5 and five paths held, a sixth tap only shows the "maximum … can
            // select" toast and leaves the list as it was. The grid click handler still reports
            // the count, which stays 5.
            if (selectedPhotos.size() < getMaxSelection(MultiSelectGallery.this)) {

                selectedPhotos.add(path);

                this.notifyDataSetChanged();
            } else {
                Toast.makeText(context, context.getString(StringIds.maximum) + getMaxSelection(MultiSelectGallery.this) + context.getString(StringIds.photo_can_select), Toast.LENGTH_SHORT).show();
            }

        }

        public static void removePhotoAtAdapter(SelectedPhotosAdapter selectedPhotosAdapter, int position) {
            selectedPhotosAdapter.removePhotoAt(position);

        }

        /**
         * The position comes from the tapped strip row. ArrayList.remove throws
         * IndexOutOfBoundsException if it lies outside 0 to size - 1.
         */
        public final void removePhotoAt(int position) {

            selectedPhotos.remove(position);

            this.notifyDataSetChanged();

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.gallery_lib_test_item_1, null);

            }
            ImageView image = convertView.findViewById(IdRes.image);

            imageLoader.displayImage("file://" + selectedPhotos.get(position), image, getDisplayOptions(MultiSelectGallery.this), new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view,
                              Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }


            });
            // Each bind replaces this listener, so a recycled row removes the entry it currently
            // shows. removeSelectedItem leads to removeSelectedAt, which also refreshes the
            // activity's counter.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeSelectedItem(MultiSelectGallery.this, position);

                }
            });
            return convertView;
        }
    }

    /**
     * Album list adapter over the same list object loadAlbums built. It draws a border on the
     * selected album and loads covers only while loadImages is set.
     */
    public class AlbumAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;
        public ArrayList<AlbumItem> albums;

        public AlbumAdapter(Context context, ArrayList<AlbumItem> albums) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.albums = new ArrayList<AlbumItem>();
            this.albums = albums;
        }

        @Override
        public int getCount() {
            return albums.size();

        }

        @Override
        public AlbumItem getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.gallery_lib_row_album_item, null);
                // A freshly inflated row has no cover yet, so loading is switched back on for it
                // even if an album tap had paused it.
                loadImages = true;

            }
            ImageView image = convertView.findViewById(IdRes.imageView1);
            TextView albumName = convertView.findViewById(IdRes.albumName);
            // Both branches set the background, so a recycled row never keeps the previous album's
            // highlight.
            if (albums.get(position).isSelected()) {
                convertView.setBackgroundResource(DrawableRes.border);

            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            if (loadImages) {
                imageLoader.displayImage("file://" + AlbumItem.getCoverPath(albums.get(position)), image, getDisplayOptions(MultiSelectGallery.this), new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri,
                                  View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }


                });
            }
            albumName.setText(AlbumItem.getAlbumName(albums.get(position)));



            return convertView;


        }


    }

    /**
     * This method adds selected photo to selected list at bottom
     * The limit of maximum selection also taken care.
     *
     * @param selectedPhotoPath
     *         The absolute path of selected photo
     */
    public void addSelectedPhoto(String selectedPhotoPath) {
        SelectedPhotosAdapter.addPhotoToAdapter(selectedAdapter, selectedPhotoPath);


    }

    @Override
    public void onClick(View v) {


    }

    /**
     * Shows a hint when no album has been opened yet.
     */
    public void onDone(View v) {
        // photoAdapter stays null until loadBucketPhotos first runs. That happens when the
        // constructor finds a default album or the user taps one.
        if (photoAdapter == null) {
            Toast.makeText(rootLayout.getContext(), this.rootLayout.getContext().getString(StringIds.msg_photo_from_album_first), Toast.LENGTH_LONG).show();
        }
    }

    public void addPhotoFromCursor(Cursor cursor, int index) {
        // File.length returns 0 both for empty files and for paths that are missing or unreadable,
        // so entries of either kind are left out of the grid.
        if (new File(cursor.getString(index)).length() != 0) {
            photoPaths.add(cursor.getString(index));
        }
    }


    /**
     * Selects the "camera" album if present, otherwise the album holding the most photos.
     */
    public void selectLargestAlbum() {

        // Suppose the sorted albums are A with 12 photos, B with 40 and Camera with 3. A sets
        // maxCount to 12 and B raises it to 40, but Camera matches by name and the loop stops
        // there, so Camera is opened. maxCount starts at 0, so an album needs at least one photo
        // to win without the name match. A -1 count from a null cursor never wins.
        int position = -1;
        int maxCount = 0;
        if (albums != null) {
            for (int i = 0; i < albums.size(); i++) {
                if (albums.get(i).getName() != null && albums.get(i).getName().equalsIgnoreCase("camera")) {
                    position = i;
                    break;

                } else {
                    if (countBucketPhotos(albums.get(i).bucketId) > maxCount) {
                        maxCount = countBucketPhotos(albums.get(i).bucketId);
                        position = i;
                    }

                }
            }

        }
        if (position != -1) {
            if (albumList != null) {
                final int finalPosition = position;
                // When called from the constructor, albumAdapter does not exist yet. The flag is
                // read when the adapter first binds this row.
                albums.get(position).setSelected(true);
                loadBucketPhotos(albums.get(position).bucketId);
                // Posting defers the scroll until the list has been laid out with its adapter.
                albumList.post(new Runnable() {

                    @Override
                    public void run() {
                        getAlbumList(MultiSelectGallery.this).smoothScrollToPosition(finalPosition);

                    }
                });
            }

        }

    }

    /**
     * Queries every external image newest first and builds one AlbumItem per distinct display
     * name. Buckets in different folders that share a name collapse into the first one seen, and
     * only that bucket's id is kept. A HashSet also accepts a single null name.
     */
    public void loadAlbums() {
        albumsLoaded = true;
        albums = new ArrayList<AlbumItem>();
        String albumColumns[] = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
        Cursor albumCursor = this.rootLayout.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, albumColumns, null, null, "datetaken DESC ");
        HashSet<String> albumSet = new HashSet<String>();
        for (int i = 0; i < albumCursor.getCount(); i++) {
            AlbumItem albumItem = new AlbumItem();
            albumCursor.moveToPosition(i);
            int coverColumn = albumCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int folderColumn = albumCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = albumCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int idColumn = albumCursor.getColumnIndex(MediaStore.Images.Media._ID);
            String name = albumCursor.getString(folderColumn);
            albumItem.setName(name);
            albumItem.setCoverPath(albumCursor.getString(coverColumn));
            albumItem.bucketId = albumCursor.getString(bucketIdColumn);

            // One entry per album name
            if (albumSet.add(name)) {
                albums.add(albumItem);
            }

            System.out.println("=====> BUCKET_DISPLAY_NAME => " + albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));

        }
        albumCursor.close();
        if (albums.size() > 0) {
            // Albums are sorted by name, ignoring case. An item or name that is null compares as
            // equal to anything.
            Collections.sort(albums, new Comparator<AlbumItem>() {

                @Override
                public int compare(AlbumItem lhs, AlbumItem rhs) {

                    if (lhs == null || rhs == null) {
                        return 0;
                    } else {
                        if (lhs.getName() == null || rhs.getName() == null) {
                            return 0;
                        } else {
                            return lhs.getName().compareToIgnoreCase(rhs.getName());
                        }

                    }

                }
            });

        }
        // This runs after sorting, so the chosen position matches the order the album list shows.
        selectLargestAlbum();


    }

    /**
     * Each call builds a new photoPaths list and a new grid adapter for the bucket, newest first.
     * The previous adapter's list is never changed, and checked states reset. The grid shows while
     * the empty text is hidden, and the two swap when the bucket yields no readable files.
     */
    public void loadBucketPhotos(String bucketId) {

        String photoColumns[] = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        Cursor photoCursor = this.rootLayout.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoColumns, MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucketId}, "datetaken DESC");
        photoPaths = new ArrayList<String>();
        for (int i = 0; i < photoCursor.getCount(); i++) {
            photoCursor.moveToPosition(i);
            int dataColumn = photoCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            addPhotoFromCursor(photoCursor, dataColumn);
        }
        photoCursor.close();
        emptyText.setVisibility(View.GONE);
        photoGrid.setVisibility(View.VISIBLE);
        PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(rootLayout.getContext(), photoPaths);
        photoAdapter = photoGridAdapter;
        photoGrid.setAdapter(photoGridAdapter);
        if (photoPaths == null || photoPaths.size() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
            photoGrid.setVisibility(View.INVISIBLE);

        }


    }

    /**
     * Returns the number of images in the bucket, or -1 when the resolver returns no cursor.
     * selectLargestAlbum compares this against counts that start at 0.
     */
    public int countBucketPhotos(String bucketId) {
        String photoColumns[] = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        Cursor photoCursor = this.rootLayout.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoColumns, MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucketId}, "datetaken DESC");
        final int count;
        if (photoCursor != null) {

            count = photoCursor.getCount();
            photoCursor.close();
            return count;
        } else {
            return -1;
        }


    }

    /**
     * Empties selectedPaths and removes the child views of bottomLayout. The strip adapter's
     * selectedPhotos list is not touched here.
     */
    public void clearSelection() {

        if (selectedPaths != null) {
            selectedPaths.clear();
        }
        if (bottomLayout != null) {
            bottomLayout.removeAllViews();
        }
    }

    /**
     * Clears every album's flag and then sets the one at position, so exactly one album is
     * highlighted after a non-empty list. position must be a valid index. notifyDataSetChanged
     * redraws the borders, and the scroll is posted so it runs after that redraw.
     */
    public void selectAlbum(int position) {
        if (albums != null) {
            if (albums.size() > 0) {
                for (int i = 0; i < albums.size(); i++) {
                    albums.get(i).setSelected(false);
                }
                albums.get(position).setSelected(true);
                if (albumAdapter != null) {
                    albumAdapter.notifyDataSetChanged();
                    final int finalPosition = position;
                    albumList.post(new Runnable() {

                        @Override
                        public void run() {
                            getAlbumList(MultiSelectGallery.this).smoothScrollToPosition(finalPosition);

                        }
                    });
                }

            }
        }


    }

    /**
     * This method remove item from adapter and update the list
     *
     * @param position
     *         Position of selected item in the list whose i want to remove
     */
    public void removeSelectedAt(int position) {
        // After removal the activity receives the new strip count, so its counter matches what is
        // shown.
        SelectedPhotosAdapter.removePhotoAtAdapter(selectedAdapter, position);
        selectedAdapter.notifyDataSetChanged();
        activity.updatePhotoCounter(this.selectedAdapter.getCount());
    }

    /**
     * Decides whether grid taps add to the strip (true) or return one path straight away (false).
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
}
