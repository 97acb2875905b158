/*
 * Lets the user pick one of four interval values for the live wallpaper and then opens the system
 * screen that sets it. onCreate checks the radio button that matches the interval stored in
 * AppPrefs, onRadioButtonClicked keeps the four buttons exclusive by hand and writes the chosen
 * value straight back to AppPrefs, and onDone launches the wallpaper screen for GLWallpaperService
 * and finishes. No separate save step exists, because every click is persisted at once.
 */
package com.km.waterfallframes.lwp;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.km.waterfallframes.R;
import com.km.waterfallframes.lwp.service.GLWallpaperService;

import app.wallpaper.AppPrefs;

public class LWPSettingActivity extends AppCompatActivity {

    /**
     * Each button is named after its interval in thousands: radioButton1 stands for 1000,
     * radioButton3 for 3000, radioButton5 for 5000 and radioButton7 for 7000.
     */
    public RadioButton radioButton5, radioButton3, radioButton1, radioButton7;
    /**
     * Value picked in this activity; it is assigned only in onRadioButtonClicked and is what that
     * method stores.
     */
    public int selectedWallpaperMode;

    @Override
    public void onBackPressed() {
        // The same guarded call also ends onCreate; here it runs before the activity is left.
        if (e.c.a.a.h(getApplication())) {
            e.c.a.a.j(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // before, so these two steps must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getString(R.string.txt_live_wallpaper));

        radioButton5 = findViewById(R.id.radioButton5);
        radioButton3 = findViewById(R.id.radioButton3);
        radioButton1 = findViewById(R.id.radioButton1);
        radioButton7 = findViewById(R.id.radioButton7);

        // The stored interval is matched against the four button values, so 3000 checks only
        // radioButton3; a value matching none of them leaves every button unchecked.
        if (AppPrefs.getInterval(this) == 1000) {
            radioButton5.setChecked(false);
            radioButton3.setChecked(false);
            radioButton1.setChecked(true);
            radioButton7.setChecked(false);
        } else if (AppPrefs.getInterval(this) == 3000) {
            radioButton5.setChecked(false);
            radioButton3.setChecked(true);
            radioButton1.setChecked(false);
            radioButton7.setChecked(false);
        } else if (AppPrefs.getInterval(this) == 5000) {
            radioButton5.setChecked(true);
            radioButton3.setChecked(false);
            radioButton1.setChecked(false);
            radioButton7.setChecked(false);
        } else if (AppPrefs.getInterval(this) == 7000) {
            radioButton5.setChecked(false);
            radioButton3.setChecked(false);
            radioButton1.setChecked(false);
            radioButton7.setChecked(true);
        }

        // Button tint lists exist only from Lollipop on, so older devices keep the default radio
        // colours; each invalidate redraws its button with the new tint.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            radioButton5.setButtonTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_checkbox_colors));
            radioButton5.invalidate();
            radioButton1.setButtonTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_checkbox_colors));
            radioButton1.invalidate();
            radioButton3.setButtonTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_checkbox_colors));
            radioButton3.invalidate();
            radioButton7.setButtonTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_checkbox_colors));
            radioButton7.invalidate();
        }

        e.c.a.b.f(findViewById(R.id.adViewBottom), this);

        if (e.c.a.a.h(getApplication())) {
            e.c.a.a.j(this);
        }
    }

    /**
     * For a click that leaves its button checked, records that button's value and unchecks the
     * other three so only one stays selected; tapping radioButton7, for example, sets 7000.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id.radioButton5:
                if (checked) {
                    selectedWallpaperMode = 5000;
                    radioButton5.setChecked(true);
                    radioButton3.setChecked(false);
                    radioButton1.setChecked(false);
                    radioButton7.setChecked(false);
                }
                break;
            case R.id.radioButton3:
                if (checked) {
                    selectedWallpaperMode = 3000;
                    radioButton5.setChecked(false);
                    radioButton3.setChecked(true);
                    radioButton1.setChecked(false);
                    radioButton7.setChecked(false);
                }
                break;
            case R.id.radioButton1:
                if (checked) {
                    selectedWallpaperMode = 1000;
                    radioButton5.setChecked(false);
                    radioButton3.setChecked(false);
                    radioButton1.setChecked(true);
                    radioButton7.setChecked(false);
                }
                break;
            case R.id.radioButton7:
                if (checked) {
                    selectedWallpaperMode = 7000;
                    radioButton5.setChecked(false);
                    radioButton3.setChecked(false);
                    radioButton1.setChecked(false);
                    radioButton7.setChecked(true);
                }
                break;
            default:
                break;
        }
        // Runs on every click, storing whatever selectedWallpaperMode holds after the switch.
        AppPrefs.setInterval(this, selectedWallpaperMode);
    }

    /**
     * Routes a view-based up button through onBackPressed so it behaves like the system back key.
     */
    public void onHomeAsUp(View v) {
        onBackPressed();
    }

    public void onDone(View v) {
        try {
            Intent intent;
            // Above Jelly Bean the intent names GLWallpaperService, so the system opens this
            // wallpaper directly; older versions only get the general live wallpaper chooser,
            // where the user must pick it.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra("notifyId", 2000);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, GLWallpaperService.class));

            } else {
                intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                intent.putExtra("notifyId", 2000);
            }
            // Finishing right after the launch leaves the wallpaper screen on top with this
            // activity gone.
            this.startActivity(intent);
            finish();

        } catch (Exception e) {
            // Any failure to launch, such as no activity handling the intent, still closes the
            // activity.
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow goes through onBackPressed, and the item is still handed to
            // super afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
