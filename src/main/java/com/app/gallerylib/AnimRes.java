/*
 * Copies R.anim.fade_in into a constant of the same name for the gallery library.
 */
package com.app.gallerylib;

import com.km.waterfallframes.R;

public final class AnimRes {
    public static final int fade_in = R.anim.fade_in;
}
