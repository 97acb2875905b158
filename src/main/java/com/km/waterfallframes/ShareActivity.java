/*
 * Shows one saved image, video or GIF handed over by the launching intent and lets the user share
 * or delete it. onCreate reads the intent's data Uri and the imageUrl, videoUrl and gifUrl extras,
 * picks which view to show, and stores the file path in sharePath. The share methods and the
 * delete dialog later read imageUri and sharePath, so they rely on onCreate having run first.
 * Every share method builds the same ACTION_SEND intent; the targeted ones differ only in the
 * package prefix they pin it to. Per-app menu items and layout rows appear only when the matching
 * package is installed, and onCreate also starts an in-app review request.
 */
package com.km.waterfallframes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;
import java.util.List;

public class ShareActivity extends AppCompatActivity {

    public VideoView videoView;
    /**
     * Content Uri from the launching intent's data. When set, it is shared in place of the
     * path-based Uri, and on API 29 and above it alone drives deletion.
     */
    public Uri imageUri;
    /**
     * File-path extras. onCreate checks them in the order image, video, GIF, and only the first
     * non-null one is displayed and copied into sharePath.
     */
    public String imageUrl;
    public String videoUrl;
    public String gifUrl;
    public ImageView imageView;
    public File imageFile;
    /**
     * Path of the displayed file. It is turned into a FileProvider Uri for sharing and used to
     * find the file for deletion. It stays null when only imageUri was supplied.
     */
    public String sharePath;
    /**
     * Button rows toggled by updateShareButtons. They must be looked up before it runs, since it
     * dereferences each one.
     */
    public LinearLayout facebookLayout;
    public LinearLayout instagramLayout;
    public LinearLayout twitterLayout;
    public LinearLayout whatsappLayout;
    public LinearLayout snapchatLayout;

