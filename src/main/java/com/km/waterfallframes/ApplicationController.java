package com.km.waterfallframes;

import androidx.multidex.MultiDexApplication;

import app.image.AlarmScheduler;
import e.f.a.a.b.d.b;
import e.f.a.b.c_2;
import e.f.a.b.j.d_2;
import e.f.a.c.e_2;

/**
 * Runs once per process start, before any activity, so the image options below are in place before
 * any screen asks for them.
 */
public class ApplicationController extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        e_2.e(getApplicationContext(), "UniversalImageLoader/Cache");
        c_2.a optionsBuilder = new c_2.a();
        optionsBuilder.C(R.drawable.dexati_default_loader);
        optionsBuilder.u();
        optionsBuilder.w();
        optionsBuilder.z(d_2.EXACTLY);
        c_2 options = optionsBuilder.t();

        e.f.a.b.d_2 imageCache = e.f.a.b.d_2.h();
        e.f.a.b.e_2.a builder = new e.f.a.b.e_2.a(getApplicationContext());
        builder.A(5);
        builder.B(4);
        builder.v();
        builder.z(new e.f.a.a.b.d.d_2());
        // 10 * 1024 * 1024 = 10,485,760 bytes.
        builder.z(new b(10 * 1024 * 1024));
        builder.w(new e.f.a.a.a.c.b());
        builder.u(options);

        e.f.a.b.e_2 configuration = builder.t();
        imageCache.i(configuration);

        // Called on every process start, so the daily alarm is requested again on each launch.
        AlarmScheduler.scheduleDailyAlarm(getApplicationContext());

    }
}
