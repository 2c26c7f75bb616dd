/*
 * Checks that Glide's generated module class exists, that the app module turns manifest parsing
 * off, and that Glide starts with them under Robolectric.
 */
package com.dm.myevents.glide.module;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AppGlideModuleTest {
    @Test
    public void glideFindsTheGeneratedModule() throws Exception {
        // Made by Glide's annotation processor from ours; Glide.get looks it up.
        Class.forName("com.bumptech.glide.GeneratedAppGlideModuleImpl");
        assertFalse(new AppGlideModule().isManifestParsingEnabled());
        assertNotNull(Glide.get(RuntimeEnvironment.getApplication()));
    }
}
