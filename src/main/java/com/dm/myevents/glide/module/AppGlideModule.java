package com.dm.myevents.glide.module;

import com.bumptech.glide.annotation.GlideModule;

@GlideModule
public class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false turns Glide's manifest parsing off.
        return false;
    }
}
