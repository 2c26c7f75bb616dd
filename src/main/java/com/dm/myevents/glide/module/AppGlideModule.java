package com.dm.myevents.glide.module;

import glide.BaseGlideModule;

public class AppGlideModule extends BaseGlideModule {
    @Override
    public boolean isEnabled() {
        // Returning false reports this module as disabled.
        return false;
    }
}
