/*
 * Loads the first page of one gallery and checks that the bitmap Glide decoded uses ARGB_8888
 * instead of Glide's default lower-colour format.
 */
package com.dradaza.dragball.draw.free;

import static com.dradaza.dragball.draw.free.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Glide takes GlideConfiguration from the manifest, so photos decode at full colour. */
@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest
{
    @Test
    public void photosAreDecodedInArgb8888() throws Exception
    {
        Activity gallery = Robolectric.buildActivity(Gallery154781.class).setup().get();
        // The cast expects Glide's bitmap drawable, so any other drawable type fails here before
        // the assertion.
        GlideBitmapDrawable photo = (GlideBitmapDrawable)loadedPhoto(page(gallery, 0)).getDrawable();
        assertEquals(Bitmap.Config.ARGB_8888, photo.getBitmap().getConfig());
    }
}
