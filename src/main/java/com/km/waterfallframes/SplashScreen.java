package com.km.waterfallframes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import e.c.a.a;

/**
 * Counts launches and decides when MainActivity opens.
 */
public class SplashScreen extends AppCompatActivity implements a.c_2 {

    public boolean launched = false;
    public int launchNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        e.e.e.o.a.a(this);
        launchNumber = incrementLaunchNumber();
        // The first launch goes straight on; later launches wait for the callback or the timeout
        if (launchNumber < 2) {
            a.d(null, getApplication());
            launchMainActivity();

        } else {
            // Whichever comes first, this 5-second fallback or B(), opens MainActivity; the
            // launched flag stops a second open, and neither opens it once the user has left.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!launched && !isFinishing()) {
                        launchMainActivity();
                    }
                }
            }, 5000);
            // Launches six and later set 30000; launches two to five set 40000.
            if (launchNumber > 5) {

                a.a_4 = 30000;
            } else {

                a.a_4 = 40000;
            }
            a.d(this, getApplication());
        }
    }


    @Override
    public void B() {
        if (!launched && !isFinishing()) {

            launchMainActivity();
        }
    }

    public void launchMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("launchNumber", launchNumber);
        launched = true;
        startActivity(intent);
        finish();
    }

    /**
     * commit writes the count before it is returned, so the first launch returns 1.
     */
    public final int incrementLaunchNumber() {

        SharedPreferences pref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        int number = pref.getInt("launchNumber", 0);
        number++;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("launchNumber", number);
        editor.commit();

        return number;
    }

}
