/*
 * Home screen that starts each editing feature and chains a feature's screens together through
 * activity results. Each click handler passes a numeric feature code either straight to
 * launchFeature (API 29 and later) or through requestStoragePermission. That permission request
 * reuses the code, so onRequestPermissionsResult can launch the same feature once access is
 * granted. The same numbers also serve as activity request codes: onActivityResult reads the
 * returned extras and opens the next step, for example a 555 category pick, then a 666 crop, then
 * the poster editor. selectedPath carries a path from the 112 step to the 333 step, and a
 * navigation drawer toggled from the toolbar holds the share and privacy entries.
 */
package com.km.waterfallframes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.km.waterfallframes.cropperlibrary.CropperLibMainActivity;

import app.image.AlarmScheduler;

import app.crop.ui.CropFragment;
import common.photo.editor.util.permission.PermissionUtil;

import java.io.File;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Holds the path returned with a 112 result, so that the later 333 result can pass it to
     * FrameEditingActivity as trimmedPath. It stays null until a 112 result arrives.
     */
    public String selectedPath;
    public DrawerLayout drawerLayout;
    public Toolbar toolbar;

    /**
     * Builds a plain-text message from two string resources, the package name and a URL-encoded
     * referrer parameter. It then lets the user pick the receiving app through a chooser.
     */
    public final void shareApp() {
        Intent intent = new Intent("android.intent.action.SEND");
        String packageName = getPackageName();
        intent.setType("text/plain");
        String shareText = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) + packageName + "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare";
        intent.putExtra("android.intent.extra.TEXT", " " + shareText);
        startActivity(Intent.createChooser(intent, getString(R.string.lbl_share_app)));
    }

    /**
     * Launches a feature only once both storage permissions are held. reqcode doubles as the
     * permission request code, so onRequestPermissionsResult knows which feature to open
     * afterwards.
     */
    public final void requestStoragePermission(final int reqcode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean hasReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (hasWritePermission && hasReadPermission) {
                launchFeature(reqcode);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The system asks for a rationale after an earlier refusal. The indefinite
                // snackbar explains the need, and only its action button requests both permissions
                // again under the same code.
                Snackbar.make(findViewById(R.id.rootLayout), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.done, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        reqcode);
                            }
                        }).show();
            } else {
                // No rationale is needed, so both permissions are requested directly. After a
                // "don't ask again" refusal the system answers at once with a denial, and
                // onRequestPermissionsResult then offers the settings page.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            reqcode);
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A non-OK result ends the chain at whatever step it reached.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The nested tests route the result by request code, and 112 falls through all of them to
        // the code at the end. For example, a 113 result opens CompositeGalleryScreen for 112;
        // that screen's result then reaches the end and opens categories for 333.
        if (requestCode != 112) {
            if (requestCode != 113) {
                if (requestCode != 222) {
                    if (requestCode != 333) {
                        if (requestCode != 444) {
                            if (requestCode != 555) {
                                // 666 is the crop result. The cropped image is read from the
                                // static CropFragment.croppedBitmap rather than from the intent,
                                // and the poster editor opens only when that bitmap is set.
                                // Missing width or height extras fall back to facebookCoverSize[0]
                                // and [1].
                                if (requestCode == 666 && CropFragment.croppedBitmap != null) {
                                    int[] posterSize = SocialPosterEditingActivity.facebookCoverSize;
                                    Intent posterIntent = new Intent(this, SocialPosterEditingActivity.class);
                                    posterIntent.putExtra("width", intent.getIntExtra("width", posterSize[0]));
                                    posterIntent.putExtra("height", intent.getIntExtra("height", posterSize[1]));
                                    startActivity(posterIntent);
                                    return;
                                }
                                return;
                            } else if (intent != null) {
                                // 555 means a poster image was picked. It is first cropped to the
                                // facebookCoverSize aspect ratio, and the cropper's result comes
                                // back as 666.
                                int[] posterSize = SocialPosterEditingActivity.facebookCoverSize;
                                Intent cropIntent = new Intent(this, CropperLibMainActivity.class);
                                cropIntent.setData(Uri.fromFile(new File(intent.getStringExtra("imagePath"))));
                                cropIntent.putExtra("IS_LANDSCAPE", false);
                                cropIntent.putExtra("ASPECT_WIDTH", posterSize[0]);
                                cropIntent.putExtra("ASPECT_HEIGHT", posterSize[1]);
                                cropIntent.putExtra("extra_cropper_rect", true);
                                cropIntent.putExtra("top bar background", getResources().getColor(R.color.colorPrimary));
                                startActivityForResult(cropIntent, 666);
                                return;
                            } else {
                                return;
                            }
                        } else {
                            // 444 means an image was picked for embedding, and it goes straight to
                            // the embed editor.
                            Intent embedIntent = new Intent(this, EmbedFrameEditingActivity.class);
                            embedIntent.putExtra("imagePath", intent.getStringExtra("imagePath"));
                            startActivity(embedIntent);
                            return;
                        }
                    } else {
                        // 333 joins the picked frame imagePath with the selectedPath saved at the
                        // 112 step. A 333 result that arrives without an earlier 112 result passes
                        // a null trimmedPath.
                        Intent frameIntent = new Intent(this, FrameEditingActivity.class);
                        frameIntent.putExtra("imagePath", intent.getStringExtra("imagePath"));
                        frameIntent.putExtra("trimmedPath", this.selectedPath);
                        startActivity(frameIntent);
                        return;
                    }
                } else {
                    // 222 sends the returned path on to category selection under 444, so the embed
                    // editor opens once a frame is chosen.
                    Intent embedCategoryIntent = new Intent(this, CategorySelectionScreen.class);
                    embedCategoryIntent.putExtra("data", intent.getStringExtra("path"));
                    startActivityForResult(embedCategoryIntent, 444);
                    return;
                }
            } else {
                // 113 shows the returned path in the gallery screen, in result mode, and that
                // screen's result comes back as 112.
                Intent galleryIntent = new Intent(this, CompositeGalleryScreen.class);
                galleryIntent.putExtra("url", intent.getStringExtra("path"));
                galleryIntent.putExtra("paid_user", true);
                galleryIntent.putExtra("result_return", true);
                startActivityForResult(galleryIntent, 112);
                return;
            }
        }
        // 112: the path is saved first because the 333 step reads it after the frame category is
        // chosen.
        this.selectedPath = intent.getStringExtra("path");
        Intent frameCategoryIntent = new Intent(this, CategorySelectionScreen.class);
        frameCategoryIntent.putExtra("data", this.selectedPath);
        startActivityForResult(frameCategoryIntent, 333);
    }


    /**
     * On API 29 and later the feature opens without asking for storage permission. Older versions
     * go through requestStoragePermission with the same code, and the other click handlers below
     * follow the same pattern.
     */
    public void onAdvanceEditClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            launchFeature(114);
        } else {
            requestStoragePermission(114);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, so the activity finishes only when the drawer is
        // already closed.
        if (drawerLayout.isDrawerOpen(findViewById(R.id.nav_view))) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the privacy and share views respond; taps on any other registered view are ignored.
        if (id != R.id.tv_privacy) {
            if (id == R.id.tv_share) {
                shareApp();
            }
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://publisher.example/privacy.html"));
            startActivity(intent);
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main_with_nav);

        // Runs on every call to onCreate, including when the activity is recreated after a
        // configuration change.
        AlarmScheduler.scheduleDailyAlarm(this);

        // Setup Navigation Drawer
        setupNavigationDrawer();

        // drawerLayout has already been set by the drawer setup above, which onOptionsItemSelected
        // needs before the up button can be used.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up indicator becomes an info icon. Pressing it toggles the drawer in
        // onOptionsItemSelected instead of navigating up.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_information_outline);

        e.c.a.b.f(findViewById(R.id.adViewBottomfirst), this);

        if (e.c.a.a.h(getApplication())) {
            e.c.a.a.j(this);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public void onEmbedFrameClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            launchFeature(444);
        } else {
            requestStoragePermission(444);
        }
    }

    public void onFrameClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            launchFeature(113);
        } else {
            requestStoragePermission(113);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // DrawerLayout's open and close calls throw IllegalArgumentException when no drawer
            // has left gravity. The exception is caught and printed, so the tap then has no other
            // effect.
            try {
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as after an interrupted request, falls into the denied branch.
        // Entry 0 is READ_EXTERNAL_STORAGE, the first permission in every request made here, and
        // requestCode is the feature code passed to launchFeature. On denial the snackbar offers
        // the settings page, which is the only way to grant access once the system stops showing
        // the dialog.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission has been granted.
            launchFeature(requestCode);
        } else {
            // Permission request was denied.
            Snackbar.make(findViewById(R.id.rootLayout), R.string.permissions_not_granted_rw,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PermissionUtil.openAppSettings(MainActivity.this);
                        }
                    })
                    .show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onSocialPosterClick(View view) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            launchFeature(555);
        } else {
            requestStoragePermission(555);
        }
    }

    public void onWallpaperClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            launchFeature(118);
        } else {
            requestStoragePermission(118);
        }
    }

    /**
     * Maps a feature code to its first screen. 444 and 555 start for a result that
     * onActivityResult continues, while 113 and 118 start without one, and codes with no case
     * start nothing.
     */
    public final void launchFeature(int reqCode) {
        switch (reqCode) {
            case 113:
                Intent galleryIntent = new Intent(MainActivity.this, CompositeGalleryScreen.class);
                galleryIntent.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.AI_CUT.toString());
                startActivity(galleryIntent);
                break;

            case 118:
                startActivity(new Intent(MainActivity.this, LWPSelectionScreen.class));
                break;

            case 444:
                startActivityForResult(new Intent(MainActivity.this, CategorySelectionScreen.class), 444);
                break;

            case 555:
                startActivityForResult(new Intent(MainActivity.this, CategorySelectionScreen.class), 555);
                break;
        }
    }

    /**
     * Must run before anything reads drawerLayout, which is why onCreate calls it ahead of the
     * toolbar setup.
     */
    public final void setupNavigationDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);

        NavigationView navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Each selection is checked and the drawer closed before acting. Returning
                        // true shows the tapped item as selected, even for items with no case
                        // below.
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawers();

                        switch (menuItem.getItemId()) {
                            case R.id.nav_privacy_policy:
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setData(Uri.parse("https://publisher.example/privacy.html"));
                                startActivity(intent);
                                break;

                            case R.id.nav_share:
                                shareApp();
                                break;
                        }
                        return true;
                    }
                });
    }
}
