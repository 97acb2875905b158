/*
 * An empty Parcelable: writeToParcel writes nothing and the Parcel constructor reads nothing, so
 * an instance sent through an Intent or Bundle comes back as a fresh object that carries no state.
 */
package com.km.waterfallframes.gallerywithflicker.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TopBackground implements Parcelable {

    public TopBackground() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public TopBackground(Parcel in) {
    }

    /**
     * CREATOR is the hook the framework uses to rebuild single instances and arrays when
     * unparceling.
     */
    public static final Creator<TopBackground> CREATOR = new Creator<TopBackground>() {
        @Override
        public TopBackground createFromParcel(Parcel source) {
            return new TopBackground(source);
        }

        @Override
        public TopBackground[] newArray(int size) {
            return new TopBackground[size];
        }
    };
}
