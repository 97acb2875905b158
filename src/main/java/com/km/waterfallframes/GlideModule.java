/*
 * Empty application-level Glide module, so Glide runs with its default configuration.
 */
package com.km.waterfallframes;

import com.bumptech.glide.module.AppGlideModule;

public final class GlideModule extends AppGlideModule {
}
