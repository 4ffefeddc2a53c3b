package com.pelnelix.ventures;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's compiler makes GlideApp, GlideRequest and GlideOptions from it,
 * in this package, as the app's files import them.
 */
@GlideModule
public final class TMAppGlideModule extends AppGlideModule {
}
