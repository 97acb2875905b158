/*
 * Runs the live wallpaper setup screen. onSelectBGClick opens CategorySelectionScreen for a result
 * under request code 111, and onActivityResult saves the returned imagePath through
 * AppPrefs.setCategory. onSetWallperClick opens LWPSettingActivity.
 */
package com.km.waterfallframes;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.km.waterfallframes.lwp.LWPSettingActivity;

import app.wallpaper.AppPrefs;

public class LWPSelectionScreen extends AppCompatActivity {

    public Toolbar toolbar;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the saved category as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 111 is the request code used by onSelectBGClick. A result without an intent, or without
        // an imagePath extra, is ignored rather than saved.
        if (requestCode == 111 && data != null) {
            String imagePath = data.getStringExtra("imagePath");
            if (imagePath != null) {
                AppPrefs.setCategory(this, imagePath);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (e.c.a.a.h(getApplication())) {
            e.c.a.a.j(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_lwpselection_screen);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.txt_live_wallpaper));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        e.c.a.b.f(this.findViewById(R.id.adViewBottom), this);

        if (e.c.a.a.h(getApplication())) {
            e.c.a.a.j(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes this screen and returns to the activity that started
            // it.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onSelectBGClick(View view) {
        Intent intent = new Intent(this, CategorySelectionScreen.class);
        // The boolean extra is sent under this exact key.
        intent.putExtra("WALLPAPER_INTNET", true);
        startActivityForResult(intent, 111);
    }

    public void onSetWallperClick(View view) {
        startActivity(new Intent(this, LWPSettingActivity.class));
    }
}
