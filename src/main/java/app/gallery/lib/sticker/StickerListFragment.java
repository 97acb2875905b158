/*
 * Hosts a horizontal strip of saved sticker images with OK, cancel, previous, next and an optional
 * add control, and forwards each choice to the host through StickerListener. onAttach casts the
 * context to that interface, and onCreate makes a Glide RequestManager tied to this fragment.
 * onCreateView builds the list, then starts an AsyncTask that scans the cut folder, sorts the
 * entries with DescendingKeyComparator and binds a HorizontalPasteAdapter when it finishes. A
 * scroll listener pauses image requests during large vertical steps and resumes them otherwise.
 * The task is cancelled when the view or the fragment is destroyed.
 */
package app.gallery.lib.sticker;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.km.waterfallframes.R;

import app.imaging.FolderPaths;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import app.util.ActivityUtils;
import app.util.LoadingDialog;
import app.crop.model.TimedLabel;
import app.image.DescendingKeyComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class StickerListFragment extends Fragment {

    /**
     * Read in onCreateView. When true, the add control is shown and wired to onAddClick; when
     * false, it is hidden.
     */
    private boolean showAddButton = false;
    /**
     * Magnitude of dy in one onScrolled call above which imageManager.pauseRequests() runs instead of a
     * refresh. For example, dy of 31 or -31 takes the pauseRequests() branch, while 30 takes the refresh
     * branch.
     */
    private int scrollThreshold = 30;

    protected RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Written by the background scan and returned to onPostExecute. It stays null until a scan
     * lists the folder successfully.
     */
    private ArrayList<TimedLabel> stickers;
    private RequestManager imageManager;

    /**
     * Kept so that onDestroyView and onDestroy can cancel the load.
     */
    private AsyncTask<String, Integer, ArrayList<TimedLabel>> loadTask;

    private StickerListener listener;

    public interface StickerListener{
        void onStickerClick(String imageName);
        void onAddClick();
        void onCancelClick();
        void onOkClick();
    }

    public static StickerListFragment newInstance() {
        return new StickerListFragment();
    }

    @Override
    public void onDestroy() {
        // onDestroyView runs first and cancels any task not already cancelled. This check then
        // covers a task still reported as running and drops the reference.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (loadTask != null && !loadTask.isCancelled()) loadTask.cancel(true);
        super.onDestroyView();
    }

    // Loads the images saved in the cut folder in the background
    private void loadStickers() {
        loadTask = new AsyncTask<String, Integer, ArrayList<TimedLabel>>() {
            private LoadingDialog loadingDialog = null;

            @Override
            protected void onPreExecute() {
                // Created before the scan starts and dismissed in onPostExecute.
                loadingDialog = new LoadingDialog(getActivity());
            }

            @Override
            protected ArrayList<TimedLabel> doInBackground(String... albumName) {
                // The folder path comes from FolderPaths, built with the fragment's context on the
                // worker thread.
                File theDir = new File(FolderPaths.create(getContext()).cutFolder);
                if (theDir.exists()) {
                    File files[] = theDir.listFiles();
                    if (files != null) {
                        // A new list is made only when the folder exists and can be listed.
                        // Otherwise the field keeps its earlier value, which may be null.
                        stickers = new ArrayList<>();
                        for (File image : files) {
                            // Subfolders are skipped. Each file becomes a TimedLabel holding its
                            // modification time and absolute path.
                            if(image.isFile()) {
                                TimedLabel customImage = new TimedLabel();
                                customImage.setTimestamp(image.lastModified());
                                customImage.setLabel(image.getAbsolutePath());
                                stickers.add(customImage);
                            }
                        }
                        Collections.sort(stickers, new DescendingKeyComparator());
                    }
                }
                return stickers;
            }

            @Override
            protected void onPostExecute(ArrayList<TimedLabel> stickers) {
                // A null result, meaning no list was ever built, leaves the strip without an
                // adapter, and the dialog is still dismissed.
                if (stickers != null) {
                    bindAdapter(stickers);
                }
                if (loadingDialog != null) loadingDialog.dismiss();
                super.onPostExecute(stickers);
            }
        };

        loadTask.execute();
    }

    private void refreshIfConnected() {
        // Does nothing once the fragment is no longer alive, so a late scroll callback does not
        // resume requests for it.
        if (!ActivityUtils.isFragmentAlive(this)) return;

        imageManager.resumeRequests();
    }

    private void bindAdapter(ArrayList<TimedLabel> items ) {
        if (items != null) {
            // A new adapter replaces any earlier one, and each tapped path is forwarded to the
            // host's onStickerClick.
            HorizontalPasteAdapter adapter = new HorizontalPasteAdapter(getContext(), imageManager, items);
            recyclerView.setAdapter(adapter);
            adapter.setClickListener(new StickerClickListener() {
                @Override
                public void onItemClick(String imageName) {
                    listener.onStickerClick(imageName);
                }
            });
        }
    }
    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException unless the host context implements StickerListener.
        listener = (StickerListener) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager follows this fragment's lifecycle, and the adapter and the scroll listener
        // share it.
        imageManager = Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragement_layout_custom_sticker_horizontal_list, container, false);
        this.recyclerView = view.findViewById(R.id.list);
        this.recyclerView.setHasFixedSize(true);

        if (recyclerView != null) {
            Context context = view.getContext();
            layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                // Reaching the idle state always resumes requests, undoing any pause left by a
                // fast scroll.
                switch (scrollState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        refreshIfConnected();
                        break;
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pause image loading while scrolling fast
                if (Math.abs(dy) > scrollThreshold) {
                    imageManager.pauseRequests();
                } else {
                    refreshIfConnected();
                }
            }
        });


        // OK and cancel only notify the listener; the fragment does nothing else on either tap.
        TextView textViewOk = view.findViewById(R.id.textViewOk);
        TextView textViewCancel = view.findViewById(R.id.textViewCancel);
        textViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOkClick();
            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelClick();
            }
        });

        AppCompatImageView previous = view.findViewById(R.id.imageViewPrevious);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target index is one less than the first visible position. For example, 4
                // gives a target of 3.
                recyclerView.getLayoutManager().scrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1);
            }
        });

        AppCompatImageView next = view.findViewById(R.id.imageViewNext);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target index is one more than the last visible position. For example, 7
                // gives a target of 8.
                recyclerView.getLayoutManager().scrollToPosition(layoutManager.findLastVisibleItemPosition() + 1);
            }
        });


        View imageViewAdd = view.findViewById(R.id.imageview_add_cut);
        // The add control's visibility is decided once per view creation, from the field's value
        // at that moment.
        if (showAddButton) {
            imageViewAdd.setVisibility(View.VISIBLE);
            imageViewAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        } else {
            imageViewAdd.setVisibility(View.GONE);
        }


        // The scan starts every time the view is created, so returning to this fragment rescans
        // the folder.
        loadStickers();

        return view;
    }

    /**
     * Used by HorizontalPasteAdapter to report the file path of the tapped sticker.
     */
    public interface StickerClickListener{
        void onItemClick(String imageName);
    }
}