    static {
        // Lets AppCompat inflate vector drawables from resources. It sits in a static block so the
        // setting is in place before any instance of this activity builds its views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Asks for confirmation before deleting; the "no" button has a null listener and only
     * dismisses. On success a toast shows and the activity closes. On failure the activity stays
     * open and shows no message.
     */
    public void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle(getString(R.string.msg_delete_file));
        builder.setMessage(getString(R.string.msg_delete_confirmation));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stays false unless a deletion is confirmed, so the toast and finish below happen
                // only on success.
                boolean deleted = false;
                // From API 29 an item with a content Uri is removed through that Uri alone, and a
                // row count above zero counts as success.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && imageUri != null) {
                    deleted = getApplicationContext().getContentResolver().delete(imageUri, null, null) > 0;
                } else {
                    // Otherwise the file shown (image, video or GIF path) is deleted, then its
                    // MediaStore row is removed by matching the DATA column. Success depends only
                    // on the file deletion.
                    File file = null;

                    // With no sharePath there is no file to remove, so the steps below do nothing
                    // and deleted stays false.
                    if (sharePath != null) {
                        file = new File(sharePath);
                    } else {
                        file = null;
                    }

                    // Deletion is tried only when the file exists, so an already missing file
                    // leaves deleted false.
                    if (null != file && file.exists()) {
                        deleted = file.delete();
                    }
                    // The MediaStore row is removed even when the file was already gone, so an
                    // entry pointing at a missing path is cleared too.
                    if (null != file)
                        getApplicationContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.ImageColumns.DATA + "=?", new String[]{sharePath});
                }
                // Runs on both branches when there is a Uri, so its observers hear of the change
                // even when nothing was deleted.
                if (imageUri != null)
                    getApplicationContext().getContentResolver().notifyChange(imageUri, null);
                if (deleted) {
                    Toast.makeText(ShareActivity.this, getString(R.string.delete_confirmation), Toast.LENGTH_SHORT).show();
                    // Closes the screen because the item it shows no longer exists.
                    finish();
                }

            }
        });
        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();
    }

    /**
     * The type every share intent carries: video/* for an item opened as a video, else image/*.
     */
    public String shareType() {
        return imageUrl == null && videoUrl != null ? "video/*" : "image/*";
    }


    /**
     * Builds the shared ACTION_SEND intent, then pins it to the first resolving activity whose
     * package starts with either of two prefixes. If none matches, the intent stays unpinned and
     * startActivity resolves it among all apps that accept it.
     */
    public void shareViaFacebook() {
        Uri uriForFile = null;
        try {
            if (sharePath != null) {
                File file = new File(sharePath);
                // FileProvider turns the path into a content Uri another app can read. The
                // authority must match a provider declared as the package name plus .FileProvider.
                // A path outside the provider's configured roots throws, and the catch below
                // swallows it.
                uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", file);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the receiving app open the content Uri placed in EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The text is the shared-via prefix, the app name, and a store listing URL built from
            // this app's package name.
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());

            // The intent's own data Uri takes precedence over the path-based Uri. If both are
            // null, the stream extra is null.
            if (this.imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            }
            intent.setType(shareType());
            // The type is already set, so the query lists only activities that accept this kind of
            // media.
            List<ResolveInfo> packagesToShare = getPackageManager().queryIntentActivities(intent, 0);
            // Entries are checked in list order, and the first package matching either prefix
            // wins.
            for (ResolveInfo resolveInfo : packagesToShare) {
                if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    break;
                }
                if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.facebook.orca")) {
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    break;
                }
            }
            // Any failure from FileProvider or startActivity, such as no activity to handle the
            // intent, is caught and only printed, so the user sees nothing.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as shareViaFacebook, but pinned to the single prefix checked in the loop.
     */
    public void shareViaInstagram() {
        Uri uriForFile = null;
        try {
            if (sharePath != null) {
                File file = new File(sharePath);
                uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", file);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());

            if (this.imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            }
            intent.setType(shareType());
            // The first activity whose lowercased package name starts with the target prefix fixes
            // the package. Without a match the intent is left unpinned.
            for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 0)) {
                if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    break;
                }
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same steps as the other targeted share methods, with its own single package prefix.
     */
    public void shareViaSnapchat() {
        Uri uriForFile = null;
        try {
            if (sharePath != null) {
                File file = new File(sharePath);
                uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", file);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());

            if (this.imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            }
            intent.setType(shareType());
            for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 0)) {
                if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.snapchat.android")) {
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    break;
                }
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the other targeted share methods, with its own single package prefix.
     */
    public void shareViaTwitter() {
        Uri uriForFile = null;
        try {
            if (sharePath != null) {
                File file = new File(sharePath);
                uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", file);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());

            if (this.imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            }
            intent.setType(shareType());
            for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 0)) {
                if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.twitter.android")) {
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    break;
                }
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the other targeted share methods, with its own single package prefix.
     */
    public void shareViaWhatsapp() {
        Uri uriForFile = null;
        try {
            if (sharePath != null) {
                File file = new File(sharePath);
                uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", file);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());

            if (this.imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            }
            intent.setType(shareType());
            for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 0)) {
                if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    break;
                }
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle(getString(R.string.save_share));

        imageView = findViewById(R.id.iv_image);
        videoView = findViewById(R.id.video_view_morph);


        // The data Uri and the three path extras are read independently, so more than one may be
        // set.
        imageUri = getIntent().getData();
        imageUrl = getIntent().getStringExtra("imageUrl");
        videoUrl = getIntent().getStringExtra("videoUrl");
        gifUrl = getIntent().getStringExtra("gifUrl");
        // A content Uri is shown in the ImageView. A path extra handled below may still replace
        // what is shown and sets sharePath.
        if (imageUri != null) {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            try {
                // The image load waits for the first layout pass so the view has its size. The
                // listener removes itself at once, so it runs only one time.
                this.imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (ShareActivity.this.imageUri != null) {
                            ShareActivity.this.imageView.setImageURI(ShareActivity.this.imageUri);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the first non-null of imageUrl, videoUrl and gifUrl is used, in that order.
        if (imageUrl != null) {

            try {
                // The path is wrapped as a file Uri for display here; sharing later converts it
                // through FileProvider instead.
                imageFile = new File(imageUrl);

                imageView.setImageURI(Uri.fromFile(imageFile));
                // This line is reached only if the display call above did not throw.
                sharePath = imageUrl;
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else if (videoUrl != null) {
            // The video string is parsed as a Uri for playback, while sharing and deletion use the
            // same string as a file path through sharePath.
            Uri uri = Uri.parse(videoUrl);
            videoView.setVideoURI(uri);
            MediaController mediaController = new MediaController(this);
            mediaController.setMediaPlayer(videoView);
            videoView.setMediaController(mediaController);
            // Playback starts only once the player is prepared, and it loops for as long as the
            // view lives.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    videoView.start();
                }
            });
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            sharePath = videoUrl;
        } else if (gifUrl != null) {
            try {
                imageFile = new File(gifUrl);
                // Glide loads the GIF file into the ImageView with default request options.
                Glide.with(this).load(imageFile).apply(new RequestOptions()).into(this.imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            sharePath = gifUrl;
        }

        // These rows must be found before updateShareButtons, which calls setVisibility on every
        // one of them.
        facebookLayout = findViewById(R.id.lyt_fb);
        instagramLayout = findViewById(R.id.lyt_insta);
        twitterLayout = findViewById(R.id.lyt_twitter);
        whatsappLayout = findViewById(R.id.lyt_whatsapp);
        snapchatLayout = findViewById(R.id.lyt_snapchat);
        updateShareButtons();
        final FrameLayout adContainerView = findViewById(R.id.adViewBottom);
        e.c.a.b.f(adContainerView, ShareActivity.this);


        final ReviewManager reviewManager = ReviewManagerFactory.create(this);
        // The review request runs asynchronously. onReviewInfoReady receives the finished task
        // whether it succeeded or failed.
        Task<ReviewInfo> reviewInfoTask = reviewManager.requestReviewFlow();
        reviewInfoTask.addOnCompleteListener(task -> {
            onReviewInfoReady(reviewManager, task);
        });
        if (e.c.a.a.h(getApplication())) {
            e.c.a.a.j(this);
        }
    }

    /**
     * A failed request does nothing. On success the review flow is launched over this activity,
     * and its completion listener is empty, so the outcome never affects this screen.
     */
    private void onReviewInfoReady(ReviewManager reviewManager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = task.getResult();
            Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(result -> {

            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each per-app share item is visible only when its package is installed. The same checks
        // drive updateShareButtons for the layout rows.
        getMenuInflater().inflate(R.menu.menu_share_screen, menu);
        if (menu != null) {
            if (isFacebookInstalled()) {
                menu.findItem(R.id.share_facebook).setVisible(true);
            } else {
                menu.findItem(R.id.share_facebook).setVisible(false);
            }
            if (isWhatsappInstalled()) {
                menu.findItem(R.id.share_whatsapp).setVisible(true);
            } else {
                menu.findItem(R.id.share_whatsapp).setVisible(false);
            }
            if (isInstagramInstalled()) {
                menu.findItem(R.id.share_insta).setVisible(true);
            } else {
                menu.findItem(R.id.share_insta).setVisible(false);
            }
            if (isSnapchatInstalled()) {
                menu.findItem(R.id.share_snap).setVisible(true);
            } else {
                menu.findItem(R.id.share_snap).setVisible(false);
            }

            if (isTwitterInstalled()) {
                menu.findItem(R.id.share_twitter).setVisible(true);
            } else {
                menu.findItem(R.id.share_twitter).setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onFbClick(View view) {
        shareViaFacebook();
    }

    public void onInstaClick(View view) {
        shareViaInstagram();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to the superclass call, whose result is returned even for
        // items handled here.
        int itemId = item.getItemId();
        if (itemId == R.id.action_delete) {
            showDeleteDialog();
        } else if (itemId == R.id.action_app_home) {
            openAppHome();
        } else if (itemId == R.id.share_facebook) {
            // Menu items reuse the button click handlers and pass a null view, which those
            // handlers never read.
            onFbClick(null);
        } else if (itemId == R.id.share_insta) {
            onInstaClick(null);
        } else if (itemId == R.id.share_snap) {
            onSnapchatClick(null);
        } else if (itemId == R.id.share_twitter) {
            onTwitterClick(null);
        } else if (itemId == R.id.share_whatsapp) {
            onWhatsappClick(null);
        } else if (itemId == R.id.share_all) {
            onShareClick(null);
        } else if (itemId == android.R.id.home) {
            // The toolbar home arrow goes through onBackPressed, so the same e.c.a.a check runs as
            // for the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the same intent as the targeted share methods but never pins a package, so any app
     * that accepts the type can receive it.
     */
    public void onShareClick(View view) {
        Uri uri = null;
        try {
            if (sharePath != null) {
                File file = new File(sharePath);
                uri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", file);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());

            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            intent.setType(shareType());

            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSnapchatClick(View view) {
        shareViaSnapchat();
    }

    public void onTwitterClick(View view) {
        shareViaTwitter();
    }

    public void onWhatsappClick(View view) {
        shareViaWhatsapp();
    }

    /**
     * Called from onCreate. Rows for packages that are not installed are set to GONE, so they take
     * no space in the layout.
     */
    public void updateShareButtons() {
        if (isFacebookInstalled()) {
            facebookLayout.setVisibility(View.VISIBLE);
        } else {
            facebookLayout.setVisibility(View.GONE);
        }
        if (isInstagramInstalled()) {
            instagramLayout.setVisibility(View.VISIBLE);
        } else {
            instagramLayout.setVisibility(View.GONE);
        }
        if (isTwitterInstalled()) {
            twitterLayout.setVisibility(View.VISIBLE);
        } else {
            twitterLayout.setVisibility(View.GONE);
        }
        if (isWhatsappInstalled()) {
            whatsappLayout.setVisibility(View.VISIBLE);
        } else {
            whatsappLayout.setVisibility(View.GONE);
        }
        if (isSnapchatInstalled()) {
            snapchatLayout.setVisibility(View.VISIBLE);
        } else {
            snapchatLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The e.c.a.a check and call run before the default back handling.
        if (e.c.a.a.h(this.getApplication())) {
            e.c.a.a.j(ShareActivity.this);
        }
        super.onBackPressed();
    }

    /**
     * Asks PackageManager for the package's info. An absent package throws NameNotFoundException,
     * which becomes false. Because every exception is caught, any other failure also reads as not
     * installed.
     */
    public Boolean isFacebookInstalled() {
        PackageManager pkManager = getPackageManager();
        try {
            pkManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same lookup as isFacebookInstalled, for its own package name.
     */
    public Boolean isInstagramInstalled() {
        PackageManager pkManager = getPackageManager();
        try {
            pkManager.getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Same lookup as isFacebookInstalled, for its own package name.
     */
    public Boolean isSnapchatInstalled() {
        PackageManager pkManager = getPackageManager();
        try {
            pkManager.getPackageInfo("com.snapchat.android", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same lookup as isFacebookInstalled, for its own package name.
     */
    public Boolean isTwitterInstalled() {
        PackageManager pkManager = getPackageManager();
        try {
            pkManager.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same lookup as isFacebookInstalled, for its own package name.
     */
    public Boolean isWhatsappInstalled() {
        PackageManager pkManager = getPackageManager();
        try {
            pkManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void openAppHome() {
        Intent intent = new Intent(ShareActivity.this, MainActivity.class);
        // The two flags together start MainActivity in a fresh task and clear the existing one.
        // The finish call then closes this activity as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
